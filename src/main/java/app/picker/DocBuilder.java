package app.picker;

import android.content.Context;
import android.content.Intent;

import com.cybenex.hemediapicker.album.DocFile;
import com.cybenex.hemediapicker.album.app.album.DocActivity;

import java.util.ArrayList;

/** Opens DocActivity: the device's documents (and GIFs when showGifs), several to check. */
public class DocBuilder extends AlbumBuilderBase<DocBuilder, ArrayList<DocFile>, String, ArrayList<DocFile>> {

    public int limitCount = Integer.MAX_VALUE;

    public DocBuilder(Context context) {
        super(context);
    }

    public DocBuilder setCheckedList(ArrayList<DocFile> checkedList) {
        this.checkedList = checkedList;
        return this;
    }

    public DocBuilder setLimitCount(int limitCount) {
        this.limitCount = limitCount;
        return this;
    }

    public void start() {
        DocActivity.docResultCallback = this.audioResultCallback;
        DocActivity.cancelCallback = this.cancelCallback;

        Intent intent = new Intent(context, DocActivity.class);
        intent.putExtra("KEY_INPUT_WIDGET", widget);
        intent.putParcelableArrayListExtra("KEY_INPUT_CHECKED_LIST", checkedList);
        intent.putExtra("KEY_INPUT_FUNCTION", 2);
        intent.putExtra("KEY_INPUT_CHOICE_MODE", choiceMode);
        intent.putExtra("KEY_INPUT_LIMIT_COUNT", limitCount);
        intent.putExtra("KEY_INPUT_FILTER_VISIBILITY", filterVisibility);
        intent.putExtra("KEY_INPUT_FILE_SIZE", maxFileSizeMb);
        intent.putExtra("KEY_INPUT_ALLOW_CAMERA", allowCamera);
        intent.putExtra("KEY_INPUT_ALLOW_CAPTION", allowCaption);
        intent.putExtra("KEY_INPUT_CAPTION_TEXT", captionText);
        intent.putExtra("KEY_INPUT_CAPTION_MENTION_USER", captionMentionUser);
        intent.putExtra("KEY_INPUT_ALLOW_GIF", showGifs);
        intent.putExtra("KEY_INPUT_ALLOW_COMPRESSION", allowCompression);
        intent.putExtra("extra_group_info", groupInfo);
        context.startActivity(intent);
    }
}
