/*
 * Bottom sheet for picking a future date and time to schedule a post, returning both the shown
 * text and a UTC timestamp. newInstance stores any earlier schedule in the static postTime, which
 * bindViews reads when onCreateView inflates the layout, so newInstance must run before the view
 * is created. Tapping the date opens a date picker whose onDateSet stores year, month and day and
 * then opens the time picker. timeSetListener stores the time and refreshes the labels through
 * getScheduledDateTime and updatePostingOn. Confirm runs validateDateTime and, only for a moment
 * later than now, hands the result to the ScheduleCallback given to setListener.
 */
package app.filter;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.cybenex.preferences.NewPreferenceHelper;
import com.cybenex.util.Utilities;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;
import com.wdullaer.materialdatetimepicker.time.Timepoint;


import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import app.helpers.IdRes;
import app.helpers.LayoutIds;
import app.helpers.StringIds;
import app.helpers.StyleIds;
import app.questions.QuestionType;
import listeners.ScheduleCallback;
import locale.LocaleHelper;
import ui.support.DebouncedClickListener;
import utils.DateFormatter;
import theme.ThemeUtils;


public class SchedulePostDialog extends BottomSheetDialogFragment implements View.OnClickListener, DatePickerDialog.OnDateSetListener {

    public TextView dateText;
    public TextView timeText;
    public TextView postingOnText;
    public ImageView dismissIcon;
    public Button confirmButton;
    public View rootView;
    public ScheduleCallback listener;
    /**
     * Working calendar. getScheduledDateTime replaces it with a fresh instance switched to UTC, so
     * fields read from it afterwards, as showDatePicker does, are UTC values.
     */
    public Calendar calendar = Calendar.getInstance();
    /**
     * Picked date and time in device-local terms; getScheduledDateTime builds its result from
     * these fields, not from calendar.
     */
    public int year;
    public int month;
    public int day;
    public int hour = -1;
    public int minute;
    public int second;
    public int defaultYear = 0;
    /**
     * Static, so it is shared by every instance and holds whatever the last newInstance call
     * passed; an empty string means there is no earlier schedule.
     */
    public static String postTime = "";

    /**
     * schedultTime is read by bindViews as UTC "yyyy-MM-dd HH:mm:ss", or as an empty string for a
     * new schedule.
     */
    public static SchedulePostDialog newInstance(Bundle args, String schedultTime) {
        SchedulePostDialog fragment = new SchedulePostDialog();
        fragment.setArguments(args);
        postTime = schedultTime;
        return fragment;
    }

