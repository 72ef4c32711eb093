package com.cybenex.base;

import android.app.Application;
import android.content.Context;

/**
 * Base Application of the app: keeps the running instance for code that has no Context at hand,
 * and the count of started activities that ActivityLifecycleTracker keeps.
 */
public class HENetworkApp extends Application {

    private static HENetworkApp instance;

    /**
     * Activities started and not yet stopped.
     */
    public static int activeCount;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // callers read NewPreferenceHelper.appContext directly: fill it before any screen starts
        com.cybenex.preferences.NewPreferenceHelper.getInstance(this);
    }

    public static HENetworkApp getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }
}
