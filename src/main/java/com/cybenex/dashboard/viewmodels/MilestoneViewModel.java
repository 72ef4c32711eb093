/*
 * Fetches milestone lists, milestone search results and campaign lists through ApiService on the
 * io scheduler, then publishes them on the main thread to LiveData that the UI observes. Each load
 * call runs the same chain: a show-loading hook on subscribe, a hide hook when the source
 * terminates, a parse step that unwraps the BaseModel or throws, and onErrorReturn, which replaces
 * a failure with an empty list that the observers skip. The load calls store milestoneType before
 * the request because the parse steps read it to pick the wording of their error messages. Parsing
 * also updates hasNextPage for paging. Milestone and search failures are posted to the one
 * errorToast LiveData that getErrorLiveData exposes.
 */
package com.cybenex.dashboard.viewmodels;

import android.app.Application;

import androidx.lifecycle.MutableLiveData;

import app.base.InteractionViewModel;

import com.cybenex.base.BaseModel;
import com.cybenex.content.new_models.Campaign;
import com.cybenex.content.new_models.Content;
import com.cybenex.content.new_models.MilestoneData;
import com.cybenex.dashboard.newmodels.MilestoneRequestModel;
import com.cybenex.dashboard.newmodels.Sort;
import com.cybenex.deeplinking.DeepLinkHelper;
import com.cybenex.preferences.NewPreferenceHelper;

import io.reactivex.disposables.Disposable;

import app.errors.ErrorDisplayType;
import app.errors.MessageException;
import app.errors.WrappedException;


import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import locale.LocaleHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;

import app.upload.ApiService;
import app.upload.LoadingState2;

import io.reactivex.Observer;

import app.helpers.StringIds;

import io.reactivex.schedulers.Schedulers;

public class MilestoneViewModel extends InteractionViewModel {
    /**
     * The three sort selections are only stored and returned here; neither load method reads them
     * when it builds a request.
     */
    public Sort primarySort = null;
    public Sort secondarySort = null;
    public Sort tertiarySort = null;
    /**
     * Null until setSortList is called, and getSortList falls back to the locale default while it
     * stays null.
     */
    public ArrayList<Sort> sortList = null;
    /**
     * Set to true by parseContentResponse when the server reports failure; otherwise it changes
     * only through setResultsLoaded.
     */
    public boolean resultsLoaded = false;
    /**
     * Written at the start of loadMilestones and loadSearchResults, and read by the parse steps
     * when a response is parsed, to choose the milestone word in error messages.
     */
    public int milestoneType;
    /**
     * Updated only when a response is successful, has non-empty data and carries pagination; empty
     * or failed responses leave the previous value.
     */
    public boolean hasNextPage;

    public MilestoneViewModel(Application application) {
        super(application);
    }

    /**
     * Shared by loadMilestones and loadSearchResults, so both feed the same contentsLiveData; each
     * subscription's Disposable joins the inherited disposables collection.
     */
    public Observer<List<Content>> contentObserver = new Observer<List<Content>>() {

        @Override
        public void onSubscribe(Disposable d) {
            disposables.add(d);
        }

        @Override
        public void onNext(List<Content> contents) {
            // onErrorReturn emits an empty list after a failure, so skipping empty lists keeps the
            // previously published contents in the LiveData.
            if (!contents.isEmpty()) {
                contentsLiveData.postValue(contents);
            }
        }

        @Override
        public void onError(Throwable e) {
            // Errors that get past onErrorReturn are only logged and are not posted to any
            // LiveData.
            handleContentError(e);
        }

        @Override
        public void onComplete() {

        }
    };

    private void handleContentError(Throwable e) {
        logThrowable(e);
    }

    public MutableLiveData<List<Content>> contentsLiveData = new MutableLiveData<>();

