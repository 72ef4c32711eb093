/*
 * Adds a layout listener that compares the visible window frame with the root height after each
 * layout, and tells the listener only when visibility flips.
 */
package keyboard;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;

/** Watches the activity's content for the soft keyboard taking a large part of the screen. */
public class KeyboardUtils {

    public static void setKeyboardVisibilityListener(Activity activity, KeyboardListener listener) {
        final View content = activity.findViewById(android.R.id.content);
        content.getViewTreeObserver().addOnGlobalLayoutListener(new android.view.ViewTreeObserver.OnGlobalLayoutListener() {
            private Boolean wasVisible;

            @Override
            public void onGlobalLayout() {
                Rect visible = new Rect();
                content.getWindowVisibleDisplayFrame(visible);
                int height = content.getRootView().getHeight();
                // The keyboard counts as open when more than 15% of the root height is hidden.
                // With a 2000 px root, a frame bottom of 1200 hides 800 px, which is above the 300
                // px limit.
                boolean isVisible = height > 0 && height - visible.bottom > height * 0.15;
                // The first layout always reports, since wasVisible starts null.
                if (wasVisible == null || wasVisible != isVisible) {
                    wasVisible = isVisible;
                    listener.onKeyboardVisibilityChanged(isVisible);
                }
            }
        });
    }
}
