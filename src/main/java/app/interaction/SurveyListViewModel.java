/*
 * Loads a page of surveys for a menu and publishes it. The launch Bundle supplies either an
 * AppMenu, whose type, category ids and title shape the request and error text, or a ready survey
 * list that is posted at once. loadSurveys sends a parameter map to getInteractions, usually one
 * built by buildQueryParams. validateSurveys rejects empty results and records whether another
 * page exists, and interactionsObserver posts non-empty lists on the main thread. offset changes
 * only through setOffset.
 */
package app.interaction;

import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;

import com.cybenex.base.BaseModel;
import com.cybenex.dashboard.newmodels.menumodels.AppMenu;
import com.cybenex.interactions.NewInteraction.models.InteractionDetailsModel;

import app.base.InteractionViewModel;
import app.errors.DownloadException;
import app.errors.ErrorDisplayType;
import app.errors.WrappedException;
import app.helpers.StringIds;
import app.upload.ApiService;
import app.upload.LoadingState;
import app.upload.LoadingState2;

import io.reactivex.Observer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * ViewModel for the Survey List screen.
 * <p>
 * Features:
 * - Manages survey list data lifecycle and states
 * - Supports pagination with offset management
 * - Provides reactive data holders for UI updates
 * - Handles loading, error, and success states
 * - Extends InteractionViewModel for base functionality
 */
public class SurveyListViewModel extends InteractionViewModel {
    public MutableLiveData<LoadingState> stateLiveData = new MutableLiveData<>();
    public MutableLiveData<List<InteractionDetailsModel>> interactionsLiveData = new MutableLiveData<>();
    public MutableLiveData<Throwable> errorLiveData = new MutableLiveData<>();
    public MutableLiveData<LoadingState2> loadingState = new MutableLiveData<>();
    public AppMenu menu;
    public String menuTitle;
    /**
     * Set only from the survey_list bundle entry; loads do not update it.
     */
    public ArrayList<InteractionDetailsModel> surveys;
    /**
     * Updated from the response's pagination next flag. It keeps its previous value, false at
     * first, when a response has no pagination.
     */
    public boolean hasMore;
    public int offset = 0;

    public Observer<List<InteractionDetailsModel>> interactionsObserver = new Observer<List<InteractionDetailsModel>>() {
        public void onNext(List<InteractionDetailsModel> interactions) {
            // Empty lists, including the fallback emitted after an error, are dropped so
            // interactionsLiveData keeps its last value.
            if (!interactions.isEmpty()) {
                interactionsLiveData.postValue(interactions);
            }
        }

        public void onSubscribe(Disposable d) {
        }

        public void onError(Throwable e) {
            logThrowable(e);
        }

        public void onComplete() {
        }
    };

    public SurveyListViewModel(Application application, Bundle args) {
        super(application);
        if (args != null) {
            // app_menu takes precedence over survey_list. A menu entry is assumed non-null, since
            // its title is read straight away.
            if (args.containsKey("app_menu")) {
                menu = args.getParcelable("app_menu");
                menuTitle = menu.getTitle();
            } else if (args.containsKey("survey_list")) {
                surveys = args.getParcelableArrayList("survey_list");
                // postValue lets the preloaded list reach observers without a network call.
                interactionsLiveData.postValue(surveys);
            }
        }
    }

    /**
     * A null response, null data or an empty list all throw the same DownloadException, with the
     * empty_survey title, error-view display and no_forms_detail text formatted with menuTitle.
     */
    private List<InteractionDetailsModel> validateSurveys(BaseModel<ArrayList<InteractionDetailsModel>> baseModel) throws Exception {
        if (baseModel != null && baseModel.getData() != null) {
            if (baseModel.getData().isEmpty()) {
                throw new DownloadException(getApplication().getResources().getString(StringIds.empty_survey),
                        ErrorDisplayType.ERROR_VIEW, getApplication().getResources().getString(StringIds.no_forms_detail, menuTitle));
            } else {
                if (baseModel.getPagination() != null) {
                    hasMore = baseModel.getPagination().getNext();
                }
                return baseModel.getData();
            }
        } else {
            throw new DownloadException(getApplication().getResources().getString(StringIds.empty_survey),
                    ErrorDisplayType.ERROR_VIEW, getApplication().getResources().getString(StringIds.no_forms_detail, menuTitle));
        }
    }

    public String emptyMessageArg() {
        return menu != null && !TextUtils.isEmpty(menu.getTitle()) ? menu.getTitle() : "";
    }

    public MutableLiveData<LoadingState> getStateLiveData() {
        return stateLiveData;
    }

    public AppMenu getMenu() {
        return menu;
    }

    public ArrayList<Integer> getCategoryIds() {
        // Returns null when there is no menu, no options or no category id list.
        return (menu != null && menu.getOptions() != null && menu.getOptions().getCategoryIds() != null) ? menu.getOptions().getCategoryIds() : null;
    }

    public MutableLiveData<Throwable> getErrorLiveData() {
        return errorLiveData;
    }

    public void loadSurveys(Map<String, String> params) {
        ApiService.getInstance()
                .getInteractions(params)
                .doOnSubscribe(__ -> loadingState.postValue(LoadingState2.LOADING))
                .doFinally(() -> loadingState.postValue(LoadingState2.LOADING_COMPLETED))
                .map(this::validateSurveys)
                .onErrorReturn(t -> {
                    // Failures are shown in the error view; the empty list returned keeps the
                    // stream alive but is ignored by interactionsObserver.
                    errorLiveData.postValue(new WrappedException(t, ErrorDisplayType.ERROR_VIEW));
                    return new ArrayList<>();
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(interactionsObserver);
    }

    public MutableLiveData<List<InteractionDetailsModel>> getInteractionsLiveData() {
        return interactionsLiveData;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    /**
     * With no menu, or a type of 0, the map is empty. For example, type 3, offset 20 and category
     * ids 4 and 7 give type=3, offset=20 and categoryIds=4,7.
     */
    public Map<String, String> buildQueryParams() {
        Map<String, String> query = new HashMap<>();
        if (getMenuType() != 0) {
            // menu is non-null here, because getMenuType returns 0 without one.
            query.put("type", String.valueOf(menu.getType()));
            query.put("offset", String.valueOf(getOffset()));
            if (menu != null && menu.getOptions() != null && menu.getOptions().getCategoryIds() != null) {
                query.put("categoryIds", TextUtils.join(",", menu.getOptions().getCategoryIds()));
            }
        }
        return query;
    }

    public MutableLiveData<LoadingState2> getLoadingState() {
        return loadingState;
    }

    public ArrayList<InteractionDetailsModel> getSurveys() {
        return surveys;
    }

    public int getMenuType() {
        // 0 stands for no menu and makes buildQueryParams send no parameters.
        return menu != null ? menu.getType() : 0;
    }

    public boolean getHasMore() {
        return hasMore;
    }
}
