/*
 * Action-expand listener that returns true for both expand and collapse, so the search item is
 * always allowed to open and close.
 */
package com.cybenex.hechat.activities

import android.view.MenuItem
import androidx.core.view.MenuItemCompat

class SearchMenuExpandListener : MenuItemCompat.OnActionExpandListener {
    override fun onMenuItemActionExpand(menuItem: MenuItem): Boolean {
        return true
    }

    override fun onMenuItemActionCollapse(menuItem: MenuItem): Boolean {
        return true
    }
}
