package com.cybenex.hechat.activities

import android.view.MenuItem
import u0.x_2

private class SearchMenuExpandListener : x_2.c_2 {
    /**
     * Returning true lets the menu item expand and collapse normally.
     */
    override fun onMenuItemActionExpand(menuItem: MenuItem): Boolean {
        return true
    }

    override fun onMenuItemActionCollapse(menuItem: MenuItem): Boolean {
        return true
    }
}
