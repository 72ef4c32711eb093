/*
 * Backs the dashboard screen by fetching app style, hub, permissions, terms of service,
 * notification counts, content and a status poll through ApiService with RxJava, and republishing
 * the results as LiveData. Most requests share one shape: work runs on the io scheduler, a
 * validate method turns an unsuccessful or empty BaseModel into an AppException, onErrorReturn
 * turns that into a posted WrappedException plus a placeholder value, and an Observer on the main
 * thread posts only usable data. Cached style, hub and notification count are read from
 * preferences as JSON, and cached contents from the Room database, so something can be shown
 * before or without a fresh response. Bottom navigation tabs are rebuilt from feature flags and
 * sorted by their configured order. The CompositeDisposable is shared by polling and rewards
 * loading, and it is cleared both by cleanup and by a poll response that reports feed and chat
 * ready.
 */
package com.cybenex.dashboard.viewmodels;

import app.base.InteractionViewModel;

import android.app.Application;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.chat2.ChatRepository;
import app.errors.AppException;
import app.errors.ErrorDisplayType;
import app.errors.WrappedException;
import app.helpers.AppHelper;
import app.helpers.DrawableRes;
import app.upload.ApiService;
import app.upload.LoadingState2;

import app.cache.CacheFlags;

import io.reactivex.schedulers.Schedulers;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.cybenex.app.model.CacheTabsModel;
import com.cybenex.base.BaseModel;
import com.cybenex.base.HENetworkApp;
import com.cybenex.content.new_models.Content;
import com.cybenex.dashboard.newmodels.NotificationChatCount;
import com.cybenex.dashboard.newmodels.PollRequest;
import com.cybenex.dashboard.newmodels.PollRequestMileStone;
import com.cybenex.dashboard.newmodels.PollRequestRecognition;
import com.cybenex.dashboard.newmodels.PollRequestSocialFeed;
import com.cybenex.dashboard.newmodels.PollRequestUnifiedFeed;
import com.cybenex.dashboard.newmodels.PollResponse;
import com.cybenex.dashboard.newmodels.appTermsOfServiceModels.AppTermsOfService;
import com.cybenex.dashboard.newmodels.apphubmodels.AppHub;
import com.cybenex.dashboard.newmodels.apppermissionmodels.AppPermissions;
import com.cybenex.dashboard.newmodels.apppermissionmodels.HETab;
import com.cybenex.dashboard.newmodels.appstylemodels.AppStyle;
import com.cybenex.hechat.new_models.Message;
import com.cybenex.preferences.NewPreferenceHelper;
import com.cybenex.room.AppDatabase;
import com.cybenex.util.Utilities;

import connectivity.ConnectivityHelper;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import io.reactivex.functions.Action;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Function;

import common.DateHelper;
import locale.LocaleHelper;

import org.json.JSONObject;

import navigation.NavigationItem;

/**
 * View model that loads styles for setting up the app
 */
public class DashboardViewModel extends InteractionViewModel implements ConnectivityHelper.Listener {

    /**
     * Filled first from the cached JSON in preferences by loadCachedStyle during construction,
     * then by styleObserver after loadAppStyle succeeds; both paths use postValue, so the value
     * reaches observers later on the main thread.
     */
    public MutableLiveData<AppStyle> style;
    public MutableLiveData<AppPermissions> permissions;
    /**
     * Receives only permission load failures from loadHubAndPermissions; style, hub, terms and
     * notification failures go to the inherited errorToast instead.
     */
    public MutableLiveData<Throwable> errors = new MutableLiveData<>();
    /**
     * Taken straight from ChatRepository in the constructor rather than created here, so this view
     * model never writes chat messages itself.
     */
    public LiveData<List<Message>> chatMessages;
    public MutableLiveData<List<Content>> contentList;
    public MutableLiveData<List<Content>> cachedContents;
    public MutableLiveData<AppHub> hub;
    /**
     * Set to true when loadContents fails while a network is reported available; the offline
     * branch returns cached data instead of setting it.
     */
    public MutableLiveData<Boolean> showOffline;
    public MutableLiveData<AppTermsOfService> termsOfService;
    public boolean termsLoaded = false;
    public boolean hubLoaded = false;
    public boolean styleLoaded = false;
    public boolean polling = false;
    /**
     * True from onHubSubscribed or onPairLoadStart until onPairLoadEnd, mirroring the LOADING and
     * LOADING_COMPLETED states posted to surveyStatus.
     */
    public boolean loadingInProgress = false;
    /**
     * Raised by onStyleSubscribed and lowered by onRefreshEnd; in this class only the
     * terms-of-service request drives it.
     */
    public boolean refreshing = false;
    /**
     * Holds the very list object that updateBottomTabs mutated and sorted; it is posted about 100
     * ms after the sort.
     */
    public MutableLiveData<ArrayList<NavigationItem>> tabs;
    public MutableLiveData<Boolean> loadingState;
    public MutableLiveData<NotificationChatCount> notificationCount;
    public MutableLiveData<Boolean> refreshingState;
    public MutableLiveData<PollResponse> pollResponse;
    public MutableLiveData<Throwable> logErrors;
    public MutableLiveData<Throwable> toastErrors;
    public MutableLiveData<Content> content;
    /**
     * Shared by startPolling and loadRewards; cleanup and a ready poll response both clear it,
     * which disposes every subscription it holds at that moment.
     */
    public CompositeDisposable disposables;
    /**
     * Starts empty and is replaced by the eventName field of the JSON passed to onEvent; its
     * current value is what eventObserver receives.
     */
    public String eventName = "";
    /**
     * These poll parts are set from outside through their setters and read by buildPollRequest
     * each time a poll is sent, so a change takes effect on the next poll.
     */
    public PollRequestRecognition pollRequestRecognition;
    public PollRequestUnifiedFeed pollRequestUnifiedFeed;
    public PollRequestMileStone pollRequestMileStone;
    public PollRequestSocialFeed pollRequestSocialFeed;
    /**
     * Created lazily once by buildPollRequest and then reused, with its parts overwritten on every
     * poll.
     */
    public PollRequest pollRequest;
    public Application application;

    /**
     * Creates every LiveData before anything posts to it, then starts the cached style, cached hub
     * and terms-of-service loads; those loads write into style, hub and termsOfService, so moving
     * them above the assignments would hit null fields. Any exception thrown synchronously from
     * the three loads is logged instead of failing construction.
     */
    public DashboardViewModel(Application application) {
        super(application);

        this.application = application;

        tabs = new MutableLiveData<>();

        style = new MutableLiveData<>();
        permissions = new MutableLiveData<>();

        hub = new MutableLiveData<>();
        contentList = new MutableLiveData<>();
        cachedContents = new MutableLiveData<>();
        showOffline = new MutableLiveData<>();
        termsOfService = new MutableLiveData<>();
        loadingState = new MutableLiveData<>();
        notificationCount = new MutableLiveData<>();
        refreshingState = new MutableLiveData<>();
        pollResponse = new MutableLiveData<>();
        logErrors = new MutableLiveData<>();
        toastErrors = new MutableLiveData<>();
        content = new MutableLiveData<>();


        disposables = new CompositeDisposable();
        // Obtained before the cached loads, so the chat LiveData exists even when those loads
        // throw.
        chatMessages = ChatRepository.getInstance().observeMessages(getApplication());
        try {
            loadCachedStyle();
            loadCachedHub();
            loadTermsOfService();
        } catch (Exception throwable) {
            logThrowable(throwable);
        }
    }

