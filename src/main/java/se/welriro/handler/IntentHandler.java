/*
 * Builds the explicit intent that opens BrowserActivity with a newspaper and its flags, under the
 * same extra keys the custom tab receivers use.
 */
package se.welriro.handler;

import android.app.Activity;
import android.content.Intent;

import se.welriro.BrowserActivity;
import se.welriro.NewspaperActivity;
import se.welriro.data.Newspaper;

/** Starts the screens that show a newspaper. */
public class IntentHandler {

	/** Opens the newspaper in the app's own browser, for the result VIEW_NEWSPAPER. */
	public static void startInternalBrowser(Activity activity, Newspaper newspaper, boolean favorite, boolean fromBookmark) {
		Intent intent = new Intent(activity, BrowserActivity.class);
		intent.putExtra("se.welriro", newspaper);
		intent.putExtra("se.favorite", favorite);
		intent.putExtra("se.bookmark", fromBookmark);
		activity.startActivityForResult(intent, NewspaperActivity.VIEW_NEWSPAPER);
	}
}
