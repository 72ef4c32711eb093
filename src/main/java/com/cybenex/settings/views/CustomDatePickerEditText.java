/*
 * A compound form field for picking a profile date: it inflates a layout with a read-only text
 * box, a clear control, a label, a hint, a visibility note and an error line, and opens a material
 * date picker dialog when tapped. A picked or loaded date is kept in the year, month and day
 * fields. updateDateFields then copies them into a UTC calendar, shows that calendar as dd-MM-yyyy
 * text and writes yyyy-MM-dd into the bound attribute's value and selected value. setAttribute has
 * to be called before a date is set, cleared or read, since those paths dereference the attribute.
 * A stored value is parsed as a plain yyyy-MM-dd date for the "birthdate" key and otherwise as an
 * ISO timestamp, with the plain format as fallback.
 */
package com.cybenex.settings.views;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.cybenex.preferences.NewPreferenceHelper;
import com.cybenex.users.newmodels.UserProfileAttribute;
import com.cybenex.util.Utilities;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import androidx.core.graphics.drawable.DrawableCompat;

import app.questions.QuestionType;

import app.helpers.IdRes;
import app.helpers.LayoutIds;
import app.helpers.StringIds;

import theme.ThemeUtils;

import ui.support.DebouncedClickListener;

/**
 * Editprofile date picker edittext.
 */
