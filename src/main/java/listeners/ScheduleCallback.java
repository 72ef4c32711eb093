package listeners;

/** Result of the schedule-post dialog: the date and time as shown, and the UTC date-time. */
public interface ScheduleCallback {

    void onScheduleSelected(String date, String time, String dateTime);
}
