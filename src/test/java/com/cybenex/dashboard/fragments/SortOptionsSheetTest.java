/*
 * Opens the sort options sheet the way the location sort header opens it, then checks that
 * cancelling the sheet's dialog reports only a refresh to the header's listener. A real header
 * view is built on a bare activity and given a listener that records each callback as text. One
 * assertion on that record can therefore check both which callbacks ran and in what order.
 */
package com.cybenex.dashboard.fragments;

import static org.junit.Assert.assertEquals;

import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.cybenex.customview.ViewLocationSort;
import com.cybenex.dashboard.newmodels.Sort;
import com.cybenex.preferences.NewPreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import callbacks.SortListener;

/** The options sheet (G3-18) as the location sort header (G3-17) opens it: cancelling asks for a refresh (the pick is in CustomViewsTest). */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SortOptionsSheetTest {

    /**
     * Records each callback in order: a sort change as title@position and a refresh as the word
     * refresh.
     */
    private final List<String> calls = new ArrayList<>();

    private SortOptionsSheet openFromHeader() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The helper's static context is pointed at this activity before the header is built and
        // used.
        NewPreferenceHelper.context = activity;
        ViewLocationSort header = new ViewLocationSort(activity, null);
        header.setAppCompatActivity(activity);
        header.setmListener(new SortListener() {
            public void onSortChanged(Sort sort, int position) { calls.add(sort.getTitle() + "@" + position); }
            public void onRefresh() { calls.add("refresh"); }
        });
        header.showSortMenu();
        // Showing the sheet commits a fragment transaction that does not run at once; idling runs
        // it, so the lookup by tag can find the sheet.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // This is null if no sheet was added under the tag Menus, and the test then fails on
        // getDialog.
        return (SortOptionsSheet) activity.getSupportFragmentManager().findFragmentByTag("Menus");
    }

    @Test
    public void cancelAsksForARefresh() {
        SortOptionsSheet sheet = openFromHeader();
        sheet.getDialog().cancel();
        // Lets the cancel callbacks that are posted to the main looper run before the record is
        // checked.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[refresh]", calls.toString());
    }
}
