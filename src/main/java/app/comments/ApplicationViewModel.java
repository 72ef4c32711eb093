/*
 * Adds no behaviour of its own; the constructor only passes the Application to
 * InteractionViewModel.
 */
package app.comments;

import app.base.InteractionViewModel;

import android.app.Application;

import androidx.annotation.NonNull;

public class ApplicationViewModel extends InteractionViewModel {
    public ApplicationViewModel(@NonNull Application application) {
        super(application);
    }
}
