/*
 * Runs four server requests for content and publishes each result through LiveData: the
 * recognition config, two kinds of submission, and a lookup by id. Each chain posts LOADING on the
 * inherited surveyStatus and then unwraps the BaseModel, turning an unsuccessful reply into an
 * AppException that carries the server message. It posts LOADING_COMPLETED when the chain ends and
 * delivers on the main thread to one of three observers. Submission and lookup failures go to
 * errorMessage, and config failures go to errorToast. All four requests share surveyStatus, so
 * overlapping calls interleave their loading states.
 */
package app.comments;

import app.base.InteractionViewModel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.cybenex.base.BaseModel;
import com.cybenex.content.new_models.Content;
import com.cybenex.content.new_models.RecognitionConfig;
import com.cybenex.content.new_models.Request.ContentPostRequest;

import app.upload.ApiService;
import app.upload.LoadingState2;

import app.errors.AppException;
import app.errors.ErrorDisplayType;
import app.errors.WrappedException;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

public class ContentViewModel extends InteractionViewModel {

    /**
     * Receives results from both submission methods through contentObserver.
     */
    private MutableLiveData<Content> contentLiveData;
    /**
     * Fed only by loadContentById, through postContentObserver.
     */
    private MutableLiveData<Content> postContentLiveData;
    private MutableLiveData<RecognitionConfig> recognitionConfigLiveData;

    public ContentViewModel(@NonNull Application application) {
        super(application);
        contentLiveData = new MutableLiveData<>();
        postContentLiveData = new MutableLiveData<>();
        recognitionConfigLiveData = new MutableLiveData<>();
    }

    /**
     * In this class, only failures of loadRecognitionConfig are posted here, wrapped as
     * ERROR_ALERT.
     */
    public MutableLiveData<Throwable> getErrorLiveData() {
        return errorToast;
    }

    /**
     * In this class, failures of the two submissions and of loadContentById arrive here.
     */
    public MutableLiveData<Throwable> getViewErrorLiveData() {
        return errorMessage;
    }

    /**
     * Filled by postContent and postContentWithOptions, not by loadRecognitionConfig or loadContentById.
     */
    public MutableLiveData<Content> getContentResultLiveData() {
        return contentLiveData;
    }

    /**
     * Read this, not getContentResultLiveData, for the result of loadContentById.
     */
    public MutableLiveData<Content> getPostContentResultLiveData() {
        return postContentLiveData;
    }

    public MutableLiveData<RecognitionConfig> getRecognitionConfigResultLiveData() {
        return recognitionConfigLiveData;
    }

    /**
     * One LiveData serves all four requests, so a LOADING_COMPLETED from one call may arrive while
     * another is still running.
     */
    public MutableLiveData<LoadingState2> getLoadingStateLiveData() {
        return surveyStatus;
    }


    /**
     * The show/hide pairs below post identical values; each pair is wired to exactly one request.
     */
    private void showLoadingState(Disposable disposable) throws Exception {
        surveyStatus.postValue(LoadingState2.LOADING);
    }

    private void hideLoadingState() throws Exception {
        surveyStatus.postValue(LoadingState2.LOADING_COMPLETED);
    }

    private void showPostLoadingState(Disposable disposable) throws Exception {
        surveyStatus.postValue(LoadingState2.LOADING);
    }

    private void hidePostLoadingState() throws Exception {
        surveyStatus.postValue(LoadingState2.LOADING_COMPLETED);
    }

    private void showRecognitionLoadingState(Disposable disposable) throws Exception {
        surveyStatus.postValue(LoadingState2.LOADING);
    }

    private void hideRecognitionLoadingState() throws Exception {
        surveyStatus.postValue(LoadingState2.LOADING_COMPLETED);
    }

    private void showPageLoadingState(Disposable disposable) throws Exception {
        surveyStatus.postValue(LoadingState2.LOADING);
    }

    private void hidePageLoadingState() throws Exception {
        surveyStatus.postValue(LoadingState2.LOADING_COMPLETED);
    }

    /**
     * An unsuccessful reply becomes an AppException and goes to the observer's onError. A
     * successful reply with null data also fails, because RxJava 2 map rejects a null result with
     * a NullPointerException.
     */
    private Content parseContentResponse(BaseModel<Content> model) throws Exception {
        if (!model.isSuccess()) {
            throw new AppException(model.getMessage(), ErrorDisplayType.ERROR_ALERT);
        }
        return model.getData();
    }

