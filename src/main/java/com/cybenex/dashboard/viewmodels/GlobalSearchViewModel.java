/*
 * Runs a unified global search and a product search, and turns both results into UnifiedFeed lists
 * posted to the one feedLiveData. Each request runs on the io scheduler, posts LOADING on
 * subscribe and LOADING_COMPLETED on completion to the inherited surveyStatus, is parsed on the io
 * thread and is observed on the main thread. Empty results raise a MessageException. Any error,
 * that one included, is posted by onErrorReturn to the inherited errorToast as a WrappedException
 * and replaced with an empty value the observers skip. searchGlobal stores searchType and
 * contentType first because the global parser reads them.
 */
package com.cybenex.dashboard.viewmodels;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonSyntaxException;
import com.cybenex.base.BaseModel;
import com.cybenex.content.new_models.Content;
import com.cybenex.content.viewmodels.ProductSearchRequestModel;
import com.cybenex.dashboard.newmodels.GlobalSearchRequestModel;
import com.cybenex.dashboard.newmodels.UnifiedFeed;
import com.cybenex.interactions.NewInteraction.models.InteractionDetailsModel;
import com.cybenex.network.processapi.PostProcessingEnabler;
import com.cybenex.preferences.NewPreferenceHelper;
import com.cybenex.socialfeed.models.socialfeeddetails.SocialFeedDataModel;

