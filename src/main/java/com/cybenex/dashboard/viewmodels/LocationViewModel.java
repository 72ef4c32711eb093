package com.cybenex.dashboard.viewmodels;

import app.base.InteractionViewModel;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.lifecycle.b0_2;

import com.cybenex.base.BaseModel;
import com.cybenex.location.new_models.Location;

import app.upload.ApiService;
import app.upload.LoadingState2;
import app.helpers.StringIds;
import app.errors.ErrorDisplayType;
import app.errors.MessageException;
import app.errors.WrappedException;

import hq.k_2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import mq.f_2;

/**
 * Backs the location list and the location search. Each has its own holder, its own "more
 * available" flag and its own error channel.
 */
public class LocationViewModel extends InteractionViewModel {

  public Activity activity;
  public b0_2<List<Location>> searchResults = new b0_2<>();
  public b0_2<List<Location>> locations = new b0_2<>();
  public b0_2<Throwable> errors = new b0_2<>();
  public boolean moreLocationsAvailable;
  public boolean moreSearchLocationsAvailable;

  public LocationViewModel(@NonNull Application application, Activity activity, Bundle bundle) {
    super(application);
    this.activity = activity;
  }

  public k_2<List<Location>> locationsObserver =
      new k_2<List<Location>>() {
        @Override
        public void b(kq.b_2 disposable) {
        }

        @Override
        public void e(@NonNull List<Location> errorLocations) {
          // Empty lists are not forwarded. The error fallback returns an empty list, so the
          // previous locations stay visible.
          if (!errorLocations.isEmpty()) {
            locations.l(errorLocations);
          }
        }

        @Override
        public void onError(@NonNull Throwable e) {
          // Only the class name and message are logged, without the stack trace.
          InteractionViewModel.logMessage(
              String.format("Class name : %1$s, %2$s", LocationViewModel.class.getName(),
                  e.getMessage()));
        }

        @Override
        public void onComplete() {
        }
      };

  public k_2<List<Location>> searchObserver =
      new k_2<List<Location>>() {
        @Override
        public void b(kq.b_2 disposable) {
        }

        @Override
        public void e(@NonNull List<Location> errorLocations) {
          if (!errorLocations.isEmpty()) {
            searchResults.l(errorLocations);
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

  public b0_2<Throwable> getBaseErrors() {
    return baseErrors;
  }

  public b0_2<LoadingState2> getLoadingState() {
    return surveyStatus;
  }

  public b0_2<Throwable> getErrors() {
    return errors;
  }

  public b0_2<List<Location>> getSearchResults() {
    return searchResults;
  }

  public b0_2<List<Location>> getLocations() {
    return locations;
  }

  /**
   * locationId only decides the loading state: 0 sets LOADING. parameters is passed to the request
   * unchanged.
   */
  public void loadLocations(int locationId, HashMap<String, Object> parameters) {

    ApiService.getInstance()
        .fetchLocations(parameters)
        .l(disposable -> showLocationsLoading(locationId, disposable))
        .j(() -> hideLocationsLoading())
        .y(locationsResponse -> extractLocations(locationsResponse))
        .B(
            new f_2<Throwable, List<Location>>() {
              @Override
              public List<Location> apply(Throwable throwable) throws Exception {
                WrappedException wrappedException = new WrappedException(throwable,
                    ErrorDisplayType.ERROR_VIEW);
                baseErrors.l(wrappedException);
                return new ArrayList<>();
              }
            })
        .I(br.a_2.b())
        .z(jq.a_2.a())
        .a(locationsObserver);
  }

  public boolean hasMoreLocations() {
    return moreLocationsAvailable;
  }

  public boolean hasMoreSearchLocations() {
    return moreSearchLocationsAvailable;
  }

  /**
   * The request is built from parameters alone, so the search text must be included there.
   * locationId only decides the loading state.
   */
  public void searchLocations(String searchQuery, int locationId, HashMap<String, Object> parameters) {

    ApiService.getInstance()
        .fetchMatchingLocations(parameters)
        .l(disposable -> showSearchLoading(locationId, disposable))
        .j(() -> hideSearchLoading())
        .y(locationsResponse -> extractSearchLocations(locationsResponse))
        .B(
            new f_2<Throwable, List<Location>>() {
              @Override
              public List<Location> apply(Throwable throwable) throws Exception {
                // Search failures go to errors, not baseErrors, so they stay apart from list
                // failures.
                WrappedException wrappedException = new WrappedException(throwable,
                    ErrorDisplayType.ERROR_VIEW);
                errors.l(wrappedException);
                return new ArrayList<>();
              }
            })
        .I(br.a_2.b())
        .z(jq.a_2.a())
        .a(searchObserver);
  }

  /**
   * Only offset 0 sets LOADING. Both list and search end with LOADING_COMPLETED on the shared
   * surveyStatus.
   */
  public final void showLocationsLoading(int skipOffset, kq.b_2 disposable) throws Exception {
    if (skipOffset == 0) {
      surveyStatus.l(LoadingState2.LOADING);
    }
  }

  public final void hideLocationsLoading() throws Exception {
    surveyStatus.l(LoadingState2.LOADING_COMPLETED);
  }

  public final void showSearchLoading(int skipOffset, kq.b_2 disposable) throws Exception {
    if (skipOffset == 0) {
      surveyStatus.l(LoadingState2.LOADING);
    }
  }

  public final void hideSearchLoading() throws Exception {
    surveyStatus.l(LoadingState2.LOADING_COMPLETED);
  }

  /**
   * A response without data becomes a MessageException with the location-search empty message. The
   * flag keeps its old value when pagination is absent.
   */
  public final List<Location> extractSearchLocations(BaseModel<List<Location>> locationsResponse) throws Exception {
    if (!locationsResponse.hasData()) {
      throw new MessageException(
          activity.getResources()
              .getString(StringIds.location_search_empty_message),
          ErrorDisplayType.ERROR_VIEW);
    }

    if (locationsResponse.getPagination() != null) {
      moreSearchLocationsAvailable = locationsResponse.getPagination().hasMore();
    }
    return locationsResponse.getData();
  }

  private List<Location> extractLocations(BaseModel<List<Location>> locationsResponse) throws Exception {
    String userlist = activity.getResources().getString(StringIds.activity_locations);
    // A response without data becomes a MessageException with the empty_location message.
    // moreLocationsAvailable changes only when pagination is present.
    if (!locationsResponse.hasData()) {
      throw new MessageException(activity.getResources().getString(StringIds.empty_location),
          ErrorDisplayType.ERROR_VIEW);
    }

    if (locationsResponse.getPagination() != null) {
      moreLocationsAvailable = locationsResponse.getPagination().hasMore();
    }
    return locationsResponse.getData();
  }

}
