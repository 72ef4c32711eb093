/*
 * Supplies ViewModelProvider with ProfileViewModel instances built from the application, activity
 * and bundle held by the factory.
 */
package app.usergroups;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

public class ProfileViewModelFactory implements ViewModelProvider.Factory {

    public Application application;
    public Activity activity;
    public Bundle bundle;

    public ProfileViewModelFactory(Application application, Activity activity, Bundle bundle) {
        this.application = application;
        this.activity = activity;
        this.bundle = bundle;
    }

    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> aClass) {
        // The requested class is not checked: a ProfileViewModel is returned for any class asked
        // for.
        return (T) new ProfileViewModel(application, activity, bundle);
    }

    /**
     * This constructor leaves bundle null, and create passes that null on to the new view model.
     */
    public ProfileViewModelFactory(Application application, FragmentActivity activity) {
        this.application = application;
        this.activity = activity;
    }
}
