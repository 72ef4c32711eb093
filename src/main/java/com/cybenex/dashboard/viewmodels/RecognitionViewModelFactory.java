/*
 * Supplies RecognitionViewModel instances to ViewModelProvider, because that view model needs an
 * Application and an Activity and has no no-argument constructor.
 */
package com.cybenex.dashboard.viewmodels;

import android.app.Activity;
import android.app.Application;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

public class RecognitionViewModelFactory  implements ViewModelProvider.Factory {
    public Application application;
    public Activity activity;

    public RecognitionViewModelFactory(Application application, Activity activity) {
        this.application = application;
        this.activity = activity;
    }

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        // Ignores modelClass and always builds a RecognitionViewModel through an unchecked cast.
        return (T) new RecognitionViewModel(application, activity);
    }
}
