/*
 * Keeps a launch counter and a first-launch time in private shared preferences, and shows a rate
 * dialog once both the launch and the day thresholds are passed. app_launched is meant to run on
 * each launch: it updates both values, then calls showRateDialog. The dialog's buttons either stop
 * all future prompts or reset the count.
 */
package se.welriro;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * Counts launches and, after enough launches and days, asks once to rate the app.
 */
public class AppRater {
    private static final String PREFS_NAME = "apprater";
    private static final String LAUNCH_COUNT = "launch_count";
    private static final String FIRST_LAUNCH = "date_firstlaunch";
    private static final String DONT_SHOW_AGAIN = "dontshowagain";

    /**
     * Days are measured from the stored first launch time; with 3, the prompt can appear no sooner
     * than 259,200,000 ms after it.
     */
    static final int DAYS_UNTIL_PROMPT = 3;
    static final int LAUNCHES_UNTIL_PROMPT = 7;

    public static void app_launched(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Once the user rates or declines, nothing is counted or shown again.
        if (prefs.getBoolean(DONT_SHOW_AGAIN, false)) {
            return;
        }

        // Counts this launch; on the first call the default 0 gives 1.
        long launchCount = prefs.getLong(LAUNCH_COUNT, 0) + 1;
        long firstLaunch = prefs.getLong(FIRST_LAUNCH, 0);
        // 0 means no first launch is stored yet, so the current time becomes it and is kept from
        // then on.
        if (firstLaunch == 0) {
            firstLaunch = System.currentTimeMillis();
        }
        // Saved before the check, so this launch counts even when no dialog follows.
        prefs.edit().putLong(LAUNCH_COUNT, launchCount).putLong(FIRST_LAUNCH, firstLaunch).commit();

        // Both must hold: for example, the 7th launch on day 1 shows nothing until 3 days have
        // passed. The 24L keeps the product in long arithmetic.
        if (launchCount >= LAUNCHES_UNTIL_PROMPT
                && System.currentTimeMillis() >= firstLaunch + DAYS_UNTIL_PROMPT * 24L * 60 * 60 * 1000) {
            showRateDialog(context, prefs);
        }
    }

    private static void showRateDialog(final Context context, final SharedPreferences prefs) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.rate_title)
                .setMessage(R.string.rate_message)
                .setPositiveButton(R.string.rate, (dialog, which) -> {
                    prefs.edit().putBoolean(DONT_SHOW_AGAIN, true).commit();
                    // Opens the store app's page for this package; if no app handles market: URIs,
                    // the store's web page is opened instead.
                    Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
                    try {
                        context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
                    } catch (ActivityNotFoundException e) {
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                                "https://play.google.com/store/apps/details?id=" + context.getPackageName())));
                    }
                })
                // Later starts the launch count again, so the question comes back after more launches.
                .setNeutralButton(R.string.rate_later, (dialog, which) ->
                        prefs.edit().putLong(LAUNCH_COUNT, 0).commit())
                .setNegativeButton(R.string.rate_no_thanks, (dialog, which) ->
                        prefs.edit().putBoolean(DONT_SHOW_AGAIN, true).commit())
                .create().show();
    }
}
