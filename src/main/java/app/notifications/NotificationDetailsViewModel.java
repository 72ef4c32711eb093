/*
 * Loads notification campaign details through ApiService and publishes them as LiveData for the
 * screen. There are two entry points: loadDetails fetches by url, offset and options and parses
 * with parseCampaignData, and loadDetailsById fetches by ids and parses with parseCampaignItems.
 * Both report LOADING and LOADING_COMPLETED on the inherited surveyStatus and feed the shared
 * detailsObserver, which moves parsed data into detailsLiveData. The parsers turn each action's
 * and item's untyped data into a typed model chosen by its type string, and they record the
 * pagination flag in hasMore.
 */
package app.notifications;

import app.base.InteractionViewModel;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonSyntaxException;
import com.cybenex.app.model.AppReferral;
import com.cybenex.base.BaseModel;
import com.cybenex.base.model.SocialChannelModel;
import com.cybenex.base.model.UserData;
import com.cybenex.content.new_models.Content;
import com.cybenex.dashboard.newmodels.menumodels.AppMenu;
import com.cybenex.dashboard.newmodels.notificationmodels.ARScan;
import com.cybenex.dashboard.newmodels.notificationmodels.NotificationCampaignAction;
import com.cybenex.dashboard.newmodels.notificationmodels.NotificationCampaignItem;
import com.cybenex.dashboard.newmodels.notificationmodels.NotificationDetails;
import com.cybenex.dashboard.newmodels.notificationmodels.Weblink;
import com.cybenex.interactions.NewInteraction.models.InteractionDetailsModel;
import com.cybenex.network.processapi.PostProcessingEnabler;
import com.cybenex.rewards.new_models.RewardClaim;
import com.cybenex.socialfeed.models.FeedVideoItem;
import com.cybenex.socialfeed.models.socialfeeddetails.SocialFeedDataModel;

import app.helpers.AppHelper;
import app.helpers.StringIds;
import app.upload.ApiService;
import app.upload.LoadingState2;
import app.errors.ErrorDisplayType;
import app.errors.MessageException;
import app.errors.WrappedException;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.Map;

public class NotificationDetailsViewModel extends InteractionViewModel {

    /**
     * Written only by detailsObserver.onNext, and only when the result and its data are non-null,
     * so observers keep the last good value after a failed load.
     */
    public MutableLiveData<NotificationDetails> detailsLiveData = new MutableLiveData<>();

    /**
     * Holds the application context taken from the activity, not the activity itself. It stays
     * null unless the two-argument constructor is used, and the parsers need it for string lookups
     * and text expansion.
     */
    public Context activity;

    /**
     * Read-only view of the inherited errorToast, which receives WrappedException values from the
     * loadDetails error fallback and from detailsObserver.onError.
     */
    public LiveData<Throwable> getErrorLiveData(){
        return errorToast;
    }

    /**
     * Overwritten by each parse from the response's pagination next flag, and read back through
     * isHasMore.
     */
    public boolean hasMore;

    /**
     * Leaves activity null, so the parsers cannot resolve strings when built this way.
     */
    public NotificationDetailsViewModel(@NonNull Application application) {
        super(application);
    }

    public boolean isHasMore() {
        return hasMore;
    }


    /**
     * Keeps only the application context, so the view model does not retain a reference to the
     * Activity.
     */
    public NotificationDetailsViewModel(Application application, Activity activity) {
        super(application);
        this.activity = activity.getApplicationContext();

    }

    public LiveData<NotificationDetails> getDetailsLiveData() {

        return detailsLiveData;
    }

    /**
     * Both loaders post LOADING on subscribe and LOADING_COMPLETED in doFinally, so every request
     * ends with the completed state whether it succeeds or fails.
     */
    public LiveData<LoadingState2> getLoadingState() {
        return surveyStatus;
    }

