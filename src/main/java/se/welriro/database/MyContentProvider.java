/*
 * Maps each of four content uris to the table named by the uri's last path segment and runs query,
 * insert, update and delete on it through DatabaseHelper. A uri with a trailing numeric id narrows
 * the operation to that row by putting an _id condition and argument before the caller's own.
 * Every write notifies observers of the table uri, and query cursors watch that same uri, so row
 * changes reach table listeners.
 */
package se.welriro.database;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Serves the app's tables over DatabaseHelper, each on its table uri and on the table uri plus a row id.
 */
public class MyContentProvider extends ContentProvider {

	public static final String AUTHORITY = "se.welriro.provider";

	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/newspaper");
	public static final Uri CONTENT_URI_FAVORITES = Uri.parse("content://" + AUTHORITY + "/newspaper_favorite");
	public static final Uri CONTENT_URI_COUNTRIES = Uri.parse("content://" + AUTHORITY + "/country");
	public static final Uri CONTENT_URI_BOOKMARKS = Uri.parse("content://" + AUTHORITY + "/" + BookmarkDb.TABLE);

	/**
	 * A table's match code is its index here times two; one row of it is that code plus one.
	 */
	private static final Uri[] TABLE_URIS = {CONTENT_URI, CONTENT_URI_FAVORITES, CONTENT_URI_COUNTRIES,
			CONTENT_URI_BOOKMARKS};

	private static final UriMatcher sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);

	static {
		// For example, the bookmark uri at index 3 gets code 6 for its table uri and code 7 for
		// that uri plus a row id such as 42. Inserting a uri anywhere but at the end renumbers the
		// ones after it.
		for (int i = 0; i < TABLE_URIS.length; i++) {
			String table = TABLE_URIS[i].getLastPathSegment();
			sURIMatcher.addURI(AUTHORITY, table, i * 2);
			sURIMatcher.addURI(AUTHORITY, table + "/#", i * 2 + 1);
		}
	}

	private DatabaseHelper mDatabaseHelper;

	@Override
	public boolean onCreate() {
		mDatabaseHelper = new DatabaseHelper(getContext());
		return true;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		int match = match(uri);
		SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();
		Cursor cursor = db.query(getTable(match), projection, rowSelection(match, selection),
				rowArgs(match, uri, selectionArgs), null, null, sortOrder);
		// match / 2 maps both a table code and a row code back to the table uri, e.g. 7 / 2 = 3.
		cursor.setNotificationUri(getContext().getContentResolver(), TABLE_URIS[match / 2]);
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		int match = match(uri);
		// Inserting at a row uri is refused, because the database assigns the new row's id.
		if (match % 2 == 1) {
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}
		long id = mDatabaseHelper.getWritableDatabase().insert(getTable(match), null, values);
		notifyChange(match);
		// The returned uri is the given table uri plus the new id, which ContentUris.parseId reads
		// back; SQLiteDatabase.insert gives -1 when the row is not inserted.
		return Uri.withAppendedPath(uri, String.valueOf(id));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int match = match(uri);
		int count = mDatabaseHelper.getWritableDatabase().update(getTable(match), values,
				rowSelection(match, selection), rowArgs(match, uri, selectionArgs));
		notifyChange(match);
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int match = match(uri);
		int count = mDatabaseHelper.getWritableDatabase().delete(getTable(match),
				rowSelection(match, selection), rowArgs(match, uri, selectionArgs));
		notifyChange(match);
		return count;
	}

	private static int match(Uri uri) {
		int match = sURIMatcher.match(uri);
		if (match == UriMatcher.NO_MATCH) {
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}
		return match;
	}

	private static String getTable(int match) {
		return TABLE_URIS[match / 2].getLastPathSegment();
	}

	/** Adds "_id = ?" to the selection for a row uri. */
	private static String rowSelection(int match, String selection) {
		if (match % 2 == 0) {
			return selection;
		}
		// The caller's selection is put in parentheses so an OR inside it cannot bypass the id
		// check; e.g. "a = ? OR b = ?" becomes "_id = ? AND (a = ? OR b = ?)".
		return TextUtils.isEmpty(selection) ? "_id = ?" : "_id = ? AND (" + selection + ")";
	}

	/** Puts a row uri's id before the selection arguments. */
	private static String[] rowArgs(int match, Uri uri, String[] selectionArgs) {
		if (match % 2 == 0) {
			return selectionArgs;
		}
		List<String> args = new ArrayList<>();
		// The id comes first to fill the first placeholder; e.g. row id 42 with args {"x"} gives
		// {"42", "x"}.
		args.add(uri.getLastPathSegment());
		if (selectionArgs != null) {
			args.addAll(Arrays.asList(selectionArgs));
		}
		return args.toArray(new String[args.size()]);
	}

	private void notifyChange(int match) {
		getContext().getContentResolver().notifyChange(TABLE_URIS[match / 2], null);
	}
}
