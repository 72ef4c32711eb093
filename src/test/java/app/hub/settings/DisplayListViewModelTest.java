/*
 * Tests the display list view model against the stub backend with Ann signed in through the rule;
 * setUp makes a fresh model for each test. Calls such as loadDisplays, updateDisplayStatus and
 * authenticateDisplay deliver their answers through LiveData, which await reads. Where a test asks
 * the same LiveData twice, it first sets that LiveData's value to null so await does not read the
 * earlier answer. The create test also uses DisplayListViewModel2 and the group test
 * DisplayGroupViewModel, against the same backend data.
 */
package app.hub.settings;

import static backend.StubSession.await;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.cybenex.display.model.DisplayList;
import com.cybenex.display.model.DisplayListModel;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.List;

import app.obmetix.ObmeTix;
import backend.SignedIn;
import display.dialog.AuthenticateDialogFragment;

/** G2-26: the hub's displays through DisplayListViewModel against the stand-in backend, signed in as Ann. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DisplayListViewModelTest {

    /**
     * Public as JUnit requires; built with Ann's credentials.
     */
    @Rule
    public final SignedIn session = new SignedIn("ann@demo.test", "ann-pass");
    private DisplayListViewModel model;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Built on the Robolectric application, with no activity.
        model = new DisplayListViewModel(app);
    }

    /** G2-26 / G4-21: the displays are listed, and searched by name. */
    @Test
    public void displaysAreListedAndSearched() {
        model.loadDisplays(params(null));
        // With no search term, all three displays are listed.
        assertEquals(3, await(model.getDisplays()).size());
        // Cleared so the next await returns the searched result, not the full list.
        model.displays.setValue(null);
        model.loadDisplays(params("cant"));
        assertEquals("Canteen", await(model.getDisplays()).get(0).getName());
    }

    /** G5-42: a filter narrows the list; a filter that matches nothing gives the empty-filter error. */
    @Test
    public void filterNarrowsTheListOrReportsNoMatch() {
        DisplayList filter = new DisplayList();
        // A filter on enabled false is expected to leave one display, Stockroom.
        filter.setEnabled(false);
        model.setDisplayFilter(filter);
        model.setFiltered(true);
        // Idles the looper between setting the filter and loading.
        shadowOf(Looper.getMainLooper()).idle();
        model.loadDisplays(params(null));
        List<DisplayListModel> found = await(model.getDisplays());
        assertEquals(1, found.size());
        assertEquals("Stockroom", found.get(0).getName());

        // The same filter object now also asks for connected displays; the test expects no match,
        // reported through getErrors with a cause that mentions the filter rather than as an empty
        // list.
        filter.setConnected(true);
        model.loadDisplays(params(null));
        assertTrue(await(model.getErrors()).getCause().getMessage().contains("filter"));
    }

    /** G5-41: a disabled display is re-enabled. */
    @Test
    public void aDisabledDisplayIsEnabled() {
        // Display 3 is expected back as the first updated entry, now enabled.
        model.updateDisplayStatus(3);
        DisplayListModel display = await(model.getUpdatedDisplays()).get(0);
        assertEquals(3, display.getId());
        assertTrue(display.isEnabled());
    }

    /** G5-40: the token the display shows pairs it; a wrong one is refused, a paired one wants confirming. */
    @Test
    public void aDisplayIsPairedWithItsToken() {
        // Order matters: the wrong token yields an error, then LOBBY1 authenticates display 1.
        model.authenticateDisplay(1, token("nope", true));
        assertNotNull(await(model.getErrors()));
        model.authenticateDisplay(1, token("LOBBY1", true));
        assertEquals("AUTHENTICATED", await(model.getDisplayDetails()).getStatus());

        // Clears the earlier error so the next await sees the answer for display 2.
        model.errorToast.setValue(null);
        // CANT22 with the warning flag set comes back as an error; the same token with the flag
        // cleared returns display 2's details.
        model.authenticateDisplay(2, token("CANT22", true));
        assertNotNull(await(model.getErrors()));
        model.displayDetails.setValue(null);
        model.authenticateDisplay(2, token("CANT22", false));
        assertEquals(2, await(model.getDisplayDetails()).getId());
    }

    /** G4-22: a connected display is logged out and logged in again over its socket. */
    @Test
    public void aDisplayIsLoggedOutAndInAgain() {
        // canteen() reloads and searches each time, so the second call reads the status the
        // backend now reports rather than the object just passed in.
        model.disableDisplay(canteen());
        assertEquals("NOT_AUTHENTICATED", await(model.getFallbackDisplay()).getStatus());
        assertEquals("NOT_AUTHENTICATED", canteen().getStatus());
        // Cleared so enabling produces a fresh fallback value to await.
        model.fallbackDisplay.setValue(null);
        model.enableDisplay(canteen());
        await(model.getFallbackDisplay());
        assertEquals("AUTHENTICATED", canteen().getStatus());
    }

    /**
     * Clears the displays, searches cant again and returns the first match, Canteen.
     */
    private DisplayListModel canteen() {
        model.displays.setValue(null);
        model.loadDisplays(params("cant"));
        return await(model.getDisplays()).get(0);
    }

    /** G2-27 / G4-23: a created display waits to be paired, and is listed. */
    @Test
    public void aCreatedDisplayIsListed() {
        // The new display is created through DisplayListViewModel2 with setting id 2, location 1,
        // enabled and a time zone; it is expected to start in VERIFY_AUTHENTICATION.
        DisplayListViewModel2 create = new DisplayListViewModel2(RuntimeEnvironment.getApplication());
        ObmeTix request = new ObmeTix();
        request.setDisplayName("Reception");
        request.setHubDisplaySettingId(2);
        request.setLocationId(1);
        request.setEnabled(true);
        request.setTimeZone("Europe/London");
        create.loadDisplayList(request);
        assertEquals("VERIFY_AUTHENTICATION", await(create.getDisplayListData()).getStatus());
        // The created display is then found by search and carries location 1's name, Main office.
        model.loadDisplays(params("recep"));
        assertEquals("Main office", await(model.getDisplays()).get(0).getLocationName());
    }

    /** G4-24: display groups are listed and searched. */
    @Test
    public void displayGroupsAreListedAndSearched() {
        // Two nulls for the extra constructor arguments; both calls pass 0 as their first
        // argument.
        DisplayGroupViewModel groups = new DisplayGroupViewModel(RuntimeEnvironment.getApplication(), null, null);
        groups.loadGroups(0, params(null));
        assertEquals(2, await(groups.getGroups()).size());
        groups.searchGroups(0, params("cant"));
        assertEquals("Canteen screens", await(groups.getSearchResults()).get(0).getName());
    }

    /** A display that is not connected cannot be logged out: the error is shown and no local copy stands in. */
    @Test
    public void aDisconnectedDisplayIsNotShownLoggedOut() {
        // Display 3 is enabled first to get the Stockroom object that the logout below is tried
        // on.
        model.updateDisplayStatus(3);
        DisplayListModel stockroom = await(model.getUpdatedDisplays()).get(0);
        model.disableDisplay(stockroom);
        assertNotNull(await(model.getErrors()));
        // Idles so anything posted after the error has run before checking that no fallback
        // display was set.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(model.getFallbackDisplay().getValue());
        assertFalse(stockroom.getStatus().equals("AUTHENTICATED"));
    }

    private AuthenticateDialogFragment.LoginTokenRequest token(String text, boolean showWarning) {
        // LoginTokenRequest is an inner class, so it needs an enclosing AuthenticateDialogFragment
        // instance.
        AuthenticateDialogFragment.LoginTokenRequest request = new AuthenticateDialogFragment().new LoginTokenRequest();
        request.setLoginToken(text);
        request.setShowWarning(showWarning);
        return request;
    }

    /**
     * Always sets offset 0; search is added only when given, so null lists everything.
     */
    private static HashMap<String, Object> params(String search) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("offset", 0);
        if (search != null) params.put("search", search);
        return params;
    }
}
