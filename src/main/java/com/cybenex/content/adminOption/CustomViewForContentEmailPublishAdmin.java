/*
 * Builds the email part of a publish form: a switch that shows or hides the subject and message
 * area, labels with a red asterisk, and live length text for both fields. initView inflates the
 * layout into this view, looks up the children, then wires the switch, touch and text listeners,
 * which read the fields at event time. Callers read the entered subject and message through the
 * getters, which give "" when a field reference is null. The setters only swap references:
 * listeners stay attached to the views found in initView, while those that read a field, such as
 * the switch's, act on whatever it holds then.
 */
package com.cybenex.content.adminOption;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.widget.CompoundButtonCompat;
import app.helpers.IdRes;
import app.helpers.LayoutIds;
import app.helpers.StringIds;
import locale.LocaleHelper;
import theme.ThemeUtils;

public class CustomViewForContentEmailPublishAdmin extends LinearLayout {

    public TextView notiPublishTitle;
    public TextView confEmailMsg;
    public Switch notiPublishSwitch;
    public RelativeLayout parentSocialChannelLayout;
    public RelativeLayout emailPublishMsgLayout;
    public TextView emailSubjectLabel;
    public EditText emailSubjectEditText;
    public TextView emailMessageLabel;
    public AppCompatEditText emailMessageEditText;
    public TextView emailSubjectLengthText, emailMsgLengthText;

