package app.comments;

import app.base.InteractionViewModel;

import android.app.Application;
import android.os.Bundle;

import androidx.lifecycle.MutableLiveData;

import com.cybenex.base.BaseModel;
import com.cybenex.content.new_models.RecognitionTemplet;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.disposables.Disposable;

import app.upload.ApiService;
import app.upload.LoadingState2;

import app.errors.MessageException;
import app.errors.ErrorDisplayType;
import app.errors.WrappedException;

import app.helpers.StringIds;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.functions.Function;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Used for controlling recognition creation view data.*/
public class RecognitionViewModel2 extends InteractionViewModel {

    public MutableLiveData<List<RecognitionTemplet>> recognitionTypes = new MutableLiveData<>();
    public MutableLiveData<List<RecognitionTemplet>> recognitionTypeList = new MutableLiveData<>();
    public MutableLiveData<RecognitionTemplet> selectedRecognitionType = new MutableLiveData<>();
    public RecognitionTemplet recognitionType;
    public boolean hasMoreRecognitionTypes;
    public boolean hasMoreContent;
    /** What the list loads' error fallback returns; listObserver drops only this list. */
    private final List<RecognitionTemplet> failedLoad = new ArrayList<>();

    /**
     * arguments may be null; recognitionType then stays null, as it does with the single-argument
     * constructor.
     */
    public RecognitionViewModel2(Application application, Bundle arguments) {
        super(application);
        if (arguments != null) {
            recognitionType = arguments.getParcelable("extra_recognition_type");
        }
    }

    public RecognitionViewModel2(Application application) {
        super(application);
    }

    public MutableLiveData<RecognitionTemplet> getSelectedRecognitionType() {
        return selectedRecognitionType;
    }

    public MutableLiveData<List<RecognitionTemplet>> getRecognitionTypes() {
        return recognitionTypes;
    }

    /**
     * Load all recognition types with pagination.
     *
     * @param page integer value for page, should start from '0'*/
    public void loadRecognitionTypes(int page) {

        // The shimmer starts only for page 0, but SHIMMER_LOADING_COMPLETED is posted for every
        // page. Results and the empty fallback go to listObserver.
        ApiService.getInstance().getRecognitionTypes(page, 0)
                .doOnSubscribe(disposable -> onRecognitionTypesShimmerStarted(page, disposable))
                .map(this::extractRecognitionTypes)
                .onErrorReturn(new Function<Throwable, List<RecognitionTemplet>>() {
                    @Override
                    public List<RecognitionTemplet> apply(Throwable throwable) throws Exception {
                        // Failures are shown as an error view through errorMessage. The failedLoad
                        // list returned here is dropped by listObserver, so the current list stays.
                        WrappedException wrappedException = new WrappedException(throwable, ErrorDisplayType.ERROR_VIEW);
                        errorMessage.postValue(wrappedException);
                        return failedLoad;
                    }
                })
                .doOnComplete(() -> onRecognitionTypesShimmerCompleted())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(listObserver);
    }

    /**
     * Load filter recognition types with pagination.
     *
     * @param page integer value for page, should start from '0'
     * @param subType sub type used for filtering the recognition types*/
    public void loadFilteredRecognitionTypes(int page, Integer subType) {

        // Filtered results share listObserver and hasMoreRecognitionTypes with the unfiltered
        // load, so both write the same recognitionTypes list.
        ApiService.getInstance().getSubmittableRecognitionTypes(page, 0, subType)
                .doOnSubscribe(disposable -> onFilteredShimmerStarted(page, disposable))
                .map(this::extractRecognitionTypes)
                .onErrorReturn(new Function<Throwable, List<RecognitionTemplet>>() {
                    @Override
                    public List<RecognitionTemplet> apply(Throwable throwable) throws Exception {
                        WrappedException wrappedException = new WrappedException(throwable, ErrorDisplayType.ERROR_VIEW);
                        errorMessage.postValue(wrappedException);
                        return failedLoad;
                    }
                })
                .doOnComplete(() -> onFilteredShimmerCompleted())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(listObserver);
    }

    public MutableLiveData<List<RecognitionTemplet>> getRecognitionTypeList() {
        return recognitionTypeList;
    }

