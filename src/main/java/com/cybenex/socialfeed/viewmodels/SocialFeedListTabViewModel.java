/*
 * Keeps the feed tab's state in public fields and in LiveData that the fragment observes. Each
 * request goes through ApiService on an io thread and delivers on the main thread: loading flags
 * are posted from the io side, and results and errors are set on the main side. loadFeed publishes
 * one page at a time and rebuilds feedIds when pageIndex is 0, so the caller must set pageIndex
 * before each load. Join, leave and details calls can replace the stored channel and raise
 * channelUpdated, and subscribeChannel reports through apiStatus together with subscribeSuccess.
 */
package com.cybenex.socialfeed.viewmodels;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;

import com.cybenex.app.model.CacheTabsModel;
import com.cybenex.base.BaseModel;
import com.cybenex.base.model.SocialChannelModel;
import com.cybenex.dashboard.newmodels.Sort;
import com.cybenex.room.AppDatabase;
import com.cybenex.socialfeed.models.SocialChannelJoinModel;
import com.cybenex.socialfeed.models.socialfeeddetails.SocialFeedDataModel;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.base.InteractionViewModel;
import app.errors.ErrorDisplayType;
import app.errors.WrappedException;
import app.upload.ApiService;
import app.upload.LoadingState;
import app.upload.LoadingState2;
import common.SocialChannelSubscribeModel;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import locale.LocaleHelper;

/**
 * State of the social feed tab: the channel list, the selected channel and sort, the pages of
 * posts loaded so far, and the join/subscribe calls on the channel. Results reach the fragment
 * through LiveData.
 */
public class SocialFeedListTabViewModel extends InteractionViewModel {

    public Context activity;
    public SocialChannelModel channel;
    public Sort sort;
    public String hashTag;
    public String tabTitle;
    /**
     * A value of 0 marks the first page, which clears feedIds and records the latest post; nothing
     * in this class advances it, so the caller sets it before loading the next page.
     */
    public int pageIndex;
    /**
     * Set after each successful load from the pagination's next flag; false when the answer
     * carries no pagination.
     */
    public boolean hasNextPage;
    public boolean reloadRequired;
    /**
     * Reset to false by each subscribeChannel call and set again in its result callback; it is
     * meant to be read once apiStatus reports the subscribe as completed.
     */
    public boolean subscribeSuccess;
    /**
     * The id and creation date of the first post on the first page; later pages and an empty first
     * page leave them unchanged.
     */
    public Integer latestFeedId;
    public String latestFeedDate;
    /**
     * Ids of every post loaded since the last first page, in the order the pages arrived; addFeed
     * puts its id at index 0.
     */
    public final ArrayList<Integer> feedIds = new ArrayList<>();
    /**
     * Each value is only the latest batch (one page, or the single post from addFeed), not the
     * accumulated feed.
     */
    public final MutableLiveData<List<SocialFeedDataModel>> socialFeeds = new MutableLiveData<>();
    public final MutableLiveData<ArrayList<SocialChannelModel>> channels = new MutableLiveData<>();
    public final MutableLiveData<Integer> channelPosition = new MutableLiveData<>();
    public final MutableLiveData<Boolean> channelUpdated = new MutableLiveData<>();
    public final MutableLiveData<Throwable> channelErrors = new MutableLiveData<>();
    public final MutableLiveData<Throwable> feedErrors = new MutableLiveData<>();
    public final MutableLiveData<LoadingState2> loadingState = new MutableLiveData<>();
    public final MutableLiveData<LoadingState2> channelLoadingState = new MutableLiveData<>();
    public final MutableLiveData<LoadingState> apiStatus = new MutableLiveData<>();

    public SocialFeedListTabViewModel(Application application, Activity activity, Bundle bundle) {
        super(application);
        // Keeps only the application context, so the view model holds no reference to the Activity
        // itself.
        this.activity = activity.getApplicationContext();
        // Without a bundle, channel, hashTag and tabTitle stay null.
        if (bundle != null) {
            channel = bundle.getParcelable("extra_social_channel");
            hashTag = bundle.getString("HASHTAG");
            tabTitle = bundle.getString("extra_label");
        }
    }

