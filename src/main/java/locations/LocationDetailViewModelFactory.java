/*
 * Lets ViewModelProvider build a LocationDetailViewModel from the application, activity and bundle
 * captured at construction.
 */
package locations;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

public class LocationDetailViewModelFactory implements ViewModelProvider.Factory {
    private Bundle bundle;
    private Application application;
    private Activity activity;

    public LocationDetailViewModelFactory(@NonNull Application application, Activity activity, Bundle bundle) {
        this.application = application;
        this.activity = activity;
        this.bundle = bundle;
    }

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        // modelClass is never checked, and the unchecked cast means that asking for any other
        // ViewModel type fails with a ClassCastException where the result is used.
        return (T) new LocationDetailViewModel(application, activity, bundle);
    }
}
