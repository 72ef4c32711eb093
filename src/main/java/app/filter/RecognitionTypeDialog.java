/*
 * Bottom sheet that pages recognition templates from RecognitionViewModel2 into a multi-select
 * list and returns the chosen ones to a RecognitionCallback. initViews builds the list around
 * allRecognitionTypes, which the adapter shares, registers the LiveData observers and requests
 * page 0. The scroll listener then asks for further pages while the view model reports more. Each
 * delivered page is merged into the shared list, and items whose id matches an earlier selection
 * are flagged as selected. bind must be called before the sheet is shown, to supply the callback
 * and any earlier selection.
 */
package app.filter;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.EndlessScrollListener;
import app.comments.RecognitionViewModel2;
import app.filter.callbacks.RecognitionCallback;
import app.recognition.RecognitionTypeAdapter;
import app.helpers.IdRes;
import app.helpers.LayoutIds;
import app.helpers.StringIds;
import app.helpers.StyleIds;
import theme.ThemeUtils;
import app.upload.LoadingState2;
import ui.support.DebouncedClickListener;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.cybenex.content.new_models.RecognitionTemplet;

import java.util.ArrayList;
import java.util.List;

public class RecognitionTypeDialog extends BottomSheetDialogFragment implements RecognitionTypeAdapter.RecognitionSelectionListener, View.OnClickListener {
    public View rootView;
    public RecognitionTypeAdapter adapter;
    public RecognitionCallback listener;
    public ArrayList<RecognitionTemplet> allRecognitionTypes;
    public boolean isLoading;
    /**
     * Zero-based index of the last page requested; it steps back by one when a later page fails.
     */
    public int pageNumber;
    /**
     * Passed with every page request and never changed here.
     */
    public Integer pageCount = 0;
    public RecognitionViewModel2 viewModel;
    public RecyclerView recognitionList;
    public ProgressBar loadingIndicator;
    public RelativeLayout emptyState;
    public TextView tryAgainButton,connectivityDesc,connectivityTitle;
    /**
     * Current selection: seeded by bind, replaced by the adapter through onSelectionChanged and
     * emptied by Clear.
     */
    public List<RecognitionTemplet> selectedTypes;
    public TextView clearButton,titleText,doneButton;
    public AppCompatImageView backButton;
    private void initViews(View view) {
        viewModel = new ViewModelProvider(this).get(RecognitionViewModel2.class);
        doneButton=view.findViewById(IdRes.btnDone);
        emptyState=view.findViewById(IdRes.rlEmptyState);
        tryAgainButton=view.findViewById(IdRes.tvTryAgain);
        connectivityDesc=view.findViewById(IdRes.tvConnectivityDesc);
        connectivityTitle=view.findViewById(IdRes.tvConnectivityTitle);
        connectivityTitle.setText(getResources().getString(StringIds.no_recognition_type_available));
        emptyState.setVisibility(View.GONE);
        loadingIndicator = view.findViewById(IdRes.loadingIndicator);
        doneButton.setOnClickListener(new DebouncedClickListener(this));

        ThemeUtils.applyFilledStyle(doneButton, ThemeUtils.getThemeColor(getContext()), ThemeUtils.getThemeTextColor(getContext()));

        backButton=view.findViewById(IdRes.ivBack);
        backButton.setOnClickListener(new DebouncedClickListener(this));
        clearButton=view.findViewById(IdRes.tvClear);
        titleText=view.findViewById(IdRes.tvTitle);
        titleText.setText(getResources().getString(StringIds.by_Recognition_type));
        clearButton.setOnClickListener(new DebouncedClickListener(this));
        recognitionList = view.findViewById(IdRes.rvRecognitionType);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recognitionList.setLayoutManager(
                layoutManager);
        // The adapter holds this same list, so the observers update the display by changing it and
        // calling notifyDataSetChanged.
        allRecognitionTypes = new ArrayList<>();
        adapter = new RecognitionTypeAdapter(this,allRecognitionTypes);
        recognitionList
                .setAdapter(adapter);
        recognitionList.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore() {
                // Advances the page before requesting it; for example, after page 0 the next
                // request is page 1.
                pageNumber++;
                viewModel.loadFilteredRecognitionTypes(pageNumber,pageCount);
            }

            @Override
            public void onReachedTop() {

            }

            @Override
            public void onLeftTop() {

            }

            @Override
            public boolean hasMore() {
                // Paging stops once the view model reports no further pages.
                return viewModel.getHasMoreRecognitionTypes();
            }

            @Override
            public void onScrollIdle() {

            }

            @Override
            public void onScrollDragging() {

            }
        });
        // The spinner stays visible until the first page or an error arrives; the observers are
        // registered before the first request.
        loadingIndicator.setVisibility(View.VISIBLE);
        observeRecognitionTypes();
        observeStatus();
        observeErrors();
        viewModel.loadFilteredRecognitionTypes(pageNumber,pageCount);
        tryAgainButton.setOnClickListener(this::onClick);

    }
    private void observeErrors() {

        viewModel.getViewErrorLiveData().observe(this, new Observer<Throwable>() {
            @Override
            public void onChanged(Throwable throwable) {
                // If the first page fails, the empty state replaces the spinner. For a later page
                // the counter steps back: a failed page 3 returns pageNumber to 2, so the next
                // scroll asks for page 3 again.
                isLoading = false;

                if (pageNumber == 0) {
                    if (allRecognitionTypes != null) {
                        emptyState.setVisibility(View.VISIBLE);
                        loadingIndicator.setVisibility(View.GONE);

                    }
                } else {
                    pageNumber--;
                }
            }
        });
    }
    private void observeStatus() throws NullPointerException {
        viewModel.getLoadingState().observe(this, new Observer<LoadingState2>() {
            @Override
            public void onChanged(LoadingState2 loadingState) {


            }
        });
    }
    private void observeRecognitionTypes() {
        viewModel.getRecognitionTypes().observe(this, new Observer<List<RecognitionTemplet>>() {
            @Override
            public void onChanged(List<RecognitionTemplet> recognitionTemplets) {
                try{
                    isLoading = false;
                    emptyState.setVisibility(View.GONE);
                    // Page 0 replaces the list instead of appending to it, so reloading the first
                    // page does not duplicate entries.
                    if (pageNumber == 0) {
                        if (allRecognitionTypes != null) {
                            allRecognitionTypes.clear();
                            loadingIndicator.setVisibility(View.GONE);
                        }
                    }
                    // Mark the loaded types that were already selected
                    if(selectedTypes!=null &&selectedTypes.size()>0){
                        // Nested scan over the selection and the new page: with 2 chosen and 20
                        // loaded that is 40 id comparisons, and each match is flagged before the
                        // items are added.
                        for(int i=0;i<selectedTypes.size();i++){
                            for(int j=0;j<recognitionTemplets.size();j++){
                                if(selectedTypes.get(i).getId()==recognitionTemplets.get(j).getId()){
                                    recognitionTemplets.get(j).setSelected(true);
                                }
                            }
                        }
                    }
                    // Each page expands the sheet again so the longer list is visible; rootView is
                    // set in onViewCreated.
                    View bottomSheetInternal = (View) rootView.getParent();
                    BottomSheetBehavior.from(bottomSheetInternal).setState(BottomSheetBehavior.STATE_EXPANDED);


                    allRecognitionTypes.addAll(recognitionTemplets);

                    // Clear also attaches the adapter again; this check avoids resetting it when
                    // it is already attached.
                    if (recognitionList.getAdapter() != adapter) {
                        recognitionList.setAdapter(adapter);
                    }
                    adapter.notifyDataSetChanged();
                    doneButton.setVisibility(View.VISIBLE);
                    clearButton.setVisibility(View.VISIBLE);
                }catch (Exception e){
                    Log.e("","exceptions");
                }



            }
        });
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, StyleIds.BottomSheetDialogStyle);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = view;
        // The inflated view's parent is the sheet container; setting it to expanded opens the
        // sheet at full height.
        View bottomSheetInternal = (View) view.getParent();
        BottomSheetBehavior.from(bottomSheetInternal).setState(BottomSheetBehavior.STATE_EXPANDED);

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                   Bundle savedInstanceState) {

        View view = inflater.inflate(LayoutIds.filter_recongition_type_fragment, container,
                false);
        initViews(view);
        return view;
    }

    /**
     * Must be called before the sheet is shown: the selection is read as pages arrive, and the
     * listener is used on Done or Back.
     */
    public void bind(RecognitionCallback listener, List<RecognitionTemplet> selectedTypes) {
        this.listener = listener;
        this.selectedTypes =selectedTypes;
    }



    @Override
    public void onSelectionChanged(List<RecognitionTemplet> selectedTypes) {
        // Both branches store the list and keep Done visible, so an empty selection can also be
        // confirmed.
        if(selectedTypes!=null && selectedTypes.size()>0){
            this.selectedTypes =selectedTypes;
            doneButton.setVisibility(View.VISIBLE);
        }
        else {
            this.selectedTypes =selectedTypes;
            doneButton.setVisibility(View.VISIBLE);
        }

    }



    @Override
    public void onClick(View v) {
        // Try again requests the current pageNumber again; it is registered directly in initViews,
        // without debouncing.
        if (v == tryAgainButton) {
            viewModel.loadFilteredRecognitionTypes(pageNumber,pageCount);
        } else if(v==doneButton) {
            dismiss();
            listener.onRecognitionTypesSelected(selectedTypes);
        }
        if(v== backButton){
            dismiss();
            listener.onRecognitionTypesSelected(selectedTypes);
        }
        if(v== clearButton){
            // Clear empties the selection and unflags every loaded item, then attaches the adapter
            // again and redraws; the sheet stays open.
            selectedTypes= new ArrayList<>();
            if(adapter!=null){
                for(int i=0;i<allRecognitionTypes.size();i++){
                    if(allRecognitionTypes.get(i).isSelected()){
                        allRecognitionTypes.get(i).setSelected(false);
                    }
                }
                recognitionList.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
        }
    }
}
