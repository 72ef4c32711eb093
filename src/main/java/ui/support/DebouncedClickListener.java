/*
 * Wraps click handlers so that a click within intervalMs of the last is dropped. Timing uses
 * SystemClock.elapsedRealtime, which does not change with the wall clock. View clicks and item
 * clicks share lastClickTime.
 */
package ui.support;

import android.os.SystemClock;
import android.view.View;
import android.widget.AdapterView;

public class DebouncedClickListener implements View.OnClickListener, AdapterView.OnItemClickListener {
    public long lastClickTime = 0;
    public int intervalMs = 500;

    public View.OnClickListener delegate;

    public DebouncedClickListener(View.OnClickListener delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onClick(View view) {
        long currentTime = SystemClock.elapsedRealtime();

        // A dropped view click still moves lastClickTime, so taps every 400 ms never reach the
        // delegate. Item clicks measure only from the last accepted click.
        if(currentTime - lastClickTime < intervalMs) {
            lastClickTime = currentTime;
            return;
        }

        lastClickTime = currentTime;
        delegate.onClick(view);

    }

    public AdapterView.OnItemClickListener itemDelegate;


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        long elapsedTime = SystemClock.elapsedRealtime();

        if (elapsedTime - lastClickTime < intervalMs) {
            return;
        } else {
            lastClickTime = SystemClock.elapsedRealtime();
            itemDelegate.onItemClick(parent, view, position, id);
        }

    }
}
