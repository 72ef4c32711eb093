/*
 * Adds nothing to InteractionViewModel; its one constructor only hands the Application to the base
 * class.
 */
package app.comments;

import app.base.InteractionViewModel;

import android.app.Application;

public class ApplicationStateViewModel extends InteractionViewModel {

    public ApplicationStateViewModel(Application application) {
        super(application);
    }
}
