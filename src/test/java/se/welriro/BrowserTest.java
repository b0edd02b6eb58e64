/*
 * Robolectric tests of how tapped newspapers, bookmarks and browser settings end up in the in-app
 * BrowserActivity, a Custom Tabs intent or a plain view intent. start() stores one favourite,
 * opens the main activity and writes a browser choice. tap() lays out a list page, clicks a row
 * and returns the intent that started. browser() turns an intent into a running BrowserActivity
 * whose WebView records its last loaded URL. installTabsBrowser() registers a fake package that
 * offers Custom Tabs; tests that skip it see no Custom Tabs support. Display settings are written
 * to the default shared preferences before each BrowserActivity is built.
 */
package se.welriro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.*;
import androidx.appcompat.widget.Toolbar;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.recyclerview.widget.RecyclerView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;
import se.welriro.data.Newspaper;
import se.welriro.database.BookmarkDb;
import se.welriro.database.NewspaperFavoriteDb;
import se.welriro.handler.PreferenceHandler;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-rUS")
public class BrowserTest {

    /**
     * Row 0 of page 0 opens EMPIRE, and FAV is the only favourite on page 1. LITE is the prefix
     * put in front of a URL when the mobilizer is used.
     */
    private static final String EMPIRE = "https://www.empireeveningpost.example/", STORY = EMPIRE + "story",
            FAV = "https://fav.example/", LITE = "https://googleweblight.com/?lite_url=", TABS = "com.fake.browser";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by start(); tap() reads the started intent from it, so start() must run first.
     */
    private NewspaperActivity main;

    @Test
    public void eachBrowserOpensTappedNewspaperAndFavourite() throws Exception {
        installTabsBrowser();
        start("0");
        for (String choice : new String[] {"0", "1", "2"}) {
            // Per the assertions below, choice 0 loads the URL in BrowserActivity, choice 1 sends
            // a view intent bound to the TABS package, and choice 2 sends a view intent with no
            // package.
            PreferenceHandler.setBrowser(null, main, choice);
            for (int page = 0; page < 2; page++) {
                Intent opened = tap(page, 0);
                String url = page == 0 ? EMPIRE : FAV;
                if (choice.equals("0")) {
                    assertEquals(url, loaded(browser(opened)));
                } else {
                    assertEquals(Intent.ACTION_VIEW, opened.getAction());
                    assertEquals(choice.equals("1") ? TABS : null, opened.getPackage());
                    assertEquals(url, opened.getDataString());
                }
            }
        }
    }

    @Test
    public void withoutTabsBrowserTellsAndOpensAppBrowser() {
        start("1");
        // With no Custom Tabs package installed, choice 1 shows a toast and falls back to
        // BrowserActivity. Row 2 of page 0 then loads its URL behind the LITE prefix.
        Intent opened = tap(0, 2);
        assertEquals(app.getString(R.string.chrome_custom_tabs_not_supported), ShadowToast.getTextOfLatestToast());
        assertEquals(LITE + "https://www.loneprairiegazette.example/", loaded(browser(opened)));
    }