    public MutableLiveData<List<SocialFeedDataModel>> getSocialFeeds() {
        return socialFeeds;
    }

    public MutableLiveData<ArrayList<SocialChannelModel>> getChannels() {
        return channels;
    }

    public MutableLiveData<Integer> getChannelPosition() {
        return channelPosition;
    }

    public MutableLiveData<Boolean> getChannelUpdated() {
        return channelUpdated;
    }

    public MutableLiveData<Throwable> getChannelErrorLiveData() {
        return channelErrors;
    }

    public MutableLiveData<Throwable> getFeedErrorLiveData() {
        return feedErrors;
    }

    /**
     * Exposes the inherited errorToast, which receives failures from join, leave and subscribe and
     * unsuccessful channel answers.
     */
    public MutableLiveData<Throwable> getErrorLiveData() {
        return errorToast;
    }

    public MutableLiveData<LoadingState2> getLoadingState() {
        return loadingState;
    }

    public MutableLiveData<LoadingState2> getChannelLoadingState() {
        return channelLoadingState;
    }

    public MutableLiveData<LoadingState> getApiStatus() {
        return apiStatus;
    }

    public SocialChannelModel getChannel() {
        return channel;
    }

    public void setChannel(SocialChannelModel channel) {
        this.channel = channel;
    }

    public Sort getSort() {
        return sort;
    }