public class CustomDatePickerEditText extends LinearLayout {
    private EditText editText;
    private TextView clearView;
    private TextView label, errorMessage, visibleToEveryone, hintView;
    private View separator;
    /**
     * Holds the constructor context only when it is an Activity, otherwise it stays null;
     * inflation, string lookups and the picker's fragment manager all go through it.
     */
    private Context context;
    // date variables
    private Calendar calendar;
    /**
     * Year of the chosen date; 0 means no date is chosen, so the picker starts from the calendar
     * instead.
     */
    private int year;
    private int day;
    /**
     * Month is kept 1-based (1 to 12), unlike Calendar.MONTH, and is shifted back by one wherever
     * it meets a calendar or the picker.
     */
    private int month;
    private UserProfileAttribute attribute;
    /**
     * Set while a picker dialog is open, so repeated taps don't stack a second dialog on top of
     * it.
     */
    private boolean dialogShowing = false;
    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePickerDialog view, int yr, int monthOfYear, int dayOfMonth) {
            dialogShowing = false;
            editText.setError(null);
            year = yr;
            // The picker reports months 0-based, so picking the third month arrives as 2 and is
            // stored as 3.
            month = monthOfYear + 1;
            day = dayOfMonth;
            updateDateFields();
        }
    };

    /**
     * Instantiates a new Custom date picker edit text.
     *
     * @param context the context
     * @param attrs   the attrs
     */
    public CustomDatePickerEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A UTC calendar keeps the day, month and year from shifting with the device time zone;
        // every formatter below also uses UTC for the same reason.
        calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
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
     * Gets edit text.
     *
     * @return the edit text
     */
    public EditText getEditText() {
        return editText;
    }

    /**
     * Gets selected date string.
     *
     * @return the selected date string
     */
    public String getSelectedDateString() {
        // Stays empty only if building a formatter or formatting throws; otherwise the calendar
        // always yields a date, today's by default.
        String strInitialDate = "";
        try {
            calendar.setTimeZone(TimeZone.getTimeZone("UTC"));
            SimpleDateFormat sdfDate = new SimpleDateFormat(QuestionType.DATE_FORMAT);
            sdfDate.setTimeZone(TimeZone.getTimeZone("UTC"));
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", NewPreferenceHelper.LOCALE);
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            // Formats the calendar as dd-MM-yyyy, so day 7 of month 3 becomes "07-03-" followed by
            // the four-digit year.
            strInitialDate = sdf.format(calendar.getTime());
        } catch (Exception e) {
            Utilities.Log(e);
        }
        return strInitialDate;
    }

    /**
     * Gets text.
     *
     * @return the text
     */
    public String getText() {
        // Returns the formatted date; when it is empty and the attribute is required, it shows the
        // "required" error under the field and returns null.
        String text = null;
        try {
            final String date = getSelectedDateString().trim();
            if (!TextUtils.isEmpty(date)) {
                return date;
            } else {
                if (attribute.isRequired()) {
                    setError(context.getString(StringIds.label_is_required, attribute.getName()));
                }
            }

        } catch (Exception e) {
            Utilities.Log(e);
        }
        return text;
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
     * Sets date from birthdate.
     *
     * @param profileAttribute the profile attribute
     */
    public void setDateFromBirthdate(UserProfileAttribute profileAttribute) {
        // The pattern is parsed in UTC and each part is then read back through single-field UTC
        // formatters, so the stored day, month and year match the digits of the original string.
        SimpleDateFormat valueFormat = new SimpleDateFormat("yyyy-MM-dd");
        try {
            valueFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date date = valueFormat.parse(profileAttribute.getValue());
            if (date != null) {
                SimpleDateFormat sdf = new SimpleDateFormat("dd");
                sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                day = Integer.parseInt(sdf.format(date));

                SimpleDateFormat monthFormat = new SimpleDateFormat("MM");
                monthFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                month = Integer.parseInt(monthFormat.format(date));

                SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy");
                yearFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                year = Integer.parseInt(yearFormat.format(date));
                updateDateFields();
            }
        } catch (ParseException ex) {
            // On a parse failure the raw stored value is shown as-is, and the date fields and
            // attribute are left untouched.
            editText.setText(profileAttribute.getValue());
            Utilities.Log(ex);
        }
    }

    /**
     * Sets date from iso.
     *
     * @param profileAttribute the profile attribute
     */
    public void setDateFromIso(UserProfileAttribute profileAttribute) {

        // Expects a timestamp with milliseconds and a numeric zone offset such as +0000; the parts
        // are then taken in UTC, so an offset can move the day.
        SimpleDateFormat valueFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        try {
            valueFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date date = valueFormat.parse(profileAttribute.getValue());
            if (date != null) {
                SimpleDateFormat sdf = new SimpleDateFormat("dd");
                sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                day = Integer.parseInt(sdf.format(date));

                SimpleDateFormat monthFormat = new SimpleDateFormat("MM");
                monthFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                month = Integer.parseInt(monthFormat.format(date));

                SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy");
                yearFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                year = Integer.parseInt(yearFormat.format(date));
                updateDateFields();
            }

        } catch (ParseException ex) {
            // A value that isn't a full timestamp is retried as a plain yyyy-MM-dd date.
            setDateFromBirthdate(profileAttribute);
        }
    }

    /**
     * Zero-pads to at least two digits: 7 gives "07", while a four-digit year passes through
     * unchanged; Locale.US keeps the digits ASCII.
     */
    private String twoDigits(int n) {
        return String.format(Locale.US, "%02d",n);
    }

    /**
     * Init views.
     */
    public void initViews() {
        try {
            View view = View.inflate(context, LayoutIds.layout_edit_profile_date_picker_edittext, null);
            addView(view);
            editText = view.findViewById(IdRes.etValue);
            clearView = view.findViewById(IdRes.tvClear);
            label = view.findViewById(IdRes.tvLabel);
            errorMessage = view.findViewById(IdRes.tvErrorMessage);
            hintView = view.findViewById(IdRes.tvHint);
            visibleToEveryone = view.findViewById(IdRes.tvVisibleToEveryone);
            separator = view.findViewById(IdRes.viewSeperator);
            // No input type, so no keyboard opens; the date can only come from the picker.
            editText.setInputType(InputType.TYPE_NULL);
            editText.setEnabled(true);
            errorMessage.setVisibility(GONE);
            // Starts from today's date in UTC, with the month converted to 1-based.
            year = calendar.get(Calendar.YEAR);
            month = calendar.get(Calendar.MONTH) + 1;
            day = calendar.get(Calendar.DAY_OF_MONTH);
            // Clearing empties the attribute, resets the calendar to now and sets year to 0 so the
            // next picker opens on today; setDateToEditText then sees the empty value and shows
            // the "select" hint.
            clearView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    attribute.setValue(null);
                    attribute.setSelectedValue(null);
                    calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                    year = 0;
                    editText.setText("");
                    setDateToEditText(attribute);
                }
            });
            editText.setOnClickListener(
                    new DebouncedClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showDatePicker();
                        }
                    }));
            // Both the text box and the whole layout open the picker, and each tap goes through a
            // debounce wrapper.
            setOnClickListener(
                    new DebouncedClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showDatePicker();
                        }
                    }));
            editText.setActivated(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showDatePicker() {
        // The flag is cleared only when a date is set, the dialog is cancelled or showing the
        // dialog throws.
        if (!dialogShowing) {
            try {
                dialogShowing = true;
                DatePickerDialog dpd = null;
                // A chosen date is passed back with a 0-based month; without one, the picker opens
                // on the calendar's current fields.
                if (year > 0) {
                    dpd = DatePickerDialog.newInstance(dateSetListener,
                            year, month - 1, day);
                } else {
                    Calendar c = calendar;
                    dpd = DatePickerDialog.newInstance(dateSetListener,
                            c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
                }
                dpd.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialogShowing = false;
                    }
                });
                // Needs the context to be a FragmentActivity; if it isn't, the cast throws, the
                // catch below clears the flag and no dialog appears.
                dpd.show(((FragmentActivity) context).getSupportFragmentManager(), "DatePicker");
                // The accent colour is applied only when the app isn't using its default gray
                // colour.
                if (!Utilities.isDefaultGrayColor(getContext())) {
                    dpd.setAccentColor(ThemeUtils.getAccentColor(context));
                }
                dpd.setCancelable(false);
            } catch (Exception e) {
                dialogShowing = false;
                e.printStackTrace();
            }
        }
    }

    /**
     * Tints the first non-null compound drawable with the accent colour and sets it as the end
     * drawable; mutate keeps the tint from spreading to other users of the same drawable.
     */
    private void tintIcons() {
        try {

            Drawable[] drawables = editText.getCompoundDrawables();
            if (drawables != null && drawables.length > 0) {
                for (Drawable d : drawables) {
                    if (d != null) {
                        d.mutate();

                        // Tint the drawable
                        Drawable wrapped = DrawableCompat.wrap(d);
                        DrawableCompat.setTint(wrapped.mutate(), ThemeUtils.getAccentColor(context));
                        editText.setCompoundDrawablesWithIntrinsicBounds(null, null, wrapped, null);
                        break;
                    }

                }
            }

        } catch (Exception e) {
            Utilities.Log(e);
        }
    }

    private void updateDateFields() {
        // Writes the 1-based month back as 0-based before the text is rebuilt from the calendar.
        calendar.set(Calendar.DAY_OF_MONTH, day);
        calendar.set(Calendar.MONTH, month - 1);
        calendar.set(Calendar.YEAR, year);
        editText.setText(getText());
        tintIcons();
        // Each part is zero-padded, so month 3 and day 7 are stored as "03" and "07" after the
        // year.
        attribute.setValue(twoDigits(year) + "-" + twoDigits(month) + "-" + twoDigits(day));
        attribute.setSelectedValue(twoDigits(year) + "-" + twoDigits(month) + "-" + twoDigits(day));
        setError(null);
    }

    /**
     * Sets attribute.
     *
     * @param attribute the attribute
     */
    public void setAttribute(UserProfileAttribute attribute) {
        this.attribute = attribute;
    }

    /**
     * Sets date to edit text.
     *
     * @param attribute the attribute
     */
    public void setDateToEditText(UserProfileAttribute attribute) {

        try {
            if (!TextUtils.isEmpty(attribute.getValue())) {
                // The key is matched case-insensitively; only "birthdate" uses the plain date
                // format, and every other key tries the ISO timestamp first.
                if (attribute.getKey().equalsIgnoreCase("birthdate")) {
                    setDateFromBirthdate(attribute);
                    setError(null);
                } else {
                    setError(null);
                    setDateFromIso(attribute);
                }
            } else {
                // With no stored value, the box shows a "select" hint built from the attribute's
                // name.
                editText.setHint(context.getString(StringIds.select_the_item, attribute.getName()));
            }
        } catch (NumberFormatException e) {
            Utilities.Log(e);
        }
    }

    /**
     * Sets error.
     *
     * @param message the message
     */
    public void setError(String message) {
        // A null or empty message hides the error line.
        if (TextUtils.isEmpty(message)) {
            errorMessage.setVisibility(GONE);
        } else {
            errorMessage.setVisibility(VISIBLE);
            errorMessage.setText(message);
        }
    }

    /**
     * Sets hint.
     *
     * @param attribute the attribute
     */
    public void setHint(UserProfileAttribute attribute) {

        // A blank hint is cleared and hidden so it takes no space; the "visible to everyone" note
        // follows the attribute's flag.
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
    }

    /**
     * Sets label.
     *
     * @param attribute the attribute
     */
    public void setLabel(UserProfileAttribute attribute) {
        // A required attribute gets " *" appended to its name, with the asterisk highlighted in
        // red.
        if (label != null) {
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
    }
}
