package app.comments;

import android.app.Activity;
import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

/**
 * This class is used to pass the activity which is composing below
 * {@link CommentViewModel} view model class.
 *
 * Use this factory instance below
 * {@link androidx.lifecycle.ViewModelProvider(Fragment, Factory)} to instantiate the view model.*/
public class ActivityViewModelFactory implements ViewModelProvider.Factory {

    public Application application;
    public Activity activity;

    /**
     * Both references are kept as given and handed to every CommentViewModel this factory creates.
     */
    public ActivityViewModelFactory(Application application, Activity activity) {
        this.application = application;
        this.activity = activity;
    }

    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // modelClass is ignored, so this factory can only supply CommentViewModel; any other
        // requested class fails on the cast.
        return (T) new CommentViewModel(application, activity);
    }
}
