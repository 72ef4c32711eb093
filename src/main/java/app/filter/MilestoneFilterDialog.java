/*
 * Bottom sheet with three tabs (the visibility, year and time-frame layouts), each showing its own
 * list of Sort options in one shared RecyclerView. The lists arrive through the SortItemCallback
 * methods from a FilterPresenter built on the fragment arguments. filterType records the active
 * tab (1, 2 or 3) and decides which selected field a tapped item fills. Apply passes the three
 * picks to the registered FilterListener, Clear asks it to reset, and each dismissal reports
 * onFilterDismissed. setListener must be called before Apply or Clear is tapped.
 */
package app.filter;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.FilterAdapter;
import app.filter.presenter.FilterPresenter;
import locale.LocaleHelper;
import app.helpers.DrawableRes;
import app.helpers.IdRes;
import app.helpers.LayoutIds;
import app.helpers.StringIds;
import app.helpers.StyleIds;
import theme.ThemeUtils;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.cybenex.dashboard.newmodels.Sort;
import com.cybenex.preferences.NewPreferenceHelper;
import com.cybenex.util.Utilities;
import welvilin.SimpleCallback;
import welvilin.SortItemCallback;
import ui.support.DebouncedClickListener;

import java.util.ArrayList;

/**
 * Bottom sheet for filtering milestones by visibility, year and time frame.
 */
public class MilestoneFilterDialog extends BottomSheetDialogFragment implements SortItemCallback, View.OnClickListener, FilterAdapter.ItemClickListener {
    /**
     * The root view.
     */
    public View rootView;

    /**
     * The adapter.
     */
    public FilterAdapter adapter;

    /**
     * The presenter that loads the filter options.
     */
    public SimpleCallback presenter;

    /**
     * clear, Apply Button.
     */
    public Button applyButton, clearButton;

    /**
     * Filter list.
     */
    public RecyclerView filterList;


    public TextView filterTitle,resetText;

    /**
     * Dismiss.
     */

    public ImageView dismissIcon ;
    public FilterListener listener;

    /**
     * Option lists per tab; each stays null until its presenter callback has stored it.
     */
    public ArrayList<Sort> yearSorts,timeFrameSorts,visibilitySorts;
    public LinearLayout timeFrameLayout,  visibilityLayout,yearLayout;
    public TextView selectedVisibilityText,selectedTimeFrameText,selectedYearText;
    /**
     * Current pick per tab, null until the user taps an item on that tab; all three go to onApply
     * as they stand.
     */
    public Sort selectedVisibility,selectedTimeFrame,selectedYear;

    /**
     * Creates the dialog.
     *
     * @param bundle the arguments
     * @return the filter dialog
     */

    public static MilestoneFilterDialog newInstance(Bundle bundle) {
        MilestoneFilterDialog f = new MilestoneFilterDialog();
        f.setArguments(bundle);
        return f;
    }


    public MilestoneFilterDialog() {
        super();
    }

    public int filterState=0;
    /**
     * Active tab: 1 is the visibility layout, 2 the year layout and 3 the time-frame layout. It
     * starts on 1.
     */
    public int filterType =1;
    /**
     * Inits the views.
     *
     * @throws Exception the exception
     */
    private void initViews() throws Exception {

        clearButton = rootView.findViewById(IdRes.btn_clear);
        applyButton = rootView.findViewById(IdRes.btn_filter);
        filterTitle = rootView.findViewById(IdRes.tvFilter);
        resetText= rootView.findViewById(IdRes.tvReset);
        filterList = rootView.findViewById(IdRes.rvFilter);
        dismissIcon = rootView.findViewById(IdRes.ivDismiss);
        visibilityLayout = rootView.findViewById(IdRes.llVisibility);
        yearLayout = rootView.findViewById(IdRes.llYear);
        timeFrameLayout = rootView.findViewById(IdRes.llTimeframe);
        // The year layout stays hidden until onSortsFiltered delivers its list.
        yearLayout.setVisibility(View.GONE);
        selectedYearText= rootView.findViewById(IdRes.tvSelectedYear);
        selectedTimeFrameText= rootView.findViewById(IdRes.tvSelectedTimeFrame);
        selectedVisibilityText= rootView.findViewById(IdRes.tvSelectedVisibility);


        // The presenter is created only after every view is looked up, because its callbacks write
        // into these views. selectFilterType then shows the tab 1 list, which holds
        // visibilitySorts only if onSortsUpdated has already run.
        presenter = new FilterPresenter(this, getArguments());
        presenter.onComplete();
        // All seven clickable views share this fragment as their handler, each wrapped in its own
        // DebouncedClickListener; onClick tells them apart by identity.
        clearButton.setOnClickListener(new DebouncedClickListener(this));
        applyButton.setOnClickListener(new DebouncedClickListener(this));
        dismissIcon.setOnClickListener(new DebouncedClickListener(this));
        resetText.setOnClickListener(new DebouncedClickListener(this));
        yearLayout.setOnClickListener(new DebouncedClickListener(this));
        timeFrameLayout.setOnClickListener(new DebouncedClickListener(this));
        visibilityLayout.setOnClickListener(new DebouncedClickListener(this));

        selectFilterType(filterType);



    }



