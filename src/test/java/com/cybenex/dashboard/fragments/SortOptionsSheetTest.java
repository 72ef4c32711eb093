package com.cybenex.dashboard.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.widget.CheckedTextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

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

/** The options sheet (G3-18) as the location sort header (G3-17) opens it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SortOptionsSheetTest {

    private final List<String> calls = new ArrayList<>();

    private SortOptionsSheet openFromHeader(Sort current) {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        NewPreferenceHelper.context = activity;
        ViewLocationSort header = new ViewLocationSort(activity, null);
        header.setAppCompatActivity(activity);
        header.selectedSort = current;
        header.setmListener(new SortListener() {
            public void onSortChanged(Sort sort, int position) { calls.add(sort.getTitle() + "@" + position); }
            public void onRefresh() { calls.add("refresh"); }
        });
        header.showSortMenu();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return (SortOptionsSheet) activity.getSupportFragmentManager().findFragmentByTag("Menus");
    }

    @Test
    public void pickReportsTheOptionAndCloses() {
        Sort distance = new Sort();
        distance.setSortType(ViewLocationSort.SortType.Distance.getValue());
        SortOptionsSheet sheet = openFromHeader(distance);
        RecyclerView list = sheet.sortRecyclerView;
        list.measure(0, 0);
        list.layout(0, 0, 500, 1000);
        CheckedTextView alphabet = (CheckedTextView) list.getChildAt(0);
        CheckedTextView distanceRow = (CheckedTextView) list.getChildAt(1);
        assertEquals(2, list.getAdapter().getItemCount());
        assertTrue(distanceRow.isChecked() && !alphabet.isChecked());
        alphabet.performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[" + alphabet.getText() + "@0]", calls.toString());
        assertNull(sheet.getDialog());
    }

    @Test
    public void cancelAsksForARefresh() {
        SortOptionsSheet sheet = openFromHeader(null);
        sheet.getDialog().cancel();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[refresh]", calls.toString());
    }
}
