/*
 * Launches AlbumActivity with the picker settings collected through the builder chain. Setters
 * store values and return this so calls can be chained. start() then copies the result and cancel
 * callbacks into static fields of AlbumActivity, packs every setting into intent extras and starts
 * the activity. Because the callbacks live in static fields, the most recent start() call decides
 * which callbacks are held.
 */
package app.picker;

import android.content.Context;
import android.content.Intent;

import com.cybenex.hemediapicker.album.AlbumFile;
import com.cybenex.hemediapicker.album.app.album.AlbumActivity;

import java.util.ArrayList;


public final class AlbumBuilder extends AlbumBuilderBase<AlbumBuilder, ArrayList<AlbumFile>, String, ArrayList<AlbumFile>> {

  /**
   * Defaults to Integer.MAX_VALUE, so unless setLimitCount is called the count sent under
   * KEY_INPUT_LIMIT_COUNT sets no practical cap.
   */
  public int limitCount = Integer.MAX_VALUE;

  public AlbumBuilder(Context context) {
    super(context);
  }

  public final AlbumBuilder setCheckedList(ArrayList<AlbumFile> checkedList) {
    this.checkedList = checkedList;
    return this;
  }

  public AlbumBuilder setLimitCount(int limitCount) {
    this.limitCount = limitCount;
    return this;
  }

  public void start() {
    // set result listener to listener holder.
    AlbumActivity.resultCallback = this.audioResultCallback;
    AlbumActivity.cancelCallback = this.cancelCallback;

    Intent intent = new Intent(context, AlbumActivity.class);
    intent.putExtra("KEY_INPUT_WIDGET", widget);
    intent.putParcelableArrayListExtra("KEY_INPUT_CHECKED_LIST", checkedList);
    // Function and choice mode are fixed at 1 here, while SelectedListBuilder sends function 2 and
    // a choice mode taken from its setter.
    intent.putExtra("KEY_INPUT_FUNCTION", 1);
    intent.putExtra("KEY_INPUT_MEDIA_KIND", mediaKind);

    intent.putExtra("KEY_INPUT_CHOICE_MODE", 1);
    intent.putExtra("KEY_INPUT_COLUMN_COUNT", columnCount);

    intent.putExtra("KEY_INPUT_ALLOW_CAMERA", allowCamera);
    intent.putExtra("KEY_INPUT_ALLOW_CAPTION", allowCaption);
    intent.putExtra("KEY_INPUT_CAPTION_TEXT", captionText);
    intent.putExtra("KEY_INPUT_CAPTION_MENTION_USER", captionMentionUser);
    intent.putExtra("extra_group_info", groupInfo);
    intent.putExtra("KEY_INPUT_ALLOW_EDIT", allowEdit);
    intent.putExtra("KEY_INPUT_LIMIT_COUNT", limitCount);
    intent.putExtra("KEY_INPUT_ALLOW_COMPRESSION", allowCompression);
    intent.putExtra("KEY_INPUT_FILTER_VISIBILITY", this.filterVisibility);
    intent.putExtra("KEY_INPUT_CAMERA_QUALITY", cameraQuality);
    intent.putExtra("KEY_INPUT_CAMERA_DURATION", cameraDuration);
    intent.putExtra("KEY_INPUT_CAMERA_BYTES", cameraBytes);

    context.startActivity(intent);

  }
}
