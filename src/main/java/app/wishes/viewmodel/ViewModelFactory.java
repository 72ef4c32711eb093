/*
 * Factory that always builds a WishesViewModel from the stored Application and argument Bundle,
 * whatever class is requested. The two-argument create instead defers to the library default.
 */
package app.wishes.viewmodel;

import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import androidx.lifecycle.viewmodel.CreationExtras;

public class ViewModelFactory implements ViewModelProvider.Factory {

    public Application mApplication;
    /**
     * Handed to WishesViewModel, which reads the wish list and index from it; may be null.
     */
    public Bundle extras;



    public ViewModelFactory(@NonNull Application application, Bundle extras) {
        mApplication = application;
        this.extras = extras;
    }

    @NonNull
    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        return (T) new WishesViewModel(mApplication,extras);
    }

    // Falls back to the library's default creation with creation extras
    @Override
    public ViewModel create(Class modelClass, CreationExtras creationExtras) {
        return ViewModelProvider.Factory.super.create(modelClass, creationExtras);
    }
}
