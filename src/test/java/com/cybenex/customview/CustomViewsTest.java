/*
 * Builds the dashboard's custom views directly on the application context or a set-up activity,
 * feeds them data or attribute values, and checks their children, visibility and callbacks.
 * Attribute values come from Robolectric.buildAttributeSet, as an inflated layout would pass them.
 * Callbacks write into StringBuilders, so which calls arrived, and with what, is compared as one
 * string. Several tests read package-visible fields of the views, and idle the main looper so
 * posted work runs before a tap or check.
 */
package com.cybenex.customview;

import static org.junit.Assert.assertEquals;
import static backend.StubSession.until;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.cybenex.R;
import com.cybenex.content.new_models.Category;
import com.cybenex.content.new_models.Comment;
import com.cybenex.content.new_models.Content;
import com.cybenex.content.views.MilestoneUserView;
import com.cybenex.dashboard.fragments.SortOptionsSheet;
import com.cybenex.dashboard.newmodels.Sort;
import com.cybenex.dashboard.views.BirthdayView;
import com.google.gson.Gson;

import androidx.appcompat.app.AppCompatActivity;
import dashboard.adapters.SortOptionsAdapter;

import callbacks.ContentListener;
import callbacks.SortListener;
import com.cybenex.dashboard.customviews.SwitchCustomProfileOptionsView;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The custom views of the dashboard: category chips, GIF badge and loops, location sort header, birthday cards, birthday/anniversary switch rows. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CustomViewsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void contentImageShowsTheGifBadgeForGifsOnly() {
        // A null attribute set gives the view its default settings.
        ContentImageView view = new ContentImageView(context, null);
        // The upper-case extension and the query string mean the GIF check has to see past both to
        // show the badge.
        view.setImageUrl("https://cdn.example/a.GIF?sig=1");
        assertEquals(View.VISIBLE, view.indicatorView.getVisibility());
        view.setImageUrl("https://cdn.example/a.png");
        assertEquals(View.GONE, view.indicatorView.getVisibility());
    }

    /** A post's picture shown a second time (from Glide's memory cache): its blurred preview does not cover the full picture. */
    @Test
    public void contentImageKeepsTheFullPictureOverItsBlurredPreview() throws Exception {
        // A 64 by 64 PNG is encoded once and served unchanged for every request.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // Port 0 lets the system pick a free port on loopback only; backlog 0 takes the system
        // default.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // The declared length is exactly the PNG's size, so the body is sent with a fixed
            // length.
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/a.png";
            // The first pass loads over HTTP and fills Glide's memory cache; the second pass
            // should be served from that cache.
            for (int shown = 0; shown < 2; shown++) {
                ContentImageView view = new ContentImageView(context, null);
                // Glide waits for a target size, so the view gets an exact 320 by 180 size before
                // loading.
                view.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(180, View.MeasureSpec.EXACTLY));
                view.loadImage(url, true);
                // On the second pass the cached picture is set at once, so this captures the final
                // drawable before any preview could replace it.
                Drawable picture = view.imageView.getDrawable(); // the second time at once, from the cache
                until("the picture", () -> view.imageView.getDrawable() != null);
                int[] rounds = {0};
                // The condition turns true only on its 50th call, so until keeps polling that many
                // times, giving the blurred preview's delayed work time to run.
                until("the preview's time", () -> ++rounds[0] == 50);
                // Only the cached pass is checked: the same drawable instance must still be shown
                // after the wait.
                if (shown == 1) assertSame(picture, view.imageView.getDrawable());
            }
        } finally {
            // stop(0) closes at once; finally frees the port even when an assertion fails.
            server.stop(0);
        }
    }

    @Test
    public void contentImageLoopsForeverOnlyWhenTheAttributeSaysSo() {
        // A play count of 2 with no forever attribute leaves looping off and keeps the count.
        ContentImageView counted = new ContentImageView(context, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.gifPlayCount, "2").build());
        assertFalse(counted.loopForever);
        assertEquals(2, counted.gifPlayCount);
        ContentImageView forever = new ContentImageView(context, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.forever, "true").build());
        assertTrue(forever.loopForever);
    }

    @Test
    public void switchRowReportsToTheCallbackItsTagNames() {
        // The title attribute points at a string resource, as a layout would give it.
        SwitchCustomProfileOptionsView row = new SwitchCustomProfileOptionsView(context, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.optionTitle, "@string/anniversary").build());
        final StringBuilder calls = new StringBuilder();
        // The tag chooses which callback the toggle reports to; here the anniversary one.
        row.setTag(SwitchCustomProfileOptionsView.TAG_ANNIVERSARY);
        row.setOptions(true, new SwitchCustomProfileOptionsView.OptionChangeListener() {
            @Override
            public void onBirthdayChanged(boolean isOn) {
                calls.append("birthday ").append(isOn);
            }

            @Override
            public void onAnniversaryChanged(boolean isOn) {
                calls.append("anniversary ").append(isOn);
            }
        });
        // Setting the initial state through setOptions must not call either callback.
        assertEquals("", calls.toString());
        // Turning the toggle off reports once, to the anniversary callback only.
        row.toggle.setChecked(false);
        assertEquals("anniversary false", calls.toString());
        row.setErrorMessage("Pick a date");
        assertEquals(View.VISIBLE, row.getErrorTextView().getVisibility());
        // A null message hides the error text again.
        row.setErrorMessage(null);
        assertEquals(View.GONE, row.getErrorTextView().getVisibility());
    }

    @Test
    public void collapsedChipsShowTheFirstNameAndACountThatSelects() {
        CategoryChipsView chips = new CategoryChipsView(context, Robolectric.buildAttributeSet().build());
        for (String name : new String[]{"Teamwork", "Safety", "Quality"}) {
            Category category = new Category();
            category.setName(name);
            chips.addTag(category);
        }
        final StringBuilder selected = new StringBuilder();
        chips.setOnTagSelectListener((tag, position) -> selected.append(tag.getName()).append(position));
        // rebuildTags is called by hand with laidOut set, so no layout pass is needed to build the
        // chips.
        chips.laidOut = true;
        chips.rebuildTags();
        // Three categories collapse to two chips: the first name and a count of the other two, 3 -
        // 1 = 2.
        assertEquals(2, chips.getChildCount());
        assertEquals("Teamwork", ((android.widget.TextView) chips.getChildAt(0).findViewById(R.id.tag_txt)).getText().toString());
        assertEquals("+2", ((android.widget.TextView) chips.getChildAt(1).findViewById(R.id.tag_txt)).getText().toString());
        // Tapping the name chip reports nothing; tapping the count chip reports the next category,
        // Safety at position 1, so the result is exactly "Safety1".
        chips.getChildAt(0).performClick();
        chips.getChildAt(1).performClick();
        assertEquals("Safety1", selected.toString());
    }

    @Test
    public void birthdayCardShowsItsPeopleAndOpensTheMilestone() throws Exception {
        BirthdayView card = new BirthdayView(context, null);
        // userCount is 7 while only three users are listed.
        Content content = new Gson().fromJson("{\"id\": 7, \"milestone\": {\"title\": \"Birthdays today\", \"userCount\": 7,"
                + " \"users\": [{\"firstName\": \"Ann\"}, {\"firstName\": \"Bob\"}, {\"firstName\": \"Cy\"}]}}", Content.class);
        final StringBuilder opened = new StringBuilder();
        card.loadData(true, content, new ContentListener() {
            public void onContentClick(Content c) {
            }

            public void onCommentAction(Comment model, String desc, Object color, int requestCode) {
            }

            public void onItemAction(int pos, Object model, int actionType) {
            }

            public void onMilestoneOpen(Content c) {
                opened.append(c.getId());
            }
        });
        assertEquals("Birthdays today", card.birthdayText.getText().toString());
        MilestoneUserView people = card.userList;
        // Three people plus one count view; the count reads +4 because 7 - 3 = 4.
        assertEquals(4, people.getChildCount());
        assertEquals("+4", ((android.widget.TextView) people.getChildAt(3)).getText().toString());
        // Runs the main looper a second so work posted while loading the card is done before the
        // tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        card.birthdayLayout.performClick();
        // The listener received the content with id 7.
        assertEquals("7", opened.toString());
    }

    @Test
    public void locationSortOffersBothSortsMarksTheCurrentOneAndReportsThePick() {
        // A set-up activity gives the header a fragment manager for its sort sheet.
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ViewLocationSort header = new ViewLocationSort(activity, null);
        header.setAppCompatActivity(activity);
        // Selecting the distance sort before the sheet opens decides which option it marks.
        header.setSelectedSort(header.getDistanceSort());
        final StringBuilder picked = new StringBuilder();
        header.setmListener(new SortListener() {
            public void onSortChanged(Sort sort, int position) {
                picked.append(sort.getSortType()).append('@').append(position);
            }

            public void onRefresh() {
            }
        });
        // the row that opens the menu holds the picked sort's name and a picture
        assertEquals(header.getDistanceSort().getTitle(), header.titleText.getText().toString());
        // Reference equality checks that the title and picture are direct children of the row that
        // opens the menu.
        assertTrue(header.titleText.getParent() == header.sortLayout && header.titleIcon.getParent() == header.sortLayout && header.titleIcon.getDrawable() != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        header.sortLayout.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The sheet is added under the tag "Menus".
        SortOptionsSheet sheet = (SortOptionsSheet) activity.getSupportFragmentManager().findFragmentByTag("Menus");
        assertEquals(2, sheet.sortOptions.size());
        assertFalse(sheet.sortOptions.get(0).isSelected());
        // The distance sort is the second of the two options, so only index 1 is marked.
        assertTrue(sheet.sortOptions.get(1).isSelected());
        // The sheet's list is not laid out here, so a holder is created and bound by hand for
        // position 0 and clicked.
        SortOptionsAdapter.Holder row = sheet.sortAdapter.createViewHolder(sheet.sortRecyclerView, 0);
        sheet.sortAdapter.bindViewHolder(row, 0);
        row.itemView.performClick();
        // The first option has sort type 0 and sits at position 0, giving "0@0" even though
        // distance was selected.
        assertEquals("0@0", picked.toString());
    }
}
