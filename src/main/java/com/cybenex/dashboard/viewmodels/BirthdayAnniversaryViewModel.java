/*
 * Loads birthday and anniversary milestone lists and exposes them as LiveData, along with loading
 * and error state. loadBirthdays and loadMilestones both run their request on the io scheduler and
 * post LOADING and LOADING_COMPLETED around it to the inherited surveyStatus. Both parse through
 * parseBirthdayResponse and deliver on the main thread to the shared contentObserver. Any failure,
 * including an empty or unsuccessful response, ends as a WrappedException on the inherited
 * errorToast plus an empty list that contentObserver ignores. hasMore is set as a side effect of
 * parsing.
 */
package com.cybenex.dashboard.viewmodels;

import app.base.InteractionViewModel;

import android.app.Application;

import androidx.lifecycle.MutableLiveData;

import com.cybenex.base.BaseModel;
import com.cybenex.content.new_models.Content;
import com.cybenex.dashboard.newmodels.MilestoneRequestModel;
import com.cybenex.preferences.NewPreferenceHelper;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;

import app.upload.ApiService;
import app.upload.LoadingState2;
import locale.LocaleHelper;
import app.helpers.StringIds;
import app.errors.ErrorDisplayType;
import app.errors.MessageException;
import app.errors.WrappedException;

import java.util.ArrayList;
import java.util.List;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class BirthdayAnniversaryViewModel extends InteractionViewModel {


    /**
     * Holds the last non-empty list from either load; it is never cleared, so an empty or failed
     * load leaves the previous list in place.
     */
    public MutableLiveData<List<Content>> contentLiveData = new MutableLiveData<>();


    /**
     * Copied from the pagination next flag on each successful non-empty parse; it starts false and
     * keeps its old value when pagination is absent or the load fails.
     */
    public boolean hasMore;



    public BirthdayAnniversaryViewModel(Application application) {
        super(application);
    }


    /**
     * offset goes to the API unchanged; doFinally posts LOADING_COMPLETED whether the request
     * succeeds, fails or is disposed.
     */
    public void loadBirthdays(int offset) {
        ApiService.getInstance().getMilestoneAnniversary(offset)
                .doOnSubscribe(disposable -> onBirthdaySubscribe(offset, disposable))
                .doFinally(this::onBirthdayComplete)
                .map(baseModel -> parseBirthdayResponse(baseModel))
                .onErrorReturn(new Function<Throwable, List<Content>>() {

                    @Override
                    public List<Content> apply(Throwable throwable) throws Exception {
                        WrappedException exception = new WrappedException(throwable, ErrorDisplayType.ERROR_VIEW);
                        errorToast.postValue(exception);
                        // An empty list is returned instead of null because contentObserver.onNext
                        // calls isEmpty() without a null check. The empty list leaves
                        // contentLiveData unchanged.
                        return new ArrayList<>();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(contentObserver);
    }


    public MutableLiveData<List<Content>> getContents() {
        return contentLiveData;
    }


    /**
     * Sends the milestone type, page size and date filter in one request model, then reuses the
     * parsing, error fallback and observer of loadBirthdays, so its results also land in
     * contentLiveData.
     */
    public void loadMilestones(int milestoneType,String filterType,int pageSize){

        MilestoneRequestModel model = new MilestoneRequestModel();
        model.setMilestoneType(milestoneType);
        model.setPageSize(pageSize);
        model.setDateFilter(filterType);

        ApiService.getInstance().searchMilestones(model)
                .doOnSubscribe(disposable -> onMilestoneSubscribe(milestoneType, disposable))
                .doFinally(this::onMilestoneComplete)
                .map(baseModel -> parseBirthdayResponse(baseModel))
                .onErrorReturn(new Function<Throwable, List<Content>>() {

                    @Override
                    public List<Content> apply(Throwable throwable) throws Exception {
                        WrappedException exception = new WrappedException(throwable, ErrorDisplayType.ERROR_VIEW);
                        errorToast.postValue(exception);
                        return new ArrayList<>();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(contentObserver);

    }

    public MutableLiveData<Throwable> getErrorLiveData() {
        return errorToast;
    }

    public MutableLiveData<LoadingState2> getLoadingState() {
        return surveyStatus;
    }

    public boolean hasMore() {
        return hasMore;
    }

    /**
     * Shared by both loads and called on the main thread. Failures arrive here as the empty list
     * from onErrorReturn, so onNext skips them; onError only logs.
     */
    public Observer<List<Content>> contentObserver = new Observer<List<Content>>() {
        @Override
        public void onSubscribe(Disposable d) {

        }

        @Override
        public void onNext(List<Content> contents) {


            if (!contents.isEmpty()) {

                contentLiveData.postValue(contents);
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



    /**
     * Only offset 0 posts LOADING, so a request at a later offset posts only LOADING_COMPLETED
     * from doFinally.
     */
    public final void onBirthdaySubscribe(int offset, Disposable disposable) throws Exception {
        if (offset == 0) {
            surveyStatus.postValue(LoadingState2.LOADING);
        }
    }

    public final void onBirthdayComplete() throws Exception {
        surveyStatus.postValue(LoadingState2.LOADING_COMPLETED);
    }

    public final void onMilestoneSubscribe(int offset, Disposable disposable) throws Exception {
        if (offset == 0) {
            surveyStatus.postValue(LoadingState2.LOADING);
        }
    }

    public final void onMilestoneComplete() throws Exception {
        surveyStatus.postValue(LoadingState2.LOADING_COMPLETED);
    }

    /**
     * Runs inside map on the io thread. It first applies the language saved in preferences to the
     * application, before any string resource is read. A successful response with at least one
     * item returns its data; anything else throws a MessageException, which onErrorReturn then
     * posts to errorToast.
     */
    private List<Content> parseBirthdayResponse(BaseModel<List<Content>> baseModel) throws Exception {

        LocaleHelper.applyLocale(getApplication(), NewPreferenceHelper.getLanguage(getApplication()));

        if (baseModel.isSuccess()) {

            if (baseModel.getData() != null && !baseModel.getData().isEmpty()) {
                if(baseModel.getPagination()!=null){
                    hasMore = baseModel.getPagination().getNext();
                }


                return baseModel.getData();

            } else {
                // The message is the common birthday/anniversary search string with the
                // an_anniversary string as its format argument; both failure branches build the
                // same text.
                String errorMessage = getApplication().getResources().getString(StringIds.birthday_anniversary_search_common, getApplication().getResources().getString(StringIds.an_anniversary));

                throw new MessageException(errorMessage, ErrorDisplayType.ERROR_VIEW);
            }

        } else {

            String errorMessage = getApplication().getResources().getString(StringIds.birthday_anniversary_search_common, getApplication().getResources().getString(StringIds.an_anniversary));

            throw new MessageException(errorMessage, ErrorDisplayType.ERROR_VIEW);

        }
    }

}
