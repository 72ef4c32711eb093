/*
 * A view model with no members of its own; its one constructor only hands the Application to
 * InteractionViewModel.
 */
package app.comments;

import app.base.InteractionViewModel;

import android.app.Application;

public class ApplicationDataViewModel extends InteractionViewModel {

    public ApplicationDataViewModel(Application application) {
        super(application);
    }
}