    /**
     * Builds an integer query map. For example, filter id 3, type 2, offset 20, campaign id 0 and
     * sort filter 0 gives {filter=3, type=2, offset=20}. Because the offset is not 0, no LOADING
     * state is posted on subscribe.
     */
    public void loadMilestones(MilestoneData milestoneData, final int offset) {
        milestoneType = milestoneData.getType();
        HashMap<String, Integer> queryMap = new HashMap<>();
        queryMap.put("filter", milestoneData.getFilterId());
        queryMap.put("type", milestoneData.getType());
        queryMap.put("offset", offset);
        // A value of 0 means no campaign or sort filter, so that key is left out of the query
        // instead of being sent as 0.
        if (milestoneData.getMilestoneCampaignId() != 0) {
            queryMap.put("milestoneCampaignIds", milestoneData.getMilestoneCampaignId());
        }
        if (milestoneData.getSortFilter() != 0) {
            queryMap.put("sortFilter", milestoneData.getSortFilter());
        }
        // Parsing runs on the io thread inside map. A MessageException thrown there becomes a
        // stream error, which onErrorReturn wraps as an ERROR_VIEW WrappedException, posts to
        // errorToast and replaces with an empty list.
        ApiService.getInstance().getMilestoneList(queryMap)
                .doOnSubscribe((disposable) -> showMilestoneLoading(offset, disposable))
                .doOnTerminate(() -> hideMilestoneLoading())
                .map(listBaseModel -> parseContentResponse(listBaseModel))
                .onErrorReturn(throwable -> {
                    WrappedException wrappedException = new WrappedException(throwable,
                            ErrorDisplayType.ERROR_VIEW);
                    getMilestoneErrorLiveData().postValue(wrappedException);
                    return new ArrayList<Content>();
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(contentObserver);
    }

    public Sort getPrimarySort() {
        return primarySort;
    }

    /**
     * Follows the loadMilestones flow, but it sends a MilestoneRequestModel that carries search
     * text and criteria. Its empty or failed responses get the search wording from
     * parseSearchResponse.
     */
    public void loadSearchResults(final int offset, String query, int milestoneType, int searchCriteria, int campaignId, int sortFilter) {
        this.milestoneType = milestoneType;
        MilestoneRequestModel milestoneRequestModel = new MilestoneRequestModel();
        milestoneRequestModel.setOffset(offset);
        milestoneRequestModel.setType(milestoneType);
        milestoneRequestModel.setSearchText(query);
        milestoneRequestModel.setSearchCriteria(searchCriteria);
        // Campaign filtering only applies to anniversaries
        if (campaignId > 0) {
            if (milestoneType == DeepLinkHelper.CelebrationType.Anniversary.getValue()) {
                milestoneRequestModel.setCampaignIds(new int[] {campaignId});
            }
        }
        // A zero sortFilter leaves the model's sort filter unset.
        if (sortFilter != 0) {
            milestoneRequestModel.setSortFilter(sortFilter);
        }
        ApiService.getInstance().searchMilestones(milestoneRequestModel)
                .doOnSubscribe((disposable) -> showSearchLoading(offset, disposable))
                .doOnTerminate(() -> hideSearchLoading())
                .map(listBaseModel -> parseSearchResponse(listBaseModel))
                .onErrorReturn(throwable -> {
                    WrappedException wrappedException = new WrappedException(throwable,
                            ErrorDisplayType.ERROR_VIEW);
                    getSearchErrorLiveData().postValue(wrappedException);
                    return new ArrayList<Content>();
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(contentObserver);
    }

    public Sort getSecondarySort() {
        return secondarySort;
    }

    public Sort getTertiarySort() {
        return tertiarySort;
    }

    /**
     * Publishes campaigns into campaignsLiveData. campaignType is passed to showCampaignLoading as
     * that method's offset argument, so LOADING is posted on subscribe only when campaignType is
     * 0.
     */
    public void loadCampaigns(final int milestoneType, final int campaignType) {
        ApiService.getInstance().getCampaignAndMilestoneList(milestoneType, campaignType)
                .doOnSubscribe((disposable -> showCampaignLoading(campaignType, disposable)))
        .doOnTerminate(() -> hideCampaignLoading())
        .map(listBaseModel -> parseCampaignResponse(listBaseModel))
        // Failures fall back to an empty list without reporting an error
        .onErrorReturn(throwable -> {
                    return new ArrayList<>();
                })
               .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(campaignObserver);
    }

    /**
     * Returns the stored list when one has been set; otherwise it returns what LocaleHelper gives
     * as the default for the application context.
     */
    public ArrayList<Sort> getSortList() {
         if (sortList != null) {
             return sortList;
        } else {
            return LocaleHelper.getDefaultSortList(getApplication());
        }
    }

    public MutableLiveData<List<Campaign>> campaignsLiveData = new MutableLiveData<>();

    /**
     * Works like contentObserver but for campaigns: subscriptions join the inherited disposables,
     * empty lists are skipped and errors are only logged.
     */
    public Observer<List<Campaign>> campaignObserver = new Observer<List<Campaign>>() {
        @Override
        public void onSubscribe(Disposable d) {
            disposables.add(d);
        }

        @Override
        public void onNext(List<Campaign> campaigns) {
            if (!campaigns.isEmpty()) {
                campaignsLiveData.postValue(campaigns);
            }
        }

        @Override
        public void onError(Throwable e) {
            handleCampaignError(e);
        }

        @Override
        public void onComplete() {

        }
    };

    public MutableLiveData<List<Campaign>> getCampaignsLiveData() {
        return campaignsLiveData;
    }

    private void handleCampaignError(Throwable e) {
        logThrowable(e);
    }

    public MutableLiveData<List<Content>> getContentsLiveData() {
        return contentsLiveData;
    }

    /**
     * All three load methods post to this single surveyStatus LiveData, so requests that overlap
     * write LOADING and LOADING_COMPLETED into the same stream.
     */
    public MutableLiveData<LoadingState2> getLoadingState() {
        return surveyStatus;
    }

    /**
     * Milestone and search failures arrive here too, because the two private error getters below
     * return this same errorToast.
     */
    public MutableLiveData<Throwable> getErrorLiveData() {
        return errorToast;
    }

    private MutableLiveData<Throwable> getMilestoneErrorLiveData() {
        return errorToast;
    }

    private MutableLiveData<Throwable> getSearchErrorLiveData() {
        return errorToast;
    }

    public boolean isResultsLoaded() {
        return resultsLoaded;
    }

    public boolean hasNextPage() {
        return hasNextPage;
    }

    // The loading indicator is only shown for the first page
    public final void showMilestoneLoading(int offset, Disposable disposable) throws  Exception{
        if (offset == 0) {
            surveyStatus.postValue(LoadingState2.LOADING);
        }
    }

    /**
     * Posted when the request's source terminates, whatever the offset was, so later pages also
     * post LOADING_COMPLETED even though their start posted nothing.
     */
    public final void hideMilestoneLoading() throws  Exception{
        surveyStatus.postValue(LoadingState2.LOADING_COMPLETED);
    }

    /**
     * Applies the same first-page rule for loadSearchResults: only offset 0 posts LOADING.
     */
    public final void showSearchLoading(int offset, Disposable disposable) throws  Exception{
        if (offset == 0) {
            surveyStatus.postValue(LoadingState2.LOADING);
        }
    }

    public final void hideSearchLoading() throws  Exception{
        surveyStatus.postValue(LoadingState2.LOADING_COMPLETED);
    }

    public final void showCampaignLoading(int offset, Disposable disposable) throws  Exception{
        if (offset == 0) {
            surveyStatus.postValue(LoadingState2.LOADING);
        }
    }

    public final void hideCampaignLoading() throws  Exception{
        surveyStatus.postValue(LoadingState2.LOADING_COMPLETED);
    }

    /**
     * Applies the saved language to the application locale, then returns the data only for a
     * successful, non-empty response. Otherwise it returns null, which RxJava's map rejects as a
     * NullPointerException; onErrorReturn in loadCampaigns then turns that into an empty list.
     */
    public final List<Campaign> parseCampaignResponse(BaseModel<List<Campaign>> campaignBaseModel) throws Exception {
        LocaleHelper.setLocale(getApplication(), NewPreferenceHelper.getLanguage(getApplication()));

        if (campaignBaseModel.isSuccess() && campaignBaseModel.getData() != null && !campaignBaseModel.getData().isEmpty()) {
            return campaignBaseModel.getData();
        }
        return null;
    }

    /**
     * The locale is set first so that getString resolves in the saved language. On success with
     * data it returns the page. Otherwise it throws a MessageException built from
     * milestone_filter_error and a type word: new_hire for NEW_HIRE, anniversary_small for
     * Anniversary and a_birthday for any other type.
     */
    private List<Content> parseContentResponse(BaseModel<List<Content>> contentBaseModel) throws Exception {
        LocaleHelper.setLocale(getApplication(), NewPreferenceHelper.getLanguage(getApplication()));
        if (contentBaseModel.isSuccess()) {
            if (contentBaseModel.getData() != null && !contentBaseModel.getData().isEmpty()) {
                if (contentBaseModel.getPagination() != null) {
                    hasNextPage = contentBaseModel.getPagination().getNext();
                }
                return contentBaseModel.getData();
            } else {
                if (milestoneType == DeepLinkHelper.CelebrationType.NEW_HIRE.getValue()) {
                    throw new MessageException(getApplication().getResources().getString(StringIds.milestone_filter_error, getApplication().getResources().getString(StringIds.new_hire)), ErrorDisplayType.ERROR_VIEW);
                } else if (milestoneType == DeepLinkHelper.CelebrationType.Anniversary.getValue()) {
                    throw new MessageException(getApplication().getResources().getString(StringIds.milestone_filter_error, getApplication().getResources().getString(StringIds.anniversary_small)), ErrorDisplayType.ERROR_VIEW);
                } else {
                    throw new MessageException(getApplication().getResources().getString(StringIds.milestone_filter_error, getApplication().getResources().getString(StringIds.a_birthday)), ErrorDisplayType.ERROR_VIEW);
                }
            }
        } else {
            // Only this server-failure branch marks results as loaded; a successful but empty
            // response throws without changing the flag.
            resultsLoaded = true;
            if (milestoneType == DeepLinkHelper.CelebrationType.NEW_HIRE.getValue()) {
                throw new MessageException(getApplication().getResources().getString(StringIds.milestone_filter_error, getApplication().getResources().getString(StringIds.new_hire)), ErrorDisplayType.ERROR_VIEW);
            } else if (milestoneType == DeepLinkHelper.CelebrationType.Anniversary.getValue()) {
                throw new MessageException(getApplication().getResources().getString(StringIds.milestone_filter_error, getApplication().getResources().getString(StringIds.anniversary_small)), ErrorDisplayType.ERROR_VIEW);
            } else {
                throw new MessageException(getApplication().getResources().getString(StringIds.milestone_filter_error, getApplication().getResources().getString(StringIds.a_birthday)), ErrorDisplayType.ERROR_VIEW);
            }
        }
    }

    /**
     * Branches the same way as parseContentResponse, but its messages use
     * birthday_anniversary_search_common and it never changes resultsLoaded.
     */
    public final List<Content> parseSearchResponse(BaseModel<List<Content>> contentBaseModel) throws Exception {
        LocaleHelper.setLocale(getApplication(), NewPreferenceHelper.getLanguage(getApplication()));

        if (contentBaseModel.isSuccess()) {
            if (contentBaseModel.getData() != null && !contentBaseModel.getData().isEmpty()) {

                if (contentBaseModel.getPagination() != null) {
                    hasNextPage = contentBaseModel.getPagination().getNext();
                }
                return contentBaseModel.getData();
            } else {
                if (milestoneType == DeepLinkHelper.CelebrationType.NEW_HIRE.getValue()) {
                    throw new MessageException(getApplication().getResources().getString(StringIds.birthday_anniversary_search_common, getApplication().getResources().getString(StringIds.new_hire)), ErrorDisplayType.ERROR_VIEW);
                } else if (milestoneType == DeepLinkHelper.CelebrationType.Anniversary.getValue()) {
                    throw new MessageException(getApplication().getResources().getString(StringIds.birthday_anniversary_search_common, getApplication().getResources().getString(StringIds.anniversary_small)), ErrorDisplayType.ERROR_VIEW);
                } else {
                    throw new MessageException(getApplication().getResources().getString(StringIds.birthday_anniversary_search_common, getApplication().getResources().getString(StringIds.a_birthday)), ErrorDisplayType.ERROR_VIEW);
                }
            }
        } else {
            if (milestoneType == DeepLinkHelper.CelebrationType.NEW_HIRE.getValue()) {
                throw new MessageException(getApplication().getResources().getString(StringIds.birthday_anniversary_search_common, getApplication().getResources().getString(StringIds.new_hire)), ErrorDisplayType.ERROR_VIEW);
            } else if (milestoneType == DeepLinkHelper.CelebrationType.Anniversary.getValue()) {
                throw new MessageException(getApplication().getResources().getString(StringIds.birthday_anniversary_search_common, getApplication().getResources().getString(StringIds.anniversary_small)), ErrorDisplayType.ERROR_VIEW);
            } else {
                throw new MessageException(getApplication().getResources().getString(StringIds.birthday_anniversary_search_common, getApplication().getResources().getString(StringIds.a_birthday)), ErrorDisplayType.ERROR_VIEW);
            }
        }
    }

    public void setResultsLoaded(boolean resultsLoaded) {
        this.resultsLoaded = resultsLoaded;
    }

    public void setPrimarySort(Sort primarySort) {
        this.primarySort = primarySort;
    }

    public void setSecondarySort(Sort secondarySort) {
        this.secondarySort = secondarySort;
    }

    public void setTertiarySort(Sort tertiarySort) {
        this.tertiarySort = tertiarySort;
    }

    public void setSortList(ArrayList<Sort> sortList) {
        this.sortList = sortList;
    }
}
