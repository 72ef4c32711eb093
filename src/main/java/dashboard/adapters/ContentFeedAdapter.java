/*
 * Turns a list of Content entries into a mixed RecyclerView feed: birthday and anniversary rows, a
 * featured-items pager, a sort/filter header row, a loading footer, an error row, content rows and
 * an empty fallback row. getItemViewType gives each entry an integer code, onCreateViewHolder
 * inflates the layout for that code, and both onBindViewHolder overloads cast the holder back by
 * the same code and fill it from items. The StickyHeaderCallback methods read the same items list
 * to find the nearest visible header above a position and bind it into a separate pinned header
 * view. Sort and filter clicks from the in-list row and from the pinned header all reach the one
 * RefreshListener. The loading footer and the error entry are appended to and removed from the end
 * of the list, so each depends on being the last entry when it is removed.
 */
package dashboard.adapters;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.helpers.ColorRes;
import app.helpers.IdRes;
import app.helpers.LayoutIds;
import callbacks.ContentListener;
import callbacks.FeaturedListener;
import callbacks.ItemClickListener;
import callbacks.RefreshListener;
import com.cybenex.content.new_models.Content;
import com.cybenex.content.views.ContentView;
import com.cybenex.dashboard.customviews.CustomErrorView;
import com.cybenex.dashboard.customviews.CustomViewPagerLayoutUsingRecyclerView;
import com.cybenex.dashboard.views.AnniversaryView;
import com.cybenex.dashboard.views.BirthdayView;
import ui.support.DebouncedClickListener;
import com.cybenex.util.Utilities;
import decoration.StickyHeaders;
import theme.ThemeUtils;

import java.util.ArrayList;
import java.util.List;

public class ContentFeedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements StickyHeaders.StickyHeaderCallback {

    /**
     * The caller's list, held by reference rather than copied. A position indexes it directly, and
     * a null entry stands for the loading footer. Any change made outside the adapter needs a
     * matching notify call.
     */
    public ArrayList<Content> items;

    public ContentListener milestoneListener;

    /**
     * Passed to the birthday and anniversary views on each full bind. Changing it does not redraw
     * rows that are already bound.
     */
    public boolean showSticky;

    /**
     * Receives every sort click (onRetry) and every filter click (onFilterClicked). It may be
     * null; each handler checks it first.
     */
    public RefreshListener clickListener;

    /**
     * Attached to the pager on bind only when non-null.
     */
    public FeaturedListener viewPagerListener;

    public ItemClickListener unifiedListener;

    /**
     * True from addErrorItem until removeErrorItem. removeErrorItem uses it to know that an error
     * entry was added.
     */
    public boolean errorShown = false;


