package editor;

import com.cybenex.base.model.UserData;

/** Hears from a rich editor about a user at a position of the screen's tagged-user list. */
public interface UserInsertListener {

    void onUserInserted(UserData user, int position);
}
