/*
 * Opens SelectedListActivity over a list of AlbumFile items that have already been chosen. The
 * setters record the checked list, edit mode, mute permission and choice mode, and return this for
 * chaining. start() registers the callbacks in SelectedListActivity's static fields, exposes the
 * checked list through AlbumActivity's static checkedFiles field, and passes the remaining
 * settings as intent extras.
 */
package app.picker;

import android.content.Context;
import android.content.Intent;

import com.cybenex.hemediapicker.album.AlbumFile;
import com.cybenex.hemediapicker.album.app.album.AlbumActivity;
import com.cybenex.hemediapicker.album.app.album.SelectedListActivity;

import java.util.ArrayList;

public class SelectedListBuilder extends SelectedListBuilderBase<SelectedListBuilder, ArrayList<AlbumFile>, String, ArrayList<AlbumFile>> {

  public SelectedListBuilder(Context context) {
    super(context);
  }

  public final SelectedListBuilder setCheckedList(ArrayList<AlbumFile> checkedList) {
    this.checkedList = checkedList;
    return this;
  }

  public final SelectedListBuilder setEditMode(boolean editMode) {
    this.editMode = editMode;
    return this;
  }

    public final SelectedListBuilder setAllowMute(boolean allowMute) {
        this.allowMute = allowMute;
        return this;
    }

  public final SelectedListBuilder setChoiceMode(int choiceMode) {
    this.choiceMode = choiceMode;
    return this;
  }

  public void start() {
    SelectedListActivity.resultCallback = this.audioResultCallback;
    SelectedListActivity.cancelCallback = this.cancelCallback;

    // After these two lines, AlbumActivity.checkedFiles refers to the same list object the caller
    // passed. The extra under KEY_INPUT_CHECKED_LIST travels as a parcelled list, so the activity
    // can reach the items both ways.
    AlbumActivity.checkedFiles = new ArrayList<>();
    AlbumActivity.checkedFiles = checkedList;

    Intent intent = new Intent(this.context, SelectedListActivity.class);
    intent.putExtra("KEY_INPUT_WIDGET", widget);
    intent.putParcelableArrayListExtra("KEY_INPUT_CHECKED_LIST", checkedList);
    intent.putExtra("KEY_INPUT_FUNCTION", 2);

    // AlbumBuilder always sends 1 here; this builder sends the value given to setChoiceMode.
    intent.putExtra("KEY_INPUT_CHOICE_MODE", choiceMode);
    intent.putExtra("KEY_INPUT_COLUMN_COUNT", columnCount);

    intent.putExtra("KEY_INPUT_ALLOW_CAPTION", allowCaption);
    intent.putExtra("KEY_INPUT_CAPTION_TEXT", captionText);
    intent.putExtra("KEY_INPUT_CAPTION_MENTION_USER", captionMentionUser);

    intent.putExtra("KEY_INPUT_ALLOW_EDIT", allowEdit);
    intent.putExtra("KEY_INPUT_ALLOW_COMPRESSION", allowCompression);
    intent.putExtra("KEY_INPUT_EDIT_MODE", editMode);
    intent.putExtra("KEY_INPUT_CURRENT_POSITION", currentPosition);
    intent.putExtra("extra_group_info", groupInfo);

    intent.putExtra("KEY_INPUT_FILTER_VISIBILITY", filterVisibility);
        intent.putExtra("KEY_INPUT_ALLOW_MUTE", this.allowMute);

    context.startActivity(intent);

  }
}
