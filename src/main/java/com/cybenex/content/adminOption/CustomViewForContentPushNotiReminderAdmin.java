/*
 * A form block for setting up a push-notification reminder: a switch shows or hides a
 * daily/weekly/monthly frequency choice, and a date-time field is filled through chained picker
 * dialogs. Tapping the field opens the date picker. Its listener stores the date and opens the
 * time picker, whose listener stores the time and rebuilds the shared calendar, which is then
 * formatted into the field. The stored date and time fields also reopen each dialog at the last
 * choice. The context must be a FragmentActivity, because both dialogs are shown through its
 * support fragment manager.
 */
package com.cybenex.content.adminOption;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.widget.CompoundButtonCompat;
import androidx.fragment.app.FragmentActivity;

import app.helpers.IdRes;
import app.helpers.LayoutIds;
import app.helpers.StringIds;
import theme.ThemeUtils;
import ui.support.DebouncedClickListener;
import formats.DateTimeFormat;
import com.cybenex.util.Utilities;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;
import com.wdullaer.materialdatetimepicker.time.Timepoint;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class CustomViewForContentPushNotiReminderAdmin extends LinearLayout {
    public TextView tvNotiPublishTitle, tvConfNotiMsg, tvOption1, tvOption2, tvOption3;
    public Context context;
    public EditText etSendReminder;
    public Switch switchNotiPublish;
    public RelativeLayout rlParentSocialChannel;
    /**
     * Starts at the current moment; updateSelectedDateText replaces it, and getSelectedDateString
     * formats it.
     */
    public Calendar calendar = Calendar.getInstance();
    /**
     * -1 marks that no time has been picked yet, so showTimePickerDialog falls back to the current
     * time.
     */
    public int hour = -1;
    public int minute;
    public int second;
    /**
     * Stays 0 until a date is picked; showDatePickerDialog uses year > 0 to decide whether to
     * reopen at the stored date.
     */
    public int year;
    /**
     * Held 1-based: a picker month of 0 (January) is stored as 1, and 1 is subtracted again before
     * it goes to a Calendar or dialog.
     */
    public int month;
    public int day;
    public RadioButton rbAnswer1, rbAnswer2, rbAnswer3;
    public LinearLayout llOptions;
    /**
     * 0 = daily, 1 = weekly, 2 = monthly; starts at 1 to match the radio button checked by default
     * in initView.
     */
    public int reminderType = 1;
    public RelativeLayout relOption1, relOption2, relOption3;

    /**
     * Any exception from setup is printed and swallowed, so a failed inflate leaves the view
     * fields null instead of failing construction.
     */
    public CustomViewForContentPushNotiReminderAdmin(Context context, AttributeSet attrs) {
        super(context, attrs);
        try {
            setContext(context);
            initView(attrs);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null context throws here, and the constructor's catch then skips initView.
     */
    private void setContext(Context context) throws NullPointerException {
        if (context == null) {
            throw new NullPointerException();
        }
        try {
            this.context = context;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public EditText getEtNotiPublishMsg() {
        return etSendReminder;
    }

    public String getNotiPublishTitleText() {
        return tvNotiPublishTitle != null ? tvNotiPublishTitle.getText().toString() : "";
    }

    public int getReminderType() {
        return reminderType;
    }

    /**
     * Formats the calendar's instant with DateTimeFormat.DATE_TIME_PATTERN in UTC and returns ""
     * if formatting throws. It also switches the shared calendar itself to UTC.
     */
    public String getSelectedDateString() {
        String output = DateTimeFormat.DATE_TIME_PATTERN;
        String asDateString = "";
        try {
            calendar.setTimeZone(TimeZone.getTimeZone("UTC"));
            SimpleDateFormat outputFormat = new SimpleDateFormat(output);
            outputFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            asDateString = outputFormat.format(calendar.getTime());

        } catch (Exception e) {
            Utilities.Log(e);
        }
        return asDateString;
    }

    public String getSendReminderDate() {
        return etSendReminder != null ? etSendReminder.getText().toString() : "";
    }

    public Switch getSwitchNotiPublishTitle() {
        return switchNotiPublish;
    }

    public TextView getTvConfNotiMsg() {
        return tvConfNotiMsg;
    }

    public TextView getTvNotiPublishTitle() {
        return tvNotiPublishTitle;
    }

    public void initView(AttributeSet attrs) throws Exception {
        LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, 0, 0);
        this.setLayoutParams(params);
        this.setOrientation(VERTICAL);
        View v = inflate(context, LayoutIds.layout_content_push_noti_reminder, null);
        addView(v);
        tvNotiPublishTitle = findViewById(IdRes.tvNotiPublishTitle);
        tvConfNotiMsg = findViewById(IdRes.tvConfNotiMsg);
        etSendReminder = findViewById(IdRes.etSendReminder);
        switchNotiPublish = findViewById(IdRes.switchNotiPublish);
        rlParentSocialChannel = findViewById(IdRes.rlParentSocialChannel);

        llOptions = findViewById(IdRes.ll_options);

        tvOption1 = findViewById(IdRes.tvOption1);
        tvOption2 = findViewById(IdRes.tvOption2);
        tvOption3 = findViewById(IdRes.tvOption3);

        relOption1 = findViewById(IdRes.relOption1);
        relOption2 = findViewById(IdRes.relOption2);
        relOption3 = findViewById(IdRes.relOption3);
        rbAnswer1 = findViewById(IdRes.rbAnswer1);
        rbAnswer2 = findViewById(IdRes.rbAnswer2);
        rbAnswer3 = findViewById(IdRes.rbAnswer3);

        // The radio buttons ignore direct taps, so the checked state changes only through the row
        // listeners below, which keep exactly one checked and in step with reminderType.
        rbAnswer1.setClickable(false);
        rbAnswer2.setClickable(false);
        rbAnswer3.setClickable(false);

        tvOption1.setText(context.getResources().getString(StringIds.daily));
        tvOption2.setText(context.getResources().getString(StringIds.weekly));
        tvOption3.setText(context.getResources().getString(StringIds.monthly));

        etSendReminder = findViewById(IdRes.etSendReminder);

        // Weekly is the default, matching reminderType = 1.
        rbAnswer1.setChecked(false);
        rbAnswer2.setChecked(true);
        rbAnswer3.setChecked(false);

        // Opens only the date picker; the time picker follows from dateSetListener.
        etSendReminder.setOnClickListener(new DebouncedClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePickerDialog();
            }
        }));

        // ColorStateList pairs states[i] with colors[i]. Both entries use the same tint, so the
        // color stays the same checked or unchecked.
        final int colors[] = new int[]{
                ThemeUtils.getTintColor(context),
                ThemeUtils.getTintColor(context)
        };

        final int[][] states = new int[][]{
                new int[]{-android.R.attr.state_checked},
                new int[]{android.R.attr.state_checked}
        };

        final ColorStateList colorList = new ColorStateList(states, colors);
        CompoundButtonCompat.setButtonTintList(switchNotiPublish, colorList);
        CompoundButtonCompat.setButtonTintList(rbAnswer1, colorList);
        CompoundButtonCompat.setButtonTintList(rbAnswer2, colorList);
        CompoundButtonCompat.setButtonTintList(rbAnswer3, colorList);

        // The frequency options are visible only while the switch is on; their initial visibility
        // comes from the layout.
        switchNotiPublish.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    llOptions.setVisibility(View.VISIBLE);

                } else {
                    llOptions.setVisibility(View.GONE);
                }
            }
        });

        // Each row sets its reminderType and checks only its own radio button.
        relOption1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // daily
                reminderType = 0;
                rbAnswer1.setChecked(true);
                rbAnswer2.setChecked(false);
                rbAnswer3.setChecked(false);
            }
        });

        relOption2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // weekly
                reminderType = 1;
                rbAnswer1.setChecked(false);
                rbAnswer2.setChecked(true);
                rbAnswer3.setChecked(false);
            }
        });

        relOption3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // monthly
                reminderType = 2;
                rbAnswer1.setChecked(false);
                rbAnswer2.setChecked(false);
                rbAnswer3.setChecked(true);
            }
        });

    }

    /**
     * Reopens at the last picked date, turning the stored 1-based month back into the dialog's
     * 0-based month. With no date yet, it falls back to the calendar's fields. The minimum date is
     * the current moment, so earlier days cannot be chosen. A context that is not a
     * FragmentActivity throws a ClassCastException, which is printed here.
     */
    public final void showDatePickerDialog() {
        try {

            Calendar endCal;
            DatePickerDialog datePickerDialog;
            if (this.year > 0) {
                datePickerDialog = DatePickerDialog.newInstance(dateSetListener, year, month - 1, day);
            } else {
                datePickerDialog = DatePickerDialog.newInstance(dateSetListener,
                        calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DATE)
                );
            }

            endCal = Calendar.getInstance();
            endCal.setTime(new Date());
            datePickerDialog.setMinDate(endCal);

            datePickerDialog.show(((FragmentActivity) context)
                    .getSupportFragmentManager(), "DatePicker");

            if (!Utilities.isDefaultGrayColor(getContext())) {
                datePickerDialog.setAccentColor(ThemeUtils.getAccentColor(context));
            }

            datePickerDialog.setCancelable(true);
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
    }

    /**
     * Opens in 24-hour mode at the last picked time, or at the current time while hour is -1.
     * Unlike the date picker, this method has no try/catch, so a failed cast to FragmentActivity
     * propagates to the date listener.
     */
    public final void showTimePickerDialog() {
        Calendar now = Calendar.getInstance();
        TimePickerDialog timePickerDialog;
        if (hour != -1) {
            timePickerDialog = TimePickerDialog.newInstance(timeSetListener,
                    hour,
                    minute,
                    second,
                    true);
        } else {
            timePickerDialog = TimePickerDialog.newInstance(timeSetListener,
                    now.get(Calendar.HOUR_OF_DAY),
                    now.get(Calendar.MINUTE),
                    now.get(Calendar.SECOND),
                    true);
        }

        int currentDay = (now.get(Calendar.DATE));
        int selectedDay = (day);

        // The stored date is compared with today's date. When they are equal, the
        // current time is passed to the dialog.
        if (selectedDay == currentDay && year == now.get(Calendar.YEAR) && month == now.get(Calendar.MONTH) + 1) {
            timePickerDialog.setMinTime(new Timepoint(now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), now.get(Calendar.SECOND)));
        }
        timePickerDialog.show(((FragmentActivity) context).getSupportFragmentManager(), "DatePicker");
        if (!Utilities.isDefaultGrayColor(getContext())) {
            timePickerDialog.setAccentColor(ThemeUtils.getAccentColor(context));
        }
        timePickerDialog.setCancelable(true);
    }

    /**
     * Starts a fresh calendar at the current moment and overwrites date and time fields from the
     * stored values. Milliseconds are left as taken from that moment. Assumes a time has been
     * picked, since hour -1 would be set as is.
     */
    public final void updateSelectedDateText() {
        calendar = Calendar.getInstance();
        calendar.set(Calendar.DATE, day);
        calendar.set(Calendar.MONTH, month - 1);
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, second);
        etSendReminder.setText(getSelectedDateString());
    }

    /**
     * Only turns the switch on; passing false leaves its current state unchanged.
     */
    public void setChecboxSelected(boolean isSelected) {
        if (isSelected) {
            switchNotiPublish.setChecked(true);
        }
    }

    /**
     * Swaps only the field, so later reads, writes and the date listener use the new view, while
     * the click listener from initView stays on the inflated one.
     */
    public void setEtNotiPublishMsg(EditText etNotiPublishMsg) {
        this.etSendReminder = etNotiPublishMsg;
    }

    public void setNotiPublishTitle(String title) {
        if (tvNotiPublishTitle != null) {
            tvNotiPublishTitle.setText(title);
        }
    }

    public void setSendReminderDate(String date) {
        if (etSendReminder != null) {
            etSendReminder.setText(date);
        }
    }

    /**
     * Only the reference changes; the tint and the checked-change listener from initView remain on
     * the inflated switch.
     */
    public void setSwitchNotiPublishTitle(Switch switchNotiPublishTitle) {
        this.switchNotiPublish = switchNotiPublishTitle;
    }

    public void setTvConfNotiMsg(TextView tvConfNotiMsg) {
        this.tvConfNotiMsg = tvConfNotiMsg;
    }

    public void setTvNotiPublishTitle(TextView tvNotiPublishTitle) {
        this.tvNotiPublishTitle = tvNotiPublishTitle;
    }

    /**
     * Clears any error shown on the field, stores the month as 1-based, and at once opens the time
     * picker. Picking a date alone never changes the field text.
     */
    public DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePickerDialog view, int selectedYear, int selectedMonth, int selectedDay) {
            etSendReminder.setError(null);
            year = selectedYear;
            month = selectedMonth + 1;
            day = selectedDay;
            showTimePickerDialog();
        }
    };

    /**
     * Stores the picked time and writes the combined date and time into the field; this is the
     * last step of the picker chain.
     */
    public TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePickerDialog view, int selectedHour, int selectedMinute, int selectedSecond) {
            hour = selectedHour;
            minute = selectedMinute;
            second = selectedSecond;
            updateSelectedDateText();
        }
    };
}
