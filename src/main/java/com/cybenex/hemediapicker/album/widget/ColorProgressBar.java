package com.cybenex.hemediapicker.album.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/** The picker's spinning progress indicator (shown while the caption screen loads). */
public class ColorProgressBar extends ProgressBar {

    public ColorProgressBar(Context context) {
        super(context);
    }

    public ColorProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
