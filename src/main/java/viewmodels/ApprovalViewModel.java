package viewmodels;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;

/** The approval tabs' host holds no data of its own: each tab has its list's view model. */
public class ApprovalViewModel extends AndroidViewModel {

    public ApprovalViewModel(@NonNull Application application) {
        super(application);
    }
}
