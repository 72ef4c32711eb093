/*
 * Adds nothing to InteractionViewModel; it only forwards the Application.
 */
package viewmodels;

import app.base.InteractionViewModel;

import android.app.Application;

public class BlankViewModel extends InteractionViewModel {
    public BlankViewModel(Application application) {
        super(application);
    }
}
