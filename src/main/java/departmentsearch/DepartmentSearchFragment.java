/*
 * Shows a paged list of departments and, once the trimmed query reaches two characters, a separate
 * paged list of search results in its place. Depending on the display mode, the user can pick
 * several departments up to a limit or return one at once. View-model LiveData observers fill the
 * two ArrayLists behind the two adapters. page and searchPage count the pages that the
 * endless-scroll listeners request, and refresh, reload or a new query resets them to 0.
 * selectedDepartments is shared state: it is seeded from the arguments in onCreate, changed by
 * clicks and removals, mirrored into each list's selected flags, shown in the horizontal row and
 * passed to the host on confirm.
 */
package departmentsearch;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.base.BaseFragment2;
import app.base.EndlessScrollListener;
import app.helpers.IdRes;
import app.helpers.LayoutIds;
import app.helpers.StringIds;
import app.upload.LoadingState2;
import ui.support.DebouncedClickListener;

import theme.ThemeUtils;

import com.cybenex.base.model.Department;
import com.cybenex.interactions.NewInteraction.activities.SearchDepartmentListActivity;
import com.cybenex.interactions.NewInteraction.customview.HorizontalDepartmentListView;
import com.cybenex.util.Utilities;

import java.util.ArrayList;
import java.util.List;

import submissions.DepartmentAdapter;
import submissions.DepartmentSelectionContract;
import viewmodels.DepartmentViewModel;
import viewmodels.DepartmentViewModelFactory;
import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.schedulers.Schedulers;

/**
 * One instance serves as the click listener for both adapters, the pull-to-refresh listener, the
 * callback for the selected-department row and the done button's click listener, so every callback
 * reads and writes the same fields.
 */
