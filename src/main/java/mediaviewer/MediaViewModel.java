package mediaviewer;

import androidx.lifecycle.ViewModel;

/** View model of the full-screen media viewers; they keep their state in the activity. */
public class MediaViewModel extends ViewModel {
}
