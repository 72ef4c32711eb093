/*
 * Drives the comments screen end to end under Robolectric. A content item is either fetched
 * through ContentViewModel2 or built from JSON, then handed to AppHelper.openComments from a
 * throwaway caller activity, and the activity that call starts is built from its intent. The
 * SignedIn rule supplies the session for every test. openComments polls until the CommentFragment
 * exists and its first page has been answered, so each test acts on a loaded list. Posting goes
 * through the editor's send button, deleting goes through the confirmation dialog, and a freshly
 * opened screen checks what the server kept.
 */
package app.comments;

import static backend.StubSession.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.cybenex.R;
import com.google.gson.Gson;
import com.cybenex.content.new_models.Content;
import com.cybenex.dashboard.activities.RecognitionCommentsAndLikesActivity;
import com.cybenex.preferences.NewPreferenceHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;

import app.comment.reply.CommentFragment;
import app.helpers.AppHelper;
import backend.SignedIn;
import backend.StubSession;

/** The comments screen of a content item (G1-29 list, G1-30 post, G1-34 delete) as AppHelper.openComments opens it, against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CommentsScreenTest {

    @Rule
    public final SignedIn session = new SignedIn("ann@demo.test", "ann-pass");

    /**
     * Fetches the item by id first, so the screen receives the Content the server holds,
     * permissions included; await blocks until the session LiveData carries a value.
     */
    private CommentFragment openComments(String contentId) throws Exception {
        ContentViewModel2 model = new ContentViewModel2(RuntimeEnvironment.getApplication());
        model.fetchContent(1, contentId, new HashMap<>(), false);
        return openComments(StubSession.await(model.getSessionLiveData()));
    }

    private CommentFragment openComments(Content content) throws Exception {
        FragmentActivity caller = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AppHelper.openComments(caller, true, content);
        // getNextStartedActivity takes the intent that openComments started; Robolectric does not
        // launch it, so the target activity is built from that intent by hand on the next line.
        Intent intent = shadowOf(caller).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(RecognitionCommentsAndLikesActivity.class, intent).setup().get();
        // A one-slot array lets the lambda passed to until store the fragment it finds, because a
        // lambda can only capture effectively final locals.
        CommentFragment[] found = new CommentFragment[1];
        until("the comments", () -> {
            // Rescans the fragment manager on every poll, because the CommentFragment may not be
            // attached yet when the activity finishes setup.
            for (Fragment f : ((FragmentActivity) screen).getSupportFragmentManager().getFragments())
                if (f instanceof CommentFragment) found[0] = (CommentFragment) f;
            // the first page is answered (a comment posted before it would come back in it too)
            return found[0] != null && found[0].comments != null && found[0].viewModel.commentCount.getValue() != null;
        });
        return found[0];
    }

    /** A user who may read the comments but not post them still gets the comments tab. */
    @Test
    public void readOnlyCommentsAreShown() throws Exception {
        // Only canViewComments appears in the JSON, so every other permission is left absent, and
        // the screen must still open its comments tab with posting off.
        Content content = new Gson().fromJson("{\"id\":101,\"permissions\":{\"canViewComments\":true}}", Content.class);
        assertFalse(openComments(content).canComment);
    }

    @Test
    public void postThenDeleteAComment() throws Exception {
        CommentFragment comments = openComments("101");
        RecyclerView list = comments.getView().findViewById(R.id.rvComments);
        ((EditText) comments.getView().findViewById(R.id.etComment)).setText("Nice news");
        comments.commentEditor.getIvSend().performClick();
        // Waits on both the fragment's data list and the RecyclerView adapter, so the assertion
        // below sees the comment stored and rendered.
        until("the posted comment", () -> comments.comments.size() == 1 && list.getAdapter().getItemCount() > 0);
        assertEquals("Nice news", comments.comments.get(0).getText());

        // the signed-in user, as the app stores it after sign-in
        com.cybenex.base.model.UserData me = comments.comments.get(0).getUser();
        // Copies id into userId and saves the comment's author as the current user before the
        // delete is triggered on row 0.
        me.setUserId(me.getId());
        NewPreferenceHelper.saveUserData(RuntimeEnvironment.getApplication(), me);
        comments.onPositionStart(0);
        // Idling the main looper runs the posted work that shows the confirmation, so
        // getShownDialogs can see it.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog confirm = null;
        // Keeps the last AlertDialog among those shown, which is the confirmation opened just
        // above; if none was shown, confirm stays null and the click below throws, failing the
        // test.
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof AlertDialog) confirm = (AlertDialog) d;
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The fragment's list must empty out once the positive button confirms the delete.
        until("no comments", () -> comments.comments.isEmpty());
        // A second, freshly opened screen reloads the comments from the server, showing the delete
        // was stored and not only removed from the local list.
        assertTrue(openComments("101").comments.isEmpty());
    }
}
