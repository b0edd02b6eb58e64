/*
 * Reads and writes the app's settings as static calls over one SharedPreferences store: view
 * transparency, fullscreen, browser mode, country, US state, continent, theme, text size,
 * orientation, sync at start and hardware acceleration. Each method first resolves its store,
 * falling back to the context's default preferences. It then does a single get, or a single put
 * followed by commit. Setters and getters are linked only through shared keys, so a value saved by
 * setTheme, setBrowser or a country setter is what getTheme, the browser checks or the country
 * getters later read. No call order is required, and an unset key yields the reading method's own
 * default.
 */
package se.welriro.handler;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

import se.welriro.R;

/**
 * Static getters and setters over SharedPreferences. Every method accepts a null SharedPreferences
 * and then uses the context's default preferences. The context must be non-null whenever the
 * preferences are null or the key comes from a string resource.
 */
public class PreferenceHandler {

	/**
	 * These keys are stored as literal strings. Renaming one leaves values saved under the old
	 * name unread. The remaining settings use keys from string resources.
	 */
	public static final String SHARED_PREF_COUNTRY = "localePref";
	/**
	 * Written by saveUSState and read by getUSStateFromPref.
	 */
	public static final String SHARED_PREF_US_STATE = "savedUSState";
	
	/**
	 * Written by saveContinent as a plain string.
	 */
	public static final String SHARED_PREF_CONTINENT = "savedContinent";
	/**
	 * Stored as a boolean; setRefreshInPref writes it and isRefreshSet reads it, defaulting to
	 * false.
	 */
	public static final String SHARED_PREF_REFRESH = "refresh";
	/**
	 * Private, so only hwAccInform and setHWAccInformInPref use this key.
	 */
	private static final String SHARED_PREF_HW_ACC_INFORM = "informAbouthwAcc";

	/**
	 * Returns false until the bookmarks-transparency key holds true.
	 */
	public static boolean TransparentBookmarks(SharedPreferences sharedPreferences, Context context) {
		if (sharedPreferences == null)
			sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

		// getBoolean throws ClassCastException if a non-boolean value is stored under this key,
		// and the same holds for every getBoolean call in this class.
		return sharedPreferences.getBoolean(context.getString(R.string.preference_key_enable_transparent_bookmarks), false);
	}
		
	/**
	 * Defaults to false when unset, like bookmarks transparency.
	 */
	public static boolean TransparentBrowser(SharedPreferences sharedPreferences, Context context) {
		if (sharedPreferences == null)
			sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

		return sharedPreferences.getBoolean(context.getString(R.string.preference_key_enable_transparent_browser), false);
	}
	
	public static boolean TransparentHome(SharedPreferences sharedPreferences, Context context) {
		if (sharedPreferences == null)
			sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

		// Unlike bookmarks, browser and refresh transparency, home transparency defaults to true
		// when unset. Option-menu transparency does the same.
		return sharedPreferences.getBoolean(context.getString(R.string.preference_key_enable_transparent_home), true);
	}
		
	public static boolean TransparentOptionMenu(SharedPreferences sharedPreferences, Context context) {
		if (sharedPreferences == null)
			sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

		return sharedPreferences.getBoolean(context.getString(R.string.preference_key_enable_transparent_option_menu), true);
	}

	/**
	 * This reads a resource key, separate from the literal "refresh" key behind isRefreshSet, so
	 * the two settings change independently.
	 */
	public static boolean TransparentRefresh(SharedPreferences sharedPreferences, Context context) {
		if (sharedPreferences == null)
			sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

		return sharedPreferences.getBoolean(context.getString(R.string.preference_key_enable_transparent_refresh), false);
	}

	public static boolean clearCacheOnexit(SharedPreferences sharedPreferences, Context context) {
		if (sharedPreferences == null)
			sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

		return sharedPreferences.getBoolean(context.getString(R.string.preference_key_clear_cache_on_exit), false);
	}
	
	public static boolean fullscreen(SharedPreferences sharedPreferences, Context context) {
		if (sharedPreferences == null)
			sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

		// Defaults to true when unset, unlike clearCacheOnexit.
		return sharedPreferences.getBoolean(context.getString(R.string.preference_key_fullscreen), true);
	}

	public static String getCountryFromPref(SharedPreferences sharedPreferences, Context context) {
		if (sharedPreferences == null)
			sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

		// An empty string means no country has been saved. isCountryInPrefSet tests exactly this
		// default.
		return sharedPreferences.getString(SHARED_PREF_COUNTRY, "");
	}
	
	public static int getScreenOrientation(SharedPreferences sharedPreferences, Context context) {
		if (sharedPreferences == null)
			sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

		// The orientation is kept as a string and parsed here. When unset, the default "-1" parses
		// to -1, and a stored "0" gives 0. Any non-numeric text throws NumberFormatException.
		return Integer.parseInt(sharedPreferences.getString(context.getString(R.string.preference_key_screen_orientation), "-1"));
	}

