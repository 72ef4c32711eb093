package app.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import android.app.Application;

import backend.ChatLogin;
import backend.StubBackend;

import com.cybenex.base.model.UserData;
import com.cybenex.hechat.new_models.GroupDetails;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.errors.MessageException;
import app.helpers.StringIds;
import app.socket.SocketManager;

import com.github.nkzawa.socketio.client.Ack;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.List;

/** Groups over the chat socket of the stand-in backend, signed in as Ann (1) with Bob (2). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GroupViewModelsTest {

    private StubBackend backend;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        backend = ChatLogin.start(1);
    }

    @After
    public void tearDown() {
        ChatLogin.stop(backend);
    }

    /**
     * Creates a group with the given name, Bob as the only listed participant and history on; the
     * result has two users, because Ann the creator is counted too.
     */
    private GroupDetails createGroup(String name) throws Exception {
        GroupCreateViewModel create = new GroupCreateViewModel(app);
        create.createGroup(new JSONObject().put("name", name).put("participants", new JSONArray().put(2)).put("isHistoryEnabled", true));
        return ChatLogin.next(create.getCreateGroupResult()).getData();
    }

    @Test
    public void createAndRenameAGroup() throws Exception {
        GroupDetails group = createGroup("Team");
        assertEquals("Team", group.getName());
        assertEquals(2, group.getUsers().size());
        // History comes back as 1 for the true sent in createGroup.
        assertEquals(1, group.getHistoryEnabled());

        GroupCreateViewModel edit = new GroupCreateViewModel(app);
        edit.updateGroup(new JSONObject().put("roomId", group.getRoomId()).put("name", "Crew"));
        assertEquals("Crew", ChatLogin.next(edit.getGroupDetail()).getGroupDetails().getName());
    }

    @Test
    public void groupInfoOnlineUsersAndAdmins() throws Exception {
        GroupDetails group = createGroup("Team");
        GroupManageViewModel manage = new GroupManageViewModel(app);
        manage.fetchGroupInfo(group.getRoomId());
        assertEquals(group.getRoomId(), ChatLogin.next(manage.getGroupInfoLiveData()).getRoomId());

        // Ann (1) is signed in and connected while Bob (2) is not, so the answer keeps that order
        // and only the first entry is online.
        manage.fetchOnlineUsers(Arrays.asList(1, 2));
        List<com.cybenex.hechat.models.ActiveUser> online = ChatLogin.next(manage.getOnlineUsersLiveData());
        assertTrue(online.get(0).isOnline());
        assertTrue(!online.get(1).isOnline());

        manage.makeAdmin(new JSONObject().put("roomId", group.getRoomId()).put("makeAdmin", new JSONArray().put(2)));
        // groupAdded carries the changed group. After Bob is made admin, every user, Ann included,
        // has to be an admin.
        GroupDetails changed = ChatLogin.next(manage.groupAdded);
        for (UserData user : changed.getUsers()) assertTrue(user.isAdmin());

        manage.removeParticipant(new JSONObject().put("roomId", group.getRoomId()).put("removeUsers", new JSONArray().put(2)));
        // Removing Bob leaves Ann as the only member.
        assertEquals(1, ChatLogin.next(manage.groupAdded).getUsers().size());
    }

    @Test
    public void leaveAndDeleteAGroup() throws Exception {
        GroupDetails group = createGroup("Team");
        GroupManageViewModel manage = new GroupManageViewModel(app);
        // The group is deleted first, so the later leave finds no group and the view model reports
        // the generic error string.
        manage.deleteGroup(new JSONObject().put("roomId", group.getRoomId()));
        assertEquals(group.getRoomId(), ChatLogin.next(manage.getDeleteGroupLiveData()).getRoomId());

        manage.leaveGroup(new JSONObject().put("roomId", group.getRoomId()));
        assertEquals(app.getString(StringIds.something_went_wrong), ChatLogin.next(manage.getErrorLiveData()).getMessage());
    }

    @Test
    public void whoReadAMessage() throws Exception {
        MessageInfoViewModel info = new MessageInfoViewModel(app);
        info.fetchMessageInfo("m-1");
        // No one has read m-1 yet, so the reader list starts empty.
        assertTrue(ChatLogin.next(info.getMessageReaders()).isEmpty());

        CountDownLatch read = new CountDownLatch(1);
        // The ack tells the test that the backend has handled the read. Waiting on it for up to 5
        // s keeps the second lookup from running before the read is recorded.
        SocketManager.getSocket().emit("read-message", new JSONObject().put("roomId", "room-1"), (Ack) args -> read.countDown());
        read.await(5, TimeUnit.SECONDS);
        info.fetchMessageInfo("m-1");
        assertEquals("Ann", ChatLogin.next(info.getMessageReaders()).get(0).getFirstName());

        // An unknown message id is refused, and the view model posts a MessageException on its
        // error LiveData.
        info.fetchMessageInfo("m-404");
        assertTrue(ChatLogin.next(info.getErrorLiveData()) instanceof MessageException);
    }
}
