package dl;

import android.app.Application;

import viewmodels.ActivityViewModelHolder;

/** View model of the pending approvals list. */
public class FragmentViewModelHolder extends ActivityViewModelHolder {

    public FragmentViewModelHolder(Application application) {
        super(application, STATUS_PENDING);
    }
}
