/*
 * Lets a ViewModelProvider build a ContentListViewModel; only the Application held here reaches
 * the new model.
 */
package app.comments;

import android.app.Activity;
import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

public class ContentListViewModelFactory implements ViewModelProvider.Factory {

    private Application application;
    private Activity activity;

    public ContentListViewModelFactory(Application application) {
        this.application = application;
        this.activity = activity;
    }

    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // modelClass is not consulted; each call returns a fresh ContentListViewModel cast to the
        // requested type.
        return (T) new ContentListViewModel(application);
    }
}
