package app.viewmodel;

import android.app.Application;
import android.os.Bundle;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import app.models.MediaViewModel;

public class FirstViewModelFactory implements ViewModelProvider.Factory {
    public Application application;
    public Bundle savedArgs;

    public FirstViewModelFactory(Application application, Bundle args){
        this.application = application;
        savedArgs = args;
    }

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        // modelClass is not checked; any request yields a MediaViewModel. savedArgs is kept but
        // never passed.
        return (T) new MediaViewModel(this.application);
    }
}
