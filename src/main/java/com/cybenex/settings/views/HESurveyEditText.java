package com.cybenex.settings.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Patterns;
import android.widget.EditText;

import com.cybenex.users.newmodels.UserProfileAttribute;

import app.helpers.StringIds;

/**
 * The answer field of a text question. The attribute type set by the question page picks the rule:
 * "email", "phone", "survey_text_letter_only" (letters and spaces), any other type only the
 * mandatory check.
 */
public class HESurveyEditText extends CustomProfileEditText {
    private UserProfileAttribute surveyAttribute;

    public HESurveyEditText(Context context) {
        super(context);
    }

    public HESurveyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setData(UserProfileAttribute attribute) {
        super.setData(attribute);
        surveyAttribute = attribute;
    }

    /** An empty answer is valid unless the question is mandatory; a given one must fit the type. */
    public boolean isValid(EditText input, String attributeType) {
        String value = input.getText().toString().trim();
        if (value.isEmpty()) {
            return surveyAttribute == null || !surveyAttribute.isMandatory();
        }
        return fits(value, attributeType);
    }

    /** The message for an answer that does not fit its type; empty when the answer is only missing. */
    public String getErrorMessage(String attributeType) {
        String value = getEditText().getText().toString().trim();
        return value.isEmpty() || fits(value, attributeType) ? "" : getContext().getString(StringIds.data_not_valid);
    }

    private static boolean fits(String value, String attributeType) {
        if ("email".equals(attributeType)) return Patterns.EMAIL_ADDRESS.matcher(value).matches();
        if ("phone".equals(attributeType)) return Patterns.PHONE.matcher(value).matches();
        if ("survey_text_letter_only".equals(attributeType)) return value.matches("[\\p{L} ]+");
        return true;
    }
}
