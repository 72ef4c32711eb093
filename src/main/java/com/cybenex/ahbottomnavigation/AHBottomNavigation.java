/*
 * Draws a horizontal bar of equal-width text tabs built from NavigationItem titles, each in a cell
 * with a hidden red dot badge at its top end. currentItem, the colours, titleState and forceTint
 * are the shared state that refresh turns into each tab's text and colour, and every setter that
 * changes them calls refresh. setCurrentItem, used by taps and by callers, updates the state,
 * refreshes, then tells the listener whether the tab was already current.
 */
package com.cybenex.ahbottomnavigation;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import navigation.NavigationItem;

/**
 * The dashboard's bottom bar: one titled tab per item, the current one in the accent colour, and
 * a badge dot per tab. Selecting a tab (by tap or setCurrentItem) tells the listener whether it
 * was already the current one.
 */
public class AHBottomNavigation extends LinearLayout {

    public enum TitleState {
        ALWAYS_SHOW, SHOW_WHEN_ACTIVE, ALWAYS_HIDE
    }

    public interface OnTabSelectedListener {
        boolean onTabSelected(int position, boolean wasSelected);
    }

    private final ArrayList<NavigationItem> items = new ArrayList<>();
    private final List<TextView> tabs = new ArrayList<>();
    private final List<TextView> badges = new ArrayList<>();
    private OnTabSelectedListener listener;
    /**
     * -1 until a tab is chosen, and again after removeAllItems; while it is -1, no tab takes the
     * accent colour.
     */
    private int currentItem = -1;
    private int accentColor = Color.BLUE;
    private int inactiveColor = Color.GRAY;
    private TitleState titleState = TitleState.ALWAYS_SHOW;
    private boolean tapsEnabled = true;
    private boolean forceTint;

    public AHBottomNavigation(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void addItems(List<NavigationItem> newItems) {
        for (NavigationItem item : newItems) {
            // The index is the list size before adding, so items appended by a later call continue
            // the numbering: with 3 tabs, the next two get 3 and 4.
            final int position = items.size();
            items.add(item);
            FrameLayout cell = new FrameLayout(getContext());
            TextView tab = new TextView(getContext());
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(8, 24, 8, 24);
            tab.setOnClickListener(v -> {
                if (tapsEnabled) {
                    setCurrentItem(position);
                }
            });
            TextView badge = new TextView(getContext());
            badge.setText("\u25CF");
            badge.setTextColor(Color.RED);
            badge.setVisibility(GONE);
            cell.addView(tab, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            cell.addView(badge, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
            // Width 0 with weight 1 gives every cell an equal share of the bar.
            addView(cell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            tabs.add(tab);
            badges.add(badge);
        }
        refresh();
    }

    public void removeAllItems() {
        items.clear();
        tabs.clear();
        badges.clear();
        removeAllViews();
        // The reset is not reported to the listener.
        currentItem = -1;
    }

    /**
     * Returns the list itself, and changing it does not add or remove tabs.
     */
    public ArrayList<NavigationItem> getItems() {
        return items;
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int position) {
        // An out-of-range position is ignored without calling the listener.
        if (position < 0 || position >= items.size()) {
            return;
        }
        // Tapping the current tab again reports wasSelected true, which lets the listener tell a
        // reselect from a switch. The listener's boolean result is not used here.
        boolean wasSelected = position == currentItem;
        currentItem = position;
        refresh();
        if (listener != null) {
            listener.onTabSelected(position, wasSelected);
        }
    }

    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        this.listener = listener;
    }

    /** The current tab's colour and the others'. */
    public void setColors(int accentColor, int inactiveColor) {
        this.accentColor = accentColor;
        this.inactiveColor = inactiveColor;
        refresh();
    }

    public void setAccentColor(int accentColor) {
        this.accentColor = accentColor;
        refresh();
    }

    /** Whether the tabs that are not current take the inactive colour (else the text default). */
    public void setForceTint(boolean forceTint) {
        this.forceTint = forceTint;
        refresh();
    }

    public void setTitleState(TitleState titleState) {
        this.titleState = titleState;
        refresh();
    }

    public void setBadgeVisible(boolean visible, int position) {
        if (position >= 0 && position < badges.size()) {
            badges.get(position).setVisibility(visible ? VISIBLE : GONE);
        }
    }

    @Override
    public void setClickable(boolean clickable) {
        super.setClickable(clickable);
        // Only taps are blocked; setCurrentItem called from code still switches tabs.
        tapsEnabled = clickable;
    }

    private void refresh() {
        for (int i = 0; i < tabs.size(); i++) {
            boolean current = i == currentItem;
            // Example: with SHOW_WHEN_ACTIVE and currentItem 1, only tab 1 shows its title and the
            // others are blank; ALWAYS_HIDE blanks every tab.
            boolean titled = titleState == TitleState.ALWAYS_SHOW || (titleState == TitleState.SHOW_WHEN_ACTIVE && current);
            tabs.get(i).setText(titled ? items.get(i).getTitle() : "");
            // Tabs other than the current one are black unless forceTint is on.
            tabs.get(i).setTextColor(current ? accentColor : forceTint ? inactiveColor : Color.BLACK);
        }
    }
}
