/*
 * Backs the notifications screens with LiveData filled by RxJava calls to ApiService. It covers
 * the paged notification list, campaign or notification details, an app menu, the approvals count
 * and deleting notifications. Each load method builds a chain that posts a loading state on
 * subscribe and clears it on terminate, runs a validate or apply step in map, turns any error into
 * a wrapped exception posted to an error LiveData plus a placeholder result, and delivers to a
 * long-lived Observer field that posts the data. The detail steps parse each action's and item's
 * raw data into a typed model chosen by its type string. When the list request fails with no
 * network connection, notifications cached in the Room database are decoded and used instead.
 */
package com.cybenex.dashboard.viewmodels;

import app.base.InteractionViewModel;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.cybenex.app.model.AppReferral;
import com.cybenex.app.model.CacheTabsModel;
import com.cybenex.base.BaseModel;
import com.cybenex.base.HENetworkApp;
import com.cybenex.base.model.SocialChannelModel;
import com.cybenex.base.model.UserData;
import com.cybenex.content.new_models.Content;
import com.cybenex.dashboard.newmodels.menumodels.AppMenu;
import com.cybenex.dashboard.newmodels.notificationmodels.ARScan;
import com.cybenex.dashboard.newmodels.notificationmodels.Notification;
import com.cybenex.dashboard.newmodels.notificationmodels.NotificationCampaignAction;
import com.cybenex.dashboard.newmodels.notificationmodels.NotificationCampaignItem;
import com.cybenex.dashboard.newmodels.notificationmodels.NotificationDeleteRequestModel;
import com.cybenex.dashboard.newmodels.notificationmodels.NotificationDeleteResult;
import com.cybenex.dashboard.newmodels.notificationmodels.NotificationDetails;
import com.cybenex.dashboard.newmodels.notificationmodels.Weblink;
import com.cybenex.interactions.NewInteraction.models.InteractionDetailsModel;
import com.cybenex.interactions.approvalflow.model.ApprovalsCount;
import com.cybenex.network.processapi.PostProcessingEnabler;
import com.cybenex.rewards.new_models.RewardClaim;
import com.cybenex.room.AppDatabase;
import com.cybenex.socialfeed.models.FeedVideoItem;
import com.cybenex.socialfeed.models.socialfeeddetails.SocialFeedDataModel;

import app.errors.AppException;
import app.errors.ErrorDisplayType;
import app.errors.MessageException;
import app.errors.ServiceUnavailableException;
import app.errors.WrappedException;
import app.helpers.AppHelper;
import app.helpers.StringIds;
import app.upload.ApiService;
import app.upload.LoadingState2;

import app.cache.CacheFlags;
import locale.LocaleHelper;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Map;

/**
 * Relies on InteractionViewModel for surveyStatus, errorToast, disposables and logThrowable. Every
 * LiveData here is written with postValue, which may be called from any thread, because the
 * doOnSubscribe and map steps can run on the io scheduler.
 */
public class NotificationsViewModel extends InteractionViewModel{

    /**
     * Application context taken from the activity given to the two-argument constructor; used to
     * look up string resources for error messages and passed to expandText and setContent while
     * parsing details.
     */
    Context activity;
    /**
     * Whether the server reports another page of notifications. Only validateNotifications writes
     * it, from the pagination next flag, so a list served from the cache leaves it unchanged.
     */
    boolean hasMoreNotifications = false;
    /**
     * Set false once a non-empty list reaches notificationsObserver and set back to true when a
     * list request fails while the network is available.
     */
    boolean firstLoad = true;
    /**
     * Loading state for the details, delete, menu and detail-by-id requests, kept apart from the
     * inherited surveyStatus, which the list and approvals requests drive.
     */
    MutableLiveData<LoadingState2> actionLoadingState = new MutableLiveData<LoadingState2>();

    /**
     * Creates the LiveData holders that are not initialised at their declaration; activity is left
     * unset.
     */
    public NotificationsViewModel(Application application) {
        super(application);
        notifications = new MutableLiveData<>();
        deleteResult = new MutableLiveData<>();
        notificationDetails =  new MutableLiveData<>();
        appMenu =  new MutableLiveData<>();
        actionLoadingState = new MutableLiveData<LoadingState2>();
        errors = new MutableLiveData<>();
    }

    /**
     * Keeps only the application context of the given activity, so the activity itself is not
     * referenced after construction.
     */
    public NotificationsViewModel(Application application, Activity activity) {
        super(application);
        this.activity = activity.getApplicationContext();
        notifications = new MutableLiveData<>();
        deleteResult = new MutableLiveData<>();
        notificationDetails =  new MutableLiveData<>();
        appMenu =  new MutableLiveData<>();
        actionLoadingState = new MutableLiveData<LoadingState2>();
        errors = new MutableLiveData<>();
    }
    /**
     * Latest approvals count, posted by approvalsObserver only for a successful response that
     * carries data.
     */
    MutableLiveData<ApprovalsCount> approvalsCount = new MutableLiveData<>();

