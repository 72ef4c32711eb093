/*
 * Builds one dialog per activity and reuses it: create wraps the activity, setColor tints the
 * spinner, and show and hide can be called in any order or repeatedly, because each checks
 * isShowing first and the same dialog is shown again later.
 */
package loader;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.ProgressBar;

/**
 * The blocking progress spinner an activity shows while a request runs: a transparent dialog with
 * one indeterminate ProgressBar in the given colour.
 */
public class LoaderHelper {

    private final Dialog dialog;
    private final ProgressBar progressBar;

    private LoaderHelper(Activity activity) {
        progressBar = new ProgressBar(activity);
        progressBar.setIndeterminate(true);
        dialog = new Dialog(activity);
        // Back presses and outside taps cannot close it, so the spinner stays until hide is
        // called.
        dialog.setCancelable(false);
        dialog.setContentView(progressBar);
        // Only a dialog with a window gets the transparent background, leaving just the spinner
        // visible.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    public static LoaderHelper create(Activity activity) {
        return new LoaderHelper(activity);
    }

    public void setColor(int color) {
        progressBar.setIndeterminateTintList(ColorStateList.valueOf(color));
    }

    public void show() {
        // A second show while it is open does nothing.
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public void hide() {
        // hide on a closed loader does nothing.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }
}
