/*
 * Shows milestone Content entries as non-animated milestone rows, with a progress row for a
 * trailing null entry. getItemViewType returns -1 for a null entry and 2 for any other,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder casts the holder by that
 * code and fills it. addLoadingFooter and removeLoadingFooter manage the null at the end of the
 * list, and getItemCount treats a null list as empty.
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

public class MilestoneListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The caller's list, held by reference. A trailing null entry marks the progress footer.
     */
    public ArrayList<Content> items;

    public boolean showProgress;

    public ContentListener listener;


    public MilestoneListAdapter(ArrayList<Content> items, boolean enableLoading, ContentListener listener) {
        this.items = items;
        // Holds the enableLoading constructor argument.
        this.showProgress = enableLoading;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder != null) {
            try {
                switch (holder.getItemViewType()) {
                    case 2:
                        final MilestoneHolder milestoneHolder = (MilestoneHolder) holder;
                        // Rows here are always bound with animation off.
                        milestoneHolder.milestoneView.setMilestoneView(listener, items.get(position), position, false);
                        break;
                    // The null footer entry shows an indeterminate spinner.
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

    /**
     * @description: set view holder on the basis of the view type
     */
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
                    // getItemViewType produces only -1 and 2, so this branch is not reached by the
                    // adapter's own types.
                    return null;
            }
        } catch (Exception e) {
            Utilities.Log(e);
        }
        return null;
    }


    /**
     * @description: Newly add empty Item to show progress bar
     */
    public void addLoadingFooter() throws NullPointerException, ArrayIndexOutOfBoundsException {
        // Needs a non-null list. Each call appends one more null.
        items.add(null);
        notifyItemInserted(items.size() - 1);
    }

    /**
     * @description: remove Item which is added to show progress bar
     */
    public void removeLoadingFooter() {
        // Removes the footer only when the last entry is null. Otherwise it does nothing.
        if (items != null && !items.isEmpty() && items.get(items.size() - 1) == null) {
            int position = items.size() - 1;
            items.remove(position);
            // The post-removal size equals the removed index. Example: 4 entries with the footer
            // at 3 leave 3, so position 3 is reported.
            notifyItemRemoved(items.size());
        }
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // -1 is the footer code shared with onCreateViewHolder and onBindViewHolder. Every
        // non-null entry is a milestone row.
        return (items.get(position) == null ? -1 : 2);
    }

    public class MilestoneHolder extends RecyclerView.ViewHolder {

        public CustomMilestoneView milestoneView;

        public MilestoneHolder(View itemView) {
            super(itemView);
            milestoneView = itemView.findViewById(IdRes.milestone_view);
        }
    }

    public class ProgressHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public ProgressHolder(View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(IdRes.progressBar);

            // A theme color of -1 means no theme color, so the color resource is used for the
            // spinner tint.
            if (ThemeUtils.getThemeColor(itemView.getContext()) != -1) {
                progressBar.getIndeterminateDrawable().setColorFilter(ThemeUtils.getThemeColor(itemView.getContext()), PorterDuff.Mode.SRC_IN);
            } else {
                progressBar.getIndeterminateDrawable().setColorFilter(progressBar.getContext().getResources().getColor(ColorRes.social_feed_username_color), PorterDuff.Mode.SRC_IN);
            }
        }
    }

}
