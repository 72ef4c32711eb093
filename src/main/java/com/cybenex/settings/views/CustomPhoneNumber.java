/*
 * Builds the label, a row with the country code and the number, a hint and an error line in code,
 * and ties them to one profile attribute. bind must run first: it stores the attribute, the
 * country list and the PickerHelper, and splits the stored value into code and number. Tapping the
 * code opens a country list, getText joins code and number again, and savePhoneNumber writes that
 * string back into the attribute and sets or clears the error.
 */
package com.cybenex.settings.views;

import android.content.Context;
import android.graphics.Color;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.LifecycleOwner;

import com.cybenex.settings.models.CountryCode;
import com.cybenex.users.newmodels.UserProfileAttribute;

import java.util.List;

import app.helpers.StringIds;
import app.usergroups.ProfileViewModel;
import picker.PickerHelper;
import theme.ThemeUtils;

/**
 * The phone number field of the profile form: the country (tapped to pick one of the hub's
 * countries) beside the number, with label, hint and error line. Its text is the country code, a
 * space and the number; the screen hears each picked country through its PickerHelper.
 */
public class CustomPhoneNumber extends LinearLayout {

    private final TextView label;
    private final LinearLayout llEditText;
    private final TextView tvPhonecode;
    private final EditText editText;
    private final TextView hintView;
    private final TextView errorMessage;
    private UserProfileAttribute attribute;
    private List<CountryCode> countryCodes;
    private PickerHelper pickerHelper;

    public CustomPhoneNumber(Context context) {
        this(context, null);
    }

    public CustomPhoneNumber(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        label = new TextView(context);
        llEditText = new LinearLayout(context);
        llEditText.setOrientation(HORIZONTAL);
        llEditText.setFocusable(true);
        tvPhonecode = new TextView(context);
        // The hint shows in place of the code until a country is picked or found by bind.
        tvPhonecode.setHint(StringIds.select);
        tvPhonecode.setPadding(0, 0, 24, 0);
        editText = new EditText(context);
        editText.setInputType(InputType.TYPE_CLASS_PHONE);
        llEditText.addView(tvPhonecode);
        // Weight 1 with zero width lets the number take all space the code leaves.
        llEditText.addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        hintView = new TextView(context);
        hintView.setVisibility(GONE);
        errorMessage = new TextView(context);
        errorMessage.setTextColor(Color.RED);
        errorMessage.setVisibility(GONE);
        addView(label);
        addView(llEditText);
        addView(hintView);
        addView(errorMessage);
        tvPhonecode.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pickCountry();
            }
        });
    }

    /**
     * Fills the field from the attribute: a value that starts with one of the countries' codes and
     * a space shows that country, the rest is the number.
     */
    public void bind(UserProfileAttribute attribute, List<CountryCode> countryCodes, ProfileViewModel dataSource,
                     LifecycleOwner lifecycleOwner, PickerHelper pickerHelper) {
        this.attribute = attribute;
        this.countryCodes = countryCodes;
        this.pickerHelper = pickerHelper;
        String name = attribute.getName();
        if (attribute.isRequired() && !TextUtils.isEmpty(name)) {
            label.setText(ThemeUtils.highlightText(name + " *", "*", Color.RED));
        } else {
            label.setText(name);
        }
        editText.setEnabled(attribute.isEditable());
        // A null value becomes an empty string, so an unset attribute binds to an empty field with
        // no country.
        String value = attribute.getValue() == null ? "" : attribute.getValue().toString().trim();
        String code = "";
        int space = value.indexOf(' ');
        // Only a known code is split off. For +1 5551234 with +1 in the list, the code is +1 and
        // the number 5551234; with an unknown prefix the whole value, space included, stays in the
        // number field.
        if (space > 0 && findCountry(value.substring(0, space)) != null) {
            code = value.substring(0, space);
            value = value.substring(space + 1).trim();
        }
        tvPhonecode.setText(code);
        editText.setText(value);
        // Tells the screen the bound country as well, not only ones picked later in the dialog.
        if (!TextUtils.isEmpty(code) && pickerHelper != null) {
            pickerHelper.onCountryCodeChanged(code);
        }
        if (!TextUtils.isEmpty(attribute.getHint())) {
            hintView.setText(attribute.getHint());
        }
        setError(null);
    }

    private CountryCode findCountry(String code) {
        if (countryCodes != null) {
            for (CountryCode country : countryCodes) {
                // Matching ignores case and returns the first hit, so with duplicate codes the
                // earlier country wins.
                if (country != null && code.equalsIgnoreCase(country.getCode())) {
                    return country;
                }
            }
        }
        return null;
    }

    private void pickCountry() {
        // Does nothing before bind has given countries, with an empty list, or when the attribute
        // is not editable.
        if (countryCodes == null || countryCodes.isEmpty() || (attribute != null && !attribute.isEditable())) {
            return;
        }
        String[] names = new String[countryCodes.size()];
        for (int i = 0; i < names.length; i++) {
            // Labels follow the list's order, so the tapped index which maps straight back to
            // countryCodes.
            names[i] = countryCodes.get(i).getName() + " (" + countryCodes.get(i).getCode() + ")";
        }
        new AlertDialog.Builder(getContext())
                .setTitle(label.getText())
                .setItems(names, (dialog, which) -> {
                    String code = countryCodes.get(which).getCode();
                    tvPhonecode.setText(code);
                    if (pickerHelper != null) {
                        pickerHelper.onCountryCodeChanged(code);
                    }
                })
                .setNegativeButton(StringIds.cancel, null)
                .show();
    }

    public EditText getEditText() {
        return editText;
    }

    public TextView getTvPhonecode() {
        return tvPhonecode;
    }

    public View getLlEditText() {
        return llEditText;
    }

    public TextView getHintTextView() {
        return hintView;
    }

    /** The country code, a space and the number; the number alone while no country is picked. */
    public String getText() {
        String number = editText.getText().toString().trim();
        String code = tvPhonecode.getText().toString().trim();
        // A code without a number gives only the number, here an empty string, so a lone code is
        // never saved; +1 and 5551234 give +1 5551234.
        return TextUtils.isEmpty(code) || TextUtils.isEmpty(number) ? number : code + " " + number;
    }

    public void setFocused(boolean focused) {
        // Sets only the activated state of the number field; it does not move focus.
        editText.setActivated(focused);
    }

    /**
     * Writes the code and number into the attribute of that key; a required one left empty shows
     * the error naming it.
     */
    public void savePhoneNumber(EditText number, TextView code, String key, String name) {
        // A null key skips the key check; a key that names another attribute leaves everything
        // unchanged.
        if (attribute == null || (key != null && !key.equals(attribute.getKey()))) {
            return;
        }
        // Value and display value get the same joined string.
        attribute.setValue(getText());
        attribute.setDisplayValue(getText());
        // Requiredness is judged on the text of the number view passed in, not on the joined
        // string, so a code alone still counts as empty and raises the error with the given name.
        if (attribute.isRequired() && TextUtils.isEmpty(number.getText().toString().trim())) {
            setError(getContext().getString(StringIds.label_is_required, name));
        } else {
            setError(null);
        }
    }

    public void setError(String error) {
        if (TextUtils.isEmpty(error)) {
            errorMessage.setVisibility(GONE);
        } else {
            errorMessage.setVisibility(VISIBLE);
            errorMessage.setText(error);
        }
    }
}
