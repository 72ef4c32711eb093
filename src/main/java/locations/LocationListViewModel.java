/*
 * Loads pages of locations, either as a plain listing or as a search query, and exposes each
 * result as LiveData with pagination flags, a loading state and two error channels. loadLocations
 * and loadLocationsByQuery build parallel RxJava chains on ApiService. Offset 0 posts LOADING,
 * every termination posts LOADING_COMPLETED, and a parse step validates the response and records
 * pagination. onErrorReturn turns any failure into an error post plus an empty list, which the
 * observers drop, so existing data stays in place. Listing errors go to errorToast and query
 * errors to secondaryError; both paths share surveyStatus and hasNextPage.
 */
package locations;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.cybenex.base.BaseModel;
import com.cybenex.location.new_models.Location;

import app.base.InteractionViewModel;
import app.helpers.StringIds;
import app.errors.ErrorDisplayType;
import app.errors.MessageException;
import app.errors.WrappedException;
import app.upload.ApiService;
import app.upload.LoadingState2;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import io.reactivex.schedulers.Schedulers;

public class LocationListViewModel extends InteractionViewModel {
    private MutableLiveData<List<Location>> locationsData;
    private MutableLiveData<List<Location>> queryResultsData;
    /**
     * Holds query failures only, separate from errorToast, so a screen can show search errors
     * apart from listing errors.
     */
    private MutableLiveData<Throwable> secondaryError = new MutableLiveData<>();
    private Context activity;
    /**
     * canLoadMore is set only from listing responses. hasNextPage is set by both listing and query
     * responses, so it reflects whichever response was parsed last.
     */
    private boolean canLoadMore;
    private boolean hasNextPage;

    public LocationListViewModel(@NonNull Application application, Activity activity,  Bundle bundle) {
        super(application);
        locationsData = new MutableLiveData<>();
        queryResultsData = new MutableLiveData<>();
        this.activity = activity.getApplicationContext();
    }



    Observer<List<Location>> locationsObserver = new Observer<List<Location>>() {
        @Override
        public void onSubscribe(Disposable d) {

        }

        @Override
        public void onNext(List<Location> locations) {
            // An empty list only arrives here from onErrorReturn after a failure, because the
            // parse step throws on empty data. Skipping it keeps the previously posted page.
            if (!locations.isEmpty()) {
                locationsData.postValue(locations);
            }
        }

        @Override
        public void onError(Throwable e) {
            // onErrorReturn sits upstream and catches earlier errors, so this only sees failures
            // raised after it, and only logs them.
            logThrowable(e);
        }

        @Override
        public void onComplete() {

        }
    };


