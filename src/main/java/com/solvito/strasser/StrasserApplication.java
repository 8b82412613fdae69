package com.solvito.strasser;

import android.app.Application;

import org.acra.ACRA;

/**
 * Subclass of app. Used for reporting crashes back to developer.
 */
public class StrasserApplication extends Application {
    @Override
    public void onCreate() {
        // ACRA is initialised before super.onCreate, so crash reporting is active before any other
        // start-up code runs.
        ACRA.init(this);
        super.onCreate();
    }
}
