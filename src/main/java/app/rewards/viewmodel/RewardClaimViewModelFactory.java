/*
 * Lets ViewModelProvider build a RewardClaimViewModel from the Application, Activity and Bundle
 * given at construction. The Bundle supplies the initial claim.
 */
package app.rewards.viewmodel;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

public class RewardClaimViewModelFactory implements ViewModelProvider.Factory {

    public Application application;
    public Activity activity;
    public Bundle bundle;

    public RewardClaimViewModelFactory(Application application, Activity activity ,Bundle bundle) {
        this.application = application;
        this.activity = activity;
        this.bundle = bundle;
    }

    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> aClass) {
        // Always builds a RewardClaimViewModel, whatever class is requested. The activity must be
        // non-null.
        return (T) new RewardClaimViewModel(application,activity, bundle);
    }
}
