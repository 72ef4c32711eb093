package bootstrap;

import android.app.Application;

import common.AppContext;

/**
 * Holds the running Application from the moment its base context is attached, for code that runs
 * before or outside any activity.
 */
public class ComponentHolder {

    private static Application application;

    public static void attach(Application app) {
        application = app;
        AppContext.setApplication(app);
    }

    public static Application getApplication() {
        return application;
    }
}
