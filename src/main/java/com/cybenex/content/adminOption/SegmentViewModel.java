/*
 * Adds nothing to InteractionViewModel; it only passes the Application to the base constructor.
 */
package com.cybenex.content.adminOption;

import android.app.Application;

import androidx.annotation.NonNull;

import app.base.InteractionViewModel;

public class SegmentViewModel extends InteractionViewModel {

    public SegmentViewModel(@NonNull Application application) {
        super(application);

    }

}
