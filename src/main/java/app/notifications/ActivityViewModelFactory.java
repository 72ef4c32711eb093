/*
 * Supplies a ViewModelProvider with NotificationDetailsViewModel instances. Each create call
 * builds a new one from the application and activity captured at construction.
 */
package app.notifications;

import android.app.Activity;
import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

public class ActivityViewModelFactory implements ViewModelProvider.Factory {


    public Application application;
    public Activity activity;


    public ActivityViewModelFactory(Application application, Activity activity) {
        this.application = application;
        this.activity = activity;

    }

    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // Unchecked cast, so the requested class must accept a NotificationDetailsViewModel.
        return (T) new NotificationDetailsViewModel(application, activity);
    }

}
