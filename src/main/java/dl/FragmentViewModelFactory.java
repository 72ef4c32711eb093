package dl;

import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

/** Creates the pending-approvals view model; the fragment passes its approval type with each fetch. */
public class FragmentViewModelFactory implements ViewModelProvider.Factory {
    private final Application application;

    public FragmentViewModelFactory(Application application, Bundle arguments) {
        this.application = application;
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        return (T) new FragmentViewModelHolder(application);
    }
}
