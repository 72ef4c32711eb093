/*
 * Crops the image to fill the view and clips drawing to an oval that spans the view's current
 * bounds.
 */
package com.cybenex.common.view;

import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;

import androidx.appcompat.widget.AppCompatImageView;

/** An image shown in a circle (a group's or a user's picture). */
public class MLRoundedImageView extends AppCompatImageView {

    public MLRoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_CROP);
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // The oval uses the full width and height, so a view that is not square gets an
                // ellipse, not a circle.
                outline.setOval(0, 0, view.getWidth(), view.getHeight());
            }
        });
        // Without clipping to the outline, the oval would only shape the shadow and the image
        // would still draw as a rectangle.
        setClipToOutline(true);
    }
}
