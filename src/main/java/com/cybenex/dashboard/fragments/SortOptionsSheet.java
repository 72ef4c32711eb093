/*
 * A bottom sheet that lists sort choices passed in as a parcelable list and reports the one the
 * user picks. newInstance stores the list in the arguments, onCreate reads it back, and
 * onCreateView applies the saved language, inflates the layout and builds the RecyclerView. The
 * adapter calls this sheet's onSortChanged, which forwards the choice to the callback and closes
 * the sheet. Cancelling the sheet instead calls the callback's onRefresh.
 */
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
import androidx.recyclerview.widget.DividerItemDecoration;
import locale.LocaleHelper;

import java.util.ArrayList;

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
        // This key must match the one read back in onCreate.
        bundle.putParcelableArrayList("sorting_options_list", sortArrayList);
        frag.setArguments(bundle);
        return frag;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        onDestroy();
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }


    public void setupRecyclerView(@NonNull View view) throws Exception {

        sortRecyclerView = view.findViewById(IdRes.rvSortOptions);
        // sortOptions is null when no arguments or list were supplied; the RecyclerView is then
        // left with no layout manager or adapter.
        if (sortOptions != null) {
            sortRecyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
            sortAdapter = new SortOptionsAdapter(sortOptions, getActivity());
            // The sheet registers itself as the adapter's listener, so a tap on an option comes
            // back through onSortChanged.
            sortAdapter.setSortListener(this);
            sortRecyclerView.setAdapter(sortAdapter);
            sortRecyclerView.addItemDecoration(new DividerItemDecoration(sortRecyclerView.getContext(), DividerItemDecoration.VERTICAL));
            sortAdapter.refresh();
        }

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, StyleIds.DialogStyle);
        if (getArguments() != null) {
            sortOptions = getArguments().getParcelableArrayList("sorting_options_list");
        }
    }

    /**
     * The callback is only a field and is not saved in the arguments, so a recreated sheet has no
     * callback until it is set again.
     */
    public void setCallback(SortListener callback) {
        this.callback = callback;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        try {
            // The locale is applied before inflation so the layout's strings load in the saved
            // language; if that fails, the error is logged and inflation still goes ahead.
            LocaleHelper.applyLocale(getActivity(), NewPreferenceHelper.getLanguage(getActivity()));
        } catch (Exception ex) {
            com.cybenex.util.Utilities.Log(ex);
        }
        rootView = inflater.inflate(LayoutIds.fragment_bottomsheet_sort, container, false);
        try {
            // A setup failure is printed and the bare root view is still returned, so the sheet
            // opens with an empty list.
            setupRecyclerView(rootView);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rootView;
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        onDestroy();
        // Cancelling by back press or an outside tap sends no sort choice; the callback only gets
        // onRefresh.
        if (callback != null) {
            callback.onRefresh();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onSortChanged(Sort sort, int position) {
        // With no callback set, the choice is dropped, but dismiss() still runs.
        if (callback != null) {
            callback.onSortChanged(sort, position);
        }
        dismiss();
    }


}
