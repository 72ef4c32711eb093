/*
 * Supplies the lifecycle framework with a SurveyListViewModel built from the stored application
 * and launch arguments.
 */
package app.interaction;

import android.app.Application;
import android.os.Bundle;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

public class SurveyListViewModelFactory implements ViewModelProvider.Factory {

    public Application application;
    public Bundle args;

    public SurveyListViewModelFactory(Application application, Bundle args) {
        this.application = application;
        this.args = args;
    }

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        // modelClass is ignored; each call builds a new SurveyListViewModel.
        return (T) new SurveyListViewModel(application, args);
    }
}
