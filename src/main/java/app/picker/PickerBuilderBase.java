package app.picker;

import android.content.Context;
import android.os.Parcelable;

import com.cybenex.content.new_models.MentionedUser;
import com.cybenex.hechat.new_models.GroupDetails;
import com.cybenex.hemediapicker.album.api.widget.Widget;

import java.util.ArrayList;

import callback.AlbumHolder;

/**
 * What every media picker builder collects before start(): the widget (toolbar colours and
 * title), the result and cancel callbacks, the files already checked and the picker options.
 * Returner is the concrete builder, so the setters chain; Result is what the result callback
 * gets, Cancel what the cancel callback gets, Checked the type of the checked list.
 */
public abstract class PickerBuilderBase<Returner extends PickerBuilderBase, Result, Cancel, Checked> {

    public final Context context;
    public Widget widget;
    public AlbumHolder<Result> audioResultCallback;
    public AlbumHolder<Cancel> cancelCallback;
    public Checked checkedList;

    /** 1 multiple choice (with a Complete button), 2 single choice. */
    public int choiceMode = 1;
    public int columnCount = 3;
    public boolean allowCamera;
    public boolean allowCaption;
    public String captionText;
    public ArrayList<MentionedUser> captionMentionUser = new ArrayList<>();
    /** The chat group the files go to (a GroupDetails), sent as a Parcelable extra. */
    public Parcelable groupInfo;
    public boolean allowEdit;
    public boolean allowCompression;
    public boolean filterVisibility = true;
    public int cameraQuality = 1;
    public long cameraDuration = Long.MAX_VALUE;
    public long cameraBytes = Long.MAX_VALUE;
    public int maxSelectable;
    public boolean showPreview;
    public boolean showGifs;
    public boolean zoomEnabled;
    public boolean singleSelect;
    public boolean allowRecorder;
    public double maxFileSizeMb;

    public PickerBuilderBase(Context context) {
        this.context = context;
    }

    @SuppressWarnings("unchecked")
    private Returner self() {
        return (Returner) this;
    }

    public Returner setWidget(Widget widget) {
        this.widget = widget;
        return self();
    }

    public Returner onResult(AlbumHolder<Result> callback) {
        this.audioResultCallback = callback;
        return self();
    }

    public Returner onError(AlbumHolder<Cancel> callback) {
        this.cancelCallback = callback;
        return self();
    }

    public Returner setMaxSelectable(int maxSelectable) {
        this.maxSelectable = maxSelectable;
        return self();
    }

    public Returner setCameraEnabled(boolean allowCamera) {
        this.allowCamera = allowCamera;
        return self();
    }

    /** The caption text the picked files start with. */
    public Returner setTitle(String captionText) {
        this.captionText = captionText;
        return self();
    }

    public Returner setMentionedUsers(ArrayList<MentionedUser> mentionedUsers) {
        this.captionMentionUser = mentionedUsers;
        return self();
    }

    public Returner setGroupDetails(GroupDetails groupInfo) {
        this.groupInfo = groupInfo;
        return self();
    }

    public Returner setShowPreview(boolean showPreview) {
        this.showPreview = showPreview;
        return self();
    }

    public Returner setShowGifs(boolean showGifs) {
        this.showGifs = showGifs;
        return self();
    }

    public Returner setZoomEnabled(boolean zoomEnabled) {
        this.zoomEnabled = zoomEnabled;
        return self();
    }

    /** Single select switches the picker to choice mode 2 (one file per tap). */
    public Returner setSingleSelect(boolean singleSelect) {
        this.singleSelect = singleSelect;
        this.choiceMode = singleSelect ? 2 : 1;
        return self();
    }

    public Returner setRecorderEnabled(boolean allowRecorder) {
        this.allowRecorder = allowRecorder;
        return self();
    }

    public Returner setMaxFileSizeMb(double maxFileSizeMb) {
        this.maxFileSizeMb = maxFileSizeMb;
        return self();
    }

    public Returner setUseCompression(boolean allowCompression) {
        this.allowCompression = allowCompression;
        return self();
    }

    public abstract void start();
}
