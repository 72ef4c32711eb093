package com.cybenex.dashboard.screens;

import static backend.StubSession.until;
import static com.cybenex.dashboard.screens.Screens.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.cybenex.content.new_models.MilestoneData;
import com.cybenex.dashboard.activities.AppContentActivity;
import com.cybenex.dashboard.activities.AppContentActivity.ScreenType;
import com.cybenex.dashboard.fragments.MilestoneFeedFragment;
import com.cybenex.dashboard.views.CustomMilestoneView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import androidx.appcompat.app.AlertDialog;

import com.cybenex.dashboard.fragments.SortOptionsSheet;

import dashboard.adapters.SortOptionsAdapter;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.comment.CommentReplyDialog;
import app.filter.MilestoneFilterDialog;
import app.comment.FlagDialog;
import app.filter.EditCommentDialog;

import backend.StubBackend;
import backend.StubEdits;
import backend.StubSession;

/** The rows of the milestone feed (AppContentActivity MILESTONE_LIST): celebrating (G4-18) and the head wish's actions (G3-43, G4-19). */
@RunWith(RobolectricTestRunner.class)
public class MilestoneFeedTest {

    private StubBackend backend;

    @Before
    public void resetStatics() {
        ui.support.ClickGate.instance = null;
        com.cybenex.preferences.NewPreferenceHelper.languageCode = com.cybenex.preferences.NewPreferenceHelper.DEFAULT_LANGUAGE;
        com.cybenex.preferences.NewPreferenceHelper.tenantSubdomain = null;
        utils.AppLocale.languageId = null;
        overlay.OverlayTipHelper.tipsShowing = false;
    }

    @After
    public void stop() {
        backend.stop();
    }

    /** Makes today the birthday of the users given, so that their rows' celebrate windows are open. */
    private void birthdayToday(int... userIds) {
        String today = java.time.format.DateTimeFormatter.ofPattern("MM-dd").format(java.time.LocalDate.now());
        StubEdits.edit(backend, "milestoneDates", dates -> {
            for (com.google.gson.JsonElement e : dates) {
                for (int id : userIds) {
                    if (e.getAsJsonObject().get("userId").getAsInt() == id) e.getAsJsonObject().addProperty("birthday", today);
                }
            }
        });
    }

    /** The button of the person's row once the row's celebrate/wish row shows it. */
    private static View shown(AppContentActivity screen, String name, java.util.function.Function<CustomMilestoneView, View> button) {
        until(name + "'s celebrate row", () -> button.apply(row(screen, name)).isShown());
        return button.apply(row(screen, name));
    }

    /** Bob's birthday feed, where today is Ann's and Bob's birthday. */
    private AppContentActivity birthdaysAsBob() throws Exception {
        backend = Screens.signIn("bob@demo.test", "bob-pass", 2);
        birthdayToday(1, 2);
        return birthdays();
    }

