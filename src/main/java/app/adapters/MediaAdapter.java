/*
 * Lists shared chat items as one row per time group, and each row is built in code as a vertical
 * layout holding a header TextView and a ChatAllMediaView. Binding sets the header to the time of
 * the group's first item. It then unwraps each item's ChatMediaData and passes the list to one of
 * three setters on the items view. The setter is chosen by mediaType first, then by whether a
 * document listener was given. The adapter keeps and reads the group list it was handed, not a
 * copy.
 */
package app.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cybenex.hechat.new_models.ChatMediaData;
import com.cybenex.hechat.new_models.ChatMediaDataWithTime;
import com.cybenex.hechat.views.ChatAllMediaView;

import java.util.ArrayList;
import java.util.List;

import app.listeners.ChatMediaListener;
import listeners.DocumentInteractionListener;

/**
 * The shared items of a chat room, one row per time group: the group's title, then its items in
 * a ChatAllMediaView (thumbnails flowing in rows for "media", a line each for links and documents).
 */
public class MediaAdapter extends RecyclerView.Adapter<MediaAdapter.GroupHolder> {

    private final Context context;
    private final String mediaType;
    /**
     * Each inner list is one row, so getItemCount is the outer size; an empty inner list still
     * makes a row, with an empty header and no items.
     */
    private final List<List<ChatMediaDataWithTime>> groups;
    private final ChatMediaListener mediaListener;
    /**
     * May be null, in which case non-media rows use setMediaList, which takes no listener.
     */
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
        // The row is built in code, not inflated, and onBindViewHolder finds the header at child 0
        // and the items view at child 1, so the order of the two addView calls must stay as it is.
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.VERTICAL);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView header = new TextView(context);
        // Converts 8 dp to pixels by screen density; at density 2.0 the header gets 16 px of
        // padding on every side.
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        header.setPadding(pad, pad, pad, pad);
        row.addView(header);
        row.addView(new ChatAllMediaView(context));
        return new GroupHolder(row);
    }

    @Override
    public void onBindViewHolder(@NonNull GroupHolder holder, int position) {
        List<ChatMediaDataWithTime> group = groups.get(position);
        LinearLayout row = (LinearLayout) holder.itemView;
        TextView header = (TextView) row.getChildAt(0);
        // A group is titled by its first item's time only, so items after the first are shown
        // under that time whatever their own.
        header.setText(group.isEmpty() ? "" : group.get(0).getTime());
        ArrayList<ChatMediaData> items = new ArrayList<>();
        for (ChatMediaDataWithTime item : group) {
            items.add(item.getChatMediaData());
        }
        ChatAllMediaView itemsView = (ChatAllMediaView) row.getChildAt(1);
        // The "media" check wins over docListener: media rows always use setDataForMedia, which
        // also gets the header view, even when a document listener exists.
        if ("media".equals(mediaType)) {
            itemsView.setDataForMedia(items, position, mediaListener, mediaType, header);
        } else if (docListener != null) {
            itemsView.setDocumentMediaList(items, position, docListener, mediaType);
        } else {
            itemsView.setMediaList(items, position, mediaType);
        }
    }

    @Override
    public int getItemCount() {
        return groups.size();
    }

    /**
     * Holds no view fields; onBindViewHolder reaches the header and items view by child index
     * instead.
     */
    static class GroupHolder extends RecyclerView.ViewHolder {
        GroupHolder(@NonNull View itemView) {
            super(itemView);
        }
    }
}
