/*
 * Supplies the lifecycle framework with a SurveyDetailsViewModel built from the stored application
 * and launch arguments.
 */
package app.interaction;

import android.app.Application;
import android.os.Bundle;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

public class SurveyDetailsViewModelFactory implements ViewModelProvider.Factory {

    public Application application;
    public Bundle args;

    public SurveyDetailsViewModelFactory(Application application, Bundle args) {
        this.application = application;
        this.args = args;
    }

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        // modelClass is ignored; every call builds a fresh SurveyDetailsViewModel.
        return (T) new SurveyDetailsViewModel(application, args);
    }
}
