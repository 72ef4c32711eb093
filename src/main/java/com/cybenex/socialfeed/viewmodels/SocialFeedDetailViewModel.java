/*
 * Loads one social feed post and sends like, bookmark and flag requests for it, exposing each
 * result through its own LiveData. Every request is an RxJava chain built on ApiService: it
 * subscribes on the io scheduler, checks the reply with one of the validate methods, and delivers
 * on the main thread. Failures in the fetch, load, like and bookmark requests go to the inherited
 * errorToast stream; failures in the flag request are only logged. The fetch, flag and load
 * requests report progress on the inherited surveyStatus; the like and bookmark requests report
 * none. Like and bookmark failures undo the change on the caller's own item and post it back.
 */
package com.cybenex.socialfeed.viewmodels;

import app.base.InteractionViewModel;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.cybenex.base.BaseModel;
import com.cybenex.content.new_models.Request.BookmarkRequest;
import com.cybenex.content.new_models.Request.FlagRequest;
import com.cybenex.socialfeed.models.socialfeeddetails.SocialFeedDataModel;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;

import java.util.Map;
import java.util.concurrent.Callable;

import io.reactivex.disposables.Disposable;

import com.cybenex.R;

import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import org.json.JSONObject;

import app.upload.ApiService;
import app.upload.JsonConverter;
import app.upload.LoadingState2;

import com.cybenex.content.new_models.Request.LikeRequest;

import app.errors.AppException;
import app.errors.ErrorDisplayType;
import app.errors.MessageException;
import app.errors.WrappedException;

import io.reactivex.schedulers.Schedulers;

import io.reactivex.android.schedulers.AndroidSchedulers;

public class SocialFeedDetailViewModel extends InteractionViewModel {
    /**
     * The same Application that is handed to the superclass constructor.
     */
    public Application application;
    /**
     * Kept for its resources and as the context passed to expandText. Every validator calls
     * activity.getResources(), so it must not be null.
     */
    public Context activity;

    /**
     * The activity argument must not be null, because its application context is read here.
     */
    public SocialFeedDetailViewModel(Application application, Activity activity, Bundle bundle) {
        super(application);
        this.application = application;
        detailResult = new MutableLiveData<>();
        detailData = new MutableLiveData<>();
        updateData = new MutableLiveData<>();
        bookmarkData = new MutableLiveData<>();
        flagData = new MutableLiveData<>();
        // Keeps the application context, not the Activity, so this ViewModel holds no reference to
        // the Activity.
        this.activity = activity.getApplicationContext();
    }

    /**
     * Posted only by loadObserver, and only for a reply that passed the validation and the
     * observer's own success and data checks.
     */
    public MutableLiveData<BaseModel<SocialFeedDataModel>> detailResult;
    /**
     * Filled by fetchFeedDetail with the post as returned, without expandText.
     */
    public MutableLiveData<SocialFeedDataModel> detailData;
    /**
     * Gets the server's copy of the post after a like succeeds, or the caller's item with its like
     * undone after a failure.
     */
    public MutableLiveData<SocialFeedDataModel> updateData;
    /**
     * Gets the server's copy after a bookmark succeeds, or the caller's item with its saved flag
     * undone after a failure.
     */
    public MutableLiveData<SocialFeedDataModel> bookmarkData;
    /**
     * Posted only when a flag request returns data; flag failures are logged and never reach this
     * stream.
     */
    public MutableLiveData<SocialFeedDataModel> flagData;

    /**
     * Hands observers a read-only LiveData view of the mutable field.
     */
    public LiveData<BaseModel<SocialFeedDataModel>> getDetailResult() {
        return detailResult;
    }

    public LiveData<SocialFeedDataModel> getBookmarkData() {
        return bookmarkData;
    }

    public LiveData<SocialFeedDataModel> getUpdateData() {
        return updateData;
    }

    /**
     * Returns the mutable field; fetchObserver posts to detailData through this getter.
     */
    public MutableLiveData<SocialFeedDataModel> getDetailData() {
        return detailData;
    }

    public MutableLiveData<SocialFeedDataModel> getFlagData() {
        return flagData;
    }

