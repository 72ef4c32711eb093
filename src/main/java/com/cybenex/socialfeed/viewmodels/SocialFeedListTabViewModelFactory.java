/*
 * Builds a SocialFeedListTabViewModel from the application, activity and bundle stored by the
 * constructor. Whatever class is requested, create always returns a new instance of that type
 * through an unchecked cast.
 */
package com.cybenex.socialfeed.viewmodels;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

/**
 * A factory that knows how to construct a {@link SocialFeedListTabViewModel}.
 */
public class SocialFeedListTabViewModelFactory implements ViewModelProvider.Factory {

    public Application application;
    public Bundle bundle;
    public Activity activity;

    public SocialFeedListTabViewModelFactory(Application application, Activity activity, Bundle bundle) {
        this.application = application;
        this.bundle = bundle;
        this.activity=activity;
    }

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        // The constructor takes the application, then the activity, then the bundle, which differs
        // from the order of this factory's own constructor.
        return (T) new SocialFeedListTabViewModel(application,activity, bundle);
    }

}
