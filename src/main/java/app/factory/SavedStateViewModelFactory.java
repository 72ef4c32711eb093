/*
 * Supplies a ViewModelProvider with view models. The constructor stores the application, activity
 * and saved-state bundle, and each create call builds a fresh AppViewModel from the stored
 * application.
 */
package app.factory;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import app.viewmodels.AppViewModel;

public class SavedStateViewModelFactory  implements ViewModelProvider.Factory {


    public Application application;
    public Bundle savedState;
    public Activity activity;


    public SavedStateViewModelFactory(Application application, Activity activity, Bundle savedState) {
        this.application = application;
        this.savedState = savedState;
        this.activity = activity;

    }

    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // The cast is unchecked, so the class the caller asks for must be one an AppViewModel can
        // be assigned to.
        return (T) new AppViewModel(application);
    }

}
