package viewmodels;

import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

/** Creates the rejected-approvals view model; the fragment passes its approval type with each fetch. */
public class ApprovalViewModelFactory implements ViewModelProvider.Factory {
    private final Application application;

    public ApprovalViewModelFactory(Application application, Bundle arguments) {
        this.application = application;
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        return (T) new ApprovalViewModel2(application);
    }
}
