/*
 * Bottom sheet that lists Sort entries in a RecyclerView, with a switch and submit, reset and
 * dismiss controls. onCreateView inflates the layout, and bindViews finds the views and creates a
 * FilterSheetPresenter from the fragment arguments. The SortEventCallback onSorts methods then
 * build a FilterAdapter, set the title and set selectedSortType, each with its own set of hidden
 * controls. Results go to the ApprovalListCallbacks set through setCallback. Submit reports the
 * adapter's checked sort, a switch change reports the switch state, and reset reports
 * selectedSortType. The initial switch state is kept in a static field that all instances share.
 */
package app.filter;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.FilterAdapter;
import callbacks.ApprovalListCallbacks;
import app.helpers.IdRes;
import app.helpers.LayoutIds;
import app.helpers.StringIds;
import app.helpers.StyleIds;
import app.presenters.FilterSheetPresenter;
import com.cybenex.dashboard.newmodels.Sort;
import com.cybenex.preferences.NewPreferenceHelper;
import com.cybenex.util.Utilities;
import locale.LocaleHelper;
import welvilin.ActionCallback;
import welvilin.SortEventCallback;
import theme.ThemeUtils;
import ui.support.DebouncedClickListener;

import java.util.ArrayList;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class FilterSheetFragment extends BottomSheetDialogFragment implements SortEventCallback, View.OnClickListener, FilterAdapter.ItemClickListener {

    public TextView titleView;
    public TextView submitButton;
    public TextView resetButton;
    public ImageView dismissButton;
    public Switch sortSwitch;
    public View rootView;
    public View divider;
    public View secondDivider;
    public RecyclerView recyclerView;
    public FilterAdapter adapter;
    public ActionCallback presenter;
    public ApprovalListCallbacks callback;
    /**
     * Written only by newInstanceWithState and read in bindViews. Because it is static, a sheet
     * made later with newInstance keeps the last value. Any nonzero value starts the switch
     * checked.
     */
    public static int initialSwitchState;
    /**
     * Stays 0 until an onSorts callback sets a value from 1 to 5. It is sent only with a reset.
     */
    public int selectedSortType = 0;


    /**
     * create an instance of this fragment.
     */
    public static FilterSheetFragment newInstance(Bundle bundle) {
        FilterSheetFragment fragment = new FilterSheetFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    public static FilterSheetFragment newInstanceWithState(Bundle bundle, int switchStatus) {
        FilterSheetFragment fragment = new FilterSheetFragment();
        fragment.setArguments(bundle);
        // Stored on the class before any view exists; bindViews applies it once the switch is
        // found.
        initialSwitchState = switchStatus;
        return fragment;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the dialog fragment attaches the returned view itself.
        rootView = inflater.inflate(LayoutIds.content_list_dialog_filter, container, false);
        // Any exception from bindViews is logged and the view is still returned, possibly only
        // partly bound.
        try {
            bindViews();
        } catch (Exception ex) {
            Utilities.Log(ex);
        }


        return rootView;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Closing the sheet in any way reaches here, including the dismiss calls below and in
        // onEnd.
        if (callback != null) {
            callback.onSheetDismissed();
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("ContentListFilterBottom", "onCreate: ");
        // Runs before the dialog exists, so the no-frame style applies to it. onBegin later
        // switches to STYLE_NORMAL.
        setStyle(STYLE_NO_FRAME, StyleIds.BottomSheetDialogStyle);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Applies the stored language before the base class finishes view setup.
        LocaleHelper.setLocale(getActivity(), NewPreferenceHelper.getLanguage(getActivity()));
        super.onViewCreated(view, savedInstanceState);
    }

    private void bindViews() throws Exception {
        sortSwitch = rootView.findViewById(IdRes.switch1);
        submitButton = rootView.findViewById(IdRes.tvSubmit);
        titleView = rootView.findViewById(IdRes.tvFilter);
        resetButton = rootView.findViewById(IdRes.tvReset);
        recyclerView = rootView.findViewById(IdRes.rvFilter);
        divider = rootView.findViewById(IdRes.divider);
        secondDivider = rootView.findViewById(IdRes.divider2);
        dismissButton = rootView.findViewById(IdRes.ivDismiss);
        // Created only after every view is found, because the onSorts callbacks it may trigger
        // write to those views.
        presenter = new FilterSheetPresenter(this, getArguments());
        presenter.onFinished();
        // adapter is assigned only in the onSorts callbacks. This line works only if
        // presenter.onFinished() has already called one of them; otherwise the failure is caught
        // and logged by onCreateView.
        adapter.setItemClickListener(this);
        dismissButton.setOnClickListener(new DebouncedClickListener(this));
        submitButton.setOnClickListener(new DebouncedClickListener(this));
        resetButton.setOnClickListener(new DebouncedClickListener(this));
        // The switch is checked before its listener is attached, so restoring the state does not
        // send a filter event.
        if(!(initialSwitchState == 0)){
            sortSwitch.setChecked(true);
        }

        sortSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Reads the adapter when the switch changes, so the most recently built adapter is
                // used, or null if none exists.
                onFilterApplied(null,adapter != null ? adapter.getCheckedSort(): null);
            }
        });

    }

    @Override
    public void onBegin() throws Exception {
        // Colors the submit button with the theme's primary and secondary colors.
        ThemeUtils.applyButtonStyle(submitButton,ThemeUtils.getPrimaryColor(getContext()),ThemeUtils.getSecondaryColor(getContext()));
        setStyle(STYLE_NORMAL, StyleIds.BottomSheetDialogStyle);
    }

    @Override
    public void onItemInserted(int position) throws Exception {
    }

    @Override
    public void onItemFocused(int position) throws Exception {
    }

    @Override
    public void onItemMoved(int position) throws Exception {
    }

    @Override
    public void onPageSelected(int position) throws Exception {
        titleView.setVisibility(position);
    }

    @Override
    public void onEnd() throws Exception {
        // Closing the sheet also runs onDismiss, which tells the callback.
        dismiss();
    }

    @Override
    public void onSortsInserted(ArrayList<Sort> sorts) throws Exception {
        // The switch, reset button and second divider keep their layout visibility.
        // selectedSortType becomes 2.
        adapter = new FilterAdapter(sorts,false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        titleView.setText(getString(StringIds.filter));
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.setVisibility(View.VISIBLE);
        selectedSortType = 2;

    }
    @Override
    public void onSortsPicked(ArrayList<Sort> sorts) throws Exception {
        // Sets the Year title and hides the switch, second divider and reset button.
        // selectedSortType becomes 4.
        adapter = new FilterAdapter(sorts,true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        titleView.setText(getString(StringIds.Year));
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.setVisibility(View.VISIBLE);
        sortSwitch.setVisibility(View.GONE);
        secondDivider.setVisibility(View.GONE);
        resetButton.setVisibility(View.GONE);
        selectedSortType = 4;
        // With more than five entries the list height is fixed at 200 dp, for example 400 px at
        // density 2. Five or fewer keep the layout's height.
        if (sorts.size() > 5) {
            ViewGroup.LayoutParams params = recyclerView.getLayoutParams();
            params.height = dpToPx(200);
            recyclerView.setLayoutParams(params);
        }

    }

    @Override
    public void onSortsMoved(ArrayList<Sort> sorts) throws Exception {

        // Sets the filter title and hides the switch, second divider and reset button.
        // selectedSortType becomes 3.
        adapter = new FilterAdapter(sorts,false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        titleView.setText(getString(StringIds.filter));
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.setVisibility(View.VISIBLE);
        sortSwitch.setVisibility(View.GONE);
        secondDivider.setVisibility(View.GONE);
        resetButton.setVisibility(View.GONE);
        selectedSortType = 3;

    }

    @Override
    public void onSortsChanged(ArrayList<Sort> sorts) throws Exception {

        // Same screen as onSortsMoved, but selectedSortType becomes 5.
        adapter = new FilterAdapter(sorts,false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        titleView.setText(getString(StringIds.filter));
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.setVisibility(View.VISIBLE);
        sortSwitch.setVisibility(View.GONE);
        secondDivider.setVisibility(View.GONE);
        resetButton.setVisibility(View.GONE);
        selectedSortType = 5;

    }

    @Override
    public void onSortsCleared(ArrayList<Sort> sorts) throws Exception {

        // Sets the sort title and keeps the reset button visible. selectedSortType is 5, the same
        // value as onSortsChanged.
        adapter = new FilterAdapter(sorts,true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        titleView.setText(getString(StringIds.sort));
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.setVisibility(View.VISIBLE);
        sortSwitch.setVisibility(View.GONE);
        secondDivider.setVisibility(View.GONE);
        selectedSortType = 5;
    }

    @Override
    public void onSortsViewed(ArrayList<Sort> sorts) throws Exception {
        // Same screen as onSortsCleared, but selectedSortType becomes 1.
        adapter = new FilterAdapter(sorts,true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        titleView.setText(getString(StringIds.sort));
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.setVisibility(View.VISIBLE);
        sortSwitch.setVisibility(View.GONE);
        secondDivider.setVisibility(View.GONE);
        selectedSortType = 1;
    }

    @Override
    public void handleSortSelection(Sort sort) {
    }

    @Override
    public void onClick(View v) {
        // Until setCallback is called, all three buttons do nothing, including dismiss.
        if (callback != null) {
            if (v == submitButton) {
                // Submit leaves the sheet open and sends no switch state or sort type.
                callback.onFilterApplied(null, adapter != null ? adapter.getCheckedSort(): null);
            } else if (v == resetButton) {
                // dismiss runs before the reset is reported. The reset sends no sorts, an unchecked
                // switch and the current selectedSortType.
                dismiss();
                callback.onFilterSubmitted(null, null, false, selectedSortType);
            } else if(v == dismissButton){
                dismiss();
            }
        }
    }

    public void setCallback(ApprovalListCallbacks callback) {
        this.callback = callback;
    }

    @Override
    public void onFilterApplied(Sort filterSort, Sort sortSort) {
        if (callback != null) {
            // The switch state goes through as a boolean, and the sort type is always 0 on this
            // path.
            if(sortSwitch.isChecked()){
                callback.onFilterSubmitted(filterSort, sortSort, true, 0);
            }else {
                callback.onFilterSubmitted(filterSort, sortSort, false, 0);
            }
        }
    }

    /**
     * Scales by display density. At a density of 2, 200 dp gives 400 px.
     */
    public int dpToPx(int dps) {
        Resources r = getResources();
        return Math.round(dps * r.getDisplayMetrics().density);
    }
    /**
     * Returns null until one of the onSorts callbacks has built an adapter.
     */
    public static FilterAdapter getAdapter(FilterSheetFragment sheetFragment) {
      return sheetFragment.adapter;
    }
}
