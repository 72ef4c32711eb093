package adapters;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cybenex.socialfeed.models.socialfeeddetails.SocialFeedDataModel;

import java.util.List;

import callbacks.ItemClickListener;
import comments.CommentActionListener;

/**
 * The social feed's rows: each post's text (its HTML shown styled), and a spinner row for the null entry that
 * addLoadingItem appends while the next page loads. Tapping a post reports click type 8.
 */
public class FeedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int POST = 0;
    private static final int LOADING = 1;

    public final Context context;
    public final List<SocialFeedDataModel> items;
    public final ItemClickListener clickListener;
    public final CommentActionListener actionListener;

    public FeedAdapter(Context context, List<SocialFeedDataModel> items, ItemClickListener clickListener, CommentActionListener actionListener) {
        this.context = context;
        this.items = items;
        this.clickListener = clickListener;
        this.actionListener = actionListener;
    }

    public void addLoadingItem() {
        if (items.isEmpty() || items.get(items.size() - 1) != null) {
            items.add(null);
            notifyItemInserted(items.size() - 1);
        }
    }

    public void removeLoadingItem() {
        if (!items.isEmpty() && items.get(items.size() - 1) == null) {
            items.remove(items.size() - 1);
            notifyItemRemoved(items.size());
        }
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position) == null ? LOADING : POST;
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
        return new RecyclerView.ViewHolder(row) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        SocialFeedDataModel feed = items.get(position);
        if (feed == null) {
            return;
        }
        if (feed.getFormattedText() == null) {
            feed.expandText(context, true);
        }
        ((TextView) holder.itemView).setText(feed.getFormattedText());
        holder.itemView.setOnClickListener(v -> clickListener.onItemClick(8, feed, holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
