/*
 * Builds view models from an Application, an Activity and a Bundle, all kept in public fields.
 */
package com.cybenex.dashboard.viewmodels;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

public class BundleViewModelFactory implements ViewModelProvider.Factory {

    public Application application;
    public Activity activity;

    public Bundle bundle;

    public BundleViewModelFactory(Application application, Activity activity, Bundle bundle) {
        this.application = application;
        this.activity = activity;
        this.bundle = bundle;
    }

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        // Returns a LocationViewModel built from the stored fields, whatever modelClass names,
        // through an unchecked cast.
        return (T) new LocationViewModel(application, activity, bundle);
    }
}
