package view;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cybenex.hemediapicker.album.AudioFile;
import com.cybenex.hemediapicker.album.api.widget.Widget;

import java.util.List;

import contract.AudioCallback;
import contract.AudioView;
import impl.FilePickerViews;

/**
 * The audio picker's list: one row per file (title, artist, length) with a play button; a tap
 * on the row checks it, the play button plays it.
 */
public class AudioListView extends FilePickerViews<AudioFile> implements AudioView {

    private final AudioCallback callback;

    public AudioListView(Activity activity, Widget widget, AudioCallback callback) {
        super(activity, 1);
        this.callback = callback;
    }

    @Override
    public void setActionColor(int color) {
        setTintColor(color);
    }

    @Override
    public void setCountText(String text) {
        setSubTitle(text);
    }

    /** The recorder is opened from the screen itself; the list shows nothing for it. */
    @Override
    public void setRecorderVisible(boolean visible) {
    }

    @Override
    public void bindAudioList(List<AudioFile> files) {
        bindFiles(files);
    }

    @Override
    public void refreshItem(int position) {
        notifyItem(position);
    }

    @Override
    protected View createCell(ViewGroup parent) {
        LinearLayout row = new LinearLayout(parent.getContext());
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        row.setPadding(32, 24, 32, 24);
        TextView text = new TextView(parent.getContext());
        row.addView(text, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        TextView play = new TextView(parent.getContext());
        play.setText("\u25B6");
        play.setPadding(24, 0, 0, 0);
        row.addView(play);
        return row;
    }

    @Override
    protected void bindCell(View cell, AudioFile file) {
        LinearLayout row = (LinearLayout) cell;
        TextView text = (TextView) row.getChildAt(0);
        long seconds = file.getDuration() / 1000;
        String artist = file.getArtist();
        text.setText(file.getTitle() + (artist == null ? "" : " - " + artist)
                + String.format("  %d:%02d", seconds / 60, seconds % 60));
        boolean checked = file.isChecked();
        row.setBackgroundColor(checked ? accentColor : Color.TRANSPARENT);
        text.setTextColor(checked ? Color.WHITE : Color.BLACK);
        row.getChildAt(1).setOnClickListener(v -> callback.onPlayItem(recyclerView.getChildAdapterPosition(row)));
    }

    @Override
    protected void onItem(int position) {
        callback.onItemClick(position);
    }

    @Override
    protected void onComplete() {
        callback.onComplete();
    }
}
