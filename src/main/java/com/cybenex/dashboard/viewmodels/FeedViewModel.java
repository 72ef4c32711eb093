/*
 * Loads a page of bookmarked feed entries from ApiService and turns it into typed feed items for
 * display. loadFeed subscribes on an io thread, and doOnSubscribe and doFinally post LOADING and
 * LOADING_COMPLETED on surveyStatus around the call. buildFeedModel maps the response to items,
 * and feedObserver posts non-empty results to feedItems. Any failure, including the
 * MessageException that buildFeedModel throws for a response without items, becomes a
 * WrappedException on the inherited errorMessage. buildFeedModel also keeps the pagination next
 * flag in moreFeedAvailable and compares userId with the stored user id to choose the empty
 * message.
 */
package com.cybenex.dashboard.viewmodels;

import app.base.InteractionViewModel;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.LiveData;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonSyntaxException;
import com.cybenex.base.BaseModel;
import com.cybenex.content.new_models.Content;
import com.cybenex.dashboard.newmodels.UnifiedFeed;
import com.cybenex.interactions.NewInteraction.models.InteractionDetailsModel;
import com.cybenex.network.processapi.PostProcessingEnabler;
import com.cybenex.preferences.NewPreferenceHelper;
import com.cybenex.socialfeed.models.socialfeeddetails.SocialFeedDataModel;

import app.upload.ApiService;
import app.upload.LoadingState2;
import app.helpers.StringIds;
import app.errors.ErrorDisplayType;
import app.errors.MessageException;
import app.errors.WrappedException;

import io.reactivex.Observer;

import java.util.ArrayList;
import java.util.Map;

