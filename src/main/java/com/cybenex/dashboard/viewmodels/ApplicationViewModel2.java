/*
 * A view model that adds nothing to InteractionViewModel; its constructor only passes the
 * Application up.
 */
package com.cybenex.dashboard.viewmodels;

import android.app.Application;

import app.base.InteractionViewModel;

public class ApplicationViewModel2 extends InteractionViewModel {

    public ApplicationViewModel2(Application application) {
        super(application);
    }
}
