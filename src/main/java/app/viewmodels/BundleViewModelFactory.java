/*
 * Builds a UserFeedViewModel from the Application, Activity and Bundle given to the constructor,
 * whatever model class the ViewModelProvider asks for.
 */
package app.viewmodels;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

public class BundleViewModelFactory implements ViewModelProvider.Factory {

    protected Application application;
    protected Activity activity;
    private Bundle bundle;
    public BundleViewModelFactory(Application application, Activity activity, Bundle bundle) {
        this.application = application;
        this.bundle=bundle;
        this.activity = activity;
    }

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        // The cast is unchecked, so this factory should only serve requests for UserFeedViewModel.
        return (T) new UserFeedViewModel(application,activity,bundle);
    }

}
