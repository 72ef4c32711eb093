/*
 * Builds the label, a row of three spinners, a hint, a visibility note and an error line in code,
 * and sends every spinner selection to updateValue. setAttribute must come first, since
 * updateValue ignores selections while no attribute is bound. setDateToSpinners fills the spinners
 * with the filling flag up, and updateValue writes a date back only when all three are chosen and
 * the day fits the month.
 */
package com.cybenex.settings.views;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.cybenex.users.newmodels.UserProfileAttribute;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import theme.ThemeUtils;

/**
 * The birthday field of the profile form: day, month and year spinners (each with an empty
 * "--" first entry) under the label. Once all three are chosen the attribute holds the date as
 * yyyy-MM-dd, as the plain date field writes it; with any left empty it holds none.
 */
public class CustomBirthdayDatePickerEditText extends LinearLayout {

    /**
     * Position 0 of every spinner, so a selected position of 0 means that part is not chosen.
     */
    private static final String NONE = "--";

    private final TextView label;
    private final Spinner daySpinner;
    private final Spinner monthSpinner;
    private final Spinner yearSpinner;
    private final TextView hintView;
    private final TextView visibleToEveryone;
    private final TextView errorMessage;
    private final int firstYear;
    private UserProfileAttribute attribute;
    private boolean filling;

    public CustomBirthdayDatePickerEditText(Context context) {
        this(context, null);
    }

    public CustomBirthdayDatePickerEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        label = new TextView(context);
        int lastYear = Calendar.getInstance().get(Calendar.YEAR);
        // Offers 101 years, from 100 years ago to the current year; with a current year of 2024
        // that is 1924 to 2024.
        firstYear = lastYear - 100;
        daySpinner = spinner(context, 1, 31, false);
        monthSpinner = spinner(context, 1, 12, false);
        // Descending, so the most recent year sits at position 1, right after the empty entry.
        yearSpinner = spinner(context, firstYear, lastYear, true);
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(HORIZONTAL);
        row.addView(daySpinner, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        row.addView(monthSpinner, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        row.addView(yearSpinner, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        hintView = new TextView(context);
        hintView.setVisibility(GONE);
        visibleToEveryone = new TextView(context);
        visibleToEveryone.setVisibility(GONE);
        errorMessage = new TextView(context);
        errorMessage.setTextColor(Color.RED);
        errorMessage.setVisibility(GONE);
        addView(label);
        addView(row);
        addView(hintView);
        addView(visibleToEveryone);
        addView(errorMessage);
        AdapterView.OnItemSelectedListener listener = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                updateValue();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        };
        daySpinner.setOnItemSelectedListener(listener);
        monthSpinner.setOnItemSelectedListener(listener);
        yearSpinner.setOnItemSelectedListener(listener);
    }

    private Spinner spinner(Context context, int from, int to, boolean descending) {
        List<String> items = new ArrayList<>();
        items.add(NONE);
        for (int i = 0; i <= to - from; i++) {
            // Locale.US keeps the digits ASCII whatever the device locale, so the yyyy-MM-dd
            // string and later parseInt calls work; %02d turns 7 into 07.
            items.add(String.format(Locale.US, "%02d", descending ? to - i : from + i));
        }
        Spinner spinner = new Spinner(context, Spinner.MODE_DROPDOWN);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        return spinner;
    }

    public void setAttribute(UserProfileAttribute attribute) {
        this.attribute = attribute;
    }

    public void setLabel(UserProfileAttribute attribute) {
        if (attribute.isRequired()) {
            label.setText(ThemeUtils.highlightText(attribute.getName() + " *", "*", Color.RED));
        } else {
            label.setText(attribute.getName());
        }
    }

    /** Selects the day, month and year of the attribute's yyyy-MM-dd value (nothing when it has none). */
    public void setDateToSpinners(UserProfileAttribute attribute) {
        filling = true;
        daySpinner.setSelection(0);
        monthSpinner.setSelection(0);
        yearSpinner.setSelection(0);
        String value = attribute.getValue() == null ? null : attribute.getValue().toString();
        // The length check guards the substrings below; a longer value such as 2000-02-29T00:00 is
        // read from its first ten characters.
        if (!TextUtils.isEmpty(value) && value.length() >= 10) {
            try {
                int year = Integer.parseInt(value.substring(0, 4));
                int month = Integer.parseInt(value.substring(5, 7));
                int day = Integer.parseInt(value.substring(8, 10));
                // Day and month positions equal their numbers because position 0 is the empty
                // entry; day 29 is position 29.
                daySpinner.setSelection(day);
                monthSpinner.setSelection(month);
                // Maps the year onto the descending list. With 1924 to 2024 the count is 102, so
                // 2024 gives 101 - 100 = 1 and 1924 gives 101.
                int yearIndex = yearSpinner.getCount() - 1 - (year - firstYear);
                // A year after the current one gives 0 or less and one before the first year gives
                // the count or more; both leave the year empty.
                if (yearIndex > 0 && yearIndex < yearSpinner.getCount()) {
                    yearSpinner.setSelection(yearIndex);
                }
            } catch (NumberFormatException e) {
                // a value that is no date leaves the spinners empty
            }
        }
        filling = false;
    }

    private void updateValue() {
        // Ignores selections made while filling, and any made before an attribute is bound.
        if (filling || attribute == null) {
            return;
        }
        if (daySpinner.getSelectedItemPosition() > 0 && monthSpinner.getSelectedItemPosition() > 0
                && yearSpinner.getSelectedItemPosition() > 0
                && daySpinner.getSelectedItemPosition() <= daysInSelectedMonth()) {
            String date = yearSpinner.getSelectedItem() + "-" + monthSpinner.getSelectedItem() + "-" + daySpinner.getSelectedItem();
            attribute.setValue(date);
            setError(null);
        } else {
            // An incomplete or impossible date, such as 31 in month 02, clears the value; any
            // error already shown stays.
            attribute.setValue(null);
        }
    }

    private int daysInSelectedMonth() {
        int year = Integer.parseInt(yearSpinner.getSelectedItem().toString());
        // GregorianCalendar counts months from 0, hence the minus one; February gives 28 in 2023
        // and 29 in 2000.
        Calendar calendar = new GregorianCalendar(year, monthSpinner.getSelectedItemPosition() - 1, 1);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    public void setHint(UserProfileAttribute attribute) {
        if (!TextUtils.isEmpty(attribute.getHint())) {
            hintView.setText(attribute.getHint());
            hintView.setVisibility(VISIBLE);
        } else {
            hintView.setText("");
            hintView.setVisibility(GONE);
        }
        visibleToEveryone.setVisibility(attribute.isVisibleToEveryone() ? VISIBLE : GONE);
    }

    public void setError(String message) {
        if (TextUtils.isEmpty(message)) {
            errorMessage.setVisibility(GONE);
        } else {
            errorMessage.setVisibility(VISIBLE);
            errorMessage.setText(message);
        }
    }
}
