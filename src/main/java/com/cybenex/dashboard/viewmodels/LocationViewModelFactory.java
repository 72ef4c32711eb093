/*
 * Builds a LocationViewModel from the stored application, activity and bundle when a
 * ViewModelProvider asks for one. create ignores the requested class and casts the result to T
 * without checking, so requesting any other class fails with ClassCastException at the caller.
 */
package com.cybenex.dashboard.viewmodels;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

public class LocationViewModelFactory implements ViewModelProvider.Factory {
    public Application application;
    public Activity activity;
    public Bundle bundle;

    public LocationViewModelFactory(Application application, Activity activity, Bundle bundle) {
        this.application = application;
        this.activity = activity;
        this.bundle = bundle;
    }

    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        return (T) new LocationViewModel(application, activity, bundle);
    }
}
