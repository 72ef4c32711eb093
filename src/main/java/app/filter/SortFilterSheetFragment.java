/*
 * Bottom sheet with two pages, both filled by a RecognitionPresenter through SortListCallback.
 * onSortsLoaded shows a sort page: a SortAdapter in filterRecycler, with sortMode set to true.
 * onSortsReordered shows a filter page instead: filterRecycler gets a single recognition-type row
 * that summarizes the chosen templates, and sortRecycler gets the filter options.
 * setRecognitionData supplies the callback and any preselected templates. RecognitionTypeDialog
 * then updates those templates through onRecognitionTypesSelected. Submit, sort-mode reset and
 * sort item selection all report through callback.onApply, with the current filter option, sort
 * option, template ids and templates.
 */
package app.filter;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.FilterOptionAdapter;
import app.adapters.SortAdapter;
import callbacks.ApprovalListCallbacks;
import app.filter.callbacks.RecognitionCallback;
import app.helpers.IdRes;
import app.helpers.LayoutIds;
import app.helpers.StringIds;
import app.helpers.StyleIds;
import app.presenters.RecognitionPresenter;
import app.recognition.RecognitionAdapter;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.cybenex.content.new_models.RecognitionTemplet;
import com.cybenex.dashboard.newmodels.Sort;
import com.cybenex.util.Utilities;
import welvilin.SortListCallback;
import theme.ThemeUtils;
import ui.support.DebouncedClickListener;

