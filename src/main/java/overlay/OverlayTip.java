/*
 * Holds one coach-mark tip as plain mutable properties: its display text, the preference key it is
 * recorded under, whether it has been shown, and the view it points at. Every field starts out
 * null or false until it is set.
 */
package overlay;

import android.view.View;

/**
 * One coach mark: a title and message pointing at a view, remembered as shown under its key.
 */
public class OverlayTip {

    private String title;
    private String message;
    private String key;
    /**
     * OverlayTipHelper.show drops tips with this flag set before it displays any.
     */
    private boolean shown;
    private View targetView;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public boolean isShown() {
        return shown;
    }

    public void setShown(boolean shown) {
        this.shown = shown;
    }

    public View getTargetView() {
        return targetView;
    }

    public void setTargetView(View targetView) {
        this.targetView = targetView;
    }
}
