/*
 * Loads and searches user lists for a control type through ApiService and publishes them as
 * LiveData. loadUsers and searchUsers each pick an endpoint from the list type and post loading
 * state on surveyStatus. They map the response through an extractor that throws a MessageException
 * when there is no data, and turn any failure into a WrappedException plus an empty list. Full
 * lists go to users with failures on errorMessage, while searches go to searchResults with
 * failures on errors. Both observers register their subscriptions in the inherited disposables and
 * ignore empty lists. The extractors keep the pagination next flags in moreUsersAvailable and
 * moreMatchedUsersAvailable.
 */
package com.cybenex.dashboard.viewmodels;

import app.base.InteractionViewModel;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.cybenex.base.BaseModel;
import com.cybenex.base.model.UserData;
import com.cybenex.preferences.NewPreferenceHelper;

import app.upload.ApiService;
import app.upload.LoadingState2;
import app.helpers.StringIds;
import app.errors.ErrorDisplayType;
import app.errors.MessageException;
import app.errors.WrappedException;

import io.reactivex.Observable;
import io.reactivex.Observer;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.functions.Function;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import org.apache.commons.lang3.StringUtils;

public class UserListViewModel extends InteractionViewModel {

  public Context activity;
  public MutableLiveData<List<UserData>> searchResults = new MutableLiveData<>();
  public MutableLiveData<List<UserData>> users = new MutableLiveData<>();
  public MutableLiveData<Throwable> errors = new MutableLiveData<>();
  /**
   * Set by extractUsers from the pagination next flag of the full list. It is unchanged when a
   * response has no pagination.
   */
  public boolean moreUsersAvailable;
  /**
   * Shared by the search and recognition extractors, so it reflects whichever search response
   * arrived last.
   */
  public boolean moreMatchedUsersAvailable;
  public Observer<List<UserData>> usersObserver =
      new Observer<List<UserData>>() {
        @Override
        public void onSubscribe(Disposable disposable) {
          // Added to the inherited disposables container together with the view model's other
          // subscriptions.
          disposables.add(disposable);
        }

        @Override
        public void onNext(@NonNull List<UserData> userList) {
          // The fallback's empty list is dropped here, so a failed load leaves the previous users
          // shown.
          if (!userList.isEmpty()) {
            users.postValue(userList);
          }
        }

        @Override
        public void onError(@NonNull Throwable e) {
          logThrowable(e);
        }

        @Override
        public void onComplete() {}
      };

  public Observer<List<UserData>> searchObserver =
      new Observer<List<UserData>>() {
        @Override
        public void onSubscribe(Disposable disposable) {
          disposables.add(disposable);
        }

        @Override
        public void onNext(@NonNull List<UserData> userList) {
          if (!userList.isEmpty()) {
            searchResults.postValue(userList);
          }
        }

        @Override
        public void onError(@NonNull Throwable e) {
          logThrowable(e);
        }

        @Override
        public void onComplete() {}
      };

  public UserListViewModel(@NonNull Application application, Activity activity) {
    super(application);
    this.activity = activity.getApplicationContext();
  }

  public MutableLiveData<Throwable> getBaseErrors() {
    return errorMessage;
  }

  public MutableLiveData<LoadingState2> getLoadingState() {
    return surveyStatus;
  }

  public MutableLiveData<Throwable> getErrors() {
    return errors;
  }

  public MutableLiveData<List<UserData>> getSearchResults() {
    return searchResults;
  }

  public MutableLiveData<List<UserData>> getUsers() {
    return users;
  }

  /**
   * Turns ids into a comma-separated string; for example, [3, 7, 12] gives "3,7,12". A null or
   * empty list gives null.
   */
  public final String joinIds(ArrayList<Integer> ids) {
    if (ids != null && !ids.isEmpty()) {
      return StringUtils.join(ids, ",");
    }
    return null;
  }

