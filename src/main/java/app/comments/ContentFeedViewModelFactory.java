/*
 * Supplies ViewModelProvider with ContentFeedViewModel instances built from the application,
 * launch Bundle and activity captured at construction.
 */
package app.comments;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

public class ContentFeedViewModelFactory implements ViewModelProvider.Factory {
    private Application application;
    private Bundle bundle;
    private Activity activity;

    public ContentFeedViewModelFactory(Application application, Bundle bundle,Activity activity) {
        this.application = application;
        this.bundle = bundle;
        this.activity=activity;
    }

    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // Ignores modelClass, so the unchecked cast holds only when ContentFeedViewModel is the
        // class requested.
        return (T) new ContentFeedViewModel(application, bundle,activity);
    }
}
