/*
 * Supplies the lifecycle framework with an InteractionDetailsViewModel built from the stored
 * application, activity and launch arguments.
 */
package app.interaction;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

public class InteractionDetailsViewModelFactory implements ViewModelProvider.Factory {

    public Application application;
    public Bundle args;
    public Activity activity;

    public InteractionDetailsViewModelFactory(Application application, Activity activity, Bundle args) {
        this.application = application;
        this.args = args;
        this.activity = activity;
    }

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        // modelClass is ignored; the unchecked cast returns an InteractionDetailsViewModel for any
        // request.
        return (T) new InteractionDetailsViewModel(application,activity, args);
    }
}
