/*
 * Creates the bookmark table and reads and writes its rows through MyContentProvider's bookmark
 * uri. Its columns match the newspaper ones, so rows are read with NewspaperDb's mapping and come
 * back as Newspaper objects. The mobilizer setting is copied from the newspaper the bookmark was
 * made from.
 */
package se.welriro.database;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import se.welriro.customtabs.CustomTabsHelper;
import se.welriro.data.Newspaper;

/**
 * The bookmark table: stored pages, with the columns of a newspaper.
 */
public class BookmarkDb {

	public static final String TABLE = "bookmark";

	/**
	 * "if not exists" lets onCreate and onUpgrade run the same statement, so upgrading a database
	 * that already has the table leaves it as it is.
	 */
	private static final String CREATE_TABLE = "create table if not exists " + TABLE
			+ " (_id integer primary key, country text, state text, name text not null, url text not null, url_non_mobile text, mobilizer text);";

	public static void onCreate(SQLiteDatabase db, Context context) {
		db.execSQL(CREATE_TABLE);
	}

	/** Creates the table for databases from versions without bookmarks. */
	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL(CREATE_TABLE);
	}

	public static Newspaper cursorToNewspaper(Cursor cursor) {
		return NewspaperDb.cursorToNewspaper(cursor);
	}

	/** @return the bookmark with the id, or null when there is none */
	public static Newspaper getBookmark(Context context, long id) {
		Newspaper newspaper = null;
		// The id is appended to the bookmark uri, so the provider selects that single row by _id.
		Cursor cursor = context.getContentResolver().query(
				Uri.withAppendedPath(MyContentProvider.CONTENT_URI_BOOKMARKS, String.valueOf(id)), null, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				newspaper = cursorToNewspaper(cursor);
			}
			cursor.close();
		}
		return newspaper;
	}

	/** Stores the page at url as a bookmark of the newspaper; a mobilizer address is stored as the page's own. */
	public static long createBookmark(Context context, Newspaper newspaper, String url) {
		// Stripping the prefix leaves the page's own address in the url column, while the
		// mobilizer column alone records the setting.
		if (url.startsWith(CustomTabsHelper.MOBILIZER_URL)) {
			url = url.substring(CustomTabsHelper.MOBILIZER_URL.length());
		}
		ContentValues values = new ContentValues();
		values.put("country", newspaper.getCountry());
		values.put("state", newspaper.getUsState());
		values.put("name", newspaper.getName());
		values.put("url", url);
		values.put("url_non_mobile", newspaper.getUrlNonMobile());
		values.put("mobilizer", newspaper.getMobilizer());
		Uri uri = context.getContentResolver().insert(MyContentProvider.CONTENT_URI_BOOKMARKS, values);
		// parseId reads the row id that the provider appended to the returned uri.
		return ContentUris.parseId(uri);
	}
}
