package app.hub.settings;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.viewmodel.CreationExtras;

import com.cybenex.dashboard.activities.AppContentActivity;

/**
 * Factory that creates {@link ContentViewModel} with the {@link Application},
 * the {@link AppContentActivity.ScreenType}, the {@link Bundle} arguments and the
 * {@link Activity} it needs.
 */
public class ContentViewModelFactory implements ViewModelProvider.Factory {
    public Application application;
    public Bundle arguments;
    public AppContentActivity.ScreenType contentType;
    public Activity activity;

    public ContentViewModelFactory(@NonNull Application application, AppContentActivity.ScreenType contentType, Bundle arguments,
                                   Activity activity) {
        this.application = application;
        this.arguments = arguments;
        this.contentType = contentType;
        this.activity = activity;
    }

    /**
     * Ignores modelClass and always builds a ContentViewModel. Because of the unchecked cast,
     * asking for any other class fails with ClassCastException where the result is used.
     */
    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        return (T) new ContentViewModel(application, contentType, arguments, activity);
    }

    /**
     * The CreationExtras overload hands this factory to ViewModelProvider.Factory.super.create instead of building the model
     * directly.
     */
    @Override
    public ViewModel create(Class modelClass, CreationExtras extras) {
        return ViewModelProvider.Factory.super.create(modelClass, extras);
    }

}
