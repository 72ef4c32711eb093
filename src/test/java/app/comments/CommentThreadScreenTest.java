/*
 * Runs comment-row actions on the comments screen and on the reply-thread screen, opened the way
 * AppHelper.openComments opens them. Each test first adds comments through ApiService, then calls
 * openComments. That loads content 101 through ContentViewModel2, captures the Intent AppHelper
 * starts, and builds RecognitionCommentsAndLikesActivity from it. openThread taps a row's reply
 * label and builds NestedCommentsActivity from the Intent that tap starts. The tests check results
 * both on screen and by reloading the comment through getCommentReplies. Several steps idle the
 * looper for a second so that taps are not dropped.
 */
package app.comments;

import static backend.StubSession.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cybenex.R;
import com.cybenex.app.StartScreens;
import com.cybenex.content.activities.NestedCommentsActivity;
import com.cybenex.content.new_models.Comment;
import com.cybenex.content.new_models.Request.CommentRequest;
import com.cybenex.content.new_models.Content;
import com.cybenex.dashboard.activities.RecognitionCommentsAndLikesActivity;
import com.cybenex.dashboard.fragments.SortOptionsSheet;
import com.cybenex.dashboard.newmodels.Sort;
import com.cybenex.preferences.NewPreferenceHelper;
import com.cybenex.socialfeed.view.SocialFeedView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;

import app.comment.reply.CommentFragment;
import app.comment.reply.CommentReplyFragment;
import app.comment.reply.NestedCommentViewHolder;
import app.comment.FlagDialog;
import app.filter.EditCommentDialog;
import app.helpers.AppHelper;
import app.upload.ApiService;
import backend.SignedIn;
import backend.StubSession;

