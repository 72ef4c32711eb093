/*
 * Lays out one group of a chat's shared items, and the type string given at construction picks the
 * row kind. "media" makes square image thumbnails loaded with Glide; any other type makes a padded
 * text line. Thumbnail taps call the media listener with the group position and the item position.
 * Line taps go through open, which hands the URL to the document listener when one is set and
 * otherwise opens it with an ACTION_VIEW intent.
 */
package adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.cybenex.hechat.new_models.ChatMediaData;
import com.cybenex.hechat.new_models.MediaAttachment;
import com.cybenex.util.Utilities;

import java.util.List;

import app.listeners.ChatMediaListener;
import listeners.DocumentInteractionListener;

/**
 * The items of one time group of a chat room's shared things: a thumbnail each for "media" (a tap
 * goes to the media listener with the group and item index), a line each for documents (to the
 * document listener) and links (opened in the browser).
 */
public class ChatMediaAdapter extends RecyclerView.Adapter<ChatMediaAdapter.ItemHolder> {

    /**
     * Thumbnails are one third of the screen width, so three fit per line.
     */
    private static final int COLUMNS = 3;

    private final Context context;
    private final List<ChatMediaData> items;
    private final ChatMediaListener mediaListener;
    private final DocumentInteractionListener docListener;
    private final int groupPosition;
    /**
     * Fixed for the adapter's life: it picks the view kind in onCreateViewHolder, and with it the
     * branch that onBindViewHolder takes.
     */
    private final String type;

    public ChatMediaAdapter(Context context, List<ChatMediaData> items, ChatMediaListener mediaListener,
                            DocumentInteractionListener docListener, int groupPosition, String type, TextView timestampView) {
        this.context = context;
        this.items = items;
        this.mediaListener = mediaListener;
        this.docListener = docListener;
        this.groupPosition = groupPosition;
        this.type = type;
    }

    @NonNull
    @Override
    public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if ("media".equals(type)) {
            // A 1080-pixel-wide screen gives 360-pixel square thumbnails; integer division drops
            // any remainder.
            int size = context.getResources().getDisplayMetrics().widthPixels / COLUMNS;
            ImageView image = new ImageView(context);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // the media list flows in a FlexboxLayoutManager (ChatAllMediaView.setDataForMedia), which takes only its own params
            image.setLayoutParams(new FlexboxLayoutManager.LayoutParams(size, size));
            return new ItemHolder(image);
        }
        TextView line = new TextView(context);
        // 8 dp in pixels, truncated by the cast: at density 2.625 that is 21.
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        line.setPadding(pad, pad, pad, pad);
        line.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ItemHolder(line);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemHolder holder, int position) {
        MediaAttachment media = items.get(position).getMedia();
        // An item without an attachment gets an empty URL, which open ignores.
        String url = media == null ? "" : media.getUrl();
        if (holder.itemView instanceof ImageView) {
            // Prefers the thumbnail URL, then the full URL; with no attachment Glide is given
            // null.
            String shown = media == null ? null : media.getThumbnail() != null ? media.getThumbnail() : url;
            // Loading through the application context ties the request to the app's lifetime
            // rather than to one activity.
            Glide.with(context.getApplicationContext()).load(shown).into((ImageView) holder.itemView);
            holder.itemView.setOnClickListener(v -> {
                if (mediaListener != null) {
                    mediaListener.onMediaClick(groupPosition, v, media == null ? "" : media.getType(), groupPosition, position);
                }
            });
        } else {
            ((TextView) holder.itemView).setText(media != null && media.getName() != null ? media.getName() : url);
            // A tap hands the URL and the attachment captured at bind time to open.
            holder.itemView.setOnClickListener(v -> open(url, media, v));
        }
    }

    /** A document goes to the document listener; a link opens in the browser. */
    private void open(String url, MediaAttachment media, View view) {
        // A null or empty URL does nothing.
        if (url == null || url.isEmpty()) {
            return;
        }
        // When a document listener is set, every tap goes to it, links included; the browser path
        // runs only without one.
        if (docListener != null) {
            docListener.onDocumentClicked(url, Utilities.getFileExtension(url), media, view);
        } else {
            // startActivity throws when no app handles the intent; any exception is logged instead
            // of propagating.
            try {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (Exception e) {
                Utilities.Log(e);
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ItemHolder extends RecyclerView.ViewHolder {
        ItemHolder(@NonNull View itemView) {
            super(itemView);
        }
    }
}
