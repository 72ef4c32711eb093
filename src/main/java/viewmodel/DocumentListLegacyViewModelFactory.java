package viewmodel;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import app.documents.DocumentListLegacyViewModel;

/**
 * Creates the personal documents tab's view model. The activity and arguments the screen hands in
 * are not needed by the view model.
 */
public class DocumentListLegacyViewModelFactory implements ViewModelProvider.Factory {

    private final Application application;

    public DocumentListLegacyViewModelFactory(Application application, Activity activity, Bundle arguments) {
        this.application = application;
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        return (T) new DocumentListLegacyViewModel(application);
    }
}
