/*
 * Drives the recognition composer from end to end against the signed-in session's backend. From
 * the composer it opens the type picker, the user picker and the rich-text editor. Each one is
 * built from the intent the composer started, and its result is handed back before the next step.
 * The recognizing helper then posts and reads the stored recognitions back from the backend to
 * find the one with the entered text. The tests check the stored type id, points and reward, and
 * that a user with a smaller budget cannot raise points past it.
 */
package com.cybenex.content.activities;

import static backend.StubSession.found;
import static backend.StubSession.until;
import static com.cybenex.content.activities.PostPickersTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.cybenex.R;
import com.cybenex.base.HENetworkApp;
import com.cybenex.preferences.NewPreferenceHelper;
import com.cybenex.users.activities.UserListActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.time.Duration;

import backend.ChatLogin;
import backend.SignedIn;

/** G2-22 give a recognition, through G2-23 the type picker, G5-21 the user picker and G2-20 the editor (Ann on the stand-in). */
@RunWith(RobolectricTestRunner.class)
@Config(application = HENetworkApp.class)
public class GiveRecognitionTest {

    @Rule
    public final SignedIn session = new SignedIn(1);

    @Before
    public void setUp() throws Exception {
        // It marks the active network as having internet, then lets a second of looper time pass
        // before any composer is built.
        ConnectivityManager manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkCapabilities online = ShadowNetworkCapabilities.newInstance();
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(manager).setNetworkCapabilities(manager.getActiveNetwork(), online);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Runs the picker the tap started and hands its result back to the composer. */
    private static <T extends Activity> T picker(Activity caller, Class<T> type) {
        // The check on the class fails fast if the tap started a different screen than the
        // expected picker.
        Intent intent = shadowOf(caller).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void answer(Activity caller, Activity picker) throws InterruptedException {
        // The picker finishes after its own work, so its result is read only once it is finishing.
        until("the picker closing", picker::isFinishing);
        // receiveResult matches the picker's own start intent to the caller's request, then
        // delivers the picker's code and data to the caller.
        shadowOf(caller).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // A second of looper time lets the composer apply the result before the next tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static View dialogView(FragmentActivity screen, int id) {
        // It searches every fragment for a showing dialog that holds the view, and returns null
        // when none does.
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null) {
                View v = ((DialogFragment) f).getDialog().findViewById(id);
                if (v != null) return v;
            }
        }
        return null;
    }

    private static void tap(View view) {
        // A down and an up 50 ms apart at (5, 5) make a tap delivered as touch events, not through
        // performClick.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    private static void pickType(HEPostRecognition post, String name) throws InterruptedException {
        post.findViewById(R.id.tvSelectReco).performClick();
        RecognitionTypeActivity types = picker(post, RecognitionTypeActivity.class);
        RecyclerView typeList = types.findViewById(R.id.rvRecognitionType);
        // The row is matched by the type's name, and tapping it opens the dialog that holds
        // Submit.
        found("the type row", () -> row(typeList, name)).performClick();
        found("the Submit button", () -> dialogView(types, R.id.btnSubmit)).performClick();
        answer(post, types);
    }

    private static void pickUser(HEPostRecognition post, String query, String name) throws InterruptedException {
        post.findViewById(R.id.pickUserLayout).performClick();
        UserListActivity users = picker(post, UserListActivity.class);
        // The query goes straight to the search callback, as if typed.
        users.onQueryTextChange(query);
        Thread.sleep(400); // the debounce compares wall-clock time, which the paused looper does not advance
        RecyclerView found = found("the user list", () -> (RecyclerView) users.findViewById(R.id.rvUserSearch));
        found("the user row", () -> row(found, name)).performClick();
        // This lets the row tap take effect before Done is pressed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Done returns the picked users to the composer.
        users.findViewById(R.id.btnDone).performClick();
        answer(post, users);
    }

    /**
     * The recognizing helper sets this so a test can inspect the composer after it has posted.
     */
    private HEPostRecognition composer;

