package locations;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.lifecycle.b0_2;

import com.cybenex.base.BaseModel;
import com.cybenex.location.new_models.Location;

import app.base.InteractionViewModel;
import app.helpers.StringIds;
import app.errors.ErrorDisplayType;
import app.errors.MessageException;
import app.errors.WrappedException;
import app.upload.ApiService;
import app.upload.LoadingState2;
import hq.k_2;
import jq.a_2;
import kq.b_2;
import mq.f_2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Plain list loads and query loads share surveyStatus but report errors separately: errorToast for
 * the plain list, secondaryError for queries.
 */
public class LocationListViewModel extends InteractionViewModel {
    private b0_2<List<Location>> locationsData;
    private b0_2<List<Location>> queryResultsData;
    private Activity activity;
    /**
     * Only parseLocations writes canLoadMore. parseQueryLocations writes only hasNextPage, so
     * after a query the two can differ.
     */
    private boolean canLoadMore;
    private boolean hasNextPage;

    public LocationListViewModel(@NonNull Application application, Activity activity,  Bundle bundle) {
        super(application);
        locationsData = new b0_2<>();
        queryResultsData = new b0_2<>();
        this.activity = activity;
    }



    k_2<List<Location>> locationsObserver = new k_2<List<Location>>() {
        @Override
        public void b(b_2 d) {

        }

        // An empty list is not published, so observers keep the previous list.
        @Override
        public void e(List<Location> locations) {
            if (!locations.isEmpty()) {
                locationsData.l(locations);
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


    k_2<List<Location>> queryObserver = new k_2<List<Location>>() {
        @Override
        public void b(b_2 d) {

        }

        // An empty list is not published, so observers keep the previous results.
        @Override
        public void e(List<Location> locations) {
            if (!locations.isEmpty()) {
                queryResultsData.l(locations);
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


    public b0_2<Throwable> getError() {
        return this.errorToast;
    }

    public b0_2<Throwable> getQueryError() {
        return this.secondaryError;
    }

    public b0_2<List<Location>> getLocations() {
        return this.locationsData;
    }

    public b0_2<List<Location>> getQueryResults() {
        return this.queryResultsData;
    }

    public b0_2<LoadingState2> getLoadingState() {
        return this.surveyStatus;
    }

    public boolean hasMoreLocations() {
        return this.canLoadMore;
    }

    public boolean hasNextPage() {
        return this.hasNextPage;
    }

    public void loadLocations(int offset, Map<String, String> parameters) {
        ApiService.getInstance().getLocations(offset, parameters)
                .l(disposable -> onLocationsStart(offset, disposable))
                .j(() -> onLocationsComplete())
                .y(locations -> parseLocations(locations))
                .B(new f_2<Throwable, List<Location>>() {
                    // Posts the failure to errorToast and returns an empty list in its place.
                    @Override
                    public List<Location> apply(Throwable throwable) throws Exception {
                        WrappedException exception = new WrappedException(throwable, ErrorDisplayType.ERROR_VIEW);
                        errorToast.l(exception);
                        return new ArrayList<>();
                    }
                })
                .I(br.a_2.b())
                .z(a_2.a())
                .a(locationsObserver);
    }

    public void loadLocationsByQuery(int offset, String query, Map<String, String> parameters) {
        ApiService.getInstance().searchLocations(offset, query, parameters)
                .l(disposable -> onQueryStart(offset, disposable))
                .j(() -> onQueryComplete())
                .y(locations -> parseQueryLocations(locations))
                .B(new f_2<Throwable, List<Location>>() {
                    // Posts the failure to secondaryError, not errorToast, and returns an empty
                    // list in its place.
                    @Override
                    public List<Location> apply(Throwable throwable) throws Exception {
                        WrappedException exception = new WrappedException(throwable, ErrorDisplayType.ERROR_VIEW);
                        secondaryError.l(exception);
                        return new ArrayList<>();
                    }
                })
                .I(br.a_2.b())
                .z(a_2.a())
                .a(queryObserver);
    }

    /**
     * LOADING is set only for offset 0, so later pages load without it. LOADING_COMPLETED is still
     * set for every offset.
     */
    private void onLocationsStart(int offset, b_2 disposable) throws Exception{
        if (offset == 0) {
            surveyStatus.l(LoadingState2.LOADING);
        }
    }

    private void onQueryStart(int offset, b_2 disposable) throws Exception{
        if (offset == 0) {
            surveyStatus.l(LoadingState2.LOADING);
        }
    }

    private void onLocationsComplete() throws Exception {
        surveyStatus.l(LoadingState2.LOADING_COMPLETED);
    }

    private void onQueryComplete() throws Exception {
        surveyStatus.l(LoadingState2.LOADING_COMPLETED);
    }

    /**
     * The empty_message text is filled with the activity_locations label. It is thrown both for a
     * failed response and for a present but empty list.
     */
    private List<Location> parseLocations(BaseModel<List<Location>> basemodel) throws Exception {
        String activityName = activity.getResources().getString(StringIds.activity_locations);

        if (!basemodel.isSuccess()) {
            throw new MessageException(activity.getResources().getString(StringIds.empty_message, activityName),
                    ErrorDisplayType.ERROR_VIEW);
        }

        // Pagination is read only after the success check, and it must be non-null here.
        canLoadMore = basemodel.getPagination().hasNext();
        hasNextPage = basemodel.getPagination().hasNext();
        if (basemodel.getData() != null) {
            if (basemodel.getData().isEmpty()) {
                throw new MessageException(activity.getResources().getString(StringIds.empty_message, activityName),
                        ErrorDisplayType.ERROR_VIEW);
            }
        }

        // Null data passes the checks and is returned as null.
        return basemodel.getData();
    }

    /**
     * Like parseLocations, but it uses content_list_empty_message and leaves canLoadMore
     * unchanged.
     */
    private List<Location> parseQueryLocations(BaseModel<List<Location>> basemodel) throws Exception {
        if (!basemodel.isSuccess()) {
            throw new MessageException(activity.getResources().getString(StringIds.content_list_empty_message),
                    ErrorDisplayType.ERROR_VIEW);
        }

        hasNextPage = basemodel.getPagination().hasNext();
        if (basemodel.getData() != null) {
            if (basemodel.getData().isEmpty()) {
                throw new MessageException(activity.getResources().getString(StringIds.content_list_empty_message), ErrorDisplayType.ERROR_VIEW);
            }
        }

        return basemodel.getData();
    }
}
