/*
 * Plain DrawerLayout subclass with no behaviour of its own: each constructor passes its arguments
 * straight to DrawerLayout, so it can be built in code or inflated from XML.
 */
package com.cybenex.dashboard.customviews;

import android.content.Context;
import android.util.AttributeSet;

import androidx.drawerlayout.widget.DrawerLayout;

/**
 * The side drawer that frames the app's screens.
 */
public class CustomDrawerLayout extends DrawerLayout {

    public CustomDrawerLayout(Context context) {
        super(context);
    }

    public CustomDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomDrawerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
