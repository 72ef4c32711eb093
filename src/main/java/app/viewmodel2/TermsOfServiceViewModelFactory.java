/*
 * Lets a ViewModelProvider build a TermsOfServiceViewModel with the Application, Activity and
 * Bundle its constructor takes. Building one also starts the initial terms request.
 */
package app.viewmodel2;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

public class TermsOfServiceViewModelFactory implements ViewModelProvider.Factory {

    public Application application;
    public Bundle bundle;
    public Activity activity;

    public TermsOfServiceViewModelFactory(Application application, Activity activity, Bundle bundle) {
        this.application = application;
        this.bundle = bundle;
        this.activity = activity;
    }


    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> aClass) {
        // aClass is ignored and the cast is unchecked, so callers must ask for
        // TermsOfServiceViewModel.
        return (T) new TermsOfServiceViewModel(application, activity, bundle);
    }

}
