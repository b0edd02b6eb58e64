/*
 * Adds favourites to the newspaper_favorite table through MyContentProvider, lists them and
 * rewrites their order. Both add paths go through insert, which places the new row after the
 * highest current sort_id. getAllNewspapers returns rows sorted by that column, and updateSortId
 * changes it for one row, so a caller that reorders must write each moved row's new position.
 */
package se.welriro.database;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;

import se.welriro.data.Newspaper;

/**
 * The favorite newspapers, kept in sort_id order.
 */
public class NewspaperFavoriteDb {

	/** Adds a copy of a catalogue newspaper last; org_id keeps its id. */
	public static long createNewspaper(Context context, Newspaper newspaper) {
		return insert(context, newspaper.getId(), newspaper.getCountry(), newspaper.getUsState(), newspaper.getName(),
				newspaper.getUrl(), newspaper.getUrlNonMobile(), newspaper.getMobilizer());
	}

	/** Adds a newspaper the user entered last; org_id stays null. */
	public static long createNewspaper(Context context, String country, String state, String name, String url,
			String urlNonMobile, String mobilizer) {
		return insert(context, null, country, state, name, url, urlNonMobile, mobilizer);
	}

	public static ArrayList<Newspaper> getAllNewspapers(Context context) {
		ArrayList<Newspaper> newspapers = new ArrayList<>();
		Cursor cursor = context.getContentResolver().query(MyContentProvider.CONTENT_URI_FAVORITES, null, null, null,
				"sort_id");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				newspapers.add(NewspaperDb.cursorToNewspaper(cursor));
			}
			cursor.close();
		}
		return newspapers;
	}

	public static void updateSortId(Context context, long id, int sortId) {
		ContentValues values = new ContentValues();
		values.put("sort_id", sortId);
		// Only this row's sort_id is written and the others keep theirs, so the caller must
		// rewrite every position that changed or two rows end up sharing one.
		context.getContentResolver().update(
				Uri.withAppendedPath(MyContentProvider.CONTENT_URI_FAVORITES, String.valueOf(id)), values, null, null);
	}

	private static long insert(Context context, Long orgId, String country, String state, String name, String url,
			String urlNonMobile, String mobilizer) {
		ContentValues values = new ContentValues();
		// A null orgId is stored as SQL NULL, which cursorToNewspaper skips.
		values.put("org_id", orgId);
		values.put("country", country);
		values.put("state", state);
		values.put("name", name);
		values.put("url", url);
		values.put("url_non_mobile", urlNonMobile);
		values.put("mobilizer", mobilizer);
		// For example, with sort_ids 1, 2 and 5 the new row gets 6.
		values.put("sort_id", getMaxSortId(context) + 1);
		Uri uri = context.getContentResolver().insert(MyContentProvider.CONTENT_URI_FAVORITES, values);
		return ContentUris.parseId(uri);
	}

	private static int getMaxSortId(Context context) {
		int max = 0;
		Cursor cursor = context.getContentResolver().query(MyContentProvider.CONTENT_URI_FAVORITES,
				new String[]{"max(sort_id)"}, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				// The aggregate query returns a single row with the highest sort_id in column 0.
				max = cursor.getInt(0);
			}
			cursor.close();
		}
		return max;
	}
}