    // Converts the raw data of each action and item into the model that matches its type.
    private BaseModel<NotificationDetails> parseCampaignData(BaseModel<NotificationDetails> result, String url) throws Exception {
        // A Gson with PostProcessingEnabler is built on every call. Each untyped data object is
        // written to a JSON tree with toJsonTree and then read back with fromJson as the class its
        // type names.
        Gson gson = new GsonBuilder().registerTypeAdapterFactory(new PostProcessingEnabler()).create();
        // A failed response aborts the parse with the server's message, or with a localized
        // fallback when that message is empty. The display type depends on
        // AppHelper.isSubmitAction("").
        if (!result.isSuccess()) {
            if (!TextUtils.isEmpty(result.getMessage())) {
                throw new MessageException(result.getMessage(), AppHelper.isSubmitAction("") ? ErrorDisplayType.ERROR_LOG : ErrorDisplayType.ERROR_TOAST);
            } else {
                throw new MessageException(activity.getString(StringIds.notification_this_post_is_not_available), AppHelper.isSubmitAction("") ? ErrorDisplayType.ERROR_LOG : ErrorDisplayType.ERROR_TOAST);
            }
        }

        // A successful response with no data also aborts, and the exception travels out of map
        // into the onErrorReturn in loadDetails.
        if (result.getData() == null) {
            throw new MessageException(activity.getString(StringIds.no_data_to_display), AppHelper.isSubmitAction("") ? ErrorDisplayType.ERROR_LOG : ErrorDisplayType.ERROR_TOAST);

        }

        // Pagination is optional here: when it is absent, hasMore keeps its previous value.
        if (result.getPagination() != null) {
            hasMore = result.getPagination().getNext();
        }

        // Action types are compared ignoring case. For example, "Video" goes through setVideo as a
        // FeedVideoItem, and an unrecognized type is left untouched.
        if (result.getData().getActions() != null) {
            for (NotificationCampaignAction action : result.getData().getActions()) {
                if (action != null) {
                    // The try sits inside the loop, so one malformed or mismatched entry is only
                    // logged and the remaining actions are still converted.
                    try {
                        if (!TextUtils.isEmpty(action.getType()) && action.getData() != null) {
                            JsonElement data = gson.toJsonTree(action.getData());
                            if (action.getType().equalsIgnoreCase("scan")) {
                                action.setArScan(gson.fromJson(data, ARScan.class));
                            } else if (action.getType().equalsIgnoreCase("video")) {
                                action.setVideo(gson.fromJson(data, FeedVideoItem.class));
                            } else if (action.getType().equalsIgnoreCase("app-referral")) {
                                action.setAppReferral(gson.fromJson(data, AppReferral.class));
                            } else if (action.getType().equalsIgnoreCase("web-link")) {
                                action.setWeblink(gson.fromJson(data, Weblink.class));
                            } else if (action.getType().equalsIgnoreCase("app-menu")) {
                                action.setAppMenu(gson.fromJson(data, AppMenu.class));
                            }

                        }
                    } catch (JsonSyntaxException e) {
                        logThrowable(e);
                    } catch (ClassCastException e) {
                        logThrowable(e);
                    }
                }
            }
        }
        // Items are handled like actions, but each item with a recognized type also has the
        // request url stored on it.
        if (result.getData().getItems() != null && !result.getData().getItems().isEmpty()) {
            for (NotificationCampaignItem campaignItem : result.getData().getItems()) {
                if (campaignItem != null) {

                    try {
                        if (!TextUtils.isEmpty(campaignItem.getType()) && campaignItem.getData() != null) {

                            JsonElement data = gson.toJsonTree(campaignItem.getData());
                            if (data != null) {
                                if (campaignItem.getType().equalsIgnoreCase("social")) {
                                    SocialFeedDataModel campaign = gson.fromJson(data, SocialFeedDataModel.class);
                                    // Social posts get their text expanded with the context right
                                    // after parsing and before they are attached to the item.
                                    campaign.expandText(activity, true);
                                    campaignItem.setUrl(url);
                                    campaignItem.setSocialFeed(campaign);
                                } else if (campaignItem.getType().equalsIgnoreCase("content")) {
                                    Content campaign = gson.fromJson(data, Content.class);
                                    campaignItem.setUrl(url);
                                    campaignItem.setContent(campaign, activity);
                                } else if (campaignItem.getType().equalsIgnoreCase("survey") || campaignItem.getType().equalsIgnoreCase("survey-submission")) {
                                    InteractionDetailsModel campaign = gson.fromJson(data, InteractionDetailsModel.class);
                                    campaignItem.setUrl(url);
                                    campaignItem.setSurvey(campaign);
                                } else if (campaignItem.getType().equalsIgnoreCase("hubUser")) {
                                    UserData campaign = gson.fromJson(data, UserData.class);
                                    campaignItem.setUrl(url);
                                    campaignItem.setUser(campaign);
                                } else if (campaignItem.getType().equalsIgnoreCase("reward")) {
                                    RewardClaim campaign = gson.fromJson(data, RewardClaim.class);
                                    campaignItem.setUrl(url);
                                    campaignItem.setReward(campaign);
                                } else if (campaignItem.getType().equalsIgnoreCase("social-channel")) {
                                    SocialChannelModel campaign = gson.fromJson(data, SocialChannelModel.class);
                                    campaignItem.setUrl(url);
                                    campaignItem.setSocialChannel(campaign);
                                }
                            }
                        }
                    } catch (JsonSyntaxException e) {
                        logThrowable(e);
                    } catch (ClassCastException e) {
                        logThrowable(e);
                    }
                }
            }
        }

        // Returns the same result object, with its actions and items filled in place.
        return result;
    }

