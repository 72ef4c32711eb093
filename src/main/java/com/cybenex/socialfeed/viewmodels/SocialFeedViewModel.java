/*
 * Holds the state of a social feed screen. The constructor reads the channel, user, label, hashtag
 * and flags from a Bundle. Public methods then issue ApiService calls for channel details, join,
 * leave, subscribe and paged feed loads; each runs on the io scheduler and posts progress to
 * loadingState or surveyStatus. Parsers throw on failed or empty responses, and onErrorReturn
 * wraps those errors as WrappedException and posts them to errorToast. Shared observers on the
 * main thread update socialChannel and feedItems and repost contentAvailable, and a matching join
 * response starts a fresh loadChannelDetails. All subscriptions go into DisposableRegistry, which
 * onCleared empties.
 */
package com.cybenex.socialfeed.viewmodels;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.lifecycle.MutableLiveData;

import app.upload.ApiService;
import app.upload.LoadingState;
import app.upload.LoadingState2;

import app.base.InteractionViewModel;

import com.cybenex.base.BaseModel;
import com.cybenex.base.model.SocialChannelModel;
import com.cybenex.dashboard.newmodels.menumodels.AppMenuOptions;
import com.cybenex.preferences.NewPreferenceHelper;
import com.cybenex.socialfeed.models.SocialChannelJoinModel;
import com.cybenex.socialfeed.models.socialfeeddetails.SocialFeedDataModel;
import com.cybenex.util.Utilities;

import locale.LocaleHelper;
import common.SocialChannelSubscribeModel;

import disposables.DisposableRegistry;

import app.errors.ErrorDisplayType;
import app.errors.MessageException;
import app.errors.UploadException;
import app.errors.WrappedException;

import io.reactivex.Observer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import io.reactivex.disposables.Disposable;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import app.helpers.StringIds;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.schedulers.Schedulers;

public class SocialFeedViewModel extends InteractionViewModel {
    /**
     * Read from "extra_user_id"; it is -1 when the key is absent.
     */
    public int userId;
    /**
     * Holds the application context taken from the activity, and is used for resources and for
     * formatting posts and comments in parseFeedResponse.
     */
    public Context activity;
    /**
     * Starts from "extra_label" and is overwritten by every loadFeed call. emptyMessageArg fills
     * it in when it is empty.
     */
    public String label;
    public boolean segmented;
    public AppMenuOptions menuOptions;
    /**
     * Replaced by the model from each non-null channel details result. The join and leave
     * observers change its joined and followed fields in place.
     */
    public SocialChannelModel socialChannel;
    /**
     * contentAvailable is hasData() of the latest feed response, and hasNextPage comes
     * from its pagination. subscribed is set to true only by a subscribe response that carries
     * data, and nothing here sets it back to false.
     */
    public boolean contentAvailable, loading, hasNextPage, subscribed;
    /**
     * Fed only by publishHasContent, which reposts the stored contentAvailable flag. Channel and
     * join observers that fire before any feed response therefore post false.
     */
    public MutableLiveData<Boolean> contentAvailableLiveData = new MutableLiveData<>();
    public boolean includeSocialChannel;
    /**
     * Read from "HASHTAG" once and never changed; it is null when the key is absent.
     */
    public final String hashtag;
    /**
     * Changed only through setSelectedTab and starts at tab 0.
     */
    public int selectedTab = 0;

    // Using MutableLiveData to update LoadingState and FeedItems
    public MutableLiveData<LoadingState> loadingState = new MutableLiveData<>();
    /**
     * Cleared to an empty list when a page with offset 0 arrives. After that, each non-empty page
     * is posted as the whole new value, not merged with the list already held.
     */
    public MutableLiveData<List<SocialFeedDataModel>> feedItems = new MutableLiveData<>();

    /**
     * bundle and activity must be non-null, because both are dereferenced right away. Missing
     * parcelable and string keys give null, and missing boolean keys give false.
     */
    public SocialFeedViewModel(Application app, Activity activity, Bundle bundle) {
        super(app);
        this.userId = bundle.getInt("extra_user_id", -1);
        this.socialChannel = bundle.getParcelable("extra_social_channel");
        this.label = bundle.getString("extra_label");
        this.segmented = bundle.getBoolean("SEGMENTED",false);
        this.includeSocialChannel = bundle.getBoolean("IS_INCLUDE_SOCIAL_CHANNEL", false);
        this.menuOptions = bundle.getParcelable("Options");
        hashtag=bundle.getString("HASHTAG");
        this.activity = activity.getApplicationContext();

        // A non-global channel forces includeSocialChannel to true even if the bundle said false.
        // A global or null channel keeps the value from the bundle.
        if(socialChannel != null && !socialChannel.isGlobal()) {
            includeSocialChannel = true;
        }
    }

