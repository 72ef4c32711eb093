package ui;

import static backend.StubSession.until;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import adapters.SearchedMessagesChatListingAdapter;

import backend.ChatLogin;
import backend.StubBackend;

import com.cybenex.R;
import com.cybenex.hechat.new_models.MessageHistory;
import com.cybenex.preferences.NewPreferenceHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** G5-48: the host hands the typed query to the message search; hits are listed and a tap goes back to the host. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SearchMessagesFragmentTest {

    private StubBackend backend;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        NewPreferenceHelper.appContext = app;
        backend = ChatLogin.start(1);
    }

    @After
    public void tearDown() {
        ChatLogin.stop(backend);
    }

    @Test
    public void aQueryListsTheMatchingMessagesAndATapReportsOne() throws Exception {
        List<MessageHistory> tapped = new ArrayList<>();
        SearchMessagesFragment fragment = SearchMessagesFragment.Companion.newInstance(new SearchedMessagesChatListingAdapter.Listener() {
            @Override
            public void onSearchedMessageClicked(MessageHistory message) {
                tapped.add(message);
            }
        });
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        fragment.onSearchQueryChanged("ann");
        RecyclerView list = host.findViewById(R.id.rvMessageList);
        until("the found messages", () -> list.getAdapter().getItemCount() != 0);
        list.measure(0, 0);
        list.layout(0, 0, 320, 470);
        ViewGroup row = (ViewGroup) list.getChildAt(0);
        assertEquals("Hi Ann!", ((TextView) row.getChildAt(1)).getText().toString());

        row.performClick();
        assertEquals("room-1", tapped.get(0).getRoomId());
    }
}
