/*
 * A labelled input row that inflates one layout holding a title, a text field, a chip view and an
 * add icon. Callers choose whether the text field or the chips are visible, set or read the title
 * and the value, and style the title. Accessors expose the chip view and the icon so callers can
 * attach their own behaviour.
 */
package com.cybenex.content.adminOption;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.helpers.IdRes;
import app.helpers.LayoutIds;

public class CustomViewForTarget extends LinearLayout {
    public TextView tvLabel;
    public UserSegmentChipView chipsView;
    public Context context;
    public EditText etValue;
    public ImageView addImgView;

    /**
     * Exceptions during setup are printed and swallowed, leaving the child view fields null if the
     * inflate fails.
     */
    public CustomViewForTarget(Context context, AttributeSet attrs) {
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

    public UserSegmentChipView getChipsView() {
        return chipsView;
    }

    public EditText getEdtTextView() {
        return etValue;
    }

    public ImageView getAddImgView() {
        return addImgView;
    }

    public String getTitleText() {
        return tvLabel != null ? tvLabel.getText().toString() : "";
    }

    /**
     * Returns "" when the text field is missing instead of throwing.
     */
    public String getValueText() {
        return etValue != null ? etValue.getText().toString() : "";
    }

    public void initView(AttributeSet attrs) throws Exception {
        LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, 0, 0);
        this.setLayoutParams(params);
        this.setOrientation(VERTICAL);
        View v = inflate(context, LayoutIds.layout_customviewsubmitcontentadmin, null);
        addView(v);
        tvLabel = findViewById(IdRes.tvLabel);
        etValue = findViewById(IdRes.etValue);
        chipsView = findViewById(IdRes.chipsView);
        addImgView = findViewById(IdRes.addImgView);
    }

    /**
     * GONE also removes the field's space from the row, not just its drawing; unlike the text
     * getters, there is no null check here.
     */
    public void setTextView(boolean isEdtTextVisible) {
        if (isEdtTextVisible) {
            etValue.setVisibility(View.VISIBLE);
        } else {
            etValue.setVisibility(View.GONE);
        }
    }

    public void setAddImgView(ImageView addImgView) {
        this.addImgView = addImgView;
    }

    /**
     * Shows or removes the chip view; like setTextView, it does not check for null.
     */
    public void setChipsView(boolean isChipViewsVisible) {
        if (isChipViewsVisible) {
            chipsView.setVisibility(View.VISIBLE);
        } else {
            chipsView.setVisibility(View.GONE);
        }
    }

    /**
     * Replaces the reference only, so getValueText and setEdtTextViewValue then work on the new
     * view.
     */
    public void setEdtTextView(EditText edtTextView) {
        this.etValue = edtTextView;
    }

    public void setEdtTextViewValue(String value) {
        if (etValue != null) {
            etValue.setText(value);
        }
    }

    /**
     * API 23 and above use the one-argument setTextAppearance. Older versions need the form that
     * takes a Context.
     */
    public void setTitleTextAppearance(int appearanceId) {
        if (tvLabel != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                tvLabel.setTextAppearance(appearanceId);
            } else {
                tvLabel.setTextAppearance(context, appearanceId);
            }
        }
    }

    public void setTitle(String title) {
        if (tvLabel != null) {
            tvLabel.setText(title);
        }
    }
}
