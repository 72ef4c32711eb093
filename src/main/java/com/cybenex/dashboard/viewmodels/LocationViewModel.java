/*
 * Loads and searches location lists through ApiService and publishes each stream to its own
 * LiveData. loadLocations fills locations and reports failures on the inherited errorMessage.
 * searchLocations fills searchResults and reports failures on errors. Both streams share
 * surveyStatus for loading state. Each extractor turns a response without data into a
 * MessageException and stores the pagination next flag in moreLocationsAvailable or
 * moreSearchLocationsAvailable. Empty lists, including those the error fallbacks return, are not
 * posted, so the last list shown stays in place.
 */
package com.cybenex.dashboard.viewmodels;

import app.base.InteractionViewModel;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.cybenex.base.BaseModel;
import com.cybenex.location.new_models.Location;

import app.upload.ApiService;
import app.upload.LoadingState2;
import app.helpers.StringIds;
import app.errors.ErrorDisplayType;
import app.errors.MessageException;
import app.errors.WrappedException;

import io.reactivex.Observer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import io.reactivex.functions.Function;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class LocationViewModel extends InteractionViewModel {

  /**
   * Holds the application context, which the extractors use to read message strings.
   */
  public Context activity;
  public MutableLiveData<List<Location>> searchResults = new MutableLiveData<>();
  public MutableLiveData<List<Location>> locations = new MutableLiveData<>();
  public MutableLiveData<Throwable> errors = new MutableLiveData<>();
  /**
   * Updated only when a list response carries pagination. Otherwise it keeps its earlier value,
   * and it starts false.
   */
  public boolean moreLocationsAvailable;
  public boolean moreSearchLocationsAvailable;

  public LocationViewModel(@NonNull Application application, Activity activity, Bundle bundle) {
    super(application);
    // Only the application context is kept, so no reference to the Activity outlives this call.
    this.activity = activity.getApplicationContext();
  }

  /**
   * Skips empty lists, which is what the loadLocations fallback returns after a failure, so a
   * failed page does not clear the shown locations.
   */
  public Observer<List<Location>> locationsObserver =
      new Observer<List<Location>>() {
        @Override
        public void onSubscribe(Disposable disposable) {
        }

        @Override
        public void onNext(@NonNull List<Location> locationList) {
          if (!locationList.isEmpty()) {
            locations.postValue(locationList);
          }
        }

        @Override
        public void onError(@NonNull Throwable e) {
          // Only the class name and message are logged. This runs only if the fallback itself
          // throws.
          InteractionViewModel.logMessage(
              String.format("Class name : %1$s, %2$s", LocationViewModel.class.getName(),
                  e.getMessage()));
        }

        @Override
        public void onComplete() {
        }
      };

  /**
   * Works the same way as locationsObserver but writes to searchResults, so a failed search leaves
   * earlier results in place.
   */
  public Observer<List<Location>> searchObserver =
      new Observer<List<Location>>() {
        @Override
        public void onSubscribe(Disposable disposable) {
        }

        @Override
        public void onNext(@NonNull List<Location> locationList) {
          if (!locationList.isEmpty()) {
            searchResults.postValue(locationList);
          }
        }

        @Override
        public void onError(@NonNull Throwable e) {
          InteractionViewModel.logMessage(
              String.format("Class name : %1$s, %2$s", LocationViewModel.class.getName(),
                  e.getMessage()));
        }

        @Override
        public void onComplete() {
        }
      };

  public MutableLiveData<Throwable> getBaseErrors() {
    return errorMessage;
  }

  public MutableLiveData<LoadingState2> getLoadingState() {
    return surveyStatus;
  }

  public MutableLiveData<Throwable> getErrors() {
    return errors;
  }

  public MutableLiveData<List<Location>> getSearchResults() {
    return searchResults;
  }

  public MutableLiveData<List<Location>> getLocations() {
    return locations;
  }

  /**
   * locationId reaches showLocationsLoading as skipOffset. A value of 0 posts LOADING and any
   * other value skips it, while doFinally still posts LOADING_COMPLETED.
   */
  public void loadLocations(int locationId, HashMap<String, Object> parameters) {

    ApiService.getInstance()
        .getLocationDisplayList(parameters)
        .doOnSubscribe(disposable -> showLocationsLoading(locationId, disposable))
        .doFinally(() -> hideLocationsLoading())
        .map(locationsResponse -> extractLocations(locationsResponse))
        .onErrorReturn(
            new Function<Throwable, List<Location>>() {
              @Override
              public List<Location> apply(Throwable throwable) throws Exception {
                WrappedException wrappedException = new WrappedException(throwable,
                    ErrorDisplayType.ERROR_VIEW);
                errorMessage.postValue(wrappedException);
                return new ArrayList<>();
              }
            })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(locationsObserver);
  }

  public boolean hasMoreLocations() {
    return moreLocationsAvailable;
  }

  public boolean hasMoreSearchLocations() {
    return moreSearchLocationsAvailable;
  }

  /**
   * Shares surveyStatus with loadLocations, so when a load and a search overlap, whichever ends
   * first posts LOADING_COMPLETED.
   */
  public void searchLocations(String searchQuery, int locationId, HashMap<String, Object> parameters) {

    ApiService.getInstance()
        .getDisplayLocations(parameters)
        .doOnSubscribe(disposable -> showSearchLoading(locationId, disposable))
        .doFinally(() -> hideSearchLoading())
        .map(locationsResponse -> extractSearchLocations(locationsResponse))
        .onErrorReturn(
            new Function<Throwable, List<Location>>() {
              @Override
              public List<Location> apply(Throwable throwable) throws Exception {
                // Search failures go to errors, not errorMessage, so they stay apart from list
                // failures.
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
   * Uses postValue because doOnSubscribe runs on the io thread chosen by the later subscribeOn.
   */
  public final void showLocationsLoading(int skipOffset, Disposable disposable) throws Exception {
    if (skipOffset == 0) {
      surveyStatus.postValue(LoadingState2.LOADING);
    }
  }

  public final void hideLocationsLoading() throws Exception {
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
   * BaseModel.hasData decides emptiness. A response without data becomes a MessageException, which
   * the search fallback posts on errors as location_search_empty_message.
   */
  public final List<Location> extractSearchLocations(BaseModel<List<Location>> locationsResponse) throws Exception {
    if (!locationsResponse.hasData()) {
      throw new MessageException(
          activity.getResources()
              .getString(StringIds.location_search_empty_message),
          ErrorDisplayType.ERROR_VIEW);
    }

    if (locationsResponse.getPagination() != null) {
      moreSearchLocationsAvailable = locationsResponse.getPagination().getNext();
    }
    return locationsResponse.getData();
  }

  /**
   * The list counterpart of extractSearchLocations: an empty response throws with empty_location,
   * and pagination updates moreLocationsAvailable.
   */
  private List<Location> extractLocations(BaseModel<List<Location>> locationsResponse) throws Exception {
    String locationsTitle = activity.getResources().getString(StringIds.activity_locations);
    if (!locationsResponse.hasData()) {
      throw new MessageException(activity.getResources().getString(StringIds.empty_location),
          ErrorDisplayType.ERROR_VIEW);
    }

    if (locationsResponse.getPagination() != null) {
      moreLocationsAvailable = locationsResponse.getPagination().getNext();
    }
    return locationsResponse.getData();
  }

}
