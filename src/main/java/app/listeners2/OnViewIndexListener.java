/*
 * Callback interface that reports a View together with an int index.
 */
package app.listeners2;

import android.view.View;

public interface OnViewIndexListener {
    void onViewIndex(View view, int index);
}
