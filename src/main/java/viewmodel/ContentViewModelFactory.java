package viewmodel;

import android.app.Activity;
import android.app.Application;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import app.documents2.DocumentViewModel;

/**
 * Creates the content-document screen's view model. The activity and fragment manager the
 * screen hands in are not needed by the view model.
 */
public class ContentViewModelFactory implements ViewModelProvider.Factory {

    private final Application application;

    public ContentViewModelFactory(Application application, Activity activity, FragmentManager fragmentManager) {
        this.application = application;
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        return (T) new DocumentViewModel(application);
    }
}
