/*
 * Queries the country table through MyContentProvider and maps each row to a Country. Both lookups
 * close their cursor, and they return null or an empty list when the provider gives no cursor.
 */
package se.welriro.database;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

import se.welriro.data.Country;

/**
 * Reads the country table.
 */
public class CountryDb {

	/** The country with this ISO code, or null if there is none. */
	public static Country getCountry(Context context, String code) {
		Country country = null;
		// The code is bound as an argument, so it is never parsed as SQL; when several rows match,
		// only the first is returned.
		Cursor cursor = context.getContentResolver().query(MyContentProvider.CONTENT_URI_COUNTRIES, null, "code = ?",
				new String[]{code}, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				country = cursorToCountry(cursor);
			}
			cursor.close();
		}
		return country;
	}

	public static ArrayList<Country> getAllCountries(Context context) {
		ArrayList<Country> countries = new ArrayList<>();
		Cursor cursor = context.getContentResolver().query(MyContentProvider.CONTENT_URI_COUNTRIES, null, null, null,
				"name");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				countries.add(cursorToCountry(cursor));
			}
			cursor.close();
		}
		return countries;
	}

	private static Country cursorToCountry(Cursor cursor) {
		Country country = new Country();
		// getColumnIndexOrThrow turns a missing column into an IllegalArgumentException instead of
		// a silent -1.
		country.setId(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
		country.setCode(cursor.getString(cursor.getColumnIndexOrThrow("code")));
		country.setName(cursor.getString(cursor.getColumnIndexOrThrow("name")));
		country.setContinent(cursor.getString(cursor.getColumnIndexOrThrow("continent")));
		country.setFavorite(cursor.getInt(cursor.getColumnIndexOrThrow("favorite")) != 0);
		return country;
	}
}
