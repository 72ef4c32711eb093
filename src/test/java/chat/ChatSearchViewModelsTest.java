/*
 * Runs three chat view models as seed user 1. Before each test, ChatLogin.start brings up the
 * backend, sets the token and waits for the app's shared socket to connect; tearDown resets the
 * socket and stops the backend. Answers arrive from socket threads, so each assertion uses
 * ChatLogin.next. It idles the main looper until the LiveData holds a non-null value different
 * from the one it had when next was called. That lets a second search on the same LiveData wait
 * for its own answer.
 */
package chat;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import app.helpers.StringIds;

import backend.ChatLogin;
import backend.StubBackend;

import com.cybenex.base.model.UserData;
import com.cybenex.hechat.new_models.GroupDetails;
import com.cybenex.preferences.NewPreferenceHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

/** Searching people and messages, and a room's group info, as Ann (1) on the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChatSearchViewModelsTest {

    private StubBackend backend;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // The preference helper gets its context before start connects the socket.
        NewPreferenceHelper.appContext = app;
        backend = ChatLogin.start(1);
    }

    @After
    public void tearDown() {
        ChatLogin.stop(backend);
    }

    @Test
    public void searchingPeopleFindsOthersWithTheirRoom() throws Exception {
        UserSearchViewModel viewModel = new UserSearchViewModel(app);
        viewModel.fetchUsers("bob", 0);
        List<UserData> users = ChatLogin.next(viewModel.getUsers());
        assertEquals("Stone", users.get(0).getLastName());
        // Besides the name, the hit carries the id of its room.
        assertEquals("room-1", users.get(0).getRoomId());
    }

    @Test
    public void searchingMessagesFindsHitsOrNone() throws Exception {
        MessageSearchViewModel viewModel = new MessageSearchViewModel(app);
        // The query is set, then the search is issued with the same term.
        viewModel.setQuery("ann");
        viewModel.searchMessages("ann");
        assertEquals("Hi Ann!", ChatLogin.next(viewModel.getSearchResult()).getMessages().get(0).getMessage());

        viewModel.setQuery("nothing");
        viewModel.searchMessages("nothing");
        // An unmatched term still posts a result, with an empty message list, so next returns a
        // value instead of null.
        assertEquals(0, ChatLogin.next(viewModel.getSearchResult()).getMessages().size());
    }

    @Test
    public void groupInfoAndRoomOverTheSocket() throws Exception {
        GroupInfoViewModel viewModel = new GroupInfoViewModel(app);
        // The request names the other participant, user 2, in a userId array.
        viewModel.fetchRoom(new JSONObject().put("userId", new JSONArray().put(2)));
        assertEquals("room-1", ChatLogin.next(viewModel.getRooms()).get(0).getId());

        viewModel.fetchGroupInfo(new JSONObject().put("roomId", "room-1"));
        GroupDetails details = ChatLogin.next(viewModel.getGroupDetails());
        // The room's details list two members.
        assertEquals(2, details.getUsers().size());

        viewModel.fetchGroupInfo(new JSONObject().put("roomId", "room-404"));
        // An unknown room posts an error on the public errorMutableLiveData. Its message is the
        // app's generic something-went-wrong string, looked up through StringIds.
        assertEquals(app.getString(StringIds.something_went_wrong), ChatLogin.next(viewModel.errorMutableLiveData).getMessage());
    }
}