  /**
   * controlTypeId is passed to every endpoint and also gates the loading indicator: only 0 posts
   * LOADING.
   */
  public void loadUsers(int controlTypeId, int type, ArrayList<Integer> interactionIds,
      ArrayList<Integer> publicityIds, ArrayList<Integer> regionIds,
      ArrayList<Integer> groupIds, ArrayList<Integer> userIds) {
    // The filtered list is the default; some list types use their own endpoint
    Observable<BaseModel<List<UserData>>> observable =
        ApiService.getInstance()
            .getUsers(null, controlTypeId, joinIds(interactionIds), joinIds(publicityIds),
                joinIds(regionIds), joinIds(groupIds), joinIds(userIds));

    // Types map to endpoints as follows: 7 to recognition users, 15 to the visible list, 4 to
    // social feed users, 1 to mentioned chat users and 21 to reportees. Any other type keeps the
    // getUsers request above, which is the only one that applies the id filters.
    if (type == 7) {
      observable = ApiService.getInstance().getRecognitionUsers(null, controlTypeId);
    } else {
      if (type == 15) {
        observable = ApiService.getInstance().getUserVisibleList(null, controlTypeId);
      } else if (type == 4) {
        observable = ApiService.getInstance().getSocialFeedUsers(null, controlTypeId);
      } else if (type == 1) {
        observable = ApiService.getInstance().getMentionedChatUsers(null, controlTypeId);
      } else if (type == 21) {
        // The logged-in user id is read from preferences on each call, so reportees follow
        // whichever user is currently stored.
        Integer logInUserId = NewPreferenceHelper.getUserId(getApplication());
        observable = ApiService.getInstance().getReportees(logInUserId, null, controlTypeId);
      }
    }

    observable
        .doOnSubscribe(disposable -> showUsersLoading(controlTypeId, disposable))
        .doFinally(() -> hideUsersLoading())
        .map(usersResponse -> extractUsers(usersResponse))
        .onErrorReturn(
            new Function<Throwable, List<UserData>>() {
              @Override
              public List<UserData> apply(Throwable throwable) throws Exception {
                // The failure is published on errorMessage as an error-view error. The empty list
                // returned here is then dropped by usersObserver.
                WrappedException wrappedException = new WrappedException(throwable,
                    ErrorDisplayType.ERROR_VIEW);
                errorMessage.postValue(wrappedException);
                return new ArrayList<>();
              }
            })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(usersObserver);
  }

  public boolean hasMoreUsers() {
    return moreUsersAvailable;
  }

  public boolean hasMoreMatchedUsers() {
    return moreMatchedUsersAvailable;
  }

  /**
   * Picks the same endpoint for each type as loadUsers, with the query passed where loadUsers
   * passes null. Results land in searchResults and failures in errors, not errorMessage.
   */
  public void searchUsers(String searchQuery, int controlTypeId, int type,
      ArrayList<Integer> interactionIds,
      ArrayList<Integer> publicityIds, ArrayList<Integer> regionIds,
      ArrayList<Integer> groupIds, ArrayList<Integer> userIds) {
    Observable<BaseModel<List<UserData>>> observable =
        ApiService.getInstance()
            .getUsers(searchQuery, controlTypeId, joinIds(interactionIds), joinIds(publicityIds),
                joinIds(regionIds), joinIds(groupIds), joinIds(userIds));

    if (type == 7) {
      observable = ApiService.getInstance().getRecognitionUsers(searchQuery, controlTypeId);
    } else {
      if (type == 15) {
        observable = ApiService.getInstance().getUserVisibleList(searchQuery, controlTypeId);
      } else if (type == 4) {
        observable = ApiService.getInstance().getSocialFeedUsers(searchQuery, controlTypeId);
      } else if (type == 1) {
        observable = ApiService.getInstance().getMentionedChatUsers(searchQuery, controlTypeId);
      } else if (type == 21) {
        Integer logInUserId = NewPreferenceHelper.getUserId(getApplication());
        observable = ApiService.getInstance()
            .getReportees(logInUserId, searchQuery, controlTypeId);
      }
    }

    // controlTypeId doubles as the skip offset here as well, so searches under a non-zero control
    // type show no LOADING state.
    observable
        .doOnSubscribe(disposable -> showSearchLoading(controlTypeId, disposable))
        .doFinally(() -> hideSearchLoading())
        .map(usersResponse -> {
          // Type 7 results report an empty list with the recognition message
          if (type != 7) {

            return extractSearchResults(usersResponse);
          } else {
            return extractRecognitionMatches(usersResponse);
          }
        })
        .onErrorReturn(
            new Function<Throwable, List<UserData>>() {
              @Override
              public List<UserData> apply(Throwable throwable) throws Exception {
                // Search failures use errors rather than errorMessage, so they can be shown apart
                // from full-list failures.
                WrappedException wrappedException = new WrappedException(throwable,
                    ErrorDisplayType.ERROR_VIEW);
                errors.postValue(wrappedException);
                return new ArrayList<>();
              }
            })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(searchObserver);
  }

