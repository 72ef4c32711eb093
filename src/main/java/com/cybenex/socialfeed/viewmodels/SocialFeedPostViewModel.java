/*
 * Drives the screen for writing a social feed post: creating and editing posts, loading the
 * channels the user can post to, previewing links, and searching users. Each action is an RxJava
 * chain on ApiService that subscribes on the io scheduler, validates the reply, and posts to its
 * own LiveData on the main thread. Post and edit share feedPostObserver, feedResultData, the
 * inherited surveyStatus and errorToast, so their results look the same to observers. Channel
 * loading has a separate loadingState and loadErrors stream. User search stores the server's "more
 * pages" flag in hasMore as a side effect of validation.
 */
package com.cybenex.socialfeed.viewmodels;

import app.base.InteractionViewModel;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.cybenex.base.BaseModel;
import com.cybenex.base.model.SocialChannelModel;
import com.cybenex.base.model.UserData;
import com.cybenex.socialfeed.models.socialfeeddetails.SocialFeedDataModel;
import com.cybenex.socialfeed.newmodels.PostFeedRequestModel;
import com.cybenex.socialfeed.newmodels.UrlPreview;
import com.cybenex.util.Utilities;

import io.reactivex.Observer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.disposables.Disposable;

import com.cybenex.R;

import io.reactivex.functions.Function;

import app.upload.ApiService;
import app.upload.LoadingState2;

import app.errors.AppException;
import app.errors.ErrorDisplayType;
import app.errors.MessageException;
import app.errors.WrappedException;

import io.reactivex.schedulers.Schedulers;

public class SocialFeedPostViewModel extends InteractionViewModel {
    // Data fields
    public MutableLiveData<BaseModel<SocialFeedDataModel>> feedResultData;
    /**
     * Holds one page of search results at a time; each search replaces the previous list.
     */
    public MutableLiveData<List<UserData>> userListData;
    /**
     * Each preview replaces the previous one; failed previews post nothing.
     */
    public MutableLiveData<UrlPreview> urlPreviewData;
    /**
     * Becomes true when a non-empty channel list arrives, and false when the channel request
     * fails.
     */
    public MutableLiveData<Boolean> channelsLoadedData;
    /**
     * Gets an empty list on failure. A successful but empty reply posts nothing here.
     */
    public MutableLiveData<ArrayList<SocialChannelModel>> channelsData;

    // Loading state of the social channel request
    public MutableLiveData<LoadingState2> loadingState;

    // Error streams
    public MutableLiveData<Throwable> loadErrors;

    /**
     * Application context whose resources supply every validator's message.
     */
    public Context activity;
    public Application application;

    // Pagination state
    public boolean hasMore;

    /**
     * activity must not be null; only its application context is kept.
     */
    public SocialFeedPostViewModel(Application application, Activity activity) {
        super(application);
        this.application = application;
        this.activity = activity.getApplicationContext();
        feedResultData = new MutableLiveData<>();
        userListData = new MutableLiveData<>();
        urlPreviewData = new MutableLiveData<>();
        channelsLoadedData = new MutableLiveData<>();
        channelsData = new MutableLiveData<>();

        loadingState = new MutableLiveData<>();
        loadErrors = new MutableLiveData<>();
    }

    // ── Exposures ──────────────────────────────────────────────────────
    public LiveData<BaseModel<SocialFeedDataModel>> getFeedResult() {
        // Carries the results of both postFeed and editFeed.
        return feedResultData;
    }

    public LiveData<List<UserData>> getUserList() {
        return userListData;
    }

    public LiveData<UrlPreview> getUrlPreview() {
        return urlPreviewData;
    }

    public LiveData<Boolean> getChannelsLoaded() {
        return channelsLoadedData;
    }

