/*
 * Builds AppContentViewModel for ViewModelProvider from the application and activity given to its
 * constructor.
 */
package viewmodel;

import android.app.Activity;
import android.app.Application;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import androidx.lifecycle.viewmodel.CreationExtras;

public class AppContentViewModelFactory implements ViewModelProvider.Factory {

    public Application application;
    public Activity activity;

    public AppContentViewModelFactory(Application application, Activity activity) {
        this.application = application;
        this.activity = activity;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        return (T) new AppContentViewModel(application, activity);
    }

    @Override
    public ViewModel create(Class modelClass, CreationExtras extras) {
        return ViewModelProvider.Factory.super.create(modelClass, extras);
    }
}
