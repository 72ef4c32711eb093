/*
 * Drives the social feed list from a shared list in which a null entry marks the loading row.
 * addLoadingItem and removeLoadingItem add or drop that trailing null, getItemViewType maps null
 * to the spinner, and onBindViewHolder skips it. PostHolder builds the post rows in code, and they
 * are bound from the model. Every tap goes through the one item click listener as a numeric click
 * type, plus the post or the author's id, and the row's position at tap time.
 */
package adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cybenex.R;
import com.cybenex.preferences.NewPreferenceHelper;
import com.cybenex.socialfeed.models.socialfeeddetails.SocialFeedDataModel;

import java.util.List;

import callbacks.ItemClickListener;
import comments.CommentActionListener;

/**
 * The social feed's rows: each post's author, text (its HTML shown styled) and actions, and a spinner row for the
 * null entry that addLoadingItem appends while the next page loads. Tapping a post reports click type 8, its author
 * 16 (with the author's id), its channel 22, share 23 and edit 19 (on one's own post), each with the post.
 */
public class FeedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int POST = 0;
    private static final int LOADING = 1;

    public final Context context;
    /**
     * The same list the caller passed, changed in place by the loading-row methods and readable by
     * callers through the public field.
     */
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
        // The null is added only when the list is empty or its last entry is a post, so repeated
        // calls leave at most one loading row at the end.
        if (items.isEmpty() || items.get(items.size() - 1) != null) {
            items.add(null);
            // The new null's index: after 10 posts it lands at 10.
            notifyItemInserted(items.size() - 1);
        }
    }

    public void removeLoadingItem() {
        if (!items.isEmpty() && items.get(items.size() - 1) == null) {
            items.remove(items.size() - 1);
            // After the removal the size equals the removed index: 11 entries with the null at 10
            // shrink to 10, and row 10 is reported removed.
            notifyItemRemoved(items.size());
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Null entries get the spinner type; all others are posts.
        return items.get(position) == null ? LOADING : POST;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == LOADING) {
            return new RecyclerView.ViewHolder(new ProgressBar(parent.getContext())) {
            };
        }
        return new PostHolder(parent.getContext());
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        SocialFeedDataModel feed = items.get(position);
        // The loading row has nothing to bind.
        if (feed == null) {
            return;
        }
        // expandText is called only while getFormattedText is null; the text view then shows
        // whatever getFormattedText returns.
        if (feed.getFormattedText() == null) {
            feed.expandText(context, true);
        }
        // The cast holds because only null entries get the spinner holder, and those returned
        // above.
        PostHolder post = (PostHolder) holder;
        post.text.setText(feed.getFormattedText());
        // A tap on the row reports type 8 with the whole post; every position here is read at tap
        // time through getAdapterPosition.
        post.itemView.setOnClickListener(v -> clickListener.onItemClick(8, feed, holder.getAdapterPosition()));
        // Posts without an author hide the name line; the author tap reports type 16 with the
        // author's id instead of the post.
        post.author.setVisibility(feed.getAuthor() == null ? View.GONE : View.VISIBLE);
        if (feed.getAuthor() != null) {
            post.author.setText(feed.getAuthor().getName());
            post.author.setOnClickListener(v -> clickListener.onItemClick(16, feed.getAuthor().getId(), holder.getAdapterPosition()));
        }
        // Without a channel the label is hidden; with one, getChannelVisibility decides, so it
        // must return a View visibility value.
        post.channel.setVisibility(feed.getSocialChannel() == null ? View.GONE : feed.getChannelVisibility());
        if (feed.getSocialChannel() != null) {
            post.channel.setText(feed.getSocialChannel().getName());
        }
        // The channel and share taps are wired on every bind, even when the channel label is
        // hidden.
        post.channel.setOnClickListener(v -> clickListener.onItemClick(22, feed, holder.getAdapterPosition()));
        post.share.setOnClickListener(v -> clickListener.onItemClick(23, feed, holder.getAdapterPosition()));
        // only the author edits a post
        post.edit.setVisibility(feed.getAuthor() != null && feed.getAuthor().getId() == NewPreferenceHelper.getUserId(context) ? View.VISIBLE : View.GONE);
        // The edit tap is always wired; the visibility set above keeps the button off other users'
        // posts.
        post.edit.setOnClickListener(v -> clickListener.onItemClick(19, feed, holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /** A post's row: its author, its text, and its channel, share and (on one's own post) edit actions. */
    public static final class PostHolder extends RecyclerView.ViewHolder {

        public final TextView author;
        public final TextView text;
        public final TextView channel;
        public final TextView share;
        public final TextView edit;

        PostHolder(Context context) {
            // The row is created for super and then read back from itemView to fill it.
            super(new LinearLayout(context));
            LinearLayout row = (LinearLayout) itemView;
            row.setOrientation(LinearLayout.VERTICAL);
            // Padding and action spacing are raw pixels, not dp, so they look smaller on denser
            // screens.
            row.setPadding(32, 24, 32, 24);
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            author = new TextView(context);
            author.setTypeface(null, Typeface.BOLD);
            text = new TextView(context);
            row.addView(author);
            row.addView(text);
            LinearLayout actions = new LinearLayout(context);
            row.addView(actions);
            // The channel action starts with no label; onBindViewHolder writes the channel name.
            channel = action(actions, null);
            share = action(actions, context.getString(R.string.share_in_chat));
            edit = action(actions, context.getString(R.string.edit));
        }

        /**
         * Appends one text action, spaced at its top and right, to the actions strip and returns
         * it for wiring.
         */
        private static TextView action(LinearLayout actions, String label) {
            TextView view = new TextView(actions.getContext());
            view.setText(label);
            view.setPadding(0, 16, 48, 0);
            actions.addView(view);
            return view;
        }
    }
}
