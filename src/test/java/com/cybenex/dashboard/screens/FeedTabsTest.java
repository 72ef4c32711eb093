package com.cybenex.dashboard.screens;

import static backend.StubSession.until;
import static com.cybenex.dashboard.screens.Screens.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.cybenex.R;
import com.cybenex.dashboard.fragments.RecognitionFragment;
import com.cybenex.dashboard.fragments.SocialFeedTabFragment;
import com.cybenex.socialfeed.activities.PostFeedActivityNew;
import com.cybenex.socialfeed.activities.SocialChannelPickActivity;
import com.cybenex.users.activities.UserListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import backend.StubBackend;

/** The dashboard's recognition (G3-50) and social (G3-54, G3-55, G3-56) tabs, signed in as Ann. */
@RunWith(RobolectricTestRunner.class)
public class FeedTabsTest {

    private StubBackend backend;

    @Before
    public void signIn() throws Exception {
        backend = Screens.signIn("ann@demo.test", "ann-pass", 1);
    }

    @After
    public void stop() {
        backend.stop();
    }

    /** Whether the list's rows, laid out on a phone-sized screen, show the text. */
    static boolean listShows(Activity screen, int listId, String text) {
        RecyclerView list = screen.findViewById(listId);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return shows(list, text);
    }

    private static ListView pickerList(Activity picker) {
        return (ListView) ((android.view.ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** G3-50: the recognition tab lists a recognition given to Bob, with its message, and the birthdays strip. */
    @Test
    public void recognitionTabListsTheRecognitions() throws Exception {
        TabHost.send(backend, "POST", "recognition", "{\"userIds\":[2],\"recognitionId\":701,\"points\":10,\"description\":\"Great help\"}");
        Activity screen = TabHost.show(RecognitionFragment.newInstance(1));
        until("the recognition, below the milestones strip", () -> listShows(screen, R.id.rvRecognition, "Team player")
                && listShows(screen, R.id.rvRecognition, "Great help") && listShows(screen, R.id.rvRecognition, "Birthdays"));
    }

    /** G3-54: the social tab lists the channels' posts. */
    @Test
    public void socialTabListsThePosts() throws Exception {
        TabHost.send(backend, "POST", "social/posts", "{\"rawText\":\"Hello everyone\",\"socialChannelId\":1}");
        Activity screen = TabHost.show(SocialFeedTabFragment.newInstance(0));
        until("the post", () -> listShows(screen, R.id.rvSocialFeed, "Hello everyone"));
    }

    /** G3-56: picking her private channel in the channel sheet (titled, in the common sheet layout) offers Ann to leave it; leaving takes her out. */
    @Test
    public void leavesAPrivateChannelFromItsHeader() throws Exception {
        Activity tab = TabHost.show(SocialFeedTabFragment.newInstance(0));
        until("the channel filter", () -> tab.findViewById(R.id.rlFilterChannel).isShown());
        // the filter row holds its icon and label, so it takes room on screen to be tapped, and shows its picture and word
        View filter = tab.findViewById(R.id.rlFilterChannel);
        filter.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        assertTrue(filter.getMeasuredHeight() > 0 && ((ImageView) tab.findViewById(R.id.ivFilter)).getDrawable() != null && shows(filter, tab.getString(R.string.filter)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        tab.findViewById(R.id.rlFilterChannel).performClick();
        until("the channel sheet", () -> sheetRow(tab, "Leads") != null);
        assertTrue(shows(sheetRow(tab, "Leads").getRootView(), tab.getString(R.string.select_channel)));
        sheetRow(tab, "Leads").performClick();
        until("the leave action", () -> tab.findViewById(R.id.tvSocialLeaveAccept).isShown());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        tab.findViewById(R.id.tvSocialLeaveAccept).performClick();
        until("Ann out of the channel", () -> {
            try {
                return TabHost.send(backend, "GET", "social/channels/2", null).contains("\"isMember\":false");
            } catch (java.io.IOException e) {
                throw new AssertionError(e);
            }
        });
    }

    /** G3-56: Bob, picking the private channel he is not in, sends a join request, which then waits for approval. */
    @Test
    public void asksToJoinAPrivateChannel() throws Exception {
        backend.stop();
        backend = Screens.signIn("bob@demo.test", "bob-pass", 2);
        Activity tab = TabHost.show(SocialFeedTabFragment.newInstance(0));
        until("the channel filter", () -> tab.findViewById(R.id.rlFilterChannel).isShown());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        tab.findViewById(R.id.rlFilterChannel).performClick();
        until("the channel sheet", () -> sheetRow(tab, "Leads") != null);
        sheetRow(tab, "Leads").performClick();
        until("the request waiting", () -> shows(tab.findViewById(R.id.tvSocialChannelAction), tab.getString(R.string.subscribe_pending)));
        assertTrue(TabHost.send(backend, "GET", "social/channels/2", null).contains("\"isSubscriptionPending\":true"));
    }

    /** G3-54: picking a channel in the channel sheet narrows the feed to that channel's posts. */
    @Test
    public void pickedChannelNarrowsTheFeed() throws Exception {
        TabHost.send(backend, "POST", "social/posts", "{\"rawText\":\"For everyone\",\"socialChannelId\":1}");
        TabHost.send(backend, "POST", "social/posts", "{\"rawText\":\"For the leads\",\"socialChannelId\":2}");
        Activity tab = TabHost.show(SocialFeedTabFragment.newInstance(0));
        until("both posts", () -> listShows(tab, R.id.rvSocialFeed, "For everyone") && listShows(tab, R.id.rvSocialFeed, "For the leads"));
        assertTrue(!tab.findViewById(R.id.ivClose).isShown()); // no channel picked: nothing to close
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        tab.findViewById(R.id.rlFilterChannel).performClick();
        until("the channel sheet", () -> sheetRow(tab, "Everyone") != null);
        sheetRow(tab, "Everyone").performClick();
        until("only the channel's post", () -> listShows(tab, R.id.rvSocialFeed, "For everyone") && !listShows(tab, R.id.rvSocialFeed, "For the leads"));
        // the channel's details (its description) show; a tap on them hides them
        until("the channel's details", () -> shows(tab, "The whole hub"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        tab.findViewById(R.id.rlSocialChannelDetails).performClick();
        until("the details hidden", () -> !shows(tab, "The whole hub"));
        // the channel's close button shows; a tap goes back to every channel's posts
        android.widget.ImageView close = tab.findViewById(R.id.ivClose);
        assertTrue(close.isShown() && close.getDrawable() != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        close.performClick();
        until("both posts again", () -> listShows(tab, R.id.rvSocialFeed, "For the leads"));
    }

    private static View sheetRow(Activity tab, String name) {
        androidx.fragment.app.Fragment sheet = ((androidx.fragment.app.FragmentActivity) tab).getSupportFragmentManager()
                .findFragmentByTag(channels.ChannelSheetFragment.class.getName());
        if (sheet == null || sheet.getView() == null) {
            return null;
        }
        RecyclerView rows = sheet.getView().findViewById(R.id.rvOptions);
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 1920);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (((android.widget.TextView) rows.getChildAt(i)).getText().toString().equals(name)) {
                return rows.getChildAt(i);
            }
        }
        return null;
    }

    /** The social tab's post button starts the composer, which is then shown. */
    private static PostFeedActivityNew composerFromThePostButton() {
        Activity tab = TabHost.show(SocialFeedTabFragment.newInstance(0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        tab.findViewById(R.id.fabPost).performClick();
        Intent intent = shadowOf(tab).getNextStartedActivityForResult().intent;
        PostFeedActivityNew composer = Robolectric.buildActivity(PostFeedActivityNew.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return composer;
    }

    /** G3-55: the post button opens the composer; a post sent there to a picked channel reaches the feed. */
    @Test
    public void postButtonOpensTheComposerThatPosts() {
        PostFeedActivityNew composer = composerFromThePostButton();
        composer.findViewById(R.id.llSocialChannel).performClick();
        Intent pick = shadowOf(composer).getNextStartedActivityForResult().intent;
        SocialChannelPickActivity picker = Robolectric.buildActivity(SocialChannelPickActivity.class, pick).setup().get();
        until("the channels", () -> pickerList(picker).getCount() == 2);
        pickerList(picker).performItemClick(null, 0, 0);
        shadowOf(composer).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        ((EditText) composer.findViewById(R.id.etPostText)).setText("First post");
        composer.findViewById(R.id.postBtn).performClick();
        until("the composer closing", composer::isFinishing);
        Activity again = TabHost.show(SocialFeedTabFragment.newInstance(0));
        until("the new post", () -> listShows(again, R.id.rvSocialFeed, "First post"));
    }

    /** The composer's add-media, tag-people, GIF and schedule controls show, laid out on a phone-sized screen, and open the media picker, the people picker, the schedule sheet and the GIF picker (which hides add-media). */
    @Test
    public void composerControlsOpenTheirPickers() {
        PostFeedActivityNew composer = composerFromThePostButton();
        View root = composer.findViewById(android.R.id.content);
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        for (int id : new int[]{R.id.llAddMedia, R.id.llTagUser, R.id.ivGif, R.id.iv_timer}) {
            assertTrue(composer.findViewById(id).getMeasuredHeight() > 0);
        }
        composer.findViewById(R.id.llAddMedia).performClick();
        assertEquals(com.cybenex.hemediapicker.album.app.album.AlbumActivity.class.getName(), shadowOf(composer).getNextStartedActivity().getComponent().getClassName());
        composer.findViewById(R.id.llTagUser).performClick();
        assertEquals(UserListActivity.class.getName(), shadowOf(composer).getNextStartedActivityForResult().intent.getComponent().getClassName());
        composer.findViewById(R.id.iv_timer).performClick();
        composer.findViewById(R.id.ivGif).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        androidx.fragment.app.FragmentManager fragments = composer.getSupportFragmentManager();
        assertTrue(fragments.findFragmentByTag(app.filter.SchedulePostDialog.class.getName()) != null
                && fragments.findFragmentByTag("giphy_dialog_social") != null && !composer.findViewById(R.id.llAddMedia).isShown());
    }

    /** G1-51: the social tab's sort sheet lists the hub's sorts; Popular puts the most liked post first. */
    @Test
    public void popularSortPutsTheMostLikedPostFirst() throws Exception {
        java.util.regex.Matcher liked = java.util.regex.Pattern.compile("\"id\":(\\d+)")
                .matcher(TabHost.send(backend, "POST", "social/posts", "{\"rawText\":\"Liked post\",\"socialChannelId\":1}"));
        assertTrue(liked.find());
        TabHost.send(backend, "POST", "social/posts", "{\"rawText\":\"Newer post\",\"socialChannelId\":1}");
        TabHost.send(backend, "POST", "content/action/" + liked.group(1) + "/like", "{\"isLiked\":true}");
        // the user's permissions (the feed tab's settings among them), kept as the dashboard keeps them after sign-in
        com.cybenex.preferences.NewPreferenceHelper.putString(org.robolectric.RuntimeEnvironment.getApplication(), "app_dynamic_options",
                new com.google.gson.Gson().toJson(app.upload.ApiService.getInstance().getAppPermissions().blockingFirst().getData()));
        Activity tab = TabHost.show(SocialFeedTabFragment.newInstance(0));
        until("the newer post first", () -> "Newer post".equals(firstShown(tab, "Liked post", "Newer post")));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        tab.findViewById(R.id.tvSort).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        app.filter.FilterSheetFragment sheet = (app.filter.FilterSheetFragment) ((androidx.fragment.app.FragmentActivity) tab)
                .getSupportFragmentManager().findFragmentByTag(app.filter.FilterSheetFragment.class.getName());
        sheet.recyclerView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        sheet.recyclerView.layout(0, 0, 1080, 1920);
        assertEquals(3, sheet.recyclerView.getChildCount());
        for (int i = 0; i < 3; i++) {
            if (shows(sheet.recyclerView.getChildAt(i), "Popular")) sheet.recyclerView.getChildAt(i).performClick();
        }
        until("the liked post first", () -> "Liked post".equals(firstShown(tab, "Liked post", "Newer post")));
    }

    /** The first of the posts that the social feed's rows show, top down. */
    private static String firstShown(Activity tab, String... posts) {
        RecyclerView list = tab.findViewById(R.id.rvSocialFeed);
        listShows(tab, R.id.rvSocialFeed, "");
        for (int i = 0; i < list.getChildCount(); i++) {
            for (String post : posts) {
                if (shows(list.getChildAt(i), post)) return post;
            }
        }
        return null;
    }
}
