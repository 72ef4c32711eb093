package common;

import android.app.Application;
import android.content.Context;

/** Holds the running Application so that code without a context can reach resources. */
public final class AppContext {

    private static Application application;

    private AppContext() {
    }

    public static void setApplication(Application app) {
        application = app;
    }

    public static Context getContext() {
        return application;
    }
}
