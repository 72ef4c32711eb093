package com.cybenex.display;

import static backend.StubSession.found;
import static backend.StubSession.until;
import static com.cybenex.display.DisplayPickersTest.row;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cybenex.R;
import com.cybenex.base.HENetworkApp;
import com.cybenex.dashboard.activities.AppContentActivity;
import com.cybenex.dashboard.activities.SearchDisplayAuthListActivity;
import com.cybenex.display.fragments.CreateDisplayFragment;
import com.cybenex.display.fragments.DisplayListFragment;
import com.cybenex.display.model.DisplayListModel;

import com.google.android.material.chip.Chip;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import backend.SignedIn;
import backend.StubEdits;
import app.filter.SortFilterSheetFragment;
import display.dialog.AuthenticateDialogFragment;
import display.dialog.DisplayFilterSheet;

/** A display row's status button on the displays screen, against the stand-in backend, signed in as Ann. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HENetworkApp.class)
public class DisplayActionsTest {

    @Rule
    public final SignedIn session = new SignedIn("ann@demo.test", "ann-pass");
    private ActivityController<AppContentActivity> controller;
    private AppContentActivity screen;
    private DisplayListFragment displays;

    @Before
    public void setUp() throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        Bundle args = new Bundle();
        args.putString("extra_label", "Displays");
        AppContentActivity.launch(caller, AppContentActivity.ScreenType.AUTH_DISPLAY, args);
        Intent started = shadowOf(caller).getNextStartedActivity();
        controller = Robolectric.buildActivity(AppContentActivity.class, started).setup();
        screen = controller.get();
        until("the three displays", () -> fragment() != null && fragment().items.size() == 3);
        displays = fragment();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** G5-40: the token the Lobby display shows, typed into its dialog, pairs it; pairing it again asks first (code 105), a yes pairs it. */
    @Test
    public void theDisplayTokenAuthenticatesTheDisplay() {
        DialogFragment dialog = tapStatus(0);
        ((EditText) dialog.getDialog().findViewById(R.id.edtEnterLoginToken)).setText("LOBBY1");
        dialog.getDialog().findViewById(R.id.btnAuthenticate).performClick();
        until("the display authenticated", () -> "AUTHENTICATED".equals(displays.items.get(0).getStatus()));
        until("the dialog closed", () -> dialog.getDialog() == null);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        DialogFragment again = tapStatus(0);
        ((EditText) again.getDialog().findViewById(R.id.edtEnterLoginToken)).setText("LOBBY1");
        again.getDialog().findViewById(R.id.btnAuthenticate).performClick();
        Dialog confirm = found("the confirmation", () -> ShadowDialog.getLatestDialog() != again.getDialog() ? ShadowDialog.getLatestDialog() : null);
        assertTrue(((TextView) confirm.findViewById(R.id.tvDescription)).getText().toString().contains("already authenticated"));
        confirm.findViewById(R.id.btnOk).performClick();
        until("the dialog closed", () -> again.getDialog() == null);
    }

    /** An empty token is asked for, and a wrong one is refused with the backend's message, the dialog staying open. */
    @Test
    public void aWrongTokenIsRefusedInTheDialog() {
        DialogFragment dialog = tapStatus(0);
        TextView error = dialog.getDialog().findViewById(R.id.errorMessage);
        dialog.getDialog().findViewById(R.id.btnAuthenticate).performClick();
        assertEquals(screen.getString(R.string.enter_login_code), error.getText().toString());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ((EditText) dialog.getDialog().findViewById(R.id.edtEnterLoginToken)).setText("NOPE");
        dialog.getDialog().findViewById(R.id.btnAuthenticate).performClick();
        until("the login token error", () -> error.getText().toString().contains("Invalid login token"));
        assertEquals("VERIFY_AUTHENTICATION", displays.items.get(0).getStatus());
        assertTrue(dialog.getDialog().isShowing());
    }

    /** G4-22, G5-41: the Canteen display is logged out after confirming, then logged in again from its dialog. */
    @Test
    public void aLoggedOutDisplayIsLoggedInAgain() {
        row(list(), 1).findViewById(R.id.statusBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.btnOk).performClick();
        until("the display signed out", () -> "NOT_AUTHENTICATED".equals(displays.items.get(1).getStatus()));

        DialogFragment dialog = tapStatus(1);
        dialog.getDialog().findViewById(R.id.btnReLogin).performClick();
        until("the display authenticated again", () -> "AUTHENTICATED".equals(displays.items.get(1).getStatus()));
    }

    /** G5-43: a row's info icon shows that display's name, device, location and timezone. */
    @Test
    public void theInfoIconShowsTheDisplaysDetails() {
        row(list(), 0).findViewById(R.id.displayInfo).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog info = ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(AuthenticateDialogFragment.class.getName())).getDialog();
        assertEquals("Lobby", ((TextView) info.findViewById(R.id.title)).getText().toString());
        assertEquals("dev-lobby", ((TextView) info.findViewById(R.id.deviceId)).getText().toString());
        assertEquals("Main office", ((TextView) info.findViewById(R.id.LocationName)).getText().toString());
        assertEquals("Europe/London", ((TextView) info.findViewById(R.id.timezone)).getText().toString());
    }

    /** G5-42: the filter sheet from the toolbar narrows the list to the disabled displays. */
    @Test
    public void theFilterSheetNarrowsTheList() {
        displays.toolbar.getMenu().performIdentifierAction(R.id.action_filter, 0);
        shadowOf(Looper.getMainLooper()).idle();
        DisplayFilterSheet sheet = (DisplayFilterSheet) screen.getSupportFragmentManager().findFragmentByTag(SortFilterSheetFragment.class.getName());
        // the empty location row says what a tap does (the picked-chips header waits for a pick); a tap opens the location picker
        View locations = sheet.getDialog().findViewById(R.id.rl_location);
        assertEquals(screen.getString(R.string.pick_location), ((TextView) sheet.getDialog().findViewById(R.id.iv_add_location)).getText().toString());
        assertTrue(locations.isShown() && !sheet.getDialog().findViewById(R.id.rlPickLocationTop).isShown());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        locations.performClick();
        assertEquals(SearchDisplayAuthListActivity.class.getName(), shadowOf(screen).getNextStartedActivityForResult().intent.getComponent().getClassName());
        sheet.enabledSpinner.setSelection(sheet.falseIndex);
        shadowOf(Looper.getMainLooper()).idle();
        sheet.getDialog().findViewById(R.id.btn_filter).performClick();
        until("one display left", () -> displays.items.size() == 1);
        assertEquals("Stockroom", displays.items.get(0).getName());
    }

    /** G5-42: a location removed from the applied filter, the sheet then closed unapplied, leaves the filter as it was. */
    @Test
    public void aClosedFilterSheetKeepsTheAppliedFilter() {
        displays.toolbar.getMenu().performIdentifierAction(R.id.action_filter, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        DisplayFilterSheet sheet = (DisplayFilterSheet) screen.getSupportFragmentManager().findFragmentByTag(SortFilterSheetFragment.class.getName());
        pick(sheet.getDialog().findViewById(R.id.rl_location), 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        sheet.getDialog().findViewById(R.id.btn_filter).performClick();
        until("the Lobby display alone", () -> displays.items.size() == 1);

        displays.toolbar.getMenu().performIdentifierAction(R.id.action_filter, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        DisplayFilterSheet again = (DisplayFilterSheet) screen.getSupportFragmentManager().findFragmentByTag(SortFilterSheetFragment.class.getName());
        ((Chip) row(again.locationList, 0)).performCloseIconClick();
        again.closeIcon.performClick();
        assertEquals(1, displays.viewModel.getDisplayFilter().getValue().getLocations().size());
    }

    /** G5-42: the filter sheet open while the screen is recreated (a rotation) closes, its callback and filter gone with the old screen. */
    @Test
    public void anOpenFilterSheetClosesOnRecreation() {
        displays.toolbar.getMenu().performIdentifierAction(R.id.action_filter, 0);
        shadowOf(Looper.getMainLooper()).idle();
        AppContentActivity recreated = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(recreated.getSupportFragmentManager().findFragmentByTag(SortFilterSheetFragment.class.getName()));
    }

    /** G4-23: the display the form sends back is put first in the list, its adapter told on the main thread only. */
    @Test
    public void aSentDisplayIsListedOnTheMainThread() {
        List<Thread> notified = new CopyOnWriteArrayList<>();
        displays.adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notified.add(Thread.currentThread());
            }
        });
        DisplayListModel reception = new DisplayListModel();
        reception.setName("Reception");
        LocalBroadcastManager.getInstance(screen).sendBroadcast(new Intent("display_object_update_action")
                .putExtra("extra_display_action", 111).putExtra("extra_display", reception));
        until("the display first", () -> !notified.isEmpty() && "Reception".equals(displays.items.get(0).getName()));
        assertTrue(notified.stream().allMatch(Looper.getMainLooper().getThread()::equals));
    }

    /** G4-23: the create form, filled through the location and setting pickers, creates the display; the list shows it first. */
    @Test
    public void aDisplayIsCreatedFromTheForm() {
        screen.findViewById(R.id.extended_fab).performClick();
        until("the new display form", () -> created() != null && created().getView() != null);
        View form = created().getView();
        ((EditText) form.findViewById(R.id.edtEnterDisplayName)).setText("Reception");
        pick(form.findViewById(R.id.rl_location), 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        pick(form.findViewById(R.id.rl_setting), 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        online();
        form.findViewById(R.id.btn_create).performClick();
        until("the renamed display", () -> "Reception".equals(displays.items.get(0).getName()));
        assertEquals(screen.getString(R.string.display_created_success), ShadowToast.getTextOfLatestToast());
    }

    /** The form names the first missing field (here the location) and sends nothing. */
    @Test
    public void theFormAsksForAMissingLocation() {
        screen.findViewById(R.id.extended_fab).performClick();
        until("the edit form", () -> created() != null && created().getView() != null);
        ((EditText) created().getView().findViewById(R.id.edtEnterDisplayName)).setText("Reception");
        online();
        created().getView().findViewById(R.id.btn_create).performClick();
        assertEquals(screen.getString(R.string.label_is_required, screen.getString(R.string.location)), ShadowToast.getTextOfLatestToast());
        assertEquals(3, displays.items.size());
        // the optional timezone row reads what it picks; a tap opens the timezone picker
        TextView timezone = created().getView().findViewById(R.id.tvSelectTimezone);
        assertTrue(timezone.isShown() && screen.getString(R.string.pick_timezone).equals(timezone.getHint().toString()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        created().getView().findViewById(R.id.rl_timezone).performClick();
        assertEquals(311, shadowOf(screen).getNextStartedActivityForResult().intent.getIntExtra("activity_result_request_code", 0));
    }

    /** A filter applied after scrolling to a second page lists the filter's first page, in the list and in a search's results. */
    @Test
    public void aFilterAfterScrollingListsItsFirstPage() {
        moreDisplays();
        displays.onRefresh();
        until("the first page", () -> displays.items.size() == 26);
        until("the second page", () -> drag(list()) && displays.items.size() > 26);
        displays.toolbar.getMenu().performIdentifierAction(R.id.action_filter, 0);
        shadowOf(Looper.getMainLooper()).idle();
        DisplayFilterSheet sheet = (DisplayFilterSheet) screen.getSupportFragmentManager().findFragmentByTag(SortFilterSheetFragment.class.getName());
        sheet.enabledSpinner.setSelection(sheet.falseIndex);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        sheet.getDialog().findViewById(R.id.btn_filter).performClick();
        until("the filtered list", () -> !displays.items.isEmpty());
        assertEquals("Stockroom", displays.items.get(0).getName());

        // the filter applied again after scrolling a search's results
        displays.searchView.setQuery("scr", false);
        until("the first screens", () -> displays.searchItems.size() == 26);
        until("more screens", () -> drag(screen.findViewById(R.id.searchSegmentRecycle)) && displays.searchItems.size() > 26);
        displays.toolbar.getMenu().performIdentifierAction(R.id.action_filter, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ((DisplayFilterSheet) screen.getSupportFragmentManager().findFragmentByTag(SortFilterSheetFragment.class.getName())).getDialog().findViewById(R.id.btn_filter).performClick();
        until("the filtered search", () -> displays.searchItems.size() != 30);
        assertEquals(26, displays.searchItems.size());
    }

    /** A new search typed after scrolling the last one's results lists the new search's first page alone. */
    @Test
    public void aNewSearchAfterScrollingListsItsFirstPage() {
        moreDisplays();
        displays.searchView.setQuery("scr", false);
        until("the first screens", () -> displays.searchItems.size() == 26);
        until("more screens", () -> drag(screen.findViewById(R.id.searchSegmentRecycle)) && displays.searchItems.size() > 26);
        displays.searchView.setQuery("pan", false);
        until("the panels", () -> displays.searchItems.stream().anyMatch(d -> d != null && d.getName().startsWith("Panel")));
        assertEquals("Panel 1", displays.searchItems.get(0).getName());
    }

    /** A search that finds nothing, after one with more pages, empties the results and drops their loading row. */
    @Test
    public void aSearchThatFindsNothingEmptiesTheResults() {
        moreDisplays();
        displays.searchView.setQuery("scr", false);
        until("the first screens", () -> displays.searchItems.size() == 26);
        displays.searchView.setQuery("zzz", false);
        until("no results", () -> displays.searchItems.isEmpty());
    }

    /** A refresh during a scrolled search lists the search's first page once; clearing the search lists the displays again. */
    @Test
    public void aRefreshDuringASearchListsBothListsAgain() {
        moreDisplays();
        displays.searchView.setQuery("scr", false);
        until("the first screens", () -> displays.searchItems.size() == 26);
        until("more screens", () -> drag(screen.findViewById(R.id.searchSegmentRecycle)) && displays.searchItems.size() > 26);
        displays.onRefresh();
        until("the first screens again", () -> displays.searchItems.size() == 26);
        displays.searchView.setQuery("", false);
        until("the displays", () -> displays.items.size() == 26);
    }

    /** A screen recreated (a rotation) lets its old list go: a sent display reaches the new list alone. */
    @Test
    public void aRecreatedScreenLetsItsOldListGo() {
        screen = controller.recreate().get();
        until("the new list", () -> fragment() != null && fragment() != displays && fragment().items.size() == 3);
        DisplayListModel reception = new DisplayListModel();
        reception.setName("Reception");
        LocalBroadcastManager.getInstance(screen).sendBroadcast(new Intent("display_object_update_action")
                .putExtra("extra_display_action", 111).putExtra("extra_display", reception));
        until("the display first", () -> "Reception".equals(fragment().items.get(0).getName()));
        assertEquals(3, displays.items.size());
    }

    /** The list scrolled after a search of one page was cleared loads its next page. */
    @Test
    public void theListAfterASearchLoadsItsNextPage() {
        moreDisplays();
        displays.onRefresh();
        until("the first page", () -> displays.items.size() == 26);
        displays.searchView.setQuery("lob", false);
        until("the Lobby found", () -> displays.searchItems.size() == 1);
        displays.searchView.setQuery("", false);
        until("the second page", () -> drag(list()) && displays.items.size() > 26);
    }

    /** Sixty more displays, "Screen 1".. and "Panel 1".. (disabled, as the Stockroom), so the list and a search have pages of 25. */
    private void moreDisplays() {
        StubEdits.edit(session.backend, "displays", all -> {
            for (int i = 1; i <= 30; i++) {
                for (String name : new String[]{"Screen ", "Panel "}) {
                    JsonObject display = all.get(2).getAsJsonObject().deepCopy();
                    display.addProperty("id", 100 + all.size());
                    display.addProperty("name", name + i);
                    all.add(display);
                }
            }
        });
    }

    /** Drags the list up from its bottom edge, as a finger does; true, for use in a wait. */
    private static boolean drag(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 600);
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 500, 580, 0));
        for (int y = 560; y >= 0; y -= 20) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 600 - y, MotionEvent.ACTION_MOVE, 500, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 500, 0, 0));
        return true;
    }

    private void online() {
        ConnectivityManager network = screen.getSystemService(ConnectivityManager.class);
        NetworkCapabilities internet = ShadowNetworkCapabilities.newInstance();
        shadowOf(internet).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(network).setNetworkCapabilities(network.getActiveNetwork(), internet);
    }

    /** Opens a picker from the form, taps a row in it and hands its answer back to the form. */
    private void pick(View field, int position) {
        field.performClick();
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        SearchDisplayAuthListActivity picker = Robolectric.buildActivity(SearchDisplayAuthListActivity.class, started.intent).setup().get();
        RecyclerView list = picker.findViewById(R.id.rvList);
        until("the row", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        row(list, position).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        picker.findViewById(R.id.btnDone).performClick();
        shadowOf(screen).receiveResult(started.intent, Activity.RESULT_OK, DisplayPickersTest.result(picker));
    }

    private CreateDisplayFragment created() {
        for (androidx.fragment.app.Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (f instanceof CreateDisplayFragment) return (CreateDisplayFragment) f;
        }
        return null;
    }

    private DialogFragment tapStatus(int position) {
        row(list(), position).findViewById(R.id.statusBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(AuthenticateDialogFragment.class.getName());
    }

    private RecyclerView list() {
        return screen.findViewById(R.id.segmentRecycle);
    }

    private DisplayListFragment fragment() {
        for (androidx.fragment.app.Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (f instanceof DisplayListFragment) return (DisplayListFragment) f;
        }
        return null;
    }
}