    /**
     * Returns the inherited errorToast, which also carries style, hub, terms, notification and
     * poll failures, not the failures of a single request.
     */
    public LiveData<Throwable> getErrorLog() {
        return errorToast;
    }

    /**
     * Exposes the inherited surveyStatus, which the hub-and-permissions pair and loadContent both
     * set to LOADING and LOADING_COMPLETED.
     */
    public LiveData<LoadingState2> getLoadingEvents() {
        return surveyStatus;
    }

    /**
     * Only permission failures from loadHubAndPermissions are posted to this LiveData.
     */
    public LiveData<Throwable> getErrorEvents() {
        return errors;
    }

    public LiveData<AppPermissions> getPermissions() {
        return permissions;
    }

    public LiveData<AppHub> getHub() {
        return hub;
    }

    public LiveData<ArrayList<NavigationItem>> getTabs() {
        return tabs;
    }

    public MutableLiveData<Boolean> getLoadingState() {
        return loadingState;
    }

    public MutableLiveData<Boolean> getRefreshing() {
        return refreshingState;
    }

    public MutableLiveData<PollResponse> getPollResponse() {
        return pollResponse;
    }

    public LiveData<Throwable> getLogErrors() {
        return logErrors;
    }

    public LiveData<Throwable> getToastErrors() {
        return toastErrors;
    }

    public LiveData<Content> getContent() {
        return content;
    }

    public LiveData<AppStyle> getStyle() {
        return style;
    }

    public LiveData<AppTermsOfService> getTermsOfService() {
        return termsOfService;
    }

    public MutableLiveData<List<Content>> getContentList() {
        return contentList;
    }

    public MutableLiveData<Boolean> getShowOffline() {
        return showOffline;
    }

    public MutableLiveData<NotificationChatCount> getNotificationCount() {
        return notificationCount;
    }

    public LiveData<List<Message>> getChatMessages() {
        return chatMessages;
    }

    public PollRequestRecognition getPollRequestRecognition() {
        return pollRequestRecognition;
    }

    public void setPollRequestRecognition(PollRequestRecognition pollRequestRecognition) {
        this.pollRequestRecognition = pollRequestRecognition;
    }

    public PollRequestUnifiedFeed getPollRequestUnifiedFeed() {
        return pollRequestUnifiedFeed;
    }

    public void setPollRequestUnifiedFeed(PollRequestUnifiedFeed pollRequestUnifiedFeed) {
        this.pollRequestUnifiedFeed = pollRequestUnifiedFeed;
    }

    public void setPollRequestMileStone(PollRequestMileStone pollRequestMileStone) {
        this.pollRequestMileStone = pollRequestMileStone;
    }

    public PollRequestSocialFeed getPollRequestSocialFeed() {
        return pollRequestSocialFeed;
    }

    public void setPollRequestSocialFeed(PollRequestSocialFeed pollRequestSocialFeed) {
        this.pollRequestSocialFeed = pollRequestSocialFeed;
    }

    /**
     * Clears the shared disposables first so the poll started next is not disposed together with
     * the old subscriptions, then schedules a fresh delayed poll and registers this object as a
     * connectivity listener.
     */
    public void cleanup() {

        if (disposables != null)
            disposables.clear();

        startPolling();

        ConnectivityHelper.getInstance(getApplication()).addListener(this);
    }

