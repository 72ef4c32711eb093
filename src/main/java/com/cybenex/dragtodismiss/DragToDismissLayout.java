/*
 * A RelativeLayout that inflates a media row and lets the user drag its image container around
 * with a finger. Each touch event measures how far the container's center sits vertically from the
 * screen center and fades the root background by that amount. On release past a threshold it
 * notifies the DismissListener; otherwise it animates the container back to the origin. The screen
 * center and the maximum distance are measured once, at construction.
 */
package com.cybenex.dragtodismiss;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.helpers.IdRes;
import app.helpers.LayoutIds;

import utils.UiUtils;

public class DragToDismissLayout extends RelativeLayout {
    public DismissListener dragListener;
    /**
     * Grows with the vertical drag distance; above 150, a release counts as a dismiss.
     */
    public int dismissAlpha;
    public float offsetX, offsetY;
    public double centerX, centerY, maxDistance;

    public DragToDismissLayout(Context context) {
        super(context);
        initView(context);
    }

    /**
     * Scales by densityDpi over 160, e.g. 24 dp on a 480 dpi screen gives 24 × 3 = 72 px.
     */
    public static int dpToPx(float dp) {
        return Math.round(dp * (Resources.getSystem().getDisplayMetrics().densityDpi / 160f));
    }

    /**
     * Returns the status bar height only when it exceeds 24 dp, else 0; a missing resource also
     * gives 0.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        if (result > dpToPx(24))
            return result;
        else
            return 0;
    }

    public final void initView(final Context context) {
        LayoutInflater inflater = (LayoutInflater) this.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View row = inflater.inflate(LayoutIds.row_swipe_video, this, true);
        final View root = row.findViewById(IdRes.root);
        final View imageContainer = row.findViewById(IdRes.imageContainer);
        ImageView imageView = row.findViewById(IdRes.imageView);
        ImageView videoButton = row.findViewById(IdRes.playButton);
        root.getBackground().setAlpha(255);

        final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // centerY leaves out the system bars, and maxDistance is the center-to-corner diagonal;
        // e.g. width 1080, height 2400 and bars of 200 give 540, 1100 and about 1225.4.
        centerX = metrics.widthPixels / 2;

        centerY = (metrics.heightPixels - UiUtils.getSystemBarsHeight(context)) / 2;
        maxDistance = Math.hypot(centerX, centerY);

        root.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    // The background fades out as the image is dragged away from the vertical center
                    double curcenterX = imageContainer.getX() + imageContainer.getWidth() / 2;
                    double curcenterY = imageContainer.getY() + imageContainer.getHeight() / 2;
                    double curDist = Math.hypot(0.0, centerY - curcenterY);
                    // Integer math: with maxDistance 1225, a 720 px vertical offset gives 255 ×
                    // 720 = 183600, and 183600 / 1225 is 149, so the background alpha becomes 106
                    // and a release snaps back.
                    dismissAlpha = (int) (255 * curDist) / (int) maxDistance;
                    if (dismissAlpha < 255) {
                        root.getBackground().mutate();
                        root.getBackground().setAlpha(255 - dismissAlpha);
                    }

                    switch (event.getActionMasked()) {
                        case MotionEvent.ACTION_DOWN:
                            // Keeps the gap between finger and container, so MOVE holds the same
                            // grip point instead of jumping the container's corner to the finger.
                            offsetX = imageContainer.getX() - event.getRawX();
                            offsetY = imageContainer.getY() - event.getRawY();
                            imageContainer.getY();
                            break;
                        case MotionEvent.ACTION_MOVE:
                            imageContainer.animate().x(event.getRawX() + offsetX)
                                    .y(event.getRawY() + offsetY).setDuration(0).start();
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            // Dismiss when dragged far enough, otherwise snap back
                            if (dismissAlpha > 150) {
                                if (dragListener != null)
                                    dragListener.onDismiss();
                                return false;
                            } else {
                                // Snaps back to x 0, y 0 over 100 ms and restores a fully opaque
                                // background.
                                imageContainer.animate().x(0).y(0).setDuration(100).start();
                                root.getBackground().setAlpha(255);
                            }

                            return false;
                        default:
                            return false;

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reached after DOWN and MOVE, and after a caught exception, returning true so the
                // rest of the gesture keeps arriving here; up, cancel and other actions return
                // false.
                return true;
            }
        });
    }

    public void setDragListener(DismissListener listener) {
        dragListener = listener;
    }

    public interface DismissListener {
        void onDismiss();
    }
}