    Observer<List<Location>> queryObserver = new Observer<List<Location>>() {
        @Override
        public void onSubscribe(Disposable d) {

        }

        @Override
        public void onNext(List<Location> locations) {
            // As with locations, empty lists from failed searches are dropped, leaving the
            // previous query results in queryResultsData.
            if (!locations.isEmpty()) {
                queryResultsData.postValue(locations);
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


    public MutableLiveData<Throwable> getError() {
        return this.errorToast;
    }

    public MutableLiveData<Throwable> getQueryError() {
        return this.secondaryError;
    }

    public MutableLiveData<List<Location>> getLocations() {
        return this.locationsData;
    }

    public MutableLiveData<List<Location>> getQueryResults() {
        return this.queryResultsData;
    }

    public MutableLiveData<LoadingState2> getLoadingState() {
        return this.surveyStatus;
    }

    /**
     * This is the listing's next-page flag from the last successful parseLocations; it is false
     * until the first response arrives.
     */
    public boolean hasMoreLocations() {
        return this.canLoadMore;
    }

    public boolean hasNextPage() {
        return this.hasNextPage;
    }

    /**
     * Offset 0 counts as a first load. For example, loadLocations(0, params) posts LOADING and
     * then LOADING_COMPLETED. loadLocations(20, params) posts only LOADING_COMPLETED, because
     * onLocationsStart skips the start state for any non-zero offset.
     */
    public void loadLocations(int offset, Map<String, String> parameters) {
        ApiService.getInstance().getLocations(offset, parameters)
                .doOnSubscribe(disposable -> onLocationsStart(offset, disposable))
                .doFinally(() -> onLocationsComplete())
                .map(locations -> parseLocations(locations))
                .onErrorReturn(new Function<Throwable, List<Location>>() {
                    @Override
                    public List<Location> apply(Throwable throwable) throws Exception {
                        WrappedException exception = new WrappedException(throwable, ErrorDisplayType.ERROR_VIEW);
                        errorToast.postValue(exception);
                        return new ArrayList<>();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(locationsObserver);
    }

    /**
     * This has the same shape as loadLocations but calls searchLocations and routes errors to
     * secondaryError. It shares surveyStatus with listing loads, so overlapping loads interleave
     * their loading states.
     */
    public void loadLocationsByQuery(int offset, String query, Map<String, String> parameters) {
        ApiService.getInstance().searchLocations(query, offset, parameters)
                .doOnSubscribe(disposable -> onQueryStart(offset, disposable))
                .doFinally(() -> onQueryComplete())
                .map(locations -> parseQueryLocations(locations))
                .onErrorReturn(new Function<Throwable, List<Location>>() {
                    @Override
                    public List<Location> apply(Throwable throwable) throws Exception {
                        WrappedException exception = new WrappedException(throwable, ErrorDisplayType.ERROR_VIEW);
                        secondaryError.postValue(exception);
                        return new ArrayList<>();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(queryObserver);
    }

    /**
     * The Disposable is unused here. Later pages load without a LOADING post, though doFinally
     * still posts LOADING_COMPLETED for them.
     */
    private void onLocationsStart(int offset, Disposable disposable) throws Exception{
        if (offset == 0) {
            surveyStatus.postValue(LoadingState2.LOADING);
        }
    }

    private void onQueryStart(int offset, Disposable disposable) throws Exception{
        if (offset == 0) {
            surveyStatus.postValue(LoadingState2.LOADING);
        }
    }

    private void onLocationsComplete() throws Exception {
        surveyStatus.postValue(LoadingState2.LOADING_COMPLETED);
    }

    private void onQueryComplete() throws Exception {
        surveyStatus.postValue(LoadingState2.LOADING_COMPLETED);
    }

    /**
     * Success is checked before pagination is read, so the flags update only for successful
     * responses. Pagination is recorded before the empty check, so an empty successful page still
     * updates both flags before it throws. The activity_locations string is formatted into
     * empty_message.
     */
    private List<Location> parseLocations(BaseModel<List<Location>> basemodel) throws Exception {
        String activityName = activity.getResources().getString(StringIds.activity_locations);

        if (!basemodel.isSuccess()) {
            throw new MessageException(activity.getResources().getString(StringIds.empty_message, activityName),
                    ErrorDisplayType.ERROR_VIEW);
        }

        // A successful response with no pagination throws a NullPointerException here, which ends
        // in onErrorReturn like any other failure.
        canLoadMore = basemodel.getPagination().getNext();
        hasNextPage = basemodel.getPagination().getNext();
        if (basemodel.getData() != null) {
            if (basemodel.getData().isEmpty()) {
                throw new MessageException(activity.getResources().getString(StringIds.empty_message, activityName),
                        ErrorDisplayType.ERROR_VIEW);
            }
        }

        return basemodel.getData();
    }

    /**
     * This is the query counterpart: it uses content_list_empty_message and updates only
     * hasNextPage, leaving canLoadMore to the listing.
     */
    private List<Location> parseQueryLocations(BaseModel<List<Location>> basemodel) throws Exception {
        if (!basemodel.isSuccess()) {
            throw new MessageException(activity.getResources().getString(StringIds.content_list_empty_message),
                    ErrorDisplayType.ERROR_VIEW);
        }

        hasNextPage = basemodel.getPagination().getNext();
        if (basemodel.getData() != null) {
            if (basemodel.getData().isEmpty()) {
                throw new MessageException(activity.getResources().getString(StringIds.content_list_empty_message), ErrorDisplayType.ERROR_VIEW);
            }
        }

        return basemodel.getData();
    }
}
