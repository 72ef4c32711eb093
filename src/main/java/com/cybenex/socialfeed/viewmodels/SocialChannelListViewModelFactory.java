/*
 * Builds a SocialChannelListViewModel from the application, activity and bundle stored by the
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
 * A factory that knows how to construct a {@link SocialChannelListViewModel}.
 */
public class SocialChannelListViewModelFactory implements ViewModelProvider.Factory {

    public Application application;
    public Bundle bundle;
    public Activity activity;

    public SocialChannelListViewModelFactory(Application application, Activity activity, Bundle bundle) {
        this.application = application;
        this.activity = activity;
        this.bundle = bundle;
    }

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        // The bundle is passed along even though the constructor shown for
        // SocialChannelListViewModel does not read it.
        return (T) new SocialChannelListViewModel(application,activity, this.bundle);
    }

}
