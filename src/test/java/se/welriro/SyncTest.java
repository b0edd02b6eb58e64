package se.welriro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import se.welriro.adapter.NewspaperCursorAdapter;
import se.welriro.handler.PreferenceHandler;
import se.welriro.server.params.ServerParametersHandler;
import se.welriro.server.params.ServerParametersIntentService;
import se.welriro.service.NewspaperUpdateIntentService;

/** Refresh, server parameters and the interstitial against the server stand-in (stubs/server). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-rUS")
public class SyncTest {

    private static Process server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Uses the launcher of the running JVM to start NewspaperServer.java as a single-file
        // source program. The path is relative, so the tests must run from the project root.
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        // Output is discarded, so the child never blocks on a full pipe that nobody reads.
        server = new ProcessBuilder(java, "stubs/server/NewspaperServer.java", "8642").redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        // Polls every 100 ms for up to 30 s, and fails at once if the process has exited.
        long end = System.currentTimeMillis() + 30000;
        while (!serverAnswers()) {
            assertTrue("the server stand-in did not start", server.isAlive() && System.currentTimeMillis() < end);
            Thread.sleep(100);
        }
    }

    @AfterClass
    public static void stopServer() throws Exception {
        // waitFor returns only after the process has ended, so a following startServer does not
        // compete with the old process for the port.
        server.destroy();
        server.waitFor();
    }

    @Test
    public void refreshShowsTheServersNewspapersAndUpdated() {
        NewspaperActivity activity = launch();
        refresh(activity);

        // "Server Test Daily" is a name the test expects from the server's newspapers.json.
        TestSupport.waitFor("the server's newspapers", () -> names(activity).contains("Server Test Daily"));
        assertEquals(activity.getString(R.string.newspapers_updated), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refreshWithTheServerStoppedShowsTheErrorAndKeepsTheList() throws Exception {
        NewspaperActivity activity = launch();
        List<String> before = names(activity);
        stopServer();
        try {
            // Guards that no other process holds the port; otherwise the refresh would not fail
            // and the test would check nothing.
            assertFalse("something else answers on 8642", serverAnswers());
            refresh(activity);
        } finally {
            // Restarted in finally, so later tests in the class still find a server even when an
            // assertion above fails.
            startServer();
        }

        assertEquals(activity.getString(R.string.newspapers_update_error), ShadowToast.getTextOfLatestToast());
        // A failed refresh must leave the rows exactly as they were.
        assertEquals(before, names(activity));
    }

    @Test
    public void startStoresTheServersParameters() {
        Context context = RuntimeEnvironment.getApplication();
        // Setting 99 in both values ensures that the values asserted below can only come from the
        // server's answer.
        ServerParametersHandler.setServerInterstitialWaitCount(null, 99, context);
        ServerParametersHandler.setServerInterstitialWaitMinutes(null, 99, context);
        launch();

        // Launching starts the parameters service, which is run by hand because Robolectric does
        // not run it.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(ServerParametersIntentService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildIntentService(ServerParametersIntentService.class, started).create().handleIntent();

        // 3 views and 0 minutes are the values the test expects the server to send.
        assertEquals(3, ServerParametersHandler.getServerInterstitialWaitCount(null, context));
        assertEquals(0, ServerParametersHandler.getServerInterstitialWaitMinutes(null, context));
    }

    @Test
    public void interstitialShowsAfterTheServersNumberOfViewsAndCountsAgain() {
        NewspaperActivity activity = launch();
        // With this browser setting, each row click is expected to start an ACTION_VIEW intent.
        PreferenceHandler.setBrowser(null, activity, "2");
        RecyclerView list = TestSupport.list(activity, 0);
        // Laying out the list creates its row views, so getChildAt(0) is not null.
        list.measure(0, 0);
        list.layout(0, 0, 480, 1600);
        // The loops follow whatever count the handler holds, so the test does not depend on where
        // that count came from.
        int views = ServerParametersHandler.getServerInterstitialWaitCount(null, activity);

        // Each round clicks a row views times and returns from the browser each time. The dialog
        // count must stay at round until the last view, then rise by one. With 3 views the counts
        // are 0, 0, 1 in the first round and 1, 1, 2 in the second, which shows the counter starts
        // again after each interstitial.
        for (int round = 0; round < 2; round++) {
            for (int view = 1; view <= views; view++) {
                list.getChildAt(0).performClick();
                Intent browser = shadowOf(activity).getNextStartedActivity();
                assertEquals(Intent.ACTION_VIEW, browser.getAction());
                // Returning from the browser is the point where the test expects the view to be
                // counted.
                shadowOf(activity).receiveResult(browser, Activity.RESULT_CANCELED, null);
                assertEquals("round " + round + " view " + view, round + (view == views ? 1 : 0),
                        ShadowDialog.getShownDialogs().size());
            }
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
        }
    }

    @Test
    public void interstitialWaitsForTheServersMinutesSinceTheLastOne() {
        Context context = RuntimeEnvironment.getApplication();
        // Two views and ten minutes, with the last interstitial nine minutes ago. The count alone
        // would allow one by the second call, but the minutes hold back all three calls.
        ServerParametersHandler.setServerInterstitialWaitCount(null, 2, context);
        ServerParametersHandler.setServerInterstitialWaitMinutes(null, 10, context);
        ServerParametersHandler.setInterstitialAdShowedDate(null, System.currentTimeMillis() - 9 * 60000, context);

        assertFalse(ServerParametersHandler.showInterstitial(context));
        assertFalse("9 of 10 minutes", ServerParametersHandler.showInterstitial(context));
        assertFalse(ServerParametersHandler.showInterstitial(context));

        // Moving the last show to ten minutes ago makes the next call true with no further views,
        // so the views seen while waiting were kept.
        ServerParametersHandler.setInterstitialAdShowedDate(null, System.currentTimeMillis() - 10 * 60000, context);
        assertTrue("views counted while waiting", ServerParametersHandler.showInterstitial(context));
    }

    private static NewspaperActivity launch() {
        Context context = RuntimeEnvironment.getApplication();
        // Syncing at start is stored as "0", the value SettingsTest reads back after picking
        // "Never". It is committed before the activity is built, so the activity reads it on
        // creation.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(context.getString(R.string.preference_key_syncing_at_start), "0").commit();
        NewspaperActivity activity = Robolectric.buildActivity(NewspaperActivity.class).setup().get();
        // The list must already hold rows from local data before any refresh.
        TestSupport.waitFor("the newspaper list", () -> names(activity).size() > 0);
        return activity;
    }

    /** Swipes to refresh and runs the update service that it starts. */
    private static void refresh(NewspaperActivity activity) {
        ShadowApplication application = shadowOf(activity.getApplication());
        // Clears the services started at launch, so the next one taken is the one onRefresh
        // starts.
        application.clearStartedServices();
        activity.onRefresh();
        assertTrue("spinner shows", activity.mSwipeLayout.isRefreshing());
        assertTrue(PreferenceHandler.isRefreshSet(null, activity));

        Intent started = application.getNextStartedService();
        assertEquals(NewspaperUpdateIntentService.class.getName(), started.getComponent().getClassName());
        // handleIntent runs the update on the test thread. Idling then delivers its results on the
        // main thread, which stops the spinner.
        Robolectric.buildIntentService(NewspaperUpdateIntentService.class, started).create().handleIntent();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse("spinner stops", activity.mSwipeLayout.isRefreshing());
    }

    private static List<String> names(NewspaperActivity activity) {
        NewspaperCursorAdapter adapter = (NewspaperCursorAdapter) TestSupport.list(activity, 0).getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Each item is read as a cursor row through its "name" column.
            Cursor row = adapter.getItem(i);
            names.add(row.getString(row.getColumnIndex("name")));
        }
        return names;
    }

    /**
     * True when something accepts a TCP connection on the port; any failure to connect counts as
     * false.
     */
    private static boolean serverAnswers() {
        try (Socket socket = new Socket("127.0.0.1", 8642)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
