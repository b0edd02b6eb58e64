/*
 * Picks one of four styles from the saved theme name and applies it to an activity. It also
 * records the matching colour resources in two static fields that other code can read. The fields
 * are shared by all activities and change each time onActivityCreateSetTheme runs.
 */
package se.welriro.theme;

import android.app.Activity;
import android.content.Intent;

import se.welriro.R;
import se.welriro.handler.PreferenceHandler;

/**
 * Applies the theme saved in settings. primaryColor and primaryColorDark hold the colour
 * resources of the theme last applied.
 */
public class ThemeUtils {

    public static int primaryColor = R.color.blue_primary;
    public static int primaryColorDark = R.color.blue_primary_dark;

    /** Restarts the activity so that it is created again in the saved theme. */
    public static void changeToTheme(Activity activity) {
        activity.finish();
        // A new instance is needed because setTheme only takes effect before the views are
        // created.
        activity.startActivity(new Intent(activity, activity.getClass()));
    }

    /** Sets the saved theme; call before setContentView. */
    public static void onActivityCreateSetTheme(Activity activity, boolean settings) {
        String theme = PreferenceHandler.getTheme(null, activity);
        int style;
        if (theme.equals("green")) {
            style = R.style.Theme_Green;
            primaryColor = R.color.green_primary;
            primaryColorDark = R.color.green_primary_dark;
        } else if (theme.equals("red")) {
            style = R.style.Theme_Red;
            primaryColor = R.color.red_primary;
            primaryColorDark = R.color.red_primary_dark;
        } else if (theme.equals("dark")) {
            style = R.style.Theme_Dark;
            primaryColor = R.color.dark_primary;
            primaryColorDark = R.color.dark_primary_dark;
        } else {
            style = R.style.Theme_Blue;
            primaryColor = R.color.blue_primary;
            primaryColorDark = R.color.blue_primary_dark;
        }
        activity.setTheme(style);
    }
}
