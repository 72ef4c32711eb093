/*
 * A labelled toggle row: it inflates the switch-item layout, keeps its label and switch, and gives
 * the switch thumb the theme tint. Callers set the label, read it back and turn the switch on
 * through the accessors.
 */
package com.cybenex.content.adminOption;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import app.helpers.IdRes;
import app.helpers.LayoutIds;
import theme.ThemeUtils;

public class CustomViewForSettingsContentAdmin extends LinearLayout {
    public TextView tvLabel;
    public Context context;
    public Switch settingsSwitch;
    public RelativeLayout rlParentSocialChannel;

    /**
     * Exceptions during setup are printed and swallowed, so a failed inflate leaves tvLabel and
     * settingsSwitch null.
     */
    public CustomViewForSettingsContentAdmin(Context context, AttributeSet attrs) {
        super(context, attrs);
        try {
            setContext(context);
            initView(attrs);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null context throws here, and the constructor's catch then skips initView.
     */
    private void setContext(Context context) throws NullPointerException {
        if (context == null) {
            throw new NullPointerException();
        }
        try {
            this.context = context;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void initView(AttributeSet attrs) throws Exception {
        LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, 0, 0);
        this.setLayoutParams(params);
        this.setOrientation(VERTICAL);
        View v = inflate(context, LayoutIds.layout_switch_item, null);
        addView(v);

        tvLabel = findViewById(IdRes.tvSocialChannel);
        // The switch is looked up by the id rbAnswer.
        settingsSwitch = findViewById(IdRes.rbAnswer);
        rlParentSocialChannel = findViewById(IdRes.rlParentSocialChannel);

        // The same tint is used for checked and unchecked, so the thumb color does not change on
        // toggle.
        final int colors[] = new int[]{
                ThemeUtils.getTintColor(context),
                ThemeUtils.getTintColor(context)
        };

        final int[][] states = new int[][]{
                new int[]{-android.R.attr.state_checked},
                new int[]{android.R.attr.state_checked}
        };

        final ColorStateList colorList = new ColorStateList(states, colors);
        settingsSwitch.setThumbTintList(colorList);
    }

    public Switch getSettingsSwitch() {
        return settingsSwitch;
    }

    public String getTitleText() {
        return tvLabel != null ? tvLabel.getText().toString() : "";
    }

    public TextView getTvLabel() {
        return tvLabel;
    }

    /**
     * Only turns the switch on; false leaves its state unchanged, and a null switch from a failed
     * init throws here.
     */
    public void setChecboxSelected(boolean isSelected) {
        if (isSelected) {
            settingsSwitch.setChecked(true);
        }
    }

    /**
     * Replaces the reference only; the thumb tint stays on the inflated switch.
     */
    public void setSettingsSwitch(Switch settingsSwitch) {
        this.settingsSwitch = settingsSwitch;
    }

    public void setTitle(String title) {
        if (tvLabel != null) {
            tvLabel.setText(title);
        }
    }

    public void setTvLabel(TextView tvLabel) {
        this.tvLabel = tvLabel;
    }
}