    public void setSort(Sort sort) {
        this.sort = sort;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public String getHashTag() {
        return hashTag;
    }

    public String getTabTitle() {
        // Falls back from the bundle label to the channel name; for example, an empty label with a
        // channel named "News" gives "News", and with no channel as well it gives an empty title.
        return !TextUtils.isEmpty(tabTitle) ? tabTitle : channel != null ? channel.getName() : "";
    }

    public boolean hasMorePages() {
        return hasNextPage;
    }

    public boolean hasChannels() {
        // False both before any channel list is published and when the list is empty.
        return channels.getValue() != null && !channels.getValue().isEmpty();
    }

    public boolean isReloadRequired() {
        return reloadRequired;
    }

    public void setReloadRequired(boolean reloadRequired) {
        this.reloadRequired = reloadRequired;
    }

    public boolean isSubscribeSuccess() {
        return subscribeSuccess;
    }

    public Integer getLatestFeedId() {
        return latestFeedId;
    }

    public void setLatestFeedId(Integer latestFeedId) {
        this.latestFeedId = latestFeedId;
    }

    public String getLatestFeedDate() {
        return latestFeedDate;
    }

    public void setLatestFeedDate(String latestFeedDate) {
        this.latestFeedDate = latestFeedDate;
    }

    public ArrayList<Integer> getFeedIds() {
        return feedIds;
    }

    /**
     * A post that arrived while the list is shown: it goes on top of the current list.
     */
    public void addFeed(SocialFeedDataModel feed) {
        // Publishes a list of just this post rather than the whole feed.
        List<SocialFeedDataModel> list = new ArrayList<>();
        list.add(feed);
        feedIds.add(0, feed.getId());
        // With pageIndex back at 0, the next loadFeed treats its answer as a first page and clears
        // feedIds, which also drops the id added here.
        pageIndex = 0;
        socialFeeds.setValue(list);
    }

    /**
     * The first page stored for the channel (slots -1, 107 and 110 have their own; any other
     * channel shares the general one). Empty when nothing is cached.
     */
    public List<SocialFeedDataModel> getCachedFeeds(int channelId) {
        // Reads the cache row on the calling thread; when no row exists, an empty list is
        // returned.
        CacheTabsModel cache = AppDatabase.getInstance(getApplication()).cacheTabsDao().getCacheTabs();
        if (cache == null) {
            return new ArrayList<>();
        }
        // For example, id 107 reads getSocialFeedPrivateChannelData, 110 reads
        // getSocialFeedEmptyChannelData, and any other id, such as 5 or -1, reads
        // getSociaFeedList.
        String stored = channelId == 107 ? cache.getSocialFeedPrivateChannelData()
                : channelId == 110 ? cache.getSocialFeedEmptyChannelData() : cache.getSociaFeedList();
        if (TextUtils.isEmpty(stored)) {
            return new ArrayList<>();
        }
        // The stored text goes through LocaleHelper.decode before Gson parses it; the TypeToken
        // supplies the element type that the generic ArrayList loses at runtime.
        List<SocialFeedDataModel> feeds = new Gson().fromJson(LocaleHelper.decode(stored),
                new TypeToken<ArrayList<SocialFeedDataModel>>() {
                }.getType());
        // A null parse result also becomes an empty list, so callers never receive null.
        return feeds != null ? feeds : new ArrayList<>();
    }

    public void loadSocialChannels(HashMap<String, Object> params) {
        // doOnSubscribe and doOnComplete sit above subscribeOn, so they run on the io thread; that
        // is why they use postValue, since LiveData's setValue throws off the main thread.
        ApiService.getInstance().getSocialChannels(params)
                .doOnSubscribe(d -> channelLoadingState.postValue(LoadingState2.LOADING))
                .doOnComplete(() -> channelLoadingState.postValue(LoadingState2.LOADING_COMPLETED))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    if (response.isSuccess()) {
                        // A successful answer without data publishes an empty list, so observers
                        // still get a list and hasChannels reports false.
                        channels.setValue(response.getData() != null ? response.getData() : new ArrayList<>());
                    } else {
                        // An unsuccessful answer still completes the stream, so doOnComplete ends
                        // the loading state, and the server message is shown as an error view.
                        channelErrors.setValue(new WrappedException(new Exception(response.getMessage()), ErrorDisplayType.ERROR_VIEW));
                    }
                }, error -> {
                    // doOnComplete does not run when the stream fails, so the loading state is
                    // ended here; otherwise the loader would stay.
                    channelLoadingState.setValue(LoadingState2.LOADING_COMPLETED);
                    channelErrors.setValue(new WrappedException(error, ErrorDisplayType.ERROR_VIEW));
                });
    }

    /**
     * One page of posts for the given parameters. The channel name and id are those the request
     * was built for.
     */
    public void loadFeed(Map<String, String> params, String channelName, int channelId) {
        // Uses the same threading as loadSocialChannels: loading flags are posted from io, and
        // results are set on the main thread.
        ApiService.getInstance().getSocialFeed(params)
                .doOnSubscribe(d -> loadingState.postValue(LoadingState2.LOADING))
                .doOnComplete(() -> loadingState.postValue(LoadingState2.LOADING_COMPLETED))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    // An unsuccessful answer leaves hasNextPage, feedIds and socialFeeds
                    // unchanged.
                    if (!response.isSuccess()) {
                        feedErrors.setValue(new WrappedException(new Exception(response.getMessage()), ErrorDisplayType.ERROR_VIEW));
                        return;
                    }
                    hasNextPage = response.getPagination() != null && response.getPagination().getNext();
                    List<SocialFeedDataModel> page = response.getData() != null ? response.getData() : new ArrayList<>();
                    // Only a first page resets feedIds; for example, posts 42 and 41 at pageIndex
                    // 0 give latestFeedId 42 and feedIds [42, 41], and then post 40 at pageIndex 1
                    // gives [42, 41, 40].
                    if (pageIndex == 0) {
                        feedIds.clear();
                        if (!page.isEmpty()) {
                            latestFeedId = page.get(0).getId();
                            latestFeedDate = page.get(0).getCreatedAt();
                        }
                    }
                    for (SocialFeedDataModel post : page) {
                        feedIds.add(post.getId());
                    }
                    // Published even when empty, so the observer is told that the page held no
                    // posts.
                    socialFeeds.setValue(page);
                }, error -> {
                    // The loading state is ended here because doOnComplete is skipped on failure.
                    loadingState.setValue(LoadingState2.LOADING_COMPLETED);
                    feedErrors.setValue(new WrappedException(error, ErrorDisplayType.ERROR_VIEW));
                });
    }

    public void loadChannelDetails() {
        // Without a channel, no request is made and no state is published.
        if (channel == null) {
            return;
        }
        ApiService.getInstance().getSocialChannelDetails(String.valueOf(channel.getId()))
                .doOnSubscribe(d -> apiStatus.postValue(LoadingState.LOADING_STARTED_GET_CHANNEL_DETAILS))
                .doOnComplete(() -> apiStatus.postValue(LoadingState.LOADING_COMPLETED_GET_CHANNEL_DETAILS))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    // On failure or missing data nothing changes and no error is raised; on
                    // success the whole channel is replaced by the details.
                    if (response.isSuccess() && response.getData() != null) {
                        channel = response.getData();
                        // the header's join/leave actions follow the membership the details carry
                        channelUpdated.setValue(true);
                    }
                }, error -> channelErrors.setValue(new WrappedException(error, ErrorDisplayType.ERROR_ALERT)));
    }

    /**
     * Asks to join the (private) channel; on success the channel takes the answer's state and, when
     * it was asked from the channel sheet, its position there is published.
     */
    public void joinChannel(SocialChannelModel model, int position) {
        // The position is passed on to onChannelChanged; failures go to errorToast as an alert,
        // not to channelErrors.
        ApiService.getInstance().requestJoinSocialChannel(model.getId(), new oo.ChannelJoinRequest())
                .doOnSubscribe(d -> channelLoadingState.postValue(LoadingState2.LOADING))
                .doOnComplete(() -> channelLoadingState.postValue(LoadingState2.LOADING_COMPLETED))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> onChannelChanged(response, position),
                        error -> errorToast.setValue(new WrappedException(error, ErrorDisplayType.ERROR_ALERT)));
    }

    public void leaveChannel(SocialChannelModel model) {
        SocialChannelJoinModel join = new SocialChannelJoinModel();
        // The same model with its join flag false is sent to ask for leaving.
        join.setJoin(false);
        ApiService.getInstance().leaveSocialChannel(model.getId(), join)
                .doOnSubscribe(d -> channelLoadingState.postValue(LoadingState2.LOADING))
                .doOnComplete(() -> channelLoadingState.postValue(LoadingState2.LOADING_COMPLETED))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> onChannelChanged(response, -1),
                        error -> errorToast.setValue(new WrappedException(error, ErrorDisplayType.ERROR_ALERT)));
    }

    /**
     * Handles join and leave answers: on success it raises channelUpdated and, for a position of 0
     * or more, publishes channelPosition; otherwise it shows the server message as an alert.
     */
    private void onChannelChanged(BaseModel<SocialChannelModel> response, int position) {
        if (response.isSuccess() && response.getData() != null) {
            // The tab's channel is replaced only when the answer is for the same id; for example,
            // with tab channel 12, a successful join of channel 30 at sheet position 2 keeps
            // channel 12 but still raises channelUpdated and publishes 2.
            if (channel != null && channel.getId() == response.getData().getId()) {
                channel = response.getData();
            }
            channelUpdated.setValue(true);
            if (position > -1) {
                channelPosition.setValue(position);
            }
        } else {
            errorToast.setValue(new WrappedException(new Exception(response.getMessage()), ErrorDisplayType.ERROR_ALERT));
        }
    }

    public void subscribeChannel(int channelId) {
        SocialChannelSubscribeModel model = new SocialChannelSubscribeModel();
        model.setSubscribe(true);
        // Reset before the request, so a true left over from an earlier call cannot be read while
        // this one is pending.
        subscribeSuccess = false;
        ApiService.getInstance().subscribeSocialChannel(channelId, model)
                .doOnSubscribe(d -> apiStatus.postValue(LoadingState.LOADING_STARTED_SUBSCRIBE_CHANNEL))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    // Success is judged by non-null data, not by isSuccess; a null response counts
                    // as failure.
                    subscribeSuccess = response != null && response.getData() != null;
                    // There is no doOnComplete here: both callbacks set the completed status on
                    // the main thread after subscribeSuccess is settled, so an observer reading
                    // isSubscribeSuccess on that status sees the new value.
                    apiStatus.setValue(LoadingState.LOADING_COMPLETED_SUBSCRIBE_CHANNEL);
                }, error -> {
                    errorToast.setValue(new WrappedException(error, ErrorDisplayType.ERROR_TOAST));
                    apiStatus.setValue(LoadingState.LOADING_COMPLETED_SUBSCRIBE_CHANNEL);
                });
    }
}
