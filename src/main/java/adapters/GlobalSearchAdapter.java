/*
 * Shows search results from a shared list of unified feed entries, where each entry's own view
 * type picks the row and a null entry is the loading footer. All non-null types share one inflated
 * row with a title and a text. onBindViewHolder picks the social post, survey or content model by
 * type, fills the row from it and hands that model to the listener on tap. clearItems and
 * addLoadingFooter change the list the caller passed in, and notifyItemsChanged redraws it.
 */
package adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cybenex.R;
import com.cybenex.dashboard.newmodels.UnifiedFeed;

import java.util.List;

import callbacks.ItemClickListener;

/**
 * The global search results: a social post (view type 8), a survey (9) or any other content (0),
 * each as its title and text, and a null entry at the end for the loading footer. A tap reports the
 * row's view type, its model and its position.
 */
public class GlobalSearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * -1 keeps the footer apart from the models' own view types, such as 0, 8 and 9.
     */
    private static final int TYPE_FOOTER = -1;

    private final ItemClickListener listener;
    private final List<UnifiedFeed> items;

    public GlobalSearchAdapter(ItemClickListener listener, List<UnifiedFeed> items) {
        this.listener = listener;
        this.items = items;
    }

    /**
     * Empties the list without notifying the view; a following notifyItemsChanged redraws it.
     */
    public void clearItems() {
        items.clear();
    }

    public void notifyItemsChanged() {
        notifyDataSetChanged();
    }

    public void addLoadingFooter() {
        // Each call appends one null at the end, which getItemViewType turns into the footer row.
        items.add(null);
        notifyItemInserted(items.size() - 1);
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position) == null ? TYPE_FOOTER : items.get(position).getViewType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_FOOTER) {
            return new RecyclerView.ViewHolder(inflater.inflate(R.layout.progress_item, parent, false)) {
            };
        }
        // Every other view type, 0, 8, 9 or any other, uses the same search-result row.
        return new RowHolder(inflater.inflate(R.layout.row_search_result, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        UnifiedFeed feed = items.get(position);
        if (feed == null) return;
        RowHolder row = (RowHolder) holder;
        Object model;
        if (feed.getViewType() == 8) {
            model = feed.getSocialFeed();
            // Social posts have no title: it is cleared here and hidden below, and the post's raw
            // text fills the text line.
            row.title.setText(null);
            row.text.setText(feed.getSocialFeed().getRawText());
        } else if (feed.getViewType() == 9) {
            model = feed.getSurveyDetails();
            row.title.setText(feed.getSurveyDetails().getTitle());
            row.text.setText(feed.getSurveyDetails().getDescription());
        } else {
            // Any type other than 8 or 9 is read as content, so such an entry must carry
            // getContent.
            model = feed.getContent();
            row.title.setText(feed.getContent().getTitle());
            row.text.setText(feed.getContent().getDescription());
        }
        // Hides the title whenever its text ends up empty, e.g. for every social post or for a
        // survey without a title.
        row.title.setVisibility(row.title.getText().length() == 0 ? View.GONE : View.VISIBLE);
        // Reports the entry's view type as the click type, with the model chosen above.
        row.itemView.setOnClickListener(v -> listener.onItemClick(feed.getViewType(), model, row.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class RowHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView text;

        RowHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tvTitle);
            text = itemView.findViewById(R.id.tvDescription);
        }
    }
}
