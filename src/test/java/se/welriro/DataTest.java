/*
 * Robolectric tests of the stored data behind the main screen: the catalogue per country;
 * favourites being added, edited, sorted and deleted; favourite countries; bookmarks; the content
 * provider; and the upgrade of a version-1 database. Tests act through long presses on list rows
 * and the dialogs these open, then read rows back by laying out the RecyclerView. restart()
 * destroys the activity and builds a fresh one in the same controller field, so assertions after
 * it see only what was stored. Lists load asynchronously, so every row lookup waits through
 * TestSupport.waitFor.
 */
package se.welriro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import se.welriro.adapter.NewspaperFavoriteAdapter;
import se.welriro.data.Country;
import se.welriro.data.Newspaper;
import se.welriro.database.BookmarkDb;
import se.welriro.database.MyContentProvider;
import se.welriro.database.NewspaperDb;
import se.welriro.database.NewspaperFavoriteDb;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-rUS")
public class DataTest {

    /**
     * Not yet created: each test calls setup() itself, which lets the version-1 tests write their
     * database file first.
     */
    private ActivityController<NewspaperActivity> controller = Robolectric.buildActivity(NewspaperActivity.class);

    @Test
    public void chosenCountryListsItsNewspapersInNameOrder() {
        NewspaperActivity activity = controller.setup().get();
        ListView countries = countries(activity, false);
        int sweden = position(countries, "Sweden");
        // Clicking the item with its adapter id switches the catalogue page to that country.
        countries.performItemClick(null, sweden, countries.getItemIdAtPosition(sweden));

        assertRows(activity, 0, "Kustposten", "Malarkuriren", "Nordstads Dagblad");
    }

    @Test
    public void favouritesAddedEditedSortedAndDeletedLastAcrossRestart() {
        NewspaperActivity activity = controller.setup().get();
        // Item 0 of a catalogue row's menu adds the newspaper to favourites.
        longPress(activity, 0, "Lone Prairie Gazette", 0);
        longPress(activity, 0, "Sierra Daily Tribune", 0);
        // addLink opens a dialog with name and link fields. The user-added paper is listed after
        // the two favourites already there.
        activity.addLink(null);
        fillAndConfirm("My Paper", "mypaper.example");
        assertRows(activity, 1, "Lone Prairie Gazette", "Sierra Daily Tribune", "My Paper");

        // Item 1 is Edit newspaper for a user-added favourite, but Sort for one taken from the
        // catalogue; the menus are checked in onlyUserAddedFavouritesHaveNoOrgIdAndCanBeEdited.
        longPress(activity, 1, "My Paper", 1);
        fillAndConfirm("My Own Paper", "myownpaper.example");
        // Item 0 of a favourite's menu deletes it.
        longPress(activity, 1, "Sierra Daily Tribune", 0);
        assertRows(activity, 1, "Lone Prairie Gazette", "My Own Paper");
        longPress(activity, 1, "Lone Prairie Gazette", 1);
        ((NewspaperFavoriteAdapter) TestSupport.list(activity, 1).getAdapter()).onItemMove(0, 1);
        activity.mActionMode.finish();

        assertRows(restart(), 1, "My Own Paper", "Lone Prairie Gazette");
    }

