/*
 * Builds a SocialFeedViewModel from the application, activity and bundle stored by the
 * constructor. The requested class is not checked, so every create call returns a new instance
 * through an unchecked cast.
 */
package com.cybenex.socialfeed.viewmodels;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

/**
 * A factory that knows how to construct a {@link SocialFeedViewModel}.
 */
public class SocialFeedViewModelFactory implements ViewModelProvider.Factory {

    public Application application;
    public Bundle bundle;
    public Activity activity;

    public SocialFeedViewModelFactory(Application application, Activity activity, Bundle bundle) {
        this.application = application;
        this.bundle = bundle;
        this.activity=activity;
    }

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        // The bundle must be non-null, because the SocialFeedViewModel constructor reads its keys
        // at once.
        return (T) new SocialFeedViewModel(application,activity, bundle);
    }

}
