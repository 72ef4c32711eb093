/*
 * Builds a DepartmentViewModel for ViewModelProvider from the Application, Activity and Bundle
 * stored at construction.
 */
package viewmodels;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

public class DepartmentViewModelFactory implements ViewModelProvider.Factory {
    public Application application;
    public Activity activity;
    public Bundle bundle;


    public DepartmentViewModelFactory(Application application, Activity activity, Bundle bundle) {
        this.application = application;
        this.activity = activity;
        this.bundle = bundle;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T create(Class<T> modelClass) {
        // Ignores modelClass. The unchecked cast compiles for any requested type, but the object
        // returned is always a DepartmentViewModel.
        return (T) new DepartmentViewModel(application, activity, bundle);
    }
}
