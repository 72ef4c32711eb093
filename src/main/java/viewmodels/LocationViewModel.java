/*
 * Loads location pages and location search pages from ApiService with RxJava and publishes them
 * through LiveData. Each call passes its request map straight to ApiService, runs on an io thread,
 * drives the inherited surveyStatus and parses the response while recording pagination. Its
 * observer then receives the result on the main thread. Failures are posted as WrappedException to
 * errorToast or searchError and replaced with an empty list. Both observers drop that list, so
 * each LiveData keeps its earlier value.
 */
package viewmodels;

import app.base.InteractionViewModel;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import androidx.lifecycle.MutableLiveData;

import com.cybenex.base.BaseModel;
import com.cybenex.location.new_models.Location;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.upload.ApiService;
import app.upload.LoadingState2;

import app.errors.ErrorDisplayType;
import app.errors.MessageException;
import app.errors.WrappedException;

import app.helpers.StringIds;

import io.reactivex.Observer;

import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.disposables.Disposable;

import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

public class LocationViewModel extends InteractionViewModel {
    /**
     * Set from search pagination in parseSearchLocations, not from the list fetch.
     */
    public boolean hasMoreNearby;
    /**
     * Set from list pagination in parseLocations, and unchanged when a response has no pagination.
     */
    public boolean hasMoreLocations;
    /**
     * Application context of the Activity given to the constructor, read only for string
     * resources.
     */
    public Context activity;

    public MutableLiveData<List<Location>> locations = new MutableLiveData<>();
    public MutableLiveData<List<Location>> searchResults = new MutableLiveData<>();
    public MutableLiveData<Throwable> searchError = new MutableLiveData<>();

    public LocationViewModel(Application application, Activity activity, Bundle bundle) {
        super(application);
        this.activity = activity.getApplicationContext();
    }

    public MutableLiveData<List<Location>> getLocations() {
        return locations;
    }

    public MutableLiveData<Throwable> getError() {
        return errorToast;
    }

    public MutableLiveData<Throwable> getSearchError() {
        return searchError;
    }

    public MutableLiveData<List<Location>> getSearchResults() {
        return searchResults;
    }

    /**
     * List loading and search loading share this one value through the inherited surveyStatus.
     */
    public MutableLiveData<LoadingState2> getLoadingState() {
        return surveyStatus;
    }


    public boolean isHasMoreLocations() {
        return hasMoreLocations;
    }

    public boolean isHasMoreNearby() {
        return hasMoreNearby;
    }

    /**
     * Runs in map on the io thread. A failed response becomes a MessageException with the
     * empty_location text, which the onErrorReturn step sends to errorToast.
     */
    private List<Location> parseLocations(BaseModel<List<Location>> locations) throws Exception {
        String locationsString = activity.getResources().getString(StringIds.activity_locations);
        if (!locations.isSuccess()) {
            throw new MessageException(activity.getResources().getString(StringIds.empty_location),
                    ErrorDisplayType.ERROR_VIEW);
        }
        // When pagination is missing, hasMoreLocations keeps its previous value.
        if (locations.getPagination() != null) {
            hasMoreLocations = locations.getPagination().getNext();
        }
        return locations.getData();
    }

    /**
     * Same checks as parseLocations, but with location_search_empty_message, and pagination is
     * written to hasMoreNearby.
     */
    private List<Location> parseSearchLocations(BaseModel<List<Location>> searchResults) throws Exception {
        if (!searchResults.isSuccess()) {
            throw new MessageException(activity.getResources().getString(StringIds.location_search_empty_message),
                    ErrorDisplayType.ERROR_VIEW);
        }
        if (searchResults.getPagination() != null) {
            hasMoreNearby = searchResults.getPagination().getNext();
        }
        return searchResults.getData();
    }


