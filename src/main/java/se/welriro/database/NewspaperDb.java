/*
 * Maps the current cursor row from any of the three newspaper-shaped tables to a Newspaper. It
 * reads the shared columns by name and reads org_id only where it exists.
 */
package se.welriro.database;

import android.database.Cursor;

import se.welriro.data.Newspaper;

/**
 * Reads newspaper rows of the newspaper, newspaper_favorite and bookmark tables.
 */
public class NewspaperDb {

	/** The cursor's current row as a Newspaper; org_id is read when the cursor has it. */
	public static Newspaper cursorToNewspaper(Cursor cursor) {
		Newspaper newspaper = new Newspaper();
		newspaper.setId(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
		newspaper.setCountry(cursor.getString(cursor.getColumnIndexOrThrow("country")));
		newspaper.setUsState(cursor.getString(cursor.getColumnIndexOrThrow("state")));
		newspaper.setName(cursor.getString(cursor.getColumnIndexOrThrow("name")));
		newspaper.setUrl(cursor.getString(cursor.getColumnIndexOrThrow("url")));
		newspaper.setUrlNonMobile(cursor.getString(cursor.getColumnIndexOrThrow("url_non_mobile")));
		newspaper.setMobilizer(cursor.getString(cursor.getColumnIndexOrThrow("mobilizer")));
		// getColumnIndex returns -1 when the column is absent, as in bookmark rows; a null org_id,
		// as for a user-entered favourite, leaves the newspaper's default in place.
		int orgIdIndex = cursor.getColumnIndex("org_id");
		if (orgIdIndex != -1 && !cursor.isNull(orgIdIndex)) {
			newspaper.setOrgId(cursor.getLong(orgIdIndex));
		}
		return newspaper;
	}
}