    /**
     * A stricter parse used by loadDetailsById. Failure and missing data both throw with the
     * server message as a toast, even when that message is empty. Actions are not parsed, only the
     * social, content and survey item types are recognized, and no url is stored on items.
     */
    public final BaseModel<NotificationDetails> parseCampaignItems(BaseModel<NotificationDetails> result) throws Exception {
        Gson gson = new GsonBuilder().registerTypeAdapterFactory(new PostProcessingEnabler()).create();
        if (!result.isSuccess()) {
            throw new MessageException(result.getMessage(), ErrorDisplayType.ERROR_TOAST);
        }
        if (result.getData() == null) {
            throw new MessageException(result.getMessage(), ErrorDisplayType.ERROR_TOAST);
        }
        // Pagination is read without a null check, so this path requires every response to carry
        // it.
        hasMore = result.getPagination().getNext();


        if (result.getData().getItems() != null && !result.getData().getItems().isEmpty()) {
            for (NotificationCampaignItem campaignItem : result.getData().getItems()) {
                if (campaignItem != null) {

                    try {
                        if (!TextUtils.isEmpty(campaignItem.getType()) && campaignItem.getData() != null) {

                            JsonElement data = gson.toJsonTree(campaignItem.getData());
                            if (data != null) {
                                if (campaignItem.getType().equalsIgnoreCase("social")) {
                                    SocialFeedDataModel campaign = gson.fromJson(data, SocialFeedDataModel.class);
                                    campaign.expandText(activity, true);
                                    campaignItem.setSocialFeed(campaign);
                                } else if (campaignItem.getType().equalsIgnoreCase("content")) {
                                    Content campaign = gson.fromJson(data, Content.class);
                                    campaignItem.setContent(campaign, activity);
                                } else if (campaignItem.getType().equalsIgnoreCase("survey")) {
                                    InteractionDetailsModel campaign = gson.fromJson(data, InteractionDetailsModel.class);

                                    campaignItem.setSurvey(campaign);
                                }
                            }
                        }
                    } catch (JsonSyntaxException e) {
                        logThrowable(e);
                    } catch (ClassCastException e) {
                        logThrowable(e);
                    }
                }
            }

        }

        return result;
    }


    /**
     * The url, offset and options are passed to the request unchanged. Network and parse errors
     * are turned into an ERROR_ALERT plus an empty model, so detailsObserver gets onNext rather
     * than onError.
     */
    public void loadDetails(String url, Map<String, String> options, int offset) {
        ApiService.getInstance().
                getCampaignDetails(url, offset, options)
                .doOnSubscribe(disposable -> surveyStatus.postValue(LoadingState2.LOADING))
                .doFinally(() -> surveyStatus.postValue(LoadingState2.LOADING_COMPLETED))
                .map(new Function<BaseModel<NotificationDetails>, BaseModel<NotificationDetails>>() {
                    @Override
                    public BaseModel<NotificationDetails> apply(BaseModel<NotificationDetails> result) throws Exception {
                        return parseCampaignData(result, url);
                    }
                })
                .onErrorReturn(new Function<Throwable, BaseModel<NotificationDetails>>() {
                    @Override
                    public BaseModel<NotificationDetails> apply(Throwable throwable) throws Exception {
                        // postValue is used because this fallback runs before the observeOn switch
                        // to the main thread.
                        errorToast.postValue(new WrappedException(throwable, ErrorDisplayType.ERROR_ALERT));
                        // The empty model reaches onNext, which skips it when its data is null, so
                        // detailsLiveData is not cleared.
                        return new BaseModel<NotificationDetails>();
                    }
                })
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(detailsObserver);
    }

    /**
     * Shared by both loaders. Each subscription's Disposable is added to the inherited disposables
     * so it can be disposed along with the view model's other subscriptions.
     */
    public Observer<BaseModel<NotificationDetails>> detailsObserver = new Observer<BaseModel<NotificationDetails>>() {
        @Override
        public void onSubscribe(Disposable d) {
            disposables.add(d);
        }

        @Override
        public void onNext(BaseModel<NotificationDetails> result) {
            try {
                if (result != null && result.getData() != null) {
                    // setValue is allowed here because observeOn delivers onNext on the main
                    // thread.
                    detailsLiveData.setValue(result.getData());
                }
            } catch (Exception e) {
                // An exception raised while publishing is only logged, so it never ends the stream
                // through onError.
                logThrowable(e);
            }
        }

        @Override

        public void onError(Throwable t) {
            // Reached only from loadDetailsById, because loadDetails turns its errors into values
            // first. The error is shown as a toast.
            WrappedException exception = new WrappedException(t, ErrorDisplayType.ERROR_TOAST);
            errorToast.setValue(exception);
        }

        @Override
        public void onComplete() {

        }
    };

    /**
     * Has no onErrorReturn, so request failures and exceptions from parseCampaignItems reach
     * detailsObserver.onError and appear as ERROR_TOAST.
     */
    public void loadDetailsById(int itemId, int detailsId) {
        ApiService.getInstance().getNotificationDetails(itemId, detailsId)
                .doOnSubscribe(disposable -> surveyStatus.postValue(LoadingState2.LOADING))
                .doFinally(() -> surveyStatus.postValue(LoadingState2.LOADING_COMPLETED))
                .map(new Function<BaseModel<NotificationDetails>, BaseModel<NotificationDetails>>() {
                    @Override
                    public BaseModel<NotificationDetails> apply(BaseModel<NotificationDetails> result) throws Exception {
                        return parseCampaignItems(result);
                    }
                })
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(detailsObserver);
    }


}