    /**
     * Applies the same checks as parseContentResponse, here to the lookup by id.
     */
    private Content parsePageContentResponse(BaseModel<Content> model) throws Exception {
        if (!model.isSuccess()) {
            throw new AppException(model.getMessage(), ErrorDisplayType.ERROR_ALERT);
        }
        return model.getData();
    }

    /**
     * Applies the same unwrapping to the recognition config reply, with the same null-data rule.
     */
    private RecognitionConfig parseRecognitionConfigResponse(BaseModel<RecognitionConfig> model) throws Exception {
        if (!model.isSuccess()) {
            throw new AppException(model.getMessage(), ErrorDisplayType.ERROR_ALERT);
        }
        return model.getData();
    }

    /**
     * Shared by postContent and postContentWithOptions, so their results are indistinguishable
     * once in contentLiveData.
     */
    Observer<Content> contentObserver = new Observer<Content>() {
        @Override
        public void onSubscribe(Disposable d) {

        }

        @Override
        public void onNext(Content content) {
            contentLiveData.postValue(content);
        }

        @Override
        public void onError(Throwable e) {
            // Wrapped as ERROR_ALERT and sent to errorMessage, the channel read through
            // getViewErrorLiveData.
            WrappedException wrappedException =
                    new WrappedException(e, ErrorDisplayType.ERROR_ALERT);
            errorMessage.postValue(wrappedException);
        }

        @Override
        public void onComplete() {

        }
    };

    /**
     * Delivers the content fetched by loadContentById.
     */
    Observer<Content> postContentObserver = new Observer<Content>() {
        @Override
        public void onSubscribe(Disposable d) {

        }

        @Override
        public void onNext(Content content) {
            postContentLiveData.postValue(content);
        }

        @Override
        public void onError(Throwable e) {
            WrappedException wrappedException =
                    new WrappedException(e, ErrorDisplayType.ERROR_ALERT);
            errorMessage.postValue(wrappedException);
        }

        @Override
        public void onComplete() {

        }
    };

    /**
     * Unlike the other two observers, it reports failures on errorToast rather than errorMessage.
     */
    Observer<RecognitionConfig> recognitionConfigObserver = new Observer<RecognitionConfig>() {
        @Override
        public void onSubscribe(Disposable d) {

        }

        @Override
        public void onNext(RecognitionConfig config) {
            recognitionConfigLiveData.postValue(config);
        }

        @Override
        public void onError(Throwable e) {
            WrappedException wrappedException =
                    new WrappedException(e, ErrorDisplayType.ERROR_ALERT);
            errorToast.postValue(wrappedException);
        }

        @Override
        public void onComplete() {

        }
    };

    /**
     * Delivers the config to getRecognitionConfigResultLiveData and any failure to
     * getErrorLiveData.
     */
    public void loadRecognitionConfig(){
        ApiService.getInstance().getRecognitionConfig()
                .doOnSubscribe(disposable -> showLoadingState(disposable))
                .doFinally(() -> hideLoadingState())
                .map(baseModel -> parseRecognitionConfigResponse(baseModel))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(recognitionConfigObserver);
    }

    /**
     * Sends the request through submitContent; a successful reply's Content lands in
     * contentLiveData.
     */
    public void postContent(ContentPostRequest request){
        ApiService.getInstance().submitContent(request)
                .doOnSubscribe(disposable -> showPostLoadingState(disposable))
                .doFinally(() -> hidePostLoadingState())
                .map(baseModel -> parseContentResponse(baseModel))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(contentObserver);
    }


    /**
     * Follows the same flow as postContent, but through submitRecognition, with its result going
     * to the same contentLiveData.
     */
    public void postContentWithOptions(ContentPostRequest request){
        ApiService.getInstance().submitRecognition(request)
                .doOnSubscribe(disposable -> showRecognitionLoadingState(disposable))
                .doFinally(() -> hideRecognitionLoadingState())
                .map(baseModel -> parseContentResponse(baseModel))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(contentObserver);
    }

    /**
     * The id is sent as its decimal string with no extra query parameters; for example, 42
     * requests "42" with an empty map.
     */
    public void loadContentById(int id){
        ApiService.getInstance().getContentDetails(String.valueOf(id), new java.util.HashMap<>())
                .doOnSubscribe(disposable -> showPageLoadingState(disposable))
                .doFinally(() -> hidePageLoadingState())
                .map(baseModel -> parsePageContentResponse(baseModel))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(postContentObserver);
    }
}