    /** Ann recognizes Bob with the given type and text, through the composer's pickers; returns what the backend stored. */
    private JsonObject recognizeBob(String type, String text) throws Exception {
        HEPostRecognition post = composer = Robolectric.buildActivity(HEPostRecognition.class,
                new Intent(RuntimeEnvironment.getApplication(), HEPostRecognition.class)).setup().get();
        // The composer's settings come from the backend, and the pickers are opened only after
        // they are loaded.
        found("the recognition settings", () -> post.recognitionConfig);

        pickType(post, type);
        pickUser(post, "bob", "Bob Stone");
        // with Bob picked, the row that reopens the people picker takes the empty one's place and says what it does
        TextView pickAgain = (TextView) ((ViewGroup) post.findViewById(R.id.rlPickUserTop)).getChildAt(0);
        assertTrue(pickAgain.isShown() && pickAgain.getText().toString().equals(post.getString(R.string.pick_user)));

        // The editor is opened with touch events rather than a click.
        tap(post.findViewById(R.id.editor));
        RichTextEditorActivity editor = picker(post, RichTextEditorActivity.class);
        ((TextView) editor.findViewById(R.id.etDescription)).setText(text);
        // Done is a menu item on the editor, so it is clicked through the shadow's menu.
        shadowOf(editor).clickMenuItem(R.id.done);
        answer(post, editor);

        post.findViewById(R.id.postBtn).performClick();
        // The backend is read only after the composer finishes following the post.
        until("the post closing", post::isFinishing);
        JsonObject stored = null;
        // This is a direct GET of the recognition list with the current access token.
        java.net.HttpURLConnection get = (java.net.HttpURLConnection) new java.net.URL(session.backend.baseUrl() + "recognition").openConnection();
        get.setRequestProperty("Authorization", "Bearer " + NewPreferenceHelper.accessToken);
        for (JsonElement e : com.google.gson.JsonParser.parseString(new String(get.getInputStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8))
                .getAsJsonObject().getAsJsonArray("data")) {
            // The loop keeps the last entry whose description equals the entered text.
            if (text.equals(e.getAsJsonObject().get("description").getAsString())) stored = e.getAsJsonObject();
        }
        assertTrue(stored != null);
        // The first recognized user must carry id 2, the person picked in the user list.
        assertEquals(2, stored.getAsJsonArray("recognizedUsers").get(0).getAsJsonObject().get("id").getAsInt());
        return stored;
    }

    @Test
    public void annRecognizesBobAndTheBackendStoresIt() throws Exception {
        assertEquals(701, recognizeBob("Team player", "Thanks for the demo!").get("recognitionTypeId").getAsInt());
    }

    /** A type that carries a reward ("Star of the year", a day off) lays out in the type dialog, shows its reward on the composer and is posted with it. */
    @Test
    public void aTypeWithARewardIsPickedAndPosted() throws Exception {
        JsonObject stored = recognizeBob("Star of the year", "Star of the year!");
        // The rewarded type is stored with its own id and 100 points, and the composer field set
        // by the helper still shows the reward row.
        assertEquals(702, stored.get("recognitionTypeId").getAsInt());
        assertEquals(100, stored.get("points").getAsInt());
        assertEquals(View.VISIBLE, composer.findViewById(R.id.llReward).getVisibility());
        assertEquals("A day off", ((TextView) composer.findViewById(R.id.tvRewardTitle)).getText().toString());
    }

    @Test
    public void pointsCannotBeRaisedPastTheBudget() throws Exception {
        NewPreferenceHelper.accessToken = ChatLogin.token(session.backend, 2); // Bob, with 40 points to give
        // The composer is built directly here, so the points dialog can be reached without
        // posting.
        HEPostRecognition post = Robolectric.buildActivity(HEPostRecognition.class,
                new Intent(RuntimeEnvironment.getApplication(), HEPostRecognition.class)).setup().get();
        found("the recognition settings", () -> post.recognitionConfig);
        pickType(post, "Team player");
        pickUser(post, "ann", "Ann Lee");

        // The edit icon opens the points dialog, which is then read as the latest dialog.
        post.findViewById(R.id.ivEdit).performClick();
        android.app.Dialog points = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // 31 taps on plus bring the count to 41, one past the 40-point budget.
        for (int i = 0; i < 31; i++) points.findViewById(R.id.ivPlus).performClick();
        assertEquals("41", ((TextView) points.findViewById(R.id.tvQuantity)).getText().toString());
        // the deduction row, which the dialog shows or hides, holds its figure
        assertEquals("41", ((TextView) points.findViewById(R.id.llDeduction).findViewById(R.id.tvDeduction)).getText().toString());
        // Past the budget the error shows and Done hides; one tap on minus brings the count back
        // within budget and shows Done again.
        assertEquals(View.VISIBLE, points.findViewById(R.id.tvErrorMessage).getVisibility());
        assertEquals(View.GONE, points.findViewById(R.id.btnDone).getVisibility());
        points.findViewById(R.id.ivMinus).performClick();
        assertEquals(View.VISIBLE, points.findViewById(R.id.btnDone).getVisibility());
        points.findViewById(R.id.btnDone).performClick();
        // After Done, the picked recognition holds 40 points.
        assertEquals(40, post.selectedRecognition.getPoints());
    }
}
