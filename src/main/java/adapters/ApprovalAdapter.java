/*
 * Binds approval items from a shared list into rows built in code, and shows a trailing progress
 * row while the loadingFooter flag is set. itemCount counts the real items, zero for a null list.
 * getItemCount adds one for the footer, and getItemViewType treats every position past the items
 * as the footer. Item rows show the label, the description with its HTML flattened to plain text,
 * and a formatted creation time. A tap reads the row's position at that moment and passes the
 * position and the item to the callback.
 */
package adapters;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cybenex.interactions.approvalflow.model.ApprovalModel;

import java.util.List;

import app.listeners.IndexedCallback;
import app.utils.ContentDateKeys;

/**
 * Rows of an approvals list: label, description and creation date of each item, with a loading
 * row at the end while the next page loads. A tap hands the item to the callback.
 */
public class ApprovalAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_ITEM = 0;
    private static final int TYPE_FOOTER = 1;

    private final Context context;
    private final IndexedCallback callback;
    private final List<ApprovalModel> items;
    /**
     * True while the footer row is counted; only showLoadingFooter and hideLoadingFooter change
     * it.
     */
    private boolean loadingFooter;

    public ApprovalAdapter(Context context, IndexedCallback callback, List<ApprovalModel> items) {
        this.context = context;
        this.callback = callback;
        this.items = items;
    }

    public void showLoadingFooter() {
        // The guard keeps repeated calls from reporting a second insertion.
        if (!loadingFooter) {
            loadingFooter = true;
            // The footer sits right after the items: with 10 items it is inserted at 10, and
            // getItemCount becomes 11.
            notifyItemInserted(itemCount());
        }
    }

    public void hideLoadingFooter() {
        if (loadingFooter) {
            loadingFooter = false;
            // The footer is removed at the current item count, which is the index it held only if
            // the items did not change while it showed.
            notifyItemRemoved(itemCount());
        }
    }

    @Override
    public int getItemViewType(int position) {
        return position < itemCount() ? TYPE_ITEM : TYPE_FOOTER;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // 12 dp converted to pixels and rounded, e.g. 31.5 becomes 32 at density 2.625; both row
        // kinds use it.
        int padding = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                context.getResources().getDisplayMetrics()));
        if (viewType == TYPE_FOOTER) {
            ProgressBar progress = new ProgressBar(context);
            progress.setPadding(padding, padding, padding, padding);
            // RecyclerView.LayoutParams make the footer span the list's width and wrap its height.
            progress.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            return new RecyclerView.ViewHolder(progress) {
            };
        }
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.VERTICAL);
        row.setPadding(padding, padding, padding, padding);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView label = new TextView(context);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        TextView description = new TextView(context);
        description.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        // Descriptions are capped at two lines, with an ellipsis at the end.
        description.setMaxLines(2);
        description.setEllipsize(TextUtils.TruncateAt.END);
        TextView date = new TextView(context);
        date.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        row.addView(label);
        row.addView(description);
        row.addView(date);
        // The holder keeps the three text views, so binding needs no view lookups.
        return new ItemHolder(row, label, description, date);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The footer holder has nothing to bind.
        if (!(holder instanceof ItemHolder)) {
            return;
        }
        ItemHolder itemHolder = (ItemHolder) holder;
        ApprovalModel item = items.get(position);
        itemHolder.label.setText(item.getLabel());
        String description = item.getDescription();
        // Markup is parsed, flattened to plain text and trimmed; an empty or null description
        // shows nothing, and the next line hides the view.
        itemHolder.description.setText(TextUtils.isEmpty(description) ? "" : Html.fromHtml(description).toString().trim());
        itemHolder.description.setVisibility(TextUtils.isEmpty(description) ? View.GONE : View.VISIBLE);
        // Formatting of the created date is left to ContentDateKeys with the adapter's context.
        itemHolder.date.setText(ContentDateKeys.formatTime(context, item.getCreatedDate()));
        itemHolder.itemView.setOnClickListener(v -> {
            // The position is read at tap time, so a row that moved reports its current index.
            int current = itemHolder.getBindingAdapterPosition();
            // Taps are dropped on a removed row, on an index past the items, or when no callback
            // is set.
            if (current != RecyclerView.NO_POSITION && current < itemCount() && callback != null) {
                callback.onItemUpdated(current, items.get(current));
            }
        });
    }

    @Override
    public int getItemCount() {
        return itemCount() + (loadingFooter ? 1 : 0);
    }

    private int itemCount() {
        // A null list behaves as empty.
        return items != null ? items.size() : 0;
    }

    static class ItemHolder extends RecyclerView.ViewHolder {

        final TextView label;
        final TextView description;
        final TextView date;

        ItemHolder(View row, TextView label, TextView description, TextView date) {
            super(row);
            this.label = label;
            this.description = description;
            this.date = date;
        }
    }
}
