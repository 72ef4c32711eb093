package app.comment;

import static backend.StubSession.until;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.cybenex.R;
import com.cybenex.base.model.UserData;
import com.cybenex.content.new_models.MilestoneData;
import com.cybenex.dashboard.activities.AppContentActivity;
import com.cybenex.dashboard.fragments.MilestoneFeedFragment;
import com.cybenex.dashboard.views.CustomMilestoneView;
import com.cybenex.preferences.NewPreferenceHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import app.upload.ApiService;
import backend.StubBackend;
import backend.StubEdits;
import backend.StubSession;

/** G3-42: wishing from a birthday row of the milestone feed (AppContentActivity MILESTONE_LIST) through its wish dialog, signed in as Ann; celebrating is MilestoneFeedTest's. */
@RunWith(RobolectricTestRunner.class)
public class MilestoneWishScreenTest {

    private StubBackend backend;

    @Before
    public void signIn() throws Exception {
        backend = StubBackend.start().pointApp();
        // These statics outlive a single test within the process; resetting them keeps earlier
        // tests' state out of this screen.
        ApiService.reset();
        ui.support.ClickGate.instance = null;
        NewPreferenceHelper.languageCode = NewPreferenceHelper.DEFAULT_LANGUAGE;
        NewPreferenceHelper.tenantSubdomain = null;
        utils.AppLocale.languageId = null;
        overlay.OverlayTipHelper.tipsShowing = false;
        NewPreferenceHelper.appContext = RuntimeEnvironment.getApplication();
        NewPreferenceHelper.accessToken = StubSession.signIn(backend, "ann@demo.test", "ann-pass");
        UserData me = new UserData();
        me.setUserId(1);
        // Saves user id 1, Ann, as the signed-in user.
        NewPreferenceHelper.saveUserData(RuntimeEnvironment.getApplication(), me);
        // today is Bob's birthday, so that his row's celebrate/wish row is open
        String today = java.time.format.DateTimeFormatter.ofPattern("MM-dd").format(java.time.LocalDate.now());
        StubEdits.edit(backend, "milestoneDates", dates -> dates.get(1).getAsJsonObject().addProperty("birthday", today));
    }

    @After
    public void stop() {
        backend.stop();
    }

    /** The birthday feed, as AppContentActivity opens it, once Bob's row is laid out. */
    private static MilestoneFeedFragment openBirthdays() throws Exception {
        MilestoneData birthdays = new MilestoneData();
        // The feed is opened with a MilestoneData extra of type 1, and the list read below is
        // rvBirthday.
        birthdays.setType(1);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppContentActivity.class);
        intent.putExtra("type_to_open_screen", AppContentActivity.ScreenType.MILESTONE_LIST);
        intent.putExtra("extra_para_message", birthdays);
        AppContentActivity screen = Robolectric.buildActivity(AppContentActivity.class, intent).setup().get();
        // A one-element array lets the lambda below store the fragment it finds, because a local
        // variable used in a lambda must be effectively final.
        MilestoneFeedFragment[] feed = new MilestoneFeedFragment[1];
        until("Bob's birthday row", () -> {
            for (Fragment f : screen.getSupportFragmentManager().getFragments())
                if (f instanceof MilestoneFeedFragment) feed[0] = (MilestoneFeedFragment) f;
            // The feed counts as ready when the fragment exists, its list is loaded, Bob is in it
            // and the RecyclerView has a bound view holder for his position.
            return feed[0] != null && feed[0].contentList != null && bobsRow(feed[0]) >= 0
                    && ((RecyclerView) feed[0].getView().findViewById(R.id.rvBirthday)).findViewHolderForAdapterPosition(bobsRow(feed[0])) != null;
        });
        // One more second of main-looper time lets pending layout and posted work run before the
        // row is clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return feed[0];
    }

    private static int bobsRow(MilestoneFeedFragment feed) {
        for (int i = 0; i < feed.contentList.size(); i++)
            if (feed.contentList.get(i).getUsers() != null && "Bob".equals(feed.contentList.get(i).getUsers().get(0).getFirstName())) return i;
        return -1;
    }

    private static CustomMilestoneView row(MilestoneFeedFragment feed, int position) {
        RecyclerView list = feed.getView().findViewById(R.id.rvBirthday);
        // findViewHolderForAdapterPosition returns null for an unbound position, so this is called
        // only after openBirthdays has seen the holder.
        return findMilestoneView(list.findViewHolderForAdapterPosition(position).itemView);
    }

    /**
     * Searches depth-first for the first CustomMilestoneView inside the row's item view.
     */
    private static CustomMilestoneView findMilestoneView(android.view.View view) {
        if (view instanceof CustomMilestoneView) return (CustomMilestoneView) view;
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                CustomMilestoneView found = findMilestoneView(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        return null;
    }

    @Test
    public void wishBobAHappyBirthday() throws Exception {
        MilestoneFeedFragment feed = openBirthdays();
        int bob = bobsRow(feed);
        // isShown needs the button and all its ancestors to be visible, so the click waits until
        // the button is actually on screen.
        until("Bob's wish button", () -> row(feed, bob).rlComment.isShown());
        row(feed, bob).rlComment.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After the idle, the fragment's profileDialog field holds the wish dialog that the click
        // opened.
        CommentReplyDialog dialog = feed.profileDialog;
        ((EditText) dialog.getView().findViewById(R.id.etComment)).setText("Happy birthday!");
        dialog.getView().findViewById(R.id.btnSubmit).performClick();
        // The wish counts as posted once it is the first comment on Bob's item in the fragment's
        // own list.
        until("the wish on the row", () -> !feed.contentList.get(bob).getComments().isEmpty()
                && "Happy birthday!".equals(feed.contentList.get(bob).getComments().get(0).getText()));
    }
}
