/*
 * Lists an ended live event's recordings, showing each one's title or, when the title is empty,
 * its 1-based number. The row whose URL equals playingUrl is marked as selected. A tap makes that
 * recording's URL the playing one, rebinds every row so the mark moves, and then hands the row's
 * position and URL to the listener.
 */
package app.recordings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cybenex.content.new_models.Content;

import java.util.List;

/**
 * The recordings of an ended live event; the one playing is marked. A tap hands the recording's
 * stream URL to the listener.
 */
public class RecordingsAdapter extends RecyclerView.Adapter<RecordingsAdapter.RecordingHolder> {

    public interface OptionListListener {
        void onRecordingSelected(int position, String url);
    }

    private final OptionListListener listener;
    private final List<Content.Recording> items;
    /**
     * This is the only mutable state. It starts from the constructor and is replaced on each tap.
     */
    private String playingUrl;

    public RecordingsAdapter(OptionListListener listener, List<Content.Recording> items, String playingUrl) {
        this.listener = listener;
        this.items = items;
        this.playingUrl = playingUrl;
    }

    @NonNull
    @Override
    public RecordingHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View row = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
        return new RecordingHolder(row);
    }

    @Override
    public void onBindViewHolder(@NonNull RecordingHolder holder, int position) {
        Content.Recording recording = items.get(position);
        String title = recording.getTitle();
        // A missing or empty title falls back to the position counted from one, so the first
        // recording shows "1".
        holder.text.setText(title != null && !title.isEmpty() ? title : String.valueOf(position + 1));
        // A recording with a null URL is never marked, and a null playingUrl marks no row.
        holder.itemView.setSelected(recording.getUrl() != null && recording.getUrl().equals(playingUrl));
        holder.itemView.setOnClickListener(v -> {
            playingUrl = recording.getUrl();
            // Every row is rebound because the row marked before is not tracked and must lose its
            // mark.
            notifyDataSetChanged();
            listener.onRecordingSelected(holder.getAdapterPosition(), recording.getUrl());
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class RecordingHolder extends RecyclerView.ViewHolder {
        final TextView text;

        RecordingHolder(View itemView) {
            super(itemView);
            text = itemView.findViewById(android.R.id.text1);
        }
    }
}
