/*
 * Builds SocialFeedDetailViewModel instances from the Application, Activity and Bundle it stores.
 */
package com.cybenex.socialfeed.viewmodels;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

public class SocialFeedDetailViewModelFactory implements ViewModelProvider.Factory {
    public Application application;
    public Activity activity;
    public Bundle bundle;

    public SocialFeedDetailViewModelFactory(Application application, Activity activity, Bundle bundle) {
        this.application = application;
        this.activity = activity;
        this.bundle = bundle;
    }

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        // modelClass is not checked; a SocialFeedDetailViewModel is always built and cast to T.
        return (T) new SocialFeedDetailViewModel(application, activity, bundle);

    }
}
