/*
 * A view model that adds nothing to InteractionViewModel and only forwards the Application.
 */
package app.viewmodels;

import app.base.InteractionViewModel;

import android.app.Application;

public class AppViewModel extends InteractionViewModel {

    public AppViewModel(Application application) {
        super(application);
    }

}
