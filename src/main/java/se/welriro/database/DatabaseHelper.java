/*
 * Creates and migrates the SQLite store of countries, newspapers and favorite newspapers, and
 * passes the bookmark tables to BookmarkDb. On creation it makes the tables and fills the country
 * and newspaper rows from asset files of SQL statements. On upgrade it follows one of two
 * migration paths, chosen by the application's world-newspaper setting, adding missing columns
 * step by step from the old version. Both paths end by rebuilding and refilling the country table.
 */
package se.welriro.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

import se.welriro.NewspaperApplication;
import se.welriro.R;

public class DatabaseHelper extends SQLiteOpenHelper {


	private static final String DATABASE_NAME = "newspaper.db";

	/**
	 * Raising this number makes SQLiteOpenHelper run onUpgrade with the stored version as
	 * oldVersion.
	 */
	private static final int DATABASE_VERSION = 8;
	
	private static final String CREATE_TABLE_NEWSPAPER = "create table newspaper (_id integer primary key, country text not null, state text, name text not null, url text not null, url_non_mobile text, mobilizer text);";

	private static final String CREATE_TABLE_COUNTRY = "create table country (_id integer primary key, code text not null, name text not null, continent text not null, favorite boolean not null default 0);";

	private static final String CREATE_TABLE_NEWSPAPER_FAVORITE = "create table newspaper_favorite (_id integer primary key, org_id integer default null, country text, state text, name text not null, url text not null, url_non_mobile text, mobilizer text, sort_id integer not null default 0);";

	private final Context context;
	
	DateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
	
	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.context = context;
	}
	
	/**
	 * Runs the whole file in one transaction so its inserts commit together; insertDefaultData
	 * catches any IOException, so the transaction still commits the lines that ran before the
	 * error.
	 */
	private void initDB(SQLiteDatabase db, String file) {
		db.beginTransaction();
		try {
			insertDefaultData(db, file);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
	
	// Executes each line of the given asset file as one SQL statement
	private void insertDefaultData(SQLiteDatabase db, String file) {
		String line = "";
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					context.getAssets().open(file), "UTF-8"));

			while ((line = reader.readLine()) != null) {
				db.execSQL(line);
			}
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		// The tables must exist before the asset files fill them.
		database.execSQL(CREATE_TABLE_COUNTRY);
		database.execSQL(CREATE_TABLE_NEWSPAPER);
		database.execSQL(CREATE_TABLE_NEWSPAPER_FAVORITE);
		
		BookmarkDb.onCreate(database, context);
		
		initDB(database, "db_init_country.txt");
		initDB(database, "db_init_newspaper.txt");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.w(DatabaseHelper.class.getName(),
				"Upgrading database from version " + oldVersion + " to "
						+ newVersion + ", which will destroy all old data");
		boolean isWorld = ((NewspaperApplication)context.getApplicationContext()).isWorldNewspaperVersion();
		if (isWorld) {
			// Version 1 loses its newspaper table and gets it back with all current columns and
			// fresh rows, which is why later steps skip the newspaper ALTERs when oldVersion is 1;
			// favorites keep their rows and have each column added. For example, oldVersion 3 adds
			// mobilizer and then state to both tables, then runs the bookmark upgrade.
			if (oldVersion < 4) {
				if (oldVersion == 1) {
					db.execSQL("DROP TABLE IF EXISTS newspaper");
					db.execSQL("ALTER TABLE newspaper_favorite ADD url_non_mobile TEXT AFTER url");
					db.execSQL(CREATE_TABLE_NEWSPAPER);
					initDB(db, "db_init_newspaper.txt");
				}
				// A newspaper table recreated above already has mobilizer and state.
				if (oldVersion != 1) {
					db.execSQL("ALTER TABLE newspaper ADD mobilizer TEXT AFTER url_non_mobile");
				}
				db.execSQL("ALTER TABLE newspaper_favorite ADD mobilizer TEXT AFTER url_non_mobile");
			}			
			if (oldVersion < 5) {
				if (oldVersion != 1) {
					db.execSQL("ALTER TABLE newspaper ADD state TEXT AFTER country");
				}
				db.execSQL("ALTER TABLE newspaper_favorite ADD state TEXT AFTER country");
			}	
			if (oldVersion < 6) {
				BookmarkDb.onUpgrade(db, oldVersion, newVersion);
			}	
			// Country rows, including their favorite flags, are dropped on every upgrade and
			// reloaded from the asset file at the end of onUpgrade.
			db.execSQL("DROP TABLE IF EXISTS country");
			db.execSQL(CREATE_TABLE_COUNTRY);
		} else {
			if (oldVersion == 1) {
				db.execSQL("DROP TABLE IF EXISTS newspaper");
				db.execSQL("ALTER TABLE newspaper_favorite ADD url_non_mobile TEXT AFTER url");
				db.execSQL(CREATE_TABLE_NEWSPAPER);
				initDB(db, "db_init_newspaper.txt");
			}	
			// A newspaper table recreated above already has mobilizer, country and state.
			if (oldVersion < 3) {
				if (oldVersion != 1) {
					db.execSQL("ALTER TABLE newspaper ADD mobilizer TEXT AFTER url_non_mobile");
				}
				db.execSQL("ALTER TABLE newspaper_favorite ADD mobilizer TEXT AFTER url_non_mobile");
			}				
			if (oldVersion < 4) {
				BookmarkDb.onUpgrade(db, oldVersion, newVersion);
			}	
			if (oldVersion < 7) {
				if (oldVersion != 1) {
					db.execSQL("ALTER TABLE newspaper ADD country TEXT AFTER _id");
					db.execSQL("ALTER TABLE newspaper ADD state TEXT AFTER country");
				}
				db.execSQL("ALTER TABLE newspaper_favorite ADD country TEXT AFTER _id");
				db.execSQL("ALTER TABLE newspaper_favorite ADD state TEXT AFTER country");
				// Every newspaper row, including rows just loaded for version 1, gets its country
				// from the newspaper_country string resource.
				db.execSQL("UPDATE newspaper SET country = '"+context.getString(R.string.newspaper_country)+"'");
			}			
			db.execSQL("DROP TABLE IF EXISTS country");
			db.execSQL(CREATE_TABLE_COUNTRY);
		}	
		initDB(db, "db_init_country.txt");
	}

}
