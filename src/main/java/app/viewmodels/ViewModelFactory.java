/*
 * Supplies view models to a ViewModelProvider. create ignores the requested class and always
 * builds a FeedViewModel from the stored application and activity, cast unchecked to the requested
 * type.
 */
package app.viewmodels;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.cybenex.dashboard.viewmodels.FeedViewModel;

public class ViewModelFactory implements ViewModelProvider.Factory {

    public Application application;
    public Bundle bundle;
    public Activity activity;

    public ViewModelFactory(Application application, Activity activity, Bundle args) {
        this.application = application;
        this.bundle = args;
        this.activity = activity;
    }

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        return (T) new FeedViewModel(application, activity);
    }
}
