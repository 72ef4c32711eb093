/*
 * Builds a SocialFeedPostViewModel from the application and activity passed to the constructor.
 * The requested class is not checked, so every create call returns a new SocialFeedPostViewModel
 * through an unchecked cast.
 */
package com.cybenex.socialfeed.viewmodels;

import android.app.Activity;
import android.app.Application;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

/**
 * A factory that knows how to construct a {@link SocialFeedPostViewModel}.
 */
public class ActivityViewModelFactory implements ViewModelProvider.Factory {

    public Activity activity;
    public Application application;

    public ActivityViewModelFactory(Application application, Activity activity) {
        this.application = application;
        this.activity = activity;
    }

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        return (T) new SocialFeedPostViewModel(application, activity);
    }
}
