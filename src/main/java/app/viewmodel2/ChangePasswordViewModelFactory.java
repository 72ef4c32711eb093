package app.viewmodel2;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

public class ChangePasswordViewModelFactory implements ViewModelProvider.Factory {

    public Application application;
    public Bundle bundle;
    public Activity activity;

    public ChangePasswordViewModelFactory(Application application, Activity activity, Bundle bundle) {
        this.application = application;
        this.bundle = bundle;
        this.activity = activity;
    }



    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> aClass) {
        // aClass is ignored and a ChangePasswordViewModel is always returned, so this factory must only
        // be asked for that class.
        return (T) new ChangePasswordViewModel(application, activity, bundle);
    }
}
