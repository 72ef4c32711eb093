/*
 * Receives menu events: a selected index, or an action type with its menu item.
 */
package app.menu;

import com.cybenex.dashboard.newmodels.menumodels.AppMenu;

public interface MenuCallback
{
    void onIndexSelected(int index);
    void onMenuAction(String actionType, AppMenu item);
}
