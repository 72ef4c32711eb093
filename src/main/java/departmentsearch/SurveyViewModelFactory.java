/*
 * Supplies question view models built from the application and an argument bundle. The requested
 * class is ignored: each call returns a new QuestionViewModel, cast unchecked to the requested
 * type.
 */
package departmentsearch;

import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

public class SurveyViewModelFactory implements ViewModelProvider.Factory {

    public Application application;
    public Bundle arguments;


    public SurveyViewModelFactory(Application application, Bundle arguments) {
        this.application = application;
        this.arguments = arguments;
    }



    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        return (T) new QuestionViewModel(application, arguments);
    }
}