    private void bindViews() throws Exception {
        dismissIcon = rootView.findViewById(IdRes.ivDismiss);
        confirmButton = rootView.findViewById(IdRes.dontBtn);
        dateText = rootView.findViewById(IdRes.tv_date);
        timeText = rootView.findViewById(IdRes.tv_time);
        postingOnText = rootView.findViewById(IdRes.tvPostingOn);

        dismissIcon.setOnClickListener(new DebouncedClickListener(this));
        dateText.setOnClickListener(new DebouncedClickListener(this));
        timeText.setOnClickListener(new DebouncedClickListener(this));
        confirmButton.setOnClickListener(new DebouncedClickListener(this));

        // Kept only if the stored time fails to parse in the try below; both branches otherwise
        // overwrite it.
        day = calendar.get(Calendar.DAY_OF_MONTH);
        // With no earlier schedule, the date shown and year, month and day all come from the
        // device's local date.
        if (postTime.equalsIgnoreCase("")) {
            // Zero-padded MM/dd/yy, the same shape validateDateTime parses. The time label is left
            // as the layout has it.
            SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yy");
            Date nowAsPerDeviceTimeZone = new Date();

            Calendar cal = Calendar.getInstance();
            cal.setTime(nowAsPerDeviceTimeZone);

            // Get local times.
            year = cal.get(Calendar.YEAR);
            month = cal.get(Calendar.MONTH);
            day = cal.get(Calendar.DAY_OF_MONTH);
            dateText.setText(formatter.format(nowAsPerDeviceTimeZone));
            postingOnText.setText(TimeZone.getDefault().getID() + ", " + getString(StringIds.based_on_your_location));
        } else {
            // Used only for the date label; the fields below come from a separate UTC parse.
            String formattedDate = DateFormatter.convertDateString("yyyy-MM-dd HH:mm:ss", "MM/dd/yy", postTime);

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                // Parsed as UTC, then read through a device-zone Calendar, so the fields hold
                // local time: 18:30 UTC on a device at UTC+2 gives hour 20, minute 30.
                Date date = sdf.parse(postTime);
                Calendar cal = Calendar.getInstance();
                cal.setTime(date);

                // Get local times.
                year = cal.get(Calendar.YEAR);
                month = cal.get(Calendar.MONTH);
                day = cal.get(Calendar.DAY_OF_MONTH);
                hour = cal.get(Calendar.HOUR_OF_DAY);
                minute = cal.get(Calendar.MINUTE);
                second = cal.get(Calendar.SECOND);

            } catch (ParseException e) {
                e.printStackTrace();
            }

            // The stored UTC time is parsed as UTC, and the label shows it in the device zone.
            SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            sdf1.setTimeZone(TimeZone.getTimeZone("UTC"));
            // This parse sits outside the try, so a malformed postTime throws out of bindViews
            // here; onCreateView logs it and the labels in this branch stay unset.
            Date date = sdf1.parse(postTime);
            SimpleDateFormat amPmFormat = new SimpleDateFormat("hh:mm a");
            String amTime = amPmFormat.format(date);
            timeText.setText(amTime);
            dateText.setText(formattedDate);
            String postingOn = getString(StringIds.posting_on) + DateFormatter.convertDateString("yyyy-MM-dd HH:mm:ss", "EEE, MMM dd", postTime) + ", at " + amTime + ".";
            postingOnText.setText(postingOn);
        }
    }

    public TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePickerDialog view, int hourOfDay, int minuteOfHour, int secondOfMinute) {
            calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
            calendar.set(Calendar.MINUTE, minuteOfHour);
            calendar.set(Calendar.SECOND, secondOfMinute);

            hour = hourOfDay;
            minute = minuteOfHour;
            second = secondOfMinute;

            // Formats with the app's saved language plus the device country. updatePostingOn below
            // then overwrites this text with its own default-locale format.
            Locale currentLocale = new Locale(NewPreferenceHelper.appLanguage, getContext().getResources().getConfiguration().locale.getCountry());
            DateFormat formatter = new SimpleDateFormat("hh:mm a", currentLocale);
            timeText.setText(formatter.format(calendar.getTime()));

            // getScheduledDateTime rebuilds the instant from the stored fields as a UTC string,
            // which updatePostingOn parses back to refresh both labels.
            updatePostingOn(getScheduledDateTime());
        }
    };

    private void showTimePicker() {
        // This local calendar and the local hour shadow the fields, so this method only reads the
        // current moment and changes no state.
        Calendar calendar = Calendar.getInstance();
        int min = calendar.get(Calendar.MINUTE);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);

        // Round the current minute up to the next quarter hour
        if (min > 45) {
            // For example, 10:52 becomes 11:00 and 10:37 becomes 10:45. A minute of exactly 0, 15,
            // 30 or 45 matches no branch and is kept.
            hour++;
            min = 0;
        } else if (min > 30 && min < 45) {
            min = 45;
        } else if (min > 15 && min < 30) {
            min = 30;
        } else if (min > 0 && min < 15) {
            min = 15;
        }


        // Opens at the rounded time in 24-hour mode, with the current second.
        TimePickerDialog timePickerDialog = TimePickerDialog.newInstance(timeSetListener,
                hour, min, calendar.get(Calendar.SECOND), true
        );
        // The full picked date is compared with today.
        if (year == calendar.get(Calendar.YEAR) && month == calendar.get(Calendar.MONTH)
                && day == calendar.get(Calendar.DAY_OF_MONTH)) {
            // Only for today does the rounded time become the earliest choice; later days allow
            // any time.
            timePickerDialog.setMinTime(new Timepoint(hour, min, calendar.get(Calendar.SECOND)));
        }
        // Shown through the activity held in NewPreferenceHelper.context, not this fragment's own
        // manager. The accent colour and interval are applied after show.
        timePickerDialog.show(((androidx.fragment.app.FragmentActivity) NewPreferenceHelper.context).getSupportFragmentManager(), "DatePicker");
        if (!Utilities.isDefaultGrayColor(getContext()))
            timePickerDialog.setAccentColor(ThemeUtils.getThemeColor(NewPreferenceHelper.context));
        // Restricts minutes to quarter-hour steps, matching the rounding above.
        timePickerDialog.setTimeInterval(1, 15);
        timePickerDialog.setCancelable(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Applies the saved app language before the base class handles the view.
        LocaleHelper.setLocale(getActivity(), NewPreferenceHelper.getSavedLanguage(getActivity()));
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Frameless sheet with the app's style. This has to be set in onCreate, before the dialog
        // is built.
        setStyle(STYLE_NO_FRAME, StyleIds.BottomSheetDialogStyle);
    }

    // this onDateSet is for date picker
    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {

        // Updates both the working calendar and the fields, since getScheduledDateTime reads only
        // the fields.
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, monthOfYear);
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        this.year = year;
        this.month = monthOfYear;
        this.day = dayOfMonth;

        // Shows month plus one without padding: month index 2, day 7 gives "3/7/" followed by the
        // four-digit year. validateDateTime still parses this, because SimpleDateFormat reads a
        // year longer than two digits literally.
        dateText.setText(String.format("%d/%d/%d", monthOfYear + 1, dayOfMonth, year));
        // Resets the time to the prompt text, so confirm is refused until a time is picked for the
        // new day.
        timeText.setText(getString(StringIds.select_time));

        // Opens the time picker right away, so date and time are chosen in one pass.
        showTimePicker();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(LayoutIds.schedule_post_date_time_picker_dialog, container, false);
        try {
            // Any failure while binding is only logged, and the view is returned as far as it got
            // bound.
            bindViews();
        } catch (Exception e) {
            Utilities.Log(e);
        }
        return rootView;
    }

    public String getScheduledDateTime() {
        // Starts from now, so any field not set below, such as milliseconds, comes from the
        // current moment.
        calendar = Calendar.getInstance();
        calendar.set(Calendar.DATE, day);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, second);
        SimpleDateFormat formatter;
        String formattedDate = "";
        try {
            // Resolve the local fields to an instant before switching the zone.
            calendar.getTimeInMillis();
            calendar.setTimeZone(TimeZone.getTimeZone(("UTC")));
            formatter = new SimpleDateFormat(QuestionType.dateTimePattern);
            formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
            // With the instant fixed, formatting in UTC shifts the clock: 20:30 local at UTC+2
            // comes out as 18:30.
            formattedDate = formatter.format(calendar.getTime());
        } catch (Exception e) {
            Utilities.Log(e);
        }
        // Empty only if formatting threw.
        return formattedDate;
    }

    @Override
    public void onClick(View view) {
        if (view == dismissIcon) {
            dismiss();
        } else if (view == dateText) {
            showDatePicker();
        } else if (view == timeText) {
            showTimePicker();
        } else if (view == confirmButton) {
            // Validation reads the label text, not the fields, so the labels must hold the
            // MM/dd/yy and hh:mm a shapes.
            if (validateDateTime(dateText.getText().toString() + " " + timeText.getText().toString()).booleanValue()) {
                // Requires setListener to have been called first. Hands over the shown date and
                // time plus the UTC string.
                listener.onScheduleSelected(dateText.getText().toString(), timeText.getText().toString(), getScheduledDateTime());
                dismiss();
            }
        }
    }

    public final void showDatePicker() {

        try {

            // Starts on the working calendar's year and month, with the stored day.
            DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(this,
                    calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH),
                    day
            );
            Calendar maxDate = Calendar.getInstance();
            maxDate.add(Calendar.DATE, 9); // latest selectable day is nine days from now
            datePickerDialog.setMaxDate(maxDate);

            // The earliest selectable day is today.
            Calendar minDate = Calendar.getInstance();
            minDate.setTime(new Date());
            datePickerDialog.setMinDate(minDate);

            datePickerDialog.show(((androidx.fragment.app.FragmentActivity) NewPreferenceHelper.context).getSupportFragmentManager(), "DatePicker");
            if (!Utilities.isDefaultGrayColor(getContext()))
                datePickerDialog.setAccentColor(ThemeUtils.getThemeColor(NewPreferenceHelper.context));
            datePickerDialog.setCancelable(true);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    public void setListener(ScheduleCallback listener) {
        this.listener = listener;
    }

    /**
     * Expects the "yyyy-MM-dd HH:mm:ss" shape. Any other string, including an empty one, throws
     * RuntimeException. The string is parsed as UTC and shown in the device zone.
     */
    public final void updatePostingOn(String utcDateStr) {
        SimpleDateFormat utcFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date date = null;
        try {
            date = utcFormat.parse(utcDateStr);
        } catch (ParseException e) {
            throw new RuntimeException(e);
        }
        // Uses the default locale and the device zone, so the label shows local time on a 12-hour
        // clock.
        DateFormat amPmFormat = new SimpleDateFormat("hh:mm a");
        String formatTime = amPmFormat.format(date);
        timeText.setText(formatTime);
        // The date part comes from the helper in "EEE, MMM dd" form, and the sentence ends with
        // the time and a period.
        String postingOn = getString(StringIds.posting_on) + DateFormatter.convertDateString("yyyy-MM-dd HH:mm:ss", "EEE, MMM dd", utcDateStr) + ", at " + formatTime + ".";
        postingOnText.setText(postingOn);

    }

    /**
     * Checks the label texts for emptiness or the prompt first, then parses dateStr. Only a moment
     * strictly after now returns true.
     */
    public final Boolean validateDateTime(String dateStr) {
        if (dateText.getText().toString().equalsIgnoreCase("") || dateText.getText().toString().equalsIgnoreCase(getString(StringIds.select_date))) {
            Toast.makeText(getContext(), String.format(getString(StringIds.please) + " " + getString(StringIds.select_date).toLowerCase()), Toast.LENGTH_SHORT).show();
            return false;
        } else if (timeText.getText().toString().equalsIgnoreCase("") || timeText.getText().toString().equalsIgnoreCase(getString(StringIds.select_time))) {
            Toast.makeText(getContext(), String.format(getString(StringIds.please) + " " + getString(StringIds.select_time).toLowerCase()), Toast.LENGTH_SHORT).show();
            return false;
        } else {
            // Parses in the device zone and the default locale.
            SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yy hh:mm a");
            Date parsedDate = null;
            try {
                parsedDate = sdf.parse(dateStr);
                Calendar currentDateTime = Calendar.getInstance();
                Calendar date = Calendar.getInstance();
                date.setTime(parsedDate);
                int comparison = date.compareTo(currentDateTime);
                if (comparison < 0) {
                    Toast.makeText(getContext(), getString(StringIds.schedule_time_validation), Toast.LENGTH_SHORT).show();
                    return false;
                } else if (comparison > 0) {
                    return true;
                } else {
                    // A moment equal to now is refused, just like a past time.
                    Toast.makeText(getContext(), getString(StringIds.schedule_time_validation), Toast.LENGTH_SHORT).show();
                    return false;
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        // Reached when parsing fails; no toast is shown and the confirm tap is ignored.
        return false;
    }
}
