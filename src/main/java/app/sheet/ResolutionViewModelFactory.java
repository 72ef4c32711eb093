/*
 * Supplies PlayerViewModel instances to a ViewModelProvider. The one-argument create builds a
 * PlayerViewModel from the stored Application whatever class is requested. The extras variant
 * delegates to the interface default, which calls the one-argument create.
 */
package app.sheet;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import androidx.lifecycle.viewmodel.CreationExtras;

public class ResolutionViewModelFactory implements ViewModelProvider.Factory {

    public Application application;
    public Bundle savedState;
    public Activity activity;


    public  ResolutionViewModelFactory(Application application, Activity activity, Bundle savedState) {
        this.application = application;
        this.savedState = savedState;
        this.activity = activity;
    }

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        return  ((T) new PlayerViewModel(this.application));
    }

    @Override
    public ViewModel create(Class modelClass, CreationExtras extras) {
        return ViewModelProvider.Factory.super.create(modelClass, extras);
    }
}
