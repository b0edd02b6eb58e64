/*
 * Keeps four preference values that decide when an interstitial ad may show: two limits from the
 * server and two pieces of local state. showInterstitial is the only method that combines them.
 * Each call adds one to the stored view count, then compares the count and the time since the
 * stored show date with the server limits. The setters write with commit, so a value is saved
 * before they return.
 */
package se.welriro.server.params;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

/**
 * Static getters and setters over SharedPreferences for the ad parameters from the server and the
 * interstitial state. Every method accepts a null SharedPreferences and then uses the context's
 * default preferences.
 */
public class ServerParametersHandler {

	private static final String SHARED_PREF_SERVER_INTERSTITIAL_WAIT_COUNT = "serverInterstitialWaitCount";
	private static final String SHARED_PREF_SERVER_INTERSTITIAL_WAIT_MINUTES = "serverInterstitialWaitMinutes";
	private static final String SHARED_PREF_INTERSTITIAL_WAIT_COUNT = "interstitialWaitCount";
	private static final String SHARED_PREF_INTERSTITIAL_AD_SHOWED_DATE = "interstitialAdShowedDate";

	public static long getInterstitialAdShowedDate(SharedPreferences sharedPreferences, Context context) {
		if (sharedPreferences == null)
			sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

		// The date is 0 until one is stored, so the first check measures minutes since the epoch,
		// which passes any wait.
		return sharedPreferences.getLong(SHARED_PREF_INTERSTITIAL_AD_SHOWED_DATE, 0);
	}

	/** Views counted since the last interstitial minus one: -1 when none, as displayInterstitial resets it. */
	public static int getInterstitialWaitCount(SharedPreferences sharedPreferences, Context context) {
		if (sharedPreferences == null)
			sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

		return sharedPreferences.getInt(SHARED_PREF_INTERSTITIAL_WAIT_COUNT, -1);
	}

	public static int getServerInterstitialWaitCount(SharedPreferences sharedPreferences, Context context) {
		if (sharedPreferences == null)
			sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

		// Until the server sends a value, three views are needed; see showInterstitial.
		return sharedPreferences.getInt(SHARED_PREF_SERVER_INTERSTITIAL_WAIT_COUNT, 3);
	}

	public static int getServerInterstitialWaitMinutes(SharedPreferences sharedPreferences, Context context) {
		if (sharedPreferences == null)
			sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

		// The default of 0 minutes means time alone holds nothing back until the server sets a
		// wait.
		return sharedPreferences.getInt(SHARED_PREF_SERVER_INTERSTITIAL_WAIT_MINUTES, 0);
	}

	public static void setInterstitialAdShowedDate(SharedPreferences sharedPreferences, long date, Context context) {
		if (sharedPreferences == null)
			sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

		Editor editor = sharedPreferences.edit();
		editor.putLong(SHARED_PREF_INTERSTITIAL_AD_SHOWED_DATE, date);
		// commit writes synchronously and returns whether it succeeded, a result ignored here.
		editor.commit();
		return;
	}

	public static void setInterstitialWaitCount(SharedPreferences sharedPreferences, int waitCount, Context context) {
		if (sharedPreferences == null)
			sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

		Editor editor = sharedPreferences.edit();
		editor.putInt(SHARED_PREF_INTERSTITIAL_WAIT_COUNT, waitCount);
		editor.commit();
		return;
	}

	public static void setServerInterstitialWaitCount(SharedPreferences sharedPreferences, int waitCount, Context context) {
		if (sharedPreferences == null)
			sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

		Editor editor = sharedPreferences.edit();
		editor.putInt(SHARED_PREF_SERVER_INTERSTITIAL_WAIT_COUNT, waitCount);
		editor.commit();
		return;
	}

	public static void setServerInterstitialWaitMinutes(SharedPreferences sharedPreferences, int waitMinutes, Context context) {
		if (sharedPreferences == null)
			sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

		Editor editor = sharedPreferences.edit();
		editor.putInt(SHARED_PREF_SERVER_INTERSTITIAL_WAIT_MINUTES, waitMinutes);
		editor.commit();
		return;
	}

	/** Counts this view; true from the server's wait count-th view since the last interstitial (reset to -1 when shown) once the server's wait minutes have passed since it. */
	public static boolean showInterstitial(Context context) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

		// The new count is stored at once, so every call counts as a view whether or not it
		// returns true.
		int waitCount = getInterstitialWaitCount(sharedPreferences, context) + 1;
		setInterstitialWaitCount(sharedPreferences, waitCount, context);

		// Integer division truncates to whole minutes, e.g. 179999 ms gives 2.
		long minutes = (System.currentTimeMillis() - getInterstitialAdShowedDate(sharedPreferences, context)) / 60000;
		// waitCount + 1 is the number of views since the reset. From -1, the first call stores 0
		// and tests 1, so with the default of 3 the third call is the first that can return true,
		// provided enough minutes have also passed.
		return waitCount + 1 >= getServerInterstitialWaitCount(sharedPreferences, context)
				&& minutes >= getServerInterstitialWaitMinutes(sharedPreferences, context);
	}

}
