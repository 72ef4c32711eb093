/*
 * Lets ViewModelProvider build a HomeFragmentViewModel from the Application and Activity stored at
 * construction.
 */
package com.cybenex.dashboard.viewmodels;

import android.app.Activity;
import android.app.Application;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

public class HomeFragmentViewModelFactory implements ViewModelProvider.Factory {

    public Application application;
    public Activity activity;

    public HomeFragmentViewModelFactory(Application application, Activity activity) {


        this.application = application;
        this.activity = activity;

    }


    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        // modelClass is ignored and the cast is unchecked, so callers must request
        // HomeFragmentViewModel; a new instance is built on each call.
        return (T) new HomeFragmentViewModel(application,activity);
    }
}
