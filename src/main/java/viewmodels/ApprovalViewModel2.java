package viewmodels;

import android.app.Application;

/** View model of the rejected approvals list. */
public class ApprovalViewModel2 extends ActivityViewModelHolder {

    public ApprovalViewModel2(Application application) {
        super(application, STATUS_REJECTED);
    }
}
