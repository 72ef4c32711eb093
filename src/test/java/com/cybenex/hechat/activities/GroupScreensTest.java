/*
 * Robolectric tests that drive the group creation, group details and group chat screens against a
 * backend that ChatLogin.start(1) brings up before each test, with user id 1 saved as the
 * signed-in user. Each test acts through the real views and then reads the server's state with
 * StubLists.list(backend, ...), always checking the last room in the "rooms" list, which is taken
 * to be the newest. saveGroup, crew and openDetails are shared steps: saveGroup names and saves a
 * group on the creation screen, crew creates one through GroupCreateViewModel, and openDetails
 * opens the details screen and waits for its members. tearDown resets the ConnectivityHelper
 * singleton before stopping the backend.
 */
package com.cybenex.hechat.activities;

import static backend.StubSession.found;
import static backend.StubSession.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import app.chat.GroupCreateViewModel;

import backend.ChatLogin;
import backend.StubBackend;
import backend.StubLists;

import com.cybenex.R;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.cybenex.dashboard.activities.AppContentActivity;
import com.cybenex.dashboard.activities.DashboardActivity;
import com.cybenex.base.model.UserData;
import com.cybenex.hechat.new_models.GroupDetails;
import com.cybenex.hechat.new_models.Message;
import com.cybenex.preferences.NewPreferenceHelper;
import com.cybenex.users.activities.UserListActivity;

import connectivity.ConnectivityHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

