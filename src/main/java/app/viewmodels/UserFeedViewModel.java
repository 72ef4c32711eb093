/*
 * Loads a user's feed page by page, or filtered by year and month, and publishes it to the view
 * through LiveData. The user id and name come from the creation Bundle. Both loaders run the same
 * RxJava chain: the loading state goes to the inherited surveyStatus, parseFeedResponse turns raw
 * entries into typed UnifiedFeed items and records hasMorePages, and feedObserver posts non-empty
 * pages on the main thread. Exceptions are posted to the inherited errorToast, and subscriptions
 * go into the inherited disposables.
 */
package app.viewmodels;

import app.base.InteractionViewModel;
import app.errors.ErrorDisplayType;
import app.errors.MessageException;
import app.errors.WrappedException;
import app.helpers.StringIds;
import app.upload.ApiService;
import app.upload.HubApiService;
import app.upload.LoadingState2;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.cybenex.base.BaseModel;
import com.cybenex.content.new_models.Content;
import com.cybenex.dashboard.newmodels.UnifiedFeed;
import com.cybenex.interactions.NewInteraction.models.InteractionDetailsModel;
import com.cybenex.network.processapi.PostProcessingEnabler;
import com.cybenex.preferences.NewPreferenceHelper;
import com.cybenex.socialfeed.models.socialfeeddetails.SocialFeedDataModel;
import com.cybenex.util.Utilities;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

public class UserFeedViewModel extends InteractionViewModel {

    public MutableLiveData<ArrayList<UnifiedFeed>> feedLiveData;
    /**
     * Copied from the pagination's next flag on each parse that has pagination; when the response
     * has no pagination, the previous value stays.
     */
    public boolean hasMorePages;
    /**
     * Stays 0 when the arguments lack extra_user_id; -1 counts as no user in the own-feed checks.
     */
    public int userId;
    public String userName;
    /**
     * Holds the application context taken from the activity, not the activity itself; it is passed
     * to the UnifiedFeed setters and used for resources.
     */
    public Context activity;

    public UserFeedViewModel(@NonNull Application application, Activity activity, Bundle args) {
        super(application);
        this.activity = activity.getApplicationContext();
        feedLiveData = new MutableLiveData<>();
        if (args != null) {
            if (args.containsKey("extra_user_id")) {
                userId = args.getInt("extra_user_id");
            }
            userName = args.getString("extra_user_name");
        }
    }

