package di;

import android.app.Application;

import com.cybenex.preferences.NewPreferenceHelper;

/**
 * Hands the Application to the shared preferences holder and loads what an earlier run stored,
 * so the session, language and hosts are known before the first screen opens.
 */
public class DependencyInjector {

    public void inject(Application application) {
        NewPreferenceHelper.appContext = application.getApplicationContext();
        NewPreferenceHelper.reload(application);
    }
}
