package com.cybenex.customview;

import android.content.Context;
import android.util.AttributeSet;

/** An image that keeps its width and takes its height from the aspect ratio it is given. */
public class AspectRatioImageViewWithFixedWidth extends EventAspectRatioImage {

    public AspectRatioImageViewWithFixedWidth(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