    /**
     * Errors from deleteNotification only; every other request posts to errorToast, which
     * getErrorLiveData exposes.
     */
    public LiveData<Throwable> getErrors() {
        return errors;
    }

    MutableLiveData<Throwable> errors ;

    public LiveData<NotificationDetails> getNotificationDetails() {
        return notificationDetails;
    }

    /**
     * Filled by both loadNotificationDetails and loadNotificationDetailsById through the same
     * observer, so a value does not say which call produced it.
     */
    MutableLiveData<NotificationDetails> notificationDetails ;
    /**
     * Replaced, not appended to, on each successful page; a caller that pages must merge lists
     * itself.
     */
    MutableLiveData<ArrayList<Notification>> notifications;
    public MutableLiveData<ArrayList<Notification>> getNotifications() throws Exception {
        return notifications;
    }

    /**
     * Menu posted by appMenuObserver once applyAppMenu has accepted a response with data.
     */
    MutableLiveData<AppMenu> appMenu;

    public LiveData<AppMenu> getAppMenu() {
        return appMenu;
    }

    /**
     * Fetches the approvals count. Failures are wrapped as ERROR_LOG and posted to errorToast, and
     * the placeholder returned in their place reaches approvalsObserver, which posts only a
     * successful model with data.
     */
    public void loadApprovalsCount() throws Exception {

        ApiService.getInstance()
                .getApprovalsCount()
                .doOnSubscribe(this::showLoading)
                .doOnTerminate(this::hideLoading)
                .map((source)-> validateApprovalsCount(source))
                .onErrorReturn(new Function<Throwable, BaseModel<ApprovalsCount>>() {
                    @Override
                    public BaseModel<ApprovalsCount> apply(Throwable throwable) throws Exception {
                        WrappedException wrappedException = new WrappedException(throwable, ErrorDisplayType.ERROR_LOG);
                        errorToast.postValue(wrappedException);
                        return new BaseModel<>();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(approvalsObserver);

    }

    MutableLiveData<Boolean> refreshFlag = new MutableLiveData<>();

    public MutableLiveData<ApprovalsCount> getApprovalsCount() {
        return approvalsCount;
    }

    /**
     * Returns the inherited surveyStatus, which tracks the list and approvals requests, not
     * actionLoadingState.
     */
    public LiveData<LoadingState2> getLoadingState() {
        return surveyStatus;
    }
    public MutableLiveData<Boolean> getRefreshFlag() {
        return refreshFlag;
    }

    /**
     * Reflects whichever details or menu response was processed last, because all three apply
     * steps write hasMoreDetails.
     */
    public boolean isHasMoreDetails() {
        return hasMoreDetails;
    }

    public boolean isHasMoreNotifications() {
        return hasMoreNotifications;
    }

    /**
     * Public, and written by applyNotificationDetails, applyNotificationDetailsAt and applyAppMenu
     * from the response's pagination next flag.
     */
    public boolean hasMoreDetails = false;

    /**
     * Each show helper takes the Disposable only to fit the doOnSubscribe consumer signature; the
     * value is not used.
     */
    private void showLoading(Disposable d) throws Exception {
        surveyStatus.postValue(LoadingState2.LOADING);
    }

    private void hideLoading() throws Exception {
        surveyStatus.postValue(LoadingState2.LOADING_COMPLETED);
    }

    /**
     * The campaign, delete, menu and detail helper pairs all drive actionLoadingState. If a menu
     * and a detail request overlap, the first to finish posts LOADING_COMPLETED while the other is
     * still running.
     */
    private void showCampaignLoading(Disposable d) throws Exception {
        actionLoadingState.postValue(LoadingState2.LOADING);
    }

    private void hideCampaignLoading() throws Exception {
        actionLoadingState.postValue(LoadingState2.LOADING_COMPLETED);
    }

    private void showDeleteLoading(Disposable d) throws Exception {
        actionLoadingState.postValue(LoadingState2.LOADING);
    }

    private void hideDeleteLoading() throws Exception {
        actionLoadingState.postValue(LoadingState2.LOADING_COMPLETED);
    }

    private void showAppMenuLoading(Disposable d) throws Exception {
        actionLoadingState.postValue(LoadingState2.LOADING);
    }

    private void hideAppMenuLoading() throws Exception {
        actionLoadingState.postValue(LoadingState2.LOADING_COMPLETED);
    }

    private void showDetailLoading(Disposable d) throws Exception {
        actionLoadingState.postValue(LoadingState2.LOADING);
    }

    private void hideDetailLoading() throws Exception {
        actionLoadingState.postValue(LoadingState2.LOADING_COMPLETED);
    }

    /**
     * List loading shares surveyStatus with the approvals helpers, so whichever of those two
     * requests finishes first marks the shared state complete.
     */
    private void showNotificationsLoading(Disposable d) throws Exception {
        surveyStatus.postValue(LoadingState2.LOADING);
    }

    private void hideNotificationsLoading() throws Exception {
        surveyStatus.postValue(LoadingState2.LOADING_COMPLETED);
    }


    /**
     * Builds a result from the notification list cached in the Room cache table. The stored text
     * goes through LocaleHelper.decodeData before Gson parses it into the list type.
     */
    private BaseModel<ArrayList<Notification>> loadCachedNotifications()
    {
        // Runs a Room query on the calling thread; it is reached only from the list request's
        // error handler.
        CacheTabsModel cacheTabsModel = AppDatabase.getInstance(HENetworkApp.getAppContext()).cacheTabsDao().getCacheTabs();
        BaseModel<ArrayList<Notification>> baseModel;
        // An empty stored string means nothing is cached. The result is then a BaseModel with no
        // data set, and CacheFlags.cacheLoaded is left unchanged.
        if (!cacheTabsModel.getNotificationList().equals(""))
        {
            CacheFlags.cacheLoaded = true;
            Gson gson = new GsonBuilder().disableHtmlEscaping().create();
            // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
            // Notification objects rather than generic maps.
            Type type = new TypeToken<ArrayList<Notification>>(){}.getType();
            ArrayList<Notification> cacheNotifications=  new ArrayList<>();
            cacheNotifications = gson.fromJson(LocaleHelper.decodeData(cacheTabsModel.getNotificationList()), type);
            baseModel = new BaseModel<>();
            baseModel.setData(cacheNotifications);
        }
        else
            baseModel = new BaseModel<>();

        return baseModel;
    }
    /**
     * Checks a campaign details response and fills each action and item with a typed model parsed
     * from its raw data. A failed or data-less response throws MessageException, which the
     * caller's onErrorReturn wraps as ERROR_ALERT. The cursor argument is stamped on parsed items,
     * while this.cursor takes the response's own cursor.
     */
    private BaseModel<NotificationDetails> applyNotificationDetails(BaseModel<NotificationDetails> model, String cursor) throws Exception {

        // Raw data is re-read with this Gson. toJsonTree turns whatever object held the data into
        // a tree, and fromJson reads that tree into the model class chosen by the type string.
        final Gson gson = new GsonBuilder().registerTypeAdapterFactory( new PostProcessingEnabler()).create();
        if(model.isSuccess())
        {
            if(model.getData() !=  null)
            {
                //Apply pagination
                if(!TextUtils.isEmpty(model.getData().getCursor()))
                    this.cursor = model.getData().getCursor();
                // Pagination is optional; without it hasMoreDetails keeps its previous value.
                if(model.getPagination() != null)
                    hasMoreDetails = model.getPagination().getNext();


                // Actions dispatch on type case-insensitively. The types scan, video,
                // app-referral, web-link and app-menu each set one typed field. An empty type,
                // null data or any other type leaves the action untouched; for example, type
                // "Web-Link" still fills setWeblink.
                if (model.getData().getActions() != null)
                {
                    for (NotificationCampaignAction action : model.getData().getActions())
                    {
                        if(action != null)
                        {
                            try
                            {
                                if (!TextUtils.isEmpty(action.getType()) && action.getData() != null)
                                {
                                    JsonElement jsonElement = gson.toJsonTree(action.getData());

                                    if (action.getType().equalsIgnoreCase("scan"))
                                    {
                                        ARScan scan = gson.fromJson(jsonElement, ARScan.class);
                                        action.setArScan(scan);
                                        continue;
                                    }
                                    if(action.getType().equalsIgnoreCase("video"))
                                    {
                                        FeedVideoItem videoItem = gson.fromJson(jsonElement, FeedVideoItem.class);
                                        action.setVideo(videoItem);
                                        continue;
                                    }
                                    if(action.getType().equalsIgnoreCase("app-referral"))
                                    {
                                        AppReferral referral = gson.fromJson(jsonElement, AppReferral.class);
                                        action.setAppReferral(referral);
                                        continue;
                                    }
                                    if(action.getType().equalsIgnoreCase("web-link"))
                                    {
                                        Weblink weblink = gson.fromJson(jsonElement, Weblink.class);
                                        action.setWeblink(weblink);
                                        continue;
                                    }
                                    if(action.getType().equalsIgnoreCase("app-menu"))
                                    {
                                       AppMenu appMenu = gson.fromJson(jsonElement, AppMenu.class);
                                       action.setAppMenu(appMenu);
                                       continue;
                                    }
                                }
                            }
                            catch (JsonSyntaxException | ClassCastException e)
                            {
                                // Only parse and cast failures are caught, one action at a time,
                                // so a bad entry is logged and the rest still parse. Any other
                                // exception leaves map and reaches onErrorReturn.
                                logThrowable(e);
                            }
                        }
                    }
                }
                // Items follow the same pattern. Both survey and survey-submission parse as
                // InteractionDetailsModel, and social data also has expandText applied with the
                // held context.
                if (model.getData().getItems() != null
                        && !model.getData().getItems().isEmpty()) {
                    for (NotificationCampaignItem item : model.getData().getItems()) {
                        if (item != null) {
                            try {
                                if (!TextUtils.isEmpty(item.getType()) && item.getData() != null) {
                                    JsonElement jsonElement = gson.toJsonTree(item.getData());

                                    if (jsonElement != null) {
                                        if (item.getType().equalsIgnoreCase("social")) {
                                            SocialFeedDataModel feedDataModel = gson.fromJson(jsonElement, SocialFeedDataModel.class);
                                            // expandText and setContent take the held
                                            // activity. With the Application-only constructor it
                                            // is null.
                                            feedDataModel.expandText(activity, true);
                                            // Uses the method parameter, not this.cursor. Items
                                            // carry the cursor the request was made with, even
                                            // when the response returned a different one.
                                            item.setCursor(cursor);
                                            item.setSocialFeed(feedDataModel);
                                            continue;
                                        }
                                        if (item.getType().equalsIgnoreCase("content")) {
                                            Content content = gson.fromJson(jsonElement, Content.class);
                                            item.setCursor(cursor);
                                            item.setContent(content, activity);
                                            continue;
                                        }
                                        if (item.getType().equalsIgnoreCase("survey") || item.getType().equalsIgnoreCase("survey-submission")) {
                                            InteractionDetailsModel interactionDetailsModel = gson.fromJson(jsonElement, InteractionDetailsModel.class);
                                            item.setCursor(cursor);
                                            item.setSurvey(interactionDetailsModel);

                                            continue;
                                        }
                                        if(item.getType().equalsIgnoreCase("hubUser"))
                                        {
                                            UserData userData = gson.fromJson(jsonElement, UserData.class);

                                            item.setCursor(cursor);
                                            item.setUser(userData);
                                            continue;
                                        }
                                        if(item.getType().equalsIgnoreCase("reward"))
                                        {
                                            RewardClaim rewardClaim = gson.fromJson(jsonElement, RewardClaim.class);

                                            item.setCursor(cursor);
                                            item.setReward(rewardClaim);
                                            continue;
                                        }
                                        // Last branch in the chain, so it needs no continue.
                                        if(item.getType().equalsIgnoreCase("social-channel"))
                                        {
                                            SocialChannelModel channel = gson.fromJson(jsonElement, SocialChannelModel.class);

                                            item.setCursor(cursor);
                                            item.setSocialChannel(channel);
                                        }
                                    }
                                }
                            } catch (JsonSyntaxException | ClassCastException e) {
                                logThrowable(e);
                            }
                        }
                    }
                }
                // Returns the same model with its actions and items changed in place.
                return model;
            }
            else
                throw new MessageException(activity.getString(StringIds.no_data_to_display), AppHelper.isSubmitAction("")?ErrorDisplayType.ERROR_LOG:ErrorDisplayType.ERROR_TOAST);
        }
        else
        {
            // A failed response shows the server message if there is one, otherwise a generic
            // not-available string. The display type comes from AppHelper.isSubmitAction, which
            // this method always calls with an empty string rather than a caller value.
            if (!TextUtils.isEmpty(model.getMessage()))
                throw new MessageException(model.getMessage(), AppHelper.isSubmitAction("") ? ErrorDisplayType.ERROR_LOG : ErrorDisplayType.ERROR_TOAST);
            else
                throw new MessageException(activity.getString(StringIds.notification_this_post_is_not_available), AppHelper.isSubmitAction("") ? ErrorDisplayType.ERROR_LOG : ErrorDisplayType.ERROR_TOAST);
        }
    }

    /**
     * Rejects a null, unsuccessful or data-less delete response with an AppException. The last two
     * carry the server message with ERROR_ALERT; a null response only logs.
     */
    private BaseModel<NotificationDeleteResult> validateDeleteResult(BaseModel<NotificationDeleteResult> source) throws Exception {
        if (source == null)
            throw new AppException(ErrorDisplayType.ERROR_LOG);
        if (!source.isSuccess())
            throw new AppException(source.getMessage(), ErrorDisplayType.ERROR_ALERT);
        if (source.getData() == null)
            throw new AppException(source.getMessage(), ErrorDisplayType.ERROR_ALERT);
        return source;
    }


    /**
     * Accepts a successful menu response with data and records its pagination in hasMoreDetails,
     * the same flag the details loads write. Otherwise it throws with the server message or the
     * menu-not-available string.
     */
    private BaseModel<AppMenu> applyAppMenu(BaseModel<AppMenu> source) throws Exception {
        if(source.isSuccess())
        {
            if(source.getData() !=  null)
            {
                if(source.getPagination() != null)
                    hasMoreDetails = source.getPagination().getNext();
                return source;
            }
            else
                throw new MessageException(activity.getString(StringIds.menu_not_available), AppHelper.isSubmitAction("")?ErrorDisplayType.ERROR_LOG:ErrorDisplayType.ERROR_TOAST);
        }
        else
        {
            if(!TextUtils.isEmpty(source.getMessage()))
                throw new MessageException(source.getMessage(), AppHelper.isSubmitAction("")?ErrorDisplayType.ERROR_LOG:ErrorDisplayType.ERROR_TOAST);
            else
                throw new MessageException(activity.getString(StringIds.menu_not_available), AppHelper.isSubmitAction("")?ErrorDisplayType.ERROR_LOG:ErrorDisplayType.ERROR_TOAST);
        }


    }
    /**
     * Parses the same way as applyNotificationDetails, but stamps each parsed item with position
     * instead of a cursor, never touches this.cursor, and passes submitAction to
     * AppHelper.isSubmitAction to choose between ERROR_LOG and ERROR_TOAST.
     */
    private BaseModel<NotificationDetails> applyNotificationDetailsAt (BaseModel<NotificationDetails> model, int position, String submitAction) throws Exception {

        final Gson gson = new GsonBuilder().registerTypeAdapterFactory( new PostProcessingEnabler()).create();
        if(model.isSuccess())
        {
            if(model.getData() != null)
            {
                if(model.getPagination() != null)
                    hasMoreDetails = model.getPagination().getNext();


                if (model.getData().getActions() != null)
                {
                    for (NotificationCampaignAction action : model.getData().getActions())
                    {
                        if(action != null)
                        {
                            try
                            {
                                if (!TextUtils.isEmpty(action.getType()) && action.getData() != null)
                                {
                                    JsonElement jsonElement = gson.toJsonTree(action.getData());

                                    if (action.getType().equalsIgnoreCase("scan"))
                                    {
                                        ARScan scan = gson.fromJson(jsonElement, ARScan.class);
                                        action.setArScan(scan);
                                        continue;
                                    }
                                    if(action.getType().equalsIgnoreCase("video"))
                                    {
                                        FeedVideoItem videoItem = gson.fromJson(jsonElement, FeedVideoItem.class);
                                        action.setVideo(videoItem);
                                        continue;
                                    }
                                    if(action.getType().equalsIgnoreCase("app-referral"))
                                    {
                                        AppReferral referral = gson.fromJson(jsonElement, AppReferral.class);
                                        action.setAppReferral(referral);
                                        continue;
                                    }
                                    if(action.getType().equalsIgnoreCase("web-link"))
                                    {
                                        Weblink weblink = gson.fromJson(jsonElement, Weblink.class);
                                        action.setWeblink(weblink);
                                        continue;
                                    }
                                    if(action.getType().equalsIgnoreCase("app-menu"))
                                    {
                                        AppMenu appMenu = gson.fromJson(jsonElement, AppMenu.class);
                                        action.setAppMenu(appMenu);
                                        continue;
                                    }
                                }
                            }
                            catch (JsonSyntaxException | ClassCastException e)
                            {
                                logThrowable(e); }

                        }
                    }
                }
                if (model.getData().getItems() != null
                        && !model.getData().getItems().isEmpty()) {
                    for (NotificationCampaignItem item : model.getData().getItems()) {
                        if (item != null) {
                            try {
                                if (!TextUtils.isEmpty(item.getType()) && item.getData() != null) {
                                    JsonElement jsonElement = gson.toJsonTree(item.getData());

                                    if (jsonElement != null) {
                                        if (item.getType().equalsIgnoreCase("social")) {
                                            SocialFeedDataModel feedDataModel = gson.fromJson(jsonElement, SocialFeedDataModel.class);
                                            feedDataModel.expandText(activity, true);
                                            // position is the notification id passed by
                                            // loadNotificationDetailsById, so loading id 42 sets
                                            // position 42 on every parsed item.
                                            item.setPosition(position);
                                            item.setSocialFeed(feedDataModel);
                                            continue;
                                        }
                                        if (item.getType().equalsIgnoreCase("content")) {
                                            Content content = gson.fromJson(jsonElement, Content.class);
                                            item.setPosition(position);
                                            item.setContent(content, activity);
                                            continue;
                                        }
                                        if (item.getType().equalsIgnoreCase("survey") || item.getType().equalsIgnoreCase("survey-submission")) {
                                            InteractionDetailsModel interactionDetailsModel = gson.fromJson(jsonElement, InteractionDetailsModel.class);
                                            item.setPosition(position);
                                            item.setSurvey(interactionDetailsModel);

                                            continue;
                                        }
                                        if(item.getType().equalsIgnoreCase("hubUser"))
                                        {
                                            UserData userData = gson.fromJson(jsonElement, UserData.class);
                                            item.setPosition(position);
                                            item.setUser(userData);

                                            continue;
                                        }
                                        if(item.getType().equalsIgnoreCase("reward"))
                                        {
                                            RewardClaim rewardClaim = gson.fromJson(jsonElement, RewardClaim.class);
                                            item.setPosition(position);
                                            item.setReward(rewardClaim);
                                            continue;
                                        }
                                        if(item.getType().equalsIgnoreCase("social-channel"))
                                        {
                                            SocialChannelModel channel = gson.fromJson(jsonElement, SocialChannelModel.class);

                                            item.setPosition(position);
                                            item.setSocialChannel(channel);
                                        }
                                    }
                                }
                            } catch (JsonSyntaxException | ClassCastException e) {
                                logThrowable(e);
                            }
                        }
                    }
                }
                return model;
            }
            else
                throw new MessageException(activity.getString(StringIds.no_data_to_display), AppHelper.isSubmitAction(submitAction)?ErrorDisplayType.ERROR_LOG:ErrorDisplayType.ERROR_TOAST);
        }
        else
        {
            if (!TextUtils.isEmpty(model.getMessage()))
                throw new MessageException(model.getMessage(), AppHelper.isSubmitAction(submitAction) ? ErrorDisplayType.ERROR_LOG : ErrorDisplayType.ERROR_TOAST);
            else
                throw new MessageException(activity.getString(StringIds.notification_this_post_is_not_available), AppHelper.isSubmitAction(submitAction) ? ErrorDisplayType.ERROR_LOG : ErrorDisplayType.ERROR_TOAST);
        }
    }
    /**
     * Null, failed, data-less and empty responses all become the same ERROR_VIEW
     * ServiceUnavailableException with the empty-notification text. Only an accepted page reaches
     * the pagination update below.
     */
    private BaseModel<ArrayList<Notification>> validateNotifications(BaseModel<ArrayList<Notification>> source) throws Exception {
        if (source == null)
            throw new ServiceUnavailableException(activity.getResources().getString(StringIds.empty_notification), ErrorDisplayType.ERROR_VIEW);
        if (!source.isSuccess())
            throw new ServiceUnavailableException(activity.getResources().getString(StringIds.empty_notification), ErrorDisplayType.ERROR_VIEW);
        if (source.getData() == null)
            throw new ServiceUnavailableException(activity.getResources().getString(StringIds.empty_notification), ErrorDisplayType.ERROR_VIEW);
        if(source.getData().isEmpty())
            throw new ServiceUnavailableException(activity.getResources().getString(StringIds.empty_notification), ErrorDisplayType.ERROR_VIEW);

        if (source.getPagination() != null)
            hasMoreNotifications = source.getPagination().getNext();
        return source;

    }
    /**
     * All three rejections use ERROR_LOG, matching the wrapper in loadApprovalsCount, so approvals
     * failures are logged rather than shown.
     */
    private BaseModel<ApprovalsCount> validateApprovalsCount(BaseModel<ApprovalsCount> source) throws Exception {
        if (source == null)
            throw new AppException(ErrorDisplayType.ERROR_LOG);
        if (!source.isSuccess())
            throw new AppException(source.getMessage(), ErrorDisplayType.ERROR_LOG);
        if (source.getData() == null)
            throw new AppException(source.getMessage(), ErrorDisplayType.ERROR_LOG);
        return source;
    }
    /**
     * Delete result, posted only when validateDeleteResult passed and the model carries data.
     */
    MutableLiveData<NotificationDeleteResult>  deleteResult;

    /**
     * Loads a campaign's details by cursor. The captured cursor goes both to the request and to
     * applyNotificationDetails for stamping items, and queryParams go to the request as given.
     */
    public void loadNotificationDetails(String cursor, Map<String, String> queryParams)
    {
        ApiService.getInstance()
                .getCampaignDetails(cursor, 0, queryParams)
                .doOnSubscribe(this::showCampaignLoading)
                .doOnTerminate(this::hideCampaignLoading)
                .map(new Function<BaseModel<NotificationDetails>, BaseModel<NotificationDetails>>() {
                    @Override
                    public BaseModel<NotificationDetails> apply(BaseModel<NotificationDetails> notificationDetailsBaseModel) throws Exception {
                        return applyNotificationDetails(notificationDetailsBaseModel, cursor);
                    }
                })
                .onErrorReturn(new Function<Throwable, BaseModel<NotificationDetails>>() {
                    @Override
                    public BaseModel<NotificationDetails> apply(Throwable throwable) throws Exception {
                        // Every failure, including a MessageException from the apply step, is
                        // wrapped with ERROR_ALERT and posted to errorToast. The placeholder model
                        // then goes to notificationDetailsObserver, which posts only models with
                        // data.
                        WrappedException wrappedException = new WrappedException(throwable, ErrorDisplayType.ERROR_ALERT);
                        errorToast.postValue(wrappedException);
                        return new BaseModel<>();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(notificationDetailsObserver);

    }
    /**
     * Sends the delete request. Unlike the loads, it reports errors to errors rather than
     * errorToast, and its observer does not register with disposables.
     */
    public void deleteNotification(NotificationDeleteRequestModel deleteRequestModel)
    {
        // subscribeOn sits before map here, but it still moves the subscription to the io
        // scheduler; its position in the chain does not change that.
        ApiService.getInstance()
                .deleteAllNotifications(deleteRequestModel)
                .doOnSubscribe(this::showDeleteLoading)
                .doOnTerminate(this::hideDeleteLoading)
                .subscribeOn(Schedulers.io())
                .map((source)-> validateDeleteResult(source))
                .onErrorReturn(new Function<Throwable, BaseModel<NotificationDeleteResult>>() {
                    @Override
                    public BaseModel<NotificationDeleteResult> apply(Throwable throwable) throws Exception {
                        WrappedException wrappedException = new WrappedException(throwable, ErrorDisplayType.ERROR_ALERT);
                        errors.postValue(wrappedException);
                        return new BaseModel<>();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(deleteResultObserver);
    }
    /**
     * Loads one menu by id into appMenu, with the same ERROR_ALERT wrapping and errorToast
     * reporting as the details loads.
     */
    public void loadAppMenu(String menuId)
    {
        ApiService.getInstance()
                .getMenuDetails(menuId)
                .doOnSubscribe(this::showAppMenuLoading)
                .doOnTerminate(this::hideAppMenuLoading)
                .map(new Function<BaseModel<AppMenu>, BaseModel<AppMenu>>() {
                    @Override
                    public BaseModel<AppMenu> apply(BaseModel<AppMenu> source) throws Exception {
                        return applyAppMenu(source);
                    }
                })
                .onErrorReturn(new Function<Throwable, BaseModel<AppMenu>>() {
                    @Override
                    public BaseModel<AppMenu> apply(Throwable throwable) throws Exception {
                        WrappedException wrappedException = new WrappedException(throwable, ErrorDisplayType.ERROR_ALERT);
                        errorToast.postValue(wrappedException);
                        return new BaseModel<>();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(appMenuObserver);
    }
    /**
     * Loads details by notification id. The id also becomes the position stamped on items, and
     * submitAction is forwarded to choose how a failure is displayed.
     */
    public void loadNotificationDetailsById(int notificationId, String submitAction)
    {
        ApiService.getInstance()
                .getNotificationDetails(notificationId, 0)
                .doOnSubscribe(this::showDetailLoading)
                .doOnTerminate(this::hideDetailLoading)
                .map(new Function<BaseModel<NotificationDetails>, BaseModel<NotificationDetails>>() {
                    @Override
                    public BaseModel<NotificationDetails> apply(BaseModel<NotificationDetails> source) throws Exception {
                        return applyNotificationDetailsAt(source, notificationId, submitAction);
                    }
                })
                .onErrorReturn(new Function<Throwable, BaseModel<NotificationDetails>>() {
                    @Override
                    public BaseModel<NotificationDetails> apply(Throwable throwable) throws Exception {
                        WrappedException wrappedException = new WrappedException(throwable, ErrorDisplayType.ERROR_ALERT);
                        errorToast.postValue(wrappedException);
                        return new BaseModel<>();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(notificationDetailsObserver);
    }
    /**
     * Cursor from the most recent campaign details response that had one; only
     * applyNotificationDetails writes it.
     */
    String cursor;
    /**
     * Loads one page of notifications. On failure it uses the cached list when the network is
     * unavailable; otherwise it posts an ERROR_VIEW error.
     */
    public void loadNotifications(int page) {

        ApiService.getInstance()
                .getNotifications(page)
                .doOnSubscribe(this::showNotificationsLoading)
                .doOnTerminate(this::hideNotificationsLoading)
                .map((source) -> validateNotifications(source))
                .onErrorReturn(new Function<Throwable, BaseModel<ArrayList<Notification>>>() {
                    @Override
                    public BaseModel<ArrayList<Notification>> apply(Throwable throwable) throws Exception {
                        // Without a connection, fall back to the cached notifications
                        if(!LocaleHelper.isNetworkAvailable(HENetworkApp.getAppContext()) )
                        {
                            // The cached result skips validateNotifications because onErrorReturn
                            // sits after map, so hasMoreNotifications is not updated and an empty
                            // cache still reaches notificationsObserver.
                            return loadCachedNotifications();
                        }
                        else {
                            // Reset so that the next successful page sets firstLoad to false
                            // again.
                            firstLoad = true;
                            WrappedException wrappedException = new WrappedException(throwable, ErrorDisplayType.ERROR_VIEW);
                            errorToast.postValue(wrappedException);
                        }
                        return null;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(notificationsObserver);
    }


    public String getCursor() {
        return cursor;
    }

    public LiveData<NotificationDeleteResult> getDeleteResult() {
        return deleteResult;
    }

    public LiveData<LoadingState2> getActionLoadingState() {
        return actionLoadingState;
    }

    /**
     * The inherited errorToast, fed by every request except deleteNotification.
     */
    public LiveData<Throwable> getErrorLiveData() {
        return errorToast;
    }

    /**
     * One observer instance serves every list request; each subscription's Disposable is added to
     * the inherited disposables.
     */
    private Observer<BaseModel<ArrayList<Notification>>> notificationsObserver = new Observer<BaseModel<ArrayList<Notification>>>() {
        @Override
        public void onSubscribe(Disposable d) {
            disposables.add(d);
        }

        @Override
        public void onNext(BaseModel<ArrayList<Notification>> model) {
            if (model != null)
            {
                if (model.isSuccess())
                {
                    // For live responses validateNotifications has already rejected empty or
                    // failed pages. So the else branches here are reached only by a model returned
                    // from the cached fallback.
                    if (model.getData() != null && !model.getData().isEmpty()) {
                        firstLoad = false;
                        notifications.postValue(model.getData());
                    } else {
                        errorToast.postValue(new ServiceUnavailableException(activity.getResources().getString(StringIds.empty_notification), ErrorDisplayType.ERROR_VIEW));
                    }
                } else
                    errorToast.postValue(new ServiceUnavailableException(activity.getResources().getString(StringIds.empty_notification), ErrorDisplayType.ERROR_VIEW));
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
     * Shared by both detail loads, so whichever response arrives last sets notificationDetails.
     */
    private Observer<BaseModel<NotificationDetails>> notificationDetailsObserver = new Observer<BaseModel<NotificationDetails>>() {
        @Override
        public void onSubscribe(Disposable d) {
            disposables.add(d);
        }

        @Override
        public void onNext(BaseModel<NotificationDetails> notificationDetailsBaseModel) {
            try {
                // Only models carrying data are posted; a placeholder from the error path is
                // dropped silently, because onErrorReturn has already reported its error.
                if(notificationDetailsBaseModel != null && notificationDetailsBaseModel.getData() !=  null)
                {
                    notificationDetails.postValue(notificationDetailsBaseModel.getData());
                }
            }
            catch (Exception ex)
            {
                logThrowable(ex);
            }
        }

        // Logged rather than shown, since upstream errors are normally turned into placeholders by
        // onErrorReturn before reaching here.
        @Override
        public void onError(Throwable e) {
            logThrowable(e);
        }

        @Override
        public void onComplete() {

        }
    };
    /**
     * Same shape as notificationDetailsObserver: registers its Disposable and posts only menus
     * that carry data.
     */
    private Observer<BaseModel<AppMenu>> appMenuObserver = new Observer<BaseModel<AppMenu>>() {
        @Override
        public void onSubscribe(Disposable d) {
            disposables.add(d);
        }

        @Override
        public void onNext(BaseModel<AppMenu> appMenuBaseModel) {
            try {
                if(appMenuBaseModel != null && appMenuBaseModel.getData() !=  null)
                {
                    appMenu.postValue(appMenuBaseModel.getData());
                }
            }
            catch (Exception ex)
            {
                logThrowable(ex);
            }
        }

        @Override
        public void onError(Throwable e) {
            logThrowable(e);
        }

        @Override
        public void onComplete() {

        }
    };
    private Observer<BaseModel<NotificationDeleteResult>> deleteResultObserver = new Observer<BaseModel<NotificationDeleteResult>>() {
        @Override
        public void onSubscribe(Disposable d) {
            // Not kept in disposables: a delete the user sent goes through even when the screen closes.
        }

        @Override
        public void onNext(BaseModel<NotificationDeleteResult> deletebaseModel) {
            // A placeholder from the error path is dropped here; its error was already posted to
            // errors.
            if(deletebaseModel != null && deletebaseModel.getData() !=  null)
            {
                deleteResult.postValue(deletebaseModel.getData());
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
     * Registers each subscription with disposables and posts only successful models that carry
     * data.
     */
    private Observer<BaseModel<ApprovalsCount>> approvalsObserver = new Observer<BaseModel<ApprovalsCount>>() {
        @Override
        public void onSubscribe(Disposable d) {
            disposables.add(d);
        }

        @Override
        public void onNext(BaseModel<ApprovalsCount> approvalsCountBaseModel) {
            if(approvalsCountBaseModel != null  && approvalsCountBaseModel.isSuccess() && approvalsCountBaseModel.getData() !=  null)
            {
                approvalsCount.postValue(approvalsCountBaseModel.getData());
            }
        }

        @Override
        public void onError(Throwable e) {

        }

        @Override
        public void onComplete() {

        }
    };
}
