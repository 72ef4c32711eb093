/*
 * Gives screens a view model with only the behaviour inherited from InteractionViewModel.
 */
package app.viewmodels;

import app.base.InteractionViewModel;

import android.app.Application;

import androidx.annotation.NonNull;

public class SimpleViewModel extends InteractionViewModel {

    public SimpleViewModel(@NonNull Application application) {
        super(application);
    }
}
