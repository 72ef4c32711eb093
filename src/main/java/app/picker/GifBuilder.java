package app.picker;

import android.content.Context;
import android.content.Intent;

import com.cybenex.hemediapicker.album.AlbumFile;
import com.cybenex.hemediapicker.album.app.album.GifActivity;

import java.util.ArrayList;

/** Opens GifActivity: the device's GIFs, several to check (choice mode 1). */
public class GifBuilder extends AlbumBuilderBase<GifBuilder, ArrayList<AlbumFile>, String, ArrayList<AlbumFile>> {

    public int limitCount = Integer.MAX_VALUE;

    public GifBuilder(Context context) {
        super(context);
    }

    public GifBuilder setCheckedList(ArrayList<AlbumFile> checkedList) {
        this.checkedList = checkedList;
        return this;
    }

    public GifBuilder setLimitCount(int limitCount) {
        this.limitCount = limitCount;
        return this;
    }

    public void start() {
        // Callbacks go through static fields, the Intent cannot carry them.
        GifActivity.gifResultCallback = this.audioResultCallback;
        GifActivity.cancelCallback = this.cancelCallback;

        Intent intent = new Intent(context, GifActivity.class);
        intent.putExtra("KEY_INPUT_WIDGET", widget);
        intent.putParcelableArrayListExtra("KEY_INPUT_CHECKED_LIST", checkedList);
        intent.putExtra("KEY_INPUT_FUNCTION", 2);
        intent.putExtra("KEY_INPUT_CHOICE_MODE", choiceMode);
        intent.putExtra("KEY_INPUT_LIMIT_COUNT", limitCount);
        intent.putExtra("KEY_INPUT_FILTER_VISIBILITY", filterVisibility);
        intent.putExtra("KEY_INPUT_FILE_SIZE", maxFileSizeMb);
        context.startActivity(intent);
    }
}
