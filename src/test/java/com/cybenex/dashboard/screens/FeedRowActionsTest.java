/*
 * Exercises the actions on rows of the recognition and social feeds, and on a social post's detail
 * screen, inside the dashboard. Each test first creates its data directly through TabHost.send
 * against the stub backend. It then opens the dashboard on a tab, finds a row's holder by its text
 * and taps that row's views. Finally it polls with until or found until the effect shows, either
 * on screen or in the backend's lists. Started screens are read from the dashboard's shadow queue
 * through started(), and fragments are searched through screens(), which covers top-level
 * fragments and their direct children.
 */
package com.cybenex.dashboard.screens;

import static backend.StubSession.found;
import static backend.StubSession.until;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.cybenex.R;
import com.cybenex.base.HENetworkApp;
import com.cybenex.content.views.ContentView;
import com.cybenex.dashboard.activities.DashboardActivity;
import com.cybenex.dashboard.fragments.SettingsFragment;
import com.cybenex.dashboard.fragments.SocialFeedDetailFragment;
import com.cybenex.dashboard.fragments.UserProfileFragment;
import com.cybenex.hechat.activities.InternalShareActivity;
import com.cybenex.socialfeed.activities.PostFeedActivityNew;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import adapters.FeedAdapter;
import app.comment.FlagDialog;
import app.comment.reply.CommentReplyFragment;
import app.comments.CommentThreadScreenTest;
import app.helpers.AppHelper;
import backend.StubBackend;
import backend.StubLists;
import dashboard.adapters.ContentFeedAdapter;