import java.util.ArrayList;
import java.util.List;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class SortFilterSheetFragment extends BottomSheetDialogFragment implements SortListCallback, View.OnClickListener, RecognitionAdapter.ItemClickListener, RecognitionCallback, SortAdapter.ItemClickListener {

    public TextView titleView;
    public TextView submitButton;
    public TextView resetButton;
    public View divider,dividerBottom,dividerTransparent;
    public AppCompatImageView closeButton,backButton;
    public RecyclerView filterRecycler;
    public RecyclerView sortRecycler;
    public RecognitionPresenter presenter;
    public RecognitionAdapter recognitionAdapter;
    public FilterOptionAdapter filterAdapter;
    public SortAdapter sortAdapter;
    public LinearLayoutManager layoutManager;
    /**
     * Holds one label. Index 0 pairs with index 0 of selectedNames.
     */
    public ArrayList<String> typeNames;
    /**
     * Index 0 holds the comma-joined names of the chosen templates, shown beside the type label.
     */
    public ArrayList<String> selectedNames;
    /**
     * Parallel to recognitionTemplets. It is null until setRecognitionData gets a non-empty list
     * or onRecognitionTypesSelected runs.
     */
    public ArrayList<Integer> selectedIds;
    public List<RecognitionTemplet> recognitionTemplets;
    public ArrayList<Sort> sortSelections,filterItems,sortItems;
    public ApprovalListCallbacks callback;

    /**
     * Set to true only by onSortsLoaded. It decides what the reset button does.
     */
    public Boolean sortMode = false;

    public View rootView;

    public static SortFilterSheetFragment newInstance(Bundle bundle) {
        SortFilterSheetFragment fragment = new SortFilterSheetFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(LayoutIds.dialog_filter, container, false);
        try {
            bindViews();
        } catch (Exception e) {
            Utilities.Log(e );
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Opens the sheet fully instead of at its peek height.
        BottomSheetBehavior.from((View) view.getParent()).setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        // Expansion is requested both here, when the dialog is shown, and in onViewCreated on the
        // parent view.
        final BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                BottomSheetDialog d = (BottomSheetDialog) dialogInterface;
                // Finds the sheet container by the Material components design_bottom_sheet id.
                BottomSheetBehavior.from((FrameLayout)d.findViewById(com.google.android.material.R.id.design_bottom_sheet)).setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the dialog is created, so the bottom sheet style applies to it.
        setStyle(STYLE_NORMAL, StyleIds.BottomSheetDialogStyle);
    }

    @Override
    public void onRefresh() throws Exception {
        // Colors the submit button with the theme's primary and secondary colors.
        ThemeUtils.applyButtonStyle(submitButton,ThemeUtils.getPrimaryColor(getContext()),ThemeUtils.getSecondaryColor(getContext()));
        setStyle(STYLE_NORMAL, StyleIds.BottomSheetDialogStyle);
    }

    private void bindViews() throws Exception {
        titleView = rootView.findViewById(IdRes.tvTitle);
        titleView = rootView.findViewById(IdRes.tvTitle);
        resetButton = rootView.findViewById(IdRes.tvReset);
        // Stays hidden until onSortsLoaded shows it.
        resetButton.setVisibility(View.GONE);
        closeButton = rootView.findViewById(IdRes.ivClose);

        dividerTransparent = rootView.findViewById(IdRes.dividerTranperent);

        filterRecycler = rootView.findViewById(IdRes.rvFilter);
        sortRecycler = rootView.findViewById(IdRes.rvNewFilter);
        submitButton = rootView.findViewById(IdRes.tvSubmit);
        backButton = rootView.findViewById(IdRes.ivBack);
        divider = rootView.findViewById(IdRes.divider);
        dividerBottom = rootView.findViewById(IdRes.dividerBottom);

        backButton.setOnClickListener(new DebouncedClickListener(this));
        closeButton.setOnClickListener(new DebouncedClickListener(this));
        resetButton.setOnClickListener(new DebouncedClickListener(this));
        submitButton.setOnClickListener(new DebouncedClickListener(this));


        // Filled before the presenter starts, because onSortsReordered passes it to the
        // RecognitionAdapter.
        typeNames = new ArrayList<>();
        typeNames.add(getResources().getString(StringIds.by_Recognition_type));

        presenter = new RecognitionPresenter(this, getArguments());
        // Started last, after every view and listener is in place, since its callbacks use them.
        presenter.start();
    }

    public void setRecognitionData(ApprovalListCallbacks callbacks, List<RecognitionTemplet> templetList){
        callback = callbacks;
        recognitionTemplets = templetList;
        // A null or empty list leaves selectedIds as it was, which is null on a new sheet. The
        // list itself is stored either way.
        if(templetList!=null && templetList.size()>0){
            selectedIds = new ArrayList<>();
            for(int i=0; i< templetList.size(); i++){
                selectedIds.add(templetList.get(i).getId());
            }
        }
    }

    @Override
    public void onCleared() throws Exception {
        // Closes the sheet.
        dismiss();
    }

    @Override
    public void onPositionChanged(int position) throws Exception {

    }

    @Override
    public void onSortsLoaded(ArrayList<Sort> sorts) throws Exception {
        titleView.setVisibility(View.VISIBLE);
        submitButton.setVisibility(View.GONE);
        titleView.setText(getString(StringIds.sort));
        backButton.setVisibility(View.GONE);
        closeButton.setVisibility(View.VISIBLE);
        dividerBottom.setVisibility(View.GONE);
        dividerTransparent.setVisibility(View.VISIBLE);
        resetButton.setVisibility(View.VISIBLE);
        // From here on, reset re-selects the first sort instead of resetting the filter options.
        sortMode = true;
        // Kept for reset and for onSortItemSelected, which indexes it by position.
        sortItems = sorts;
        // The sort list reuses filterRecycler, the same list that holds the recognition row on the
        // filter page.
        sortAdapter = new SortAdapter(sorts,this);
        LinearLayoutManager manager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        filterRecycler.setLayoutManager(manager);
        filterRecycler.setAdapter(sortAdapter);
        sortAdapter.notifyDataChanged();
    }

    @Override
    public void onSortsReordered(ArrayList<Sort> filters, ArrayList<Sort> sorts) throws Exception {

        sortSelections = sorts;
        filterItems = filters;
        backButton.setVisibility(View.GONE);
        dividerBottom.setVisibility(View.VISIBLE);
        titleView.setText(getResources().getString(StringIds.filter));
        selectedNames = new ArrayList<>();
        // Templates named A and B give "A,B," and then "A,B" once the last comma is cut. With no
        // templates the row shows "".
        String names = "";
        if (recognitionTemplets != null && recognitionTemplets.size() > 0) {
            for (int i = 0; i < recognitionTemplets.size(); i++){
                names = names + recognitionTemplets.get(i).getName() + ",";
            }
            if(names.length()>0){
                names = names.substring(0,names.length()-1);
            }

            // Placed at index 0 because only one type row exists.
            selectedNames.add(0,names);
        } else {
            selectedNames.add("");
        }

        recognitionAdapter = new RecognitionAdapter(this, typeNames,selectedNames);
        layoutManager = new LinearLayoutManager(getContext());


        filterRecycler.setLayoutManager(layoutManager);
        filterRecycler.setAdapter(recognitionAdapter);
        filterRecycler.setVisibility(View.VISIBLE);

        // The filter options go into sortRecycler, while filterRecycler holds the recognition row.
        filterAdapter = new FilterOptionAdapter(filterItems);
        LinearLayoutManager sortLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        sortRecycler.setLayoutManager(sortLayoutManager);
        sortRecycler.setAdapter(filterAdapter);
        sortRecycler.setVisibility(View.VISIBLE);


    }

    @Override
    public void onClick(View v) {
        // Returns from the reset filter list to the filter page and restores its buttons and
        // title.
        if (v == backButton) {
            backButton.setVisibility(View.GONE);
            resetButton.setVisibility(View.GONE);
            closeButton.setVisibility(View.VISIBLE);
            titleView.setVisibility(View.VISIBLE);
            submitButton.setVisibility(View.VISIBLE);
            dividerBottom.setVisibility(View.VISIBLE);
            titleView.setText(getResources().getString(StringIds.filter));
            if(filterAdapter !=null){
                Sort filterSort = filterAdapter.getSelectedSort();
                // A selected option with a non-empty name replaces the row text. An empty name
                // keeps the existing text.
                if(!filterSort.getName().isEmpty()){
                    selectedNames.remove(0);
                    selectedNames.add(0,filterSort.getName());
                }
            }
            // The row adapter is rebuilt so the updated name list is shown.
            recognitionAdapter = new RecognitionAdapter(this, typeNames,selectedNames);
            layoutManager = new LinearLayoutManager(getContext());
            filterRecycler.setLayoutManager(layoutManager);
            filterRecycler.setAdapter(recognitionAdapter);
            filterRecycler.setVisibility(View.VISIBLE);
        } else if(v==closeButton){
            dismiss();
        } else if (v == submitButton) {
            // dismiss runs before onApply. Adapters not yet created send null.
            dismiss();
            callback.onApply(filterAdapter != null?filterAdapter.getSelectedSort():null,
                    sortAdapter != null ?sortAdapter.getSelectedSortOption():null,
                    selectedIds,recognitionTemplets);
        } else if (v==resetButton) {

            // Sort mode: for items A, B and C, A becomes selected and B and C are cleared. The
            // list is rebuilt and A is reported at once, without closing the sheet.
            if(sortMode){
                    for(int i=0;i<sortItems.size();i++){
                        if(i==0){
                            sortItems.get(i).setSelected(true);
                        }else {
                            sortItems.get(i).setSelected(false);
                        }
                    }
                    sortAdapter = new SortAdapter(sortItems,this);
                    filterRecycler.setAdapter(sortAdapter);

                callback.onApply(filterAdapter != null?filterAdapter.getSelectedSort():null,
                        sortItems.get(0),
                        selectedIds,recognitionTemplets);
            }else {
                // Filter mode: shows the filter options reset to their first entry in
                // filterRecycler and swaps submit and close for back. Nothing is reported until
                // back or submit is pressed.
                submitButton.setVisibility(View.GONE);
                closeButton.setVisibility(View.GONE);
                backButton.setVisibility(View.VISIBLE);
                for(int i=0;i<filterItems.size();i++){
                    if(i==0){
                        filterItems.get(i).setSelected(true);
                    }else {
                        filterItems.get(i).setSelected(false);
                    }
                }
                filterAdapter = new FilterOptionAdapter(filterItems);
                filterRecycler.setAdapter(filterAdapter);
            }
        }
    }

    @Override
    public void onFilterAction(int action) {
        // Only action 0 opens the template picker, and it passes the current templates in. Any
        // other action is ignored.
        if(action == 0) {
            RecognitionTypeDialog recognitionDialog = new RecognitionTypeDialog();
            recognitionDialog.bind(this, recognitionTemplets);
            recognitionDialog.show(getActivity().getSupportFragmentManager(), RecognitionTypeDialog.class.getName());
        }
    }

    @Override
    public void onRecognitionTypesSelected(List<RecognitionTemplet> templets) {
        // selectedIds is rebuilt each time, so an empty or null selection leaves an empty list
        // rather than null.
        recognitionTemplets = templets;
        String names = "";
        selectedIds = new ArrayList<>();
        if(templets!=null && templets.size()>0){
            for(int i=0; i< templets.size(); i++){
                names = names + templets.get(i).getName() + ",";
                selectedIds.add(templets.get(i).getId());
            }
            if(names.length()>0){
                names = names.substring(0,names.length()-1);
            }
            // Needs selectedNames to have an entry at index 0, which onSortsReordered creates.
            selectedNames.set(0,names);
        }else {
            selectedNames.set(0,"");
        }
        // Reattaches the same row adapter and refreshes it to show the new names.
        filterRecycler.setAdapter(recognitionAdapter);
        recognitionAdapter.notifyDataChanged();
    }

    @Override
    public void onSortItemSelected(int position) {
        // position indexes sortItems from onSortsLoaded. The result is reported at once and the
        // sheet stays open.
        callback.onApply(filterAdapter != null?filterAdapter.getSelectedSort():null,
                sortItems.get(position), selectedIds,recognitionTemplets);
    }
}
