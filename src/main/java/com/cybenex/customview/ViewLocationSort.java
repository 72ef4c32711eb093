/*
 * A sticky sort header that inflates its own layout, shows the title of the current sort and, when
 * tapped, opens an options sheet offering an alphabetical and a distance sort. A tap on the sort
 * row goes through openSortMenu to showSortMenu. That method builds fresh Sort items from
 * getAlphabetSort and getDistanceSort and flags the one whose type matches selectedSort. The host
 * must call setAppCompatActivity before a tap, or no sheet is shown, and setmListener so a
 * callback is set on the sheet. setSelectedSort then reveals the header and updates its title.
 */
package com.cybenex.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import callbacks.SortListener;
import app.helpers.IdRes;
import app.helpers.LayoutIds;
import app.helpers.StringIds;
import com.cybenex.dashboard.fragments.SortOptionsSheet;
import com.cybenex.dashboard.newmodels.Sort;
import ui.support.DebouncedClickListener;

import java.util.ArrayList;

/**
 * ViewLocationSort implement sort sticky header view. User can select sort type in this view.
 */

public class ViewLocationSort extends RelativeLayout {

    /**
     * Current choice. Only its sort type is compared when flagging menu items, and its title is
     * shown in the header.
     */
    public Sort selectedSort;

    /**
     * Supplies the fragment manager for the sheet. While it is null, taps build the items but show
     * nothing.
     */
    public AppCompatActivity appCompatActivity;

    public RelativeLayout sortLayout;
    public View dividerTopView;
    public ImageView titleIcon;
    public TextView titleText;
    public View dividerBottomView;
    public SortListener listener;

    /**
     * Passes -1 for both defStyleAttr and defStyleRes through the four-argument constructor, so
     * every constructor path ends in initViews.
     */
    public ViewLocationSort(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public ViewLocationSort(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, -1);
    }

    public ViewLocationSort(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    /**
     * Initialize all visual component.
     */
    public final void initViews() {
        // Inflating with this view as the root attaches the layout directly to it, so the lookups
        // below search its children.
        View view = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(LayoutIds.layout_view_location_sort, this);
        dividerTopView = view.findViewById(IdRes.dividerTop);
        sortLayout = view.findViewById(IdRes.rlSortLayout);
        titleIcon = view.findViewById(IdRes.iv_sticky_header_title);
        titleText = view.findViewById(IdRes.tv_sticky_header_title);
        dividerBottomView = view.findViewById(IdRes.dividerBottom);
        sortLayout.setOnClickListener(new DebouncedClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openSortMenu(ViewLocationSort.this);
            }
        }));
    }

    public static void openSortMenu(ViewLocationSort view) {
        view.showSortMenu();
    }

    public void showHeader() {
        titleText.setVisibility(View.VISIBLE);
        titleIcon.setVisibility(View.VISIBLE);
        sortLayout.setClickable(true);
    }

    /**
     * Open sort menu option
     */
    public final void showSortMenu() {
        // A new list and new Sort objects are built on every open, so the flagged item always
        // matches selectedSort at tap time.
        final ArrayList<Sort> sorts = new ArrayList<>();
        sorts.add(getAlphabetSort());
        sorts.add(getDistanceSort());
        SortOptionsSheet sheet = SortOptionsSheet.newInstance(sorts);
        if (appCompatActivity != null) {
            sheet.show(appCompatActivity.getSupportFragmentManager(), "Menus");
            // The callback is attached after show() and only when a listener has been set;
            // otherwise the sheet gets no callback from here.
            if (listener != null) {
                sheet.setCallback(listener);
            }
        }
    }

    /**
     * Returns Sort details of alphabetical sort.
     *
     * @return sort details.
     */
    public Sort getAlphabetSort() {
        final Sort sort = new Sort();
        sort.setSortType(SortType.Alphabet.getValue());
        // Selection is an integer type match. With a selectedSort of type 0 this item is flagged
        // and the distance item (type 1) is not. With no selectedSort, neither item is flagged.
        if (selectedSort != null && selectedSort.getSortType() == SortType.Alphabet.getValue()) {
            sort.setSelected(true);
        }
        sort.setTitle(getContext().getString(StringIds.sort_alphabet));
        return sort;
    }

    /**
     * Returns Sort details of distance sort.
     *
     * @return sort details.
     */
    public Sort getDistanceSort() {
        final Sort sort = new Sort();
        sort.setSortType(SortType.Distance.getValue());
        if (selectedSort != null && selectedSort.getSortType() == SortType.Distance.getValue()) {
            sort.setSelected(true);
        }
        sort.setTitle(getContext().getString(StringIds.sort_distance));
        return sort;
    }

    /**
     * Sort types offered in the sort menu.
     */
    public enum SortType {
        /**
         * These int values are what Sort stores as its sort type, and what getAlphabetSort and
         * getDistanceSort compare against.
         */
        Alphabet(0), Distance(1);
        /**
         * Add more types as per sort opt.
         */

        public int value;

        SortType(int value) {
            this.value = value;
        }

        public static SortType[] all() {
            return new SortType[]{Alphabet, Distance};
        }

        public int getValue() {
            return value;
        }
    }

    public AppCompatActivity getAppCompatActivity() {
        return appCompatActivity;
    }

    public Sort getSelectedSort() {
        return selectedSort;
    }

    public SortListener getmListener() {
        return listener;
    }

    public void setAppCompatActivity(AppCompatActivity appCompatActivity) {
        this.appCompatActivity = appCompatActivity;
    }

    public void setDividerTopVisibility(int visibility) {
        if (dividerTopView != null) {
            dividerTopView.setVisibility(visibility);
        }
    }

    public void setSelectedSort(Sort selectedSort) {
        // The header is made visible and clickable even when null is passed. The title text only
        // changes for a non-null sort, so passing null keeps the previous text.
        showHeader();
        this.selectedSort = selectedSort;
        if (selectedSort != null && titleText != null) {
            titleText.setText(selectedSort.getTitle());
        }
    }

    public void setmListener(SortListener listener) {
        this.listener = listener;
    }

}
