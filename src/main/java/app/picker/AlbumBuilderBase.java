package app.picker;

import android.content.Context;

/** Base of the builders that open a gallery of the device's files (album, GIFs, documents, audio). */
public abstract class AlbumBuilderBase<Returner extends AlbumBuilderBase, Result, Cancel, Checked>
        extends PickerBuilderBase<Returner, Result, Cancel, Checked> {

    /** What the gallery lists: 0 images, 1 videos, 2 both (see PickerFactory). */
    public int mediaKind = 2;

    public AlbumBuilderBase(Context context) {
        super(context);
    }

    @SuppressWarnings("unchecked")
    public Returner setMediaKind(int mediaKind) {
        this.mediaKind = mediaKind;
        return (Returner) this;
    }
}