    /**
     * Each failing case throws the same ERROR_NONE message: the empty_message string formatted
     * with the social_channels string.
     */
    private BaseModel<ArrayList<SocialChannelModel>> validateChannelsResponse(BaseModel<ArrayList<SocialChannelModel>> response) throws Exception {
        String socialChannels = activity.getResources().getString(R.string.social_channels);
        if (response == null) {
            throw new MessageException(
                    activity.getResources().getString(R.string.empty_message, socialChannels),
                    ErrorDisplayType.ERROR_NONE);
        } else if (!response.isSuccess()) {
            throw new MessageException(
                    activity.getResources().getString(R.string.empty_message, socialChannels),
                    ErrorDisplayType.ERROR_NONE);
        } else if (response.getData() == null) {
            throw new MessageException(
                    activity.getResources().getString(R.string.empty_message, socialChannels),
                    ErrorDisplayType.ERROR_NONE);
        }
        return response;
    }

    /**
     * Only channel-loading failures are posted here.
     */
    public MutableLiveData<Throwable> getLoadErrors() {
        return loadErrors;
    }

    /**
     * Exposes errorToast, which receives post, edit and user-search failures.
     */
    public MutableLiveData<Throwable> getErrorLiveData() {
        return errorToast;
    }


    public void loadSocialChannels() {
        // doFinally posts LOADING_COMPLETED to loadingState when the chain completes, errors or is
        // disposed. A validation or network error is posted to loadErrors, and the failure state
        // is set, inside onErrorReturn.
        ApiService.getInstance()
                .getSocialChannels(buildChannelParams())
                .doOnSubscribe(disposable -> onChannelsLoading(disposable))
                .doFinally(() -> onChannelsLoadingFinished())
                .subscribeOn(Schedulers.io())
                .map(this::validateChannelsResponse)
                .onErrorReturn(new Function<Throwable, BaseModel<ArrayList<SocialChannelModel>>>() {
                    @Override
                    public BaseModel<ArrayList<SocialChannelModel>> apply(Throwable throwable) throws Exception {
                        WrappedException wrappedException = new WrappedException(
                                throwable, ErrorDisplayType.ERROR_NONE);
                        loadErrors.postValue(wrappedException);
                        // Posted here, before the handler returns, so observers see the failed
                        // state from inside the error handler.
                        channelsLoadedData.postValue(false);
                        channelsData.postValue(new ArrayList<>());
                        return null;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(channelsObserver);
    }

    /**
     * Tracks only channel loading, separate from getLoadingStatus.
     */
    public LiveData<LoadingState2> getLoadingLiveData() {
        return loadingState;
    }

    public Observer<BaseModel<ArrayList<SocialChannelModel>>> channelsObserver = new Observer<BaseModel<ArrayList<SocialChannelModel>>>() {


        @Override
        public void onSubscribe(Disposable d) {

        }

        @Override
        public void onNext(BaseModel<ArrayList<SocialChannelModel>> arrayListBaseModel) {
            // Worked example: a successful reply with 0 channels fails the isEmpty check, so
            // neither LiveData changes and channelsLoadedData keeps its previous value.
            if (arrayListBaseModel.getData() != null && !arrayListBaseModel.getData().isEmpty()) {
                channelsLoadedData.postValue(true);
                channelsData.postValue(arrayListBaseModel.getData());
            }
        }

        @Override
        public void onError(Throwable e) {
            // Sets the same failure state as the onErrorReturn handler.
            channelsLoadedData.postValue(false);
            channelsData.postValue(new ArrayList<>());
        }

        @Override
        public void onComplete() {

        }

    };

    public final HashMap<String, Object> buildChannelParams() {
        HashMap<String, Object> channelParams = new HashMap<>();
        // Offset is fixed at 0, so only the first page of channels is requested; canPost is true.
        channelParams.put("offset", 0);
        channelParams.put("canPost", true);
        return channelParams;
    }

    public final void onChannelsLoading(Disposable disposable) throws Exception {
        loadingState.postValue(LoadingState2.LOADING);
    }

    public final void onChannelsLoadingFinished() throws Exception {
        loadingState.postValue(LoadingState2.LOADING_COMPLETED);
    }

    public MutableLiveData<ArrayList<SocialChannelModel>> getChannelsLiveData() {
        return channelsData;
    }

    /**
     * Exposes surveyStatus, which only postFeed and editFeed drive here.
     */
    public MutableLiveData<LoadingState2> getLoadingStatus() {
        return surveyStatus;
    }

    // ── Actions ────────────────────────────────────────────────────────
    public void postFeed(PostFeedRequestModel request) {
        // doFinally posts LOADING_COMPLETED on completion, error or disposal. Validation failures
        // from validateFeedResponse, like network errors, are posted as ERROR_ALERT.
        ApiService.getInstance()
                .createSocialFeed(request)
                .doOnSubscribe(disposable -> onPostLoading(disposable))
                .doFinally(() -> onPostLoadingFinished())
                .subscribeOn(Schedulers.io())
                .map(this::validateFeedResponse)
                .onErrorReturn(new Function<Throwable, BaseModel<SocialFeedDataModel>>() {
                    @Override
                    public BaseModel<SocialFeedDataModel> apply(Throwable throwable) throws Exception {
                        WrappedException wrappedException = new WrappedException(
                                throwable, ErrorDisplayType.ERROR_ALERT);
                        errorToast.postValue(wrappedException);
                        return null;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(feedPostObserver);
    }

    /**
     * A single field observer shared by postFeed and editFeed.
     */
    public Observer<BaseModel<SocialFeedDataModel>> feedPostObserver = new Observer<BaseModel<SocialFeedDataModel>>() {
        @Override
        public void onSubscribe(Disposable d) {

        }

        @Override
        public void onNext(BaseModel<SocialFeedDataModel> response) {
            if (response.getData() != null)
                feedResultData.postValue(response);
        }


        @Override
        public void onError(Throwable e) {
        }

        @Override
        public void onComplete() {

        }
    };


    /**
     * postId is the post being edited. The result reaches feedResultData exactly as a new post
     * would.
     */
    public void editFeed(int postId, PostFeedRequestModel request) {
        ApiService.getInstance()
                .editSocialFeed(postId, request)
                .doOnSubscribe(disposable -> onEditLoading(disposable))
                .doFinally(() -> onEditLoadingFinished())
                .subscribeOn(Schedulers.io())
                .map(this::validateFeedResponse)
                .onErrorReturn(new Function<Throwable, BaseModel<SocialFeedDataModel>>() {
                    @Override
                    public BaseModel<SocialFeedDataModel> apply(Throwable throwable) throws Exception {
                        WrappedException wrappedException = new WrappedException(
                                throwable, ErrorDisplayType.ERROR_ALERT);
                        errorToast.postValue(wrappedException);
                        return null;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(feedPostObserver);
    }

    public void fetchUrlPreview(String url) {
        // There is no loading state and no onErrorReturn, so any failure reaches
        // urlPreviewObserver.onError and is only logged.
        ApiService.getInstance()
                .previewLink(url)
                .subscribeOn(Schedulers.io())
                .map(this::mapUrlPreview)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(urlPreviewObserver);
    }

    public Observer<UrlPreview> urlPreviewObserver = new Observer<UrlPreview>() {

        @Override
        public void onSubscribe(Disposable d) {

        }

        @Override
        public void onNext(UrlPreview urlPreview) {
            urlPreviewData.postValue(urlPreview);
        }

        @Override
        public void onError(Throwable e) {
            Utilities.Log(e);
        }

        @Override
        public void onComplete() {

        }
    };

    private UrlPreview mapUrlPreview(BaseModel<UrlPreview> response) throws Exception {
        Utilities.e("Url", "mapping run");
        // A reply with success set returns its data; otherwise an AppException is thrown with the
        // server's message.
        if (response.isSuccess()) {
            return response.getData();
        } else {
            throw new AppException(response.getMessage());
        }
    }

    public void searchUsers(String query, int offset) {
        // The subscribe and complete hooks are empty, so a search posts no loading state. Any
        // error is posted as ERROR_TOAST.
        ApiService.getInstance()
                .getSocialFeedUsers(query, offset)
                .doOnSubscribe(disposable -> onUserSearchStarted(disposable))
                .doOnComplete(() -> onUserSearchFinished())
                .subscribeOn(Schedulers.io())
                .map(this::validateUserResponse)
                .onErrorReturn(new Function<Throwable, List<UserData>>() {
                    @Override
                    public List<UserData> apply(Throwable throwable) throws Exception {
                        WrappedException wrappedException = new WrappedException(
                                throwable, ErrorDisplayType.ERROR_TOAST);
                        errorToast.postValue(wrappedException);
                        return null;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(userListObserver);
    }

    public Observer<List<UserData>> userListObserver = new Observer<List<UserData>>() {

        @Override
        public void onSubscribe(Disposable d) {

        }

        @Override
        public void onNext(List<UserData> users) {
            // Receives an empty list when the server matched no users but returned no data.
            userListData.postValue(users);
        }

        @Override
        public void onError(Throwable e) {
        }

        @Override
        public void onComplete() {

        }
    };

    // ── Internals ──────────────────────────────────────────────────────

    public final void onPostLoading(Disposable d) throws Exception {
        surveyStatus.postValue(LoadingState2.LOADING);
    }

    public final void onPostLoadingFinished() throws Exception {
        surveyStatus.postValue(LoadingState2.LOADING_COMPLETED);
    }

    public final void onEditLoading(Disposable d) throws Exception {
        surveyStatus.postValue(LoadingState2.LOADING);
    }

    public final void onEditLoadingFinished() throws Exception {
        surveyStatus.postValue(LoadingState2.LOADING_COMPLETED);
    }

    public static void onUserSearchStarted(Disposable disposable) throws Exception {
        // Intentionally empty
    }

    public static void onUserSearchFinished() throws Exception {
        // Intentionally empty
    }

    /**
     * Same three checks as the detail validators, but with ERROR_ALERT; passing data gets
     * expandText(activity, false).
     */
    public final BaseModel<SocialFeedDataModel> validateFeedResponse(BaseModel<SocialFeedDataModel> response) throws Exception {
        if (response == null) {
            throw new AppException(
                    activity.getResources().getString(R.string.something_went_wrong),
                    ErrorDisplayType.ERROR_ALERT);
        } else if (!response.isSuccess()) {
            throw new AppException(
                    activity.getResources().getString(R.string.something_went_wrong),
                    ErrorDisplayType.ERROR_ALERT);
        } else if (response.getData() == null) {
            throw new AppException(
                    activity.getResources().getString(R.string.something_went_wrong),
                    ErrorDisplayType.ERROR_ALERT);
        }
        response.getData().expandText(activity, false);
        return response;
    }

    public final List<UserData> validateUserResponse(BaseModel<List<UserData>> response) throws Exception {
        if (response == null) {
            throw new MessageException(
                    activity.getResources().getString(R.string.no_user_matched),
                    ErrorDisplayType.ERROR_TOAST);
        } else if (!response.isSuccess()) {
            throw new MessageException(
                    activity.getResources().getString(R.string.no_user_matched),
                    ErrorDisplayType.ERROR_TOAST);
        }

        // Updated on each search that passes the checks; hasMoreItems reads this value.
        this.hasMore = response.getPagination().getNext();

        if (response.getData() != null) {
            return response.getData();
        } else {
            // Replaces null data with an empty list, so observers get an empty list instead of
            // null.
            response.setData(new ArrayList<>());
            return response.getData();
        }
    }

    /**
     * Returns false until a search succeeds, since a boolean field starts out false.
     */
    public boolean hasMoreItems() {
        return hasMore;
    }
}