  /**
   * Receives controlTypeId as skipOffset. It uses postValue because doOnSubscribe runs on the io
   * thread chosen by the later subscribeOn.
   */
  public final void showUsersLoading(int skipOffset, Disposable disposable) throws Exception {
    if (skipOffset == 0) {
      surveyStatus.postValue(LoadingState2.LOADING);
    }
  }

  public final void hideUsersLoading() throws Exception {
    surveyStatus.postValue(LoadingState2.LOADING_COMPLETED);
  }

  public final void showSearchLoading(int skipOffset, Disposable disposable) throws Exception {
    if (skipOffset == 0) {
      surveyStatus.postValue(LoadingState2.LOADING);
    }
  }

  public final void hideSearchLoading() throws Exception {
    surveyStatus.postValue(LoadingState2.LOADING_COMPLETED);
  }

  /**
   * An empty response throws empty_message formatted with the users title, which the loadUsers
   * fallback then posts on errorMessage.
   */
  private List<UserData> extractUsers(BaseModel<List<UserData>> usersResponse) throws Exception {
    if (!usersResponse.hasData()) {
      String usersTitle = activity.getResources().getString(StringIds.title_users);
      throw new MessageException(
          activity.getResources().getString(StringIds.empty_message, usersTitle),
          ErrorDisplayType.ERROR_VIEW);
    }

    if (usersResponse.getPagination() != null) {
      moreUsersAvailable = usersResponse.getPagination().getNext();
    }
    return usersResponse.getData();
  }

  /**
   * Matches extractSearchResults apart from the no_user_recognition_matched message. It is used
   * only when the list type is 7.
   */
  public final List<UserData> extractRecognitionMatches(BaseModel<List<UserData>> usersResponse)
      throws Exception {
    if (!usersResponse.hasData()) {
      throw new MessageException(
          activity.getResources().getString(StringIds.no_user_recognition_matched),
          ErrorDisplayType.ERROR_VIEW);
    }

    if (usersResponse.getPagination() != null) {
      moreMatchedUsersAvailable = usersResponse.getPagination().getNext();
    }
    return usersResponse.getData();
  }

  /**
   * A response without data throws no_user_matched, and pagination next goes to
   * moreMatchedUsersAvailable.
   */
  private List<UserData> extractSearchResults(BaseModel<List<UserData>> usersResponse)
      throws Exception {
    if (!usersResponse.hasData()) {
      throw new MessageException(
          activity.getResources().getString(StringIds.no_user_matched),
          ErrorDisplayType.ERROR_VIEW);
    }

    if (usersResponse.getPagination() != null) {
      moreMatchedUsersAvailable = usersResponse.getPagination().getNext();
    }
    return usersResponse.getData();
  }
}
