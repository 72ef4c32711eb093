/*
 * A bare InteractionViewModel subclass whose one constructor only hands the Application to the
 * base class.
 */
package app.comments;

import app.base.InteractionViewModel;

import android.app.Application;

public class ApplicationViewModel2 extends InteractionViewModel {

    public ApplicationViewModel2(Application application) {
        super(application);
    }
}
