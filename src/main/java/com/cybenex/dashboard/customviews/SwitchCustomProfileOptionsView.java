/*
 * A compound view that inflates a row of icon, title, error text, switch and divider into a
 * vertical LinearLayout, styles it from XML attributes, and reports switch flips to an
 * OptionChangeListener. Which listener method fires depends on the tag stored on the title view
 * via setTag, so callers tag the row with TAG_BIRTHDAY or TAG_ANNIVERSARY and then call
 * setOptions. The switch's change handler is installed only when attributes were supplied. The
 * other members set the title, text style, error message and whether the switch is clickable.
 */
package com.cybenex.dashboard.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.helpers.IdRes;
import app.helpers.LayoutIds;
import app.helpers.StyleIds;
import app.helpers.StyleableRes;

public class SwitchCustomProfileOptionsView extends LinearLayout {

    /**
     * Only one of the two methods is called per flip, picked by the title view's tag; a row with
     * any other tag reports nothing.
     */
    public interface OptionChangeListener{
        void onBirthdayChanged(boolean isOn);
        void onAnniversaryChanged(boolean isOn);
    }

    public static String TAG_BIRTHDAY = "BIRTHDAY";
    public static String TAG_ANNIVERSARY = "ANNIVERSARY";

    public Context context;
    public ImageView iconView;
    public TextView titleView;
    public TextView errorView;
    public Switch toggle;

    public View dividerView;

    public RelativeLayout milestoneView;

    public OptionChangeListener listener;

    public SwitchCustomProfileOptionsView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Any failure during setup is printed and swallowed, so the view can end up only partly
        // built with some child fields null.
        try {
            setContext(context);
            applyAttributes(attrs);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void setContext(Context context) throws NullPointerException {
        if (context == null) {
            throw new NullPointerException();
        }
        try{
            this.context = context;
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Inflation and the findViewById lookups must come before the attribute block, which writes
     * into those child views.
     */
    public void applyAttributes(AttributeSet attrs) throws Exception {
        LayoutParams lparams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lparams.setMargins(0, 0, 0, 0);
        setLayoutParams(lparams);
        setOrientation(LinearLayout.VERTICAL);
        addView(inflate(context, LayoutIds.layout_expandable_profile_options, null));
        milestoneView = findViewById(IdRes.milestone_view);
        titleView = findViewById(IdRes.tvOptionsTitle);
        errorView = findViewById(IdRes.tvOptionsError);
        iconView = findViewById(IdRes.ivOptionsIcon);
        toggle = findViewById(IdRes.aSwitch);
        dividerView = findViewById(IdRes.dividerView);
        // With null attrs the method returns here, so the switch never gets a change handler and
        // the listener given to setOptions is never called.
        if (attrs == null) {
            return;
        }
        // Style_UserName_medium is the default style resource, used for any attribute the XML
        // leaves unset.
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableRes.CustomProfileOptionsView, 0, StyleIds.Style_UserName_medium);
        try {
            // On API 23 and up the fallback style is Style_UserName_medium; below that the
            // fallback is 0.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                titleView.setTextAppearance(a.getResourceId(StyleableRes.CustomProfileOptionsView_TitleStyle, StyleIds.Style_UserName_medium));
            } else {
                titleView.setTextAppearance(context, a.getResourceId(StyleableRes.CustomProfileOptionsView_TitleStyle, 0));
            }
            iconView.setImageResource(a.getResourceId(StyleableRes.CustomProfileOptionsView_optionIcon, 0));
            if(a.getBoolean(StyleableRes.CustomProfileOptionsView_optionIconVisibility,true)){
                iconView.setVisibility(VISIBLE);
            }else{
                // INVISIBLE rather than GONE keeps the icon's space, so the title stays in the
                // same place when the icon is hidden.
                iconView.setVisibility(INVISIBLE);
            }
            titleView.setText(a.getText(StyleableRes.CustomProfileOptionsView_optionTitle));
            // The divider is hidden by default and shown only when showBottomDivider is true.
            if (a.getBoolean(StyleableRes.CustomProfileOptionsView_showBottomDivider, false)){
                dividerView.setVisibility(VISIBLE);
            }else{
                dividerView.setVisibility(GONE);
            }
            toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // setOptions changes the checked state before the listener is assigned
                    if (listener == null) {
                        return;
                    }
                    if(titleView.getTag()!=null && titleView.getTag().equals(TAG_BIRTHDAY)){
                        listener.onBirthdayChanged(isChecked);
                    }else if(titleView.getTag()!=null && titleView.getTag().equals(TAG_ANNIVERSARY)){
                        listener.onAnniversaryChanged(isChecked);
                    }
                }
            });
        } finally {
            // Recycling in finally returns the TypedArray even if applying an attribute throws.
            a.recycle();
        }
    }

    /**
     * The checked state is set before the listener is stored, so on the first call no listener
     * exists yet and the initial state is not reported as a change.
     */
    public void setOptions(boolean checked, OptionChangeListener listener){
        this.toggle.setChecked(checked);
        this.listener = listener;
    }

    public TextView getErrorTextView() {
        return errorView;
    }

    public void setToggleClickable(boolean clickable){
        if(toggle!=null){
            toggle.setClickable(clickable);
        }
    }

    public String getTitleText() {
        // Returns an empty string when the title view was never found.
        return titleView != null ? titleView.getText().toString() : "";
    }

    public TextView getTitleTextView() {
        return titleView;
    }

    public void setErrorMessage(String value) {
        // isEmpty treats both null and "" as no error, which collapses the error line with GONE.
        if (!TextUtils.isEmpty(value)) {
            errorView.setVisibility(VISIBLE);
            errorView.setText(value);
        } else {
            errorView.setVisibility(GONE);
        }
    }

    /**
     * The tag goes on the title view, not on this layout, because that is where the switch handler
     * reads it.
     */
    public void setTag(String tag){
        if(titleView!=null)
            titleView.setTag(tag);
    }

    public void setTitle(String title){
        if(titleView!=null)
            titleView.setText(title);
    }

    /**
     * The argument is a style resource id, applied with the same API-level split as in
     * applyAttributes.
     */
    public void setTitleTextAppearance(int shapeAppearanceMedium) {
        if(titleView!=null)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                titleView.setTextAppearance(shapeAppearanceMedium);
            } else {
                titleView.setTextAppearance(context, shapeAppearanceMedium);
            }
    }
}
