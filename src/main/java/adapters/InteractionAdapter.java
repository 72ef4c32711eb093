/*
 * Lists interaction items from a shared list and appends a loading footer row while the
 * loadingFooter flag is set. Rows are built in code as a title, a description and a strip with a
 * bookmark button and a share button. onBindViewHolder finds these again by child index, so the
 * build order and the bind lookups must match. Every tap goes through click, which re-reads the
 * row's position, flips the bookmark on a bookmark tap and reports an action code with the item to
 * the listener.
 */
package adapters;

import android.app.Activity;
import android.text.Html;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cybenex.R;
import com.cybenex.interactions.NewInteraction.models.InteractionDetailsModel;

import java.util.List;

import callbacks.ItemClickListener;

/**
 * The surveys, polls and quizzes of a menu: title and description; a tap reports the item's type
 * (9 survey, 20 poll, 21 assessment, 51 quiz), the bookmark button 42, the share button 23. A
 * loading row ends the list while the next page loads.
 */
public class InteractionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * ROW for list entries, LOADING for the footer past the last entry.
     */
    private static final int ROW = 0, LOADING = 1;
    private final ItemClickListener listener;
    private final Activity activity;
    private final List<InteractionDetailsModel> interactions;
    /**
     * True while the footer row shows; it adds one to getItemCount.
     */
    private boolean loadingFooter;

    public InteractionAdapter(ItemClickListener listener, Activity activity, List<InteractionDetailsModel> interactions, String origin, String menuId) {
        this.listener = listener;
        this.activity = activity;
        this.interactions = interactions;
    }

    public void showLoadingFooter() {
        if (!loadingFooter) {
            loadingFooter = true;
            // The footer's index is the list size: with 20 items it is inserted at 20.
            notifyItemInserted(interactions.size());
        }
    }

    public void hideLoadingFooter() {
        if (loadingFooter) {
            loadingFooter = false;
            // Removal is reported at the current list size, the index where the footer sits.
            notifyItemRemoved(interactions.size());
        }
    }

    public void notifyDataChanged() {
        notifyDataSetChanged();
    }

    public void updateItem(int position, InteractionDetailsModel item) {
        // Only redraws the row at position from the list, so the list must already hold the item's
        // new state at that index.
        notifyItemChanged(position);
    }

    @Override
    public int getItemViewType(int position) {
        // Any position past the last item is the footer.
        return position < interactions.size() ? ROW : LOADING;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == LOADING) return new RecyclerView.ViewHolder(new ProgressBar(activity)) { };
        LinearLayout row = new LinearLayout(activity);
        row.setOrientation(LinearLayout.VERTICAL);
        row.setPadding(32, 24, 32, 24);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView title = new TextView(activity);
        // setTextSize with a bare number is read in scaled pixels.
        title.setTextSize(17);
        TextView description = new TextView(activity);
        LinearLayout actions = new LinearLayout(activity);
        Button bookmark = new Button(activity);
        Button share = new Button(activity);
        share.setText(R.string.interaction_share);
        // Bookmark is child 0 and share is child 1 of the actions strip; onBindViewHolder reads
        // them at those indexes.
        actions.addView(bookmark);
        actions.addView(share);
        // Title, description and actions become children 0, 1 and 2, the indexes onBindViewHolder
        // relies on.
        row.addView(title);
        row.addView(description);
        row.addView(actions);
        return new RecyclerView.ViewHolder(row) { };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Footer rows need no binding.
        if (getItemViewType(position) != ROW) return;
        InteractionDetailsModel item = interactions.get(position);
        LinearLayout row = (LinearLayout) holder.itemView;
        ((TextView) row.getChildAt(0)).setText(item.getTitle());
        // The description's HTML is flattened to plain text and trimmed; an empty or null
        // description shows nothing.
        String description = item.getDescription();
        ((TextView) row.getChildAt(1)).setText(TextUtils.isEmpty(description) ? "" : Html.fromHtml(description).toString().trim());
        LinearLayout actions = (LinearLayout) row.getChildAt(2);
        Button bookmark = (Button) actions.getChildAt(0);
        // The button label follows the item's bookmark state at bind time.
        bookmark.setText(item.getBookmark() ? R.string.interaction_remove_bookmark : R.string.interaction_bookmark);
        // Row taps report 20, 21 or 51 as they are; any other type, e.g. 7, is reported as 9, a
        // survey.
        row.setOnClickListener(v -> click(holder, item.getType() == 20 || item.getType() == 21 || item.getType() == 51 ? item.getType() : 9));
        bookmark.setOnClickListener(v -> click(holder, 42));
        actions.getChildAt(1).setOnClickListener(v -> click(holder, 23));
    }

    /** Reports the tap (9, 20, 21 or 51 opens the item by its type); a bookmark tap flips the item's bookmark first. */
    private void click(RecyclerView.ViewHolder holder, int action) {
        // The position is read at tap time, since the row may have moved or been removed after
        // binding.
        int position = holder.getBindingAdapterPosition();
        // Stops on a removed row, on the footer index, or when no listener is set.
        if (position == RecyclerView.NO_POSITION || position >= interactions.size() || listener == null) return;
        InteractionDetailsModel item = interactions.get(position);
        // The bookmark flips on the model before the listener is called, so the listener sees the
        // new state.
        if (action == 42) item.setBookmark(!item.getBookmark());
        listener.onItemClick(action, item, position);
    }

    @Override
    public int getItemCount() {
        return interactions.size() + (loadingFooter ? 1 : 0);
    }
}
