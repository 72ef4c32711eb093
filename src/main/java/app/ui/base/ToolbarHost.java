/*
 * Declares what a screen's toolbar host must provide: a navigation icon, title and subtitle given
 * by value or resource id, access to the menu and its inflater, a context and menu refresh. It
 * also keeps the host object passed at construction. A ToolbarListener set through setMenuListener
 * receives item selections and menu-prepared callbacks.
 */
package app.ui.base;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

public abstract class ToolbarHost<Host> {
    /**
     * Public and not final, so the value getHost returns can be replaced after construction.
     */
    public Host host;

    public ToolbarHost(Host host) {
        this.host = host;
    }

    public Host getHost() {
        return host;
    }

    public abstract void setNavigationIcon(Drawable icon);

    public abstract void setNavigationIconRes(int iconRes);

    public abstract void setTitle(CharSequence title);

    public abstract void setTitleRes(int titleRes);

    public abstract void setSubtitle(CharSequence subtitle);

    public abstract void setSubtitleRes(int subtitleRes);

    public abstract Menu getMenu();

    public abstract MenuInflater getMenuInflater();

    public abstract Context getContext();

    public abstract void onMenuPrepared();

    public abstract void invalidateMenu();

    public abstract void setMenuListener(ToolbarListener listener);

    public interface ToolbarListener {
        void onMenuItemSelected(MenuItem item);

        void onMenuPrepared();
    }
}
