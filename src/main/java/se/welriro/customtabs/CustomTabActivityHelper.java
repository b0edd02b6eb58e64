/*
 * Opens a newspaper's web page in a Chrome Custom Tab, or in a fallback viewer when no custom-tab
 * browser is found. startCustomTab builds the tab with buildCustomTab and hands it to
 * openCustomTab, which picks the browser package, switches to the mobilizer address when the
 * newspaper asks for it, and starts the tab for a result. The tab's menu items carry the
 * serialized newspaper and its favorite and bookmark flags to broadcast receivers, or open the
 * bookmark list.
 */
package se.welriro.customtabs;

import androidx.browser.customtabs.CustomTabsIntent;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import se.welriro.BookmarkListActivity;
import se.welriro.NewspaperActivity;
import se.welriro.R;
import se.welriro.customtabs.receiver.BookmarkBroadcastReceiver;
import se.welriro.customtabs.receiver.MobilizerBroadcastReceiver;
import se.welriro.data.Newspaper;
import se.welriro.theme.ThemeUtils;
import se.welriro.util.ObjectUtils;

public class CustomTabActivityHelper {
	
	/**
	 * Called instead of opening a tab when no package can handle custom tabs; it receives the same
	 * newspaper and flags so it can show the page itself.
	 */
	public interface CustomTabFallback {
		public void openUri(Activity activity, Newspaper newspaper, boolean isFavorite, boolean isBookmark);
	}

	private static void openCustomTab(Activity activity, CustomTabsIntent customTabsIntent, boolean newTask,
			Newspaper newspaper, boolean isFavorite, boolean isBookmark, CustomTabFallback fallback) {
		String packageName = CustomTabsHelper.getPackageNameToUse(activity);
		if (packageName == null) {
			// With a null fallback, nothing is shown and no page opens.
			if (fallback != null) {
				Toast.makeText(activity, activity.getString(R.string.chrome_custom_tabs_not_supported), Toast.LENGTH_LONG).show();
				fallback.openUri(activity, newspaper, isFavorite, isBookmark);
			}
		} else {
			customTabsIntent.intent.setPackage(packageName);
			// FLAG_ACTIVITY_CLEAR_TOP is added only when newTask is true.
			if (newTask)
				customTabsIntent.intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			String url = newspaper.getUrl();
			// Only a mobilizer value of Y, in any letter case, changes the address by putting the
			// mobilizer prefix before the newspaper URL; a null or other value opens the plain
			// URL.
			if (newspaper.getMobilizer() != null && newspaper.getMobilizer().equalsIgnoreCase("Y")) {
				url = CustomTabsHelper.MOBILIZER_URL+newspaper.getUrl();
				Toast.makeText(activity, activity.getString(R.string.googleMobilizer)+" "+activity.getString(R.string.on), Toast.LENGTH_SHORT).show();
			}
			customTabsIntent.intent.setData(Uri.parse(url));
			// Started for a result under NewspaperActivity.VIEW_NEWSPAPER, so the calling activity
			// can tell when the tab returns.
			activity.startActivityForResult(customTabsIntent.intent, NewspaperActivity.VIEW_NEWSPAPER);
		}
	}

	public static void startCustomTab(Activity activity, boolean newTask, Newspaper newspaper, boolean isFavorite, boolean isBookmark) {
		openCustomTab(activity, buildCustomTab(activity, newspaper, isFavorite, isBookmark), newTask, newspaper, isFavorite, isBookmark, new WebviewFallback());
	}

	/** Builds the tab of the newspaper: its menu items (mobilizer switch, bookmarks, add bookmark), colour and settings. */
	public static CustomTabsIntent buildCustomTab(Context context, Newspaper newspaper, boolean isFavorite, boolean isBookmark) {
		CustomTabsIntent.Builder intentBuilder = new CustomTabsIntent.Builder();
		
		Intent switchIntent = new Intent(context.getApplicationContext(), MobilizerBroadcastReceiver.class);
		switchIntent.putExtra("se.welriro", ObjectUtils.serialize(newspaper));
		switchIntent.putExtra("se.bookmark", isBookmark);
		switchIntent.putExtra("se.favorite", isFavorite);
		// FLAG_CANCEL_CURRENT replaces any earlier pending intent for the same receiver, so this
		// menu item carries this newspaper's extras rather than those of a tab built before. All
		// three items share request code 0 and stay apart because their target components differ.
		PendingIntent pendingMobilizerIntent = PendingIntent.getBroadcast(context, 0, switchIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		intentBuilder.addMenuItem(context.getString(R.string.googleMobilizerToggle), pendingMobilizerIntent);
		
		Intent intent = new Intent(context.getApplicationContext(), BookmarkListActivity.class);
		intent.putExtra("fromChromeCustomTabs", true);
		PendingIntent pending = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		intentBuilder.addMenuItem(context.getString(R.string.bookmarks), pending);
		
		Intent addBookmarkIntent = new Intent(context.getApplicationContext(), BookmarkBroadcastReceiver.class);
		addBookmarkIntent.putExtra("se.welriro", ObjectUtils.serialize(newspaper));
		PendingIntent addBookmarkPending = PendingIntent.getBroadcast(context, 0, addBookmarkIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		intentBuilder.addMenuItem(context.getString(R.string.add_bookmark), addBookmarkPending);
		
		// The toolbar takes the theme's primary colour from ThemeUtils.
		intentBuilder.setToolbarColor(androidx.core.content.ContextCompat.getColor(context, ThemeUtils.primaryColor));
		intentBuilder.enableUrlBarHiding();
		intentBuilder.setShowTitle(true);
		intentBuilder.addDefaultShareMenuItem();
		intentBuilder.setInstantAppsEnabled(true);
		return intentBuilder.build();
	}
}
