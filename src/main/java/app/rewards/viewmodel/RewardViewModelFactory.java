/*
 * Builds the reward view model with the application, activity and launch bundle, which the default
 * ViewModelProvider factory cannot supply.
 */
package app.rewards.viewmodel;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

public class RewardViewModelFactory implements ViewModelProvider.Factory {
    public Application application;
    public Activity activity;
    public Bundle bundle;


    public RewardViewModelFactory(Application application, Activity activity, Bundle bundle) {
        this.application = application;
        this.activity = activity;
        this.bundle = bundle;
    }

    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // Ignores modelClass and always returns a new RewardViewModel, so the unchecked cast holds
        // only when RewardViewModel is the class requested.
        return (T) new RewardViewModel(application, activity, bundle);
    }
}
