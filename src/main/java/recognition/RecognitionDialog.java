package recognition;

import com.cybenex.base.model.UserData;

/**
 * The recognition user picker. Nothing in the app opens the picker itself any more; its
 * listener remains the callback through which a recognized-users view reports its users.
 */
public final class RecognitionDialog {

    private RecognitionDialog() {
    }

    /** A user of the recognized-users list was picked or changed, or removed from it. */
    public interface Listener {

        void onUserChanged(int position, UserData userData);

        default void onUserRemoved(int position, UserData userData) {
        }
    }
}
