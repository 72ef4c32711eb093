/*
 * Factory handed to ViewModelProvider that builds a DisplayGroupViewModel from the application,
 * activity and saved state it was constructed with.
 */
package app.hub.settings;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

public class DisplayGroupViewModelFactory implements ViewModelProvider.Factory {

    public Application application;
    public Activity activity;
    public Bundle savedState;

    public DisplayGroupViewModelFactory(Application application, Activity activity, Bundle savedState) {

        this.application = application;
        this.activity = activity;
        this.savedState = savedState;
    }


    /**
     * Ignores modelClass and always builds a DisplayGroupViewModel; the unchecked cast means
     * asking for another class fails with ClassCastException at the caller, not here.
     */
    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        return (T) new DisplayGroupViewModel(application, activity, savedState);
    }
}