    @Override
    public void onSortsUpdated(ArrayList<Sort> sorts) throws Exception {
        // Receiving the visibility options also reveals that tab.
        visibilityLayout.setVisibility(View.VISIBLE);
        visibilitySorts = sorts;


    }

    @Override
    public void onSortAdded(Sort sort) throws Exception {
        if (sort != null) {
            selectedVisibility= sort;
            // The label is the localized selected string, then ": ", then the sort name.
            selectedVisibilityText.setText(requireContext().getResources().getString(StringIds.selected)+": "+selectedVisibility.getName());
        }
    }

    @Override
    public void onSortSelected(Sort item) throws Exception {


        if (item != null) {
            // Picks made on tab 3 (the time-frame layout) are stored in selectedYear and shown in
            // selectedTimeFrameText.
            selectedYear=item;
            selectedTimeFrameText.setText(requireContext().getResources().getString(StringIds.selected)+": "+selectedYear.getName());

        }
    }

    /**
     * Handles a clicked sort item for the current filter type.
     *
     * @param sort Sort
     */
    @Override
    public void handleSortSelection(final Sort sort) {
        // Routes a tapped item by filterType: 1 to onSortAdded, 2 to onSortRemoved, 3 to
        // onSortSelected. Null items and items with empty names are ignored, and any exception is
        // logged instead of thrown.
        try {
            if (sort != null) {
                if(!TextUtils.isEmpty(sort.getName())){
                    if(filterType==1){
                        onSortAdded(sort);
                    }
                    else if(filterType==2){
                        onSortRemoved(sort);
                    }
                    else if(filterType==3){
                        onSortSelected(sort);
                    }
                }
            }

        } catch (Exception e) {
            Utilities.Log(e);
        }
    }

    @Override
    public void onSortsReplaced(ArrayList<Sort> sorts) throws Exception {
        // Stores the list that tab 3 shows.
        yearSorts =sorts;
    }

    @Override
    public void onSortsFiltered(ArrayList<Sort> sorts) throws Exception {
        // Stores the list for tab 2 and reveals that tab, which is hidden at start.
        yearLayout.setVisibility(View.VISIBLE);
        timeFrameSorts = sorts;
        resetText.setVisibility(View.GONE);
    }

    @Override
    public void onSortRemoved(Sort sort) throws Exception {
        if (sort != null) {
            // Picks made on tab 2 (the year layout) are stored in selectedTimeFrame and shown in
            // selectedYearText.
            selectedTimeFrame= sort;
            selectedYearText.setText(requireContext().getResources().getString(StringIds.selected)+": "+selectedTimeFrame.getName());
        }
    }

