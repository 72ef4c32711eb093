package editor;

import com.cybenex.base.model.UserData;

/**
 * What the post composer's editor reports to its screen: a user at a position of the tagged-user
 * list, a change of the text, and a request for more media from the tile at a position.
 */
public interface UserInsertListener {

    void onUserInserted(UserData user, int position);

    void onTextChanged();

    void onMediaPickRequested(int position);
}
