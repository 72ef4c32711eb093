package app.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.cybenex.hechat.new_models.ChatMediaDataWithTime;
import com.cybenex.hechat.new_models.MediaAttachment;
import com.cybenex.util.Utilities;

import java.util.List;

import app.listeners.ChatMediaListener;
import listeners.DocumentInteractionListener;

/**
 * The shared items of a chat room, one row per time group: the group's title, then its items
 * (thumbnails in a grid for "media", a line each for links and documents).
 */
public class MediaAdapter extends RecyclerView.Adapter<MediaAdapter.GroupHolder> {

    private static final int COLUMNS = 3;

    private final Context context;
    private final String mediaType;
    private final List<List<ChatMediaDataWithTime>> groups;
    private final ChatMediaListener mediaListener;
    private final DocumentInteractionListener docListener;

    public MediaAdapter(Context context, String mediaType, List<List<ChatMediaDataWithTime>> groups,
                        ChatMediaListener mediaListener, DocumentInteractionListener docListener) {
        this.context = context;
        this.mediaType = mediaType;
        this.groups = groups;
        this.mediaListener = mediaListener;
        this.docListener = docListener;
    }

    @NonNull
    @Override
    public GroupHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.VERTICAL);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new GroupHolder(row);
    }

    @Override
    public void onBindViewHolder(@NonNull GroupHolder holder, int position) {
        List<ChatMediaDataWithTime> group = groups.get(position);
        LinearLayout row = (LinearLayout) holder.itemView;
        row.removeAllViews();
        TextView header = new TextView(context);
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        header.setPadding(pad, pad, pad, pad);
        header.setText(group.isEmpty() ? "" : group.get(0).getTime());
        row.addView(header);
        if ("media".equals(mediaType)) {
            GridLayout grid = new GridLayout(context);
            grid.setColumnCount(COLUMNS);
            int size = context.getResources().getDisplayMetrics().widthPixels / COLUMNS;
            for (int i = 0; i < group.size(); i++) {
                MediaAttachment media = group.get(i).getChatMediaData().getMedia();
                ImageView image = new ImageView(context);
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                image.setLayoutParams(new ViewGroup.LayoutParams(size, size));
                String shown = media == null ? null : media.getThumbnail() != null ? media.getThumbnail() : media.getUrl();
                Glide.with(context.getApplicationContext()).load(shown).into(image);
                int itemPosition = i;
                image.setOnClickListener(v -> {
                    if (mediaListener != null) {
                        mediaListener.onMediaClick(position, v, media == null ? "" : media.getType(), position, itemPosition);
                    }
                });
                grid.addView(image);
            }
            row.addView(grid);
        } else {
            for (ChatMediaDataWithTime item : group) {
                MediaAttachment media = item.getChatMediaData().getMedia();
                TextView line = new TextView(context);
                line.setPadding(pad, pad, pad, pad);
                String url = media == null ? "" : media.getUrl();
                line.setText(media != null && media.getName() != null ? media.getName() : url);
                line.setOnClickListener(v -> open(url, media, v));
                row.addView(line);
            }
        }
    }

    /** A document goes to the document listener; a link opens in the browser. */
    private void open(String url, MediaAttachment media, View view) {
        if (url == null || url.isEmpty()) {
            return;
        }
        if (docListener != null) {
            docListener.onDocumentClicked(url, Utilities.getFileExtension(url), media, view);
        } else {
            try {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (Exception e) {
                Utilities.Log(e);
            }
        }
    }

    @Override
    public int getItemCount() {
        return groups.size();
    }

    static class GroupHolder extends RecyclerView.ViewHolder {
        GroupHolder(@NonNull View itemView) {
            super(itemView);
        }
    }
}