/** A comment's row actions on the comments screen and its reply thread (G1-31 ... G1-36), as AppHelper.openComments opens them, against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "w360dp-h800dp")
public class CommentThreadScreenTest {

    /**
     * The rule is created with the first user's credentials. flagAnotherUsersComment reads its
     * backend field to sign in as another user and back.
     */
    @Rule
    public final SignedIn session = new SignedIn("ann@demo.test", "ann-pass");

    @Before
    public void signIn() throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * The comment is posted with whatever token is stored when this runs, so its author is the
     * user signed in at that moment.
     */
    private static Comment addComment(int contentId, String text) {
        CommentRequest request = new CommentRequest();
        request.setComment(text);
        return ApiService.getInstance().addComment(contentId, request).blockingFirst().getData();
    }

    /** The signed-in user as the app stores it after sign-in (the comment's author here). */
    private static void signedInAs(Comment comment) {
        // The comment's user is saved as the current user, with userId copied from id. The edit
        // and delete tests call this before opening the screen so the signed-in user is the
        // comment's author.
        com.cybenex.base.model.UserData me = comment.getUser();
        me.setUserId(me.getId());
        NewPreferenceHelper.saveUserData(RuntimeEnvironment.getApplication(), me);
    }

    /** The dialog fragment of that type the screen shows now. */
    private static <T extends Fragment> T shown(FragmentActivity screen, Class<T> type) {
        // Idling first lets pending fragment transactions commit, so a sheet or dialog just
        // requested is in the fragment manager. If no fragment of that type is found, the test
        // fails at once rather than continuing with null.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : screen.getSupportFragmentManager().getFragments())
            if (type.isInstance(f)) return type.cast(f);
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    /** Picks the option of the comment menu (the sheet the row's menu button opens). */
    private static void pickMenu(CommentFragment comments, SocialFeedView.MenuOption option) {
        firstRow(comments).menuButton.performClick();
        SortOptionsSheet menu = shown(comments.requireActivity(), SortOptionsSheet.class);
        // A menu option is matched by comparing each sheet entry's id with the MenuOption's
        // ordinal. Every matching entry is passed to onSortChanged, and if none matches nothing is
        // picked.
        for (Sort sort : menu.sortOptions)
            if (sort.getId() == option.ordinal()) menu.onSortChanged(sort, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Comment reload(int commentId) {
        return ApiService.getInstance().getCommentReplies(commentId, 0).blockingFirst().getData();
    }

    /** The comments screen of content 101, as AppHelper.openComments opens it, once its first page is shown. */
    private static CommentFragment openComments() throws Exception {
        ContentViewModel2 model = new ContentViewModel2(RuntimeEnvironment.getApplication());
        // The content must be fetched and awaited before openComments, which needs it. Comments
        // added beforehand are part of the first page the condition below waits for.
        model.fetchContent(1, "101", new HashMap<>(), false);
        Content content = StubSession.await(model.getSessionLiveData());
        FragmentActivity caller = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AppHelper.openComments(caller, true, content);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        FragmentActivity screen = Robolectric.buildActivity(RecognitionCommentsAndLikesActivity.class, intent).setup().get();
        CommentFragment[] found = new CommentFragment[1];
        until("the comments", () -> {
            for (Fragment f : screen.getSupportFragmentManager().getFragments())
                if (f instanceof CommentFragment) found[0] = (CommentFragment) f;
            // Waiting for laid-out children in rvComments, not just a non-empty list, ensures
            // firstRow can read getChildAt(0).
            return found[0] != null && found[0].comments != null && !found[0].comments.isEmpty()
                    && ((RecyclerView) found[0].getView().findViewById(R.id.rvComments)).getChildCount() > 0;
        });
        return found[0];
    }

    /** The first comment row's parent views on the comments screen. */
    private static NestedCommentViewHolder firstRow(CommentFragment comments) {
        RecyclerView list = comments.getView().findViewById(R.id.rvComments);
        // A new holder is wrapped around the first row's inner view on each call, so it always
        // reads the current views. That is why the like check calls firstRow again inside its
        // condition.
        return new NestedCommentViewHolder(((android.view.ViewGroup) list.getChildAt(0)).getChildAt(0));
    }

    /** Taps "reply" on the first comment and opens the thread screen with the Intent the comments screen builds. */
    private static CommentReplyFragment openThread(CommentFragment comments) throws Exception {
        FragmentActivity caller = comments.requireActivity();
        firstRow(comments).replyLabel.performClick();
        Intent intent = shadowOf(caller).getNextStartedActivity();
        // The reply tap must start NestedCommentsActivity; any other target fails here before the
        // thread is built.
        assertEquals(NestedCommentsActivity.class.getName(), intent.getComponent().getClassName());
        return thread(intent);
    }

    /** The thread screen that intent opens, once its main comment and first page of replies are in. */
    public static CommentReplyFragment thread(Intent intent) throws Exception {
        // Public and static, so any test holding a thread Intent can open the screen and wait for
        // its first page.
        FragmentActivity screen = Robolectric.buildActivity(NestedCommentsActivity.class, intent).setup().get();
        CommentReplyFragment[] found = new CommentReplyFragment[1];
        until("the replies", () -> {
            for (Fragment f : screen.getSupportFragmentManager().getFragments())
                if (f instanceof CommentReplyFragment) found[0] = (CommentReplyFragment) f;
            // the first page of replies is in (it clears the list, so a reply posted before it would be dropped)
            return found[0] != null && found[0].replies != null && found[0].mainComment != null
                    && ((CommentViewModel) found[0].viewModel).getSingleComment().getValue() != null;
        });
        // taps within 500 ms of the last one are dropped (DebouncedClickListener)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return found[0];
    }

    /**
     * Posts a reply, checks it on screen and on the backend, then taps the bottom and top "more
     * replies" controls. The page is expected to advance 0 → 1 → 2.
     */
    @Test
    public void postAReplyInTheThread() throws Exception {
        Comment comment = addComment(101, "First!");
        CommentReplyFragment thread = openThread(openComments());
        // the main comment's block, invisible until the comment is in, shows it and its Reply
        assertTrue(StartScreens.shows(thread.mainLayout, "First!") && StartScreens.shows(thread.mainLayout, thread.getString(R.string.reply)));
        ((EditText) thread.getView().findViewById(R.id.etComment)).setText("Welcome");
        thread.richEditorView.getIvSend().performClick();
        until("the reply", () -> thread.replies.size() == 1);
        assertEquals("Welcome", reload(comment.getId()).getReplies().get(0).getText());
        // the bottom "more replies" control shows its words; with more replies to come, a tap asks for the next page
        TextView more = thread.getView().findViewById(R.id.tvSeeMoreComment_bottom);
        assertTrue(more.isShown());
        assertEquals(thread.getString(R.string.view_more_replies), more.getText().toString());
        ((CommentViewModel) thread.viewModel).setHasMore(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        more.performClick();
        assertEquals(1, thread.page);
        // so does the top one, which the thread shows while more replies are to come
        TextView moreAbove = thread.getView().findViewById(R.id.tvSeeMoreComments);
        assertEquals(thread.getString(R.string.view_more_replies), moreAbove.getText().toString());
        // Another second passes before the top control is tapped, so this tap falls outside the
        // 500 ms window after the previous one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        moreAbove.performClick();
        assertEquals(2, thread.page);
    }

    /** The comments screen passes a reply posted in the thread on to other screens as a change (28), not as a delete (33). */
    @Test
    public void aPostedReplyIsPassedOnAsAChange() throws Exception {
        addComment(101, "First!");
        CommentReplyFragment thread = openThread(openComments());
        ArrayList<Integer> events = new ArrayList<>();
        // The receiver counts only broadcasts whose "extra_from" is "comment", and records the
        // action extra with a default of -1. The test expects the first such value to be 28.
        LocalBroadcastManager.getInstance(thread.requireContext()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("comment".equals(intent.getStringExtra("extra_from"))) events.add(intent.getIntExtra("action_comment_edited", -1));
            }
        }, new IntentFilter("action_comment_edited"));
        ((EditText) thread.getView().findViewById(R.id.etComment)).setText("Welcome");
        thread.richEditorView.getIvSend().performClick();
        until("the change passed on", () -> !events.isEmpty());
        assertEquals(Integer.valueOf(28), events.get(0));
    }

    @Test
    public void anEmptyOrOverlongReplyIsNotSent() throws Exception {
        Comment comment = addComment(101, "First!");
        CommentReplyFragment thread = openThread(openComments());
        // With the field empty, sending shows the enter_comment toast.
        thread.richEditorView.getIvSend().performClick();
        assertEquals(thread.getString(R.string.enter_comment), ShadowToast.getTextOfLatestToast());
        ((EditText) thread.getView().findViewById(R.id.etComment)).setText("a".repeat(1001));
        // Idling a second after the empty send keeps the next tap from being dropped by the 500 ms
        // debounce.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        thread.richEditorView.getIvSend().performClick();
        assertEquals(thread.getString(R.string.error_length, thread.getString(R.string.comment), 1000), ShadowToast.getTextOfLatestToast());
        // Reloading from the backend shows that neither attempt stored a reply.
        assertTrue(reload(comment.getId()).getReplies().isEmpty());
    }

    @Test
    public void likeAReplyInTheThread() throws Exception {
        Comment comment = addComment(101, "First!");
        CommentRequest request = new CommentRequest();
        request.setComment("Welcome");
        // The reply is posted before the thread opens, so it is in the first page and shows as the
        // only row.
        ApiService.getInstance().addReplyComment(101, comment.getId(), request).blockingFirst();
        CommentReplyFragment thread = openThread(openComments());
        RecyclerView list = thread.getView().findViewById(R.id.rv_comment);
        until("the reply row", () -> thread.replies.size() == 1 && list.getChildCount() == 1);
        new NestedCommentViewHolder(list.getChildAt(0)).likeLabel.performClick();
        until("the reply liked", () -> thread.replies.get(0).isLiked());
        assertTrue(reload(comment.getId()).getReplies().get(0).isLiked());
    }

    @Test
    public void likeACommentFromItsRow() throws Exception {
        Comment comment = addComment(101, "First!");
        CommentFragment comments = openComments();
        firstRow(comments).likeLabel.performClick();
        String liked = comments.getString(R.string.liked);
        until("the like shown", () -> liked.contentEquals(firstRow(comments).likeLabel.getText()));
        assertTrue(reload(comment.getId()).isLiked());
    }

    @Test
    public void deleteOwnCommentAfterLikingItsReply() throws Exception {
        Comment comment = addComment(101, "Mine");
        CommentRequest request = new CommentRequest();
        request.setComment("Welcome");
        ApiService.getInstance().addReplyComment(101, comment.getId(), request).blockingFirst();
        signedInAs(comment);
        CommentFragment comments = openComments();
        // The first comment's reply is liked through the fragment's action callback, and the
        // backend is polled until the like is stored. Only then does the test delete the parent
        // comment.
        comments.onCommentAction(0, "onLikeChildComment");
        until("the reply liked", () -> reload(comment.getId()).getReplies().get(0).isLiked());
        // a long press on the comment itself, then yes: the comment goes, not its reply
        comments.onPositionStart(0);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog confirm = null;
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof AlertDialog) confirm = (AlertDialog) d;
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The test expects the comment list to become empty, which means the whole comment with
        // its reply was removed, not only the reply.
        until("the comment deleted", () -> comments.comments.isEmpty());
    }

    @Test
    public void editACommentFromItsMenu() throws Exception {
        // The comment is posted misspelled so the edit to "First!" is visible both on screen and
        // after reloading.
        Comment comment = addComment(101, "Frist!");
        signedInAs(comment);
        CommentFragment comments = openComments();
        pickMenu(comments, SocialFeedView.MenuOption.EDIT);
        EditCommentDialog edit = shown(comments.requireActivity(), EditCommentDialog.class);
        edit.commentEditor.getEtComment().setText("First!");
        edit.commentEditor.getTvUpdateComment().performClick();
        until("the edited comment", () -> "First!".equals(comments.comments.get(0).getText()));
        assertEquals("First!", reload(comment.getId()).getText());
    }

    @Test
    public void flagAnotherUsersComment() throws Exception {
        // A different user posts the comment, then the rule's user signs back in, so the comment
        // being flagged belongs to someone else.
        NewPreferenceHelper.accessToken = StubSession.signIn(session.backend, "bob@demo.test", "bob-pass");
        Comment comment = addComment(101, "Buy my stuff");
        NewPreferenceHelper.accessToken = StubSession.signIn(session.backend, "ann@demo.test", "ann-pass");
        CommentFragment comments = openComments();
        pickMenu(comments, SocialFeedView.MenuOption.FLAG);
        FlagDialog flag = shown(comments.requireActivity(), FlagDialog.class);
        ((EditText) flag.getView().findViewById(R.id.etReason)).setText("spam");
        flag.getView().findViewById(R.id.btnOk).performClick();
        until("the comment flagged", () -> comments.comments.get(0).isFlagged());
    }

    @Test
    public void translateACommentByTappingItsTextAndBack() throws Exception {
        addComment(101, "Bonjour");
        CommentFragment comments = openComments();
        // The active network is given the INTERNET capability, so the screen sees a connection
        // when the text is tapped.
        ConnectivityManager network = comments.requireContext().getSystemService(ConnectivityManager.class);
        NetworkCapabilities online = ShadowNetworkCapabilities.newInstance();
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(network).setNetworkCapabilities(network.getActiveNetwork(), online);
        firstRow(comments).commentText.performClick();
        // The expected translation is the original text prefixed with the app's current language
        // code in brackets. A second tap on the text switches isShowTranslation back off.
        until("the translation", () -> comments.comments.get(0).isShowTranslation()
                && ("[" + NewPreferenceHelper.languageCode + "] Bonjour").equals(comments.comments.get(0).getTranslatedText()));
        firstRow(comments).commentText.performClick();
        until("the original text", () -> !comments.comments.get(0).isShowTranslation());
    }
}
