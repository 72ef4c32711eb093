/*
 * Inflates layout_profile_options into a vertical row and keeps its icon, title, error and divider
 * views in public fields. When built from XML, the styled attributes set the title appearance,
 * icon, icon visibility, title text and divider. Callers then change the title and error text
 * through the setters, and the error line shows only while it has text.
 */
package com.cybenex.dashboard.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.cybenex.R;

import app.helpers.IdRes;
import app.helpers.StyleIds;
import app.helpers.StyleableRes;

/**
 * A tappable option row of the profile screens: icon, title, error text and an optional bottom
 * divider, styled by the CustomProfileOptionsView attributes.
 */
public class CustomProfileOptionsView extends LinearLayout {

    public ImageView iconView;
    public TextView titleView;
    public TextView errorView;
    public View dividerView;

    public CustomProfileOptionsView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.VERTICAL);
        inflate(context, R.layout.layout_profile_options, this);
        iconView = findViewById(IdRes.ivOptionsIcon);
        titleView = findViewById(IdRes.tvOptionsTitle);
        errorView = findViewById(IdRes.tvOptionsError);
        dividerView = findViewById(IdRes.dividerView);
        if (attrs == null) {
            return;
        }
        // The default style attribute is 0, so Style_UserName_medium supplies any value the XML
        // leaves out.
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableRes.CustomProfileOptionsView, 0, StyleIds.Style_UserName_medium);
        try {
            titleView.setTextAppearance(a.getResourceId(StyleableRes.CustomProfileOptionsView_TitleStyle, StyleIds.Style_UserName_medium));
            iconView.setImageResource(a.getResourceId(StyleableRes.CustomProfileOptionsView_optionIcon, 0));
            // The icon is visible unless the attribute says false; hidden means INVISIBLE, not
            // GONE, so the icon still keeps its space in the row.
            iconView.setVisibility(a.getBoolean(StyleableRes.CustomProfileOptionsView_optionIconVisibility, true) ? VISIBLE : INVISIBLE);
            int title = a.getResourceId(StyleableRes.CustomProfileOptionsView_optionTitle, 0);
            // A missing title attribute reads as 0, which leaves whatever text the inflated layout
            // gave the title.
            if (title != 0) {
                titleView.setText(title);
            }
            setmShowDivider(a.getBoolean(StyleableRes.CustomProfileOptionsView_showBottomDivider, false));
        } finally {
            // Recycling in finally returns the TypedArray even if a setter throws; it must not be
            // read after this point.
            a.recycle();
        }
    }

    public void setmShowDivider(boolean show) {
        // GONE rather than INVISIBLE, so a hidden divider takes no height.
        dividerView.setVisibility(show ? VISIBLE : GONE);
    }

    public String getTitleText() {
        return titleView.getText().toString();
    }

    public TextView getTitleTextView() {
        return titleView;
    }

    public TextView getErrorTextView() {
        return errorView;
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    /** A null or empty message hides the error text. */
    public void setErrorMessage(String value) {
        errorView.setText(value);
        errorView.setVisibility(TextUtils.isEmpty(value) ? GONE : VISIBLE);
    }
}
