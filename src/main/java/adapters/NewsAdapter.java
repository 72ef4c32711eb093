package adapters;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cybenex.content.new_models.Content;

import java.util.List;

import callbacks.ItemClickListener;
import ui.support.DebouncedClickListener;

/**
 * The public news list: one row per item (its title, or its description when it has none, and
 * its date), a spinner row while the next page loads, and an empty-state row when there is
 * nothing to show. A tap on a row reports action 45 (open the item) with the item and its
 * position.
 */
public class NewsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int ACTION_OPEN = 45;
    private static final int ROW = 0;
    private static final int LOADING = 1;
    private static final int EMPTY = 2;

    private final List<Content> contents;
    private final ItemClickListener listener;
    private boolean loading;

    public NewsAdapter(List<Content> contents, ItemClickListener listener) {
        this.contents = contents;
        this.listener = listener;
    }

    public void addLoadingItem() {
        loading = true;
        notifyDataSetChanged();
    }

    public void removeLoadingItem() {
        loading = false;
        notifyDataSetChanged();
    }

    /**
     * The empty-state row stands in for the list while it has no item and no page is loading.
     */
    public boolean isEmptyStateShown() {
        return contents.isEmpty() && !loading;
    }

    public void clearEmptyState() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        if (position < contents.size()) {
            return ROW;
        }
        return loading ? LOADING : EMPTY;
    }

    @Override
    public int getItemCount() {
        return contents.size() + (loading || contents.isEmpty() ? 1 : 0);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == LOADING) {
            return new RecyclerView.ViewHolder(new ProgressBar(parent.getContext())) {
            };
        }
        TextView row = new TextView(parent.getContext());
        row.setPadding(32, 24, 32, 24);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        if (viewType == EMPTY) {
            row.setGravity(Gravity.CENTER);
            row.setText(app.helpers.StringIds.content_list_empty_message);
        }
        return new RecyclerView.ViewHolder(row) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) != ROW) {
            return;
        }
        final Content content = contents.get(position);
        // as the feed rows: the title, or the description of an item without one (a post)
        String text = TextUtils.isEmpty(content.getTitle()) ? content.getDescription() : content.getTitle();
        String date = TextUtils.isEmpty(content.getPostedDate()) ? "" : "\n" + content.getPostedDate();
        ((TextView) holder.itemView).setText((text == null ? "" : text) + date);
        holder.itemView.setOnClickListener(new DebouncedClickListener(view ->
                listener.onItemClick(ACTION_OPEN, content, holder.getAdapterPosition())));
    }
}
