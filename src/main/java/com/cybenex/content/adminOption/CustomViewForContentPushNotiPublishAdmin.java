/*
 * Builds the push-notification part of a publish form: a switch that shows or hides a message
 * area, a label with a red asterisk, and live length text for the message. initView inflates the
 * layout into this view, looks up the children, then wires the switch, touch and text listeners.
 * Callers read the message through getEtNotiPublishMsgText, which gives "" when the field
 * reference is null. The setters only swap references, so listeners stay attached to the views
 * found in initView.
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

public class CustomViewForContentPushNotiPublishAdmin extends LinearLayout {

    public TextView notiPublishTitle;

    public TextView confNotiMsg;
    public Switch notiPublishSwitch;
    public RelativeLayout parentSocialChannelLayout;
    public RelativeLayout notiPublishMsgLayout;
    public TextView notiMsgLengthText;
    public AppCompatEditText notiPublishMsgEditText;

    public CustomViewForContentPushNotiPublishAdmin(Context context, AttributeSet attrs) {
        super(context, attrs);
        try {
            // setContext must come before initView, which inflates with context; a null context
            // throws and leaves every child field null.
            setContext(context);
            initView(attrs);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Context context;

    /**
     * To set the context
     *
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
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, 0, 0);
        setLayoutParams(params);
        setOrientation(VERTICAL);

        View view = View.inflate(context, LayoutIds.layout_content_push_noti_publish, null);
        addView(view);

        // These lookups search this view's own tree, so they rely on addView having run first.
        notiPublishTitle = findViewById(IdRes.tvNotiPublishTitle);
        confNotiMsg = findViewById(IdRes.tvConfNotiMsg);
        notiPublishMsgEditText = findViewById(IdRes.etNotiPublishMsg);
        notiPublishSwitch = findViewById(IdRes.switchNotiPublish);
        parentSocialChannelLayout = findViewById(IdRes.rlParentSocialChannel);
        notiPublishMsgLayout = findViewById(IdRes.relNotiPublishMsg);
        // The asterisk label is set here, so a later setNotiConfigMessage replaces it with plain
        // text and no asterisk.
        String messageLabel = context.getResources().getString(StringIds.conf_noti_messages) + "*";
        confNotiMsg.setText(ThemeUtils.highlightText(messageLabel, "*", Color.RED));
        notiMsgLengthText = findViewById(IdRes.tvNotiMsgLength);

        // Both states share one tint, so the switch looks the same checked or not.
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
                // The listener reads notiPublishMsgLayout on each change; before the first change
                // the area keeps the visibility from the layout file.
                if (isChecked) {
                    notiPublishMsgLayout.setVisibility(View.VISIBLE);
                } else {
                    notiPublishMsgLayout.setVisibility(View.GONE);
                }
            }
        });
        // While focused, the field keeps the parent from intercepting touches so it can scroll its
        // own text. Lifting the finger hands interception back.
        notiPublishMsgEditText.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (notiPublishMsgEditText.hasFocus()) {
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
        notiPublishMsgEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each change hands the full new text and the length label to LocaleHelper; the
                // other two callbacks do nothing.
                LocaleHelper.updateLengthText(getContext(), s.toString(), notiMsgLengthText);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    public void setChecboxSelected(boolean value) {
        // Only checks the switch; false leaves it unchanged. A real change fires the listener and
        // shows the message area.
        if (value) {
            notiPublishSwitch.setChecked(true);
        }
    }

    /**
     * Method to set the Text of the TitleTextView
     *
     * @param value
     */
    public void setNotiPublishTitle(String value) {
        if (this.notiPublishTitle != null) {
            this.notiPublishTitle.setText(value);
        }
    }

    /**
     * Method to set the Text of the configuration message TextView
     *
     * @param value
     */
    public void setNotiConfigMessage(String value) {
        if (this.confNotiMsg != null) {
            this.confNotiMsg.setText(value);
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

    public String getEtNotiPublishMsgText() {
        // Gives "" when the field reference is null, as after a failed initView or a null passed
        // to setEtNotiPublishMsg.
        if (this.notiPublishMsgEditText != null) {
            return notiPublishMsgEditText.getText().toString();
        }
        return "";
    }

    public TextView getTvNotiPublishTitle() {
        return notiPublishTitle;
    }

    public void setTvNotiPublishTitle(TextView notiPublishTitle) {
        this.notiPublishTitle = notiPublishTitle;
    }

    public TextView getTvConfNotiMsg() {
        return confNotiMsg;
    }

    public void setTvConfNotiMsg(TextView confEmailMsg) {
        this.confNotiMsg = confEmailMsg;
    }

    public Switch getSwitchNotiPublish() {
        return notiPublishSwitch;
    }

    public void setSwitchNotiPublish(Switch notiPublishSwitch) {
        this.notiPublishSwitch = notiPublishSwitch;
    }

    public AppCompatEditText getEtNotiPublishMsg() {
        return notiPublishMsgEditText;
    }

    public void setEtNotiPublishMsg(AppCompatEditText emailMessageEditText) {
        // The touch and text listeners stay on the old field, but the touch listener now checks
        // this field's focus.
        this.notiPublishMsgEditText = emailMessageEditText;
    }
}
