/*
 * Starts the main activity under US English settings and renders its first screen as text: toolbar
 * title and subtitle, each tab's text, and every laid-out list row. The text goes to standard
 * output and doubles as the failure message. The test then checks that the application class is
 * NewspaperApplication, that the title names the United States, and that rows were drawn.
 */
package se.welriro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Starts the app as Android would and prints its first screen (the README's start command). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-rUS")
public class AppStartTest {

    @Test
    public void startsOnTheNewspapersOfTheDeviceCountry() {
        NewspaperActivity activity = Robolectric.buildActivity(NewspaperActivity.class).setup().get();
        assertTrue(activity.getApplication() instanceof NewspaperApplication);

        RecyclerView list = TestSupport.list(activity, 0);
        // The catalogue fills asynchronously, so the adapter must have items before any layout can
        // produce rows.
        TestSupport.waitFor("the newspaper list", () -> list.getAdapter().getItemCount() > 0);
        // A RecyclerView creates no child views until it is measured and laid out, here at a fixed
        // 480 by 1600 size.
        list.measure(0, 0);
        list.layout(0, 0, 480, 1600);

        TabLayout tabs = activity.findViewById(R.id.sliding_tabs);
        StringBuilder screen = new StringBuilder("First screen\n");
        screen.append("Toolbar: ").append(activity.getSupportActionBar().getTitle())
                .append(" / ").append(activity.getSupportActionBar().getSubtitle()).append('\n');
        for (int i = 0; i < tabs.getTabCount(); i++) {
            screen.append("Tab: ").append(tabs.getTabAt(i).getText()).append('\n');
        }
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView oneRow = list.getChildAt(i).findViewById(R.id.title_one_row);
            TextView twoRows = list.getChildAt(i).findViewById(R.id.title_two_rows);
            TextView subtitle = list.getChildAt(i).findViewById(R.id.subtitle);
            // A row fills either its title_one_row or its title_two_rows view, so both are
            // appended. The subtitle is added in parentheses only when it is not empty.
            screen.append("Row: ").append(oneRow.getText()).append(twoRows.getText())
                    .append(subtitle.length() > 0 ? " (" + subtitle.getText() + ")" : "").append('\n');
        }
        System.out.print(screen);

        assertEquals("United States", activity.getSupportActionBar().getTitle().toString());
        // Passing the screen text as the message shows what was drawn when no rows appeared.
        assertTrue(screen.toString(), list.getChildCount() > 0);
    }
}
