package com.cybenex.dashboard.fragments;

import android.view.View;

import com.cybenex.dashboard.newmodels.menumodels.AppMenu;

import java.util.ArrayList;

/**
 * Shows the sub menu of the task's menu, anchored to the view found at the task's
 * position or, if there is none, to the task's own view.
 * <p>
 * Posted to the UI thread by {@link MenuRefreshTask}.
 */
public class MenuRefreshRunnable implements Runnable {
    public final MenuRefreshTask task;

    public MenuRefreshRunnable(MenuRefreshTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        // Any failure while finding the view or showing the sub menu is reported to the fragment.
        // Nothing is thrown on the UI thread.
        try {
            View menuView = task.fragment.getHorizontalLayoutManager().findViewByPosition(task.position);
            ArrayList<AppMenu> subMenus = task.menu.getSubmenus();
            task.fragment.showSubMenuFor(
                    subMenus, task.style, menuView == null ? task.view : menuView
            );
        } catch (Exception e) {
            // catch-all
            task.fragment.reportGenericError(e);
        }

    }
}