    /**
     * A failed request, or a model rejected by validateStyle, becomes an ERROR_TOAST
     * WrappedException on errorToast, and the empty BaseModel returned in its place reaches
     * styleObserver's onNext instead of its onError, so the stream ends normally.
     */
    public void loadAppStyle() {

        ApiService.getInstance().getAppStyle()
                .doOnSubscribe(disposable -> onRequestSubscribed(disposable))
                .doOnComplete(() -> onStyleComplete())
                .map(this::validateStyle)
                .onErrorReturn(new Function<Throwable, BaseModel<AppStyle>>() {
                    @Override
                    public BaseModel<AppStyle> apply(Throwable throwable) throws Exception {
                        // Style failures are tagged ERROR_TOAST, while the hub, terms,
                        // notification and poll failures in this class use ERROR_LOG.
                        WrappedException error = new WrappedException(throwable, ErrorDisplayType.ERROR_TOAST);
                        styleErrorSubject(DashboardViewModel.this).postValue(error);
                        return new BaseModel<>();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(styleObserver);
    }

    /**
     * Fetches the hub for hubId and the app permissions and pairs them with zip, so one Pair is
     * emitted per matching hub and permissions result. Each source has its own onErrorReturn, so a
     * failure on one side still yields a placeholder model and the other side's data is published;
     * without that, zip would end with an error and neither result would be posted.
     */
    public void loadHubAndPermissions(String hubId) {

        Observable.zip(
                ApiService.getInstance().getAppHub(hubId)
                        .map(this::validateHub)
                        .onErrorReturn(new Function<Throwable, BaseModel<AppHub>>() {
                            @Override
                            public BaseModel<AppHub> apply(Throwable throwable) throws Exception {
                                // Hub failures go to errorToast, while permission failures below
                                // go to errors; observers of one LiveData do not see the other.
                                WrappedException error = new WrappedException(throwable, ErrorDisplayType.ERROR_LOG);
                                hubErrorSubject(DashboardViewModel.this).postValue(error);
                                return new BaseModel<>();
                            }
                        })
                        .doOnSubscribe(disposable -> onHubSubscribed(disposable)),
                ApiService.getInstance().getAppPermissions()
                        .map(this::validatePermissions)
                        .onErrorReturn(new Function<Throwable, BaseModel<AppPermissions>>() {
                            @Override
                            public BaseModel<AppPermissions> apply(Throwable throwable) throws Exception {
                                WrappedException error = new WrappedException(throwable, ErrorDisplayType.ERROR_LOG);
                                errors.postValue(error);
                                Utilities.log("AppPermissions", "onErrorReturn");
                                return new BaseModel<>();
                            }
                        }),
                new BiFunction<BaseModel<AppHub>, BaseModel<AppPermissions>, Pair<BaseModel<AppHub>, BaseModel<AppPermissions>>>() {
                    @Override
                    public Pair<BaseModel<AppHub>, BaseModel<AppPermissions>> apply(BaseModel<AppHub> hub, BaseModel<AppPermissions> permissions) throws Exception {
                        return new Pair<>(hub, permissions);
                    }
                })
                .doOnSubscribe(disposable -> onPairLoadStart(disposable))
                .doOnComplete(() -> onPairLoadEnd())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Pair<BaseModel<AppHub>, BaseModel<AppPermissions>>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Pair<BaseModel<AppHub>, BaseModel<AppPermissions>> result) {
                        // The hub is posted only for a successful model with data; permissions
                        // need only non-null data, matching permissionsObserver.
                        if (result != null) {
                            if (result.first != null && result.first.isSuccess() && result.first.getData() != null)
                                hubLiveDataOf(DashboardViewModel.this).postValue(result.first.getData());

                            if (result.second != null && result.second.getData() != null)
                                permissionsLiveDataOf(DashboardViewModel.this).postValue(result.second.getData());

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
     * The response is held for 3 seconds by delay before it is validated; RxJava's delay without
     * delayError passes errors through at once, so a failed request reaches onErrorReturn without
     * waiting. Failures are posted as ERROR_LOG on errorToast, and the placeholder model is posted
     * by notificationObserver only if it reports success with data.
     */
    public void loadNotificationCount() throws Exception {


        ApiService.getInstance().getNotificationChatCount()
                .delay(3L, TimeUnit.SECONDS)
                .doOnSubscribe(disposable -> onNotificationSubscribed(disposable))
                .doOnComplete(() -> onNotificationComplete())
                .map(this::validateNotificationCount)
                .onErrorReturn(new Function<Throwable, BaseModel<NotificationChatCount>>() {
                    @Override
                    public BaseModel<NotificationChatCount> apply(Throwable throwable) throws Exception {
                        WrappedException error = new WrappedException(throwable, ErrorDisplayType.ERROR_LOG);
                        notificationErrorSubject(DashboardViewModel.this).postValue(error);
                        return new BaseModel<>();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(notificationObserver);
    }

    /**
     * Fetches one content item with an empty query map and reduces the response to a bare Content
     * through extractContent. Any failure, including a successful response whose data is null
     * (RxJava 2's map rejects a null result with a NullPointerException), becomes a toast error
     * plus a sentinel Content with id -1 that contentObserver filters out. doFinally posts
     * LOADING_COMPLETED whether the request completed, failed or was disposed.
     */
    public void loadContent(String contentId) {

        ApiService.getInstance().getContentDetails(contentId, new HashMap<>())
                .doOnSubscribe(disposable -> onContentSubscribed(disposable))
                .doFinally(() -> onContentLoadEnd())
                .map(new Function<BaseModel<Content>, Content>() {
                    @Override
                    public Content apply(BaseModel<Content> contentBaseModel) throws Exception {
                        return extractContent(contentBaseModel);
                    }
                })
                .onErrorReturn(new Function<Throwable, Content>() {
                    @Override
                    public Content apply(Throwable throwable) throws Exception {
                        toastErrors.postValue(new WrappedException(throwable, ErrorDisplayType.ERROR_TOAST));
                        // The id -1 is the only signal contentObserver uses to skip publishing, so
                        // the placeholder never reaches the content LiveData.
                        Content failed = new Content();
                        failed.setId(-1);
                        return failed;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(contentObserver);

    }

    /**
     * Reconciles the caller's tab list in place with the current feature flags: for ids 0 to 3 an
     * enabled tab is added or has its order and localized title refreshed, and a disabled one is
     * removed. Then either the AI bot tab (id 5) or the notification tab (id 4) is added or
     * refreshed, both at order 5. The list is sorted, posted to tabs after a 100 ms main-thread
     * timer, and the cached notification count is reloaded. Every Exception is caught and logged,
     * so none leaves this method despite its throws clause.
     */
    public void updateBottomTabs(Context context, ArrayList<NavigationItem> tabs) throws Exception {

        try {

            // Sets the language from preferences before any tab title is read below.
            LocaleHelper.setLanguage(context, NewPreferenceHelper.getLanguage(context));

            // A null list is replaced by an empty one, so with nothing passed in every enabled tab
            // is created fresh.
            if (tabs == null) {
                tabs = new ArrayList<>();
            }

            // Supplies the configured order for tabs 0 to 3; ids 4 and 5 use the fixed order 5
            // instead.
            HETab customTabs = AppHelper.getHETab(context);

            // Presence and index are looked up again for each id, after any earlier removal,
            // because a removal shifts later indices; an index taken before a removal could point
            // at the wrong tab.
            boolean itemExist = AppHelper.containsItemId(tabs, 0);
            int index = AppHelper.indexOfItemId(tabs, 0);

            if (AppHelper.isContentHubEnabled(context)) {

                if (itemExist) {
                    tabs.get(index).setOrder(customTabs.getHomeTab().getOrder());
                    tabs.get(index).setTitle(LocaleHelper.getHomeTabTitle(context));
                } else {

                    NavigationItem item = new NavigationItem(
                            0,
                            LocaleHelper.getHomeTabTitle(context),
                            DrawableRes.ic_bottomnavigation_content,
                            DrawableRes.ic_bottomnavigation_content_active);

                    item.setOrder(customTabs.getHomeTab().getOrder());

                    tabs.add(item);

                }

            } else {
                // An index of -1 means the tab is absent, so there is nothing to remove.
                if (index > -1)
                    tabs.remove(index);
            }

            boolean itemExistFeeds = AppHelper.containsItemId(tabs, 1);
            int indexFeeds = AppHelper.indexOfItemId(tabs, 1);


            if (AppHelper.isFeedTabEnabled(context)) {

                if (itemExistFeeds) {
                    tabs.get(indexFeeds).setOrder(customTabs.getFeedTab().getOrder());
                    tabs.get(indexFeeds).setTitle(LocaleHelper.getFeedTabTitle(context));
                } else {

                    NavigationItem item = new NavigationItem(
                            1,
                            LocaleHelper.getFeedTabTitle(context),
                            DrawableRes.ic_bottomnavigation_feed,
                            DrawableRes.ic_bottomnavigation_feed_active);

                    item.setOrder(customTabs.getFeedTab().getOrder());
                    tabs.add(item);

                }
            } else {
                if (indexFeeds > -1)
                    tabs.remove(indexFeeds);
            }


            boolean itemExistChat = AppHelper.containsItemId(tabs, 2);
            int indexChat = AppHelper.indexOfItemId(tabs, 2);

            if (AppHelper.isChatTabEnabled(context)) {

                if (itemExistChat) {
                    tabs.get(indexChat).setOrder(customTabs.getChatTab().getOrder());
                    tabs.get(indexChat).setTitle(LocaleHelper.getChatTabTitle(context));
                } else {

                    NavigationItem item = new NavigationItem(
                            2,
                            LocaleHelper.getChatTabTitle(context),
                            DrawableRes.ic_bottomnavigation_chat,
                            DrawableRes.ic_bottomnavigation_chat_active);

                    item.setOrder(customTabs.getChatTab().getOrder());

                    tabs.add(item);
                }

            } else {
                if (indexChat > -1)
                    tabs.remove(indexChat);
            }

            boolean itemExistRecognition = AppHelper.containsItemId(tabs, 3);
            int indexRecognition = AppHelper.indexOfItemId(tabs, 3);

            if (AppHelper.isRecognitionTabEnabled(context)) {

                if (itemExistRecognition) {
                    tabs.get(indexRecognition).setOrder(customTabs.getRecognitionTab().getOrder());
                    tabs.get(indexRecognition).setTitle(LocaleHelper.getRecognitionTabTitle(context));
                } else {

                    NavigationItem item = new NavigationItem(
                            3,
                            LocaleHelper.getRecognitionTabTitle(context),
                            DrawableRes.ic_reconition_tab,
                            DrawableRes.ic_reconition_tab_active);

                    item.setOrder(customTabs.getRecognitionTab().getOrder());

                    tabs.add(item);
                }
            } else {
                if (indexRecognition > -1)
                    tabs.remove(indexRecognition);
            }

            // Exactly one of the two final branches runs: with the AI bot enabled id 5 is handled,
            // otherwise id 4.
            if (Utilities.isAIBotEnabled(context)) {

                boolean aiBotExist = AppHelper.containsItemId(tabs, 5);
                int aiBotIndex = AppHelper.indexOfItemId(tabs, 5);

                if (aiBotExist) {
                    tabs.get(aiBotIndex).setOrder(5);
                    tabs.get(aiBotIndex).setTitle(LocaleHelper.getAiBotTabTitle(context));
                } else {

                    NavigationItem item = new NavigationItem(
                            5,
                            LocaleHelper.getAiBotTabTitle(context),
                            DrawableRes.ai_bot,
                            DrawableRes.ai_bot_active);

                    item.setOrder(5);
                    tabs.add(item);

                }
            } else {

                boolean itemExistNotification = AppHelper.containsItemId(tabs, 4);
                int indexNotification = AppHelper.indexOfItemId(tabs, 4);

                if (itemExistNotification) {
                    tabs.get(indexNotification).setOrder(5);
                    tabs.get(indexNotification).setTitle(LocaleHelper.getNotificationTabTitle(context));
                } else {

                    NavigationItem item = new NavigationItem(
                            4,
                            LocaleHelper.getNotificationTabTitle(context),
                            DrawableRes.ic_bottomnavigation_notification,
                            DrawableRes.ic_bottomnavigation_notification_active);

                    item.setOrder(5);
                    tabs.add(item);

                }
            }

            // TabOrderComparator puts lower order values first; Collections.sort is stable, so
            // tabs with equal order keep their current relative position.
            Collections.sort(tabs, new TabOrderComparator());

            // An effectively final reference for the timer callback; it is the same list object,
            // not a copy.
            ArrayList<NavigationItem> finalTabs = tabs;

            // Posts after a 100 ms delay on the main thread; this subscription is not added to
            // disposables, so clearing them does not cancel the post.
            Completable.timer(100L, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread()).subscribe(new Action() {
                @Override
                public void run() throws Exception {
                    tabsLiveDataOf(DashboardViewModel.this).postValue(finalTabs);
                }
            });

            // Republishes the cached count so observers of notificationCount receive it again
            // after the tabs are rebuilt.
            loadCachedNotificationCount();

        } catch (Exception throwable) {
            logThrowable(throwable);
        }

    }

    public boolean isPolling() {
        return polling;
    }

    public boolean isLoading() {
        return loadingInProgress;
    }

    public boolean isTermsLoaded() {
        return termsLoaded;
    }

    public boolean isHubLoaded() {
        return hubLoaded;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /**
     * Sends a single poll three seconds after the call: timer emits once, and flatMap turns that
     * tick into one postPollResponse call built from the current poll parts. Further polls come
     * only from later calls, such as eventObserver on each event or cleanup. When the response
     * shows both feed and chat ready, the shared disposables are cleared, which also disposes
     * every other subscription held there, such as one from loadRewards.
     */
    public void startPolling() {

        Observable.timer(3L, TimeUnit.SECONDS)
                .flatMap(new Function<Long, ObservableSource<BaseModel<PollResponse>>>() {
                    @Override
                    public ObservableSource<BaseModel<PollResponse>> apply(Long aLong) throws Exception {
                        // buildPollRequest runs at tick time, not when startPolling is called, so
                        // setters called during the three-second wait are included in the request.
                        return ApiService.getInstance().postPollResponse(buildPollRequest());
                    }
                })
                .map(new Function<BaseModel<PollResponse>, BaseModel<PollResponse>>() {
                    @Override
                    public BaseModel<PollResponse> apply(BaseModel<PollResponse> pollResponseBaseModel) throws Exception {
                        return pollResponseBaseModel;
                    }
                })
                .onErrorReturn(new Function<Throwable, BaseModel<PollResponse>>() {
                    @Override
                    public BaseModel<PollResponse> apply(Throwable throwable) throws Exception {
                        // Failures are posted as ERROR_LOG on errorToast and replaced by an empty
                        // model, which onNext skips when its data is null.
                        WrappedException error = new WrappedException(throwable, ErrorDisplayType.ERROR_LOG);
                        errorToast.postValue(error);
                        return new BaseModel<>();
                    }
                })

                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseModel<PollResponse>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Registering here lets cleanup or a ready response dispose the pending
                        // timer or request.
                        disposablesOf(DashboardViewModel.this).add(d);
                    }

                    @Override
                    public void onNext(BaseModel<PollResponse> pollResponseBaseModel) {
                        Utilities.log("Pooling", "GetResult");
                        if (pollResponseBaseModel.getData() != null) {

                            PollResponse response = pollResponseBaseModel.getData();

                            // Both statuses must be present and ready; if either is missing or not
                            // ready, nothing is cleared, though the response is still posted
                            // below.
                            if (response.getFeedStatus() != null && response.getChatStatus() != null) {
                                if (response.getFeedStatus().isReady() && response.getChatStatus().isReady()) {
                                    disposablesOf(DashboardViewModel.this).clear();
                                }
                            }
                            // Posted whether or not the statuses are ready, so observers also
                            // receive the response that clears the disposables.
                            pollResponseLiveDataOf(DashboardViewModel.this).postValue(pollResponseBaseModel.getData());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Utilities.log("Pooling", "onError");
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {
                        Utilities.log("Pooling", "onComplete");
                    }
                });
    }

    /**
     * Loads milestone wishes (argument false) and validates them. On failure, the network check
     * picks the fallback: without a network, today's cached contents are read from the database;
     * with a network, the error is logged and showOffline is set to true. observeOn comes after
     * onErrorReturn, so the fallback, including the database read, runs before the switch to the
     * main thread.
     */
    public void loadContents() {

        ApiService.getInstance().getMilestoneWishes(false)

                .map(new Function<BaseModel<List<Content>>, BaseModel<List<Content>>>() {
                    @Override
                    public BaseModel<List<Content>> apply(BaseModel<List<Content>> listBaseModel) throws Exception {
                        return validateContents(listBaseModel);
                    }
                })
                .onErrorReturn(new Function<Throwable, BaseModel<List<Content>>>() {
                    @Override
                    public BaseModel<List<Content>> apply(Throwable throwable) throws Exception {

                        /*
                         * check if is there anything on cache and not expired -
                         * on no cache - return empty
                         * */

                        if (!LocaleHelper.isNetworkAvailable(HENetworkApp.getAppContext())) {
                            // loadCachedContents returns a model with no data set when the stored
                            // list is not from today, and contentListObserver then posts nothing.
                            return loadCachedContents();
                        } else {
                            WrappedException error = new WrappedException(throwable, ErrorDisplayType.ERROR_LOG);
                            logErrorsOf(DashboardViewModel.this).postValue(error);
                            offlineLiveDataOf(DashboardViewModel.this).postValue(Boolean.TRUE);
                            return new BaseModel<>();
                        }

                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(contentListObserver);

    }

    /**
     * Called from the constructor. onStyleSubscribed and onRefreshEnd raise and lower refreshing
     * around the terms request; on an upstream error doOnComplete is not reached, so refreshing
     * stays true after a failed request.
     */
    private void loadTermsOfService() {

        ApiService.getInstance().getAppTermsOfService()
                .doOnSubscribe(disposable -> onStyleSubscribed(disposable))
                .doOnComplete(() -> onRefreshEnd())
                .map(this::validateTermsOfService)
                .onErrorReturn(new Function<Throwable, BaseModel<AppTermsOfService>>() {
                    @Override
                    public BaseModel<AppTermsOfService> apply(Throwable throwable) throws Exception {
                        WrappedException error = new WrappedException(throwable, ErrorDisplayType.ERROR_LOG);
                        termsErrorSubject(DashboardViewModel.this).postValue(error);
                        return new BaseModel<>();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(termsObserver);

    }

    /**
     * Parses the first argument's text as JSON, stores its eventName, then hands the stored name
     * to eventObserver, which starts a poll; everything runs on the main thread. An empty array
     * fails at objects[0], and text that is not JSON or lacks eventName throws JSONException;
     * either error reaches eventObserver.onError, which logs it, so no poll starts. A null array
     * or null first argument skips parsing and still polls, keeping the previous name.
     */
    @Override
    public void onEvent(Object... objects) {

        // The value given to just is ignored by the mapper, which returns eventName after any
        // update, so the observer sees the new name.
        Observable.just(eventName).map(new Function<String, Object>() {
            @Override
            public Object apply(String s) throws Exception {
                if (objects != null && objects[0] != null) {
                    String eventData = objects[0].toString();
                    JSONObject eventJson = new JSONObject(eventData);
                    setEventName(DashboardViewModel.this, eventJson.getString("eventName"));
                }

                return eventNameOf(DashboardViewModel.this);
            }
        })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(eventObserver);

    }

    /**
     * Posts hub data only for a model that reports success and has data.
     */
    public Observer<BaseModel<AppHub>> hubObserver = new Observer<BaseModel<AppHub>>() {
        @Override
        public void onSubscribe(Disposable d) {

        }

        @Override
        public void onNext(BaseModel<AppHub> appHubBaseModel) {
            if (appHubBaseModel != null && appHubBaseModel.isSuccess()) {
                if (appHubBaseModel.getData() != null) {
                    hubLiveDataOf(DashboardViewModel.this)
                            .postValue(appHubBaseModel.getData());
                }
            }
        }

        @Override
        public void onError(Throwable e) {

        }

        @Override
        public void onComplete() {

        }
    };
    /**
     * Receives the output of validateStyle, so any posted style already has unparsable colors
     * replaced; placeholders from onErrorReturn are posted only if they report success with data.
     */
    public Observer<BaseModel<AppStyle>> styleObserver = new Observer<BaseModel<AppStyle>>() {
        @Override
        public void onSubscribe(Disposable d) {

        }

        @Override
        public void onNext(BaseModel<AppStyle> baseModel) {

            if (baseModel != null && baseModel.isSuccess()) {
                if (baseModel.getData() != null) {
                    styleLiveDataOf(DashboardViewModel.this).postValue(baseModel.getData());
                }
            }
        }

        @Override
        public void onError(Throwable e) {

        }

        @Override
        public void onComplete() {

        }
    };
    /**
     * Unlike the other observers, this one checks only for non-null data, not isSuccess, and logs
     * the outcome in both cases.
     */
    public Observer<BaseModel<AppPermissions>> permissionsObserver = new Observer<BaseModel<AppPermissions>>() {
        @Override
        public void onSubscribe(Disposable d) {

        }

        @Override
        public void onNext(BaseModel<AppPermissions> appPermissionsBaseModel) {

            if (appPermissionsBaseModel != null && appPermissionsBaseModel.getData() != null)
                permissionsLiveDataOf(DashboardViewModel.this)
                        .postValue(appPermissionsBaseModel.getData());

            Utilities.log("AppPermissions", "onNext" + (appPermissionsBaseModel != null && appPermissionsBaseModel.getData() != null ? "Success" : "Failed"));

        }

        @Override
        public void onError(Throwable e) {

        }

        @Override
        public void onComplete() {

        }
    };

    /**
     * Posts terms only when the model reports success and has data.
     */
    public Observer<BaseModel<AppTermsOfService>> termsObserver = new Observer<BaseModel<AppTermsOfService>>() {
        @Override
        public void onSubscribe(Disposable d) {

        }

        @Override
        public void onNext(BaseModel<AppTermsOfService> appTermsOfServiceBaseModel) {

            if (appTermsOfServiceBaseModel != null && appTermsOfServiceBaseModel.isSuccess()) {
                if (appTermsOfServiceBaseModel.getData() != null) {
                    termsLiveDataOf(DashboardViewModel.this)
                            .postValue(appTermsOfServiceBaseModel.getData());
                }
            }
        }

        @Override
        public void onError(Throwable e) {

        }

        @Override
        public void onComplete() {

        }
    };

    /**
     * Posts the fetched count, replacing any value posted earlier from the cache by
     * loadCachedNotificationCount.
     */
    public Observer<BaseModel<NotificationChatCount>> notificationObserver = new Observer<BaseModel<NotificationChatCount>>() {
        @Override
        public void onSubscribe(Disposable d) {

        }

        @Override
        public void onNext(BaseModel<NotificationChatCount> notificationChatCountBaseModel) {

            if (notificationChatCountBaseModel != null && notificationChatCountBaseModel.isSuccess()) {
                if (notificationChatCountBaseModel.getData() != null) {
                    notificationLiveDataOf(DashboardViewModel.this)
                            .postValue(notificationChatCountBaseModel.getData());
                }
            }
        }

        @Override
        public void onError(Throwable e) {

        }

        @Override
        public void onComplete() {

        }
    };
    /**
     * Publishes validated or cached milestone wishes; a result with no data, such as a stale
     * cache, posts nothing and leaves contentList unchanged.
     */
    public Observer<BaseModel<List<Content>>> contentListObserver = new Observer<BaseModel<List<Content>>>() {
        @Override
        public void onSubscribe(Disposable d) {

        }

        @Override
        public void onNext(BaseModel<List<Content>> listBaseModel) {

            if (listBaseModel != null && listBaseModel.isSuccess()) {
                if (listBaseModel.getData() != null) {
                    contentListLiveDataOf(DashboardViewModel.this)
                            .postValue(listBaseModel.getData());
                }
            }
        }

        @Override
        public void onError(Throwable e) {

        }

        @Override
        public void onComplete() {

        }
    };
    /**
     * Skips the id -1 placeholder produced by loadContent; onError only logs through showError.
     */
    public Observer<Content> contentObserver = new Observer<Content>() {
        @Override
        public void onSubscribe(Disposable d) {

        }

        @Override
        public void onNext(Content content) {
            if (content.getId() != -1) {
                contentLiveDataOf(DashboardViewModel.this).postValue(content);
            }
        }

        @Override
        public void onError(Throwable e) {
            showError(DashboardViewModel.this, e);
        }

        @Override
        public void onComplete() {

        }
    };

    /**
     * Starts a poll for every string result; the event name itself is not inspected, so any parsed
     * event triggers the same poll.
     */
    public Observer<Object> eventObserver = new Observer<Object>() {
        @Override
        public void onSubscribe(Disposable disposable) {

        }

        @Override
        public void onNext(Object output) {

            // instanceof also rejects null, so a null event name would not start a poll.
            if (output instanceof String) {

                startPolling();
            }
        }

        @Override
        public void onError(Throwable throwable) {
            Log.e("Error", "Observer error", throwable);
        }

        @Override
        public void onComplete() {

        }
    };

    /**
     * Fills the reused PollRequest with the milestone part (visited flag refreshed for today), the
     * recognition and social feed parts, and the unified feed part under either the V2 field or
     * the older field depending on the new-feed flag. Each call sets only one of the two unified
     * feed fields; the other keeps whatever an earlier call stored in the shared object. If
     * anything throws, the error is logged and null is returned.
     */
    public final PollRequest buildPollRequest() {

        try {

            if (pollRequest == null)
                pollRequest = new PollRequest();

            pollRequest.setMileStone(buildMileStone());
            pollRequest.setRecognition(getPollRequestRecognition());

            if (LocaleHelper.isNewFeedEnabled(getApplication())) {
                pollRequest.setUnifiedFeedV2(getPollRequestUnifiedFeed());
            } else {
                pollRequest.setUnifiedFeed(getPollRequestUnifiedFeed());
            }

            pollRequest.setSocialFeed(getPollRequestSocialFeed());

            return pollRequest;

        } catch (Exception throwable) {
            logThrowable(throwable);
        }

        return null;
    }

    /**
     * Sets visited to true when the date saved under the milestone-visited preference equals
     * DateHelper.getToday() ignoring case, and to false otherwise, so the flag resets on a new
     * day. With no milestone part set, it returns null unchanged.
     */
    public final PollRequestMileStone buildMileStone() {

        if (pollRequestMileStone != null) {

            if (NewPreferenceHelper.getString(application, "milestone_visited_date").equalsIgnoreCase(DateHelper.getToday())) {
                pollRequestMileStone.setVisited(true);
            } else {
                pollRequestMileStone.setVisited(false);
            }
        }

        return pollRequestMileStone;
    }


    /**
     * Restores the last saved style from preferences. A null or empty string is skipped; malformed
     * JSON makes Gson throw, which is logged and leaves style unset.
     */
    public final void loadCachedStyle() {
        Gson gson = new Gson();
        String styleJson = NewPreferenceHelper.getString(application, "app_dynamic_style");
        if (styleJson != null && styleJson.length() > 0) {
            try {
                AppStyle cachedStyle = gson.fromJson(styleJson, AppStyle.class);
                if (cachedStyle != null) {
                    style.postValue(cachedStyle);
                }
            } catch (Exception e) {
                logThrowable(e);
            }
        }
    }


    /**
     * Same pattern for the hub: cached JSON is parsed and posted, and a parse failure is only
     * logged.
     */
    public final void loadCachedHub() {
        Gson gson = new Gson();
        String hubJson = NewPreferenceHelper.getString(application, "app_dynamic_hub");
        if (hubJson != null && hubJson.length() > 0) {
            try {
                AppHub appHub = gson.fromJson(hubJson, AppHub.class);
                if (appHub != null) {
                    hub.postValue(appHub);
                }
            } catch (Exception e) {
                logThrowable(e);
            }
        }
    }

    /**
     * Same pattern for the notification count; it also runs at the end of every updateBottomTabs
     * call.
     */
    public final void loadCachedNotificationCount() {
        Gson gson = new Gson();
        String notificationCountJson = NewPreferenceHelper.getString(application, "app_notification_count_key");
        if (notificationCountJson != null && notificationCountJson.length() > 0) {
            try {
                NotificationChatCount count = gson.fromJson(notificationCountJson, NotificationChatCount.class);
                if (count != null) {
                    notificationCount.postValue(count);
                }
            } catch (Exception e) {
                logThrowable(e);
            }
        }
    }

    /**
     * Sets the same loading state as onPairLoadStart. Only onPairLoadEnd resets loadingInProgress and
     * surveyStatus.
     */
    public final void onHubSubscribed(Disposable disposable) throws Exception {
        loadingInProgress = true;
        surveyStatus.postValue(LoadingState2.LOADING);
    }

    public final void onPairLoadStart(Object disposable) throws Exception {
        loadingInProgress = true;
        surveyStatus.postValue(LoadingState2.LOADING);
    }

    /**
     * Resets both the flag and the state set by onHubSubscribed and onPairLoadStart; it runs only
     * when the zipped stream completes.
     */
    public final void onPairLoadEnd() throws Exception {
        loadingInProgress = false;
        surveyStatus.postValue(LoadingState2.LOADING_COMPLETED);
    }

    /**
     * Used by loadTermsOfService to mark refreshing while the terms request is subscribed.
     */
    public final void onStyleSubscribed(Disposable disposable) throws Exception {
        refreshing = true;
    }

    public final void onRefreshEnd() throws Exception {
        refreshing = false;
    }

    /**
     * This state and LOADING_COMPLETED in onContentLoadEnd share surveyStatus with the
     * hub-and-permissions pair, so whichever load posts last sets the final value.
     */
    public final void onContentSubscribed(Disposable disposable) throws Exception {
        surveyStatus.postValue(LoadingState2.LOADING);
    }

    public final void onContentLoadEnd() throws Exception {
        surveyStatus.postValue(LoadingState2.LOADING_COMPLETED);
    }

    /**
     * Reads the single cached tabs record from the Room database and, when its stored wish data is
     * non-empty, decodes it with LocaleHelper.decode and parses it as a Content list with HTML
     * escaping off. The list is used only if the first item's milestone date contains today's
     * date; otherwise the returned model has no data set.
     */
    public final BaseModel<List<Content>> loadCachedContents() {
        BaseModel<List<Content>> baseModelTabs = new BaseModel<>();
        List<Content> tabs = new ArrayList<>();
        // Today's date as yyyy-MM-dd in the device's default time zone. It is matched as a
        // substring, so a getMilestoneDate() value that is a full timestamp starting with today's date also
        // matches.
        String currentDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

        CacheTabsModel cacheTabs = AppDatabase.getInstance(HENetworkApp.getAppContext()).cacheTabsDao().getCacheTabs();

        if (!cacheTabs.getTodayWishData().equalsIgnoreCase("")) {

            Gson gson = new GsonBuilder().disableHtmlEscaping().create();
            Type listType = new TypeToken<ArrayList<Content>>() {
            }.getType();

            // Set as soon as cached data exists, before parsing and before the date check, so it
            // is true even when the cached list turns out not to be from today.
            CacheFlags.loaded = true;

            tabs = gson.fromJson(LocaleHelper.decode(cacheTabs.getTodayWishData()), listType);

            // only today's cached contents are used
            if (tabs != null && tabs.size() > 0) {
                // Only the first item's date is checked, and it must be non-null; the whole list
                // is taken or dropped on that one check.
                if (tabs.get(0).getMilestoneDate().contains(currentDate)) {
                    baseModelTabs.setData(tabs);
                }
            }
        }

        return baseModelTabs;

    }

    /**
     * An unsuccessful model throws an ERROR_TOAST AppException carrying the server message; a
     * successful one returns its data, which may be null.
     */
    public final Content extractContent(BaseModel<Content> contentStringBaseModel) throws Exception {
        if (!contentStringBaseModel.isSuccess()) {
            throw new AppException(contentStringBaseModel.getMessage(), ErrorDisplayType.ERROR_TOAST);
        } else {
            return contentStringBaseModel.getData();
        }
    }

    /**
     * Throws an ERROR_LOG AppException for a null model, for success without data, and for any
     * unsuccessful model. An unsuccessful model with a null or empty message first posts an empty
     * list to contentList, clearing the shown content before the error path in loadContents runs.
     */
    public final BaseModel<List<Content>> validateContents(BaseModel<List<Content>> listBaseModel) throws Exception {
        if (listBaseModel == null) {
            throw new AppException(ErrorDisplayType.ERROR_LOG);
        } else {
            if (listBaseModel.isSuccess()) {
                if (listBaseModel.getData() == null)
                    throw new AppException(listBaseModel.getMessage(), ErrorDisplayType.ERROR_LOG);
            } else {

                if (TextUtils.isEmpty(listBaseModel.getMessage())) {
                    contentList.postValue(new ArrayList<>());
                }

                throw new AppException(listBaseModel.getMessage(), ErrorDisplayType.ERROR_LOG);
            }

            return listBaseModel;
        }
    }

    /**
     * Passes a model through only when it is non-null, successful and has data; every other case
     * throws an ERROR_LOG AppException, with the model's message where there is a model, for the
     * caller's onErrorReturn to handle.
     */
    public final BaseModel<AppHub> validateHub(BaseModel<AppHub> baseModel) throws Exception {
        if (baseModel == null) {
            throw new AppException(ErrorDisplayType.ERROR_LOG);
        } else {
            if (baseModel.isSuccess()) {
                if (baseModel.getData() == null)
                    throw new AppException(baseModel.getMessage(), ErrorDisplayType.ERROR_LOG);
            } else {
                throw new AppException(baseModel.getMessage(), ErrorDisplayType.ERROR_LOG);
            }

            return baseModel;
        }
    }

    /**
     * Same three checks as validateHub, with a log line naming which check failed.
     */
    public final BaseModel<AppPermissions> validatePermissions(BaseModel<AppPermissions> baseModel) throws Exception {

        if (baseModel == null) {
            Utilities.log("AppPermissions", "mapping third else onErrorReturn");
            throw new AppException(ErrorDisplayType.ERROR_LOG);
        } else {
            if (baseModel.isSuccess()) {
                if (baseModel.getData() == null) {

                    Utilities.log("AppPermissions", "mapping first else onErrorReturn");
                    throw new AppException(baseModel.getMessage(), ErrorDisplayType.ERROR_LOG);
                }

            } else {
                Utilities.log("AppPermissions", "mapping second else onErrorReturn");

                throw new AppException(baseModel.getMessage(), ErrorDisplayType.ERROR_LOG);
            }

            return baseModel;

        }
    }

    /**
     * Same three checks as validateHub; a rejected model becomes a logged error and an empty
     * placeholder in loadTermsOfService.
     */
    public final BaseModel<AppTermsOfService> validateTermsOfService(BaseModel<AppTermsOfService> baseModel) throws Exception {

        if (baseModel == null) {
            throw new AppException(ErrorDisplayType.ERROR_LOG);
        } else {
            if (baseModel.isSuccess()) {
                if (baseModel.getData() == null)
                    throw new AppException(baseModel.getMessage(), ErrorDisplayType.ERROR_LOG);
            } else {
                throw new AppException(baseModel.getMessage(), ErrorDisplayType.ERROR_LOG);
            }

            return baseModel;
        }
    }

    /**
     * After the same three checks, it replaces unparsable colors through applyColorDefaults and
     * stores the result back into the model, so styleObserver posts the corrected colors.
     */
    public final BaseModel<AppStyle> validateStyle(BaseModel<AppStyle> baseModel) throws Exception {
        if (baseModel == null) {
            throw new AppException(ErrorDisplayType.ERROR_LOG);
        } else {
            if (baseModel.isSuccess()) {
                if (baseModel.getData() == null) {
                    throw new AppException(baseModel.getMessage(), ErrorDisplayType.ERROR_LOG);
                }
            } else {
                throw new AppException(baseModel.getMessage(), ErrorDisplayType.ERROR_LOG);
            }

            AppStyle appStyle = baseModel.getData();
            appStyle = applyColorDefaults(appStyle);
            baseModel.setData(appStyle);

            return baseModel;
        }
    }

    /**
     * Runs every style color through one of two sanitizers: primary text, nav, tab, header, footer
     * text and link text colors use sanitizeWhiteColor, the rest use sanitizeColor. The object is
     * changed in place and returned. An exception partway leaves earlier fields corrected and
     * later ones untouched, and is only logged.
     */
    public final AppStyle applyColorDefaults(AppStyle appStyle) {
        try {

            if (appStyle != null) {

                appStyle.setPrimaryColor(sanitizeColor(appStyle.getPrimaryColor()));
                appStyle.setPrimaryTextColor(sanitizeWhiteColor(appStyle.getPrimaryTextColor()));

                appStyle.setAccentColor(sanitizeColor(appStyle.getAccentColor()));
                appStyle.setAccentTextColor(sanitizeColor(appStyle.getAccentTextColor()));

                appStyle.setNavColor(sanitizeWhiteColor(appStyle.getNavColor()));
                appStyle.setNavTextColor(sanitizeColor(appStyle.getNavTextColor()));

                appStyle.setTabColor(sanitizeWhiteColor(appStyle.getTabColor()));
                appStyle.setTabTextColor(sanitizeColor(appStyle.getTabTextColor()));

                appStyle.setHeaderColor(sanitizeWhiteColor(appStyle.getHeaderColor()));

                appStyle.setFooterColor(sanitizeColor(appStyle.getFooterColor()));
                appStyle.setFooterTextColor(sanitizeWhiteColor(appStyle.getFooterTextColor()));

                appStyle.setBackgroundColor(sanitizeColor(appStyle.getBackgroundColor()));

                appStyle.setLinkColor(sanitizeColor(appStyle.getLinkColor()));
                appStyle.setLinkTextColor(sanitizeWhiteColor(appStyle.getLinkTextColor()));
            }

        } catch (Exception exception) {
            Utilities.Log(exception);
        }
        return appStyle;
    }

    /**
     * Keeps a color that Color.parseColor accepts, such as "#RRGGBB", "#AARRGGBB" or a supported
     * color name, and replaces one it rejects with the fixed fallback. For example, "#12345" has
     * six characters, so parseColor throws IllegalArgumentException and the fallback is returned.
     * Null and empty strings are returned as they are.
     */
    public final String sanitizeColor(String color) {

        if (!TextUtils.isEmpty(color)) {

            try {
                Color.parseColor(color); //throws an exception
            } catch (Exception e) {
                Utilities.log("color parse issue", "Color: " + color);
                color = "#1e88e5";
            }
        }

        return color;
    }

    /**
     * Same check as sanitizeColor, with a different fallback string and log tag.
     */
    public final String sanitizeWhiteColor(String color) {

        if (!TextUtils.isEmpty(color)) {

            try {
                Color.parseColor(color); //throws an exception
            } catch (Exception e) {
                Utilities.log("color parse issue White", "Color: " + color);
                color = "#ffffff";
            }
        }

        return color;
    }

    /**
     * Same three checks as validateHub, applied to the delayed notification count response.
     */
    public final BaseModel<NotificationChatCount> validateNotificationCount(BaseModel<NotificationChatCount> count) throws Exception {

        if (count == null) {
            throw new AppException(ErrorDisplayType.ERROR_LOG);
        } else {
            if (count.isSuccess()) {
                if (count.getData() == null)
                    throw new AppException(count.getMessage(), ErrorDisplayType.ERROR_LOG);
            } else {
                throw new AppException(count.getMessage(), ErrorDisplayType.ERROR_LOG);
            }

            return count;
        }
    }

    public final BaseModel handlePollError(Throwable throwable) throws Exception {
        WrappedException error = new WrappedException(throwable, ErrorDisplayType.ERROR_LOG);
        errorToast.postValue(error);
        return new BaseModel<PollResponse>();
    }

    /**
     * Orders tabs by ascending getOrder(); for orders 3 and 1, compareTo returns a positive value,
     * so the tab with order 1 sorts first.
     */
    public class TabOrderComparator implements Comparator<NavigationItem> {
        @Override
        public int compare(NavigationItem tab1, NavigationItem tab2) {
            return Integer.valueOf(tab1.getOrder()).
                    compareTo(Integer.valueOf(tab2.getOrder()));
        }
    }

    /*
     *
     * Statics
     *
     * */
    public static MutableLiveData hubLiveDataOf(DashboardViewModel viewModel) {
        // These accessors return the instance's own fields as raw MutableLiveData, so postValue
        // calls through them are not type-checked; a wrong type compiles and fails only when an
        // observer casts the value.
        return viewModel.hub;
    }

    public static MutableLiveData permissionsLiveDataOf(DashboardViewModel viewModel) {
        return viewModel.permissions;
    }

    public static MutableLiveData styleLiveDataOf(DashboardViewModel viewModel) {
        return viewModel.style;
    }

    public static MutableLiveData termsLiveDataOf(DashboardViewModel viewModel) {
        return viewModel.termsOfService;
    }

    public static MutableLiveData tabsLiveDataOf(DashboardViewModel viewModel) {
        return viewModel.tabs;
    }

    public static MutableLiveData offlineLiveDataOf(DashboardViewModel viewModel) {
        return viewModel.showOffline;
    }

    public static String eventNameOf(DashboardViewModel viewModel) {
        return viewModel.eventName;
    }

    public static CompositeDisposable disposablesOf(DashboardViewModel viewModel) {
        return viewModel.disposables;
    }

    public static MutableLiveData toastErrorsOf(DashboardViewModel viewModel) {
        return viewModel.toastErrors;
    }

    public static MutableLiveData contentLiveDataOf(DashboardViewModel viewModel) {
        return viewModel.content;
    }

    public static MutableLiveData notificationLiveDataOf(DashboardViewModel viewModel) {
        return viewModel.notificationCount;
    }

    public static MutableLiveData pollResponseLiveDataOf(DashboardViewModel viewModel) {
        return viewModel.pollResponse;
    }

    public static MutableLiveData contentListLiveDataOf(DashboardViewModel viewModel) {
        return viewModel.contentList;
    }

    public static MutableLiveData logErrorsOf(DashboardViewModel viewModel) {
        return viewModel.logErrors;
    }

    public static void setEventName(DashboardViewModel viewModel, String eventName) {
        viewModel.eventName = eventName;
    }

    public static PollRequest buildPollRequestOf(DashboardViewModel viewModel) {
        return viewModel.buildPollRequest();
    }

    public static BaseModel loadCachedContentsOf(DashboardViewModel viewModel) {
        return viewModel.loadCachedContents();
    }

    public static Content extractContentOf(DashboardViewModel viewModel, BaseModel<Content> model) throws Exception {
        return viewModel.extractContent(model);
    }

    public static void onNotificationSubscribed(Disposable disposable) throws Exception {

    }

    public static void onNotificationComplete() throws Exception {

    }

    /**
     * Only logs through logThrowable; no LiveData in this class is posted from this path.
     */
    public static void showError(DashboardViewModel viewModel, Throwable e) {
        viewModel.logThrowable(e);
    }

    /**
     * This and the three accessors below all return the same errorToast, so style, terms, hub and
     * notification failures share one LiveData, and a postValue can replace an earlier value that
     * was not yet delivered.
     */
    public static MutableLiveData styleErrorSubject(DashboardViewModel viewModel) {
        return viewModel.errorToast;
    }

    public static MutableLiveData termsErrorSubject(DashboardViewModel viewModel) {
        return viewModel.errorToast;
    }

    public static MutableLiveData hubErrorSubject(DashboardViewModel viewModel) {
        return viewModel.errorToast;
    }

    public static MutableLiveData notificationErrorSubject(DashboardViewModel viewModel) {
        return viewModel.errorToast;
    }

    public static void onStyleComplete() throws Exception {

    }

    public static void onRequestSubscribed(Disposable disposable) throws Exception {

    }

    /** Whether the tabs built so far have a chat tab (id 2). */
    public boolean isChatEnabled() {
        // Reads the last delivered value; because updateBottomTabs posts after a 100 ms timer and
        // postValue is asynchronous, a call right after updateBottomTabs still sees the previous
        // tab list.
        return tabs != null && tabs.getValue() != null && AppHelper.containsItemId(tabs.getValue(), 2);
    }

    /** Whether the tabs built so far have a recognition tab (id 3). */
    public boolean isRecognitionEnabled() {
        // Has the same timing as isChatEnabled, since both read the value posted by
        // updateBottomTabs.
        return tabs != null && tabs.getValue() != null && AppHelper.containsItemId(tabs.getValue(), 3);
    }

    /** Failures of loading the rewards (GET reward) for the notifications tab. */
    public MutableLiveData<Throwable> rewardsError = new MutableLiveData<>();

    public MutableLiveData<Throwable> getRewardsError() {
        return rewardsError;
    }

    /** Loads the first page of rewards; a failure goes to getRewardsError. */
    public void loadRewards() {
        // The subscription joins the shared disposables, so cleanup or a ready poll response
        // cancels a rewards request still in flight. setValue works here because observeOn
        // delivers the error on the main thread.
        disposables.add(ApiService.getInstance().getRewards(0)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                }, throwable -> rewardsError.setValue(throwable)));
    }
}
