/*
 * Creates view models for a ViewModelProvider from the application and bundle stored at
 * construction; create ignores modelClass and returns a new RecognitionViewModel2 cast to the
 * requested type.
 */
package app.comments;

import android.app.Application;
import android.os.Bundle;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

public class ReactionViewModelFactory implements ViewModelProvider.Factory {
    public Application application;
    public Bundle bundle;

    public ReactionViewModelFactory(Application app, Bundle bundle) {
        this.application = app;
        this.bundle = bundle;
    }

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        return (T) new RecognitionViewModel2(application, bundle);
    }
}
