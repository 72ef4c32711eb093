/*
 * Builds a three-row address field in code: a title, a row with the address text beside an
 * accent-coloured edit label, and a red error line that stays hidden until setError gets a
 * non-empty message. setData fills the title, the address and the empty-text hint from one
 * attribute, and callers reach the three text views through the getters to attach their own
 * handlers.
 */
package com.cybenex.settings.views;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cybenex.settings.models.AddressModel;
import com.cybenex.users.newmodels.UserProfileAttribute;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import app.helpers.StringIds;
import theme.ThemeUtils;

/**
 * The address field of the profile form: its title, the address on one line and an edit word;
 * the screen opens the address form when any of them is tapped.
 */
public class CustomProfileAddress extends LinearLayout {

    private final TextView titleTextView;
    private final TextView textView;
    private final TextView editView;
    private final TextView errorMessage;

    public CustomProfileAddress(Context context) {
        this(context, null);
    }

    public CustomProfileAddress(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        titleTextView = new TextView(context);
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(HORIZONTAL);
        textView = new TextView(context);
        editView = new TextView(context);
        editView.setText(StringIds.edit);
        editView.setTextColor(ThemeUtils.getAccentColor(context));
        // Width 0 with weight 1 gives the address text all the space the edit label leaves, so a
        // long address wraps instead of pushing the label off the row.
        row.addView(textView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        row.addView(editView);
        errorMessage = new TextView(context);
        errorMessage.setTextColor(Color.RED);
        // Hidden at first so the field takes no room for an error until setError shows one.
        errorMessage.setVisibility(GONE);
        addView(titleTextView);
        addView(row);
        addView(errorMessage);
    }

    /** Shows the attribute's name and its address (street, suite, city, state, zip, country). */
    public void setData(UserProfileAttribute attribute) {
        String name = attribute.getName();
        // The red star is added only to a non-empty name, so an empty name never shows a lone "
        // *".
        if (attribute.isRequired() && !TextUtils.isEmpty(name)) {
            titleTextView.setText(ThemeUtils.highlightText(name + " *", "*", Color.RED));
        } else {
            titleTextView.setText(name);
        }
        // The display value is what shows when the value is null or reading it as an address
        // throws.
        String text = attribute.getDisplayValue();
        try {
            // A null value skips parsing; otherwise the attribute's JSON value is read into an
            // AddressModel, and any exception here leaves text at the display value.
            AddressModel address = attribute.getValue() == null ? null : new Gson().fromJson(attribute.getJsonValue().toString(), AddressModel.class);
            if (address != null) {
                List<String> parts = new ArrayList<>();
                // Null or empty parts are skipped: street "1 Main St", empty suite and city
                // "Springfield" join as "1 Main St, Springfield".
                for (String part : new String[]{address.getStreet(), address.getSuite(), address.getCity(),
                        address.getStateName(), address.getZip(), address.getCountryName()}) {
                    if (!TextUtils.isEmpty(part)) {
                        parts.add(part);
                    }
                }
                // If every part is empty this gives "", not the display value, so the hint shows
                // instead.
                text = TextUtils.join(", ", parts);
            }
        } catch (Exception e) {
            // a value that is no address JSON is shown as the display value
        }
        textView.setText(text);
        // The hint carries the field name and is seen only while the text is empty.
        textView.setHint(getContext().getString(StringIds.select_the_item, name));
    }

    public TextView getTitleTextView() {
        return titleTextView;
    }

    public TextView getTextView() {
        return textView;
    }

    public TextView getEditView() {
        return editView;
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
