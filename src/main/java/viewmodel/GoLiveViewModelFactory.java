/*
 * Gives the lifecycle provider a GoLiveViewModel, keeping the application, activity and extras
 * passed in at construction.
 */
package viewmodel;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

public class GoLiveViewModelFactory implements ViewModelProvider.Factory {

    public Application application;
    public Activity activity;
    public Bundle extras;

    public GoLiveViewModelFactory(Application application, Activity activity, Bundle extras) {
        this.application = application;
        this.activity = activity;
        this.extras = extras;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        // Whatever class is asked for, this builds a GoLiveViewModel from the application alone,
        // so the cast holds only for that class.
        return (T) new GoLiveViewModel(application);
    }
}
