package com.cybenex.dashboard.fragments;

import android.view.View;

import com.cybenex.dashboard.newmodels.appstylemodels.AppStyle;
import com.cybenex.dashboard.newmodels.menumodels.AppMenu;

import java.util.TimerTask;

/**
 * Posts a {@link MenuRefreshRunnable} to the UI thread of the fragment's activity each time it runs.
 */
public class MenuRefreshTask extends TimerTask {
    public final HomeFragment fragment;
    public final int position;
    public final AppMenu menu;
    public final AppStyle style;
    public final View view;

    /**
     * @param fragment {@link HomeFragment} that owns this task
     * @param position position of the menu
     * @param menu     {@link AppMenu} we are refreshing
     * @param style    {@link AppStyle} object
     * @param view     {@link View} used when no view is found at the position
     */
    public MenuRefreshTask(final HomeFragment fragment, final int position,
                    final AppMenu menu, final AppStyle style, final View view) {
        this.fragment = fragment;
        this.position = position;
        this.menu = menu;
        this.style = style;
        this.view = view;
    }

    @Override
    public void run() {
        // Timer runs this on its own background thread. Showing the sub menu touches views, which
        // Android allows only on the UI thread, so the work is posted there.
        fragment.getActivity().runOnUiThread(new MenuRefreshRunnable(this));
    }
}
