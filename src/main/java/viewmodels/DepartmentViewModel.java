/*
 * Loads department pages and department search pages from ApiService with RxJava and publishes
 * them through LiveData. Each request runs on an io thread and moves the inherited surveyStatus
 * between LOADING and LOADING_COMPLETED. A parse step checks the response and records whether
 * another page exists, then a matching observer receives the list on the main thread. Failures are
 * posted as WrappedException to errorToast or searchError and replaced with an empty list, so the
 * stream still ends normally. Both request kinds post to the same surveyStatus, so each overwrites
 * the other's loading state.
 */
package viewmodels;

import app.base.InteractionViewModel;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import androidx.lifecycle.MutableLiveData;

import com.cybenex.base.BaseModel;
import com.cybenex.base.model.Department;

import java.util.ArrayList;
import java.util.List;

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

public class DepartmentViewModel extends InteractionViewModel {
    /**
     * Set from search-result pagination in parseSearchResults, and keeps its last value when a
     * response has no pagination.
     */
    public boolean contentHasMore;
    /**
     * Set from department-list pagination in parseDepartments, and stays false until a response
     * carries pagination.
     */
    public boolean departmentsHasMore;
    /**
     * Holds the application context, not the Activity given to the constructor, and is read only
     * for string resources.
     */
    public Context activity;

    public MutableLiveData<List<Department>> departments = new MutableLiveData<>();
    public MutableLiveData<List<Department>> searchResults = new MutableLiveData<>();
    public MutableLiveData<Throwable> searchError = new MutableLiveData<>();

    public DepartmentViewModel(Application application, Activity activity, Bundle bundle) {
        super(application);
        this.activity = activity.getApplicationContext();
    }

    public MutableLiveData<List<Department>> getDepartments() {
        return departments;
    }

    /**
     * Only fetchDepartments failures arrive here, through the inherited errorToast; search
     * failures go to getSearchError instead.
     */
    public MutableLiveData<Throwable> getError() {
        return errorToast;
    }

    public MutableLiveData<Throwable> getSearchError() {
        return searchError;
    }

    public MutableLiveData<List<Department>> getSearchResults() {
        return searchResults;
    }

    /**
     * List loading and search loading share this one value, because all four loading helpers post
     * to the inherited surveyStatus.
     */
    public MutableLiveData<LoadingState2> getLoadingState() {
        return surveyStatus;
    }


    public boolean isDepartmentsHasMore() {
        return departmentsHasMore;
    }

    public boolean isContentHasMore() {
        return contentHasMore;
    }

    /**
     * Runs inside map on the io thread. A response whose isSuccess is false becomes a
     * MessageException whose text is empty_message formatted with the departments label.
     * onErrorReturn then turns it into an empty list and an errorToast post.
     */
    private List<Department> parseDepartments(BaseModel<List<Department>> departments) throws Exception {
        String departmentsString = activity.getResources().getString(StringIds.departments);
        if (!departments.isSuccess()) {
            throw new MessageException(activity.getResources().getString(StringIds.empty_message,
                    departmentsString), ErrorDisplayType.ERROR_VIEW);
        }
        // Without pagination the flag keeps its previous value, so a page that lacks it leaves
        // departmentsHasMore as the last page set it.
        if (departments.getPagination() != null){
            departmentsHasMore = departments.getPagination().getNext();
        }
        // RxJava 2 map rejects a null result, so null data fails the chain and follows the same
        // onErrorReturn path.
        return departments.getData();
    }

    /**
     * Same check as parseDepartments, but it uses the fixed content_list_empty_message text and
     * writes pagination to contentHasMore.
     */
    private List<Department> parseSearchResults(BaseModel<List<Department>> searchResults) throws Exception {
        if (!searchResults.isSuccess()) {
            throw new MessageException(activity.getResources().getString(StringIds.content_list_empty_message),
                    ErrorDisplayType.ERROR_VIEW);
        }
        if (searchResults.getPagination() != null){
            contentHasMore = searchResults.getPagination().getNext();
        }
        return searchResults.getData();
    }

