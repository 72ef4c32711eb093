/*
 * Hands ViewModelProvider a ProfileViewModel built from the stored Application and Activity, for
 * any requested model class.
 */
package app.viewmodels;

import android.app.Activity;
import android.app.Application;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

public class ProfileViewModelFactory implements ViewModelProvider.Factory {

    protected Application application;
    protected Activity activity;

    public ProfileViewModelFactory(Application application, Activity activity) {
        this.application = application;
        this.activity = activity;
    }

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        // The cast is unchecked, so only ProfileViewModel requests should be routed through this
        // factory.
        return (T) new ProfileViewModel(application, activity);
    }
}
