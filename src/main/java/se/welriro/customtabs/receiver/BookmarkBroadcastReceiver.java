/*
 * Handles a broadcast that carries a page address as intent data and a serialized newspaper under
 * "se.welriro". It stores the pair through BookmarkDb and confirms with a toast.
 */
package se.welriro.customtabs.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import se.welriro.R;
import se.welriro.data.Newspaper;
import se.welriro.database.BookmarkDb;
import se.welriro.util.ObjectUtils;

/** Stores the page that a custom tab shows as a bookmark of the tab's newspaper. */
public class BookmarkBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String url = intent.getDataString();
		Newspaper newspaper = (Newspaper) ObjectUtils.deserialize(intent.getByteArrayExtra("se.welriro"));
		// Nothing is stored when the data string or the deserialized newspaper is null.
		if (url == null || newspaper == null) {
			return;
		}
		BookmarkDb.createBookmark(context, newspaper, url);

		Toast.makeText(context, newspaper.getName() + " " + context.getString(R.string.bookmark_added), Toast.LENGTH_SHORT).show();
	}
}
