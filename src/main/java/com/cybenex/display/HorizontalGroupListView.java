/*
 * Displays a list of HubDisplayGroup entries through a LocationSearchAdapter, laid out as a
 * four-column grid when the scroll attribute equals OrientationHelper.VERTICAL and as a horizontal
 * row otherwise. The scroll and deletable attributes are read once at construction. Nothing shows
 * until bindGroups or setRecognizedUserList installs an adapter and layout manager. When
 * deletable, the adapter reports deletions back to this view, which removes the entry from its
 * bound list, hides itself once the list is empty and then passes the event on to the listener
 * given to bindGroups.
 */
package com.cybenex.display;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.feed.adapters.LocationSearchAdapter;
import app.helpers.StyleableRes;

import com.cybenex.display.model.HubDisplayGroup;
import com.cybenex.interactions.NewInteraction.customview.HorizontalLocationListView;
import com.cybenex.util.Utilities;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a list of display groups, either as a horizontal row or as a grid, optionally deletable.
 */
public class HorizontalGroupListView extends RecyclerView implements LocationSearchAdapter.LocationDeleteListener {
    /**
     * The list the adapter was built with; deletions remove entries from this same list object.
     */
    public List<HubDisplayGroup> groups;
    public LocationSearchAdapter adapter;
    /**
     * Defaults to 2 when the attribute is absent, which is not OrientationHelper.VERTICAL (1), so
     * the default layout is a horizontal row.
     */
    public int scrollMode;
    public boolean deletable;
    /**
     * Only bindGroups sets this; setRecognizedUserList leaves any earlier listener in place.
     */
    public LocationSearchAdapter.LocationDeleteListener listener;


    public HorizontalGroupListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HorizontalGroupListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs, context);
    }

    private void readAttributes(AttributeSet attrs, Context context) {
        // The TypedArray must be recycled once both values are read, as done just below.
        TypedArray styledAttr = context.obtainStyledAttributes(attrs, StyleableRes.RecognizedUserView);
        this.scrollMode = styledAttr.getInt(StyleableRes.RecognizedUserView_scroll, 2);
        this.deletable = styledAttr.getBoolean(StyleableRes.RecognizedUserView_isDeletable, false);
        styledAttr.recycle();

        // Starts empty so getLocationList and onLocationDelete have a list before any bind call.
        groups = new ArrayList<>();


    }


    @Override
    public void onLocationDelete(int position, HubDisplayGroup group) {
        try {
            // Skips removal when the position is past the end, e.g. size 3 and position 3; a
            // negative position throws in remove and is caught below.
            if (groups != null && groups.size() > position) {
                groups.remove(position);
                if (groups.size() == 0)
                    setVisibility(View.GONE);
                else
                    setVisibility(View.VISIBLE);
            }
            // The outer listener is told about the deletion even when the bounds check skipped the
            // removal.
            if (listener != null){
                listener.onLocationDelete(position, group);
            }


        } catch (Exception e) {
            // Failures are only logged; the delete event is not retried or rethrown.
            Utilities.Log(String.format("Class name : %1$s, %2$s", HorizontalLocationListView.class.getName(), e.getMessage()));

        }
    }

    /**
     * Returns the live bound list, so callers see and can change the view's data; it substitutes a
     * new empty list when a null list was bound.
     */
    public List<HubDisplayGroup> getLocationList() {
        return groups == null ? new ArrayList<>() : groups;
    }

    /**
     * The adapter is attached and refreshed before the layout manager is chosen, and this view
     * registers as the adapter's delete listener only when deletable.
     */
    public void bindGroups(List<HubDisplayGroup> defaultList,
                           LocationSearchAdapter.LocationDeleteListener listener) {
        this.listener = listener;
        this.groups = defaultList;
        adapter = new LocationSearchAdapter(defaultList, deletable);
        setAdapter(adapter);
        adapter.notifyDataSetChanged();

        if (deletable)
            adapter.setListener(this);
        // VERTICAL gives a four-column grid; every other value, including the default, gives a
        // non-reversed horizontal row.
        if (scrollMode == OrientationHelper.VERTICAL)
            setLayoutManager(new GridLayoutManager(getContext(), 4));
        else
            setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));

        try {
            if (adapter != null) {
                // Moves to the last item once the adapter is in place.
                scrollToPosition(adapter.getItemCount() - 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Utilities.Log(e);
        }

    }

    /**
     * Rebinds the list like bindGroups but keeps the current listener and does not scroll to the
     * end.
     */
    public void setRecognizedUserList(List<HubDisplayGroup> defaultList) {
        this.groups = defaultList;
        adapter = new LocationSearchAdapter(defaultList, deletable);
        setAdapter(adapter);
        adapter.notifyDataSetChanged();
        if (deletable)
            adapter.setListener(this);
        if (scrollMode == OrientationHelper.VERTICAL)
            setLayoutManager(new GridLayoutManager(getContext(), 4));
        else
            setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));

    }



}
