/*
 * Shows a labelled date field that opens a date dialog when it or the surrounding layout is
 * tapped, and, when expirationFlag is true, a time dialog right after it. Both dialogs write into
 * the year, month, day, hour, minute and second fields through the listeners made in the
 * constructor, and updateDateText turns those into calendar and into the text shown. getDateValue
 * and the two string getters format calendar in UTC, not the typed text. The click handlers set
 * expirationSelected from the label before each dialog, and it picks both the default date and
 * whether seconds are shown.
 */
package com.cybenex.content.adminOption;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import app.helpers.IdRes;
import app.helpers.LayoutIds;
import app.helpers.StringIds;
import app.questions.QuestionType;
import com.cybenex.util.Utilities;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.Timepoint;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;
import theme.ThemeUtils;
import ui.support.DebouncedClickListener;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class CustomDatePickerContent extends LinearLayout {

    public TextView tvLabel;

    public EditText dateEditText;

    public Context context;
    public DatePickerDialog.OnDateSetListener dateSetListener;
    /**
     * month holds 1 to 12, one more than the dialog's month, so every dialog call subtracts 1
     * again. year stays 0 until a date is picked, which the date dialog reads as nothing picked.
     * hour starts at -1 for no time picked: updateDateText then uses 0, and showTimePicker opens
     * at the current time.
     */
    public int year, month, day, hour = -1, minute, second;

    public TimePickerDialog.OnTimeSetListener timeSetListener;


    /**
     * Source of every returned date string. It starts at now and is replaced by updateDateText
     * after each pick; showDatePickerFromClick also moves it forward when it opens the expiration
     * dialog with nothing picked.
     */
    public Calendar calendar;

    public View separatorView;
    /**
     * expirationFlag decides in onDateSet whether a time dialog follows the date, and it is not
     * written in this class. expirationSelected is reset on every tap from the label text and
     * decides the default date and whether updateDateText drops the seconds.
     */
    public Boolean expirationFlag = false;
    public Boolean expirationSelected = false;

    public CustomDatePickerContent(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.calendar = Calendar.getInstance();
        this.dateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePickerDialog datePickerDialog, int year, int monthOfYear, int dayOfMonth) {
                dateEditText.setError(null);
                CustomDatePickerContent.this.year = year;
                month = monthOfYear + 1;
                day = dayOfMonth;
                if (expirationFlag) {
                    showTimePicker();
                } else {
                    updateDateText();
                }
            }
        };
        this.timeSetListener = new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePickerDialog timePickerDialog, int hourOfDay, int minuteOfHour, int secondOfMinute) {
                hour = hourOfDay;
                minute = minuteOfHour;
                second = secondOfMinute;
                updateDateText();
            }
        };
        this.expirationSelected = false;
        // setContext has to run before initView, which inflates with context. A null context
        // throws there and the catch skips initView, so the child views stay null, which the null
        // checks in the getters and setters allow for.
        try {
            setContext(context);
            initView(attrs);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * To set the context
     * @param context
     * @throws NullPointerException
     */

    private void setContext(Context context) throws NullPointerException {
        if (context == null) throw new NullPointerException();
        try {
            this.context = context;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Method to get selected date
     * @return date
     */
    public String getDateValue(){
        // Empty text, or a field never inflated, gives "". Otherwise the value comes from
        // calendar, not from the text, so text put in with setEditText only counts as non-empty
        // here.
        if (this.dateEditText != null && !TextUtils.isEmpty(this.dateEditText.getText())) {
            return getSelectedDateString();
        }
        return "";
    }

    /**
     * Method to get selected date formatted format
     * @return String formatted date
     */
    public String getSelectedDateString() {
        String timeStr = "";
        try {
            // Both calendar and formatter are set to UTC before formatting, and calendar keeps
            // that zone until updateDateText replaces it, so later field reads from it are in UTC.
            // Any exception is logged and "" is returned.
            calendar.setTimeZone(TimeZone.getTimeZone("UTC"));
            DateFormat df = new SimpleDateFormat(QuestionType.DATE_TIME_FORMAT);
            df.setTimeZone(TimeZone.getTimeZone("UTC"));
            timeStr = df.format(calendar.getTime());
        } catch (Exception e) {
            Utilities.Log(e);
        }
        return timeStr;
    }

    /**
     * Same as getSelectedDateString but with the pattern without seconds; updateDateText uses it
     * when the expiration label was tapped.
     */
    public String getSelectedDateStringWithoutSeconds() {
        String timeStr = "";
        try {
            calendar.setTimeZone(TimeZone.getTimeZone("UTC"));
            DateFormat df = new SimpleDateFormat(QuestionType.DATE_TIME_FORMAT_WITHOUT_SECONDS);
            df.setTimeZone(TimeZone.getTimeZone("UTC"));
            timeStr = df.format(calendar.getTime());
        } catch (Exception e) {
            Utilities.Log(e);
        }
        return timeStr;
    }

    public String getTitleText() {
        if (tvLabel != null) {
            return tvLabel.getText().toString();
        }
        return "";
    }

    /**
     * Takes the full width and only the needed height, stacks children vertically, and adds the
     * inflated layout before the label, separator and edit field are looked up in it.
     */
    public void initView(AttributeSet attrs) throws Exception {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, 0, 0);
        setLayoutParams(params);
        setOrientation(VERTICAL);
        View view = View.inflate(context, LayoutIds.layout_date_picker_content, null);
        addView(view);

        tvLabel = view.findViewById(IdRes.tvLabel);
        separatorView = view.findViewById(IdRes.viewSeperator);
        dateEditText = view.findViewById(IdRes.etValue);


        // The field and the whole layout get the same debounced handler. Each tap compares the
        // current label text with the expiration string, so a title set later with setTitle still
        // switches the mode.
        dateEditText.setOnClickListener(new DebouncedClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getTvLabel().getText().equals(context.getString(StringIds.expiration))) {
                    expirationSelected = true;
                } else {
                    expirationSelected = false;
                }
                showDatePickerFromClick(expirationSelected);
            }
        }));

        setOnClickListener(new DebouncedClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getTvLabel().getText().equals(context.getString(StringIds.expiration))) {
                    expirationSelected = true;
                } else {
                    expirationSelected = false;
                }
                showDatePickerFromClick(expirationSelected);
            }
        }));

        dateEditText.setActivated(false);

    }

    /**
     * When a date was picked before (year above 0), both branches reopen at it, turning month back
     * to 0-based; otherwise the other branch opens at calendar's current fields. In both, the
     * minimum date is now plus one hour, so after 23:00 it already falls on the next day.
     */
    public final void showDatePickerFromClick(boolean expirationSelected) {

        if (expirationSelected) {
            try {
                Date date = new Date();
                DatePickerDialog datePickerDialog;
                if (year > 0) {
                    datePickerDialog = DatePickerDialog.newInstance(dateSetListener, year, month - 1, day);
                } else {
                    // This moves the stored calendar field to now plus one day. For example, with
                    // nothing picked on the 31st, the default becomes the 1st of the next month.
                    calendar.setTime(date);
                    calendar.add(Calendar.DAY_OF_MONTH, 1);
                    datePickerDialog = DatePickerDialog.newInstance(dateSetListener,
                            calendar.get(Calendar.YEAR),
                            calendar.get(Calendar.MONTH),
                            calendar.get(Calendar.DAY_OF_MONTH));
                }
                Calendar minDate = Calendar.getInstance();
                minDate.setTime(date);
                minDate.add(Calendar.HOUR_OF_DAY, 1);
                datePickerDialog.setMinDate(minDate);

                // Shown through the support fragment manager, so context must be a
                // FragmentActivity; any other context throws, the catch prints it and no dialog
                // appears. The accent is set only when the app is not on the default gray color.
                datePickerDialog.show(((FragmentActivity) context).getSupportFragmentManager(), "DatePicker");
                if (!Utilities.isDefaultGrayColor(getContext())) {
                    datePickerDialog.setAccentColor(ThemeUtils.getAccentColor(context));
                }
                datePickerDialog.setCancelable(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                DatePickerDialog datePickerDialog;
                if (year > 0) {
                    datePickerDialog = DatePickerDialog.newInstance(dateSetListener, year, month - 1, day);
                } else {
                    datePickerDialog = DatePickerDialog.newInstance(dateSetListener,
                            calendar.get(Calendar.YEAR),
                            calendar.get(Calendar.MONTH),
                            calendar.get(Calendar.DAY_OF_MONTH));
                }
                Calendar minDate = Calendar.getInstance();
                minDate.setTime(new Date());
                minDate.add(Calendar.HOUR_OF_DAY, 1);
                datePickerDialog.setMinDate(minDate);

                datePickerDialog.show(((FragmentActivity) context).getSupportFragmentManager(), "DatePicker");
                if (!Utilities.isDefaultGrayColor(getContext())) {
                    datePickerDialog.setAccentColor(ThemeUtils.getAccentColor(context));
                }
                datePickerDialog.setCancelable(true);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    public final void showTimePicker() {
        // Opens in 24-hour mode, at the last picked time if there is one and at the current time
        // otherwise. calendar1 supplies those defaults before it is moved an hour ahead for the
        // minimum check, so the reads must stay in this order.
        Calendar calendar1 = Calendar.getInstance();
        TimePickerDialog timePickerDialog;
        if (hour != -1) {
            timePickerDialog = TimePickerDialog.newInstance(timeSetListener,
                    hour,
                    minute,
                    second,
                    true);
        } else {
            timePickerDialog = TimePickerDialog.newInstance(timeSetListener,
                    calendar1.get(Calendar.HOUR_OF_DAY),
                    calendar1.get(Calendar.MINUTE),
                    calendar1.get(Calendar.SECOND),
                    true);
        }
        // The full picked date is compared with the date one hour past now. When it matches, that
        // time is passed as the minimum; for example, at 14:30:00 it is 15:30:00.
        calendar1.add(Calendar.HOUR_OF_DAY, 1);
        // month is 1-based and Calendar.MONTH is 0-based, hence month - 1. For any other day no
        // minimum time is set.
        if (year == calendar1.get(Calendar.YEAR) && month - 1 == calendar1.get(Calendar.MONTH)
                && day == calendar1.get(Calendar.DATE)) {
            timePickerDialog.setMinTime(new Timepoint(calendar1.get(Calendar.HOUR_OF_DAY), calendar1.get(Calendar.MINUTE), calendar1.get(Calendar.SECOND)));
        }

        // Like the date dialog this needs a FragmentActivity context, but with no catch here a
        // wrong context throws out of onDateSet.
        timePickerDialog.show(((FragmentActivity) context).getSupportFragmentManager(), "DatePicker");
        if (!Utilities.isDefaultGrayColor(getContext())) {
            timePickerDialog.setAccentColor(ThemeUtils.getAccentColor(context));
        }
        timePickerDialog.setCancelable(true);
    }

    /**
     * Method to update selected date text
     */
    public final void updateDateText() {
        // A new Calendar starts in the device zone at the current time, and only day, month, year,
        // hour, minute and second are then set, so the current milliseconds remain. With no time
        // picked this gives 00:00:00, since minute and second are only written by onTimeSet.
        calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH, day);
        calendar.set(Calendar.MONTH, month - 1);
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.HOUR_OF_DAY, hour == -1 ? 0 : hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, second);
        // expirationSelected comes from the last tap, so values picked from the expiration label
        // are shown without seconds.
        if(expirationSelected){
            dateEditText.setText(getSelectedDateStringWithoutSeconds());
        }
        else {
            dateEditText.setText(getSelectedDateString());

        }
    }

    /**
     * Method to set the edit text text
     * @param value
     */
    public void setEditText(String value) {
        // Only shows the text; calendar is not changed, so getDateValue still formats the last
        // picked or default date.
        if (this.dateEditText != null) {
            this.dateEditText.setText(value);
        }
    }

    /**
     * Method to set the Title Text
     * @param value
     */
    public void setTitle(String value) {
        if (this.tvLabel != null) {
            this.tvLabel.setText(value);
        }
    }

    /**
     * To set the Text Style
     * @param value
     */
    public void setTitleTextAppearance(int value) {
        if (this.tvLabel != null) {
            // API 23 and above take the style alone; older levels need the form that also takes
            // the context.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                this.tvLabel.setTextAppearance(value);
            } else {
                this.tvLabel.setTextAppearance(context, value);
            }
        }
    }

    public TextView getTvLabel() {
        return tvLabel;
    }

    public void setTvLabel(TextView tvLabel) {
        this.tvLabel = tvLabel;
    }
}
