/*
 * Shows milestone Content entries as milestone rows, with an optional progress row at the end that
 * is represented by a null entry. getItemViewType returns -1 for a null entry and 2 for any other,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder casts the holder by the
 * same code. addLoadingFooter and removeLoadingFooter append and remove that trailing null. The
 * animate flag from the constructor is passed to every milestone row as it is bound.
 */
package dashboard.adapters;

import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.helpers.ColorRes;
import app.helpers.IdRes;
import app.helpers.LayoutIds;
import callbacks.ContentListener;
import com.cybenex.content.new_models.Content;
import com.cybenex.dashboard.views.CustomMilestoneView;
import com.cybenex.util.Utilities;
import theme.ThemeUtils;

import java.util.ArrayList;

public class MilestoneFooterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The caller's list, held by reference. A null entry marks the progress footer.
     */
    public ArrayList<Content> items;

    public boolean isEnabled;

    public ContentListener listener;

    /**
     * Passed unchanged to setMilestoneView on every bind.
     */
    public boolean animate;


    public MilestoneFooterAdapter(ArrayList<Content> items, boolean isEnabled, ContentListener listener, boolean animate) {
        this.items = items;
        this.isEnabled = isEnabled;
        this.listener = listener;
        this.animate = animate;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder != null) {
            try {
                switch (holder.getItemViewType()) {
                    case 2:
                        final MilestoneHolder milestoneHolder = (MilestoneHolder) holder;
                        // The position is passed along with the entry and the listener.
                        milestoneHolder.milestoneView.setMilestoneView(listener, items.get(position), position, animate);
                        break;
                    // Code -1 here is the null footer entry, not an error.
                    case -1:
                        final ProgressHolder progressHolder = (ProgressHolder) holder;
                        progressHolder.progressBar.setVisibility(View.VISIBLE);
                        break;
                    default:

                }
            } catch (Exception e) {
                Utilities.Log(e);
            }
        }
    }

    /*
     * @description: set view holder on the basis of the view type
     * */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        try {
            switch (viewType) {
                case 2:
                    View milestoneRow = inflater.inflate(LayoutIds.row_milestone, parent, false);
                    return new MilestoneHolder(milestoneRow);
                case -1:
                    View progressRow = inflater.inflate(LayoutIds.progress_item, parent, false);
                    return new ProgressHolder(progressRow);
                default:
                    // Only codes -1 and 2 come from getItemViewType, so this branch is not reached
                    // by the adapter's own types.
                    return null;
            }
        } catch (Exception e) {
            Utilities.Log(e);
        }
        return null;
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
    }


    @Override
    public int getItemViewType(int position) {
        // Only two types exist: -1 for a null footer entry and 2 for everything else.
        return (items.get(position) == null ? -1 : 2);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty rather than throwing.
        return items != null ? items.size() : 0;
    }

    public void addLoadingFooter() throws NullPointerException, ArrayIndexOutOfBoundsException {
        // Needs a non-null list. Repeated calls append several nulls.
        items.add(null);
        notifyItemInserted(items.size() - 1);
    }

    public void removeLoadingFooter() {
        // Does nothing unless the last entry is a null footer.
        if (items != null && !items.isEmpty() && items.get(items.size() - 1) == null) {
            int position = items.size() - 1;
            items.remove(position);
            // After the removal the size equals the removed index. Example: 3 entries with the
            // footer at 2 leave 2, so position 2 is reported.
            notifyItemRemoved(items.size());
        }
    }

    public class MilestoneHolder extends RecyclerView.ViewHolder {

        public MilestoneHolder(View itemView) {
            super(itemView);
            milestoneView = itemView.findViewById(IdRes.milestone_view);
        }

        public CustomMilestoneView milestoneView;
    }

    public class ProgressHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public ProgressHolder(View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(IdRes.progressBar);

            // A theme color of -1 means no theme color, and the fallback color resource tints the
            // spinner.
            if (ThemeUtils.getThemeColor(itemView.getContext()) != -1) {
                progressBar.getIndeterminateDrawable().setColorFilter(ThemeUtils.getThemeColor(itemView.getContext()), PorterDuff.Mode.SRC_IN);
            } else {
                progressBar.getIndeterminateDrawable().setColorFilter(progressBar.getContext().getResources().getColor(ColorRes.social_feed_username_color), PorterDuff.Mode.SRC_IN);
            }

        }
    }

}
