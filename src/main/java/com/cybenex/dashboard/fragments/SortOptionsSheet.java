package com.cybenex.dashboard.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.cybenex.dashboard.newmodels.Sort;
import com.cybenex.preferences.NewPreferenceHelper;
import com.cybenex.util.Utilities;

import app.helpers.IdRes;
import app.helpers.LayoutIds;
import app.helpers.StyleIds;
import callbacks.SortListener;
import dashboard.adapters.SortOptionsAdapter;
import decorations.ListDividerDecoration;
import localization.LocaleHelper;

import java.util.ArrayList;

/**
 * Bottom sheet listing sort options. It registers itself as the adapter's SortListener and
 * forwards each choice to the callback.
 */
public class SortOptionsSheet extends BottomSheetDialogFragment implements SortListener {

    public ArrayList<Sort> sortOptions;
    public RecyclerView sortRecyclerView;
    public SortOptionsAdapter sortAdapter;
    public View rootView;
    public SortListener callback;


    public static SortOptionsSheet newInstance(ArrayList<Sort> sortArrayList) {
        //create bundle
        SortOptionsSheet frag = new SortOptionsSheet();
        Bundle bundle = new Bundle();
        // This key must match the one read back in k4.
        bundle.putParcelableArrayList("sorting_options_list", sortArrayList);
        frag.v5(bundle);
        return frag;
    }

    @Override
    public void O5() {
        super.O5();
        p4();
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void h4(Context context) {
        super.h4(context);
    }


    public void setupRecyclerView(@NonNull View view) throws Exception {

        sortRecyclerView = (RecyclerView) view.findViewById(IdRes.rvSortOptions);
        // When no options were passed, the list gets no layout manager or adapter, so the sheet
        // shows nothing.
        if (sortOptions != null) {
            sortRecyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
            sortAdapter = new SortOptionsAdapter(sortOptions, Y2());
            sortAdapter.setSortListener(this);
            sortRecyclerView.setAdapter(sortAdapter);
            sortRecyclerView.addItemDecoration(new ListDividerDecoration(sortRecyclerView.getContext()));
            sortAdapter.refresh();
        }

    }

    @Override
    public void k4(@Nullable Bundle savedInstanceState) {
        super.k4(savedInstanceState);
        setStyle(0, StyleIds.DialogStyle);
        if (c3() != null) {
            sortOptions = c3().getParcelableArrayList("sorting_options_list");
        }
    }

    public void setCallback(SortListener callback) {
        this.callback = callback;
    }

    @Nullable
    @Override
    public View o4(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        try {
            // The locale is applied before inflation so the layout's strings resolve in the stored
            // language. On failure, inflation continues with the current locale.
            LocaleHelper.applyLocale(Y2(), NewPreferenceHelper.getLanguage(Y2()));
        } catch (Exception ex) {
            com.cybenex.util.Utilities.Log(ex);
        }
        rootView = inflater.inflate(LayoutIds.fragment_bottomsheet_sort, container, false);
        try {
            setupRecyclerView(rootView);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rootView;
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        // Cancelling reports onRefresh to the callback, while a chosen option reports
        // onSortChanged.
        p4();
        if (callback != null) {
            callback.onRefresh();
        }
    }

    @Override
    public void p4() {
        super.p4();
    }

    @Override
    public void onSortChanged(Sort val, int position) {
        // With no callback set, the choice is dropped, but O5() still runs.
        if (callback != null) {
            callback.onSortChanged(val, position);
        }
        O5();
    }


}
