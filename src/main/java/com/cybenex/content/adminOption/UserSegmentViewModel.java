/*
 * Loads user segments from the API page by page and exposes results, loading state and errors as
 * LiveData. loadSegments runs the request on the io scheduler and delivers it on the main thread.
 * Subscribing posts LOADING, and termination posts LOADING_COMPLETED. parseSegments turns an empty
 * response into an error and records hasMore. Errors are posted to the inherited errorToast and
 * replaced by an empty list, and segmentsObserver only publishes non-empty lists.
 */
package com.cybenex.content.adminOption;

import android.app.Application;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import app.base.InteractionViewModel;
import app.errors.ErrorDisplayType;
import app.errors.MessageException;
import app.errors.WrappedException;
import app.helpers.StringIds;
import app.upload.ApiService;
import app.upload.LoadingState2;
import com.cybenex.base.BaseModel;
import com.cybenex.preferences.NewPreferenceHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import locale.LocaleHelper;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

public class UserSegmentViewModel extends InteractionViewModel {
    public MutableLiveData<List<UserSegment>> segmentsLiveData = new MutableLiveData<>();
    public MutableLiveData<List<UserSegment>> pendingSegments = new MutableLiveData<>();

    /**
     * Only updated when a response carries pagination; otherwise it keeps the value from the
     * previous load.
     */
    public boolean hasMore;

    public UserSegmentViewModel(@NonNull Application application) {
        super(application);
        // The stored language is applied to the application, so the strings built in parseSegments
        // use the user's chosen language.
        LocaleHelper.setLocale(getApplication(), NewPreferenceHelper.getLanguage(getApplication()));
    }

    public MutableLiveData<Throwable> getErrorLiveData() {
        return errorToast;
    }

    public MutableLiveData<LoadingState2> getLoadingState() {
        return surveyStatus;
    }

    private List<UserSegment> parseSegments(BaseModel<List<UserSegment>> apiResponse) throws Exception {
        // A response without data throws a MessageException built from empty_message formatted
        // with the title_users label. Because it is thrown inside map, it reaches onErrorReturn.
        if (!apiResponse.hasData()) {
            // empty data response
            String lable = getApplication().getResources().getString(StringIds.title_users);
            throw new MessageException(getApplication().getResources().getString(StringIds.empty_message, lable), ErrorDisplayType.ERROR_VIEW);
        }

        // prepare the response data
        if (apiResponse.getPagination() != null) {
            hasMore = apiResponse.getPagination().getNext();
        }

        return apiResponse.getData();
    }

    /**
     * Send a api request for load the users
     */
    public void loadSegments(int offSet, String search) {

        // For example offset 20 with an empty search sends {offset: 20, status: "1"}. The search
        // key is only added when search is neither null nor empty.
        HashMap<String, Object> request = new HashMap<>();
        request.put("offset", offSet);
        if (!TextUtils.isEmpty(search)) {
            request.put("search", search);
        }
        request.put("status","1");

         // doOnSubscribe posts the loading state, and doFinally posts completion when the stream
         // ends or is disposed.
         ApiService.getInstance()
        .getUserSegments(request)
        .doOnSubscribe(disposable -> showLoading(disposable))
        .doFinally(() -> hideLoading())
        .map(apiResponse -> parseSegments(apiResponse))
        .onErrorReturn(new Function<Throwable, List<UserSegment>>() {
            @Override
            public List<UserSegment> apply(@NonNull Throwable throwable) throws Exception {
                // The error is wrapped for ERROR_VIEW display and posted, and an empty list is
                // returned so the stream ends normally. onNext then ignores that empty list, so
                // segmentsLiveData keeps its previous contents.
                WrappedException exception = new WrappedException(throwable, ErrorDisplayType.ERROR_VIEW);
                errorLiveDataOf(UserSegmentViewModel.this).postValue(exception);
                return new ArrayList<>();
            }
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(segmentsObserver);

    }

    public Observer<List<UserSegment>> segmentsObserver = new Observer<List<UserSegment>>() {
        @Override
        public void onSubscribe(Disposable d) {
            // The subscription is kept in the inherited disposables collection.
            disposables.add(d);
        }

        @Override
        public void onNext(List<UserSegment> value) {
            // Empty lists, including the one produced after an error, leave segmentsLiveData
            // unchanged.
            if (!value.isEmpty()) {
               segmentsOf(UserSegmentViewModel.this).postValue(value);
            }
        }

        @Override
        public void onError(Throwable e) {
            // Errors reaching the observer are only passed to logThrowable; nothing is posted to
            // errorToast here.
            postError(UserSegmentViewModel.this, e);
        }

        @Override
        public void onComplete() {

        }
    };


    private static MutableLiveData<List<UserSegment>> segmentsOf(UserSegmentViewModel model) {
        return model.segmentsLiveData;
    }

    private static MutableLiveData<Throwable> errorLiveDataOf(UserSegmentViewModel model){
        return model.errorToast;
    }

    private static void postError(UserSegmentViewModel model, Throwable error) {
        model.logThrowable(error);
    }

    public MutableLiveData<List<UserSegment>> getSegmentsLiveData() {
        return segmentsLiveData;
    }

    public boolean isHasMore() {
        return hasMore;
    }

    public final void showLoading(Disposable disposable) throws Exception {
        // postValue lets this run on whichever thread subscribes, and the value is delivered on
        // the main thread.
        surveyStatus.postValue(LoadingState2.LOADING);
    }

    public final void hideLoading() throws Exception {
        surveyStatus.postValue(LoadingState2.LOADING_COMPLETED);
    }

}