    public ContentFeedAdapter(ItemClickListener unifiedListener, ContentListener milestoneListener, ArrayList<Content> items) {
        this.items = items;
        this.milestoneListener = milestoneListener;
        this.unifiedListener = unifiedListener;
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so an entry's id changes whenever entries are inserted or
        // removed before it.
        return position;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        if (holder != null) {
            try {
                // The case codes must match those returned by getItemViewType and used in
                // onCreateViewHolder. A code with no case here, such as -1, binds nothing.
                switch (holder.getItemViewType()) {
                    case 26:
                        final BirthdayHolder birthdayHolder = (BirthdayHolder) holder;
                        birthdayHolder.birthdayView.loadData(showSticky, items.get(position), milestoneListener);
                        break;
                    case 27:
                        final AnniversaryHolder anniversaryHolder = (AnniversaryHolder) holder;

                        anniversaryHolder.anniversaryView.loadData(showSticky, items.get(position), milestoneListener);
                        break;

                    case 12:
                        final PagerHolder pagerHolder = (PagerHolder) holder;
                        // The pager always takes its data from the entry at index 0, not from the
                        // entry at this position. The featured items therefore travel on the first
                        // entry of the list.
                        pagerHolder.pager.setData(items.get(0).getFeaturedItems());
                        if (viewPagerListener != null)
                            pagerHolder.pager.setOnViewPagerItemClickListener(viewPagerListener);
                        // An empty featured list collapses the pager row to zero size instead of
                        // showing an empty pager.
                        if (items.get(0).getFeaturedItems().isEmpty()) {
                            pagerHolder.setItemVisible(false);
                        } else {
                            pagerHolder.setItemVisible(true);
                        }
                        break;
                    case 11:
                        final SortFilterHeaderHolder headerHolder = (SortFilterHeaderHolder) holder;
                        // The header row shows only when the header's visibility is VISIBLE. Otherwise
                        // it collapses to zero size.
                        if(items.get(position).getStickyHeader().getVisibility()== View.VISIBLE){
                            headerHolder.setItemVisible(true);

                            // A sort icon value of 0 means no icon.
                            if(items.get(position).getStickyHeader().getSortIcon() != 0){
                                headerHolder.sortLayout.setVisibility(View.VISIBLE);
                                headerHolder.sortIcon.setVisibility(View.VISIBLE);
                                headerHolder.sortIcon.setImageResource((items.get(position).getStickyHeader().getSortIcon()));
                                headerHolder.sortIcon.setOnClickListener(new DebouncedClickListener(this::onSortIconClicked));
                            } else {
                                headerHolder.sortIcon.setVisibility(View.GONE);
                            }

                            // A non-null title shows the icon again even when the icon value was
                            // 0. A null title hides the whole sort group, including an icon shown
                            // just above. Example: icon 0 with title "Latest" ends with the icon
                            // visible; icon set with a null title ends with the icon hidden.
                            if(items.get(position).getStickyHeader().getSortTitle()!= null){
                                headerHolder.sortLayout.setVisibility(View.VISIBLE);
                                headerHolder.sortTitle.setVisibility(View.VISIBLE);
                                headerHolder.sortIcon.setVisibility(View.VISIBLE);
                                headerHolder.sortTitle.setText(items.get(position).getStickyHeader().getSortTitle());

                                headerHolder.sortTitle.setOnClickListener(new DebouncedClickListener(this::onSortTitleClicked));
                            }else{
                                headerHolder.sortLayout.setVisibility(View.GONE);
                                headerHolder.sortIcon.setVisibility(View.GONE);
                                headerHolder.sortTitle.setVisibility(View.GONE);
                            }

                            // TextUtils.isEmpty treats both null and "" as having no filter, which
                            // hides the filter group.
                            if(!TextUtils.isEmpty(items.get(position).getStickyHeader().getFilterText())){
                                headerHolder.filterLayout.setVisibility(View.VISIBLE);
                                headerHolder.filterText.setVisibility(View.VISIBLE);
                                headerHolder.filterIcon.setVisibility(View.VISIBLE);
                                headerHolder.filterText.setText(items.get(position).getStickyHeader().getFilterText());

                                headerHolder.filterText.setOnClickListener(new DebouncedClickListener(this::onFilterTextClicked));
                                headerHolder.filterIcon.setOnClickListener(new DebouncedClickListener(this::onFilterIconClicked));
                            }else{
                                headerHolder.filterLayout.setVisibility(View.GONE);
                                headerHolder.filterText.setVisibility(View.GONE);
                                headerHolder.filterIcon.setVisibility(View.GONE);
                            }

                            // A transparent color leaves the background as it is, so the row keeps
                            // the layout's color or one set at an earlier bind of this holder.
                            if(items.get(position).getStickyHeader().getBackgroundColor()!= Color.TRANSPARENT){
                                headerHolder.root.setBackgroundColor(items.get(position).getStickyHeader().getBackgroundColor());
                            }

                        } else{
                            headerHolder.setItemVisible(false);
                        }
                        break;
                    case 14:
                        final ProgressHolder progressHolder = (ProgressHolder) holder;
                        // A null entry at this position is the footer added by addLoadingFooter.
                        progressHolder.progressBar.setVisibility(View.VISIBLE);
                        break;
                    case 18:
                        final ErrorHolder errorHolder = (ErrorHolder) holder;
                        // The entry here was built by addErrorItem, which puts the Throwable into
                        // it.
                        errorHolder.errorView.setErrorData(items.get(position).getError());
                        if (unifiedListener != null)
                            errorHolder.errorView.setOnUnifiedFeedItemClickListener(unifiedListener);
                        break;
                    case 7:
                        final ContentHolder contentHolder = (ContentHolder) holder;
                        contentHolder.contentView.setContent(unifiedListener, items.get(position), position);
                        break;
                    default:

                }
            } catch (Exception e) {
                // Any exception during binding, such as a failed cast or a null header, is logged.
                // The row is then left as far as it got.
                Utilities.Log(e);
            }
        }
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
    }

