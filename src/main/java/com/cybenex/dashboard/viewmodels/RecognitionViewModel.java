/*
 * Loads the recognition feed for a screen and publishes it through LiveData. loadRecognitions zips
 * three API calls (featured items, the feed page and milestones) into one list. fetchRecognitions
 * loads only the feed and falls back to the database cache when offline on page 0. The map helpers
 * turn raw responses into Content lists and update the shared paging state: hasNext, cursor and
 * recognitionIds. Both loaders run on the io scheduler, deliver to the single listObserver on the
 * main thread, and report loading and errors through surveyStatus and errorToast, which are
 * inherited from InteractionViewModel.
 */
package com.cybenex.dashboard.viewmodels;

import app.base.InteractionViewModel;
import app.errors.ErrorDisplayType;
import app.errors.MessageException;
import app.errors.StorageException;
import app.errors.WrappedException;
import app.helpers.StringIds;
import app.upload.ApiService;
import app.upload.LoadingState2;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import androidx.lifecycle.MutableLiveData;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.google.gson.JsonSyntaxException;
import com.cybenex.app.model.CacheTabsModel;
import com.cybenex.base.BaseModel;
import com.cybenex.base.HENetworkApp;
import com.cybenex.content.new_models.Content;
import com.cybenex.content.new_models.HEFeaturedItem;
import com.cybenex.content.new_models.MilestoneData;
import com.cybenex.dashboard.newmodels.UnifiedFeed;
import com.cybenex.deeplinking.DeepLinkHelper;
import com.cybenex.network.processapi.PostProcessingEnabler;
import com.cybenex.room.AppDatabase;

import io.reactivex.Observable;
import io.reactivex.Observer;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import disposables.DisposableRegistry;

import io.reactivex.functions.Function3;

