/*
 * Builds a NotificationsViewModel from the stored application and activity for a
 * ViewModelProvider. create ignores the requested class and casts the result to T without
 * checking, so only that class should be requested.
 */
package com.cybenex.dashboard.viewmodels;

import android.app.Activity;
import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

public class NotificationsViewModelFactory implements ViewModelProvider.Factory {
    public Application application;
    public Activity activity;

    public NotificationsViewModelFactory(Application application, Activity activity) {
        this.application = application;
        this.activity = activity;
    }

    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        return (T) new NotificationsViewModel(application, activity);
    }
}
