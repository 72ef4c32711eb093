package ui;

import static backend.StubSession.until;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.search.SearchUsersAdapter;

import backend.ChatLogin;
import backend.StubBackend;

import com.cybenex.R;
import com.cybenex.base.model.UserData;
import com.cybenex.preferences.NewPreferenceHelper;
import com.cybenex.room.AppDatabase;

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

/** G5-47: the host hands the typed text to the people search; people found are listed and a tap goes back to the host. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SearchChatListingUserFragmentTest {

    private StubBackend backend;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        NewPreferenceHelper.appContext = app;
        backend = ChatLogin.start(1);
        AppDatabase.getInstance(app).clearAllTables();
    }

    @After
    public void tearDown() {
        ChatLogin.stop(backend);
    }

    @Test
    public void typedTextListsThePeopleFoundAndATapReportsOne() throws Exception {
        List<UserData> tapped = new ArrayList<>();
        SearchChatListingUserFragment fragment = SearchChatListingUserFragment.Companion.newInstance(new SearchUsersAdapter.SearchUserCallback() {
            @Override
            public void onSearchUserClicked(UserData user) {
                tapped.add(user);
            }
        });
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        fragment.onSearchTextChanged("bo");
        RecyclerView people = host.findViewById(R.id.rvSearchUserList);
        until("the found people", () -> people.getAdapter().getItemCount() != 0);
        people.measure(0, 0);
        people.layout(0, 0, 320, 470);
        TextView row = (TextView) people.getChildAt(0);
        assertEquals("Bob Stone", row.getText().toString());

        row.performClick();
        assertEquals(2, (int) tapped.get(0).getId());
    }
}