    /**
     * Converts each raw entry to a JSON tree with a Gson that has PostProcessingEnabler
     * registered, then reads it back as the model class for its type. A null or empty data list
     * throws a MessageException with the no-posts text when userId equals the stored user id.
     * Otherwise the text is built from emptyMessageArg, and the null and empty cases use different
     * message resources. Pagination and message are copied to the new model.
     */
    private BaseModel<ArrayList<UnifiedFeed>> parseFeedResponse(BaseModel<ArrayList<UnifiedFeed>> feedResponse) throws Exception {
        Gson gson = new GsonBuilder().registerTypeAdapterFactory(new PostProcessingEnabler()).create();
        BaseModel<ArrayList<UnifiedFeed>> response = new BaseModel<>();

        if (feedResponse.getData() == null) {
            if (userId != -1 && userId == NewPreferenceHelper.getUserId(getAppContext().getApplicationContext())) {
                throw new MessageException(getAppContext().getResources().getString(StringIds.empty_message_no_posts), ErrorDisplayType.ERROR_VIEW);
            } else  {
                throw new MessageException(getAppContext().getResources().getString(StringIds.empty_message_others_posts, emptyMessageArg()), ErrorDisplayType.ERROR_VIEW);
            }
        } else {
            if (feedResponse.getPagination() != null) {
                hasMorePages = feedResponse.getPagination().getNext();
                response.setPagination(feedResponse.getPagination());
            }
            if (feedResponse.getMessage() != null) {
                response.setMessage(feedResponse.getMessage());
            }
            // Entries that are null, have null data, or whose data is not a JSON object are
            // dropped. So is any entry whose parsing throws, including one with a null type, since
            // the outer catch takes every Exception. If every entry is dropped, an empty list is
            // still returned rather than an exception.
            if (feedResponse.getData() != null && !feedResponse.getData().isEmpty()) {
                ArrayList<UnifiedFeed> feedArrayList = new ArrayList<>();
                for (UnifiedFeed feed : feedResponse.getData()) {
                    if (feed != null) {
                        UnifiedFeed unifiedFeed;
                        try {

                            Object data = feed.getData();
                            if (data != null) {
                                JsonElement jsonElement = gson.toJsonTree(data);
                                if (jsonElement != null) {
                                    try {
                                        if (jsonElement.isJsonObject()) {
                                            // Type matching ignores case, so Social or SURVEY also
                                            // match. Any other type is read as Content and must
                                            // pass validate, or the entry is dropped. For a
                                            // social, a survey and an article entry, the result
                                            // has view types 8, 9 and 0 in that order.
                                            unifiedFeed = new UnifiedFeed();

                                            // view types: 8 social post, 9 survey, 0 content
                                            if (feed.getType().equalsIgnoreCase("social")) {
                                                SocialFeedDataModel socialFeedDataModel = gson.fromJson(jsonElement, SocialFeedDataModel.class);
                                                unifiedFeed.setViewType(8);
                                                unifiedFeed.setSocialFeed(activity, socialFeedDataModel);
                                            } else if (feed.getType().equalsIgnoreCase("survey")) {
                                                InteractionDetailsModel surveyDataModel = gson.fromJson(jsonElement, InteractionDetailsModel.class);
                                                unifiedFeed.setViewType(9);
                                                unifiedFeed.setSurveyData(surveyDataModel);
                                            } else {
                                                Content feedContent = gson.fromJson(jsonElement, Content.class);
                                                feedContent.validate();
                                                unifiedFeed.setViewType(0);
                                                unifiedFeed.setContent(feedContent, activity);
                                            }
                                            feedArrayList.add(unifiedFeed);
                                        }
                                    } catch (JsonParseException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                response.setData(feedArrayList);

                return response;
            } else  {
                if (userId != -1 && userId == NewPreferenceHelper.getUserId(getAppContext().getApplicationContext())) {
                    throw new MessageException(getAppContext().getResources().getString(StringIds.empty_message_no_posts), ErrorDisplayType.ERROR_VIEW);
                } else  {
                    throw new MessageException(getAppContext().getResources().getString(StringIds.empty_message, emptyMessageArg()), ErrorDisplayType.ERROR_VIEW);
                }
            }
        }
    }


    /**
     * When a name is set, returns it formatted by Utilities.getUserName. When userName is null or
     * empty, it stores the lowercase posts label in userName and returns it, so later calls take
     * the other branch with that label.
     */
    public String emptyMessageArg() {
        if (TextUtils.isEmpty(userName)) {
            userName = activity.getApplicationContext().getResources().getString(StringIds.posts_lowercase);
            return userName;
        } else  {
            return Utilities.getUserName(userName, "");
        }
    }

    public MutableLiveData<Throwable> getErrorLiveData()  {
        return errorToast;
    }

    public LiveData<ArrayList<UnifiedFeed>> getFeed() throws Exception {
        return feedLiveData;
    }

    public MutableLiveData<LoadingState2> getLoadingLiveData()  {
        return surveyStatus;
    }

    /**
     * Reflects the last parsed pagination; it stays false until a response with pagination
     * arrives.
     */
    public boolean hasMorePages() {
        return hasMorePages;
    }

    public final void showLoading(Disposable disposable) throws Exception {
        surveyStatus.postValue(LoadingState2.LOADING);
    }

    public final void hideLoading() throws Exception {
        surveyStatus.postValue(LoadingState2.LOADING_COMPLETED);
    }

    /**
     * Same effect as showLoading; this pair serves loadFeedByDate and posts to the same
     * surveyStatus.
     */
    public final void showLoadingForDate(Disposable s) throws Exception {
        surveyStatus.postValue(LoadingState2.LOADING);
    }

    public final void hideLoadingForDate() throws Exception {
        surveyStatus.postValue(LoadingState2.LOADING_COMPLETED);
    }

    /**
     * parseFeedResponse runs inside map, so its MessageExceptions reach onErrorReturn and are
     * posted to errorToast. An empty model is returned there, so the stream then completes
     * without data.
     */
    public void loadFeed(int page) {
        HubApiService apiService = ApiService.getInstance();
        // The page number goes straight to the server call. hasMorePages is updated inside
        // parseFeedResponse before the page reaches the observer.
        Observable<BaseModel<ArrayList<UnifiedFeed>>> observable = apiService.getFeedByPage(userId, page);
        observable.doOnSubscribe(this::showLoading)
                .doFinally(this::hideLoading)
                .map(this::parseFeedResponse)
                .onErrorReturn(new io.reactivex.functions.Function<Throwable, BaseModel<ArrayList<UnifiedFeed>>>() {
                    @Override
                    public BaseModel<ArrayList<UnifiedFeed>> apply(Throwable throwable) throws Exception {
                        WrappedException wrappedException = new WrappedException(throwable, ErrorDisplayType.ERROR_VIEW);
                        errorToast.postValue(wrappedException);
                        return new BaseModel<>();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(feedObserver);
    }

    /**
     * Same chain as loadFeed, but passes year and month to getFeedByDate. It delivers into the
     * same feedObserver, so a date page replaces whatever feedLiveData held.
     */
    public void loadFeedByDate(int page, int year, int month) {
        HubApiService apiService = ApiService.getInstance();
        Observable<BaseModel<ArrayList<UnifiedFeed>>> observable = apiService.getFeedByDate(userId, page, year, month);
        observable.doOnSubscribe(this::showLoadingForDate)
                .doFinally(this::hideLoadingForDate)
                .map(this::parseFeedResponse)
                .onErrorReturn(new io.reactivex.functions.Function<Throwable, BaseModel<ArrayList<UnifiedFeed>>>() {
                    @Override
                    public BaseModel<ArrayList<UnifiedFeed>> apply(Throwable throwable) throws Exception {
                        WrappedException wrappedException = new WrappedException(throwable, ErrorDisplayType.ERROR_VIEW);
                        errorToast.postValue(wrappedException);
                        return new BaseModel<>();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(feedObserver);
    }

    public Observer<BaseModel<ArrayList<UnifiedFeed>>> feedObserver = new Observer<BaseModel<ArrayList<UnifiedFeed>>>() {
        @Override
        public void onSubscribe(Disposable d) {
            // Each subscription is added to the inherited disposables rather than a single field,
            // so overlapping page loads are all tracked.
            disposables.add(d);
        }

        @Override
        public void onNext(BaseModel<ArrayList<UnifiedFeed>> baseModel) {
            // Empty models from onErrorReturn, and lists whose entries were all dropped, are
            // skipped, so the LiveData keeps its last page.
            if (baseModel != null && baseModel.getData() != null && !baseModel.getData().isEmpty()) {
                feedLiveData.postValue(baseModel.getData());
            }
        }

        @Override
        public void onError(Throwable e) {
            handleError(e);
        }

        @Override
        public void onComplete() {

        }
    };

    private void handleError(Throwable e) {
        logThrowable(e);
    }
}
