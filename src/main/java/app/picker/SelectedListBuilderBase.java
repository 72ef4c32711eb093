package app.picker;

import android.content.Context;

/** Base of the builder that shows files already picked, to review, edit or drop them. */
public abstract class SelectedListBuilderBase<Returner extends SelectedListBuilderBase, Result, Cancel, Checked>
        extends PickerBuilderBase<Returner, Result, Cancel, Checked> {

    public boolean editMode;
    public boolean allowMute;
    public int currentPosition;
    public int limitCount = Integer.MAX_VALUE;

    public SelectedListBuilderBase(Context context) {
        super(context);
    }

    @SuppressWarnings("unchecked")
    public Returner setLimitCount(int limitCount) {
        this.limitCount = limitCount;
        return (Returner) this;
    }
}