    /*
    * @description: set view holder on the basis of the view type
    * */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        try {
            // Each case builds the holder type that the bind switch casts to for the same code.
            switch (viewType) {
                case 26:
                    View birthdayRow = inflater.inflate(LayoutIds.item_birthday, parent, false);
                    return new BirthdayHolder(birthdayRow);
                case 27:
                    View anniversaryRow = inflater.inflate(LayoutIds.item_anniversary, parent, false);
                    return new AnniversaryHolder(anniversaryRow);

                case 12:
                    View pagerRow = inflater.inflate(LayoutIds.item_custom_view_pager_layout, parent, false);
                    return new PagerHolder(pagerRow);
                case 11:
                    View headerRow = inflater.inflate(LayoutIds.layout_sticky_header, parent, false);
                    return new SortFilterHeaderHolder(headerRow);
                case 14:
                    View progressRow = inflater.inflate(LayoutIds.progress_item, parent, false);
                    return new ProgressHolder(progressRow);
                case 18:
                    View errorRow = inflater.inflate(LayoutIds.item_error_view, parent, false);
                    return new ErrorHolder(errorRow);
                case 7:
                    View contentRow = inflater.inflate(LayoutIds.item_recognition, parent, false);
                    return new ContentHolder(contentRow);
                default: {
                    // Any other code, including the -1 fallback from getItemViewType, gets a
                    // placeholder row with no bound data.
                    View defaultView = inflater.inflate(LayoutIds.layout_sticky_view_header_null, parent, false);
                    return new EmptyHolder(defaultView);
                }
            }
        } catch (Exception e) {
            Utilities.Log(e);
        }
        // Reached only when inflation or holder construction threw.
        return null;

    }

    /*
    * @description: set values on Recycler view for view type
    * */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        // Only the first payload is checked. A Content payload updates an existing content row in
        // place through updateContent, without a full setContent.
        if (payloads != null && !payloads.isEmpty() && payloads.get(0) instanceof Content) {
            try {
                if (holder != null) {
                    switch (holder.getItemViewType()) {

                        case 7:
                            final ContentHolder contentHolder = (ContentHolder) holder;
                            contentHolder.contentView.updateContent(items.get(position), position);
                            break;
                        default:
                    }
                }
            } catch (Exception e) {
                Utilities.Log(e);
            }
        } else if (payloads != null && !payloads.isEmpty() && payloads.get(0) instanceof String) {
            if (holder != null) {
                switch (holder.getItemViewType()) {
                    case 12:
                        final PagerHolder pagerHolder = (PagerHolder) holder;
                        // The size check keeps an empty list from failing here. This path has no
                        // try/catch.
                        if (items != null && items.size() > 0 && !items.get(0).getFeaturedItems().isEmpty()) {
                            pagerHolder.setItemVisible(true);
                        } else {
                            pagerHolder.setItemVisible(false);
                        }
                        break;

                }
            }

        } else {
            // No usable payload falls through to the library default, which calls the two-argument
            // onBindViewHolder for a full bind.
            super.onBindViewHolder(holder, position, payloads);
        }
    }

    /*
     * @description: return the view type of the item; a null item is the loading footer
     * */
    @Override
    public int getItemViewType(int position) {
        // The null check must come first, because every later check calls into the entry.
        if (items.get(position) == null) {
            return 14;
        }
        // The order of checks decides the result when an entry matches more than one. Example:
        // getType 7 together with getViewType -1 gives a content row, not a header.
        if (items.get(position).getType() == 7) {
            return 7;
        }
        // A view type of -1 is the header entry and maps to view type 11. The -1 returned at
        // the end is a different thing: the fallback row.
        if (items.get(position).getViewType() == -1) {
            return 11;
        }
        if (items.get(position).getType() == 12) {
            return 12;
        }
        if (items.get(position).getViewType() == 18) {
            return 18;
        }
        try {
            // Birthdays win over anniversaries: an entry with both lists non-empty gets code 26.
            if (items.get(position).getMilestoneInfo() != null &&
                    items.get(position).getMilestoneInfo().getBirthdays() != null &&
                    items.get(position).getMilestoneInfo().getBirthdays().size() > 0) {
                return 26;
            }
            if (items.get(position).getMilestoneInfo() != null &&
                    items.get(position).getMilestoneInfo().getAnniversaries() != null &&
                    items.get(position).getMilestoneInfo().getAnniversaries().size() > 0) {
                return 27;
            }
        } catch (Exception e) {
            // unreadable milestone data falls back to the default view type
        }
        // Falls to the default case in onCreateViewHolder and shows an empty placeholder row.
        return -1;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty rather than throwing.
        return items != null ? items.size() : 0;
    }


    /*
     * @description: Newly add empty Item to show progress bar
     */
    public void addLoadingFooter() {
        // Needs a non-null list. Each call appends another null, and removeLoadingFooter takes off
        // only the last one.
        items.add(null);
        notifyItemInserted(items.size() - 1);
    }

    /*
     * @description: remove Item which is added to show progress bar
     */
    public void removeLoadingFooter() {
        // Does nothing unless the last entry is null, so calling it with no footer present has no
        // effect.
        if (items != null && !items.isEmpty() && items.get(items.size() - 1) == null) {
            int position = items.size() - 1;
            items.remove(position);
            // After the removal the size equals the removed index. Example: 5 entries with the
            // footer at 4 leave 4 entries, so position 4 is reported.
            notifyItemRemoved(items.size());
        }
    }

    public void addErrorItem(Throwable throwable) {
        errorShown = true;
        // A bare Content marked with view type 18 carries the error for ErrorHolder to show.
        Content content = new Content();
        content.setViewType(18);
        content.setError(throwable);
        items.add(content);
        // Rebinds every row, not just the appended one.
        notifyDataSetChanged();
    }


    public void removeErrorItem() {
        if (errorShown) {
            errorShown = false;
            // Removes the last entry whatever its type. It relies on the error entry still being
            // last, with no footer or other entry appended after it.
            items.remove(items.size() - 1);
            notifyItemRemoved(items.size());
        }
    }

    public class BirthdayHolder extends RecyclerView.ViewHolder {

        public BirthdayView birthdayView;

        public BirthdayHolder(View itemView) {
            super(itemView);
            birthdayView = itemView.findViewById(IdRes.birthdayview);
        }
    }

    public class AnniversaryHolder extends RecyclerView.ViewHolder {

        public AnniversaryView anniversaryView;

        public AnniversaryHolder(View itemView) {
            super(itemView);
            anniversaryView = itemView.findViewById(IdRes.anniversaryview);
        }
    }

    public class ContentHolder extends RecyclerView.ViewHolder {

        public ContentView contentView;

        public ContentHolder(View itemView) {
            super(itemView);
            contentView = itemView.findViewById(IdRes.contentview);
        }
    }

    public class ProgressHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public ProgressHolder(@NonNull View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(IdRes.progressBar);
            // A theme color of -1 means no theme color, so the fallback color resource is used.
            if (ThemeUtils.getThemeColor(itemView.getContext()) != -1) {
                progressBar.getIndeterminateDrawable().setColorFilter(ThemeUtils.getThemeColor(itemView.getContext()), PorterDuff.Mode.SRC_IN);
            } else {
                progressBar.getIndeterminateDrawable().setColorFilter(progressBar.getContext().getResources().getColor(ColorRes.social_feed_username_color), PorterDuff.Mode.SRC_IN);
            }

        }
    }




    public class PagerHolder extends RecyclerView.ViewHolder {
        public CustomViewPagerLayoutUsingRecyclerView pager;
        public View root;

        public PagerHolder(@NonNull View itemView) {
            super(itemView);
            root = itemView;
            pager = itemView.findViewById(IdRes.mCustomViewPagerLayout);
            try {

                pager.setAutoScrollEnabled(true);
                // The pager starts hidden and collapsed. Binding decides visibility through
                // setItemVisible from the featured items.
                root.setVisibility(View.GONE);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        /**
         * Clearing only visibility would still leave the row's space in the list, so the size is
         * set to 0 by 0. Showing restores full width and wrap-content height. The cast assumes the
         * parameters came from the RecyclerView parent.
         */
        public void setItemVisible(boolean visible) {
            RecyclerView.LayoutParams param = (RecyclerView.LayoutParams) root.getLayoutParams();

            if (visible) {
                param.height = RecyclerView.LayoutParams.WRAP_CONTENT;
                param.width = RecyclerView.LayoutParams.MATCH_PARENT;
                root.setVisibility(View.VISIBLE);
            } else {
                root.setVisibility(View.GONE);
                param.height = 0;
                param.width = 0;
            }

            // Applying the changed parameters makes the row measure and lay out again.
            root.setLayoutParams(param);
        }
    }

    public class ErrorHolder extends RecyclerView.ViewHolder {
        public CustomErrorView errorView;
        public View root;

        public ErrorHolder(@NonNull View itemView) {
            super(itemView);
            root = itemView;
            errorView = itemView.findViewById(IdRes.errorView);
        }
    }

    /**
     * Holds the placeholder row for codes without a layout of their own. It needs no views looked
     * up.
     */
    public class EmptyHolder extends RecyclerView.ViewHolder {
        public EmptyHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    public class SortFilterHeaderHolder extends RecyclerView.ViewHolder{
        public TextView sortTitle;
        public LinearLayout sortLayout;
        public ImageView sortIcon;
        public TextView filterText;
        public LinearLayout filterLayout;
        public ImageView filterIcon;
        public View root;

        public SortFilterHeaderHolder(@NonNull View itemView) {
            super(itemView);
            root = itemView;
            try{
                sortTitle = itemView.findViewById(IdRes.tvSortTitle);
                sortIcon = itemView.findViewById(IdRes.ivSortIcon);
                filterIcon = itemView.findViewById(IdRes.ivFilterIcon);
                filterText = itemView.findViewById(IdRes.tvFilter);
                filterLayout = itemView.findViewById(IdRes.ll_filter);
                sortLayout = itemView.findViewById(IdRes.ll_sort);


            } catch (Exception e){
                e.printStackTrace();
            }
        }
        /**
         * Works the same way as PagerHolder.setItemVisible: it collapses the row to 0 by 0 when
         * hidden and restores the full size when shown.
         */
        public void setItemVisible(boolean visible) {
            RecyclerView.LayoutParams param = (RecyclerView.LayoutParams) root.getLayoutParams();

            if (visible) {
                param.height = RecyclerView.LayoutParams.WRAP_CONTENT;
                param.width = RecyclerView.LayoutParams.MATCH_PARENT;
                root.setVisibility(View.VISIBLE);
            } else {
                root.setVisibility(View.GONE);
                param.height = 0;
                param.width = 0;
            }
            root.setLayoutParams(param);
        }
    }


    /**
     * A position is a sticky header only when its entry has type -1 and header visibility VISIBLE. Null
     * footers, other entries and any exception all give false.
     */
    @Override
    public boolean isStickyHeader(int position) {
        try {
            if (items.get(position) != null && items.get(position).getViewType() == -1) {
                return items.get(position).getStickyHeader().getVisibility() == View.VISIBLE;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public int getHeaderPositionForItem(int itemPosition) {
        // Walks back from itemPosition to the first visible header. It returns 0 when none is
        // found, even if entry 0 is not a header. Example: with a header at 3, item 7 checks 7, 6,
        // 5, 4, 3 and returns 3; item 2 checks 2, 1, 0 and returns 0.
        int headerPosition = 0;
        do {
            if (isStickyHeader(itemPosition)) {
                headerPosition = itemPosition;
                break;
            }
            itemPosition--;
        } while (itemPosition >= 0);
        return headerPosition;
    }


    @Override
    public int getHeaderLayoutResId(int itemPosition) {
        // A visible header gets the real header layout. Hidden headers, other entries and any
        // exception, such as a null footer entry, get the empty header layout.
        try {
            if (items.get(itemPosition).getViewType() == -1) {
                if (items.get(itemPosition).getStickyHeader().getVisibility() == View.VISIBLE) {
                    return LayoutIds.layout_sticky_header;
                } else {
                    return LayoutIds.layout_sticky_view_header_null;
                }
            } else {
                return LayoutIds.layout_sticky_view_header_null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return LayoutIds.layout_sticky_view_header_null;

    }

    @Override
    public void setupStickyHeader(View headerView, int headerPosition) {
        try {
            // Binds the pinned header by looking up its views by id on each call instead of
            // through a holder.
            if (items.get(headerPosition).getStickyHeader() != null) {
                if(items.get(headerPosition).getStickyHeader().getVisibility()== View.VISIBLE){
                    ImageView sortIcon = headerView.findViewById(IdRes.ivSortIcon);
                    TextView sortTitle = headerView.findViewById(IdRes.tvSortTitle);
                    LinearLayout sortLayout = headerView.findViewById(IdRes.ll_sort);

                    ImageView filterIcon = headerView.findViewById(IdRes.ivFilterIcon);
                    TextView filterText = headerView.findViewById(IdRes.tvFilter);
                    LinearLayout filterLayout = headerView.findViewById(IdRes.ll_filter);

                    // Unlike the in-list row, the pinned header attaches all four click listeners
                    // whatever the header's content.
                    if(items.get(headerPosition).getStickyHeader().getSortIcon() != 0){
                        sortLayout.setVisibility(View.VISIBLE);
                        sortIcon.setVisibility(View.VISIBLE);
                        sortIcon.setImageResource((items.get(headerPosition).getStickyHeader().getSortIcon()));
                    } else {
                        sortIcon.setVisibility(View.GONE);
                    }
                    // Header clicks are routed the same way as on the row: sort goes to onRetry
                    // and filter to onFilterClicked.
                    sortIcon.setOnClickListener(new DebouncedClickListener(this::onHeaderSortIconClicked));
                    sortTitle.setOnClickListener(new DebouncedClickListener(this::onHeaderSortTitleClicked));
                    filterIcon.setOnClickListener(new DebouncedClickListener(this::onHeaderFilterIconClicked));
                    filterText.setOnClickListener(new DebouncedClickListener(this::onHeaderFilterTitleClicked));
                    // TextUtils.isEmpty hides the sort group for both null and an empty title,
                    // while the in-list row hides it only for null. Example: a title of "" shows a
                    // blank title in the row but hides it on the pinned header.
                    if(!TextUtils.isEmpty(items.get(headerPosition).getStickyHeader().getSortTitle())){
                        sortLayout.setVisibility(View.VISIBLE);
                        sortTitle.setVisibility(View.VISIBLE);
                        sortIcon.setVisibility(View.VISIBLE);
                        sortTitle.setText(items.get(headerPosition).getStickyHeader().getSortTitle());
                    }else{
                        sortLayout.setVisibility(View.GONE);
                        sortTitle.setVisibility(View.GONE);
                        sortIcon.setVisibility(View.GONE);
                    }

                    if(!TextUtils.isEmpty(items.get(headerPosition).getStickyHeader().getFilterText())){
                        filterLayout.setVisibility(View.VISIBLE);
                        filterText.setVisibility(View.VISIBLE);
                        filterIcon.setVisibility(View.VISIBLE);
                        filterText.setText(items.get(headerPosition).getStickyHeader().getFilterText());
                    }else{
                        filterLayout.setVisibility(View.GONE);
                        filterText.setVisibility(View.GONE);
                        filterIcon.setVisibility(View.GONE);
                    }
                } else{
                    // A hidden header hides the passed header view itself. Nothing in this method
                    // sets it back to VISIBLE.
                    headerView.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing until setClickListener has supplied a listener.
     */
    public final void onHeaderSortIconClicked(View view) {
        if (clickListener != null) {
            clickListener.onRetry();
        }
    }

    public final void onHeaderSortTitleClicked(View view) {
        if (clickListener != null) {
            clickListener.onRetry();

        }
    }
    /**
     * Filter clicks from the sticky header call onFilterClicked.
     */
    public final void onHeaderFilterIconClicked(View view) {
        if (clickListener != null) {
            clickListener.onFilterClicked();
        }
    }

    public final void onHeaderFilterTitleClicked(View view) {
        if (clickListener != null) {
            clickListener.onFilterClicked();
        }
    }

    /**
     * The row's sort handlers are private and reached only through the method references set
     * during bind.
     */
    private void onSortIconClicked(View view) {
        if (clickListener != null) {
            clickListener.onRetry();
        }
    }

    private void onSortTitleClicked(View view) {
        if (clickListener != null) {
            clickListener.onRetry();
        }
    }

    /**
     * Filter clicks on the in-list header row call onFilterClicked.
     */
    public final void onFilterTextClicked(View view) {
        if (clickListener != null) {
            clickListener.onFilterClicked();
        }
    }

    public final void onFilterIconClicked(View view) {
        if (clickListener != null) {
            clickListener.onFilterClicked();
        }
    }

    /**
     * Read only during a full bind, so rows already on screen change only after they are rebound.
     */
    public void setShowSticky(boolean showSticky) {
        this.showSticky = showSticky;
    }

    public void setClickListener(RefreshListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * A null argument is ignored, so once set the pager listener cannot be cleared through this
     * method.
     */
    public void setViewPagerListener(FeaturedListener viewPagerListener) {
        if (viewPagerListener != null)
            this.viewPagerListener = viewPagerListener;
    }

    public boolean isErrorShown() {
        return errorShown;
    }
}
