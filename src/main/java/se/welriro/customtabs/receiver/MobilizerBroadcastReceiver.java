/*
 * Handles a broadcast that carries a serialized newspaper and its favourite and bookmark flags. It
 * flips the newspaper's mobilizer between "Y" and "N" and writes the new value to the table the
 * flags select. It then reopens the newspaper in a custom tab of the package CustomTabsHelper
 * picks, or in BrowserActivity when no package is found.
 */
package se.welriro.customtabs.receiver;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import se.welriro.BrowserActivity;
import se.welriro.customtabs.CustomTabActivityHelper;
import se.welriro.customtabs.CustomTabsHelper;
import se.welriro.data.Newspaper;
import se.welriro.database.MyContentProvider;
import se.welriro.util.ObjectUtils;

/** Switches the mobilizer of a custom tab's newspaper where it is stored and opens it again. */
public class MobilizerBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Newspaper newspaper = (Newspaper) ObjectUtils.deserialize(intent.getByteArrayExtra("se.welriro"));
		if (newspaper == null) {
			return;
		}
		boolean isFavorite = intent.getBooleanExtra("se.favorite", false);
		boolean isBookmark = intent.getBooleanExtra("se.bookmark", false);

		// Any value but "Y", with case ignored and null included, counts as off, so null becomes
		// "Y" and "y" becomes "N".
		String mobilizer = "Y".equalsIgnoreCase(newspaper.getMobilizer()) ? "N" : "Y";
		// Favourite wins when both flags are set; with neither flag, the catalogue row is updated.
		Uri uri = isFavorite ? MyContentProvider.CONTENT_URI_FAVORITES
				: isBookmark ? MyContentProvider.CONTENT_URI_BOOKMARKS : MyContentProvider.CONTENT_URI;
		ContentValues values = new ContentValues();
		values.put("mobilizer", mobilizer);
		context.getContentResolver().update(Uri.withAppendedPath(uri, String.valueOf(newspaper.getId())), values, null, null);
		// The in-memory copy changes too, so the extras of the reopened view carry the new value.
		newspaper.setMobilizer(mobilizer);

		String packageName = CustomTabsHelper.getPackageNameToUse(context);
		Intent viewIntent;
		if (packageName == null) {
			viewIntent = new Intent(context, BrowserActivity.class);
			viewIntent.putExtra("se.welriro", newspaper);
			viewIntent.putExtra("se.favorite", isFavorite);
			viewIntent.putExtra("se.bookmark", isBookmark);
		} else {
			// Only the custom tab path adds MOBILIZER_URL before the page address, and only when
			// the new value is "Y".
			String url = "Y".equals(mobilizer) ? CustomTabsHelper.MOBILIZER_URL + newspaper.getUrl() : newspaper.getUrl();
			viewIntent = CustomTabActivityHelper.buildCustomTab(context, newspaper, isFavorite, isBookmark).intent;
			viewIntent.setPackage(packageName);
			viewIntent.setData(Uri.parse(url));
		}
		// Starting an activity from a receiver's non-activity context requires this flag.
		viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(viewIntent);
	}
}
