/*
 * Lets ViewModelProvider build an OrgChartViewModel from an Application, an Activity and an
 * optional Bundle, keeping all three until create is called.
 */
package com.cybenex.dashboard.viewmodels;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

public class OrgChartViewModelFactory implements ViewModelProvider.Factory {

    public Application application;
    public  Bundle bundle;
    public Activity activity;

    public OrgChartViewModelFactory(Application application,Activity activity, Bundle bundle) {
        this.application = application;
        this.bundle = bundle;
        this.activity = activity;
    }

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        // modelClass is ignored and the cast is unchecked, so only OrgChartViewModel may be
        // requested; the same Bundle is passed to every instance built.
        return (T) new OrgChartViewModel(application,activity,bundle);
    }


}
