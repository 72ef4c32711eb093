/*
 * Creates ActivityViewModel with the stored Application, so a ViewModelProvider can build a model
 * that needs that constructor argument.
 */
package com.cybenex.dashboard.viewmodels;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import androidx.lifecycle.viewmodel.CreationExtras;

public class ActivityViewModelFactory implements ViewModelProvider.Factory {
    public Application application;

    public ActivityViewModelFactory(Application application) {
        this.application = application;
    }

    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> aClass) {
        // aClass is ignored, so every request yields an ActivityViewModel. The cast is unchecked,
        // so asking for another type fails only where the caller uses the result.
        return (T) new ActivityViewModel(application);
    }

    @Override
    public ViewModel create(Class aClass, CreationExtras extras) {
        // Delegates to the interface default, which in the lifecycle library forwards to the
        // one-argument create above.
        return ViewModelProvider.Factory.super.create(aClass, extras);
    }
}
