/*
 * Displays a list of HubDisplaySetting entries through a SettingSearchAdapter, as a four-column
 * grid when the scroll attribute equals OrientationHelper.VERTICAL and as a horizontal row
 * otherwise. The scroll and deletable attributes are read once when the view is built.
 * bindSettings or setRecognizedUserList must run before anything is shown. In deletable mode the
 * adapter calls back into this view, which drops the entry from its bound list, goes GONE when the
 * list is empty and then forwards the event to the listener set by bindSettings.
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

import app.feed.adapters.SettingSearchAdapter;
import app.helpers.StyleableRes;

import com.cybenex.display.model.HubDisplaySetting;
import com.cybenex.interactions.NewInteraction.customview.HorizontalLocationListView;
import com.cybenex.util.Utilities;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a list of display settings, either as a horizontal row or as a grid, optionally deletable.
 */
public class HorizontalSettingListView extends RecyclerView implements SettingSearchAdapter.SettingDeleteListener {
    /**
     * Same list object handed to the adapter, so removals here change the adapter's data.
     */
    public List<HubDisplaySetting> settings;
    public SettingSearchAdapter adapter;
    /**
     * Default 2 matches neither orientation constant, so unless the layout sets VERTICAL (1) the
     * view is a horizontal row.
     */
    public int scrollMode;
    public boolean deletable;
    /**
     * Set only by bindSettings; setRecognizedUserList keeps the previous value.
     */
    public SettingSearchAdapter.SettingDeleteListener listener;


    public HorizontalSettingListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HorizontalSettingListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs, context);
    }

    private void readAttributes(AttributeSet attrs, Context context) {
        // Both attributes come from the RecognizedUserView styleable, and the array is recycled
        // right after reading.
        TypedArray styledAttr = context.obtainStyledAttributes(attrs, StyleableRes.RecognizedUserView);
        this.scrollMode = styledAttr.getInt(StyleableRes.RecognizedUserView_scroll, 2);
        this.deletable = styledAttr.getBoolean(StyleableRes.RecognizedUserView_isDeletable, false);
        styledAttr.recycle();

        // Empty list until bound, so deletes and getLocationList work before binding.
        settings = new ArrayList<>();


    }

    @Override
    public void onSettingDelete(int position, HubDisplaySetting setting) {
        try {
            // Removal happens only when position is below the size, e.g. position 2 in a list of
            // 3; a negative position throws and is caught below.
            if (settings != null && settings.size() > position) {
                settings.remove(position);
                if (settings.size() == 0)
                    setVisibility(View.GONE);
                else
                    setVisibility(View.VISIBLE);
            }
            // Forwarded whether or not an entry was actually removed.
            if (listener != null){
                listener.onSettingDelete(position, setting);
            }

        } catch (Exception e) {
            // Any failure is logged and swallowed.
            Utilities.Log(String.format("Class name : %1$s, %2$s", HorizontalLocationListView.class.getName(), e.getMessage()));

        }
    }

    /**
     * Hands back the live bound list rather than a copy; a null bound list yields a fresh empty
     * list.
     */
    public List<HubDisplaySetting> getLocationList() {
        return settings == null ? new ArrayList<>() : settings;
    }

    /**
     * Order: store listener and list, attach and refresh the adapter, hook deletions back to this
     * view when deletable, pick the layout manager, then scroll to the end.
     */
    public void bindSettings(List<HubDisplaySetting> defaultList,
                             SettingSearchAdapter.SettingDeleteListener listener) {
        this.listener = listener;
        this.settings = defaultList;
        adapter = new SettingSearchAdapter(defaultList, deletable);
        setAdapter(adapter);
        adapter.notifyDataSetChanged();
        if (deletable)
            adapter.setListener(this);
        // VERTICAL selects a four-column grid; every other value selects a horizontal row.
        if (scrollMode == OrientationHelper.VERTICAL)
            setLayoutManager(new GridLayoutManager(getContext(), 4));
        else
            setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));

        try {
            if (adapter != null) {
                // Brings the last item into view after binding.
                scrollToPosition(adapter.getItemCount() - 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Utilities.Log(e);
        }

    }

    /**
     * Same binding as bindSettings without changing the listener or scrolling.
     */
    public void setRecognizedUserList(List<HubDisplaySetting> defaultList) {
        this.settings = defaultList;
        adapter = new SettingSearchAdapter(defaultList, deletable);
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
