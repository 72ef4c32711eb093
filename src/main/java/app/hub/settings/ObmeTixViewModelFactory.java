/*
 * Supplies ObmeTixViewModel instances to ViewModelProvider, passing on the application, activity
 * and bundle given at construction. create ignores the requested class and always builds an
 * ObmeTixViewModel, so the unchecked cast fails with ClassCastException at the caller if any other
 * type is requested.
 */
package app.hub.settings;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

public class ObmeTixViewModelFactory implements ViewModelProvider.Factory {
    public Application application;
    public Activity activity;
    public Bundle bundle;

    public ObmeTixViewModelFactory(Application application, Activity activity, Bundle bundle) {
        this.application = application;
        this.activity = activity;
        this.bundle = bundle;
    }

    @Override
    public <T extends ViewModel> T create(Class<T> modalClass) {
        return (T) new ObmeTixViewModel(application, activity, bundle);
    }
}
