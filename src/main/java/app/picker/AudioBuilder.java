package app.picker;

import android.content.Context;
import android.content.Intent;

import com.cybenex.hemediapicker.album.AudioFile;
import com.cybenex.hemediapicker.album.app.album.AudioActivity;

import java.util.ArrayList;

/** Opens AudioActivity: the device's audio files, with the recorder when allowed. */
public class AudioBuilder extends AlbumBuilderBase<AudioBuilder, ArrayList<AudioFile>, String, ArrayList<AudioFile>> {

    public int limitCount = Integer.MAX_VALUE;

    public AudioBuilder(Context context) {
        super(context);
    }

    public AudioBuilder setCheckedList(ArrayList<AudioFile> checkedList) {
        this.checkedList = checkedList;
        return this;
    }

    public AudioBuilder setLimitCount(int limitCount) {
        this.limitCount = limitCount;
        return this;
    }

    public void start() {
        AudioActivity.selectionHolder = this.audioResultCallback;
        AudioActivity.canceledHolder = this.cancelCallback;

        Intent intent = new Intent(context, AudioActivity.class);
        intent.putExtra("KEY_INPUT_WIDGET", widget);
        intent.putParcelableArrayListExtra("KEY_INPUT_CHECKED_LIST", checkedList);
        intent.putExtra("KEY_INPUT_FUNCTION", 2);
        intent.putExtra("KEY_INPUT_CHOICE_MODE", choiceMode);
        intent.putExtra("KEY_INPUT_LIMIT_COUNT", limitCount);
        intent.putExtra("KEY_INPUT_FILTER_VISIBILITY", filterVisibility);
        intent.putExtra("KEY_INPUT_ALLOW_RECORDER", allowRecorder);
        intent.putExtra("KEY_INPUT_FILE_SIZE", maxFileSizeMb);
        context.startActivity(intent);
    }
}