    @Test
    public void bookmarkAddedInAppBrowserListsAndOpens() {
        start("0");
        BrowserActivity browser = browser(tap(0, 0));
        webView(browser).loadUrl(STORY);
        shadowOf(browser).clickMenuItem(R.id.browser_add_bookmark);
        // The bookmark list is started for a result, which Robolectric does not deliver by itself.
        // The list's result code and intent are therefore handed back to main by hand, and main
        // opens the picked URL in a new BrowserActivity.
        main.goBookmarks();
        Intent request = shadowOf(main).getNextStartedActivity();
        BookmarkListActivity list = pickOnly(request);
        shadowOf(main).receiveResult(request, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        assertEquals(STORY, loaded(browser(shadowOf(main).getNextStartedActivity())));
    }

    @Test
    public void bookmarkFromTabListsAndOpensInTab() throws Exception {
        installTabsBrowser();
        start("1");
        Intent tab = tap(0, 0);
        // Sending the add-bookmark PendingIntent with a fill-in data URI stands for the tab
        // reporting its current page. The page is LITE-wrapped, yet pickOnly later finds plain
        // STORY, so the prefix is gone when the bookmark is listed.
        menuItem(tab, R.string.add_bookmark).send(app, 0, new Intent().setData(Uri.parse(LITE + STORY)));
        // Idling lets the work started by the PendingIntent run before the toast is read.
        ShadowLooper.idleMainLooper();
        assertEquals("Empire Evening Post " + app.getString(R.string.bookmark_added), ShadowToast.getTextOfLatestToast());
        // getSavedIntent takes the intent held by the bookmarks item's PendingIntent, so the list
        // activity can be built from it directly.
        BookmarkListActivity list = pickOnly(shadowOf(menuItem(tab, R.string.bookmarks)).getSavedIntent());
        // A bookmark picked from a list opened by a tab opens as a Custom Tabs intent again, not
        // in BrowserActivity.
        Intent opened = shadowOf(list).getNextStartedActivity();
        assertEquals(TABS, opened.getPackage());
        assertEquals(STORY, opened.getDataString());
    }

    @Test
    public void mobilizerSwitchStoresFlagWhereTheNewspaperIsAndReopensMobilized() throws Exception {
        installTabsBrowser();
        start("1");
        // Toggling the mobilizer in the favourite's tab must store "Y" in that favourite's
        // NewspaperFavoriteDb row and restart the tab on the LITE-wrapped URL.
        menuItem(tap(1, 0), R.string.googleMobilizerToggle).send();
        ShadowLooper.idleMainLooper();
        assertEquals("Y", NewspaperFavoriteDb.getAllNewspapers(app).get(0).getMobilizer());
        Intent reopened = shadowOf(app).getNextStartedActivity();
        assertEquals(LITE + FAV, reopened.getDataString());

        // The reopened tab still carries both bookmark items, and toggling again stores "N" and
        // reopens the plain URL.
        assertNotNull(menuItem(reopened, R.string.bookmarks));
        assertNotNull(menuItem(reopened, R.string.add_bookmark));
        menuItem(reopened, R.string.googleMobilizerToggle).send();
        ShadowLooper.idleMainLooper();
        assertEquals("N", NewspaperFavoriteDb.getAllNewspapers(app).get(0).getMobilizer());
        assertEquals(FAV, shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void textSizeOrientationAndTransparentItemsFollowSettings() {
        // items and keys are parallel arrays: keys[i] completes the enable_transparent_ preference
        // for items[i].
        int[] items = {R.id.browser_home, R.id.browser_options, R.id.browser_refresh, R.id.browser_bookmarks,
                R.id.browser_open_in_browser};
        String[] keys = {"home", "option_menu", "refresh", "bookmarks", "browser"};
        // Step -1 checks the defaults. Each later step writes text size 150, orientation 1 and one
        // more transparency flag: false for the first two items and true from the third on.
        // Committed values carry over to later steps.
        for (int step = -1; step < items.length; step++) {
            if (step >= 0) {
                prefs().putString("text_size", "150").putString("screen_orientation", "1")
                        .putBoolean("enable_transparent_" + keys[step], step >= 2).commit();
            }
            BrowserActivity browser = open(null);
            // The defaults are text zoom 100 and requested orientation -1, which is
            // SCREEN_ORIENTATION_UNSPECIFIED.
            assertEquals(step < 0 ? 100 : 150, webView(browser).getSettings().getTextZoom());
            assertEquals(step < 0 ? -1 : 1, browser.getRequestedOrientation());
            for (int i = 0; i < items.length; i++) {
                // An item should be visible when (i < 2) differs from (i <= step). Home and
                // options start visible and hide once their flag is written false; the other three
                // start hidden and show once their flag is written true. At step 2, for example,
                // only refresh of the five is visible.
                assertEquals(keys[i], i < 2 != i <= step, menu(browser).findItem(items[i]).isVisible());
            }
        }
    }

    @Test
    public void hardwareAccelerationIsToldOnceAndOnlyWhenOn() {
        // With acceleration on by default, the first browser shows the notice and the second adds
        // no toast, so the count stays at one.
        open(null);
        assertEquals(app.getString(R.string.browser_hw_acceleration_on), ShadowToast.getTextOfLatestToast());
        open(null);
        assertEquals(1, ShadowToast.shownToastCount());
        // After setHWAccInformInPref is given true and hw_acceleration is turned off, a third
        // browser still adds no toast.
        PreferenceHandler.setHWAccInformInPref(null, app, true);
        prefs().putBoolean("hw_acceleration", false).commit();
        open(null);
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void fullScreenOverviewWideViewportAndClearCacheFollowSettings() {
        for (boolean on : new boolean[] {true, false}) {
            prefs().putBoolean("fullscreen", on).putBoolean("overview_mode", on).putBoolean("wide_viewport", on)
                    .putBoolean("clear_cache_on_exit", !on).commit();
            // A separate controller is built from open()'s intent so the test can destroy it and
            // see whether the WebView cache was cleared.
            ActivityController<BrowserActivity> controller =
                    Robolectric.buildActivity(BrowserActivity.class, open(null).getIntent()).setup();
            WebView webView = webView(controller.get());
            assertEquals(on, (controller.get().getWindow().getAttributes().flags
                    & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
            assertEquals(on, webView.getSettings().getLoadWithOverviewMode());
            assertEquals(on, webView.getSettings().getUseWideViewPort());
            controller.destroy();
            // clear_cache_on_exit is written as the opposite of the other three settings, so
            // clearing is expected only in the off round.
            assertEquals(!on, shadowOf(webView).wasClearCacheCalled());
        }
    }

    @Test
    public void longPressDeletesABookmark() {
        Newspaper newspaper = new Newspaper();
        newspaper.setName("Empire Evening Post");
        BookmarkDb.createBookmark(app, newspaper, STORY);
        ListView list = Robolectric.buildActivity(BookmarkListActivity.class).setup().get().findViewById(R.id.bookmark_list);
        // The long-click listener is called directly with a null view. The positive button
        // confirms the delete, and idling lets the list drop to zero rows.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, list.getItemIdAtPosition(0));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, list.getCount());
    }

    @Test
    public void nonMobileItemOnlyWhenNewspaperHasOne() {
        // Both a null and an empty non-mobile URL must hide the item.
        for (String none : new String[] {null, ""}) {
            assertFalse(menu(open(none)).findItem(R.id.browser_non_mobile).isVisible());
        }
        BrowserActivity browser = open(STORY);
        assertTrue(menu(browser).findItem(R.id.browser_non_mobile).isVisible());
        shadowOf(browser).clickMenuItem(R.id.browser_non_mobile);
        // The non-mobile item loads the newspaper's non-mobile URL in the same WebView.
        assertEquals(STORY, loaded(browser));
    }

    private void start(String browser) {
        // Adds a favourite named Fav pointing at FAV before the activity is created, so page 1
        // holds just this row.
        NewspaperFavoriteDb.createNewspaper(app, "US", null, "Fav", FAV, null, null);
        main = Robolectric.buildActivity(NewspaperActivity.class).setup().get();
        PreferenceHandler.setBrowser(null, main, browser);
    }

    private Intent tap(int page, int row) {
        RecyclerView list = TestSupport.list(main, page);
        // The list fills asynchronously and has no children until it is measured and laid out, so
        // the row index only works after both.
        TestSupport.waitFor("list", () -> list.getAdapter().getItemCount() > 0);
        list.measure(0, 0);
        list.layout(0, 0, 480, 1600);
        list.getChildAt(row).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    private void installTabsBrowser() throws Exception {
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        // An activity that handles http view intents and a service that answers the Custom Tabs
        // service action are what a package needs to be found as a Custom Tabs browser.
        ComponentName activity = new ComponentName(TABS, "Main"), service = new ComponentName(TABS, "Tabs");
        IntentFilter view = new IntentFilter(Intent.ACTION_VIEW);
        view.addDataScheme("http");
        pm.addActivityIfNotPresent(activity);
        pm.addIntentFilterForActivity(activity, view);
        pm.addServiceIfNotPresent(service);
        pm.addIntentFilterForService(service, new IntentFilter("android.support.customtabs.action.CustomTabsService"));
    }

    private PendingIntent menuItem(Intent tab, int title) {
        // Custom Tabs menu items travel in the intent as bundles of title and PendingIntent. The
        // match is on the localized title, and an AssertionError is thrown when no item has it.
        for (Bundle item : tab.<Bundle>getParcelableArrayListExtra(CustomTabsIntent.EXTRA_MENU_ITEMS)) {
            if (app.getString(title).equals(item.getString(CustomTabsIntent.KEY_MENU_ITEM_TITLE))) {
                return item.getParcelable(CustomTabsIntent.KEY_PENDING_INTENT);
            }
        }
        throw new AssertionError();
    }

    /**
     * Asserts that the list holds exactly STORY, then clicks it. The returned activity holds the
     * result or started intent for the caller to read.
     */
    private static BookmarkListActivity pickOnly(Intent intent) {
        BookmarkListActivity activity = Robolectric.buildActivity(BookmarkListActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.bookmark_list);
        assertEquals(1, list.getCount());
        TextView url = list.getAdapter().getView(0, null, list).findViewById(R.id.bookmark_url);
        assertEquals(STORY, url.getText().toString());
        shadowOf(list).performItemClick(0);
        return activity;
    }

    /**
     * Starts BrowserActivity directly with a newspaper extra under the key "se.welriro", bypassing
     * the main list. urlNonMobile may be null or empty.
     */
    private BrowserActivity open(String urlNonMobile) {
        Newspaper newspaper = new Newspaper();
        newspaper.setUrl(EMPIRE);
        newspaper.setUrlNonMobile(urlNonMobile);
        return browser(new Intent(app, BrowserActivity.class).putExtra("se.welriro", newspaper));
    }

    private static BrowserActivity browser(Intent intent) {
        return Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
    }

    private static WebView webView(Activity browser) {
        return browser.findViewById(R.id.webview);
    }

    /**
     * The shadow WebView records loads instead of fetching them, so this is the URL most recently
     * requested.
     */
    private static String loaded(Activity browser) {
        return shadowOf(webView(browser)).getLastLoadedUrl();
    }

    private static Menu menu(Activity browser) {
        return ((Toolbar) browser.findViewById(R.id.browser_toolbar)).getMenu();
    }

    private SharedPreferences.Editor prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app).edit();
    }
}
