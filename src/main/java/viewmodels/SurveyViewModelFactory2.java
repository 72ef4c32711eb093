/*
 * Gives the lifecycle provider a SurveyViewModel built from the application and the activity's
 * extras, which carry the survey and its interaction id.
 */
package viewmodels;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

/** Builds the SurveyViewModel of the survey being answered from the activity's extras. */
public class SurveyViewModelFactory2 implements ViewModelProvider.Factory {
    private final Application application;
    private final Bundle extras;

    public SurveyViewModelFactory2(Application application, Activity activity, Bundle extras) {
        this.application = application;
        this.extras = extras;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T create(Class<T> modelClass) {
        // Every requested class gets a SurveyViewModel; with null extras it has no survey and an
        // interaction id of 0.
        return (T) new SurveyViewModel(application, extras);
    }
}
