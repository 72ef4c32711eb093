/*
 * Builds a SurveySubmissionViewModel for ViewModelProvider from the stored Application and
 * arguments Bundle.
 */
package viewmodels;

import android.app.Application;
import android.os.Bundle;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

public class SurveyViewModelFactory implements ViewModelProvider.Factory {
    public Application application;
    public Bundle bundle;

    public SurveyViewModelFactory(Application application, Bundle bundle) {
        this.application = application;
        this.bundle = bundle;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T create(Class<T> modelClass) {
        // Ignores modelClass. The unchecked cast compiles for any type, yet the result is always a
        // SurveySubmissionViewModel.
        return (T) new SurveySubmissionViewModel(application, bundle);
    }
}
