/*
 * Robolectric tests of the settings screens and of how the main activity reacts to them. Each
 * settings page is a SettingsActivity built from an intent whose "fragment" extra holds the page's
 * preference key. settings() builds that activity, page() takes the PreferenceFragment from
 * R.id.container, and click() taps a preference row, which either starts the next SettingsActivity
 * or opens a list dialog. Values are written through the pages or PreferenceHandler setters and
 * read back through PreferenceHandler getters. NewspaperActivity is handed
 * RESULT_SETTINGS_ACTIVITY by calling onActivityResult directly.
 */
package se.welriro;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static se.welriro.handler.PreferenceHandler.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;

import se.welriro.theme.ThemeUtils;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-rUS")
public class SettingsTest {

    /**
     * The Robolectric application; the getter in the list test passes null as the
     * SharedPreferences argument and still expects to read what the settings page stored.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void drawerSettingsOpensTheFirstSettingsPage() {
        NewspaperActivity main = Robolectric.buildActivity(NewspaperActivity.class).setup().get();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // Opens without animation, so the drawer is already open when the settings item is
        // triggered.
        drawer.openDrawer(Gravity.START, false);
        NavigationView navigation = main.findViewById(R.id.navigation_view);
        navigation.getMenu().performIdentifierAction(R.id.settings, 0);
        // Closing the drawer is animated, and computeScroll steps that animation. The loop
        // advances the looper 20 ms at a time until the drawer is shut or 100 frames (2 s) have
        // passed, and only then is the started activity checked.
        for (int frame = 0; frame < 100 && drawer.isDrawerOpen(Gravity.START); frame++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            drawer.computeScroll();
        }

        // The settings page is started for a result, so its request code can be matched with the
        // one onActivityResult handles later.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(NewspaperActivity.RESULT_SETTINGS_ACTIVITY, started.requestCode);
        // An intent with no "fragment" extra shows the top page, SettingsFragment.
        assertTrue(page(settings(started.intent)) instanceof SettingsFragment);
    }

    @Test
    public void eachEntryOpensItsPage() {
        // Each row holds the key of the page to open first (null for the top page), the key of the
        // entry clicked there, and the fragment class that entry must open. The transparent icons
        // page is reached from the web browser page.
        Object[][] entries = {
                {null, R.string.preference_key_look_and_feel_menu, SettingsLookAndFeelFragment.class},
                {null, R.string.preference_key_synchronization_menu, SettingsSyncronizationFragment.class},
                {null, R.string.preference_key_web_browser_menu, SettingsWebBrowserFragment.class},
                {null, R.string.preference_key_other_menu, SettingsOtherFragment.class},
                {R.string.preference_key_web_browser_menu, R.string.preference_key_transparent_menu_icons_menu,
                        SettingsTransparentWebIconsFragment.class}};
        for (Object[] entry : entries) {
            Intent from = new Intent(context, SettingsActivity.class);
            if (entry[0] != null) {
                from.putExtra("fragment", context.getString((Integer) entry[0]));
            }
            SettingsActivity parent = settings(from);
            String key = context.getString((Integer) entry[1]);
            click(page(parent), key);
            // The click starts a new SettingsActivity whose "fragment" extra must be the clicked
            // key; building it must then show the expected class, and the key labels any failure.
            Intent opened = shadowOf(parent).getNextStartedActivity();
            assertEquals(key, opened.getStringExtra("fragment"));
            assertEquals(key, entry[2], page(settings(opened)).getClass());
        }
    }

    @Test
    public void pickedListValueIsStoredAndShownInTheSummary() {
        // Each row holds the page key, the list preference key, the summary before, the dialog
        // item clicked, the summary after, a getter for the stored value and the value expected.
        // Theme goes from "Blue" to item 1, "Green", and is stored as "green"; sync at start goes
        // from "Always" to item 0, "Never", and is read back as 0. Expected values are boxed, so 0
        // only matches a getter whose result boxes to Integer.
        Object[][] lists = {
                {R.string.preference_key_look_and_feel_menu, R.string.preference_key_theme, "Blue", 1, "Green",
                        (Supplier<Object>) () -> getTheme(null, context), "green"},
                {R.string.preference_key_synchronization_menu, R.string.preference_key_syncing_at_start, "Always", 0,
                        "Never", (Supplier<Object>) () -> getSyncAtStartFromPref(null, context), 0}};
        for (Object[] list : lists) {
            Intent intent = new Intent(context, SettingsActivity.class)
                    .putExtra("fragment", context.getString((Integer) list[0]));
            PreferenceFragment page = page(settings(intent));
            String key = context.getString((Integer) list[1]);
            assertEquals(list[2], page.findPreference(key).getSummary().toString());

            click(page, key);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            // Picking the item and dismissing the dialog queue work on the main looper. idle runs
            // that work, so the summary and the stored value are updated before they are read.
            shadowOf(dialog).clickOnItem((Integer) list[3]);
            dialog.dismiss();
            shadowOf(getMainLooper()).idle();

            assertEquals(list[4], page.findPreference(key).getSummary().toString());
            assertEquals(list[6], ((Supplier<Object>) list[5]).get());
        }
    }

    @Test
    public void newThemeIsAppliedOnReturnFromSettings() {
        NewspaperActivity main = Robolectric.buildActivity(NewspaperActivity.class).setup().get();
        // Stores a theme other than the starting one before handing the activity a settings
        // result, as if the user had changed it.
        setTheme(null, context, "red");
        main.onActivityResult(NewspaperActivity.RESULT_SETTINGS_ACTIVITY, Activity.RESULT_OK, null);

        // A theme change finishes the activity and starts it anew, since a theme takes effect when
        // an activity is created.
        assertTrue(main.isFinishing());
        Intent restart = shadowOf(main).getNextStartedActivity();
        assertEquals(NewspaperActivity.class.getName(), restart.getComponent().getClassName());
        NewspaperActivity restarted = Robolectric.buildActivity(NewspaperActivity.class, restart).setup().get();
        // ThemeUtils.primaryColor is static, so this checks the value the restarted activity set
        // while it was being created.
        assertEquals(R.color.red_primary, ThemeUtils.primaryColor);
        assertEquals(R.style.Theme_Red, (int) shadowOf(restarted).callGetThemeResId());
    }

    @Test
    public void flagsSwitchedOffAreRemovedFromTheRebuiltList() {
        NewspaperActivity main = Robolectric.buildActivity(NewspaperActivity.class).setup().get();
        assertTrue(firstFlag(main).getDrawable() != null);

        setShowFlags(null, context, false);
        // The same activity is queried afterwards, so its list must be rebuilt in place, without
        // the restart a theme change causes.
        main.onActivityResult(NewspaperActivity.RESULT_SETTINGS_ACTIVITY, Activity.RESULT_OK, null);

        ImageView flag = firstFlag(main);
        assertNull(flag.getDrawable());
        // A hidden flag is also given zero width, so it leaves no gap in the row.
        assertEquals(0, flag.getLayoutParams().width);
    }

    @Test
    public void xmlDefaultsAreThoseThatPreferenceHandlerReads() {
        // "empty" is never written, so every getter falls back to the default in its own code.
        // "defaults" receives the android:defaultValue of every preference in the XML files.
        SharedPreferences empty = context.getSharedPreferences("empty", Context.MODE_PRIVATE);
        SharedPreferences defaults = context.getSharedPreferences("defaults", Context.MODE_PRIVATE);
        for (int xml : new int[] {R.xml.preferences, R.xml.preferences_look_and_feel, R.xml.preferences_syncronization,
                R.xml.preferences_web_browser, R.xml.preferences_transparent_web_icons, R.xml.preferences_other}) {
            // readAgain is true, so the XML defaults are applied even if defaults were recorded as
            // set before; keys already present are not overwritten.
            PreferenceManager.setDefaultValues(context, "defaults", Context.MODE_PRIVATE, xml, true);
        }
        Context c = context;
        List<Function<SharedPreferences, Object>> getters = Arrays.asList(p -> getTheme(p, c), p -> showFlags(p, c),
                p -> showNumberOfNewspapers(p, c), p -> startWithFavorite(p, c), p -> getSyncAtStartFromPref(p, c),
                p -> getScreenOrientation(p, c), p -> getTextSize(p, c), p -> isCustomTabsBrowser(p, c),
                p -> isExtenalBrowser(p, c), p -> fullscreen(p, c), p -> overviewMode(p, c), p -> wideViewPort(p, c),
                p -> TransparentHome(p, c), p -> TransparentRefresh(p, c), p -> TransparentBookmarks(p, c),
                p -> TransparentBrowser(p, c), p -> TransparentOptionMenu(p, c), p -> hardwareAcceleration(p, c),
                p -> clearCacheOnexit(p, c));
        for (int i = 0; i < getters.size(); i++) {
            // Each getter must give the same value from both files, so a default in code and its
            // XML default cannot drift apart. The message names the getter by its index.
            assertEquals("getter " + i, getters.get(i).apply(empty), getters.get(i).apply(defaults));
        }
        // The XML files together must set exactly 18 keys, one fewer than there are getters; the
        // map is printed on failure.
        assertEquals(defaults.getAll().toString(), 18, defaults.getAll().size());
    }

    /**
     * Returns the flag ImageView of the catalogue's first row once the list has loaded.
     */
    private static ImageView firstFlag(NewspaperActivity main) {
        RecyclerView list = TestSupport.list(main, 0);
        TestSupport.waitFor("the newspaper list", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        // RecyclerView only creates its row views during layout, so the list is measured and laid
        // out at 480 by 1600 before the first child is taken.
        list.measure(0, 0);
        list.layout(0, 0, 480, 1600);
        return list.getChildAt(0).findViewById(R.id.flag);
    }

    /**
     * Checks that the intent targets SettingsActivity, then creates, starts and resumes one with
     * it.
     */
    private static SettingsActivity settings(Intent intent) {
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
    }

    private static PreferenceFragment page(Activity activity) {
        // Uses the platform fragment manager, because the settings pages are android.preference
        // fragments.
        return (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * Taps the row of the preference with this key as a user would, matching list items to the
     * preference by identity. The test fails if the page has no such row.
     */
    private static void click(PreferenceFragment page, String key) {
        ListView list = page.getView().findViewById(android.R.id.list);
        Preference preference = page.findPreference(key);
        for (int i = 0; i < list.getCount(); i++) {
            // getCount covers every row of the adapter, not only those on screen, so entries below
            // the visible area are found too.
            if (list.getItemAtPosition(i) == preference) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        fail("no entry " + key);
    }
}