    public CustomViewForContentEmailPublishAdmin(Context context, AttributeSet attrs) {
        super(context, attrs);
        try {
            // setContext must come before initView, which inflates with context. A null context
            // throws, initView is skipped and every child field stays null.
            setContext(context);
            initView(attrs);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Context context;

    /**
     * To set the context
     * @param context
     * @throws NullPointerException
     */

    private void setContext(Context context) throws NullPointerException {
        if (context == null)
            throw new NullPointerException();
        try {
            this.context = context;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void initView(AttributeSet attrs) throws Exception {
        // Full width, content height and vertical, with the inflated layout added as a child
        // before any lookup.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, 0, 0);
        setLayoutParams(params);
        setOrientation(VERTICAL);

        View view = View.inflate(context, LayoutIds.layout_content_email_publish, null);
        addView(view);

        // These lookups search this view's own tree, so they find the children only because
        // addView ran first.
        notiPublishTitle = findViewById(IdRes.tvNotiPublishTitle);
        confEmailMsg = findViewById(IdRes.tvConfEmailMsg);
        notiPublishSwitch = findViewById(IdRes.switchNotiPublish);
        parentSocialChannelLayout = findViewById(IdRes.rlParentSocialChannel);
        emailPublishMsgLayout = findViewById(IdRes.relEmailPublishMsg);
        emailSubjectLabel = findViewById(IdRes.tvEmailSubject);
        emailSubjectEditText = findViewById(IdRes.emailSubjectEditText);
        emailMessageLabel = findViewById(IdRes.tvEmailMessage);
        emailMessageEditText = findViewById(IdRes.emailMessageEditText);
        emailSubjectLengthText = findViewById(IdRes.tvEmailSubjectLength);
        emailMsgLengthText = findViewById(IdRes.tvEmailMsgLength);

        // Both states get the same tint, so the switch looks the same checked and unchecked; a
        // ColorStateList is still what setButtonTintList takes.
        int[][] states = new int[][]{
                new int[]{-android.R.attr.state_checked}, // unchecked
                new int[]{android.R.attr.state_checked},  // checked
        };
        int[] colors = new int[]{ThemeUtils.getSwitchTintColor(context), ThemeUtils.getSwitchTintColor(context)};
        ColorStateList colorStateList = new ColorStateList(states, colors);
        CompoundButtonCompat.setButtonTintList(notiPublishSwitch, colorStateList);
        notiPublishSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton switchButton, boolean isChecked) {
                // The message area follows the switch only on a change; before the first change it
                // keeps whatever visibility the layout file gives. The listener reads
                // emailPublishMsgLayout each time, so a layout set with setRelEmailPublishMsg is
                // the one toggled.
                if (isChecked) {
                    emailPublishMsgLayout.setVisibility(View.VISIBLE);
                } else {
                    emailPublishMsgLayout.setVisibility(View.GONE);
                }
            }
        });

        confEmailMsg.setText(context.getResources().getString(StringIds.conf_email_message));
        // Each label gets a trailing asterisk, which is handed to highlightText together with red.
        String content = context.getResources().getString(StringIds.subject) + "*";
        emailSubjectLabel.setText(ThemeUtils.highlightText(content, "*", Color.RED));

        String messageLabel = context.getResources().getString(StringIds.message) + "*";
        emailMessageLabel.setText(ThemeUtils.highlightText(messageLabel, "*", Color.RED));
        // While the message field has focus, the parent is told not to intercept touches, so the
        // multi-line field scrolls its own text. Lifting the finger hands interception back.
        // Returning false lets the EditText handle every touch.
        emailMessageEditText.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // hasFocus is read from the field reference each time, so after
                // setEmailMessageEditText the focus of the new field decides.
                if (emailMessageEditText.hasFocus()) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_UP:
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                            break;
                    }
                }
                return false;
            }
        });

        emailSubjectEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each change passes the full new text and the subject's length label to
                // LocaleHelper; the before and after callbacks do nothing.
                LocaleHelper.updateLengthText(getContext(), s.toString(), emailSubjectLengthText);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        emailMessageEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same for the message field, with its own length label.
                LocaleHelper.updateLengthText(getContext(), s.toString(), emailMsgLengthText);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    public void setChecboxSelected(boolean value) {
        // Only checks the switch: false leaves it as it is, so this cannot uncheck it. A real
        // change fires the listener, which shows the message area.
        if (value) {
            notiPublishSwitch.setChecked(true);
        }
    }

    /**
     * Method to set the Text of the TitleTextView
     * @param value
     */
    public void setNotiPublishTitle(String value) {
        if (this.notiPublishTitle != null) {
            this.notiPublishTitle.setText(value);
        }
    }

    /**
     * Method to get the Text of the TitleTextView
     */
    public String getNotiPublishTitleText() {
        if (this.notiPublishTitle != null) {
            return notiPublishTitle.getText().toString();
        }
        return "";
    }

    /**
     * Returns "" when the field reference is null, as after a failed initView or a null passed to
     * the setter; an empty field gives "" as well.
     */
    public String getEmailMessageText() {
        if (this.emailMessageEditText != null) {
            return emailMessageEditText.getText().toString();
        }
        return "";
    }

    public String getEmailSubjectText() {
        if (this.emailSubjectEditText != null) {
            return emailSubjectEditText.getText().toString();
        }
        return "";
    }

    public RelativeLayout getRlParentSocialChannel() {
        return parentSocialChannelLayout;
    }

    public void setRlParentSocialChannel(RelativeLayout parentSocialChannelLayout) {
        this.parentSocialChannelLayout = parentSocialChannelLayout;
    }

    public RelativeLayout getRelEmailPublishMsg() {
        return emailPublishMsgLayout;
    }

    public void setRelEmailPublishMsg(RelativeLayout emailPublishMsgLayout) {
        this.emailPublishMsgLayout = emailPublishMsgLayout;
    }

    public TextView getTvNotiPublishTitle() {
        return notiPublishTitle;
    }

    public void setTvNotiPublishTitle(TextView notiPublishTitle) {
        this.notiPublishTitle = notiPublishTitle;
    }

    public TextView getTvConfEmailMsg() {
        return confEmailMsg;
    }

    public void setTvConfEmailMsg(TextView confEmailMsg) {
        this.confEmailMsg = confEmailMsg;
    }

    public Switch getSwitchNotiPublishTitle() {
        return notiPublishSwitch;
    }

    public void setSwitchNotiPublishTitle(Switch notiPublishSwitch) {
        // The new switch gets none of the tint or the listener set in initView.
        this.notiPublishSwitch = notiPublishSwitch;
    }

    public TextView getTvEmailSubject() {
        return emailSubjectLabel;
    }

    public void setTvEmailSubject(TextView emailSubjectLabel) {
        this.emailSubjectLabel = emailSubjectLabel;
    }

    public EditText getEmailSubjectEditText() {
        return emailSubjectEditText;
    }

    public void setEmailSubjectEditText(EditText emailSubjectEditText) {
        this.emailSubjectEditText = emailSubjectEditText;
    }

    public TextView getTvEmailMessage() {
        return emailMessageLabel;
    }

    public void setTvEmailMessage(TextView emailMessageLabel) {
        this.emailMessageLabel = emailMessageLabel;
    }

    public AppCompatEditText getEmailMessageEditText() {
        return emailMessageEditText;
    }

    public void setEmailMessageEditText(AppCompatEditText emailMessageEditText) {
        this.emailMessageEditText = emailMessageEditText;
    }
}