    /**
     * Only page 0 posts LOADING, while every page posts LOADING_COMPLETED when its stream ends.
     * For example, pageNo 2 changes nothing at subscribe and still posts LOADING_COMPLETED
     * afterwards.
     */
    public void fetchDepartments(int pageNo) {
        // doOnSubscribe and doFinally come before map and onErrorReturn, so they bracket both the
        // request and the parsing. subscribeOn moves all of that to an io thread, which is why
        // values are sent with postValue.
        ApiService.getInstance().getDepartments(pageNo)
                .doOnSubscribe(disposable -> showLoading(pageNo, disposable))
                .doFinally(() -> this.showLoadingCompleted())
                .map(departments -> parseDepartments(departments))
                .onErrorReturn(new Function<Throwable, List<Department>>() {
                    @Override
                    public List<Department> apply(Throwable throwable) throws Exception {
                        // Wraps any failure, from the network or from the parse step, with
                        // ERROR_VIEW and posts it. Returning an empty list means the observer gets
                        // onNext instead of onError.
                        WrappedException ex = new WrappedException(throwable, ErrorDisplayType.ERROR_VIEW);
                        errorToast.postValue(ex);
                        return new ArrayList<>();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(departmentsObserver);
    }


    /**
     * Same flow as fetchDepartments, except that failures go to searchError and results go to
     * searchObserver.
     */
    public void searchDepartments(String searchString, int pageNo) {
        ApiService.getInstance().getSearchDepartments(searchString, pageNo)
                .doOnSubscribe(disposable -> showSearchLoading(pageNo, disposable))
                .doFinally(() -> this.showSearchLoadingCompleted())
                .map(searchResult -> parseSearchResults(searchResult))
                .onErrorReturn(new Function<Throwable, List<Department>>() {
                    @Override
                    public List<Department> apply(Throwable throwable) throws Exception {
                        WrappedException ex = new WrappedException(throwable, ErrorDisplayType.ERROR_VIEW);
                        searchError.postValue(ex);
                        return new ArrayList<>();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(searchObserver);
    }

    public final void showLoading(int pageNo, Disposable disposable) throws Exception {
        if (pageNo == 0)
            surveyStatus.postValue(LoadingState2.LOADING);
    }

    public final void showLoadingCompleted() throws Exception {
        surveyStatus.postValue(LoadingState2.LOADING_COMPLETED);
    }

    /**
     * Identical to showLoading, so search loading and list loading write the same surveyStatus
     * value.
     */
    public final void showSearchLoading(int pageNo, Disposable disposable) throws Exception {
        if (pageNo == 0)
            surveyStatus.postValue(LoadingState2.LOADING);
    }

    public final void showSearchLoadingCompleted() throws Exception {
        surveyStatus.postValue(LoadingState2.LOADING_COMPLETED);
    }

    public Observer<List<Department>> departmentsObserver = new Observer<List<Department>>() {
        @Override
        public void onSubscribe(Disposable disposable) {
            // Adds each subscription to the inherited disposables container.
            disposables.add(disposable);
        }

        @Override
        public void onNext(List<Department> departments) {
            // An empty list is not posted, including the one onErrorReturn yields on failure, so
            // the departments already posted stay in place.
            if (!departments.isEmpty()) DepartmentViewModel.this.departments.postValue(departments);
        }

        @Override
        public void onError(Throwable throwable) {
            // onErrorReturn already replaces upstream errors, so this only logs failures that get
            // past it, as the class name plus the throwable's message.
            logMessage(String.format("Class name : %1$s, %2$s", DepartmentViewModel.class.getName(), throwable.getMessage()));
        }

        @Override
        public void onComplete() {
        }
    };

    public Observer<List<Department>> searchObserver = new Observer<List<Department>>() {
        @Override
        public void onSubscribe(Disposable disposable) {
            disposables.add(disposable);
        }

        @Override
        public void onNext(List<Department> searchResults) {
            // Empty results are posted too, so results of an earlier query do not stay in place.
            DepartmentViewModel.this.searchResults.postValue(searchResults);
        }

        @Override
        public void onError(Throwable throwable) {
            logMessage(String.format("Class name : %1$s, %2$s", DepartmentViewModel.class.getName(), throwable.getMessage()));
        }

        @Override
        public void onComplete() {
        }
    };
}