import app.base.InteractionViewModel;
import app.helpers.AppHelper;
import app.helpers.StringIds;
import locale.LocaleHelper;
import app.upload.ApiService;
import app.upload.LoadingState2;
import app.errors.ErrorDisplayType;
import app.errors.MessageException;
import app.errors.WrappedException;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class GlobalSearchViewModel extends InteractionViewModel {

    /**
     * Holds the Activity's application context rather than the Activity itself; it supplies the
     * string resources for error messages and is passed to UnifiedFeed and Content while items are
     * built.
     */
    public Context activity;
    /**
     * feedObserver and contentObserver post here only with non-empty lists, so a failed or empty
     * search leaves the previous results in place; product and global results overwrite each
     * other.
     */
    public MutableLiveData<ArrayList<UnifiedFeed>> feedLiveData;
    public MutableLiveData<List<Content>> contentLiveData = new MutableLiveData<>();


    /**
     * Both parsers set this from the pagination next flag; the global parser sets it even for an
     * empty page that is about to throw, and it keeps its old value when there is no pagination.
     */
    public boolean hasMore;


    public GlobalSearchViewModel(Application application, Activity activity) {
        super(application);

        this.activity = activity.getApplicationContext();

        feedLiveData = new MutableLiveData<ArrayList<UnifiedFeed>>();
        contentLiveData = new MutableLiveData<List<Content>>();



    }


    public final void onGlobalSubscribe(Disposable disposable) throws Exception {
        surveyStatus.postValue(LoadingState2.LOADING);
    }

    public final void onGlobalComplete() throws Exception {
        surveyStatus.postValue(LoadingState2.LOADING_COMPLETED);
    }

    /**
     * Runs inside map on the io thread. The Gson built here has the PostProcessingEnabler adapter
     * factory registered, so the typed models below are read through it. Each item's untyped data
     * is written back to a JSON tree and read again as the model its type names. With non-null
     * data the pagination and message are copied to a fresh model; null or empty data throws a
     * MessageException chosen by searchType and contentType.
     */
    public final BaseModel<ArrayList<UnifiedFeed>> parseGlobalSearchResponse(BaseModel<ArrayList<UnifiedFeed>> baseModel) throws Exception {

        String taggedPosts = getApplication().getResources().getString(StringIds.posts_lowercase);
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapterFactory(new PostProcessingEnabler());
        Gson gson = gsonBuilder.create();

        BaseModel<ArrayList<UnifiedFeed>> homeFeedResponseBaseModel = new BaseModel<>();

        if (baseModel.getData() != null) {
            if (baseModel.getPagination() != null) {
                hasMore = baseModel.getPagination().getNext();
                homeFeedResponseBaseModel.setPagination(baseModel.getPagination());

            }
            if (baseModel.getMessage() != null) {
                homeFeedResponseBaseModel.setMessage(baseModel.getMessage());
            }

            // An item is dropped, not failed, when it or its data is null, when its payload is not
            // a JSON object, or when parsing it throws, so a bad item never fails the page.
            // Example: three items whose second carries a JSON array as data give a two-item list.
            if (baseModel.getData() != null && !baseModel.getData().isEmpty()) {
                ArrayList<UnifiedFeed> data = new ArrayList<>();
                for (UnifiedFeed feedItem : baseModel.getData()) {
                    try {
                        if (feedItem != null) {
                            Object object = feedItem.getData();
                            if (object != null) {
                                JsonElement payloadObject = gson.toJsonTree(object);
                                if (payloadObject != null) {
                                    try {
                                        if (payloadObject.isJsonObject()) {
                                            UnifiedFeed unifiedFeed = new UnifiedFeed();
                                            // The type is matched ignoring case, so "Social" also
                                            // gives view type 8; a null type throws
                                            // NullPointerException, which the outer catch prints
                                            // before dropping the item.
                                            if (feedItem.getType().equalsIgnoreCase("social")) {
                                                SocialFeedDataModel socialDataModel = gson.fromJson(payloadObject, SocialFeedDataModel.class);
                                                unifiedFeed.setViewType(8);
                                                unifiedFeed.setSocialFeed(activity, socialDataModel);
                                            } else if (feedItem.getType().equalsIgnoreCase("survey")) {
                                                InteractionDetailsModel surveyDataModel = gson.fromJson(payloadObject, InteractionDetailsModel.class);
                                                unifiedFeed.setViewType(9);
                                                unifiedFeed.setSurveyDetails(surveyDataModel);
                                            } else {
                                                // Any type other than social or survey, including
                                                // unknown ones, is parsed as Content. prepare() runs
                                                // before the content is handed to setContent.
                                                Content content = gson.fromJson(payloadObject, Content.class);
                                                content.prepare(activity, true);
                                                unifiedFeed.setViewType(0);
                                                unifiedFeed.setContent(content, activity);
                                            }
                                            data.add(unifiedFeed);

                                        }
                                    } catch (JsonSyntaxException exception) {
                                        exception.printStackTrace();
                                    }

                                }
                            }
                        }

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }


                }
                // If every item was dropped the list is empty; it is still returned, feedObserver
                // then posts nothing and no error reaches errorToast.
                homeFeedResponseBaseModel.setData(data);

            } else {
                // Empty result: the message follows the searched type
                if (searchType == 0) {
                    // This branch and the two below compare searchType with the codes 0, 8 and 7.
                    // Example: searchType -1 with contentType 8 gets content_list_empty_message
                    // here because no code matches, while null data with the same values gets the
                    // social-feed message below.
                    throw new MessageException(activity.getResources().getString(StringIds.empty_search_message_content), ErrorDisplayType.ERROR_VIEW);
                }
                if (searchType == 8) {
                    throw new MessageException(activity.getResources().getString(StringIds.empty_search_message_social_feed), ErrorDisplayType.ERROR_VIEW);
                }
                if (searchType == 7) {
                    throw new MessageException(activity.getResources().getString(StringIds.empty_search_message_recognition), ErrorDisplayType.ERROR_VIEW);
                }

                throw new MessageException(activity.getResources().getString(StringIds.content_list_empty_message), ErrorDisplayType.ERROR_VIEW);
            }


        } else {
            // A search type of -1 leaves the message to the content type
            if (searchType == -1) {
                // Reached only with null data and searchType -1; contentType 8 and 4 share the
                // social-feed message, and unmatched values get the generic one.
                if (contentType == 0) {
                    throw new MessageException(activity.getResources().getString(StringIds.empty_search_message_content), ErrorDisplayType.ERROR_VIEW);
                }

                if (contentType == 8 || contentType == 4) {
                    throw new MessageException(activity.getResources().getString(StringIds.empty_search_message_social_feed), ErrorDisplayType.ERROR_VIEW);
                }
                if (contentType == 7) {
                    throw new MessageException(activity.getResources().getString(StringIds.empty_search_message_recognition), ErrorDisplayType.ERROR_VIEW);
                }

                throw new MessageException(activity.getResources().getString(StringIds.content_list_empty_message), ErrorDisplayType.ERROR_VIEW);

            } else if (searchType == AppHelper.FeedSection.CONTENT.getValue()) {
                throw new MessageException(activity.getResources().getString(StringIds.empty_search_message_content), ErrorDisplayType.ERROR_VIEW);
            } else if (searchType == AppHelper.FeedSection.SOCIAL.getValue()) {
                throw new MessageException(activity.getResources().getString(StringIds.empty_search_message_social_feed), ErrorDisplayType.ERROR_VIEW);
            } else if (searchType == AppHelper.FeedSection.RECOGNITION.getValue()) {
                throw new MessageException(activity.getResources().getString(StringIds.empty_search_message_recognition), ErrorDisplayType.ERROR_VIEW);
            } else {
                throw new MessageException(activity.getResources().getString(StringIds.content_list_empty_message), ErrorDisplayType.ERROR_VIEW);
            }
        }

        // Reached only with non-null, non-empty data; every other path throws before here.
        return homeFeedResponseBaseModel;
    }

    /**
     * The two type fields are written before subscribing because parseGlobalSearchResponse reads
     * them later on the io thread to pick its empty-result message. doOnComplete sits below
     * onErrorReturn, which ends a failed stream normally after its fallback, so LOADING_COMPLETED
     * is posted after failures too.
     */
    public void searchGlobal(GlobalSearchRequestModel globalSearchRequestModel, int searchType, int contentType) {
        this.searchType = searchType;
        this.contentType = contentType;
        ApiService.getInstance().searchUnifiedFeed(globalSearchRequestModel)
                .doOnSubscribe(this::onGlobalSubscribe)
                .map(this::parseGlobalSearchResponse)
                .onErrorReturn(new Function<Throwable, BaseModel<ArrayList<UnifiedFeed>>>() {

                    @Override
                    public BaseModel<ArrayList<UnifiedFeed>> apply(Throwable throwable) throws Exception {
                        // Every failure, including the MessageException for an empty result, is
                        // wrapped with ERROR_VIEW and passed to errorToast. The empty model returned
                        // here is ignored by feedObserver.
                        WrappedException exception = new WrappedException(throwable, ErrorDisplayType.ERROR_VIEW);
                        errorToast.postValue(exception);
                        return new BaseModel<>();
                    }
                })
                .doOnComplete(this::onGlobalComplete)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(feedObserver);
    }


    /**
     * Read-only view of feedLiveData, which both searches post to.
     */
    public LiveData<ArrayList<UnifiedFeed>> getFeeds() throws Exception {
        return feedLiveData;
    }


    public MutableLiveData<LoadingState2> getLoadingState() {
        return surveyStatus;
    }

    public boolean hasMore() {
        return hasMore;
    }

    /**
     * Observer for searchGlobal, called on the main thread. onNext forwards only a non-empty feed
     * list, so the empty fallback model from onErrorReturn changes nothing; onError only logs.
     */
    public Observer<BaseModel<ArrayList<UnifiedFeed>>> feedObserver = new Observer<BaseModel<ArrayList<UnifiedFeed>>>() {
        @Override
        public void onSubscribe(Disposable d) {

        }

        @Override
        public void onNext(BaseModel<ArrayList<UnifiedFeed>> unifiedFeedBaseModel) {


            if (unifiedFeedBaseModel != null && unifiedFeedBaseModel.getData() != null && !unifiedFeedBaseModel.getData().isEmpty()) {

                feedLiveData.postValue(unifiedFeedBaseModel.getData());
            }


        }

        @Override
        public void onError(Throwable e) {
            handleFeedError(e);
        }

        @Override
        public void onComplete() {

        }
    };


    private void handleFeedError(Throwable e) {

        logThrowable(e);

    }

    /**
     * Written only by searchGlobal and read only by parseGlobalSearchResponse; a product search
     * neither sets nor reads them.
     */
    public int searchType;
    public int contentType;
    public final void onProductSubscribe(Disposable disposable) throws Exception {
        surveyStatus.postValue(LoadingState2.LOADING);
    }

    public final void onProductComplete() throws Exception {
        surveyStatus.postValue(LoadingState2.LOADING_COMPLETED);
    }
    public MutableLiveData<Throwable> getErrorLiveData() {
        return errorToast;
    }
    /**
     * Passes the request's query, category, tags, sort, page size and page number as separate
     * arguments to productSearch. Loading, error fallback and completion follow the same order as
     * in searchGlobal, so LOADING_COMPLETED follows failures too. Results go through
     * contentObserver into feedLiveData.
     */
    public void searchProducts(ProductSearchRequestModel productSearchRequestModel) {
        ApiService.getInstance().productSearch(productSearchRequestModel.getQuery(),
                        productSearchRequestModel.getCategoryId(),
                        productSearchRequestModel.getTagIds(),
                        productSearchRequestModel.getSort(),
                        productSearchRequestModel.getPageSize(),
                        productSearchRequestModel.getPageNumber())
                .doOnSubscribe(this::onProductSubscribe)
                .map(this::parseContentResponse)
                .onErrorReturn(new Function<Throwable, List<Content>>() {
                    @Override
                    public List<Content> apply(Throwable throwable) throws Exception {
                        WrappedException exception = new WrappedException(throwable, ErrorDisplayType.ERROR_VIEW);

                        errorToast.postValue(exception);

                        // An empty list is returned instead of null because contentObserver.onNext
                        // calls isEmpty() without a null check.
                        return new ArrayList<Content>();
                    }
                })
                .doOnComplete(this::onProductComplete)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(contentObserver);

    }



    /**
     * Applies the language saved in preferences to the application before any resource is read. A
     * successful response with at least one item updates hasMore when pagination is present and
     * returns the data; an unsuccessful or empty response throws the generic
     * content_list_empty_message.
     */
    private List<Content> parseContentResponse(BaseModel<List<Content>> baseModel) throws Exception {

        LocaleHelper.applyLocale(getApplication(), NewPreferenceHelper.getLanguage(getApplication()));


        if (baseModel.isSuccess()) {

            if (baseModel.getData() != null && !baseModel.getData().isEmpty()) {
                if (baseModel.getPagination() != null) {
                    hasMore = baseModel.getPagination().getNext();
                }
                return baseModel.getData();

            } else {
                throw new MessageException(activity.getResources().getString(StringIds.content_list_empty_message), ErrorDisplayType.ERROR_VIEW);
            }

        } else {
            throw new MessageException(activity.getResources().getString(StringIds.content_list_empty_message), ErrorDisplayType.ERROR_VIEW);
        }

    }


    /**
     * Observer for searchProducts, called on the main thread. Each Content becomes a UnifiedFeed
     * with view type 0, the type global search also gives content, and the list is posted at once.
     * An empty list, including the failure fallback, posts nothing.
     */
    public Observer<List<Content>> contentObserver = new Observer<List<Content>>() {
        @Override
        public void onSubscribe(Disposable d) {

        }

        @Override
        public void onNext(List<Content> contents) {


            if (!contents.isEmpty()) {
                ArrayList<UnifiedFeed> unifiedFeeds = new ArrayList<>();
                for (int i = 0; i < contents.size(); i++) {
                    UnifiedFeed feed = new UnifiedFeed();
                    Content content = contents.get(i);
                    feed.setViewType(0);
                    feed.setContent(content, activity);
                    unifiedFeeds.add(feed);
                }
                feedLiveData.postValue(unifiedFeeds);
            }


        }

        @Override
        public void onError(Throwable e) {
            handleContentError(e);
        }

        @Override
        public void onComplete() {

        }
    };

    private void handleContentError(Throwable e) {
        logThrowable(e);

    }

}
