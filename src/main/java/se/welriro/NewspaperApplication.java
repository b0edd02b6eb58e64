/*
 * Application subclass that tells which edition is running by reading two boolean resources each
 * time it is asked.
 */
package se.welriro;

import android.app.Application;

/**
 * The manifest's application. The edition (world, paid) is read from bool resources.
 */
public class NewspaperApplication extends Application {

    public boolean isWorldNewspaperVersion() {
        return getResources().getBoolean(R.bool.world_newspaper_version);
    }

    public boolean isPaidVersion() {
        return getResources().getBoolean(R.bool.paid_version);
    }
}