public class DepartmentSearchFragment extends BaseFragment2<DepartmentViewModel>
        implements DepartmentAdapter.AdapterListener, SwipeRefreshLayout.OnRefreshListener, DepartmentSelectionContract.DepartmentSelectionCallback, View.OnClickListener {
    public RecyclerView            departmentList;
    public RecyclerView            searchList;
    public TextView                hintView;
    /**
     * Stays SEARCH_ONLY unless the arguments name another mode. In that mode both click handlers
     * fall through without changing any selection.
     */
    public SearchDepartmentListActivity.DisplayMode action            = SearchDepartmentListActivity.DisplayMode.SEARCH_ONLY;
    public Button                   doneButton;
    public HorizontalDepartmentListView recognizedUserList;

    public DepartmentAdapter      departmentAdapter, searchAdapter;
    public ProgressBar             progressBar;
    public SwipeRefreshLayout      refreshLayout;
    public ArrayList<Department> departments;
    public ArrayList<Department> searchResults;
    public ArrayList<Department> selectedDepartments;
    public View dividerView;
    /**
     * Zero-based page of the department list that was last requested. onLoadMore raises it before
     * fetching, and observeDepartmentList treats page 0 as a replacement rather than an append.
     */
    public int page               = 0;
    /**
     * Same role as page, but for the search list. It returns to 0 whenever a new query of two or
     * more trimmed characters starts.
     */
    public int searchPage         = 0;
    /**
     * Upper bound on selectedDepartments in PICK mode, defaulting to 0 when the argument is
     * missing. With 0, the check size() < 0 is never true, so every attempt to add shows the limit
     * toast.
     */
    public int  maxDepartments     = 0;
    public int  selectedItemIndex  = -1;
    public String    searchText      = "";
    public String    hintText        = "";
    public SelectionListener selectionListener;

    /**
     * A null or empty hint hides the view entirely, so an unset argument leaves no blank line.
     */
    private void updateHintText()
    {
        if (! TextUtils.isEmpty(hintText))
        {
            hintView.setVisibility(View.VISIBLE);
            hintView.setText(hintText);
        }
        else
        {
            hintView.setVisibility(View.GONE);
        }
    }

    /**
     * Runs only in PICK mode and only ever sets the flag to true, on each incoming department
     * whose id equals an id in selectedDepartments. Incoming rows arrive with whatever flag they
     * already carry. With 20 new items and 3 selected, the nested loop makes 60 id comparisons.
     */
    private void markPickedDepartments(final List<Department> pickedDepartments) throws Exception
    {
        // Because of subscribeOn(Schedulers.trampoline()), the action runs on the calling thread
        // before subscribe returns. The flags are therefore already set when the caller adds the
        // items to its list on the next line.
        Completable.fromAction(new Action()
                     {
                         @Override
                         public void run() throws Exception
                         {
                             if (action == SearchDepartmentListActivity.DisplayMode.PICK)
                             {
                                 if (! selectedDepartments.isEmpty())
                                 {
                                     for (int i = 0; i < pickedDepartments.size(); i++)
                                     {
                                         final Department department = pickedDepartments.get(i);
                                         for (int j = 0; j < selectedDepartments.size(); j++)
                                         {
                                             if (department.getId()==
                                                     selectedDepartments.get(j).getId())
                                             {
                                                 department.setSelected(true);
                                             }
                                         }
                                     }
                                 }
                             }
                         }
                     })
                .subscribeOn(Schedulers.trampoline())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CompletableObserver()
                   {
                       @Override
                       public void onSubscribe(Disposable disposable)
                       {

                       }

                       @Override
                       public void onComplete()
                       {

                       }

                       @Override
                       public void onError(Throwable e)
                       {
                           // Errors are delivered through the main-thread scheduler, so
                           // handleException runs after this call has returned.
                           handleException(e);
                       }
                   });
    }

    /**
     * LOADING shows the full loading view only when nothing is on screen yet. With data present,
     * only the small progressBar appears. Neither is shown while refreshLayout.isRefreshing() is true, and
     * when refreshLayout is null that check is skipped.
     */
    private void handleLoadState(LoadingState2 state) throws Exception
    {
        switch (state)
        {
            case LOADING:
                if (! hasContent())
                {
                    if (refreshLayout != null)
                    {
                        if (! refreshLayout.isRefreshing())
                        {
                            showLoading();
                        }
                    }
                    else
                    {
                        showLoading();
                    }
                }
                else
                {
                    if (refreshLayout != null)
                    {
                        if (! refreshLayout.isRefreshing())
                        {
                            if (progressBar != null)
                            {
                                progressBar.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    else
                    {
                        if (progressBar != null)
                        {
                            progressBar.setVisibility(View.VISIBLE);
                        }
                    }
                }
                break;
            case LOADING_COMPLETED:
                hideLoading();
                if (progressBar!=null)
                {
                    progressBar.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
    }

    private void observeLoadState() throws Exception
    {
        // Exceptions from handleLoadState are caught and logged here, so a failed state change
        // never reaches the LiveData dispatch.
        viewModel.getLoadingState().observe(getViewLifecycleOwner(), new Observer<LoadingState2>()
        {
            @Override
            public void onChanged(LoadingState2 loadingState)
            {
                try
                {
                    handleLoadState(loadingState);
                }
                catch (Exception exception)
                {
                    logInfo(String.format("Class name : %1$s, %2$s", DepartmentSearchFragment.class.getName(), exception.getMessage()));
                }
            }
        });
    }

    private void initViews() throws Exception
    {
        // initViews reads every view from rootView, so it must run after the base class has set
        // rootView in onCreateView.
        refreshLayout = rootView.findViewById(IdRes.sReFreshLayout);
        hintView = rootView.findViewById(IdRes.tvHint);
        doneButton = rootView.findViewById(IdRes.btnDone);
        dividerView = rootView.findViewById(IdRes.layout_divider);
        departmentList = rootView.findViewById(IdRes.rvList);

        recognizedUserList = rootView.findViewById(IdRes.rvRecognizedUserList);

        progressBar = rootView.findViewById(IdRes.progress_bar);
        if (progressBar!=null)
        {
            progressBar.setVisibility(View.GONE);
            // The indeterminate spinner is tinted with the theme background colour. SRC_IN keeps
            // the drawable's shape and replaces its colour.
            progressBar.getIndeterminateDrawable().setColorFilter(getThemeBackgroundColor(), PorterDuff.Mode.SRC_IN);
        }

        // The lists are created here and are only cleared and refilled afterwards, never
        // reassigned. Until this runs they are null, which is why hasContent and
        // reloadDepartments check for null.
        departments = new ArrayList<>();
        searchResults = new ArrayList<>();
        // Both adapters take the list objects themselves, so later clear and addAll calls on
        // departments and searchResults are what the adapters display after a notify call.
        departmentAdapter = new DepartmentAdapter(this, departments, getThemeBackgroundColor(), getThemeTextColor(), true);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(requireActivity());
        departmentList.setLayoutManager(layoutManager);
        departmentList.setAdapter(departmentAdapter);

        searchList = rootView.findViewById(IdRes.rvSearch);
        searchAdapter = new DepartmentAdapter(this, searchResults, getThemeBackgroundColor(), getThemeTextColor(), true, true);
        final LinearLayoutManager searchLayoutManager = new LinearLayoutManager(requireActivity());
        searchList.setLayoutManager(searchLayoutManager);
        searchList.setAdapter(searchAdapter);

        departmentList.addOnScrollListener(new EndlessScrollListener(layoutManager)
        {
            @Override
            public void onLoadMore()
            {
                // The page number is raised before the request. Page 2, for example, is requested
                // after two load-more events that follow the initial page 0.
                page++;
                viewModel.fetchDepartments(page);
            }

            @Override
            public boolean hasMore()
            {
                return viewModel.isDepartmentsHasMore();
            }

            @Override
            public void onLeftTop()
            {
                // Pull-to-refresh is switched off as soon as the list leaves the top, so a
                // downward drag inside the list scrolls it instead of refreshing.
                refreshLayout.setEnabled(false);
            }

            @Override
            public void onReachedTop()
            {
                if (refreshLayout != null)
                {
                    // Refresh is re-enabled at the top only while no active search text is held.
                    // Text of two or more characters keeps it disabled, matching
                    // observeSearchResults, which disables it when results arrive.
                    if (TextUtils.isEmpty(searchText) || searchText.length() < 2)
                    {
                        refreshLayout.setEnabled(true);
                    }
                }
            }

            @Override
            public void onScrollIdle()
            {

            }

            @Override
            public void onScrollDragging()
            {

            }
        });

        searchList.addOnScrollListener(new EndlessScrollListener(searchLayoutManager)
        {
            @Override
            public void onLoadMore()
            {
                searchPage++;
                // Later search pages reuse the stored searchText, the untrimmed text that
                // onSearchTextChanged last received.
                viewModel.searchDepartments(searchText, searchPage);
            }

            @Override
            public boolean hasMore()
            {
                // The search list uses isContentHasMore, while the department list uses
                // isDepartmentsHasMore, so each list tracks its own end-of-data flag.
                return viewModel.isContentHasMore();
            }

            @Override
            public void onLeftTop()
            {

            }

            @Override
            public void onReachedTop()
            {

            }

            @Override
            public void onScrollIdle()
            {

            }

            @Override
            public void onScrollDragging()
            {

            }
        });

        // Every observer is attached before page 0 is requested, so the first response, loading
        // state or error is handled by the code above.
        observeLoadState();
        observeDepartmentList();
        observeSearchResults();
        observeDepartmentError();
        observeSearchError();
        viewModel.fetchDepartments(page);

        // Shows the seeded selection from the arguments right away, or hides the row, done button
        // and divider when it is empty.
        updateSelectionViews();
        updateHintText();
        refreshLayout.setOnRefreshListener(this);
        // The done button goes through DebouncedClickListener, which forwards to this fragment's
        // onClick, where the view is compared with doneButton.
        doneButton.setOnClickListener(new DebouncedClickListener(this));
        ((TextView)rootView.findViewById(IdRes.tvTryAgain)).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Try-again fetches again only when the visible list is empty; see
                // reloadDepartments.
                reloadDepartments();
            }
        });
    }

    /**
     * The keys written here are the ones onCreate reads back. The mode is stored by enum name and
     * restored with valueOf, so a name with no matching constant throws IllegalArgumentException.
     * The departments passed in become the initial selection, not the browsed list.
     */
    public static DepartmentSearchFragment newInstance(SearchDepartmentListActivity.DisplayMode action, ArrayList<Department> departments, String hintText,
                                                       int maxDepartments)
    {
        final Bundle args = new Bundle();
        args.putString("extra_action", action.name());

        args.putParcelableArrayList("extra_department_list", departments);
        args.putInt("extra_max_departments", maxDepartments);
        args.putString("extra_hint_text", hintText);
        final DepartmentSearchFragment fragment = new DepartmentSearchFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Removes only the first entry whose id matches, so a duplicate id stays in the selection. The
     * loop runs on the calling thread because of the trampoline scheduler, so callers see the
     * shorter list as soon as this returns.
     */
    public final void removeSelectedDepartment(final Department department)
    {
        Completable.fromAction(new Action()
                     {
                         @Override
                         public void run() throws Exception
                         {
                             for (int i = 0; i < selectedDepartments.size(); i++)
                             {
                                 if (selectedDepartments.get(i).getId() ==
                                         department.getId())
                                 {
                                     selectedDepartments.remove(i);
                                     break;
                                 }
                             }
                         }
                     })
                .subscribeOn(Schedulers.trampoline())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CompletableObserver()
                   {
                       @Override
                       public void onSubscribe(Disposable disposable)
                       {

                       }

                       @Override
                       public void onComplete()
                       {
                           try
                           {
                               // updateSelectionViews runs later, through the main-thread
                               // scheduler, after the removal is already done.
                               updateSelectionViews();
                           }
                           catch (Exception e)
                           {
                               e.printStackTrace();
                               Utilities.Log(e);
                           }
                       }

                       @Override
                       public void onError(Throwable e)
                       {
                           handleException(e);
                       }
                 });
    }

    /**
     * Replaces the whole selection with this one department and confirms it at once. Without a
     * listener, the selection is left untouched and only a log line is written.
     */
    public final void returnSingleDepartment(Department department)
    {
        if (selectionListener != null)
        {
            selectedDepartments.clear();
            selectedDepartments.add(department);
            selectionListener.onSelectionConfirmed(selectedDepartments);
        }
        else
        {
            logInfo(String.format("%1$s is not Implemented!", SelectionListener.class.getName()));
        }
    }

    @Override
    public void onSearchItemClicked(int position, Department department)
    {
        try
        {
            // In PICK mode a click toggles: a selected row is deselected and removed, and an
            // unselected row is added only while the count is below maxDepartments. For example,
            // with maxDepartments 3 and three already picked, a fourth click shows the toast and
            // returns.
            if (action == SearchDepartmentListActivity.DisplayMode.PICK)
            {
                if (department.isSelected())
                {
                    searchResults.get(position).setSelected(false);
                    removeSelectedDepartment(department);
                }
                else
                {
                    if (selectedDepartments.size() < maxDepartments)
                    {
                        searchResults.get(position).setSelected(true);
                        selectedDepartments.add(department);
                    }
                    else
                    {
                        Toast.makeText(requireActivity(), getString(StringIds.max_department_select, maxDepartments), Toast.LENGTH_SHORT).show();
                        // Returning here skips the notify and the mirror into the department list,
                        // because nothing has changed.
                        return;
                    }
                }

                searchAdapter.notifyItemChanged(position);
                updateSelectionViews();
                // Flips the matching rows in the main department list so that both lists show the
                // same state once the search is cleared.
                toggleInDepartments(department);
            }
            else if (action == SearchDepartmentListActivity.DisplayMode.PICK_SINGLE)
            {
                // PICK_SINGLE skips the limit check and ends the selection immediately with this
                // one department.
                department.setSelected(true);
                returnSingleDepartment(department);
            }
        }
        catch (Exception e)
        {
            handleException(e);
        }
    }

    /**
     * Flips the selected flag on every non-null entry in departments whose id matches, so
     * duplicate ids all flip together. departmentAdapter.notifyDataSetChanged() runs only after the loop completes,
     * and errors go to handleException.
     */
    public final void toggleInDepartments(final Department target)
    {
        Completable.fromAction(new Action()
                     {
                         @Override
                         public void run() throws Exception
                         {
                             for (Department department : departments)
                             {
                                 if (department != null && department.getId()==
                                         target.getId())
                                 {
                                     if (department.isSelected())
                                     {
                                         department.setSelected(false);
                                     }
                                     else
                                     {
                                         department.setSelected(true);
                                     }
                                 }
                             }
                         }
                     }).subscribeOn(Schedulers.trampoline())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CompletableObserver()
                   {
                       @Override
                       public void onSubscribe(Disposable disposable)
                       {

                       }

                       @Override
                       public void onComplete()
                       {
                           // Runs only when the loop finishes without an error, and it is
                           // delivered through the main-thread scheduler after the caller has
                           // returned.
                           departmentAdapter.notifyDataSetChanged();
                       }

                       @Override
                       public void onError(Throwable e)
                       {
                           handleException(e);
                       }
                   });
    }

    /**
     * Works like toggleInDepartments over searchResults, but a failure is only passed to
     * Utilities.Log instead of handleException.
     */
    public final void toggleInSearchResults(final Department target)
    {
        Completable.fromAction(new Action()
                     {
                         @Override
                         public void run() throws Exception
                         {
                             for (Department department : searchResults)
                             {
                                 if (department != null && department.getId()==target.getId())
                                 {
                                     if (department.isSelected())
                                     {
                                         department.setSelected(false);
                                     }
                                     else
                                     {
                                         department.setSelected(true);
                                     }
                                 }
                             }
                         }
                     })
                .subscribeOn(Schedulers.trampoline())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CompletableObserver()
                   {
                       @Override
                       public void onSubscribe(Disposable disposable)
                       {

                       }

                       @Override
                       public void onComplete()
                       {
                           searchAdapter.notifyDataSetChanged();
                       }

                       @Override
                       public void onError(Throwable e)
                       {
                           Utilities.Log(e);
                       }
                   });
    }

    public void onDataCleared()
    {

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        if (doneButton!=null)
        {
            // Theming happens here rather than in initViews. It relies on doneButton and
            // refreshLayout already being found during onCreateView, and the null checks cover a
            // failed initViews.
            ThemeUtils.tintButton(doneButton, ThemeUtils.getButtonColor(getContext()), ThemeUtils.getButtonTextColor(getContext()));
        }

        if (refreshLayout != null)
        {
            refreshLayout.setColorSchemeColors(getThemeTextColor());
            refreshLayout.setProgressBackgroundColorSchemeColor(getThemeBackgroundColor());
        }
    }

    @Override
    public void onRefresh()
    {
        // Only the department page is reset, while searchPage keeps its value. Both lists are
        // cleared so that hasContent turns false and a full loading view can appear.
        page = 0;
        try
        {
            departments.clear();
            searchResults.clear();
            departmentAdapter.notifyDataSetChanged();
            searchAdapter.notifyDataSetChanged();
            showLoading();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Utilities.Log(e);
        }
        // The fetch sits outside the try, so page 0 is still requested even if clearing or showing
        // the loading view threw.
        viewModel.fetchDepartments(page);
    }

    @Override
    public int getLayoutId()
    {
        return LayoutIds.fragment_department_search;
    }

    @Override
    public Class<DepartmentViewModel> getViewModelClass()
    {
        return DepartmentViewModel.class;
    }

    @Override
    public void onDepartmentClicked(int position, Department
            department)
    {
        try
        {
            if (action == SearchDepartmentListActivity.DisplayMode.PICK)
            {
                if (department.isSelected())
                {
                    departments.get(position).setSelected(false);
                    removeSelectedDepartment(department);
                }
                else
                {
                    if (selectedDepartments.size() < maxDepartments)
                    {
                        departments.get(position).setSelected(true);
                        selectedDepartments.add(department);
                    }
                    else
                    {
                        Toast.makeText(requireActivity(), getString(StringIds.max_department_select, maxDepartments), Toast.LENGTH_SHORT).show();
                    }
                }

                departmentAdapter.notifyItemChanged(position);
                updateSelectionViews();
            }
            else if (action == SearchDepartmentListActivity.DisplayMode.PICK_SINGLE)
            {
                department.setSelected(true);
                returnSingleDepartment(department);
            }
        }
        catch (Exception e)
        {
            handleException(e);
        }
    }

    @Override
    public ViewModelProvider.Factory getViewModelFactory()
    {
        // The fragment's arguments are passed to the factory, so the view model can see the same
        // extras that onCreate reads.
        return new DepartmentViewModelFactory(requireActivity().getApplication(), requireActivity(), getArguments());
    }

    @Override
    public void onDepartmentRemoved(int position, Department department)
    {
        try
        {
            // In PICK_SINGLE a removal from the row clears the flag and still confirms that
            // department through returnSingleDepartment. The toggles and the removal below then
            // run as well.
            if (action == SearchDepartmentListActivity.DisplayMode.PICK_SINGLE)
            {
                department.setSelected(false);
                returnSingleDepartment(department);
            }
            // These calls flip the flag rather than clear it, so the rows end up deselected only
            // when they were selected before.
            toggleInDepartments(department);
            toggleInSearchResults(department);
            removeSelectedDepartment(department);
            // removeSelectedDepartment has already shrunk the list synchronously, so this check
            // sees the new size. The views are hidden at once, while its own updateSelectionViews
            // call runs later.
            if (selectedDepartments.isEmpty())
            {
                doneButton.setVisibility(View.GONE);
                dividerView.setVisibility(View.INVISIBLE);
            }
        }
        catch (Exception e)
        {
            logInfo(String.format("Class name : %1$s, %2$s", DepartmentSearchFragment.class.getName(), e.getMessage()));
        }
    }

    @Override
    public void onPageSelected(int position)
    {

    }

    @Override
    public boolean hasContent()
    {
        // The department list only counts while no search text is entered
        return ! (departments == null || departments.isEmpty() ||
        ! TextUtils.isEmpty(searchText)) ||
                ! (searchResults == null || searchResults.isEmpty());
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // The listener is taken from the host only when the host implements SelectionListener.
        // Otherwise it stays null, and done and single-pick confirmations only write a log line.
        if (context instanceof SelectionListener)
        {
            selectionListener = (SelectionListener) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if (getArguments() != null)
        {
            String actionName = getArguments().getString("extra_action");
            // The passed list is the starting selection. A missing list becomes an empty one, so
            // later code can call size() and isEmpty() without a null check whenever arguments
            // exist.
            selectedDepartments = getArguments().getParcelableArrayList("extra_department_list");
            if (selectedDepartments == null)
            {
                selectedDepartments = new ArrayList<>();
            }

            maxDepartments = getArguments().getInt("extra_max_departments", 0);
            // The hint may be null here, and updateHintText treats null the same as empty.
            hintText = getArguments().getString("extra_hint_text");
            getArguments().getInt("extra_department_selected_item_attribute_id", -1);
            if (!TextUtils.isEmpty(actionName)) {
                // An empty or missing name keeps the SEARCH_ONLY default.
                action = SearchDepartmentListActivity.DisplayMode.valueOf(actionName);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        try
        {
            // A failure during setup is logged rather than thrown, and rootView is still returned,
            // so the fragment shows whatever was set up before the failure.
            initViews();
        }
        catch (Exception exception)
        {
            logInfo(String.format("Class name : %1$s, %2$s", DepartmentSearchFragment.class.getName(), exception.getMessage()));
        }
        return rootView;
    }

    @Override
    public void onLoadData() throws Exception
    {

    }

    @Override
    public void onClick(View v)
    {
        super.onClick(v);
        if (v == doneButton)
        {
            if (selectionListener != null)
            {
                // The listener receives the fragment's own selectedDepartments list as it stands
                // at this moment.
                selectionListener.onSelectionConfirmed(selectedDepartments);
            }
            else
            {
                logInfo(String.format("%1$s is not Implemented!", SelectionListener.class.getName()));
            }
        }
    }

    /**
     * The host screen implements this interface to receive the final selection, both from the done
     * button and from single-pick mode.
     */
    public interface SelectionListener
    {
        void onSelectionConfirmed(ArrayList<Department> selectedDepartments);
    }

    public final void updateSelectionViews() throws Exception
    {
        if (selectedDepartments == null || selectedDepartments.isEmpty())
        {
            // INVISIBLE on the divider keeps its layout space, while the row and the button
            // collapse with GONE.
            recognizedUserList.setVisibility(View.GONE);
            doneButton.setVisibility(View.GONE);
            dividerView.setVisibility(View.INVISIBLE);
        }
        else
        {
            // The row is rebuilt from the current selection each time and given this fragment as
            // its callback.
            recognizedUserList.setDepartments(selectedDepartments, DepartmentSearchFragment.this);
            recognizedUserList.setVisibility(View.VISIBLE);
            doneButton.setVisibility(View.VISIBLE);
            dividerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onUpdateData() throws Exception
    {

    }

    public final void observeDepartmentList() throws Exception
    {
        viewModel.getDepartments().observe(getViewLifecycleOwner(), new Observer<List<Department>>()
        {
            @Override
            public void onChanged(List<Department> newDepartments)
            {
                try
                {
                    // The order matters: the old footer is removed before the new items are
                    // appended, and a footer is added back only while more pages remain. This
                    // keeps at most one footer, always at the end.
                    hideLoading();
                    // A result that arrives for page 0, or while refreshLayout.isRefreshing() is true,
                    // replaces the list. Any later page is appended to it.
                    if (refreshLayout.isRefreshing() || page == 0)
                    {
                        refreshLayout.setRefreshing(false);
                        departments.clear();
                    }
                    // Flags are set on the new items before they join the list, so already-picked
                    // departments appear selected on first draw.
                    markPickedDepartments(newDepartments);
                    departmentAdapter.removeLoadingFooter();
                    departments.addAll(newDepartments);

                    if (viewModel.isDepartmentsHasMore())
                    {
                        departmentAdapter.addLoadingFooter();
                    }

                    departmentAdapter.notifyDataSetChanged();
                }
                catch (Exception exception)
                {
                    logInfo(String.format("Class name : %1$s, %2$s", DepartmentSearchFragment.class.getName(), exception.getMessage()));
                }
            }
        });
    }

    public final void observeDepartmentError() throws Exception
    {
        viewModel.getError().observe(getViewLifecycleOwner(), new Observer<Throwable>()
        {
            @Override
            public void onChanged(Throwable error)
            {
                // Any refresh spinner is stopped before the error is shown, so a failed
                // pull-to-refresh does not keep spinning.
                refreshLayout.setRefreshing(false);
                showError(error);
            }
        });
    }

    public final void observeSearchError() throws Exception
    {
        viewModel.getSearchError().observe(getViewLifecycleOwner(), new Observer<Throwable>()
        {
            @Override
            public void onChanged(Throwable error)
            {
                try
                {
                    refreshLayout.setRefreshing(false);
                    // An error on the first search page clears results left from the previous
                    // query, so they are not shown for the new one.
                    if (searchPage==
                            0 && searchResults != null && !searchResults.isEmpty())
                    {
                        searchResults.clear();
                        searchAdapter.notifyDataSetChanged();
                    }

                    showError(error);
                    // The footer is removed only when results remain. After the clear above, a
                    // first-page failure leaves the list empty and skips this step.
                    if (searchAdapter != null && searchResults != null && !searchResults.isEmpty())
                    {
                        searchAdapter.removeLoadingFooter();
                    }
                }
                catch (Exception e)
                {
                    handleException(e);
                }
            }
        });
    }

    /**
     * An empty later page changes nothing: earlier results and any loading footer stay as they
     * are. Page 0 replaces the results, even when empty, and later pages append.
     */
    public final void observeSearchResults() throws Exception
    {
        viewModel.getSearchResults().observe(getViewLifecycleOwner(), new Observer<List<Department>>()
        {
            @Override
            public void onChanged(List<Department> newDepartments)
            {
                try
                {
                    // The condition lets page 0 through even when it is empty, so an empty first
                    // page still clears the previous query's results.
                    if (!newDepartments.isEmpty() || searchPage == 0)
                    {

                        searchAdapter.removeLoadingFooter();
                        // Pull-to-refresh stays off while search results are shown.
                        // onSearchTextChanged turns it back on when the query drops below two
                        // characters.
                        refreshLayout.setEnabled(false);
                        if (searchPage == 0)
                        {
                            searchResults.clear();
                        }
                        markPickedDepartments(newDepartments);
                        searchResults.addAll(newDepartments);
                        searchAdapter.notifyDataSetChanged();

                        if (viewModel.isContentHasMore())
                        {
                            searchAdapter.addLoadingFooter();
                        }
                    }
                }
                catch (Exception e)
                {
                    handleException(e);
                }
            }
        });
    }

    /**
     * Fetches again only when the relevant list is empty. With searchText "ab" and no search
     * results, search page 0 is requested again. With searchText "a" and no departments, the
     * department list restarts at page 0.
     */
    public void reloadDepartments()
    {
        if ((departments != null && departments.isEmpty() &&
                TextUtils.isEmpty(searchText)) ||
                (searchResults != null && searchResults.isEmpty()))
        {
            hideLoading();
            // The search branch is taken only for two or more trimmed characters. Anything shorter
            // reloads the department list instead.
            if (!TextUtils.isEmpty(searchText) && searchText.trim().length() >= 2)
            {
                searchPage = 0;
                viewModel.searchDepartments(searchText, searchPage);
            }
            else
            {
                page = 0;
                viewModel.fetchDepartments(page);
            }
        }
    }

    public void onSearchTextChanged(String search)
    {
        try
        {
            hideLoading();
            searchText = search;
            // Whitespace is trimmed before the length check, so a query of " a " counts as one
            // character. It clears the search and switches back to the department list.
            if (TextUtils.isEmpty(search.trim()) || search.trim().length() < 2)
            {
                searchResults.clear();
                searchAdapter.notifyDataSetChanged();
                // The loading indicators are hidden by passing LOADING_COMPLETED through
                // handleLoadState directly, without waiting for the view model.
                handleLoadState(LoadingState2.LOADING_COMPLETED);
                refreshLayout.setEnabled(true);
                searchList.setVisibility(View.GONE);
                departmentList.setVisibility(View.VISIBLE);
            }
            else
            {
                if (search.trim().length() >= 2)
                {
                    // Each new query restarts at page 0, so the first response replaces the old
                    // results in observeSearchResults. The untrimmed text is stored and sent to
                    // the view model.
                    searchPage = 0;
                    viewModel.searchDepartments(search, searchPage);
                    searchList.setVisibility(View.VISIBLE);
                    // The two lists swap visibility instead of sharing one adapter, so the
                    // department list keeps its loaded pages and scroll position while a search is
                    // shown.
                    departmentList.setVisibility(View.GONE);
                }
            }
        }
        catch (Exception e)
        {
            handleException(e);
        }
    }
}