	public static int getSyncAtStartFromPref(SharedPreferences sharedPreferences, Context context) {
		if (sharedPreferences == null)
			sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		
		// The value is stored as a string and parsed here, so a non-numeric stored value throws
		// NumberFormatException. When unset, the default "1" gives 1.
		int syncAtStart = Integer.parseInt(sharedPreferences.getString(context.getString(R.string.preference_key_syncing_at_start), "1"));
		return syncAtStart;
	}

	public static int getTextSize(SharedPreferences sharedPreferences, Context context) {
		if (sharedPreferences == null)
			sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

		// Uses the same string-to-int pattern as the orientation: unset gives 100, and a stored
		// "150" gives 150. Text that is not a whole number throws NumberFormatException.
		return Integer.parseInt(sharedPreferences.getString(context.getString(R.string.preference_key_text_size), "100"));
	}

	public static String getTheme(SharedPreferences sharedPreferences, Context context) {
		if (sharedPreferences == null)
			sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		
		// When unset, this returns the theme_default_value resource string, the same key setTheme
		// writes.
		String theme = sharedPreferences.getString(context.getString(R.string.preference_key_theme), context.getString(R.string.theme_default_value));
		
		return theme;
	}

	public static String getUSStateFromPref(SharedPreferences sharedPreferences, Context context) {
		if (sharedPreferences == null)
			sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

		// When unset, this returns the states_all resource string rather than an empty string.
		return sharedPreferences.getString(SHARED_PREF_US_STATE, context.getString(R.string.states_all));
	}
	
	/**
	 * Defaults to true. This resource key is separate from the literal informAbouthwAcc flag read
	 * by hwAccInform, so changing one never changes the other.
	 */
	public static boolean hardwareAcceleration(SharedPreferences sharedPreferences, Context context) {
		if (sharedPreferences == null)
			sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

		return sharedPreferences.getBoolean(context.getString(R.string.preference_key_hw_acceleration), true);
	}

	public static boolean hwAccInform(SharedPreferences sharedPreferences, Context context) {
		if (sharedPreferences == null)
			sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

		// Defaults to true, so the flag stays on until setHWAccInformInPref stores false.
		return sharedPreferences.getBoolean(SHARED_PREF_HW_ACC_INFORM, true);
	}
	
	/**
	 * Gives the same answer as testing the result of getCountryFromPref for emptiness, because
	 * both read localePref with the same "" default.
	 */
	public static boolean isCountryInPrefSet(SharedPreferences sharedPreferences, Context context) {
		if (sharedPreferences == null)
			sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		
		// Only a non-empty stored value counts as set. Saving "" through either country setter
		// makes this false again.
		if (sharedPreferences.getString(SHARED_PREF_COUNTRY, "").equals("")) 
			return false;
		else
			return true;
	}

	/**
	 * The browser mode is a single string setting, shared with isExtenalBrowser and written by
	 * setBrowser. Only "1" selects this mode; the default "0" and any other value make both checks
	 * false.
	 */
	public static boolean isCustomTabsBrowser(SharedPreferences sharedPreferences, Context context) {
		if (sharedPreferences == null)
			sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

		return sharedPreferences.getString(context.getString(R.string.preference_key_webbrowser), "0").equals("1");
	}

	public static boolean isExtenalBrowser(SharedPreferences sharedPreferences, Context context) {
		if (sharedPreferences == null)
			sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

		// Example: after setBrowser(..., "2"), this returns true and isCustomTabsBrowser returns
		// false. After "1" the two results swap.
		return sharedPreferences.getString(context.getString(R.string.preference_key_webbrowser), "0").equals("2");
	}

	/**
	 * Reads the literal "refresh" key rather than a resource key, so the context is needed only
	 * when the preferences argument is null.
	 */
	public static boolean isRefreshSet(SharedPreferences sharedPreferences, Context context) {
		if (sharedPreferences == null)
			sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

		return sharedPreferences.getBoolean(SHARED_PREF_REFRESH, false);
	}
	
	public static boolean navigationDrawer(SharedPreferences sharedPreferences, Context context) {
		if (sharedPreferences == null)
			sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		
		// Defaults to true when unset.
		return sharedPreferences.getBoolean(context.getString(R.string.preference_key_enable_navigation_drawer), true);	
	}
	
	public static boolean overviewMode(SharedPreferences sharedPreferences, Context context) {
		if (sharedPreferences == null)
			sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		
		// Defaults to true when unset, as wideViewPort does.
		return sharedPreferences.getBoolean(context.getString(R.string.preference_key_overview_mode), true);	
	}
	
	public static void saveContinent(SharedPreferences sharedPreferences, String continent, Context context) {
		if (sharedPreferences == null)
			sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

		// edit() returns an Editor whose put takes effect only when commit runs, and every setter
		// in this class uses this edit, put, commit sequence.
		Editor editor = sharedPreferences.edit();
		editor.putString(SHARED_PREF_CONTINENT, continent);
	    // commit() writes synchronously on the calling thread, and its success result is ignored.
	    // Every setter in this class follows the same pattern.
	    editor.commit();
		return;
	}