    /**
     * Applies the theme colors to the buttons and resets the dialog style.
     */
    @Override
    public void onCancelled() throws Exception {


        // Apply always gets the filled style. Clear gets the outlined style, unless the theme
        // color is too close to white; then it is restyled as filled so it stays visible.
        if(applyButton !=null){
            ThemeUtils.applyFilledStyle(applyButton, ThemeUtils.getThemeColor(getContext()), ThemeUtils.getThemeTextColor(getContext()));
        }
        if(clearButton !=null){
            ThemeUtils.applyOutlinedStyle(clearButton, ThemeUtils.getThemeColor(getContext()));
            if (Utilities.isTooCloseToWhiteButtonBg(ThemeUtils.getThemeColor(getContext()))){
                ThemeUtils.applyFilledStyle(clearButton, ThemeUtils.getThemeColor(getContext()), ThemeUtils.getThemeTextColor(getContext()));
            }
        }

        setStyle(STYLE_NORMAL, StyleIds.BottomSheetDialogStyle);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Applies the stored language before the superclass handles the created view.
        LocaleHelper.setLocale(getActivity(), NewPreferenceHelper.getLanguage(getActivity()));
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 2 is the no-frame dialog style
        setStyle(STYLE_NO_FRAME, StyleIds.MilestoneBottomSheetDialogStyle);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                   Bundle savedInstanceState) {

        rootView = inflater.inflate(LayoutIds.milestone_filter_dialog, container,
                false);

        // Setup failures are logged and the inflated view is returned anyway, possibly with some
        // views not wired.
        try {
            initViews();
        } catch (Exception e) {
            Utilities.Log(e);
        }
        return rootView;
    }
    /**
     * Highlights the chosen tab's layout, clears the other two backgrounds and loads that tab's
     * list. Values other than 1 to 3 change nothing.
     */
    public void selectFilterType(int type){
        if(type==1){
            filterType=1;
            visibilityLayout.setBackground(requireActivity().getResources().getDrawable(DrawableRes.select_milestone_background));
            yearLayout.setBackground(null);
            timeFrameLayout.setBackground(null);
            setFilterItems(visibilitySorts);
        }
        else if(type==2){
            filterType=2;
            yearLayout.setBackground(requireActivity().getResources().getDrawable(DrawableRes.select_milestone_background));
            visibilityLayout.setBackground(null);
            timeFrameLayout.setBackground(null);
            setFilterItems(timeFrameSorts);
        }
        else if(type==3){
            filterType=3;
            timeFrameLayout.setBackground(requireActivity().getResources().getDrawable(DrawableRes.select_milestone_background));
            yearLayout.setBackground(null);
            visibilityLayout.setBackground(null);
            setFilterItems(yearSorts);
        }

    }
    /**
     * Sets the filter items.
     *
     * @param sort Sort
     */
    public void setFilterItems(ArrayList<Sort> sort) {

        // A new adapter and layout manager are built on every tab switch, so the item click
        // listener has to be registered again each time, as the last line does.
        adapter = new FilterAdapter(sort, false, true
        );
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(
                getContext(), LinearLayoutManager.VERTICAL, false);
        filterTitle.setText(getString(StringIds.filter));
        filterList.setLayoutManager(linearLayoutManager);
        filterList.setAdapter(adapter);
            filterList.setVisibility(View.VISIBLE);
            resetText.setVisibility(View.GONE);
        adapter.setItemClickListener(this);
    }

    /**
     * Sets the listener.
     *
     * @param listener FilterListener
     */
    public void setListener(FilterListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Apply reports the picks and then dismisses; Clear dismisses and then calls reset. The
        // three tab layouts only switch the visible list.
        if (v == applyButton) {
            listener.onApply(selectedTimeFrame,selectedYear,selectedVisibility);
            dismiss();

        } else if (v == clearButton) {
            dismiss();
            listener.reset();

        }else if(v== dismissIcon){
            dismiss();
        }else if(v==visibilityLayout){
            selectFilterType(1);

        }else if(v==yearLayout){
            selectFilterType(2);

        }else if(v==timeFrameLayout){
            selectFilterType(3);
        }
    }

    @Override
    public void onPositionSelected(int position) throws Exception {

    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs for every dismissal, including those from Apply, Clear and the close icon, so the
        // listener also gets onFilterDismissed in those cases. The null check covers dismissals
        // when no listener was set.
        if (listener != null) {
            listener.onFilterDismissed();
        }

    }

    @Override
    public void onFilterApplied(Sort currentSort, Sort leaderboard) {

    }

    /**
     * Receives the chosen filter values, a reset and the dismissal of
     * the dialog. Registered with {@link MilestoneFilterDialog#setListener(FilterListener)}.
     */
    public interface FilterListener {

        void onApply( Sort timeFrame,   Sort year, Sort visibility);

        void reset();

        void onFilterDismissed();

    }

}