    /**
     * Load recognition templet or single recognition type by template Id.
     *
     * @param templetId templet Id of targeted templet*/
    public void loadRecognitionTemplet(int templetId) {

        // The response passes through getRecognitionType, which throws a MessageException shown as
        // an alert when the response is not successful.
        ApiService.getInstance().getRecognitionType(templetId)
                .doOnSubscribe(disposable -> onTempletLoadingStarted(disposable))
                .doOnComplete(() -> onTempletLoadingCompleted())
                .map(this::getRecognitionType)
                .onErrorResumeNext(new Function<Throwable, ObservableSource<RecognitionTemplet>>() {
                    @Override
                    public ObservableSource<RecognitionTemplet> apply(Throwable throwable) throws Exception {
                        surveyStatus.postValue(LoadingState2.LOADING_COMPLETED);
                        return Observable.error(throwable);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(templetObserver);
    }

    /**
     * Despite the name, this carries the ERROR_VIEW errors posted by the list loads and the
     * search.
     */
    public MutableLiveData<Throwable> getAlertErrorLiveData() {
        return errorMessage;
    }

    /**
     * Despite the name, this carries the ERROR_ALERT errors posted by templetObserver.
     */
    public MutableLiveData<Throwable> getViewErrorLiveData() {
        return errorToast;
    }

    /**
     * This one state holds both the shimmer states from list loads and the plain loading states
     * from templet loads and search.
     */
    public MutableLiveData<LoadingState2> getLoadingState() {
        return surveyStatus;
    }

    /**
     * Changes only when a successful response has pagination; otherwise it keeps its previous
     * value, which starts as false.
     */
    public boolean getHasMoreRecognitionTypes() {
        return hasMoreRecognitionTypes;
    }

    /**
     * Changes only through search responses that carry pagination.
     */
    public boolean getHasMoreContent() {
        return hasMoreContent;
    }

    /**
     * Observer which posts the loaded recognition templet list
     * to {@link #recognitionTypes}.*/
    public Observer<List<RecognitionTemplet>> listObserver = new Observer<List<RecognitionTemplet>>() {

        @Override
        public void onSubscribe(Disposable d) { disposables.add(d); }

        @Override
        public void onNext(List<RecognitionTemplet> templets) {
            // An empty result is posted too, so an empty first page or filter result replaces the
            // last list. Only the error fallback's failedLoad is dropped, leaving the last list.
            if (templets != failedLoad) {
                recognitionTypes.postValue(templets);
            }
        }

        @Override
        public void onError(Throwable throwable) {
            logThrowable(throwable);
        }

        @Override
        public void onComplete() { }
    };

    /**
     * Observer which posts the searched recognition templet list
     * to {@link #recognitionTypeList}.*/
    public Observer<List<RecognitionTemplet>> recognitionTypeListObserver = new Observer<List<RecognitionTemplet>>() {

        @Override
        public void onSubscribe(Disposable d) { disposables.add(d); }

        @Override
        public void onNext(List<RecognitionTemplet> templets) {
            // An empty search result is posted too, so a query that matches nothing clears the
            // earlier results. Unlike listObserver, this also posts the error fallback's empty list.
            recognitionTypeList.postValue(templets);
        }

        @Override
        public void onError(Throwable throwable) {
            logThrowable(throwable);
        }

        @Override
        public void onComplete() { }
    };

    /**
     * Observer which posts the loaded recognition templet
     * to {@link #selectedRecognitionType}.*/
    public Observer<RecognitionTemplet> templetObserver = new Observer<RecognitionTemplet>() {
        @Override
        public void onSubscribe(Disposable d) { disposables.add(d); }

        @Override
        public void onNext(RecognitionTemplet recognitionTemplet) {
            selectedRecognitionType.postValue(recognitionTemplet);
        }

        @Override
        public void onError(Throwable throwable) {
            // Templet load errors go to errorToast as alerts, unlike the list errors, which go to
            // errorMessage.
            WrappedException wrappedException = new WrappedException(throwable, ErrorDisplayType.ERROR_ALERT);
            errorToast.postValue(wrappedException);
        }

        @Override
        public void onComplete() { }
    };

    ////////////////////////////////////////////////////////////////////////////////
    ////////////////////// API RESPONSE PROCESSING METHODS  ////////////////////////
    ////////////////////////////////////////////////////////////////////////////////

    /**
     * Returns the recognition templet of the response.
     *
     * @throws MessageException if the response was not successful or had no data.
     */
    public final RecognitionTemplet getRecognitionType(BaseModel<RecognitionTemplet> recognitionBaseModel) throws Exception {
        // A successful response with null data throws just like an unsuccessful response.
        RecognitionTemplet recognitionType = null;
        if (recognitionBaseModel.isSuccess()) {
            recognitionType = recognitionBaseModel.getData();
            if (recognitionType == null) {
                throw new MessageException(getApplication().getResources().getString(StringIds.empty_data), ErrorDisplayType.ERROR_ALERT);
            }
        } else {
            throw new MessageException(getApplication().getResources().getString(StringIds.empty_data), ErrorDisplayType.ERROR_ALERT);
        }
        return recognitionType;
    }

    /**
     * As in getRecognitionType, null data is an error here. Both failure cases throw the same
     * ERROR_VIEW message.
     */
    private List<RecognitionTemplet> extractRecognitionTypes(BaseModel<List<RecognitionTemplet>> recognitionsPOJO) throws Exception {
        List<RecognitionTemplet> recognitionTemplets = null;
        if (recognitionsPOJO.isSuccess()) {
            // Without pagination, hasMoreRecognitionTypes keeps its value from an earlier page.
            if (recognitionsPOJO.getPagination() != null) {
                hasMoreRecognitionTypes = recognitionsPOJO.getPagination().getNext();
            }
            if (recognitionsPOJO.getData() != null) {
                recognitionTemplets = recognitionsPOJO.getData();
            } else {
                throw new MessageException(getApplication().getResources().getString(StringIds.empty_message_recognition_type), ErrorDisplayType.ERROR_VIEW);
            }
        } else {
            throw new MessageException(getApplication().getResources().getString(StringIds.empty_message_recognition_type), ErrorDisplayType.ERROR_VIEW);
        }
        return recognitionTemplets;
    }

    /**
     * Same rules as extractRecognitionTypes, but for search results. It updates hasMoreContent and
     * uses the content-list empty message.
     */
    public final List<RecognitionTemplet> extractContentList(BaseModel<List<RecognitionTemplet>> recognitionsPOJO) throws Exception {
        List<RecognitionTemplet> itemContents = null;
        if (recognitionsPOJO.isSuccess()) {
            if (recognitionsPOJO.getPagination() != null) {
                hasMoreContent = recognitionsPOJO.getPagination().getNext();
            }
            if (recognitionsPOJO.getData() != null) {
                itemContents = recognitionsPOJO.getData();
            } else {
                throw new MessageException(getApplication().getResources().getString(StringIds.content_list_empty_message), ErrorDisplayType.ERROR_VIEW);
            }
        } else {
            throw new MessageException(getApplication().getResources().getString(StringIds.content_list_empty_message), ErrorDisplayType.ERROR_VIEW);
        }
        return itemContents;
    }

    public final void onTempletLoadingStarted(Disposable disposable) throws Exception {
        surveyStatus.postValue(LoadingState2.LOADING);
    }

    public final void onTempletLoadingCompleted() throws Exception {
        surveyStatus.postValue(LoadingState2.LOADING_COMPLETED);
    }

    /**
     * Only the first page shows the shimmer, so later pages load without replacing the list with
     * placeholders.
     */
    public final void onRecognitionTypesShimmerStarted(int page, Disposable disposable) throws Exception {
        if (page == 0) {
            surveyStatus.postValue(LoadingState2.SHIMMER_LOADING);
        }
    }

    public final void onRecognitionTypesShimmerCompleted() throws Exception {
        surveyStatus.postValue(LoadingState2.SHIMMER_LOADING_COMPLETED);
    }

    public final void onFilteredShimmerStarted(int page, Disposable disposable) throws Exception {
        if (page == 0) {
            surveyStatus.postValue(LoadingState2.SHIMMER_LOADING);
        }
    }

    public final void onFilteredShimmerCompleted() throws Exception {
        surveyStatus.postValue(LoadingState2.SHIMMER_LOADING_COMPLETED);
    }

    /**
     * Only page 0 posts LOADING, while completion posts LOADING_COMPLETED for every page.
     */
    public final void onRecognitionTypesLoadingStarted(int page, Disposable disposable) throws Exception {
        if (page == 0) {
            surveyStatus.postValue(LoadingState2.LOADING);
        }
    }

    public final void onRecognitionTypesLoadingCompleted() throws Exception {
        surveyStatus.postValue(LoadingState2.LOADING_COMPLETED);
    }

    /**
     * Search {@link RecognitionTemplet} content by page and search text. The content
     * list is posted to {@link #recognitionTypeList} and {@link #hasMoreContent} is updated.
     *
     * @param page integer value for page, should start from '0'
     * @param searchType                 search text*/
    public void searchRecognitionTypes(int page, String searchType) {
        // Search results go to recognitionTypeList through recognitionTypeListObserver, so they
        // never overwrite recognitionTypes.
        ApiService.getInstance().searchRecognitionTypes(page, 0, searchType)
                .doOnSubscribe(disposable -> onRecognitionTypesLoadingStarted(page, disposable))
                .map(this::extractContentList)
                .onErrorReturn(new Function<Throwable, List<RecognitionTemplet>>() {
                    @Override
                    public List<RecognitionTemplet> apply(Throwable throwable) throws Exception {
                        WrappedException wrappedException = new WrappedException(throwable, ErrorDisplayType.ERROR_VIEW);
                        errorMessage.postValue(wrappedException);
                        return new ArrayList<>();
                    }
                })
                .doOnComplete(() -> onRecognitionTypesLoadingCompleted())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(recognitionTypeListObserver);
    }
}
