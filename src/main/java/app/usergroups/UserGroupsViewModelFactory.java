/*
 * ViewModelProvider factory that builds a UserGroupsViewModel from the application, activity and
 * bundle given to its constructor.
 */
package app.usergroups;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

public class UserGroupsViewModelFactory implements ViewModelProvider.Factory {

    public Application application;
    public Bundle bundle;
    public Activity activity;

    public UserGroupsViewModelFactory(Application application, Activity activity, Bundle bundle) {
        this.application = application;
        this.bundle = bundle;
        this.activity = activity;
    }

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        // Builds a new UserGroupsViewModel on each call regardless of modelClass. Each one shares
        // the same bundle and activity.
        return (T) new UserGroupsViewModel(application, activity, bundle);
    }
}
