/*
 * Builds a single-choice profile field from an attribute: the inflated layout supplies the label,
 * radio group, hint, visibility note and error line, and setData fills them in. Each option of the
 * attribute becomes a themed radio button. The button's view id is the option's id and its checked
 * state comes from the option, so the group's checked id leads back to an option. A call with a
 * non-empty option list rebuilds the buttons and replaces the earlier ones.
 */
package com.cybenex.settings.views;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.core.widget.CompoundButtonCompat;

import com.cybenex.users.newmodels.UserProfileAttribute;

import java.util.ArrayList;

import app.helpers.IdRes;
import app.helpers.LayoutIds;

import theme.ThemeUtils;

/**
 * Edit profile radio group display options.
 */
public class CustomEditProfileRadioGroup extends LinearLayout {

    /**
     * Holds the option list from the last setData call that had options.
     */
    private ArrayList<UserProfileAttribute> attributes = new ArrayList<>();
    private TextView label, errorMessage, visibleToEveryone, hintView;
    private RadioGroup radioGroup;
    /**
     * Set only when the constructor gets an Activity; buttons and the inflated layout are created
     * with it.
     */
    private Context context;

    /**
     * Instantiates a new Custom edit profile radio group.
     *
     * @param context the context
     * @param attrs   the attrs
     */
    public CustomEditProfileRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        setContext(context);
        initViews();
    }

    private void setContext(Context context) {
        try {
            if (context instanceof Activity) {
                this.context = (Activity) context;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Create radio button app compat radio button.
     *
     * @param attribute the attribute
     * @return the app compat radio button
     */
    public AppCompatRadioButton createRadioButton(UserProfileAttribute attribute) {
        AppCompatRadioButton radioButton = new AppCompatRadioButton(context);
        LayoutParams layoutParams = new LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
        // Margins are given as raw pixels, five on each side.
        layoutParams.setMargins(5, 5, 5, 5);
        radioButton.setLayoutParams(layoutParams);
        // The font is loaded from the app's assets each time a button is created.
        Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/notosans_regular.ttf");
        radioButton.setTypeface(tf);
        radioButton.setEnabled(true);
        if (!TextUtils.isEmpty(attribute.getName())) {
            radioButton.setText(attribute.getName());
        }
        // The option's id becomes the view id, which is what the RadioGroup reports as checked.
        radioButton.setId(attribute.getId());
        radioButton.setTextColor(Color.BLACK);
        radioButton.setHighlightColor(Color.BLACK);
        radioButton.setChecked(attribute.isSelected());
        // Both the checked and unchecked states get the same theme tint, so the colour doesn't
        // change on selection.
        ColorStateList colorStateList = new ColorStateList(
                new int[][]{
                        new int[]{-android.R.attr.state_checked},
                        new int[]{android.R.attr.state_checked}
                },
                new int[]{
                        ThemeUtils.getButtonTintColor(context),
                        ThemeUtils.getButtonTintColor(context),
                }
        );
        CompoundButtonCompat.setButtonTintList(radioButton, colorStateList);
        return radioButton;
    }

    /**
     * Init views.
     */
    public void initViews() {
        try {
            // The layout's children are looked up before the layout is added; a failure at any
            // step is printed, leaving the remaining views unset.
            View view = View.inflate(context, LayoutIds.layout_custom_radio_group, null);
            radioGroup = view.findViewById(IdRes.group);
            label = view.findViewById(IdRes.tvLabel);
            errorMessage = view.findViewById(IdRes.tvErrorMessage);
            hintView = view.findViewById(IdRes.tvHint);
            visibleToEveryone = view.findViewById(IdRes.tvVisibleToEveryone);
            errorMessage.setVisibility(GONE);
            addView(view);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Gets radio group.
     *
     * @return the radio group
     */
    public RadioGroup getRadioGroup() {
        return radioGroup;
    }

    /**
     * Gets tv label.
     *
     * @return the tv label
     */
    public TextView getTvLabel() {
        return label;
    }

    /**
     * Sets data.
     *
     * @param attribute the attribute
     */
    public void setData(UserProfileAttribute attribute) {
        try {
            if (label != null && !TextUtils.isEmpty(attribute.getName())) {
                // A required attribute's name gets " *" with a red-highlighted asterisk; a blank
                // name leaves the label as it was.
                if (attribute.isRequired()) {
                    String labelText = "";
                    if (!attribute.isRequired()) {
                        labelText = attribute.getName();
                    } else {
                        labelText = attribute.getName() + " *";
                    }
                    label.setText(ThemeUtils.highlightText(labelText, "*", Color.RED));
                } else {
                    label.setText(attribute.getName());
                }
            }
            // Buttons are rebuilt only for a non-empty option list; a null or empty list keeps the
            // current buttons.
            if (attribute.getOptions() != null && !attribute.getOptions().isEmpty()) {
                attributes = attribute.getOptions();
                radioGroup.removeAllViews();
                for (UserProfileAttribute option : attributes) {
                    // Options without a name get no button.
                    if (option.getName() != null && radioGroup != null) {
                        radioGroup.addView(createRadioButton(option));
                    }
                }
            }

            // A blank hint is cleared and hidden; the visibility note follows the attribute's
            // flag.
            if (!TextUtils.isEmpty(attribute.getHint())) {
                hintView.setText(attribute.getHint());
                hintView.setVisibility(VISIBLE);
            } else {
                hintView.setText("");
                hintView.setVisibility(GONE);
            }
            if (attribute.isVisibleToEveryone()) {
                visibleToEveryone.setVisibility(VISIBLE);
            } else {
                visibleToEveryone.setVisibility(GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets error.
     *
     * @param message the message
     */
    public void setError(String message) {
        // A null or empty message hides the error line; any other message is shown in it.
        if (TextUtils.isEmpty(message)) {
            errorMessage.setVisibility(GONE);
        } else {
            errorMessage.setVisibility(VISIBLE);
            errorMessage.setText(message);
        }
    }
}
