/*
 * Helpers shared by the Robolectric tests: a polling wait that also runs the main looper, and a
 * lookup of the list on a main-screen page.
 */
package se.welriro;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.util.function.BooleanSupplier;

/** Waits for the app's background work (loaders, tasks, services) as the main thread would. */
final class TestSupport {

    /**
     * Alternates idling the main looper, which runs queued callbacks, with 20 ms sleeps that give
     * background threads time. It fails after 10 s of real time and turns an interrupt into a test
     * failure.
     */
    static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The list of the main screen's page: 0 the catalogue, 1 the favourites. */
    static RecyclerView list(NewspaperActivity activity, int page) {
        // Any page number other than 0 selects the favourites.
        Class<?> type = page == 0 ? NewspaperFragment.class : NewspaperFavoriteFragment.class;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                // Needs the fragment's view to exist; the error below means no fragment of that
                // type is attached yet.
                return (RecyclerView) fragment.getView().findViewById(R.id.recyclerView);
            }
        }
        throw new AssertionError("no page " + page);
    }

    private TestSupport() {
    }
}
