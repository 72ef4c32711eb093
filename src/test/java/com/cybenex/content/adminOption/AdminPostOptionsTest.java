/*
 * Tests the custom views that make up the admin post-settings form, each built directly inside a
 * bare AppCompatActivity. The date fields open a material date picker fragment tagged
 * "DatePicker". The tests then call the fields' date and time listeners directly and compare the
 * result with text from utc, which formats a local time in UTC. Other tests cover reminder
 * options, text counters, the thumbnail strip, audience chips and the check rows in the picker
 * lists.
 */
package com.cybenex.content.adminOption;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cybenex.base.model.Department;
import com.cybenex.base.model.UserData;
import com.cybenex.hemediapicker.album.AlbumFile;
import com.cybenex.location.new_models.Location;
import com.cybenex.preferences.NewPreferenceHelper;
import com.cybenex.users.newmodels.UserProfileAttribute;
import com.google.gson.Gson;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import app.helpers.IdRes;
import app.helpers.StringIds;

/** The admin post options (G3-2, G3-6 to G3-9): the views the post settings form is built from. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AdminPostOptionsTest {

    /**
     * JUnit creates a new instance for each test method, so each test gets a fresh activity.
     */
    private final AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();

    {
        // AppCompat widgets need an AppCompat theme to inflate.
        activity.setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light);
        // A static field that stays set after the test ends.
        NewPreferenceHelper.context = activity;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The UTC text the fields show for a local date and time. */
    private static String utc(String pattern, int year, int month, int day, int hour, int minute) {
        // The fields are read with zero seconds. Calendar.set leaves the current milliseconds in
        // place, but neither pattern prints them. Months are zero-based. For example, in a zone at
        // UTC+2, (2031, 0, 5, 9, 30) gives "2031-01-05 07:30" with the shorter pattern.
        Calendar local = Calendar.getInstance();
        local.set(year, month, day, hour, minute, 0);
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(local.getTime());
    }

    @Test
    public void expirationFieldChainsDateToTimeAndShowsUtcWithoutSeconds() {
        CustomDatePickerContent field = new CustomDatePickerContent(activity, null);
        // With this flag, picking a date leads on to a time before the field takes a value.
        field.expirationFlag = true; // as the post settings form sets it
        field.setTitle(activity.getString(StringIds.expiration));
        idle();
        field.dateEditText.performClick();
        idle();
        // The field shows its picker under this tag, so the test looks the fragment up by it.
        DatePickerDialog picker = (DatePickerDialog) activity.getSupportFragmentManager().findFragmentByTag("DatePicker");
        // G3-6/G3-7: it opens on tomorrow, a day it accepts, and accepts later days
        assertFalse(picker.isOutOfRange(picker.getSelectedDay().getYear(), picker.getSelectedDay().getMonth(), picker.getSelectedDay().getDay()));
        assertFalse(picker.isOutOfRange(2031, 0, 5));
        // Month 0 is January.
        field.dateSetListener.onDateSet(null, 2031, 0, 5);
        // With the flag set, a date alone leaves the value empty until the time is picked.
        assertEquals("", field.getDateValue());
        field.timeSetListener.onTimeSet(null, 9, 30, 0);
        // The shown text drops the seconds, while the stored value keeps them as ":00".
        assertEquals(utc("yyyy-MM-dd HH:mm", 2031, 0, 5, 9, 30), field.dateEditText.getText().toString());
        assertEquals(utc("yyyy-MM-dd HH:mm:ss", 2031, 0, 5, 9, 30), field.getDateValue());
    }

    @Test
    public void plainDateFieldSetsTheDateWithoutATimePicker() {
        CustomDatePickerContent field = new CustomDatePickerContent(activity, null);
        // expirationFlag is left unset, so a date alone completes the field.
        field.setTitle("Featured until");
        field.performClick();
        // Month 11 is December.
        field.dateSetListener.onDateSet(null, 2031, 11, 24);
        assertFalse(field.expirationSelected);
        // Without the time step, the shown text equals the stored value.
        assertEquals(field.getDateValue(), field.dateEditText.getText().toString());
        assertFalse(field.getDateValue().isEmpty());
    }

    @Test
    public void reminderRowIsWeeklyUntilAnOptionIsPickedAndShowsTheUtcTime() {
        CustomViewForContentPushNotiReminderAdmin row = new CustomViewForContentPushNotiReminderAdmin(activity, null);
        // The reminder type is 1 before any option is chosen.
        assertEquals(1, row.getReminderType());
        row.switchNotiPublish.setChecked(true);
        assertEquals(View.VISIBLE, row.llOptions.getVisibility());
        // Tapping the first option sets type 0, ticks the first radio button and clears the
        // second.
        row.relOption1.performClick();
        assertEquals(0, row.getReminderType());
        assertTrue(row.rbAnswer1.isChecked());
        assertFalse(row.rbAnswer2.isChecked());
        idle();
        row.etSendReminder.performClick();
        idle();
        // 15 March 2031, in zero-based months, must be a day the picker accepts.
        assertFalse(((DatePickerDialog) activity.getSupportFragmentManager().findFragmentByTag("DatePicker")).isOutOfRange(2031, 2, 15));
        row.dateSetListener.onDateSet(null, 2031, 2, 15);
        row.timeSetListener.onTimeSet(null, 8, 0, 0);
        // The reminder value is the UTC time with seconds.
        assertEquals(utc("yyyy-MM-dd HH:mm:ss", 2031, 2, 15, 8, 0), row.getSendReminderDate());
    }

    @Test
    public void notifySectionsRevealTheirFieldsAndCountTheText() {
        CustomViewForContentPushNotiPublishAdmin push = new CustomViewForContentPushNotiPublishAdmin(activity, null);
        push.notiPublishSwitch.setChecked(true);
        assertEquals(View.VISIBLE, push.notiPublishMsgLayout.getVisibility());
        push.notiPublishMsgEditText.setText("Town hall at 10");
        // "Town hall at 10" is 15 characters, so the counter starts with 15.
        assertTrue(push.notiMsgLengthText.getText().toString().startsWith("15"));
        push.notiPublishSwitch.setChecked(false);
        // Switching off hides the message layout entirely.
        assertEquals(View.GONE, push.notiPublishMsgLayout.getVisibility());

        CustomViewForContentEmailPublishAdmin email = new CustomViewForContentEmailPublishAdmin(activity, null);
        email.setChecboxSelected(true);
        assertEquals(View.VISIBLE, email.emailPublishMsgLayout.getVisibility());
        email.emailSubjectEditText.setText("Agenda");
        // "Agenda" is 6 characters, so the subject counter starts with 6.
        assertTrue(((android.widget.TextView) email.findViewById(IdRes.tvEmailSubjectLength)).getText().toString().startsWith("6"));
    }

    @Test
    public void thumbnailStripBadgesVideosAndReportsTaps() {
        AlbumFile picture = new AlbumFile();
        picture.path = "/sdcard/a.jpg";
        AlbumFile video = new AlbumFile();
        video.path = "/sdcard/b.mp4";
        video.orientation = 2;
        List<AlbumFile> tapped = new ArrayList<>();
        RecyclerView strip = new RecyclerView(activity);
        strip.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        // The tap listener records each file it reports. The list is wrapped in an ArrayList so
        // the adapter can hold a mutable copy.
        strip.setAdapter(new AlbumContentAdapter((position, file) -> tapped.add(file), new ArrayList<>(List.of(picture, video))));
        // A fixed 1000 by 400 size gives the horizontal strip room to bind both thumbnails.
        activity.setContentView(strip, new FrameLayout.LayoutParams(1000, 400));
        idle();
        AlbumContentAdapter.ImageViewHolder first = (AlbumContentAdapter.ImageViewHolder) strip.findViewHolderForAdapterPosition(0);
        AlbumContentAdapter.ImageViewHolder second = (AlbumContentAdapter.ImageViewHolder) strip.findViewHolderForAdapterPosition(1);
        // The picture's badge is INVISIBLE, which keeps its space, not GONE, while the video's
        // badge shows.
        assertEquals(View.INVISIBLE, first.playButton.getVisibility());
        assertEquals(View.VISIBLE, second.playButton.getVisibility());
        idle();
        // Tapping the video's image must report exactly that file.
        second.imageView.performClick();
        assertEquals(List.of(video), tapped);
    }

    @Test
    public void audienceRowDropsAChipWhenItsCloseIconIsTapped() {
        CustomViewForTarget target = new CustomViewForTarget(activity, null);
        UserSegmentChipView chips = target.getChipsView();
        List<Object> removed = new ArrayList<>();
        // Only segment deletes are recorded; the other callbacks ignore what they receive.
        chips.setOnTagDeleteListener(new UserSegmentChipView.OnTagDeleteListener() {
            public void onTagDelete(UserSegment tag, int position) { removed.add(tag); }
            public void onAttributeDelete(UserProfileAttribute attribute, int position) { }
            public void onUserDataDelete(UserData data, int position) { }
            public void onLocationDelete(Location location, int position) { }
            public void onDepartmentDelete(Department department, int position) { }
        });
        UserSegment sales = new Gson().fromJson("{\"id\":4,\"name\":\"Sales\"}", UserSegment.class);
        chips.addTag(sales);
        activity.setContentView(target);
        idle();
        // The chip views are built after the view is attached. The close icon is then found by id,
        // which returns the first chip's.
        chips.populateTagChips();
        chips.findViewById(IdRes.ivClose).performClick();
        assertEquals(List.of(sales), removed);
        // Deleting the chip also removes the tag from the chips view's list.
        assertTrue(chips.getTags().isEmpty());
    }

    @Test
    public void pickerRowsTickWhatIsSelectedAndFlipOnATap() {
        List<String> toggled = new ArrayList<>();
        Gson gson = new Gson();
        // Each listener records "name=checked" strings, so the list shows both the order of taps
        // and the new states.
        DisplayGroupAdapter groups = new DisplayGroupAdapter((position, group, checked) -> toggled.add(group.getName() + "=" + checked));
        // The group's JSON sets selected true, so its row starts ticked. The segment has no such
        // field and starts unticked.
        groups.setGroups(List.of(gson.fromJson("{\"id\":21,\"name\":\"Lobby\",\"selected\":true}", com.cybenex.display.model.DisplayGroupModel.class)));
        SegmentCheckAdapter segments = new SegmentCheckAdapter((position, segment, checked) -> toggled.add(segment.getName() + "=" + checked));
        segments.setSegments(List.of(gson.fromJson("{\"id\":11,\"name\":\"Sales\"}", UserSegment.class)));
        RecyclerView groupList = list(groups);
        RecyclerView segmentList = list(segments);
        android.widget.LinearLayout both = new android.widget.LinearLayout(activity);
        both.addView(groupList, 1000, 300);
        both.addView(segmentList, 1000, 300);
        activity.setContentView(both);
        idle();
        DisplayGroupAdapter.SwitchViewHolder group = (DisplayGroupAdapter.SwitchViewHolder) groupList.findViewHolderForAdapterPosition(0);
        SegmentCheckAdapter.SegmentViewHolder segment = (SegmentCheckAdapter.SegmentViewHolder) segmentList.findViewHolderForAdapterPosition(0);
        assertTrue(group.checkBox.isChecked());
        assertFalse(segment.checkBox.isChecked());
        // The group row flips through its rowLayout and the segment row through its whole item
        // view. Each tap inverts the checkbox.
        group.rowLayout.performClick();
        segment.itemView.performClick();
        assertFalse(group.checkBox.isChecked());
        assertTrue(segment.checkBox.isChecked());
        assertEquals(List.of("Lobby=false", "Sales=true"), toggled);
    }

    /**
     * Wraps an adapter in a vertical list for the test above.
     */
    private RecyclerView list(RecyclerView.Adapter<?> adapter) {
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        return list;
    }
}
