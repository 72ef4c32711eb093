package setup;

import android.app.Activity;

import utils.AppLocale;

/**
 * Prepares a screen before its content is built: applies the app's own language to it.
 */
public class ActivitySetup {

    public void apply(Activity activity) {
        AppLocale.apply(activity);
    }
}
