/*
 * Lets a ViewModelProvider build an AppHubViewModel, which needs an Application, an Activity and a
 * Bundle that this factory holds until create is called.
 */
package app.viewmodel2;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

public class AppHubViewModelFactory implements ViewModelProvider.Factory {

    public Application application;
    public Bundle bundle;
    public Activity activity;

    public AppHubViewModelFactory(Application application, Activity activity, Bundle bundle) {
        this.application = application;
        this.bundle = bundle;
        this.activity = activity;
    }


    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> aClass) {
        // aClass is ignored and the cast to T is unchecked, so callers must ask for
        // AppHubViewModel.
        return (T) new AppHubViewModel(application, activity, bundle);
    }

}