import locale.LocaleHelper;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class RecognitionViewModel extends InteractionViewModel {
    /**
     * Holds the latest non-empty list delivered by listObserver; empty results never overwrite it.
     */
    public MutableLiveData<List<Content>> contents = new MutableLiveData<>();
    public MutableLiveData<Boolean> refreshing = new MutableLiveData<>();
    /**
     * Holds the ids of the first ten (or fewer) feed items of the offset-0 page. mapFeedPage
     * rebuilds it and clears it when the feed data is null or empty.
     */
    public ArrayList<Integer> recognitionIds = new ArrayList<>();
    /**
     * Holds the posted date of the first feed item on the offset-0 page, set in mapFeedPage.
     */
    public String cursor;

    public Context activity;

    public RecognitionViewModel(Application application, Activity activity) {
        super(application);
        // Keeps only the application context, so the view model holds no reference to the Activity
        // it was created with.
        this.activity = activity.getApplicationContext();
    }

    public ArrayList<Integer> getRecognitionIds() {
        return recognitionIds;
    }

    public MutableLiveData<List<Content>> getContents() {
        return contents;
    }

    /**
     * Tells whether the server reports more pages. It is set from pagination in mapFeedItems and
     * mapFeedPage. It is forced to false when mapFeedPage gets null data, or when the cached list
     * is used offline.
     */
    public boolean hasNext;

    public MutableLiveData<Throwable> getErrors() {
        return errorToast;
    }

    public void loadRecognitions(int page, Integer since, Integer limit, ArrayList<Integer> recIds) {
        Observable<ArrayList<Content>> observable;

        // Each of the three sources replaces its own error with an empty BaseModel, so zip still
        // gets one value from each and one failing call does not drop the others' results.
        // Exceptions thrown by the map helpers, such as the StorageException for an empty page,
        // become that empty model too.
        Observable<BaseModel<ArrayList<Content>>> featuredObservable = ApiService.getInstance().getRecognitionFeedFeatured(3)
                .map(this::mapFeaturedItems)
                .onErrorReturn((throwable) -> {
                    return new BaseModel<>();
                });

        Observable<BaseModel<ArrayList<Content>>> newsFeedObservable = ApiService.getInstance().getRecognitionFeedFeed(page, since, limit, recIds)
                .map((baseModel) -> mapFeedPage(baseModel))
                .onErrorReturn((throwable) -> {
                    return new BaseModel<>();
                });

        Observable<BaseModel<ArrayList<Content>>> milestoneObservable = ApiService.getInstance().getMilestoneFeed(page, limit)
                .map((baseModel) -> mapMilestones(baseModel))
                .onErrorReturn((throwable) -> {
                    return new BaseModel<>();
                });

        //noinspection unchecked
        observable = Observable.zip(featuredObservable, newsFeedObservable.onErrorReturn((throwable) -> {
            return new BaseModel<>();
        }), milestoneObservable, new Function3<BaseModel<ArrayList<Content>>, BaseModel<ArrayList<Content>>, BaseModel<ArrayList<Content>>, ArrayList<Content>>() {
            @Override
            public ArrayList<Content> apply(BaseModel<ArrayList<Content>> featuredModel, BaseModel<ArrayList<Content>> feedModel, BaseModel<ArrayList<Content>> milestoneModel) throws Exception {
                // A model counts only when it and its data are non-null and non-empty, so the
                // empty list that mapFeaturedItems returns is skipped.
                boolean hasFeatured = featuredModel != null && featuredModel.getData() != null && !featuredModel.getData().isEmpty();
                boolean hasMilestones = milestoneModel != null && milestoneModel.getData() != null && !milestoneModel.getData().isEmpty();
                // Merges by precedence, inserting milestones and then featured items at index 0 of
                // the feed list. Example: featured [F], milestones [M1, M2] and feed [A, B] give
                // [F, M1, M2, A, B]. With no feed items, the milestone list gets the featured
                // items in front. Failing that, featured items are returned alone, and otherwise
                // an empty list. The lists are changed in place and returned.
                if (feedModel != null && feedModel.getData() != null && !feedModel.getData().isEmpty()) {
                    //unified feeds available
                    if (hasMilestones) {
                        // milestones available
                        feedModel.getData().addAll(0, milestoneModel.getData());
                    }
                    if (hasFeatured) {
                        //featured items available
                        feedModel.getData().addAll(0, featuredModel.getData());
                    }
                    return feedModel.getData();
                } else if (hasMilestones) {
                    if (hasFeatured) {
                        milestoneModel.getData().addAll(0, featuredModel.getData());
                    }
                    return milestoneModel.getData();
                } else if (hasFeatured) {
                    return featuredModel.getData();
                } else {
                    return new ArrayList<>();
                }
            }
        });

        // doOnSubscribe posts LOADING only for page 0. Because the source errors were turned into
        // values, the zipped stream completes and doOnComplete posts LOADING_COMPLETED.
        observable
                .doOnSubscribe(disposable -> {
                    showLoadingOnFirstPage(page, disposable);
                })
                .doOnComplete(() -> {
                    setLoadingCompleted();
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(listObserver);
    }

    /**
     * Prepares each non-null featured item with prepare(activity, true), then wraps all of them
     * into a single Content of content type 12, so the whole featured set is one list entry. A
     * null or unsuccessful response, or one with no data, yields a model holding an empty list
     * instead of throwing.
     */
    private BaseModel<ArrayList<Content>> mapFeaturedItems(BaseModel<ArrayList<HEFeaturedItem>> baseModel) throws Exception {
        if (baseModel == null || !baseModel.isSuccess()) {
            BaseModel<ArrayList<Content>> emptyModel = new BaseModel<>();
            emptyModel.setData(new ArrayList<>());
            return emptyModel;
        }
        if (baseModel != null && baseModel.getData() != null && !baseModel.getData().isEmpty()) {
            for (HEFeaturedItem item : baseModel.getData()) {
                if (item != null) {
                    item.prepare(activity, true);
                }
            }

            BaseModel<ArrayList<Content>> baseModelTemp = new BaseModel<>();
            ArrayList<Content> content = new ArrayList<>();
            Content modelContent = new Content();
            modelContent.setContentType(12);
            modelContent.setFeaturedItems(baseModel.getData());
            content.add(modelContent);
            baseModelTemp.setData(content);


            return baseModelTemp;
        }
        BaseModel<ArrayList<Content>> emptyModel = new BaseModel<>();
        emptyModel.setData(new ArrayList<>());
        return emptyModel;
    }

    public String getCursor() {
        return cursor;
    }

    public void fetchRecognitions(int page, Integer since, Integer limit, ArrayList<Integer> recIds) {
        // Unlike loadRecognitions, this fetches only the feed and maps it with mapFeedItems, which
        // leaves recognitionIds and cursor alone. It handles its own errors.
        Observable<ArrayList<Content>> observable = ApiService.getInstance().getRecognitionFeedFeed(page, since, limit, recIds)
                .map((baseModel) -> mapFeedItems(baseModel))
                .onErrorReturn((throwable) -> {
                    // offline on the first page falls back to the cached contents
                    if (LocaleHelper.isNetworkAvailable(HENetworkApp.getAppContext()) || page != 0) {
                        // When online, or on a later page, the error is posted and an empty list
                        // is returned. That empty list then reaches listObserver.onNext, which
                        // posts the empty state as well.
                        WrappedException wrappedException = new WrappedException(throwable, ErrorDisplayType.ERROR_VIEW);
                        errorToast.postValue(wrappedException);

                        return new ArrayList<>();
                    } else {
                        // hasNext is cleared before the cached list is returned, so getHasNext
                        // reports no further page.
                        this.hasNext = false;
                        return loadCachedContents();
                    }
                });

        observable
                .doOnSubscribe(disposable -> {
                    showLoadingOnRefresh(page, disposable);
                })
                .doOnComplete(() -> {
                    setLoadingCompleted();
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(listObserver);
    }

    /**
     * surveyStatus is inherited and carries the LOADING and LOADING_COMPLETED states posted by the
     * helpers below.
     */
    public MutableLiveData<LoadingState2> getLoadingState() {
        return surveyStatus;
    }

    public boolean getHasNext() {
        return hasNext;
    }

    /**
     * Shows the loading state when the first page is requested.
     * @param page requested page
     */
    public final void showLoadingOnFirstPage(int page, Object disposable) throws Exception {
        // Later pages post no LOADING state, only the completion at the end.
        if (page == 0) {
            surveyStatus.postValue(LoadingState2.LOADING);
        }
    }

    /**
     * Shows the loading state when the first page is requested.
     *
     * @param page requested page
     */
    public final void showLoadingOnRefresh(int page, Object disposable) throws Exception {
        // Applies the same page-0 rule as showLoadingOnFirstPage and is the variant
        // fetchRecognitions uses.
        if (page == 0) {
            surveyStatus.postValue(LoadingState2.LOADING);
        }
    }

    /**
     *  Marks loading as completed.
     */
    public final void setLoadingCompleted() throws Exception {
        // postValue is needed because doOnComplete sits before observeOn, so it runs on the io
        // thread rather than the main thread.
        surveyStatus.postValue(LoadingState2.LOADING_COMPLETED);
    }

    public final ArrayList<Content> loadCachedContents() {
        // Reads the cached tabs row on the calling thread, which in fetchRecognitions is the io
        // scheduler, because onErrorReturn runs upstream of observeOn.
        CacheTabsModel allCachedData = AppDatabase.getInstance(HENetworkApp.getAppContext()).cacheTabsDao().getCacheTabs();
        // A non-empty stored value is decoded with LocaleHelper.decode and parsed by Gson as
        // ArrayList<Content>; otherwise an empty list is returned.
        if (!"".equals(allCachedData.getRecognitionFeedList())) {
            Gson gson = new GsonBuilder().disableHtmlEscaping().create();
            Type type = new TypeToken<ArrayList<Content>>() {
            }.getType();
            ArrayList<Content> tabsList = new ArrayList<>();
            tabsList = gson.fromJson(LocaleHelper.decode(allCachedData.getRecognitionFeedList()), type);
            return tabsList;
        } else
            return new ArrayList<>();
    }

    /**
     * Throws StorageException with ERROR_LOG when the data is null or empty; in loadRecognitions
     * that becomes an empty model. Each milestone with at least one item gets category ALL and is
     * wrapped in its own Content. A failure on one milestone is logged and that milestone is
     * skipped.
     */
    public final BaseModel<ArrayList<Content>> mapMilestones(BaseModel<ArrayList<MilestoneData>> baseModel) throws Exception {
        BaseModel<ArrayList<Content>> baseModelContent = new BaseModel();

        if (baseModel.getData() == null) {
            String title = getApplication().getResources().getString(StringIds.empty_recognition);
            ErrorDisplayType errorDisplayType = ErrorDisplayType.ERROR_LOG;
            String message = getApplication().getResources().getString(StringIds.no_data_description_common, getApplication().getResources().getString(StringIds.recognitions));
            throw new StorageException(title, errorDisplayType, message);
        }
        if (baseModel.getData() == null || baseModel.getData().isEmpty()) {
            String title = getApplication().getResources().getString(StringIds.empty_recognition);
            ErrorDisplayType errorDisplayType = ErrorDisplayType.ERROR_LOG;
            String message = getApplication().getResources().getString(StringIds.no_data_description_common, getApplication().getResources().getString(StringIds.recognitions));
            throw new StorageException(title, errorDisplayType, message);
        }
        ArrayList<Content> contentImages = new ArrayList<>();
        for (MilestoneData milestoneData : baseModel.getData()) {
            if (milestoneData != null && milestoneData.getItems() != null && milestoneData.getItems().size() > 0) {
                try {
                    Content modelContent = new Content();
                    milestoneData.setCategory(DeepLinkHelper.Category.ALL.getValue());
                    modelContent.setMilestone(milestoneData);
                    contentImages.add(modelContent);
                } catch (Exception ex) {
                    logThrowable(ex);
                }
            }
        }
        baseModelContent.setData(contentImages);
        return baseModelContent;
    }

    /**
     * Turns a feed response into a flat Content list for fetchRecognitions. Null or empty data
     * throws MessageException, which the onErrorReturn in fetchRecognitions handles like a network
     * error. hasNext changes only when data is present and pagination is non-null.
     */
    public final ArrayList<Content> mapFeedItems(BaseModel<ArrayList<UnifiedFeed>> response) throws Exception {
        Gson gson = new GsonBuilder()
                .registerTypeAdapterFactory(new PostProcessingEnabler())
                .create();
        ArrayList<Content> list;
        if (response.getData() == null) {
            String title = getApplication().getResources().getString(StringIds.empty_message, getApplication().getResources().getString(StringIds.posts_lowercase));
            ErrorDisplayType errorDisplayType = ErrorDisplayType.ERROR_VIEW;
            throw new MessageException(title, errorDisplayType);
        } else if (response.getData() == null || response.getData().isEmpty()) {
            String title = getApplication().getResources().getString(StringIds.empty_message, getApplication().getResources().getString(StringIds.posts_lowercase));
            ErrorDisplayType errorDisplayType = ErrorDisplayType.ERROR_VIEW;
            throw new MessageException(title, errorDisplayType);
        } else {
            if (response.getPagination() != null) {
                hasNext = response.getPagination().getNext();
            }
            list = new ArrayList<>();
            // Each entry's data is turned into a JSON tree and parsed as Content only when isJsonObject()
            // holds. If one entry fails, it is logged and the rest still load.
            for (UnifiedFeed content : response.getData()) {
                if (content != null) {
                    try {
                        Object o = content.getData();
                        if (o != null) {
                            JsonElement object = gson.toJsonTree(o);
                            if (object != null) {
                                try {
                                    if (object.isJsonObject()) {
                                        list.add(gson.fromJson(object, Content.class));
                                    }
                                } catch (JsonSyntaxException ex) {
                                    logThrowable(ex);
                                }
                            }
                        }
                    } catch (Exception ex) {
                        logThrowable(ex);
                    }
                }
            }
        }
        return list;
    }


    /**
     * Serves loadRecognitions. It works like mapFeedItems, but returns a BaseModel that also
     * carries pagination and meta, formats each item's comments, and refreshes recognitionIds and
     * cursor from the first page.
     */
    public final BaseModel<ArrayList<Content>> mapFeedPage(BaseModel<ArrayList<UnifiedFeed>> response) throws Exception {
        Gson gson = new GsonBuilder()
                .registerTypeAdapterFactory(new PostProcessingEnabler())
                .create();
        BaseModel<ArrayList<Content>> baseModelContent = new BaseModel();

        ArrayList<Content> list;
        if (response.getData() == null) {
            // A null page clears hasNext and recognitionIds before throwing, so they no longer
            // describe an earlier page.
            this.hasNext = false;
            recognitionIds.clear();
            String title = getApplication().getResources().getString(StringIds.empty_recognition);
            ErrorDisplayType errorDisplayType = ErrorDisplayType.ERROR_VIEW;
            String message = getApplication().getResources().getString(StringIds.no_data_description_common, getApplication().getResources().getString(StringIds.recognitions));
            throw new StorageException(title, errorDisplayType, message);
        }
        if (response.getPagination() != null) {
            baseModelContent.setPagination(response.getPagination());
        }
        if (response.getMeta() != null) {
            baseModelContent.setMeta(response.getMeta());
        }
        if (response.getData() == null || response.getData().isEmpty()) {
            recognitionIds.clear();
            String title = getApplication().getResources().getString(StringIds.empty_recognition);
            ErrorDisplayType errorDisplayType = ErrorDisplayType.ERROR_VIEW;
            String message = getApplication().getResources().getString(StringIds.no_data_description_common, getApplication().getResources().getString(StringIds.recognitions));
            throw new StorageException(title, errorDisplayType, message);
        } else {
            if (response.getPagination() != null) {
                hasNext = response.getPagination().getNext();
            }
            list = new ArrayList<>();
            for (UnifiedFeed content : response.getData()) {
                if (content != null) {
                    try {
                        Object o = content.getData();
                        if (o != null) {
                            // Each item's data object goes through a JSON tree into Content.
                            // Elements that are not objects, such as arrays or primitives, are
                            // skipped.
                            JsonElement object = gson.toJsonTree(o);
                            if (object != null) {
                                try {
                                    if (object.isJsonObject()) {
                                        Content modelcontent = gson.fromJson(object, Content.class);
                                        // Comments are formatted here on the io thread, using the
                                        // application context. Null comments are skipped.
                                        if (modelcontent.getComments() != null && modelcontent.getComments().size() > 0) {
                                            for (int i = 0; i < modelcontent.getComments().size(); i++) {
                                                if (modelcontent.getComments().get(i) != null) {
                                                    modelcontent.getComments().get(i).formatText(activity, true);
                                                    modelcontent.getComments().get(i).formatTime(activity, true);
                                                }
                                            }
                                        }
                                        list.add(modelcontent);
                                    }
                                } catch (JsonSyntaxException ex) {
                                    logThrowable(ex);
                                }
                            }
                        }
                    } catch (Exception ex) {
                        logThrowable(ex);
                    }
                }
            }
        }
        // Only the offset-0 page resets recognitionIds and cursor. Example: 25 parsed items store
        // the ids of items 0 to 9, while 4 items store all 4. Only feed items count, because
        // featured and milestone entries are added later in the zip.
        if (list.size() > 0 && response.getPagination() != null && response.getPagination().getOffset() == 0) {
            try {
                recognitionIds.clear();
                List<Content> top10List = list.subList(0, list.size() < 10 ? list.size() : 10);
                if (top10List != null && top10List.size() > 0) {
                    for (int i = 0; i < top10List.size(); i++) {
                        recognitionIds.add(top10List.get(i).getId());
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // The cursor takes the posted date of the first feed item.
            cursor = list.get(0).getPostedDate();
        }
        baseModelContent.setData(list);
        return baseModelContent;
    }

    /**
     * One observer serves both loaders, and each subscription's Disposable is added to
     * DisposableRegistry.
     */
    public Observer<ArrayList<Content>> listObserver = new Observer<ArrayList<Content>>() {
        @Override
        public void onSubscribe(Disposable disposable) {
            DisposableRegistry.add(disposable);
        }

        @Override
        public void onNext(ArrayList<Content> model) {
            // An empty or null list leaves the previously published contents unchanged and reports
            // the empty state.
            if (model != null && !model.isEmpty()) {
                contents.postValue(model);
            } else {
            String title = getApplication().getResources().getString(StringIds.empty_recognition);
            ErrorDisplayType errorDisplayType = ErrorDisplayType.ERROR_VIEW;
            String message = getApplication().getResources().getString(StringIds.no_data_description_common, getApplication().getResources().getString(StringIds.recognitions));
            StorageException storageException = new StorageException(title, errorDisplayType, message);
            WrappedException wrappedException = new WrappedException(storageException, errorDisplayType);
            errorToast.postValue(wrappedException);
            }
        }

        @Override
        public void onError(Throwable e) {
            // Errors that reach this point are only logged; nothing is posted to errorToast.
            logThrowable(e);
        }

        @Override
        public void onComplete() {
        }
    };

    public void disposeRequests() {
        // Calls DisposableRegistry.clear on the registry that listObserver.onSubscribe adds every
        // subscription to.
        DisposableRegistry.clear();
    }

    @Override
    public void onCleared() {
        super.onCleared();
    }
}
