package app.listeners2;

import android.view.View;

/**
 * A view click listener decorator that forwards a click to the wrapped listener only
 * when it comes within 500 ms of the previous click.
 */
public class DebouncedClickListener implements View.OnClickListener {
    public final View.OnClickListener delegate;
    public long lastClickTime;

    public DebouncedClickListener(View.OnClickListener listener) {
        delegate = listener;
    }

    @Override
    public void onClick(View view) {
        // lastClickTime starts at 0 and is updated on every click, forwarded or not. For example,
        // of two clicks 300 ms apart, the second is forwarded.
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastClickTime <= 500)
            delegate.onClick(view);
        lastClickTime = currentTime;
    }
}
