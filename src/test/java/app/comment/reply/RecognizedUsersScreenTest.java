/*
 * Opens a recognition's detail screen through AppContentActivity with CONTENT_DETAILS and taps the
 * second user in its strip of recognized users. It then checks that a card pager opens on that
 * same user. The recognition is posted through ApiService first, and the Content it returns is
 * passed to the screen as the "extra_content" extra. waitFor polls a condition while advancing the
 * main looper. shown returns a fragment of a given type only once its view exists, so lookups
 * never yield a fragment without views.
 */
package app.comment.reply;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.cybenex.R;
import com.cybenex.base.model.UserData;
import com.cybenex.content.new_models.Content;
import com.cybenex.content.new_models.Request.ContentPostRequest;
import com.cybenex.dashboard.activities.AppContentActivity;
import com.cybenex.preferences.NewPreferenceHelper;
import com.omega_r.libs.omegarecyclerview.viewpager.OmegaPagerRecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.upload.ApiService;
import backend.StubBackend;
import backend.StubSession;

/** G1-42: a recognition's detail (AppContentActivity CONTENT_DETAILS), a tap on a user of its strip opens the recognized users' cards there. */
@RunWith(RobolectricTestRunner.class)
public class RecognizedUsersScreenTest {

    private StubBackend backend;

    @Before
    public void signIn() throws Exception {
        // Setup order matters: the backend starts and is pointed at, ApiService's static instance
        // is reset, preferences are reloaded, and only then is the token stored. User id 1 is
        // saved last as the current user.
        backend = StubBackend.start().pointApp();
        ApiService.reset();
        // ClickGate keeps a static instance. Clearing it keeps a gate left by an earlier test from
        // affecting taps here.
        ui.support.ClickGate.instance = null;
        NewPreferenceHelper.reload(RuntimeEnvironment.getApplication());
        NewPreferenceHelper.accessToken = StubSession.signIn(backend, "ann@demo.test", "ann-pass");
        UserData me = new UserData();
        me.setUserId(1);
        me.setFirstName("Ann");
        NewPreferenceHelper.saveUserData(RuntimeEnvironment.getApplication(), me);
    }

    @After
    public void stop() {
        backend.stop();
    }

    /**
     * Each of at most 400 rounds sleeps 50 ms of real time and idles the main looper 50 ms, so the
     * wait gives up after 400 × 50 ms = 20 s. The final assert reports the description if the
     * condition never held.
     */
    private static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue("not seen in 20 s: " + what, done.getAsBoolean());
    }

    private static <T extends Fragment> T shown(AppContentActivity screen, Class<T> type) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments())
            if (type.isInstance(f) && f.getView() != null) return type.cast(f);
        return null;
    }

    @Test
    public void tapOnARecognizedUserOpensTheirCard() throws Exception {
        ContentPostRequest request = new ContentPostRequest();
        // Users 1 and 2 are recognized, so the strip holds two entries and position 1 is the
        // second user.
        request.setUserIds(new ArrayList<>(List.of(1, 2)));
        request.setRecognitionId(701);
        request.setDescription("Thanks!");
        Content recognition = ApiService.getInstance().submitRecognition(request).blockingFirst().getData();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppContentActivity.class);
        intent.putExtra("type_to_open_screen", AppContentActivity.ScreenType.CONTENT_DETAILS);
        intent.putExtra("extra_content", recognition);
        AppContentActivity screen = Robolectric.buildActivity(AppContentActivity.class, intent).setup().get();
        waitFor("the strip of recognized users", () -> shown(screen, ContentDetailFragment.class) != null
                && ((RecyclerView) shown(screen, ContentDetailFragment.class).getView().findViewById(R.id.rvVerticalUserList)).getChildCount() > 0);
        // The extra second of idling lets pending main-thread work finish before the strip is read
        // again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        RecyclerView strip = shown(screen, ContentDetailFragment.class).getView().findViewById(R.id.rvVerticalUserList);
        // scrollToPosition brings row 1 into layout; until then its view holder can be null.
        strip.scrollToPosition(1);
        waitFor("Bob in the strip", () -> strip.findViewHolderForAdapterPosition(1) != null);
        // the detail's strip only shows the users: no remove button (that is the picker's)
        assertEquals(View.GONE, ((ViewGroup) strip.findViewHolderForAdapterPosition(1).itemView).getChildAt(1).getVisibility());
        strip.findViewHolderForAdapterPosition(1).itemView.performClick();
        waitFor("Bob's card", () -> {
            RecognizedUsersFragment cards = shown(screen, RecognizedUsersFragment.class);
            if (cards == null) return false;
            OmegaPagerRecyclerView pager = cards.getView().findViewById(R.id.rvRecognizedUsersHorizontal);
            RecyclerView.ViewHolder card = pager.findViewHolderForAdapterPosition(pager.getCurrentItem());
            // The card shown must be the current pager item, and its name text must start with the
            // tapped user's first name. Matching the start of the text leaves room for anything
            // after the first name.
            return card != null && ((TextView) card.itemView.findViewById(R.id.txtCardName)).getText().toString().startsWith("Bob");
        });
        OmegaPagerRecyclerView pager = shown(screen, RecognizedUsersFragment.class).getView().findViewById(R.id.rvRecognizedUsersHorizontal);
        // The pager opens at index 1, the same position tapped in the strip.
        assertEquals(1, pager.getCurrentItem());
    }
}
