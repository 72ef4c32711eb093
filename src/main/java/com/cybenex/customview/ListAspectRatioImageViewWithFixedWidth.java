package com.cybenex.customview;

import android.content.Context;
import android.util.AttributeSet;

/** The fixed-width aspect-ratio image as list rows and cover images use it. */
public class ListAspectRatioImageViewWithFixedWidth extends AspectRatioImageViewWithFixedWidth {

    public ListAspectRatioImageViewWithFixedWidth(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
