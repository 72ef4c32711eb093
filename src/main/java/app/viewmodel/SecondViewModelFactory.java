package app.viewmodel;

import android.app.Application;
import android.os.Bundle;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import app.models.MediaViewModel;

public class SecondViewModelFactory implements ViewModelProvider.Factory {
    public Application application;
    public Bundle savedArgs;

    public SecondViewModelFactory(Application application, Bundle args){
        this.application = application;
        this.savedArgs = args;

    }

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        // modelClass is not checked; any request yields a MediaViewModel. savedArgs is kept but
        // never passed.
        return (T) new MediaViewModel(this.application);
    }
}
