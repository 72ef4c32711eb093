package oo;

import android.content.Context;
import android.content.Intent;
import android.provider.CalendarContract;
import android.text.Html;
import android.text.TextUtils;

import com.cybenex.content.new_models.Content;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import app.utils.ContentDateKeys;

/** Hands an event to the device's calendar app as a new entry, for the user to save. */
public final class CalendarHelper {

    private CalendarHelper() {
    }

    /** Opens the calendar's new-event screen filled with the event's title, times, place and text. */
    public static void addToCalendar(Context context, Content content) {
        Intent intent = new Intent(Intent.ACTION_INSERT).setData(CalendarContract.Events.CONTENT_URI)
                .putExtra(CalendarContract.Events.TITLE, content.getTitle());
        Date start = parse(content.getStartDate());
        Date end = parse(content.getEndDate());
        if (start != null) {
            intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, start.getTime());
        }
        if (end != null) {
            intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, end.getTime());
        }
        if (!TextUtils.isEmpty(content.getLocation())) {
            intent.putExtra(CalendarContract.Events.EVENT_LOCATION, content.getLocation());
        }
        if (!TextUtils.isEmpty(content.getDescription())) {
            intent.putExtra(CalendarContract.Events.DESCRIPTION, Html.fromHtml(content.getDescription()).toString());
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** A server time (UTC), or null when absent or not in the server's format. */
    private static Date parse(String date) {
        if (TextUtils.isEmpty(date)) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat(ContentDateKeys.SERVER_FORMAT, Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return format.parse(date.trim());
        } catch (ParseException e) {
            return null;
        }
    }
}
