package app.picker;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import java.util.ArrayList;

/** Base of the builders that open a gallery of the device's files (album, GIFs, documents, audio). */
public abstract class AlbumBuilderBase<Returner extends AlbumBuilderBase, Result, Cancel, Checked>
        extends PickerBuilderBase<Returner, Result, Cancel, Checked> {

    /** What the gallery lists: 0 images, 1 videos, 2 both (see PickerFactory). */
    public int mediaKind = 2;
    /** The most files the gallery lets one check (AlbumBuilder declares and sends its own). */
    public int limitCount = Integer.MAX_VALUE;

    public AlbumBuilderBase(Context context) {
        super(context);
    }

    @SuppressWarnings("unchecked")
    public Returner setMediaKind(int mediaKind) {
        this.mediaKind = mediaKind;
        return (Returner) this;
    }

    @SuppressWarnings("unchecked")
    public Returner setCheckedList(Checked checkedList) {
        this.checkedList = checkedList;
        return (Returner) this;
    }

    @SuppressWarnings("unchecked")
    public Returner setLimitCount(int limitCount) {
        this.limitCount = limitCount;
        return (Returner) this;
    }

    /**
     * The Intent that opens the gallery activity (function code 2) with the extras every gallery
     * reads; the builder adds its own and sets the activity's static callbacks, which the Intent
     * cannot carry, before starting it.
     */
    @SuppressWarnings("unchecked")
    protected Intent galleryIntent(Class<?> activity) {
        Intent intent = new Intent(context, activity);
        intent.putExtra("KEY_INPUT_WIDGET", widget);
        intent.putParcelableArrayListExtra("KEY_INPUT_CHECKED_LIST", (ArrayList<? extends Parcelable>) checkedList);
        intent.putExtra("KEY_INPUT_FUNCTION", 2);
        intent.putExtra("KEY_INPUT_CHOICE_MODE", choiceMode);
        intent.putExtra("KEY_INPUT_LIMIT_COUNT", limitCount);
        intent.putExtra("KEY_INPUT_FILTER_VISIBILITY", filterVisibility);
        intent.putExtra("KEY_INPUT_FILE_SIZE", maxFileSizeMb);
        return intent;
    }
}