/** The actions of the recognition and social feeds' rows (G3-52, G3-55) and of a social post's detail (G5-19), in the dashboard, signed in as Ann. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HENetworkApp.class)
public class FeedRowActionsTest {

    private StubBackend backend;

    @Before
    public void signIn() throws Exception {
        // Sign-in and backend start come from MilestoneCardsTest; stop() shuts the backend down
        // after each test.
        backend = MilestoneCardsTest.signInForTheDashboard();
    }

    @After
    public void stop() {
        backend.stop();
    }

    private static String idOf(String json) {
        // Takes the first "id":<digits> in the response, so the JSON must be compact with no space
        // after the colon; for {"id":42,"x":1} it returns 42.
        Matcher m = Pattern.compile("\"id\":(\\d+)").matcher(json);
        // Fails the test when the response holds no numeric id.
        assertTrue(m.find());
        return m.group(1);
    }

    private static Stream<Fragment> screens(DashboardActivity dashboard) {
        // Goes one level deep only: each top-level fragment, followed by its direct child
        // fragments but not grandchildren.
        return dashboard.getSupportFragmentManager().getFragments().stream()
                .flatMap(f -> Stream.concat(Stream.of(f), f.getChildFragmentManager().getFragments().stream()));
    }

    /** The start of a screen the test asks for (null while there is none), skipping the others started since the last look. */
    private static Intent started(DashboardActivity dashboard, Predicate<Intent> wanted) {
        // Each call takes intents off the shadow's queue, so intents that do not match are gone
        // for later lookups. The loop stops at the first match or when the queue is empty.
        for (Intent i = shadowOf(dashboard).getNextStartedActivity(); i != null; i = shadowOf(dashboard).getNextStartedActivity()) {
            if (wanted.test(i)) return i;
        }
        return null;
    }

    private static Predicate<Intent> screen(String className) {
        // The match needs a dot before the simple name, so a class whose name only ends the same
        // way is not taken. Intents without a component, such as a chooser, never match.
        return i -> i.getComponent() != null && i.getComponent().getClassName().endsWith("." + className);
    }

    private static RecyclerView.ViewHolder row(DashboardActivity dashboard, int listId, String text) {
        // Returns null early while the list does not yet show the text, so polling callers keep
        // waiting.
        if (!FeedTabsTest.listShows(dashboard, listId, text)) return null;
        RecyclerView list = dashboard.findViewById(listId);
        // Only attached children are searched, so a row scrolled out of the list is not found.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Screens.shows(list.getChildAt(i), text)) return list.getChildViewHolder(list.getChildAt(i));
        }
        return null;
    }

    /** A recognition's row opens its author's profile and its comment thread (where a reply is posted), shares its link through the system chooser and shares it into chats. */
    @Test
    public void recognitionRowOpensItsAuthorAndCommentsAndShares() throws Exception {
        // The ids are taken from the backend's responses so that later paths can name the created
        // items.
        String id = idOf(TabHost.send(backend, "POST", "recognition", "{\"userIds\":[2],\"recognitionId\":701,\"points\":10,\"description\":\"Great help\"}"));
        String comment = idOf(TabHost.send(backend, "POST", "content/action/" + id + "/comment", "{\"comment\":\"Well done\"}"));
        TabHost.send(backend, "POST", "content/action/" + id + "/comment/" + comment + "/reply", "{\"comment\":\"Agreed\"}");
        DashboardActivity dashboard = MilestoneCardsTest.dashboardTab(3);
        // A row is accepted only once its comment count is shown, so the comments tap below has a
        // visible target.
        ContentView row = found("the recognition with its comments", () -> {
            RecyclerView.ViewHolder holder = row(dashboard, R.id.rvRecognition, "Team player");
            return holder != null && ((ContentView) holder.itemView.findViewById(R.id.contentview)).commentsText.isShown()
                    ? (ContentView) holder.itemView.findViewById(R.id.contentview) : null;
        });
        // A second of looper time passes before the first tap, so the debounced listeners take it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        row.commentsText.performClick();
        // The thread opens as a started activity and is found by its class;
        // CommentThreadScreenTest.thread turns that intent into the running reply fragment.
        CommentReplyFragment thread = CommentThreadScreenTest.thread(found("the comment thread", () -> started(dashboard, screen("NestedCommentsActivity"))));
        // Exactly one reply is expected: the one posted through the backend before the dashboard
        // opened.
        until("the comment and its reply", () -> "Well done".contentEquals(thread.commentText.getText()) && thread.replies.size() == 1);
        ((EditText) thread.requireView().findViewById(R.id.etComment)).setText("Thanks");
        thread.richEditorView.getIvSend().performClick();
        // The new reply is confirmed by reading the comment's replies back from the backend, not
        // from the screen.
        until("the reply on the stand-in", () -> get("content/action/comment/" + comment + "/replies").contains("\"Thanks\""));
        row.shareText.performClick();
        // The chooser wraps the real share intent under EXTRA_INTENT, and its text must end with
        // the recognition's public link using the r- prefix.
        until("the chooser with the item's link", () -> null != started(dashboard, i -> Intent.ACTION_CHOOSER.equals(i.getAction())
                && i.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT).endsWith("pub/content/posts/r-" + id)));
        // Chat sharing is tapped only after AppHelper.canShare reports it for this dashboard.
        until("chats open to Ann", () -> AppHelper.canShare(dashboard));
        row.chatShareText.performClick();
        found("the chat picker", () -> started(dashboard, screen("InternalShareActivity")));
        row.authorText.performClick();
        // The author's profile opens as a fragment inside the dashboard, so it is looked for among
        // the fragments.
        until("Ann's profile", () -> screens(dashboard).anyMatch(f -> f instanceof UserProfileFragment));
    }

    /** G1-40 / G1-51: the recognition tab's sort/filter header opens the filter sheet, By recognition type: the listed types show no empty-state message, a type picked there and Done (then Apply) narrow the list to that type; Clear unpicks. */
    @Test
    public void recognitionTypeFilterNarrowsTheList() throws Exception {
        TabHost.send(backend, "POST", "recognition", "{\"userIds\":[2],\"recognitionId\":701,\"points\":10,\"description\":\"Great help\"}");
        // Two recognitions with different recognitionId values, so narrowing to one type has a row
        // to keep and a row to drop.
        TabHost.send(backend, "POST", "recognition", "{\"userIds\":[2],\"recognitionId\":702,\"points\":10,\"description\":\"Top work\"}");
        DashboardActivity dashboard = MilestoneCardsTest.dashboardTab(3);
        until("both recognitions", () -> FeedTabsTest.listShows(dashboard, R.id.rvRecognition, "Great help") && FeedTabsTest.listShows(dashboard, R.id.rvRecognition, "Top work"));
        // the list's sort/filter header: its filter label ("All") opens the filter sheet
        ContentFeedAdapter.SortFilterHeaderHolder header = (ContentFeedAdapter.SortFilterHeaderHolder) found("the sort/filter header",
                () -> row(dashboard, R.id.rvRecognition, dashboard.getString(R.string.filter_all)));
        assertTrue(header.filterText.isShown() && Screens.shows(header.filterText, dashboard.getString(R.string.filter_all)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the label's debounce counts from elapsed time 0: a tap in the first 500 ms is dropped
        header.filterText.performClick();
        // Runs the sheet's fragment transaction, so the sheet can then be found by its class-name
        // tag.
        shadowOf(Looper.getMainLooper()).idle();
        app.filter.SortFilterSheetFragment sheet = (app.filter.SortFilterSheetFragment) dashboard.getSupportFragmentManager()
                .findFragmentByTag(app.filter.SortFilterSheetFragment.class.getName());
        // rowShowing lays out the sheet's list first, because a list that was never measured has
        // no child rows to search.
        rowShowing(sheet.filterRecycler, dashboard.getString(R.string.by_Recognition_type)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        app.filter.RecognitionTypeDialog types = (app.filter.RecognitionTypeDialog) dashboard.getSupportFragmentManager()
                .findFragmentByTag(app.filter.RecognitionTypeDialog.class.getName());
        View picker = types.getView();
        until("the types", () -> Screens.shows(picker, "Star of the year") && Screens.shows(picker, "Team player"));
        assertFalse(Screens.shows(picker, dashboard.getString(R.string.no_recognition_type_available)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Measured at a phone size so that the buttons' measured heights are real; a zero height
        // would mean a button had collapsed out of view.
        picker.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        assertTrue(Screens.shows(types.doneButton, dashboard.getString(R.string.done)) && types.doneButton.getMeasuredHeight() > 0
                && Screens.shows(types.clearButton, dashboard.getString(R.string.clear)) && types.clearButton.getMeasuredHeight() > 0);
        // Picks one type, clears it, and then picks another, so Done must carry only the last
        // pick.
        rowShowing(types.recognitionList, "Team player").performClick();
        types.clearButton.performClick();
        rowShowing(types.recognitionList, "Star of the year").performClick();
        types.doneButton.performClick();
        // Lets Done's work on the main looper finish, and a second pass, before Apply is tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        sheet.submitButton.performClick();
        // Waits both for the kept row and for the dropped row's absence, since the list reloads
        // asynchronously.
        until("only the picked type's recognition", () -> FeedTabsTest.listShows(dashboard, R.id.rvRecognition, "Top work") && !FeedTabsTest.listShows(dashboard, R.id.rvRecognition, "Great help"));
    }

    /** The list's row that shows the text, laid out on a phone-sized screen. */
    private static View rowShowing(RecyclerView list, String text) {
        // Measure and then layout, so that the RecyclerView creates and attaches its rows. The
        // method returns null if no attached row shows the text.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Screens.shows(list.getChildAt(i), text)) return list.getChildAt(i);
        }
        return null;
    }

    /** Ann's post's row: editing it, with its GIF removed, shows the new text in the list; its share, sent from the chat picker, brings its link into her chat with Bob; its channel and its author open their screens. */
    @Test
    public void socialRowEditsSharesAndOpensItsChannelAndAuthor() throws Exception {
        // The post is created with a GIF attached, so the editor shows the remove-GIF control.
        String id = idOf(TabHost.send(backend, "POST", "social/posts", "{\"rawText\":\"Hello everyone\",\"socialChannelId\":1,"
                + "\"giphy\":{\"id\":\"g1\",\"url\":\"http://localhost/files/wave.gif\",\"aspectRatio\":1}}"));
        DashboardActivity dashboard = MilestoneCardsTest.dashboardTab(1);
        FeedAdapter.PostHolder row = found("the post", () -> (FeedAdapter.PostHolder) row(dashboard, R.id.rvSocialFeed, "Hello everyone"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        row.edit.performClick();
        // Edit starts the editor for a result, and Robolectric does not run it, so the editor is
        // built here from the recorded intent.
        PostFeedActivityNew editor = Robolectric.buildActivity(PostFeedActivityNew.class, shadowOf(dashboard).getNextStartedActivityForResult().intent).setup().get();
        ((EditText) editor.findViewById(R.id.etPostText)).setText("Hello again");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View removeGif = editor.findViewById(R.id.ivDeleteGph);
        // The content view is measured, so the remove button's measured height can prove it is
        // laid out.
        editor.findViewById(android.R.id.content).measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        assertTrue(removeGif.isShown() && removeGif.getMeasuredHeight() > 0);
        removeGif.performClick();
        // Removing the GIF must hide the selected-GIF panel and bring back the add-media row.
        assertTrue(!editor.findViewById(R.id.rlGphSelected).isShown() && editor.findViewById(R.id.llAddMedia).isShown());
        editor.findViewById(R.id.postBtn).performClick();
        until("the edited post", () -> FeedTabsTest.listShows(dashboard, R.id.rvSocialFeed, "Hello again"));
        FeedAdapter.PostHolder edited = (FeedAdapter.PostHolder) row(dashboard, R.id.rvSocialFeed, "Hello again");
        until("chats open to Ann", () -> AppHelper.canShare(dashboard));
        edited.share.performClick();
        InternalShareActivity picker = Robolectric.buildActivity(InternalShareActivity.class,
                found("the chat picker", () -> started(dashboard, screen("InternalShareActivity")))).setup().get();
        // Picks the first room in the picker; the message check below expects that room to be
        // room-1.
        shadowOf((ListView) picker.findViewById(R.id.lvShareRooms)).performItemClick(0);
        picker.findViewById(R.id.btnShareSend).performClick();
        // The share is confirmed in the backend's messages: some message in room-1 must hold the
        // post's public link with the s- prefix.
        until("the post's link in the chat with Bob", () -> StubLists.list(backend, "messages").asList().stream().map(m -> m.getAsJsonObject())
                .anyMatch(m -> m.get("roomId").getAsString().equals("room-1") && m.toString().contains("pub/content/posts/s-" + id)));
        edited.channel.performClick();
        // The channel tap is taken as done once a SettingsFragment is present in the dashboard.
        until("the channel's posts", () -> screens(dashboard).anyMatch(f -> f instanceof SettingsFragment));
        edited.author.performClick();
        until("Ann's profile", () -> screens(dashboard).anyMatch(f -> f instanceof UserProfileFragment));
    }

    /** A post's detail likes and bookmarks it and flags it with a reason, each reaching the stand-in and shown; another post is flagged with none. */
    @Test
    public void socialDetailLikesBookmarksAndFlags() throws Exception {
        String id = idOf(TabHost.send(backend, "POST", "social/posts", "{\"rawText\":\"Lunch at noon\",\"socialChannelId\":1}"));
        // The first post is liked, bookmarked and flagged with a reason; the second is flagged
        // with an empty reason.
        String other = idOf(TabHost.send(backend, "POST", "social/posts", "{\"rawText\":\"Parking is full\",\"socialChannelId\":1}"));
        DashboardActivity dashboard = MilestoneCardsTest.dashboardTab(1);
        SocialFeedDetailFragment detail = detailOf(dashboard, "Lunch at noon");
        detail.likeText.performClick();
        // Each change is checked both in the backend's copy of the post and in the button's text.
        until("the like, kept and shown", () -> get("social/posts/" + id).contains("\"isLiked\":true") && detail.likeText.getText().toString().equals(dashboard.getString(R.string.liked))
                && detail.viewModel.getUpdateData().getValue() != null); // the like's answer, shown when it arrives, carries the bookmark of its time
        detail.bookmarkText.performClick();
        until("the bookmark, kept and shown", () -> get("social/posts/" + id).contains("\"isBookmarked\":true")
                && detail.bookmarkText.getText().toString().equals(dashboard.getString(R.string.bookmarked)));
        flag(dashboard, detail, "Off topic");
        // flagOf returns a JSON element, so a stored reason prints with its quotes.
        until("the flag with its reason", () -> "\"Off topic\"".equals(String.valueOf(flagOf(id))));

        // Back leaves the first detail, so the second post's row can be tapped in the list.
        dashboard.onBackPressed();
        SocialFeedDetailFragment second = detailOf(dashboard, "Parking is full");
        flag(dashboard, second, "");
        // An empty reason must be stored as no comment or as JSON null, since flagOf maps both to
        // JsonNull.
        until("the flag with no reason", () -> com.google.gson.JsonNull.INSTANCE.equals(flagOf(other)));
    }

    private static SocialFeedDetailFragment detailOf(DashboardActivity dashboard, String text) {
        // Tapping the row's whole item view opens the detail.
        found("the post", () -> row(dashboard, R.id.rvSocialFeed, text)).itemView.performClick();
        // Only a visible detail counts, so a detail still held by a fragment manager but not shown
        // is skipped.
        SocialFeedDetailFragment detail = found("its detail", () -> (SocialFeedDetailFragment) screens(dashboard)
                .filter(f -> f instanceof SocialFeedDetailFragment && f.isVisible()).findFirst().orElse(null));
        until("its text", () -> detail.feedText.getText().toString().equals(text));
        // the loaded post is shown when it arrives: a later flag is shown only if it arrives first
        until("its loaded post", () -> detail.viewModel.getDetailResult().getValue() != null);
        // Lets the first taps on the detail pass any debounce that counts from the start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return detail;
    }

    private static void flag(DashboardActivity dashboard, SocialFeedDetailFragment detail, String reason) {
        detail.flagText.performClick();
        // The dialog is found by its class-name tag.
        FlagDialog dialog = found("the flag dialog", () -> (FlagDialog) dashboard.getSupportFragmentManager().findFragmentByTag(FlagDialog.class.getName()));
        // The reason field exists only once the dialog's view has been created.
        until("its reason field", () -> dialog.getView() != null);
        ((EditText) dialog.requireView().findViewById(R.id.etReason)).setText(reason);
        dialog.requireView().findViewById(R.id.btnOk).performClick();
        // Flagging counts as done only when the button reads post_flagged and is disabled.
        until("the post shown flagged", () -> detail.flagText.getText().toString().equals(dashboard.getString(R.string.post_flagged)) && !detail.flagText.isEnabled());
    }

    /** The reason of Ann's flag on the post (JSON null for none), or null while there is no flag. */
    private com.google.gson.JsonElement flagOf(String id) {
        for (com.google.gson.JsonElement flag : StubLists.list(backend, "flags")) {
            // Flags are matched by a key built from the post id, such as i12:1 for post 12, and
            // the first match wins.
            if (flag.getAsJsonObject().get("key").getAsString().equals("i" + id + ":1")) {
                com.google.gson.JsonElement reason = flag.getAsJsonObject().get("comment");
                // A flag with no comment field gives JsonNull, the same value as a stored JSON
                // null; a plain null is kept to mean no flag yet.
                return reason == null ? com.google.gson.JsonNull.INSTANCE : reason;
            }
        }
        return null;
    }

    private String get(String path) {
        // Polling lambdas cannot throw checked exceptions, so an IOException is turned into an
        // AssertionError that fails the test.
        try {
            return TabHost.send(backend, "GET", path, null);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }
}