    /** The birthday feed, laid out on a phone-sized screen, with both rows bound. */
    private AppContentActivity birthdays() {
        ui.support.ClickGate.instance = null;
        MilestoneData birthdays = new MilestoneData();
        birthdays.setType(1);
        Bundle b = new Bundle();
        b.putParcelable("extra_para_message", birthdays);
        AppContentActivity screen = open(ScreenType.MILESTONE_LIST, b);
        until("both birthdays", () -> row(screen, "Ann Lee") != null && row(screen, "Bob Stone") != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return screen;
    }

    private static CustomMilestoneView row(AppContentActivity screen, String name) {
        View list = screen.findViewById(com.cybenex.R.id.rvBirthday);
        if (list == null) {
            return null;
        }
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return find(list, name);
    }

    private static CustomMilestoneView find(View view, String name) {
        if (view instanceof CustomMilestoneView && ((CustomMilestoneView) view).firstName.getText().toString().equals(name)) {
            return (CustomMilestoneView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            CustomMilestoneView found = find(((ViewGroup) view).getChildAt(i), name);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** G4-18: celebrating Ann's birthday records Bob among its celebrators. */
    @Test
    public void celebratesAColleaguesBirthday() throws Exception {
        AppContentActivity screen = birthdaysAsBob();
        shown(screen, "Ann Lee", r -> r.rlCelebrate).performClick();
        until("Bob celebrating", () -> {
            try {
                return TabHost.send(backend, "GET", "content/action/100001/like", null).contains("Bob");
            } catch (java.io.IOException e) {
                throw new AssertionError(e);
            }
        });
    }

    /** G4-18: on his own birthday, the celebrate button shows Bob who celebrated instead. */
    @Test
    public void ownBirthdayShowsWhoCelebrated() throws Exception {
        AppContentActivity screen = birthdaysAsBob();
        shown(screen, "Bob Stone", r -> r.rlCelebrate).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent people = shadowOf(screen).getNextStartedActivity();
        assertTrue(people.getComponent().getClassName().endsWith("RecognitionCommentsAndLikesActivity"));
        assertEquals(100002, people.getIntExtra("extra_id", 0));
        assertTrue(TabHost.send(backend, "GET", "content/action/100002/like", null).contains("\"data\":[]"));
    }

    /** Signed in as Ann, who wished Bob a happy birthday: the feed, with the wish on Bob's row; answers the wish's id. */
    private String annsWishOnBobsRow() throws Exception {
        backend = Screens.signIn("ann@demo.test", "ann-pass", 1);
        TabHost.send(backend, "GET", "milestone/list?type=1", null);
        Matcher id = Pattern.compile("\"id\":(\\d+)").matcher(TabHost.send(backend, "POST", "content/action/100002/comment", "{\"comment\":\"Happy birthday Bob\"}"));
        assertTrue(id.find());
        screen = birthdays();
        until("the wish", () -> row(screen, "Bob Stone").layoutComment.getVisibility() == View.VISIBLE
                && row(screen, "Bob Stone").expandTextViewww.getText().toString().equals("Happy birthday Bob"));
        return id.group(1);
    }

    private AppContentActivity screen;

    private String get(String path) {
        try {
            return TabHost.send(backend, "GET", path, null);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** G3-43: liking the wish records Ann's like on it. */
    @Test
    public void likesTheWish() throws Exception {
        String wish = annsWishOnBobsRow();
        row(screen, "Bob Stone").tvCommentLike.performClick();
        until("Ann's like", () -> get("content/action/100002/comment/" + wish + "/like").contains("Ann"));
    }

    /** G3-43: the wish's replies open the comment thread. */
    @Test
    public void repliesOpenTheThread() throws Exception {
        String wish = annsWishOnBobsRow();
        assertEquals(screen.getString(com.cybenex.R.string.reply), ((android.widget.TextView) row(screen, "Bob Stone").linReplyMain.getChildAt(0)).getText().toString());
        row(screen, "Bob Stone").linReplyMain.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent thread = shadowOf(screen).getNextStartedActivity();
        assertTrue(thread.getComponent().getClassName().endsWith("NestedCommentsActivity"));
        assertEquals(Integer.parseInt(wish), thread.getIntExtra("comment_id", 0));
    }

    /** G3-43: the menu of her own wish offers Ann delete and edit; deleting, once confirmed, takes it away. */
    @Test
    public void deletesOwnWish() throws Exception {
        annsWishOnBobsRow();
        SortOptionsSheet menu = menuOf("Bob Stone");
        assertEquals(2, menu.sortOptions.size());
        pick(menu, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        until("the wish gone from the row", () -> row(screen, "Bob Stone").layoutComment.getVisibility() != View.VISIBLE);
    }

    /** The comment menu of the person's row, opened from its head wish; answers its sheet. */
    private SortOptionsSheet menuOf(String who) {
        row(screen, who).ivMenusComment.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (SortOptionsSheet) screen.getSupportFragmentManager().findFragmentByTag("Menus");
    }

    private static void pick(SortOptionsSheet menu, int position) {
        SortOptionsAdapter.Holder option = menu.sortAdapter.createViewHolder(menu.sortRecyclerView, 0);
        menu.sortAdapter.bindViewHolder(option, position);
        option.itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** G3-43: editing her own wish from its menu changes its text on the backend. */
    @Test
    public void editsOwnWish() throws Exception {
        annsWishOnBobsRow();
        pick(menuOf("Bob Stone"), 1);
        EditCommentDialog edit = (EditCommentDialog) screen.getSupportFragmentManager().findFragmentByTag(EditCommentDialog.class.getName());
        edit.commentEditor.getEtComment().setText("Happy birthday, Bobby");
        edit.commentEditor.getTvUpdateComment().performClick();
        until("the edited wish", () -> get("content/action/100002/comment").contains("Happy birthday, Bobby"));
    }

    /** G3-43: a colleague's wish offers only flagging; a flag with its reason is confirmed. */
    @Test
    public void flagsAColleaguesWish() throws Exception {
        annsWishOnBobsRow();
        String ann = com.cybenex.preferences.NewPreferenceHelper.accessToken;
        com.cybenex.preferences.NewPreferenceHelper.accessToken = StubSession.signIn(backend, "bob@demo.test", "bob-pass");
        TabHost.send(backend, "POST", "content/action/100001/comment", "{\"comment\":\"Many happy returns\"}");
        com.cybenex.preferences.NewPreferenceHelper.accessToken = ann;
        screen = birthdays();
        until("Bob's wish", () -> row(screen, "Ann Lee").expandTextViewww.getText().toString().equals("Many happy returns"));
        SortOptionsSheet menu = menuOf("Ann Lee");
        assertEquals(1, menu.sortOptions.size());
        pick(menu, 0);
        FlagDialog flag = (FlagDialog) screen.getSupportFragmentManager().findFragmentByTag(FlagDialog.class.getName());
        ((android.widget.EditText) flag.getView().findViewById(com.cybenex.R.id.etReason)).setText("Off topic");
        flag.getView().findViewById(com.cybenex.R.id.btnOk).performClick();
        until("the flag confirmed", () -> screen.getString(com.cybenex.R.string.success_flag_comment).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** G4-19: the wish's writer opens her profile. */
    @Test
    public void wishWriterOpensTheirProfile() throws Exception {
        annsWishOnBobsRow();
        row(screen, "Bob Stone").tvCommentedUserName.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent profile = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ScreenType.USER_DETAILS, profile.getSerializableExtra("type_to_open_screen"));
        assertEquals(1, profile.getIntExtra("extra_user_id", 0));
    }

    /** G4-19, G3-42: the row's wish button opens the wish dialog, whose wish is posted on the milestone and then heads the row, its text shown and its menu its writer's. */
    @Test
    public void wishesAColleague() throws Exception {
        screen = birthdaysAsBob();
        shown(screen, "Ann Lee", r -> r.rlComment).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        CommentReplyDialog wish = (CommentReplyDialog) screen.getSupportFragmentManager().findFragmentByTag(CommentReplyDialog.class.getName());
        ((android.widget.EditText) wish.getView().findViewById(com.cybenex.R.id.etComment)).setText("Have a great day");
        wish.getView().findViewById(com.cybenex.R.id.btnSubmit).performClick();
        until("the wish on the backend and heading the row", () -> get("content/action/100001/comment").contains("Have a great day")
                && row(screen, "Ann Lee").expandTextViewww.isShown() && row(screen, "Ann Lee").expandTextViewww.getText().toString().equals("Have a great day"));
        assertEquals(2, menuOf("Ann Lee").sortOptions.size());
    }

    /** G4-8: on the anniversaries, picking the hub's campaign for Ann's 7 years and applying it reloads the feed with her alone. */
    @Test
    public void anniversaryFilterNarrowsToTheCampaign() throws Exception {
        backend = Screens.signIn("ann@demo.test", "ann-pass", 1);
        StubEdits.edit(backend, "milestoneDates", dates -> dates.get(1).getAsJsonObject().addProperty("hireDate", "2023-11-02"));
        ui.support.ClickGate.instance = null;
        MilestoneData anniversaries = new MilestoneData();
        anniversaries.setType(2);
        Bundle b = new Bundle();
        b.putParcelable("extra_para_message", anniversaries);
        AppContentActivity screen = open(ScreenType.MILESTONE_LIST, b);
        until("both anniversaries", () -> row(screen, "Ann Lee") != null && row(screen, "Bob Stone") != null);
        // the year label and its picture show here, in the selection bar with the filter; a tap on them opens nothing (the filter opens the dialog)
        assertTrue(Screens.shows(screen.findViewById(com.cybenex.R.id.llSelection), screen.getString(com.cybenex.R.string.year))
                && Screens.shows(screen.findViewById(com.cybenex.R.id.llSelection), screen.getString(com.cybenex.R.string.filter)));
        android.widget.TextView year = screen.findViewById(com.cybenex.R.id.tvYearMilestone);
        assertTrue(year.isShown() && screen.getString(com.cybenex.R.string.year).equals(year.getText().toString())
                && ((android.widget.ImageView) screen.findViewById(com.cybenex.R.id.ivYearMilestone)).getDrawable() != null);
        year.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, screen.getSupportFragmentManager().findFragmentByTag(MilestoneFilterDialog.class.getName()));
        MilestoneFilterDialog filter = openFilter(screen);
        filter.yearLayout.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("7 years", filter.timeFrameSorts.get(2).getName());
        applyRow(filter, 2);
        until("Ann alone", () -> row(screen, "Ann Lee") != null && row(screen, "Bob Stone") == null);
    }

    /** G4-8: on the birthdays (no year row), the upcoming filter is applied as the filter: only the birthdays of the next 30 days stay. */
    @Test
    public void birthdayFilterKeepsTheUpcoming() throws Exception {
        backend = Screens.signIn("ann@demo.test", "ann-pass", 1);
        java.time.format.DateTimeFormatter day = java.time.format.DateTimeFormatter.ofPattern("MM-dd");
        StubEdits.edit(backend, "milestoneDates", dates -> {
            dates.get(0).getAsJsonObject().addProperty("birthday", day.format(java.time.LocalDate.now()));
            dates.get(1).getAsJsonObject().addProperty("birthday", day.format(java.time.LocalDate.now().plusDays(60)));
        });
        AppContentActivity screen = birthdays();
        MilestoneFilterDialog filter = openFilter(screen);
        assertEquals(View.GONE, filter.yearLayout.getVisibility());
        filter.timeFrameLayout.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        applyRow(filter, 1);
        until("Ann alone", () -> row(screen, "Ann Lee") != null && row(screen, "Bob Stone") == null);
    }

    /** G4-19: dragged to the end of a full first page (20 birthdays), the feed asks for the next page and appends its rows. */
    @Test
    public void scrollingLoadsTheNextPage() throws Exception {
        backend = Screens.signIn("ann@demo.test", "ann-pass", 1);
        StubEdits.edit(backend, "users", users -> {
            for (int i = 1; i <= 20; i++) {
                users.add(com.google.gson.JsonParser.parseString("{\"id\": " + (1000 + i) + ", \"uuid\": \"u-" + i + "\", \"firstName\": \"Guest\", \"lastName\": \"No " + i + "\", \"profileImage\": \"\"}"));
            }
        });
        // their birthdays on 1 January come before Bob's and Ann's, so these two make the second page
        StubEdits.edit(backend, "milestoneDates", dates -> {
            for (int i = 1; i <= 20; i++) {
                dates.add(com.google.gson.JsonParser.parseString("{\"userId\": " + (1000 + i) + ", \"birthday\": \"01-01\", \"hireDate\": \"2020-01-01\"}"));
            }
        });
        MilestoneData birthdays = new MilestoneData();
        birthdays.setType(1);
        Bundle b = new Bundle();
        b.putParcelable("extra_para_message", birthdays);
        AppContentActivity screen = open(ScreenType.MILESTONE_LIST, b);
        MilestoneFeedFragment feed = (MilestoneFeedFragment) screen.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MilestoneFeedFragment).findFirst().get();
        // 20 rows and the loading footer (a null entry) while more pages remain
        until("the first page", () -> feed.contentList != null && feed.contentList.size() == 21);
        RecyclerView list = screen.findViewById(com.cybenex.R.id.rvBirthday);
        until("Ann and Bob appended", () -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 600);
            long t = android.os.SystemClock.uptimeMillis();
            list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 500, 580, 0));
            for (int y = 560; y >= 0; y -= 20) {
                list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 600 - y, android.view.MotionEvent.ACTION_MOVE, 500, y, 0));
            }
            list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 700, android.view.MotionEvent.ACTION_UP, 500, 0, 0));
            return feed.contentList.size() == 22 && feed.contentList.get(21) != null;
        });
        assertEquals("Bob", feed.contentList.get(20).getUsers().get(0).getFirstName());
        assertEquals("Ann", feed.contentList.get(21).getUsers().get(0).getFirstName());
    }

    /** The feed's filter dialog, opened from its filter label once the campaigns are in. */
    private static MilestoneFilterDialog openFilter(AppContentActivity screen) {
        MilestoneFeedFragment feed = (MilestoneFeedFragment) screen.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MilestoneFeedFragment).findFirst().get();
        until("the campaigns", () -> feed.milestoneData.getType() != 2 || feed.viewModel.sortList != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        feed.filterText.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (MilestoneFilterDialog) screen.getSupportFragmentManager().findFragmentByTag(MilestoneFilterDialog.class.getName());
    }

    /** Taps the dialog's row at position in the shown list, then apply. */
    private static void applyRow(MilestoneFilterDialog filter, int position) {
        filter.filterList.measure(0, 0);
        filter.filterList.layout(0, 0, 1000, 1000);
        filter.filterList.findViewHolderForAdapterPosition(position).itemView.performClick();
        filter.applyButton.performClick();
    }
}