/** Ann's group screens against the stand-in chat socket: creating a group with Bob, and its details. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GroupScreensTest {

    /**
     * The server for the current test: created in setUp, handed back to ChatLogin.stop in
     * tearDown, and read through StubLists for its rooms and media uploads.
     */
    private StubBackend backend;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // The preference helper's static context is pointed at this test's application before any
        // preference is written or read below.
        NewPreferenceHelper.appContext = app;
        backend = ChatLogin.start(1);
        // User id 1 is stored as the signed-in user; the tests treat participant 2 as the other
        // member of every group they create.
        UserData ann = new UserData();
        ann.setUserId(1);
        NewPreferenceHelper.saveUserData(app, ann);
    }

    @After
    public void tearDown() {
        ConnectivityHelper.reset(); // the helper keeps the test's application
        ChatLogin.stop(backend);
    }

    /** G4-32: "New message" on the chat list, Bob found and picked, Done: the group named next is created with him. */
    @Test
    public void aGroupWithAUserPickedFromTheChatListIsCreated() throws Exception {
        // Opens the content screen on its chat-list view; the empty Bundle only adds no extras.
        Intent chatList = new Intent(app, AppContentActivity.class).putExtra("type_to_open_screen", AppContentActivity.ScreenType.CHAT_LIST).putExtras(new Bundle());
        AppContentActivity list = Robolectric.buildActivity(AppContentActivity.class, chatList).setup().get();
        // The extended FAB starts the user picker, whose intent is read back from the list
        // screen's shadow and built into a real activity.
        list.findViewById(R.id.extended_fab).performClick();
        UserListActivity picker = Robolectric.buildActivity(UserListActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        picker.onQueryTextChange("bob");
        Thread.sleep(400); // the picker searches once typing pauses
        RecyclerView found = picker.findViewById(R.id.rvUserSearch);
        // until polls until the search adapter holds at least one row, failing with the given
        // label if it never does.
        until("Bob found", () -> found.getAdapter().getItemCount() != 0);
        // Idling the main looper runs the posted UI work, so the adapter's new rows reach the
        // RecyclerView before it is laid out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A RecyclerView creates view holders only after measure and layout; without these two
        // calls findViewHolderForAdapterPosition(0) would return null.
        found.measure(0, 0);
        found.layout(0, 0, 1080, 1920);
        // Tapping the first search result picks user 2, which is what makes the Done button
        // appear.
        found.findViewHolderForAdapterPosition(0).itemView.performClick();
        until("Done offered", () -> picker.findViewById(R.id.btnDone).isShown());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        picker.findViewById(R.id.btnDone).performClick();

        // No image path, so saveGroup skips the image checks and the group is created with only a
        // name and the picked user.
        Intent next = saveGroup(shadowOf(picker).getNextStartedActivity(), null);
        assertEquals(DashboardActivity.class.getName(), next.getComponent().getClassName());
        JsonArray rooms = StubLists.list(backend, "rooms");
        // The newest room must list participant 2, proving the picked user went into the create
        // request.
        assertTrue(rooms.get(rooms.size() - 1).getAsJsonObject().getAsJsonArray("participants").contains(new JsonPrimitive(2)));
    }

    /** G4-32: a picked image is uploaded to a signed URL first, and the group is created with its address. */
    @Test
    public void aPickedImageIsUploadedAndGivenToTheNewGroup() throws Exception {
        // Three bytes are enough: only the file's name is checked on the server, in the media
        // record and at the end of the room image address.
        File image = new File(app.getCacheDir(), "team.jpg");
        Files.write(image.toPath(), new byte[]{1, 2, 3});
        UserData bob = new UserData();
        bob.setUserId(2);
        ArrayList<UserData> picked = new ArrayList<>();
        picked.add(bob);
        // A bare Activity acts as the caller, so the intent launchCreateGroup starts can be read
        // back from its shadow and passed to saveGroup.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        CreateGroupActivity.launchCreateGroup(caller, picked);
        assertEquals(DashboardActivity.class.getName(), saveGroup(shadowOf(caller).getNextStartedActivity(), image.getPath()).getComponent().getClassName());
        // The first media record must carry the file's name, showing the upload happened.
        assertEquals("team.jpg", StubLists.list(backend, "media").get(0).getAsJsonObject().get("fileName").getAsString());
        JsonArray rooms = StubLists.list(backend, "rooms");
        String roomImage = rooms.get(rooms.size() - 1).getAsJsonObject().get("roomImage").getAsString();
        // The assertion's message is the room image address itself, so a failure shows what the
        // room got instead.
        assertTrue(roomImage, roomImage.endsWith("/team.jpg"));
    }

    /** Ann names the group the creation screen was opened for "Team" (with the image at imagePath, if any) and saves: the screen started next. */
    private Intent saveGroup(Intent createGroup, String imagePath) throws Exception {
        // Builds the creation screen from the given intent and runs it through create, start and
        // resume.
        CreateGroupActivity screen = Robolectric.buildActivity(CreateGroupActivity.class, createGroup).setup().get();

        ((EditText) screen.findViewById(R.id.etGroupName)).setText("Team");
        screen.selectedImagePath = imagePath; // as the picker's result sets it
        // Gives the active network a capabilities object with INTERNET, so a connectivity check on
        // it sees internet access before save is tapped.
        ConnectivityManager manager = app.getSystemService(ConnectivityManager.class);
        shadowOf(manager).setNetworkCapabilities(manager.getActiveNetwork(),
                ShadowNetworkCapabilities.newInstance());
        shadowOf(manager.getNetworkCapabilities(manager.getActiveNetwork())).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        // Two seconds of idling let pending main-looper work finish before the image row and save
        // button are used.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        if (imagePath != null) {
            // the image row says what it is, and a tap opens the image picker
            android.view.ViewGroup image = screen.findViewById(R.id.rlImage);
            // The image row's second child is its label, which must read the group photo text.
            assertEquals(screen.getString(R.string.group_photo), ((TextView) image.getChildAt(1)).getText().toString());
            image.performClick();
            // Only checks that a tap starts some activity; its result is never delivered, so
            // selectedImagePath keeps the value set above.
            assertTrue(shadowOf(screen).getNextStartedActivity() != null);
        }
        screen.findViewById(R.id.fabSave).performClick();
        // found polls until the screen has started another activity and returns that intent, or
        // fails with the label.
        return found("the next screen", () -> shadowOf(screen).getNextStartedActivity());
    }

    /** Ann's new group "Crew" with Bob, as its chat-list row. */
    private Message crew() throws Exception {
        // Creates the group directly through the view model, so the details and chat tests need no
        // picker screens.
        GroupCreateViewModel create = new GroupCreateViewModel(app);
        create.createGroup(new JSONObject().put("name", "Crew").put("participants", new JSONArray().put(2)));
        // ChatLogin.next takes the view model's next create result; its data holds the new room's
        // id.
        GroupDetails group = ChatLogin.next(create.getCreateGroupResult()).getData();

        // Builds the chat-list row the other screens are opened with: the room id from the server,
        // type "group" and the name "Crew".
        Message row = new Message();
        row.setRoomId(group.getRoomId());
        row.setRoomType("group");
        row.setRoomName("Crew");
        return row;
    }

    private GroupDetailsActivity openDetails() throws Exception {
        // The row travels to the details screen as the "extra_para_message" extra.
        return openDetails(new Intent(app, GroupDetailsActivity.class).putExtra("extra_para_message", crew()));
    }

    /** The details screen the intent opens, once it shows the group's members. */
    private GroupDetailsActivity openDetails(Intent intent) throws Exception {
        GroupDetailsActivity screen = Robolectric.buildActivity(GroupDetailsActivity.class, intent).setup().get();
        TextView count = screen.findViewById(R.id.tvParticipant);
        // A non-empty participant count marks the point where the members have loaded from the
        // server.
        until("the participant count", () -> count.getText().length() != 0);
        return screen;
    }

    /** The chat socket drops ("Reconnecting" shows on the screen) and comes back: the line goes with its indicator. */
    private void reconnectingLineGoesWhenTheSocketIsBack(Activity screen) {
        // Uses the process-wide helper; tearDown's reset keeps this instance from outliving the
        // test.
        ConnectivityHelper socket = ConnectivityHelper.getInstance(app);
        socket.connect();
        TextView line = screen.findViewById(R.id.mTxtConnectionText);
        // Stopping the socket must bring up the connection line with the reconnecting text before
        // the test continues.
        socket.stop();
        until("Reconnecting", () -> line.isShown() && line.getText().toString().equals(screen.getString(R.string.reconnecting)));
        socket.start();
        // After restart the whole indicator must go to GONE, and the line inside it must no longer
        // be shown.
        until("the indicator hidden", () -> screen.findViewById(R.id.llConnectionIndicator).getVisibility() == View.GONE);
        assertFalse(line.isShown());
    }

    /** The details show the members and the exit button; the admin's history switch says what it does and saves its choice. */
    @Test
    public void groupDetailsShowTheMembersAndTheExitButton() throws Exception {
        GroupDetailsActivity screen = openDetails();
        String count = ((TextView) screen.findViewById(R.id.tvParticipant)).getText().toString();
        // The count text must contain 2, the group's two participants, user 1 and user 2.
        assertTrue(count, count.contains("2"));
        reconnectingLineGoesWhenTheSocketIsBack(screen);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tvExitGroup).getVisibility());
        // the admin's add and search buttons show a picture; the media row says so and opens the group's media
        assertTrue(screen.findViewById(R.id.ivUser).isShown() && ((ImageView) screen.findViewById(R.id.ivUser)).getDrawable() != null);
        assertTrue(((ImageView) screen.findViewById(R.id.ivSearch)).getDrawable() != null);
        android.view.ViewGroup media = screen.findViewById(R.id.rl_group_media);
        // The media row's first child is its label, which must read the media text.
        assertEquals(screen.getString(R.string.media), ((TextView) media.getChildAt(0)).getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        media.performClick();
        assertEquals(ChatMediaActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        Switch history = screen.findViewById(R.id.switch_show_history);
        assertTrue(history.isShown());
        assertEquals(screen.getString(R.string.show_chat_history), history.getText().toString());
        history.performClick();
        // The switch tap must reach the server: the newest room must gain an isHistoryEnabled
        // field equal to 1.
        until("history turned on", () -> {
            JsonArray rooms = StubLists.list(backend, "rooms");
            JsonObject room = rooms.get(rooms.size() - 1).getAsJsonObject();
            return room.has("isHistoryEnabled") && room.get("isHistoryEnabled").getAsInt() == 1;
        });
    }

    @Test
    public void leavingTheGroupAfterConfirmingGoesToTheDashboard() throws Exception {
        GroupDetailsActivity screen = openDetails();
        // Idles before the exit tap so the details screen's pending work has settled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        screen.findViewById(R.id.tvExitGroup).performClick();
        // Leaving happens only after the confirmation dialog's OK button is tapped.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();

        Intent next = found("the next screen", () -> shadowOf(screen).getNextStartedActivity());
        assertEquals(DashboardActivity.class.getName(), next.getComponent().getClassName());
    }

    /** G4-34/G4-33: the group chat's title opens its details; a rename there comes back as the chat's title. */
    @Test
    public void theChatTitleOpensTheGroupDetailsWhoseRenameRetitlesTheChat() throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // The chat screen is started through its Companion's start, then built from the intent the
        // caller's shadow recorded.
        ChatNewActivity.Companion.start(caller, crew(), null);
        ChatNewActivity chat = Robolectric.buildActivity(ChatNewActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
        // Tapping the toolbar starts the details screen; that same intent is kept to route the
        // details' result back to the chat.
        chat.toolbar.performClick();
        Intent opened = shadowOf(chat).getNextStartedActivity();
        GroupDetailsActivity details = openDetails(opened);
        // the menu's click gate is process-wide: a tap of an earlier test must not hold this one back
        ui.support.ClickGate.getInstance().lastTime = 0;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The edit menu item starts the creation screen for an existing group, filled in with the
        // current name "Crew".
        shadowOf(details).clickMenuItem(R.id.action_edit_group);
        Intent edit = shadowOf(details).getNextStartedActivity();
        CreateGroupActivity screen = Robolectric.buildActivity(CreateGroupActivity.class, edit).setup().get();
        EditText name = screen.findViewById(R.id.etGroupName);
        assertEquals("Crew", name.getText().toString());
        reconnectingLineGoesWhenTheSocketIsBack(screen);

        name.setText("Crew 2");
        ConnectivityManager manager = app.getSystemService(ConnectivityManager.class);
        // The same network setup as in saveGroup, so saving the rename sees internet access.
        shadowOf(manager).setNetworkCapabilities(manager.getActiveNetwork(), ShadowNetworkCapabilities.newInstance());
        shadowOf(manager.getNetworkCapabilities(manager.getActiveNetwork())).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        screen.findViewById(R.id.fabSave).performClick();
        // Saving must finish the edit screen; until waits for isFinishing to turn true.
        until("the screen closing", screen::isFinishing);
        // Robolectric does not pass results between separately built activities, so each result is
        // handed back by hand: edit screen to details, then details to chat.
        shadowOf(details).receiveResult(edit, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        // Back on the details screen finishes it with a result, which is what carries the new name
        // to the chat.
        details.getOnBackPressedDispatcher().onBackPressed();
        shadowOf(chat).receiveResult(opened, shadowOf(details).getResultCode(), shadowOf(details).getResultIntent());
        // The chat's action bar title must now show the new name.
        assertEquals("Crew 2", chat.getSupportActionBar().getTitle().toString());
    }

    /** The participant row that shows the name. */
    private static View row(GroupDetailsActivity screen, String name) {
        // Looks only at the RecyclerView's attached children, so a row that is not laid out is not
        // found.
        androidx.recyclerview.widget.RecyclerView list = screen.findViewById(R.id.rvParticipants);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView shown = list.getChildAt(i).findViewById(R.id.tvParticipantName);
            // Matches on contains, so the first row whose name text includes the given text wins;
            // null when none does.
            if (shown != null && shown.getText().toString().contains(name)) return list.getChildAt(i);
        }
        return null;
    }

    @Test
    public void anAdminMakesBobAnAdminFromHisRow() throws Exception {
        GroupDetailsActivity screen = openDetails();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View bob = row(screen, "Bob");
        // Before the change, the admin label on user 2's row is hidden.
        assertEquals(View.GONE, bob.findViewById(R.id.tvParticipantAdmin).getVisibility());
        bob.performClick();
        // Idling runs the click's posted work so the options dialog exists before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_admin).performClick();
        // Looks the row up again on each poll, since the list can rebind its views after the
        // update.
        until("Bob an admin", () -> row(screen, "Bob").findViewById(R.id.tvParticipantAdmin).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, row(screen, "Bob").findViewById(R.id.tvParticipantAdmin).getVisibility());
    }
}