    @Test
    public void countryMarkedFavouriteStaysSoAfterRestart() {
        NewspaperActivity activity = controller.setup().get();
        ListView countries = countries(activity, false);
        // Confirming the long-press dialog with the positive button marks Sweden as a favourite
        // country.
        countries.getOnItemLongClickListener().onItemLongClick(countries, null, position(countries, "Sweden"), 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        ListView favourites = countries(restart(), true);
        assertEquals(1, favourites.getCount());
        assertEquals("Sweden", ((Country) favourites.getItemAtPosition(0)).getName());
    }

    @Test
    public void storedBookmarkReadsBack() {
        Context app = RuntimeEnvironment.getApplication();
        // Catalogue row 2 is read through the provider and stored as a bookmark. Setting the
        // returned id lets the whole object be compared with what BookmarkDb reads back.
        Newspaper newspaper = readOne(app, Uri.withAppendedPath(MyContentProvider.CONTENT_URI, "2"));
        newspaper.setId(BookmarkDb.createBookmark(app, newspaper, newspaper.getUrl()));

        try (Cursor cursor = app.getContentResolver().query(MyContentProvider.CONTENT_URI_BOOKMARKS,
                null, null, null, null)) {
            cursor.moveToFirst();
            assertEquals(newspaper, BookmarkDb.cursorToNewspaper(cursor));
            assertEquals(1, cursor.getCount());
        }
    }

    @Test
    public void addingTheSameCatalogueNewspaperTwiceIsRefused() {
        NewspaperActivity activity = controller.setup().get();
        longPress(activity, 0, "Hudson Morning Ledger", 0);
        // Adding the same catalogue newspaper a second time is refused with a toast and leaves a
        // single row.
        longPress(activity, 0, "Hudson Morning Ledger", 0);

        assertEquals("Hudson Morning Ledger is already in favorites", ShadowToast.getTextOfLatestToast());
        assertRows(activity, 1, "Hudson Morning Ledger");
    }

    @Test
    public void providerServesOneRowByItsUriAndRefusesUnknownUris() {
        Context app = RuntimeEnvironment.getApplication();
        // The row URI is the favourites URI plus the id returned by createNewspaper. The second
        // row shows that update and delete touch only the addressed row.
        Uri row = Uri.withAppendedPath(MyContentProvider.CONTENT_URI_FAVORITES, String.valueOf(
                NewspaperFavoriteDb.createNewspaper(app, "SE", null, "First", "http://first.example", null, null)));
        NewspaperFavoriteDb.createNewspaper(app, "SE", null, "Second", "http://second.example", null, null);
        ContentValues values = new ContentValues();
        values.put("name", "Renamed");

        assertEquals(1, app.getContentResolver().update(row, values, null, null));
        assertEquals("Renamed", readOne(app, row).getName());
        assertEquals(1, app.getContentResolver().delete(row, null, null));
        assertEquals("Second", NewspaperFavoriteDb.getAllNewspapers(app).get(0).getName());
        // A path the provider does not match makes the query throw IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> app.getContentResolver().query(
                Uri.parse("content://" + MyContentProvider.AUTHORITY + "/unknown"), null, null, null, null));
    }

    @Test
    public void onlyUserAddedFavouritesHaveNoOrgIdAndCanBeEdited() {
        NewspaperActivity activity = controller.setup().get();
        longPress(activity, 0, "Pacific Coast Courier", 0);
        activity.addLink(null);
        fillAndConfirm("My Paper", "mypaper.example");
        assertRows(activity, 1, "Pacific Coast Courier", "My Paper");

        List<Newspaper> favourites = NewspaperFavoriteDb.getAllNewspapers(activity);
        // A favourite taken from the catalogue has an orgId, while a user-added one has null. Only
        // the null one offers Edit newspaper.
        assertEquals(Long.valueOf(2), favourites.get(0).getOrgId());
        assertNull(favourites.get(1).getOrgId());
        assertEquals("[Delete, Sort]", menuOf(activity, "Pacific Coast Courier"));
        assertEquals("[Delete, Edit newspaper, Sort]", menuOf(activity, "My Paper"));
    }

    @Test
    public void versionOneDatabaseUpgradesAtStartKeepingItsFavourite() {
        // The old file must exist before setup(), so the app opens and upgrades it at start.
        versionOneDatabase(true);

        NewspaperActivity activity = controller.setup().get();
        assertRows(activity, 1, "Old Paper");
        assertEquals("http://old.example", NewspaperFavoriteDb.getAllNewspapers(activity).get(0).getUrl());
        // The upgrade keeps the favourite's name and URL, and the catalogue still lists the five
        // US newspapers.
        assertRows(activity, 0, "Empire Evening Post", "Hudson Morning Ledger", "Lone Prairie Gazette",
                "Pacific Coast Courier", "Sierra Daily Tribune");
    }

    /** The edition of one country, which shows no flags. */
    public static class OneCountryApplication extends NewspaperApplication {
        @Override
        public boolean isWorldNewspaperVersion() {
            // Returning false makes Robolectric run this test with the one-country edition.
            return false;
        }
    }

    @Test
    @Config(application = OneCountryApplication.class)
    public void oneCountryVersionOneDatabaseUpgradesKeepingItsFavourite() {
        // These tables have no country column. The favourite is read straight through
        // NewspaperFavoriteDb, without starting an activity.
        versionOneDatabase(false);

        Context app = RuntimeEnvironment.getApplication();
        assertEquals("Old Paper", NewspaperFavoriteDb.getAllNewspapers(app).get(0).getName());
    }

    /** A version-1 database with one favourite; only the world edition's tables had a country. */
    private static void versionOneDatabase(boolean world) {
        // The world edition's tables get a country column and the favourite gets country US; the
        // one-country tables have no such column.
        String countryColumn = world ? "country text, " : "";
        Context app = RuntimeEnvironment.getApplication();
        // The databases directory may not exist yet in a fresh test app, so it is created before
        // SQLite opens the file.
        app.getDatabasePath("newspaper.db").getParentFile().mkdirs();
        try (SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("newspaper.db"), null)) {
            old.execSQL("create table newspaper (_id integer primary key, " + countryColumn + "name text not null, url text not null)");
            old.execSQL("create table newspaper_favorite (_id integer primary key, org_id integer default null, " + countryColumn + "name text not null, url text not null, sort_id integer not null default 0)");
            old.execSQL("insert into newspaper_favorite (name, url) values ('Old Paper', 'http://old.example')");
            if (world) {
                old.execSQL("update newspaper_favorite set country = 'US'");
            }
            // Recording version 1 in the file marks it as the old schema that the app has to
            // upgrade when it opens it.
            old.setVersion(1);
        }
    }

    @Test
    public void favouritesReadQueuedWhenTheScreenClosesStillRuns() {
        List<Runnable> queued = new ArrayList<>();
        // AsyncTask work is collected in a list instead of running, so it can be run after the
        // activity is gone.
        ShadowPausedAsyncTask.overrideExecutor(queued::add);
        controller.setup();
        TestSupport.waitFor("favourites read queued", () -> !queued.isEmpty());
        // The activity is torn down while the favourites read is still waiting in the list.
        controller.pause().stop().destroy();

        // Running the queued work and idling the main looper must finish without an exception;
        // that is the whole check.
        queued.forEach(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private NewspaperActivity restart() {
        controller.pause().stop().destroy();
        controller = Robolectric.buildActivity(NewspaperActivity.class);
        return controller.setup().get();
    }

    private static void longPress(NewspaperActivity activity, int page, String name, int item) {
        row(activity, page, name).performLongClick();
        // clickOnItem picks a menu entry by position, so the item numbers used by callers follow
        // the menu order.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    private static String menuOf(NewspaperActivity activity, String name) {
        row(activity, 1, name).performLongClick();
        return Arrays.toString(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems());
    }

    private static void fillAndConfirm(String name, String link) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.name_edit)).setText(name);
        ((EditText) dialog.findViewById(R.id.link_edit)).setText(link);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    private static void assertRows(NewspaperActivity activity, int page, String... expected) {
        List<String> want = Arrays.asList(expected);
        try {
            // waitFor gives the rows time to load. On timeout, assertEquals rereads them so the
            // failure shows the expected and actual lists rather than only a timeout.
            TestSupport.waitFor("rows " + want, () -> want.equals(rows(activity, page)));
        } catch (AssertionError e) {
            assertEquals(want, rows(activity, page));
        }
    }

    private static List<String> rows(NewspaperActivity activity, int page) {
        RecyclerView list = TestSupport.list(activity, page);
        // Without a measure and a layout pass the RecyclerView has no child views to read.
        list.measure(0, 0);
        list.layout(0, 0, 480, 1600);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // A row fills one of its two title views, so joining both gives the newspaper name
            // that the expected lists compare against.
            rows.add(((TextView) row.findViewById(R.id.title_one_row)).getText() + ""
                    + ((TextView) row.findViewById(R.id.title_two_rows)).getText());
        }
        return rows;
    }

    private static View row(NewspaperActivity activity, int page, String name) {
        TestSupport.waitFor(name, () -> rows(activity, page).contains(name));
        // The child index is taken from a fresh read after the wait, so it matches the row as
        // currently laid out.
        return TestSupport.list(activity, page).getChildAt(rows(activity, page).indexOf(name));
    }

    private static ListView countries(NewspaperActivity activity, boolean favourite) {
        // changeCountry opens the country dialog, and its list is read from the newest dialog,
        // either all countries or only the favourite ones.
        activity.changeCountry(favourite);
        return ShadowDialog.getLatestDialog().findViewById(R.id.dialogList);
    }

    private static int position(ListView countries, String name) {
        for (int i = 0; i < countries.getCount(); i++) {
            if (name.equals(((Country) countries.getItemAtPosition(i)).getName())) {
                return i;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    private static Newspaper readOne(Context context, Uri row) {
        try (Cursor cursor = context.getContentResolver().query(row, null, null, null, null)) {
            // Exactly one row must match before NewspaperDb's cursor reader converts it.
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            return NewspaperDb.cursorToNewspaper(cursor);
        }
    }
}