	/**
	 * Writes the same key as setCountryInPref. Both feed getCountryFromPref and
	 * isCountryInPrefSet.
	 */
	public static void saveCountryCode(SharedPreferences sharedPreferences, String countryISO, Context context) {
		if (sharedPreferences == null)
			sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

		Editor editor = sharedPreferences.edit();
		// As putString does for null, a null countryISO removes the key. After that,
		// getCountryFromPref returns "" and isCountryInPrefSet returns false.
		editor.putString(SHARED_PREF_COUNTRY, countryISO);
	    editor.commit();
		return;
	}

	public static void saveUSState(SharedPreferences sharedPreferences,	String USstate, Context context) {
		if (sharedPreferences == null)
			sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

		Editor editor = sharedPreferences.edit();
		// A null USstate removes the key, so getUSStateFromPref falls back to the states_all
		// string.
		editor.putString(SHARED_PREF_US_STATE, USstate);
	    editor.commit();
		return;
	}

	public static void setBrowser(SharedPreferences sharedPreferences, Context context, String browser) {
		if (sharedPreferences == null)
			sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		
		Editor editor = sharedPreferences.edit();
		// The string is stored as given, with no check. "1" and "2" select the modes read by
		// isCustomTabsBrowser and isExtenalBrowser, and any other value reads as neither.
		editor.putString(context.getString(R.string.preference_key_webbrowser), browser);
	    editor.commit();
		return;
	}

	/**
	 * Has the same effect as saveCountryCode, since both write localePref, and the later call's
	 * value is the one read back.
	 */
	public static void setCountryInPref(SharedPreferences sharedPreferences, String countryISO, Context context) {
		if (sharedPreferences == null)
			sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		
		Editor editor = sharedPreferences.edit();
		editor.putString(SHARED_PREF_COUNTRY, countryISO);
	    editor.commit();
		return;
	}
	
	public static void setHWAccInformInPref(SharedPreferences sharedPreferences, Context context, boolean inform) {
		if (sharedPreferences == null)
			sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		
		Editor editor = sharedPreferences.edit();
		// Storing true cannot be told apart from never calling this, because hwAccInform defaults
		// to true when the key is unset.
		editor.putBoolean(SHARED_PREF_HW_ACC_INFORM, inform);
	    editor.commit();
		return;
	}
	
	public static void setRefreshInPref(SharedPreferences sharedPreferences, Context context, boolean refresh) {
		if (sharedPreferences == null)
			sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		
		Editor editor = sharedPreferences.edit();
		// isRefreshSet returns false until true is stored here, and storing false again restores
		// that result.
		editor.putBoolean(SHARED_PREF_REFRESH, refresh);
	    editor.commit();
		return;
	}
	
	public static void setShowFlags(SharedPreferences sharedPreferences, Context context, boolean showFlags) {
		if (sharedPreferences == null)
			sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		
		Editor editor = sharedPreferences.edit();
		// Uses the same resource key that showFlags reads; until this is called, showFlags returns
		// true.
		editor.putBoolean(context.getString(R.string.preference_key_show_flags), showFlags);
	    editor.commit();
		return;
	}
	
	public static void setTheme(SharedPreferences sharedPreferences, Context context, String themeStyle) {
		if (sharedPreferences == null)
			sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		
		Editor editor = sharedPreferences.edit();
		// A null themeStyle removes the key, so getTheme returns theme_default_value again.
		editor.putString(context.getString(R.string.preference_key_theme), themeStyle);
	    editor.commit();
		return;
	}

	public static boolean showFlags(SharedPreferences sharedPreferences, Context context) {
		if (sharedPreferences == null)
			sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

		return sharedPreferences.getBoolean(context.getString(R.string.preference_key_show_flags), true);
	}	

	/**
	 * Defaults to false when unset.
	 */
	public static boolean showNumberOfNewspapers(SharedPreferences sharedPreferences, Context context) {
		if (sharedPreferences == null)
			sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

		return sharedPreferences.getBoolean(context.getString(R.string.preference_key_show_newspaper_counter), false);	
	}
	
	/**
	 * Defaults to false when unset.
	 */
	public static boolean startWithFavorite(SharedPreferences sharedPreferences, Context context) {
		if (sharedPreferences == null)
			sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

		return sharedPreferences.getBoolean(context.getString(R.string.preference_key_start_with_favorite), false);	
	}
	
	public static boolean wideViewPort(SharedPreferences sharedPreferences, Context context) {
		if (sharedPreferences == null)
			sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

		// Defaults to true when unset.
		return sharedPreferences.getBoolean(context.getString(R.string.preference_key_wide_viewport), true);
	}
	
}
