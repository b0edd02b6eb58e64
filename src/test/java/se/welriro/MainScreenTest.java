/*
 * Robolectric tests of the main screen's controls on the US catalogue: search, the state picker,
 * the country dialog with its continent filter and favourites, favourite sorting with its drag
 * handle, pull-to-refresh, the report-broken mail and the tab counters. start() builds the
 * activity and waits until page 0's adapter has items. rows() lays the list out 3000 pixels tall
 * so every catalogue row here gets a child view.
 */
package se.welriro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import se.welriro.adapter.CountryEntryAdapter;
import se.welriro.data.Country;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-rUS")
public class MainScreenTest {
    private NewspaperActivity activity;
    private RecyclerView list;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(NewspaperActivity.class).setup().get();
        list = TestSupport.list(activity, 0);
        TestSupport.waitFor("the catalogue", () -> list.getAdapter().getItemCount() > 0);
    }

    private List<String> rows() {
        list.measure(0, 0);
        list.layout(0, 0, 480, 3000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.title_one_row)).getText().toString()
                    + ((TextView) row.findViewById(R.id.title_two_rows)).getText());
        }
        return rows;
    }

    private void waitForRows(int count) {
        // Waits on the adapter count, not on laid-out rows, so callers must lay out again before
        // reading row text.
        TestSupport.waitFor(count + " rows", () -> list.getAdapter().getItemCount() == count);
    }

    @Test
    public void searchNarrowsTheList() {
        NewspaperFragment fragment = (NewspaperFragment) activity.getSupportFragmentManager().getFragments().get(0);
        // The fragment's query callback is called directly. Only Lone Prairie Gazette matches
        // "gazette", and an empty query brings back all five rows.
        fragment.onQueryTextChange("gazette");
        waitForRows(1);
        assertEquals("Lone Prairie Gazette", rows().get(0));
        fragment.onQueryTextChange("");
        waitForRows(5);
    }

    @Test
    public void usUserPicksAState() {
        activity.findViewById(R.id.fab_list_state).performClick();
        AlertDialog states = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(states).clickOnItem(2 + 4); // California
        // Picking a state sets the toolbar subtitle and narrows the list to that state's two
        // newspapers.
        assertEquals("California", activity.getSupportActionBar().getSubtitle());
        waitForRows(2);
        assertEquals(List.of("Pacific Coast Courier", "Sierra Daily Tribune"), rows());
    }

    @Test
    public void countryDialogFiltersByContinentAndKeepsFavorites() {
        activity.findViewById(R.id.fab_list_countries).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView countries = dialog.findViewById(R.id.dialogList);
        Spinner spinner = dialog.findViewById(R.id.spinnerContinent);
        // The dialog fills asynchronously: 14 countries in all, and 3 once the continent is
        // chosen. The countryCount view must show the same 3.
        TestSupport.waitFor("all countries", () -> countries.getAdapter().getCount() == 14);
        spinner.setSelection(4); // Europe
        TestSupport.waitFor("Europe", () -> countries.getAdapter().getCount() == 3);
        assertEquals("3", ((TextView) dialog.findViewById(R.id.countryCount)).getText().toString());
        assertEquals("EU", ((Country) countries.getItemAtPosition(0)).getContinent());

        // Confirming the long press on the first European country makes it a favourite. Idling
        // lets that finish before the dialog closes.
        countries.getOnItemLongClickListener().onItemLongClick(countries, null, 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        dialog.dismiss();

        activity.findViewById(R.id.fab_list_favorite_countries).performClick();
        Dialog favorites = ShadowDialog.getLatestDialog();
        ListView favoriteList = favorites.findViewById(R.id.dialogList);
        // The favourites dialog reuses CountryEntryAdapter. Waiting for isFavoriteList makes sure
        // the count that follows is of favourites, not of the full list.
        TestSupport.waitFor("favourites", () -> ((CountryEntryAdapter) favoriteList.getAdapter()).isFavoriteList());
        assertEquals(1, favoriteList.getAdapter().getCount());
        assertEquals(View.GONE, favorites.findViewById(R.id.emptyFavoriteList).getVisibility());

        // Choosing the favourite country makes it the toolbar title, and after that switch the
        // state button is no longer in the layout.
        favoriteList.getOnItemClickListener().onItemClick(favoriteList, null, 0, 0);
        assertEquals(activity.getSupportActionBar().getTitle(),
                ((Country) favoriteList.getItemAtPosition(0)).getName());
        assertEquals(null, activity.findViewById(R.id.fab_list_state));
    }

    @Test
    public void emptyFavoriteCountriesShowTheHint() {
        activity.findViewById(R.id.fab_list_favorite_countries).performClick();
        Dialog favorites = ShadowDialog.getLatestDialog();
        // With no favourite countries, the empty list shows the emptyFavoriteList hint.
        TestSupport.waitFor("favourites", () -> ((ListView) favorites.findViewById(R.id.dialogList)).getCount() == 0);
        assertEquals(View.VISIBLE, favorites.findViewById(R.id.emptyFavoriteList).getVisibility());
    }

    @Test
    public void dragHandleShowsOnlyWhileSorting() {
        NewspaperFragment catalogue = (NewspaperFragment) activity.getSupportFragmentManager().getFragments().get(0);
        // The catalogue's long-click callback is called with a null view, and item 0 adds row 0 to
        // favourites.
        catalogue.onLongClick(null, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        RecyclerView favorites = TestSupport.list(activity, 1);
        TestSupport.waitFor("the favourite", () -> favorites.getAdapter().getItemCount() == 1);

        // A RoboMenuItem stands in for the toolbar's sort item, and the favourites fragment
        // handles it directly.
        activity.getSupportFragmentManager().getFragments().get(1)
                .onOptionsItemSelected(new RoboMenuItem(R.id.sort_favorites));
        assertEquals(View.VISIBLE, handle(favorites));
        activity.mActionMode.finish();
        // Ending the action mode hides the handle once the list has rebound, hence the wait.
        TestSupport.waitFor("sorting ended", () -> handle(favorites) == View.GONE);

        // Sorting turns pull-to-refresh off, and ending it must turn it back on.
        assertTrue("pull-to-refresh is on again", activity.mSwipeLayout.isEnabled());
        activity.mSwipeLayout.setRefreshing(false); // the sync at start is over
        swipeDown(activity.mSwipeLayout);
        // Refreshing was switched off just before, so isRefreshing being true can only come from
        // the swipe.
        assertTrue("a swipe down refreshes", activity.mSwipeLayout.isRefreshing());
    }

    /** Pulls the list down; the host draws no frames, so the spinner shows but its end is not reached. */
    private static void swipeDown(View layout) {
        // Each step is an action and a y value for MotionEvent.obtain, with x fixed at 100. The
        // pull goes from y 10 to y 700, long enough for the layout to start a refresh.
        for (int[] step : new int[][] {{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 40},
                {MotionEvent.ACTION_MOVE, 700}, {MotionEvent.ACTION_UP, 700}}) {
            layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, step[0], 100, step[1], 0));
        }
    }

    private static int handle(RecyclerView favorites) {
        favorites.measure(0, 0);
        favorites.layout(0, 0, 480, 3000);
        // Child 0 is the single favourite, and its drag view carries the handle's visibility.
        return favorites.getChildAt(0).findViewById(R.id.drag).getVisibility();
    }

    @Test
    public void reportBrokenStartsAnEmail() {
        // rows() is called only for its layout, so the list has a child to long-press. Menu item 1
        // sends the report.
        rows();
        list.getChildAt(0).performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The mailto data's scheme-specific part is the address, and the body names the pressed
        // newspaper.
        assertEquals("feedback@example.com", mail.getData().getSchemeSpecificPart());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Empire Evening Post"));
    }

    @Test
    public void tabTitlesShowTheCountsWhenTheSettingIsOn() {
        TabLayout tabs = activity.findViewById(R.id.sliding_tabs);
        assertEquals("ALL", tabs.getTabAt(0).getText().toString());
        // The setting takes effect only when updateTabTitle rereads it. The tabs then show 5
        // catalogue newspapers and 0 favourites.
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putBoolean(activity.getString(R.string.preference_key_show_newspaper_counter), true).commit();
        activity.updateTabTitle();
        assertEquals("ALL (5)", tabs.getTabAt(0).getText().toString());
        assertEquals("FAVORITES (0)", tabs.getTabAt(1).getText().toString());
    }
}
