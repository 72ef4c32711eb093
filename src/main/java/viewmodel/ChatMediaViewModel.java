package viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;

/**
 * View model of ChatMediaActivity, the tab host of a room's media, documents and links; each tab
 * fragment loads its own list.
 */
public class ChatMediaViewModel extends AndroidViewModel {

    public ChatMediaViewModel(@NonNull Application application) {
        super(application);
    }
}
