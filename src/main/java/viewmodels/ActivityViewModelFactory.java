package viewmodels;

import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

/**
 * Creates the approved-approvals view model. The fragment's arguments are not needed: it passes
 * its approval type with each fetch.
 */
public class ActivityViewModelFactory implements ViewModelProvider.Factory {

    private final Application application;

    public ActivityViewModelFactory(Application application, Bundle arguments) {
        this.application = application;
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        return (T) new ActivityViewModelHolder(application);
    }
}