    /**
     * Only pageNo 0 posts LOADING, but every page posts LOADING_COMPLETED when it ends. For
     * example, pageNo 3 posts only LOADING_COMPLETED.
     */
    public void fetchLocations(int pageNo, Map<String, String> requestMap) {

        // The loading hooks come before map, so doFinally fires once the request and parsing have
        // ended or the subscription is disposed. subscribeOn puts both on an io thread, hence
        // postValue throughout.
        ApiService.getInstance().getLocations(pageNo, requestMap)
                .doOnSubscribe(disposable -> showLoading(pageNo, disposable))
                .doFinally(() -> this.showLoadingCompleted())
                .map(locations -> parseLocations(locations))
                .onErrorReturn(new Function<Throwable, List<Location>>() {
                    @Override
                    public List<Location> apply(Throwable throwable) throws Exception {
                        // Turns any failure into an ERROR_VIEW WrappedException on errorToast plus
                        // an empty list, so locationsObserver sees onNext rather than onError.
                        WrappedException ex = new WrappedException(throwable, ErrorDisplayType.ERROR_VIEW);
                        errorToast.postValue(ex);
                        return new ArrayList<>();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(locationsObserver);
    }


    /**
     * Same flow as fetchLocations with the query string added. Failures go to searchError and
     * results go to searchObserver.
     */
    public void searchLocations(String queryString, int pageNo, Map<String, String> requestMap) {
        ApiService.getInstance().searchLocations(queryString, pageNo, requestMap)
                .doOnSubscribe(disposable -> showSearchLoading(pageNo, disposable))
                .doFinally(() -> this.showSearchLoadingCompleted())
                .map(searchResult -> parseSearchLocations(searchResult))
                .onErrorReturn(new Function<Throwable, List<Location>>() {
                    @Override
                    public List<Location> apply(Throwable throwable) throws Exception {
                        WrappedException ex = new WrappedException(throwable, ErrorDisplayType.ERROR_VIEW);
                        searchError.postValue(ex);
                        return new ArrayList<>();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(searchObserver);
    }

    private void showLoading(int pageNo, Disposable disposable) throws Exception {
        if (pageNo == 0)
            surveyStatus.postValue(LoadingState2.LOADING);
    }

    private void showLoadingCompleted() throws Exception {
        surveyStatus.postValue(LoadingState2.LOADING_COMPLETED);
    }

    private void showSearchLoading(int pageNo, Disposable disposable) throws Exception {
        if (pageNo == 0)
            surveyStatus.postValue(LoadingState2.LOADING);
    }

    private void showSearchLoadingCompleted() throws Exception {
        surveyStatus.postValue(LoadingState2.LOADING_COMPLETED);
    }

    public Observer<List<Location>> locationsObserver = new Observer<List<Location>>() {
        @Override
        public void onSubscribe(Disposable disposable) {
        }

        @Override
        public void onNext(List<Location> locations) {
            // Empty lists, including the failure fallback, are not posted, so locations keeps its
            // last non-empty page.
            if (!locations.isEmpty()) LocationViewModel.this.locations.postValue(locations);
        }

        @Override
        public void onError(Throwable throwable) {
            // Reached only by failures that get past onErrorReturn, and logs the class name and
            // the message.
            logMessage(String.format("Class name : %1$s, %2$s", LocationViewModel.class.getName(), throwable.getMessage()));
        }

        @Override
        public void onComplete() {
        }
    };


    public Observer<List<Location>> searchObserver = new Observer<List<Location>>() {
        @Override
        public void onSubscribe(Disposable disposable) {
        }

        @Override
        public void onNext(List<Location> searchResults) {
            // Unlike the department search, an empty search result is dropped here, so
            // searchResults keeps the previous query's list.
            if (!searchResults.isEmpty()) LocationViewModel.this.searchResults.postValue(searchResults);
        }

        @Override
        public void onError(Throwable throwable) {
            logMessage(String.format("Class name : %1$s, %2$s", LocationViewModel.class.getName(), throwable.getMessage()));
        }

        @Override
        public void onComplete() {
        }
    };
}
