/*
 * A view model that adds nothing to InteractionViewModel; its constructor only passes the
 * application to the superclass.
 */
package app.rewards.viewmodel;

import app.base.InteractionViewModel;

import android.app.Application;

import androidx.annotation.NonNull;

public class BaseAppViewModel extends InteractionViewModel {
    public BaseAppViewModel(@NonNull Application application) {
        super(application);
    }
}
