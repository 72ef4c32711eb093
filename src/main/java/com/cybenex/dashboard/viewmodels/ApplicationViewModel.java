/*
 * Adds nothing to InteractionViewModel; it only passes the Application up to it.
 */
package com.cybenex.dashboard.viewmodels;

import app.base.InteractionViewModel;

import android.app.Application;

public class ApplicationViewModel extends InteractionViewModel {

    public ApplicationViewModel(Application application) {
        super(application);
    }
}
