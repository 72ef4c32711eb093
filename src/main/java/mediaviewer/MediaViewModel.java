package mediaviewer;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

/** View model of the full-screen media viewers; they keep their state in the activity. */
public class MediaViewModel extends AndroidViewModel {

    public MediaViewModel(Application application) {
        super(application);
    }
}
