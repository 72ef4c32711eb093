/*
 * Builds DeepLinkViewModel from the application and the fragment arguments for ViewModelProvider.
 */
package com.cybenex.deeplinking;

import android.app.Application;
import android.os.Bundle;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

public class DeepLinkViewModelFactory implements ViewModelProvider.Factory {

    public Application application;
    public Bundle args;

    public DeepLinkViewModelFactory(Application application, Bundle args) {
        this.application = application;
        this.args = args;
    }

    @Override
    public <T extends ViewModel> T create(Class<T> aclass) {
        // The requested class is not checked: a DeepLinkViewModel is always returned and cast to
        // T.
        return (T) new DeepLinkViewModel(this.application, this.args);
    }
}