import io.reactivex.functions.Function;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class FeedViewModel extends InteractionViewModel {

  /**
   * One observer instance serves every loadFeed call. onError is reached only if the onErrorReturn
   * fallback itself throws, because upstream failures are turned into an empty model before they
   * get here.
   */
  public Observer<BaseModel<ArrayList<UnifiedFeed>>> feedObserver =
      new Observer<BaseModel<ArrayList<UnifiedFeed>>>() {
        @Override
        public void onSubscribe(Disposable disposable) {

        }

        @Override
        public void onNext(@NonNull BaseModel<ArrayList<UnifiedFeed>> feedModel) {
          // The error fallback returns a model without data, so the null checks are needed here. Null or empty
          // feeds are ignored and the previous items stay.
          if (feedModel != null && feedModel.getData() != null
              && !feedModel.getData().isEmpty()) {
            feedItems.postValue(feedModel.getData());
          }
        }

        @Override
        public void onError(@NonNull Throwable e) {
          logThrowable(e);
        }

        @Override
        public void onComplete() {

        }
      };

  /**
   * Holds the application context rather than the Activity passed to the constructor. It is used
   * for resources and for setting up UnifiedFeed rows.
   */
  public Context activity;
  public MutableLiveData<ArrayList<UnifiedFeed>> feedItems;
  /**
   * Taken from the pagination next flag of the last response. It keeps its previous value when a
   * response has no pagination or the request fails before mapping.
   */
  public boolean moreFeedAvailable;
  /**
   * The owner of the feed being shown, compared against the stored user id when a page is empty.
   * It is -1 or any non-matching id for the generic message, and 0 until it is set.
   */
  public int userId;

  public FeedViewModel(@NonNull Application application, Activity activity) {
    super(application);
    // Keeping only the application context means this view model holds no reference to the screen
    // that created it.
    this.activity = activity.getApplicationContext();
    feedItems = new MutableLiveData<>();
  }

  public MutableLiveData<Throwable> getBaseErrors() {
    return errorMessage;
  }

  public MutableLiveData<LoadingState2> getSurveyStatus() {
    return surveyStatus;
  }

  public LiveData<ArrayList<UnifiedFeed>> getFeedItems() throws Exception {
    return feedItems;
  }

  public boolean hasMoreFeed() {
    return moreFeedAvailable;
  }

  /**
   * doFinally runs on success, on error and on dispose, so LOADING_COMPLETED follows LOADING even
   * when the request fails.
   */
  public void loadFeed(final Map<String, Object> data) {
    ApiService.getInstance()
        .getBookmarks(data)
        .doOnSubscribe(disposable -> showFeedLoading(disposable))
        .doFinally(() -> hideFeedLoading())
        .map(feedResponse -> buildFeedModel(feedResponse))
        .onErrorReturn(
            new Function<Throwable, BaseModel<ArrayList<UnifiedFeed>>>() {
              @Override
              public BaseModel<ArrayList<UnifiedFeed>> apply(Throwable throwable) throws Exception {
                WrappedException wrappedException = new WrappedException(throwable,
                    ErrorDisplayType.ERROR_VIEW);
                // The failure goes to errorMessage; the model without data returned in its place is
                // skipped by feedObserver.
                errorMessage.postValue(wrappedException);
                return new BaseModel<>();
              }
            })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(feedObserver);
  }

  /**
   * Uses postValue because doOnSubscribe runs on the io thread chosen by the subscribeOn further
   * down, not on the main thread.
   */
  public final void showFeedLoading(Disposable disposable) throws Exception {
    surveyStatus.postValue(LoadingState2.LOADING);
  }

  public final void hideFeedLoading() throws Exception {
    surveyStatus.postValue(LoadingState2.LOADING_COMPLETED);
  }

  /**
   * Runs inside map on the io thread. A throw here sends the stream to onErrorReturn, which posts
   * the message. Null data throws empty_bookmark or the self-posts message, and an empty list
   * throws empty_message formatted with the bookmark label. Null items, items with null data, data
   * that is not a JSON object and items that fail to parse are dropped, so three items with one
   * null give two.
   */
  private BaseModel<ArrayList<UnifiedFeed>> buildFeedModel(BaseModel<ArrayList<UnifiedFeed>> feedResponse)
      throws Exception {
    // One Gson per response serves two purposes: it turns each item's untyped data back into a
    // tree and parses that tree into the typed model.
    Gson gson =
        new GsonBuilder().registerTypeAdapterFactory(new PostProcessingEnabler()).create();

    BaseModel<ArrayList<UnifiedFeed>> feedDataModel = new BaseModel<>();

    if (feedResponse.getData() != null) {

      if (feedResponse.getPagination() != null) {
        // Pagination is read before the empty check, so an empty last page still updates
        // moreFeedAvailable before the exception is thrown.
        moreFeedAvailable = feedResponse.getPagination().getNext();
        feedDataModel.setPagination(feedResponse.getPagination());
      }
      if (feedResponse.getMeta() != null) {
        feedDataModel.setMeta(feedResponse.getMeta());
      }

      if (feedResponse.getData() == null || feedResponse.getData().isEmpty()) {
        // The self-posts message is chosen only when userId is not -1 and equals the stored id.
        // For example, userId 42 with stored id 42 gives empty_message_self_posts, while userId -1
        // always gives the generic text.
        if (userId != -1
            && userId == NewPreferenceHelper.getUserId(getApplication().getApplicationContext())) {
          throw new MessageException(
              getApplication().getResources().getString(StringIds.empty_message_self_posts),
              ErrorDisplayType.ERROR_VIEW);
        }
        throw new MessageException(
            getApplication().getResources()
                .getString(StringIds.empty_message, emptyMessageArg()),
            ErrorDisplayType.ERROR_VIEW);
      }

      ArrayList<UnifiedFeed> feedItems = new ArrayList<>();
      for (UnifiedFeed unifiedFeed : feedResponse.getData()) {
        try {
          if (unifiedFeed != null) {
            Object object = unifiedFeed.getData();
            if (object != null) {
              // Serialising the data back to a tree lets the same payload be parsed as whichever
              // model the item's type names.
              JsonElement jsonElement = gson.toJsonTree(object);
              if (jsonElement == null) {
                continue;
              }
              try {
                if (!jsonElement.isJsonObject()) {
                  continue;
                }
              } catch (JsonSyntaxException e) {
                e.printStackTrace();
                continue;
              }
              // Each item is re-parsed into the model that matches its type
              UnifiedFeed feedItem = new UnifiedFeed();
              // The type is matched ignoring case, and any type other than social or survey is
              // parsed as Content. A null type throws here, and the outer catch then drops only
              // that item.
              if (unifiedFeed.getType().equalsIgnoreCase("social")) {
                SocialFeedDataModel socialPostItem =
                    gson.fromJson(jsonElement, SocialFeedDataModel.class);
                // View types 8, 9 and 0 tell social, survey and content rows apart.
                feedItem.setViewType(8);
                feedItem.setSocialFeed(activity, socialPostItem);
              } else if (unifiedFeed.getType().equalsIgnoreCase("survey")) {
                InteractionDetailsModel surveyItem =
                    gson.fromJson(jsonElement, InteractionDetailsModel.class);
                feedItem.setViewType(9);
                feedItem.setSurvey(surveyItem);
              } else {
                Content contentItem =
                    gson.fromJson(jsonElement, Content.class);
                contentItem.prepare(activity, true);
                feedItem.setViewType(0);
                feedItem.setContent(contentItem, activity);
              }
              feedItems.add(feedItem);
            }
          }
        } catch (Exception e) {
          // The catch is per item, so one malformed entry is printed and skipped instead of
          // failing the whole page.
          e.printStackTrace();
        }
      }


      feedDataModel.setData(feedItems);
    } else {
      // A null data list lands here. The generic text is empty_bookmark rather than the formatted
      // empty_message.
      if (userId != -1
          && userId == NewPreferenceHelper.getUserId(getApplication().getApplicationContext())) {
        throw new MessageException(
            getApplication().getResources().getString(StringIds.empty_message_self_posts),
            ErrorDisplayType.ERROR_VIEW);
      }
      throw new MessageException(
          getApplication().getResources()
              .getString(StringIds.empty_bookmark),
          ErrorDisplayType.ERROR_VIEW);
    }

    return feedDataModel;
  }

  /**
   * Supplies the bookmark label as the argument of the empty_message format string.
   */
  public String emptyMessageArg() {
    return getApplication().getResources().getString(StringIds.my_bookmark);
  }

}
