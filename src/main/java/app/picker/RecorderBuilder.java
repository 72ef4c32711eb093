/*
 * Launches RecorderActivity. start() places the result and cancel callbacks in the activity's
 * static fields, then sends only the widget and function code 3 as extras, so no other builder
 * settings reach the recorder.
 */
package app.picker;

import android.content.Context;
import android.content.Intent;

import com.cybenex.hemediapicker.album.AudioFile;
import com.cybenex.hemediapicker.album.app.album.RecorderActivity;

import java.util.ArrayList;

public class RecorderBuilder extends PickerBuilderBase<RecorderBuilder, ArrayList<AudioFile>, String, ArrayList<AudioFile>> {

    public RecorderBuilder(Context context) {
        super(context);
    }

    public void start() {
        RecorderActivity.audioResultCallback = this.audioResultCallback;
        RecorderActivity.cancelCallback = this.cancelCallback;

        Intent intent = new Intent(context, RecorderActivity.class);
        intent.putExtra("KEY_INPUT_WIDGET", widget);
        intent.putExtra("KEY_INPUT_FUNCTION", 3);
        context.startActivity(intent);
    }
}