    public MutableLiveData<LoadingState> getLoadingState() {
        return loadingState;
    }

    public MutableLiveData<List<SocialFeedDataModel>> getFeedItems() {
        return feedItems;
    }

    public MutableLiveData<LoadingState2> getViewState() {
        return surveyStatus;
    }

    public MutableLiveData<Throwable> getErrors() {
        return errorToast;
    }

    public String getHashtag(){
        return  hashtag;
    }

    public AppMenuOptions getMenuOptions() {
        return menuOptions;
    }

    public int getSelectedTab() { return selectedTab; }

    public void setSelectedTab(int selectedTab) { this.selectedTab = selectedTab; }

    /**
     * Sends a request only for a channel with a positive id, the id -1, or a non-empty channel
     * key. The key wins when it is present: id 42 with an empty key requests "42", while a channel
     * with both a key and an id requests the key. A channel with id 0 and no key sends nothing.
     */
    public void loadChannelDetails() {
        if (socialChannel != null && (socialChannel.getId() > 0
                || socialChannel.getId() == -1
                || !TextUtils.isEmpty(socialChannel.getChannelKey())))
            ApiService.getInstance().getSocialChannelDetails(!TextUtils.isEmpty(socialChannel.getChannelKey()) ? socialChannel.getChannelKey() : String.valueOf(socialChannel.getId()))
                    .doOnSubscribe(new Consumer<Disposable>() {
                        @Override
                        public void accept(Disposable disposable) throws Exception {
                            loading = true;
                            loadingState.postValue(LoadingState.LOADING_STARTED_GET_CHANNEL_DETAILS);
                        }
                    })
                    .doOnComplete(new Action() {
                        @Override
                        public void run() throws Exception {
                            loading = false;
                            loadingState.postValue(LoadingState.LOADING_COMPLETED_GET_CHANNEL_DETAILS);
                        }
                    })
                    .map(data -> data.isSuccess() && data.getData() == null ? socialChannel : parseChannelResponse(data))
                    .onErrorReturn(new Function<Throwable, SocialChannelModel>() {
                        @Override
                        public SocialChannelModel apply(Throwable throwable) throws Exception {
                            Throwable ex = new WrappedException(throwable, ErrorDisplayType.ERROR_ALERT);
                            errorToast.postValue(ex);
                            return null;
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(channelDetailsObserver);
    }

    /**
     * Calls joinSocialChannel with a join model whose join flag is true. A null channel sends
     * nothing. The result goes to subscribeObserver, which acts only when the returned id matches
     * the held socialChannel.
     */
    public void joinChannel(SocialChannelModel socialChannelModel){
        if (socialChannelModel != null) {
            SocialChannelJoinModel model = new SocialChannelJoinModel() ;
            model.setJoin(true);
            ApiService.getInstance().joinSocialChannel(socialChannelModel.getId(),model)
                    .doOnSubscribe(new Consumer<Disposable>() {
                        @Override
                        public void accept(Disposable disposable) throws Exception {
                            loading = true;
                            loadingState.postValue(LoadingState.LOADING_STARTED_GET_CHANNEL_DETAILS);
                        }
                    })
                    .doOnComplete(new Action() {
                        @Override
                        public void run() throws Exception {
                            loading = false;
                            loadingState.postValue(LoadingState.LOADING_COMPLETED_GET_CHANNEL_DETAILS);
                        }
                    })
                    .map(data -> data.isSuccess() && data.getData() == null ? socialChannelModel : parseChannelResponse(data))
                    .onErrorReturn(new Function<Throwable, SocialChannelModel>() {
                        @Override
                        public SocialChannelModel apply(Throwable throwable) throws Exception {
                            Throwable ex = new WrappedException(throwable, ErrorDisplayType.ERROR_ALERT);
                            errorToast.postValue(ex);
                            return null;
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(subscribeObserver);
        }
    }

    /**
     * Calls leaveSocialChannel with a SocialChannelJoinModel built as in joinChannel. The result
     * goes to unsubscribeObserver, and progress is reported with the same channel-details loading
     * states.
     */
    public void leaveChannel(SocialChannelModel socialChannelModel){
        if (socialChannelModel != null) {
            SocialChannelJoinModel model = new SocialChannelJoinModel() ;
            model.setJoin(true);
            ApiService.getInstance().leaveSocialChannel(socialChannelModel.getId(),model)
                    .doOnSubscribe(new Consumer<Disposable>() {
                        @Override
                        public void accept(Disposable disposable) throws Exception {
                            loading = true;
                            loadingState.postValue(LoadingState.LOADING_STARTED_GET_CHANNEL_DETAILS);
                        }
                    })
                    .doOnComplete(new Action() {
                        @Override
                        public void run() throws Exception {
                            loading = false;
                            loadingState.postValue(LoadingState.LOADING_COMPLETED_GET_CHANNEL_DETAILS);
                        }
                    })
                    .map(data -> data.isSuccess() && data.getData() == null ? socialChannelModel : parseChannelResponse(data))
                    .onErrorReturn(new Function<Throwable, SocialChannelModel>() {
                        @Override
                        public SocialChannelModel apply(Throwable throwable) throws Exception {
                            Throwable ex = new WrappedException(throwable, ErrorDisplayType.ERROR_ALERT);
                            errorToast.postValue(ex);
                            return null;
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(unsubscribeObserver);
        }
    }

    public SocialChannelModel getSocialChannel() {
        return socialChannel;
    }

    /**
     * Stores label for emptyMessageArg and reports progress through surveyStatus instead of
     * loadingState. A failed or empty page turns into an ERROR_VIEW error plus an empty list;
     * feedObserver ignores that empty list, so feedItems keeps its previous contents.
     */
    public void loadFeed(Map<String, String> queryParams, String label){
        this.label=label;
        ApiService.getInstance().getSocialFeed(queryParams)
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        loading = true;
                        surveyStatus.postValue(LoadingState2.LOADING);
                    }
                })
                .doOnComplete(new Action() {
                    @Override
                    public void run() throws Exception {
                        loading = false;
                        surveyStatus.postValue(LoadingState2.LOADING_COMPLETED);
                    }
                })
                .map((Function<BaseModel<List<SocialFeedDataModel>>, List<SocialFeedDataModel>>) data -> parseFeedResponse(data))
                .onErrorReturn(new Function<Throwable, List<SocialFeedDataModel>>() {
                    @Override
                    public List<SocialFeedDataModel> apply(Throwable throwable) throws Exception {
                        Throwable ex = new WrappedException(throwable, ErrorDisplayType.ERROR_VIEW);
                        errorToast.postValue(ex);
                        return new ArrayList<>();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(feedObserver);
    }

    public MutableLiveData<Boolean> getContentAvailableLiveData() {
        return contentAvailableLiveData;
    }

    public boolean isContentAvailable() {
        return contentAvailable;
    }

    public boolean isSubscribed() {
        return subscribed;
    }

    public boolean hasMorePages() {
        return hasNextPage;
    }

    public int getUserId() {
        return userId;
    }

    /**
     * Clears DisposableRegistry, where every observer in this class registers its subscription.
     * Clearing it stops any request still running.
     */
    @Override
    public void onCleared() {
        super.onCleared();
        DisposableRegistry.clear();
        Utilities.d("Clear", "API call cleared");
    }

    public Observer<List<SocialFeedDataModel>> feedObserver = new Observer<List<SocialFeedDataModel>>() {
        @Override
        public void onError(Throwable e) {
            logThrowable(e);
        }

        @Override
        public void onComplete() {}

        @Override
        public void onSubscribe(Disposable d) {
            DisposableRegistry.add(d);
        }

        @Override
        public void onNext(List<SocialFeedDataModel> payloadList) {
            // An empty list is skipped so that error results do not wipe the items already shown.
            if (!payloadList.isEmpty()) {
                feedItems.postValue(payloadList);
            }
        }
    };

    public Observer<SocialChannelModel> channelDetailsObserver = new Observer<SocialChannelModel>() {
        @Override
        public void onError(Throwable e) {
            logThrowable(e);
        }

        @Override
        public void onComplete() {}

        @Override
        public void onSubscribe(Disposable d) {
            DisposableRegistry.add(d);
        }

        @Override
        public void onNext(SocialChannelModel channelModel) {
            // Replaces the held channel with the server copy and reposts the content flag. It
            // posts LOADING_COMPLETED_GET_CHANNEL_DETAILS here as well as in doOnComplete.
            if (channelModel != null) {
                socialChannel = channelModel;
                publishHasContent();
                loadingState.postValue(LoadingState.LOADING_COMPLETED_GET_CHANNEL_DETAILS);
            }
        }
    };

    public Observer<SocialChannelModel> unsubscribeObserver = new Observer<SocialChannelModel>() {
        @Override
        public void onError(Throwable e) {
            logThrowable(e);
        }

        @Override
        public void onComplete() {}

        @Override
        public void onSubscribe(Disposable d) {
            DisposableRegistry.add(d);
        }

        @Override
        public void onNext(SocialChannelModel channelModel) {
            // Acts only when the response id is positive and equals the held channel's id. It then
            // updates the held socialChannel rather than the response: joined becomes false, and
            // followed goes back to the channel's autoFollow value.
            if (channelModel != null && channelModel.getId() > 0 && socialChannel != null && channelModel.getId() == socialChannel.getId()) {
                socialChannel.setJoined(false);
                socialChannel.setFollowed(socialChannel.getAutoFollow());
                socialChannel.notifyChange();
                publishHasContent();
            }
        }
    };

    public Observer<SocialChannelModel> subscribeObserver = new Observer<SocialChannelModel>() {
        @Override
        public void onError(Throwable e) {
            logThrowable(e);
        }

        @Override
        public void onComplete() {}

        @Override
        public void onSubscribe(Disposable d) {
            DisposableRegistry.add(d);
        }

        @Override
        public void onNext(SocialChannelModel channelModel) {
            // Uses the same id match as unsubscribeObserver. After setting joined and followed to
            // true on the held channel, it calls loadChannelDetails, whose result then replaces
            // socialChannel with the server copy.
            if (channelModel != null && channelModel.getId() > 0 && socialChannel != null && channelModel.getId() == socialChannel.getId()) {
                socialChannel.setJoined(true);
                socialChannel.setFollowed(true);
                socialChannel.notifyChange();
                publishHasContent();
                loadChannelDetails();
            }
        }
    };

    /**
     * Posts the stored flag without recomputing it, so its value changes only when
     * parseFeedResponse sets contentAvailable.
     */
    private void publishHasContent() {
        contentAvailableLiveData.postValue(contentAvailable);
    }

    private List<SocialFeedDataModel> parseFeedResponse(BaseModel<List<SocialFeedDataModel>> response) throws Exception {
        // Applies the saved language before any string lookup, so the empty messages below use the
        // user's chosen locale.
        LocaleHelper.setLocale(getApplication(), NewPreferenceHelper.getLanguage(getApplication()));
        String emptyMessage = activity.getResources().getString(StringIds.no_data_common, getApplication().getResources().getString(StringIds.social_post));
        if (response != null) {
            // Set from hasData before success is checked, so even a failed response updates
            // contentAvailable.
            contentAvailable = response.hasData();
            publishHasContent();
        }
        if (response.isSuccess()) {
            if (response.getPagination() != null) {
                hasNextPage = response.getPagination().getNext();
                // An offset of 0 marks the first page, so feedItems is reset to an empty list
                // before feedObserver posts the new page. Without pagination, both hasNextPage and
                // feedItems are left as they were.
                if (response.getPagination().getOffset() == 0)
                    feedItems.postValue(new ArrayList<>());
            }
            if (response.getData() != null && !response.getData().isEmpty()) {
                for (SocialFeedDataModel post : response.getData()) {
                    post.expandText(activity, true);
                    if (post.getComments() != null && post.getComments().size() > 0)
                        for (int i = 0; i < post.getComments().size(); i++)
                            if (post.getComments().get(i) != null) {
                                post.getComments().get(i).formatText(activity, true);
                                post.getComments().get(i).formatTime(activity, true);
                            }
                    // Hides the channel label on posts from the channel this screen shows, for
                    // example posts from channel 7 while viewing channel 7. Posts from other
                    // channels keep their label.
                    if (post.getSocialChannel() != null && getSocialChannel() != null && post.getSocialChannel().getId() == getSocialChannel().getId()) {
                         post.setChannelVisibility(View.GONE);
                    }
                }
                return response.getData();
            } else {
                String description = activity.getResources().getString(StringIds.no_data_description_common, getApplication().getResources().getString(StringIds.social_post));
                throw new UploadException(emptyMessage, ErrorDisplayType.ERROR_VIEW, description);
            }
        } else {
            String description = activity.getResources().getString(StringIds.no_data_description_common, getApplication().getResources().getString(StringIds.social_post));
            throw new UploadException(emptyMessage, ErrorDisplayType.ERROR_VIEW, description);
        }
    }

    /**
     * Returns the data of any successful response, which may be null. Otherwise it throws an
     * ERROR_ALERT MessageException that carries the server message, or empty_data when the
     * response has no message.
     */
    private SocialChannelModel parseChannelResponse(BaseModel<SocialChannelModel> response) throws Exception {
        if (response.isSuccess())
            return response.getData();
        else if (response.hasMessage())
            throw new MessageException(response.getMessage(), ErrorDisplayType.ERROR_ALERT);
        else
            throw new MessageException(activity.getResources().getString(StringIds.empty_data), ErrorDisplayType.ERROR_ALERT);
    }

    /**
     * Fills label once when it is empty, using the channel name if there is one and the "social"
     * string otherwise. The value is cached in label, so later calls return it until loadFeed
     * replaces label.
     */
    public String emptyMessageArg() {
        if (TextUtils.isEmpty(label)) {
            if (getSocialChannel() != null && !TextUtils.isEmpty(getSocialChannel().getName()))
                label = getSocialChannel().getName();
            else
                label = getApplication().getString(StringIds.social);
        }
        return label;
    }

    public void prependFeedItem(SocialFeedDataModel currentPrimaryItem){
        try {
            // getValue returns the last value applied, not one still pending from postValue. The
            // current list is changed in place and then reposted; if there is none, a new list is
            // started.
            List<SocialFeedDataModel> modelList = feedItems.getValue();
            if (modelList == null)
                modelList = new ArrayList<>();
            modelList.add(0, currentPrimaryItem);
            feedItems.postValue(modelList);
        } catch (Exception e) {
            Utilities.Log(e);
        }
    }

    /**
     * Has no parse step, so onNext receives the raw BaseModel. subscribed becomes true only when
     * the response carries data. The ERROR_TOAST display type sets these errors apart from the
     * view and alert errors used elsewhere.
     */
    public void subscribeToChannel(int channelId) throws Exception {
        SocialChannelSubscribeModel mdl = new SocialChannelSubscribeModel();
        mdl.setSubscribe(true);
        ApiService.getInstance().subscribeSocialChannel(channelId,mdl)
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        loadingState.postValue(LoadingState.LOADING_STARTED_SUBSCRIBE_CHANNEL);
                    }
                })
                .doOnComplete(new Action() {
                    @Override
                    public void run() throws Exception {
                        loadingState.postValue(LoadingState.LOADING_COMPLETED_SUBSCRIBE_CHANNEL);
                    }
                })
                .onErrorReturn(new Function<Throwable, BaseModel<SocialChannelModel>>() {
                    @Override
                    public BaseModel<SocialChannelModel> apply(Throwable throwable) throws Exception {
                        Throwable ex = new WrappedException(throwable, ErrorDisplayType.ERROR_TOAST);
                        errorToast.postValue(ex);
                        return null;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseModel<SocialChannelModel>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        DisposableRegistry.add(d);
                    }

                    @Override
                    public void onNext(BaseModel<SocialChannelModel> socialChannelModelBaseModel) {
                        // Posts LOADING_COMPLETED_SUBSCRIBE_CHANNEL here in addition to
                        // doOnComplete, so observers can see it twice.
                        if(socialChannelModelBaseModel!=null && socialChannelModelBaseModel.getData()!=null) {
                            subscribed = true;
                            loadingState.postValue(LoadingState.LOADING_COMPLETED_SUBSCRIBE_CHANNEL);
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
}
