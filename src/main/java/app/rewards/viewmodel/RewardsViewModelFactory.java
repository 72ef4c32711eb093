/*
 * Lets ViewModelProvider build a RewardsViewModel from the Application, Activity and Bundle given
 * at construction. The Bundle may carry the extra_label used in empty-list messages.
 */
package app.rewards.viewmodel;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

public class RewardsViewModelFactory implements ViewModelProvider.Factory {

    public Application application;
    public Bundle bundle;
    public Activity activity;



    public RewardsViewModelFactory(Application application,  Activity activity, Bundle bundle) {
        this.application = application;
        this.bundle = bundle;
        this.activity = activity;
    }

    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> aClass) {
        // Always builds a RewardsViewModel, whatever class is requested. The activity must be
        // non-null.
        return (T) new RewardsViewModel(application, activity, bundle);
    }
}
