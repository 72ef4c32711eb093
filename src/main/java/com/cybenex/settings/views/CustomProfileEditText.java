/*
 * Builds a form field in code: label, input, a hint line shown only while focused and non-empty,
 * and a red error line. setData stores the attribute and takes the label, enabled state, starting
 * text, hint and keyboard type from it. The key-based validate reads whether the field is required
 * from that stored attribute, and treats the field as required when setData has not run yet. Both
 * validate overloads show their error on this field, or clear it on success.
 */
package com.cybenex.settings.views;

import android.content.Context;
import android.graphics.Color;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cybenex.users.newmodels.UserProfileAttribute;

import app.helpers.StringIds;

/**
 * A labelled text field of a form (profile, password, key request): label, input, hint and the
 * error line under it. setData fills it from the field's attribute; validate checks it and shows
 * the error.
 */
public class CustomProfileEditText extends LinearLayout {

    private final TextView label;
    private final EditText editText;
    private final TextView hintView;
    private final TextView errorMessage;
    /**
     * Null until setData; the key-based validate reads isRequired from it.
     */
    private UserProfileAttribute attribute;

    public CustomProfileEditText(Context context) {
        this(context, null);
    }

    public CustomProfileEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        label = new TextView(context);
        editText = new EditText(context);
        hintView = new TextView(context);
        errorMessage = new TextView(context);
        errorMessage.setTextColor(Color.RED);
        errorMessage.setVisibility(GONE);
        hintView.setVisibility(GONE);
        addView(label);
        addView(editText);
        addView(hintView);
        addView(errorMessage);
    }

    public void setData(UserProfileAttribute attribute) {
        this.attribute = attribute;
        // An empty label falls back to the title.
        String title = !TextUtils.isEmpty(attribute.getLabel()) ? attribute.getLabel() : attribute.getTitle();
        // The star is appended with no space, e.g. "Phone*", and only to a non-empty title.
        label.setText(attribute.isRequired() && !TextUtils.isEmpty(title) ? title + "*" : title);
        editText.setEnabled(attribute.isEditable());
        // An empty value leaves the input as it was, so a second setData with an empty value does
        // not clear typed text.
        if (!TextUtils.isEmpty(attribute.getValue())) {
            editText.setText(attribute.getValue());
        }
        // Likewise an empty hint keeps any earlier hint text, which setFocused then still shows.
        if (!TextUtils.isEmpty(attribute.getHint())) {
            hintView.setText(attribute.getHint());
        }
        // The field type is only the fallback when the type is empty; a type of PHONE or TEXTAREA
        // wins over the key checks below, so a key "email" with type PHONE gets the phone
        // keyboard.
        String type = !TextUtils.isEmpty(attribute.getType()) ? attribute.getType() : attribute.getFieldType();
        if ("PHONE".equalsIgnoreCase(type)) {
            editText.setInputType(InputType.TYPE_CLASS_PHONE);
        } else if ("TEXTAREA".equalsIgnoreCase(type)) {
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        } else if ("email".equals(attribute.getKey())) {
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        } else if (attribute.getKey() != null && attribute.getKey().contains("password")) {
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
    }

    public EditText getEditText() {
        return editText;
    }

    public TextView getHintTextView() {
        return hintView;
    }

    public String getText() {
        // Trimmed, so "  ab " is returned as "ab".
        return editText.getText().toString().trim();
    }

    public void setError(String error) {
        errorMessage.setText(error);
        errorMessage.setVisibility(TextUtils.isEmpty(error) ? GONE : VISIBLE);
    }

    public void setFocused(boolean focused) {
        // Shown only when focused and the hint has text, so an attribute without a hint never
        // shows an empty line.
        hintView.setVisibility(focused && !TextUtils.isEmpty(hintView.getText()) ? VISIBLE : GONE);
    }

    public void updateFocusState(boolean hasFocus) {
        setFocused(hasFocus);
    }

    /**
     * A required field must not be empty. The error names the field.
     */
    public boolean validate(EditText input, boolean required, String fieldTag) {
        // Whitespace-only input counts as empty, so "   " fails a required field.
        if (required && TextUtils.isEmpty(input.getText().toString().trim())) {
            setError(getContext().getString(StringIds.label_is_required, fieldTag));
            return false;
        }
        // A passing check clears any earlier error.
        setError(null);
        return true;
    }

    /**
     * As above for the field's own attribute; an email or phone key also needs a well-formed value.
     */
    public boolean validate(EditText input, String key, String fieldTag) {
        // The required check runs first and shows its own message on failure.
        if (!validate(input, attribute == null || attribute.isRequired(), fieldTag)) {
            return false;
        }
        String value = input.getText().toString().trim();
        // && binds before ||, so only key "email" or "phone" adds a format check; "abc" for
        // "email" fails, any non-empty value passes for other keys, and an empty value that got
        // past the required check passes.
        if (!value.isEmpty() && ("email".equals(key) && !Patterns.EMAIL_ADDRESS.matcher(value).matches()
                || "phone".equals(key) && !Patterns.PHONE.matcher(value).matches())) {
            setError(getContext().getString(StringIds.data_not_valid));
            return false;
        }
        return true;
    }
}
