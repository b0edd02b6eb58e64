/*
 * Robolectric tests of the rating prompt shown when the main activity starts. The tests steer it
 * through the "apprater" shared preferences. Each launch() builds a fresh activity and returns the
 * latest dialog only when its title is the rate prompt, so null means no prompt appeared. The
 * tests seed launch_count and date_firstlaunch, press the prompt's buttons, and then check what
 * later launches do.
 */
package se.welriro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-rUS")
public class AppRaterTest {
    private final SharedPreferences prefs =
            RuntimeEnvironment.getApplication().getSharedPreferences("apprater", Context.MODE_PRIVATE);

    private AlertDialog launch() {
        // Clears dialogs from earlier launches, so a prompt left from a previous launch is never
        // taken for this one.
        ShadowAlertDialog.reset();
        Robolectric.buildActivity(NewspaperActivity.class).setup();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && shadowOf(dialog).getTitle().toString().equals("Rate the app") ? dialog : null;
    }

    private void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling the main looper lets the work posted by the click finish before the next launch
        // reads the preferences.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void asksAfterEnoughLaunchesAndDaysAndLaterAsksAgain() {
        // The first launch is backdated four days, so only the launch count holds the prompt back:
        // LAUNCHES_UNTIL_PROMPT - 1 launches show nothing and the next one prompts.
        prefs.edit().putLong("date_firstlaunch", System.currentTimeMillis() - 4 * 24 * 3600 * 1000L).commit();
        for (int i = 1; i < AppRater.LAUNCHES_UNTIL_PROMPT; i++) {
            assertNull(launch());
        }
        click(launch(), AlertDialog.BUTTON_NEUTRAL);
        assertNull(launch());
        // After the neutral choice, putting the count back at the threshold brings the prompt
        // again. Its positive button opens the store page, and from then on no launch prompts.
        prefs.edit().putLong("launch_count", AppRater.LAUNCHES_UNTIL_PROMPT).commit();
        AlertDialog again = launch();
        click(again, AlertDialog.BUTTON_POSITIVE);
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("market://details?id=se.welriro", store.getDataString());
        assertNull(launch());
    }

    @Test
    public void noThanksEndsItAndNewInstallsWaitForTheDays() {
        // A launch count of 100 alone shows nothing while the install is new. A first launch at
        // millisecond 1 is old enough, and the negative button ends all later prompts.
        prefs.edit().putLong("launch_count", 100).commit();
        assertNull(launch());
        prefs.edit().putLong("date_firstlaunch", 1).commit();
        click(launch(), AlertDialog.BUTTON_NEGATIVE);
        assertNull(launch());
    }
}
