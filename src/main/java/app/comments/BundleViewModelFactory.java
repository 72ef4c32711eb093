/*
 * Lets a ViewModelProvider build a ReactionViewModel from the Application and Bundle given at
 * construction, which create passes straight to the new model.
 */
package app.comments;

import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

public class BundleViewModelFactory implements ViewModelProvider.Factory {
    private Application application;
    private Bundle bundle;

    public BundleViewModelFactory(Application application, Bundle bundle){
        this.application = application;
        this.bundle = bundle;
    }

    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // modelClass is not consulted; every call yields a new ReactionViewModel cast to the
        // requested type.
        return (T) new ReactionViewModel(application,bundle);
    }

}