    /**
     * feedData must not be null; only its id is sent, as a string, with an empty query map.
     */
    public void fetchFeedDetail(SocialFeedDataModel feedData) {
        // On subscribe the chain posts LOADING. validateUpdateResponse turns a null, unsuccessful
        // or data-less reply into an AppException. onErrorReturn turns that exception, or a
        // network error, into an ERROR_TOAST post plus an empty model. Because the error is
        // replaced by an item, doOnComplete posts LOADING_COMPLETED after failures as well as
        // after successes. Results are handed to fetchObserver on the main thread.
        ApiService.getInstance()
                .getSocialFeedDetails(String.valueOf(feedData.getId()), new java.util.HashMap<>())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        // Uses postValue because subscribeOn(io) can run this hook off the main
                        // thread, where setValue is not allowed.
                        surveyStatus.postValue(LoadingState2.LOADING);
                    }
                })
                .map((Function<BaseModel<SocialFeedDataModel>, BaseModel<SocialFeedDataModel>>) this::validateUpdateResponse)
                .onErrorReturn(new Function<Throwable, BaseModel<SocialFeedDataModel>>() {
                    @Override
                    public BaseModel<SocialFeedDataModel> apply(Throwable throwable) throws Exception {
                        WrappedException wrappedException = new WrappedException(
                                throwable, ErrorDisplayType.ERROR_TOAST);
                        errorToast.postValue(wrappedException);
                        // Emitting a fresh model in place of the error keeps fetchObserver.onError
                        // from being called; fetchObserver posts nothing for this model while its
                        // data is null.
                        return new BaseModel<>();
                    }
                })
                .doOnComplete(new Action() {
                    @Override
                    public void run() throws Exception {
                        surveyStatus.postValue(LoadingState2.LOADING_COMPLETED);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(fetchObserver);
    }

    /**
     * isLiked is the state being requested. feedData is the caller's item; it is changed in place
     * only when the request fails.
     */
    public void updateFeed(SocialFeedDataModel feedData, boolean isLiked) {
        LikeRequest updateRequest = new LikeRequest();
        updateRequest.setLike(isLiked);
        // The subscribe and complete hooks are empty, so a like posts no loading state.
        // validateResponse runs before observeOn, so its checks and expandText are not moved to
        // the main thread. Any network or validation error becomes an ERROR_TOAST post plus an
        // empty model.
        ApiService.getInstance()
                .likePost(feedData.getId(), updateRequest)
                .doOnSubscribe(disposable -> onBookmarkSubscribed(disposable))
                .doOnComplete(() -> onBookmarkCompleted())
                .subscribeOn(Schedulers.io())
                .map((Function<BaseModel<SocialFeedDataModel>, BaseModel<SocialFeedDataModel>>) this::validateResponse)
                .onErrorReturn(new Function<Throwable, BaseModel<SocialFeedDataModel>>() {
                    @Override
                    public BaseModel<SocialFeedDataModel> apply(Throwable throwable) throws Exception {
                        WrappedException wrappedException = new WrappedException(
                                throwable, ErrorDisplayType.ERROR_TOAST);
                        errorToast.postValue(wrappedException);
                        // If this empty model carries no data, onNext takes its else branch and
                        // reverts the caller's item.
                        return new BaseModel<>();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseModel<SocialFeedDataModel>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(BaseModel<SocialFeedDataModel> socialFeedDataModelBaseModel) {
                        // On success the server's object is posted and feedData itself is left
                        // untouched.
                        if (socialFeedDataModelBaseModel.getData() != null) {
                            updateData.postValue(socialFeedDataModelBaseModel.getData());
                        } else {
                            // The request failed: restore the previous state on the local item
                            feedData.setLikeInProgress(false);
                            // Worked example: a request with isLiked true fails, so the item is
                            // set back to not liked.
                            feedData.setLiked(!isLiked);
                            // Posts the same object the caller passed in, so observers receive
                            // that instance again with its reverted state.
                            updateData.postValue(feedData);
                        }

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Empty hook used as the like request's doOnSubscribe, as is onBookmarkCompleted for
     * doOnComplete.
     */
    public static void onBookmarkSubscribed(Disposable disposable) throws Exception {

    }

    public static void onBookmarkCompleted() throws Exception {

    }

    /**
     * Same pattern as updateFeed, for the bookmark state. Its validator also runs expandText
     * on the returned post.
     */
    public void bookmarkFeed(SocialFeedDataModel feedData, boolean bookmark) {
        // bookmark is the saved state being requested.
        BookmarkRequest bookmarkRequest = new BookmarkRequest();
        bookmarkRequest.setBookmarked(bookmark);

        // The flag hooks attached here are empty, so a bookmark posts no loading state. Errors
        // become an ERROR_TOAST post plus an empty model.
        ApiService.getInstance()
                .bookmarkPost(feedData.getId(), bookmarkRequest)
                .doOnSubscribe(disposable -> onFlagSubscribed(disposable))
                .doOnComplete(() -> onFlagCompleted())
                .subscribeOn(Schedulers.io())
                .map((Function<BaseModel<SocialFeedDataModel>, BaseModel<SocialFeedDataModel>>) this::validateToastResponse)
                .onErrorReturn(new Function<Throwable, BaseModel<SocialFeedDataModel>>() {
                    @Override
                    public BaseModel<SocialFeedDataModel> apply(Throwable throwable) throws Exception {
                        WrappedException wrappedException = new WrappedException(
                                throwable, ErrorDisplayType.ERROR_TOAST);
                        errorToast.postValue(wrappedException);
                        return new BaseModel<>();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseModel<SocialFeedDataModel>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(BaseModel<SocialFeedDataModel> socialFeedDataModelBaseModel) {
                        if (socialFeedDataModelBaseModel.getData() != null)
                            bookmarkData.postValue(socialFeedDataModelBaseModel.getData());
                        else {
                            // The request failed: restore the previous state on the local item
                            feedData.setLikeInProgress(false);
                            // Worked example: a request with bookmark true fails, so
                            // setSaved(false) restores the earlier state.
                            feedData.setSaved(!bookmark);
                            bookmarkData.postValue(feedData);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    public static void onFlagSubscribed(Disposable disposable) throws Exception {

    }

    public static void onFlagCompleted() throws Exception {

    }

    /**
     * comment may be null or empty; postId is the id of the post being flagged.
     */
    public void flagFeed(String comment, int postId) {

        // The FlagRequest is built by fromCallable at subscription time, on the io scheduler, and
        // flatMap sends it. There is no onErrorReturn, so a JSON, network or validation error ends
        // in flagObserver.onError, which only logs it. doOnTerminate posts LOADING_COMPLETED on
        // both success and error.
        Observable.fromCallable(buildFlagRequestCallable(comment))
                .flatMap(jsonRequest -> requestFlag(postId, jsonRequest))
                .doOnSubscribe(disposable -> onLoadingStarted(disposable))
                .map((Function<BaseModel<SocialFeedDataModel>, BaseModel<SocialFeedDataModel>>) this::validateResponse)
                .doOnTerminate(() -> onLoadingFinished())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(flagObserver);
    }

    /**
     * Unlike fetchFeedDetail, the post id is a string and the caller supplies the query
     * parameters.
     */
    public void loadFeedDetail(String socialPostId, Map<String, String> detailsParams) {
        // validateDataResponse raises a MessageException for ERROR_VIEW. onErrorReturn wraps any
        // error with ERROR_VIEW and posts it to errorToast. doOnComplete then also runs after
        // failures.
        ApiService.getInstance()
                .getSocialFeedDetails(socialPostId, detailsParams)
                .doOnSubscribe(disposable -> onDetailLoadingStarted(disposable))
                .map((Function<BaseModel<SocialFeedDataModel>, BaseModel<SocialFeedDataModel>>) this::validateDataResponse)
                .onErrorReturn(new Function<Throwable, BaseModel<SocialFeedDataModel>>() {
                    @Override
                    public BaseModel<SocialFeedDataModel> apply(Throwable throwable) throws Exception {
                        WrappedException wrappedException = new WrappedException(
                                throwable, ErrorDisplayType.ERROR_VIEW);
                        errorToast.postValue(wrappedException);
                        // loadObserver posts this model only if it reports success and has data.
                        return new BaseModel<>();

                    }
                })
                .doOnComplete(() -> onDetailLoadingFinished())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(loadObserver);
    }

    /**
     * Static, so flatMap can call it without the instance.
     */
    public static ObservableSource<BaseModel<SocialFeedDataModel>> requestFlag(int postId, FlagRequest jsonRequest) throws Exception {
        return ApiService.getInstance()
                .flagPost(postId, jsonRequest);
    }

    /**
     * The JSONObject is created when the callable is built but filled only when fromCallable calls
     * it. Each flagFeed call builds its own object.
     */
    public final Callable<FlagRequest> buildFlagRequestCallable(String comment) {
        JSONObject jsonObject = new JSONObject();
        return () -> buildFlagRequest(comment, jsonObject);
    }

    public static FlagRequest buildFlagRequest(String comment, JSONObject jsonObject) throws Exception {
        // TextUtils.isEmpty is true for null and for "", so in both cases the request carries no
        // comment key, only flagged and type.
        if (!TextUtils.isEmpty(comment))
            jsonObject.put("comment", comment);

        jsonObject.put("flagged", true);
        jsonObject.put("type", 1);

        // The JSON text is turned into a FlagRequest through JsonConverter; a mapping failure is
        // thrown into the flag chain.
        return JsonConverter.getInstance().fromJson(jsonObject.toString(), FlagRequest.class);
    }

    /**
     * A single field observer, shared by every flagFeed call.
     */
    public Observer<BaseModel<SocialFeedDataModel>> flagObserver = new
            Observer<BaseModel<SocialFeedDataModel>>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(BaseModel<SocialFeedDataModel> socialDataModelBaseModel) {
                    // Guards against both a null model and a model with null data before posting.
                    if (socialDataModelBaseModel != null && socialDataModelBaseModel.getData() != null)
                        getFlagData().postValue(socialDataModelBaseModel.getData());
                }

                @Override
                public void onError(Throwable e) {
                    // logThrowable is inherited; this is the only place a flag failure goes.
                    logThrowable(e);
                }

                @Override
                public void onComplete() {

                }
            };

    /**
     * Used by loadFeedDetail. It checks isSuccess and data again, so an empty model from
     * onErrorReturn is not posted unless it passes both checks.
     */
    public Observer<BaseModel<SocialFeedDataModel>> loadObserver = new
            Observer<BaseModel<SocialFeedDataModel>>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(BaseModel<SocialFeedDataModel> socialDataModelBaseModel) {
                    if (socialDataModelBaseModel != null
                            && socialDataModelBaseModel.isSuccess()
                            && socialDataModelBaseModel.getData() != null)
                        detailResult.postValue(socialDataModelBaseModel);
                }

                @Override
                public void onError(Throwable e) {
                    logThrowable(e);
                }

                @Override
                public void onComplete() {

                }
            };

    /**
     * Used by fetchFeedDetail. It posts the bare post, without the BaseModel wrapper, to
     * detailData.
     */
    public Observer<BaseModel<SocialFeedDataModel>> fetchObserver = new
            Observer<BaseModel<SocialFeedDataModel>>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(BaseModel<SocialFeedDataModel> socialDataModelBaseModel) {
                    if (socialDataModelBaseModel != null
                            && socialDataModelBaseModel.getData() != null) {
                        SocialFeedDataModel socialFeedDataModel = socialDataModelBaseModel.getData();
                        getDetailData().postValue(socialFeedDataModel);

                    }
                }

                @Override
                public void onError(Throwable e) {
                    // Only logs; fetchFeedDetail's onErrorReturn already turns upstream errors
                    // into items.
                    logThrowable(e);
                }

                @Override
                public void onComplete() {

                }
            };

    /**
     * A null model, isSuccess false or null data all throw the same ERROR_TOAST AppException. A
     * passing result has its data prepared with expandText(activity, false) before it is
     * returned.
     */
    private BaseModel<SocialFeedDataModel> validateToastResponse(BaseModel<SocialFeedDataModel> socialFeedDataModelBaseModel) throws Exception {
        if (socialFeedDataModelBaseModel == null) {
            throw new AppException(activity.getResources().getString(R.string.something_went_wrong), ErrorDisplayType.ERROR_TOAST);
        } else if (!socialFeedDataModelBaseModel.isSuccess()) {
            throw new AppException(activity.getResources().getString(R.string.something_went_wrong), ErrorDisplayType.ERROR_TOAST);
        } else if (socialFeedDataModelBaseModel.getData() == null) {
            throw new AppException(activity.getResources().getString(R.string.something_went_wrong), ErrorDisplayType.ERROR_TOAST);

        }
        socialFeedDataModelBaseModel.getData().expandText(activity, false);
        return socialFeedDataModelBaseModel;
    }

    /**
     * Applies the same three checks as validateResponse but skips expandText; fetchFeedDetail uses
     * it.
     */
    public final BaseModel<SocialFeedDataModel> validateUpdateResponse(BaseModel<SocialFeedDataModel> socialFeedDataModelBaseModel) throws Exception {
        if (socialFeedDataModelBaseModel == null) {
            throw new AppException(activity.getResources().getString(R.string.something_went_wrong), ErrorDisplayType.ERROR_TOAST);
        } else if (!socialFeedDataModelBaseModel.isSuccess()) {
            throw new AppException(activity.getResources().getString(R.string.something_went_wrong), ErrorDisplayType.ERROR_TOAST);
        } else if (socialFeedDataModelBaseModel.getData() == null) {
            throw new AppException(activity.getResources().getString(R.string.something_went_wrong), ErrorDisplayType.ERROR_TOAST);
        }
        return socialFeedDataModelBaseModel;
    }

    /**
     * Throws a MessageException with no_data_found for ERROR_VIEW instead of a toast AppException;
     * passing data gets expandText(activity, false).
     */
    private BaseModel<SocialFeedDataModel> validateDataResponse(BaseModel<SocialFeedDataModel> socialFeedDataModelBaseModel) throws Exception {
        if (socialFeedDataModelBaseModel == null) {
            throw new MessageException(activity.getResources().getString(R.string.no_data_found), ErrorDisplayType.ERROR_VIEW);
        } else if (!socialFeedDataModelBaseModel.isSuccess()) {
            throw new MessageException(activity.getResources().getString(R.string.no_data_found), ErrorDisplayType.ERROR_VIEW);
        } else if (socialFeedDataModelBaseModel.getData() == null) {
            throw new MessageException(activity.getResources().getString(R.string.no_data_found), ErrorDisplayType.ERROR_VIEW);

        }
        socialFeedDataModelBaseModel.getData().expandText(activity, false);
        return socialFeedDataModelBaseModel;
    }

    /**
     * Same checks, message and expandText call as validateToastResponse; updateFeed and flagFeed
     * use it.
     */
    public final BaseModel<SocialFeedDataModel> validateResponse(BaseModel<SocialFeedDataModel> socialFeedDataModelBaseModel) throws Exception {
        if (socialFeedDataModelBaseModel == null) {
            throw new AppException(activity.getResources().getString(R.string.something_went_wrong), ErrorDisplayType.ERROR_TOAST);
        } else if (!socialFeedDataModelBaseModel.isSuccess()) {
            throw new AppException(activity.getResources().getString(R.string.something_went_wrong), ErrorDisplayType.ERROR_TOAST);
        } else if (socialFeedDataModelBaseModel.getData() == null) {
            throw new AppException(activity.getResources().getString(R.string.something_went_wrong), ErrorDisplayType.ERROR_TOAST);

        }
        socialFeedDataModelBaseModel.getData().expandText(activity, false);
        return socialFeedDataModelBaseModel;
    }

    /**
     * doOnSubscribe hook for flagFeed; onLoadingFinished is its doOnTerminate partner.
     */
    public final void onLoadingStarted(Disposable disposable) throws Exception {
        surveyStatus.postValue(LoadingState2.LOADING);
    }

    public final void onLoadingFinished() throws Exception {
        surveyStatus.postValue(LoadingState2.LOADING_COMPLETED);
    }

    /**
     * doOnSubscribe hook for loadFeedDetail; onDetailLoadingFinished runs from its doOnComplete.
     */
    public final void onDetailLoadingStarted(Disposable disposable) throws Exception {
        surveyStatus.postValue(LoadingState2.LOADING);
    }

    public final void onDetailLoadingFinished() throws Exception {
        surveyStatus.postValue(LoadingState2.LOADING_COMPLETED);
    }

    /**
     * Exposes errorToast, which the fetch, load, like and bookmark requests post to.
     */
    public MutableLiveData<Throwable> getErrorEvents() {
        return errorToast;
    }

    /**
     * Exposes surveyStatus, which the fetch, flag and load requests share.
     */
    public MutableLiveData<LoadingState2> getLoadingStatusMutable() {
        return surveyStatus;
    }
}
