/*
 * Lets the normal measure run, then, when a positive width-to-height ratio is set, replaces the
 * height with the measured width divided by that ratio.
 */
package com.cybenex.customview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/** An image whose height follows its width by a width-to-height ratio (0 or less: as measured). */
public class EventAspectRatioImage extends AppCompatImageView {

    private double aspectRatio;

    public EventAspectRatioImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAspectRatio(double aspectRatio) {
        this.aspectRatio = aspectRatio;
        // Asks for a new layout so that the new ratio is used at the next measure.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (aspectRatio > 0) {
            // For example, a width of 300 with a ratio of 1.5 gives a height of 200; the height is
            // rounded to the nearest pixel.
            setMeasuredDimension(getMeasuredWidth(), (int) Math.round(getMeasuredWidth() / aspectRatio));
        }
    }
}
