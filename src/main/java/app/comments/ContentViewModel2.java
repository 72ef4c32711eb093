/*
 * Backs a content screen. Each public action builds an RxJava chain on the ApiService singleton,
 * subscribes on the io scheduler, observes on the main thread, and hands results to an Observer
 * that posts them to a LiveData. Like, bookmark and acknowledge first store the item in
 * currentContent, then build a request body by filling a JSONObject and converting it with
 * JsonConverter; on failure they post a toast error and emit the unchanged item. The require* and
 * requireNonEmpty* mappers turn an unsuccessful BaseModel into an AppException or
 * MessageException, which observers or onErrorReturn wrap in a WrappedException carrying a display
 * type.
 */
package app.comments;

import app.base.InteractionViewModel;

import android.app.Application;
import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;

import com.cybenex.base.BaseModel;
import com.cybenex.content.new_models.Attendee;
import com.cybenex.content.new_models.Content;
import com.cybenex.content.new_models.ExternalShare;
import com.cybenex.content.new_models.Request.AcknowledgeRequest;
import com.cybenex.content.new_models.Request.BookmarkRequest;
import com.cybenex.content.new_models.Request.FlagRequest;
import com.cybenex.content.new_models.Request.LikeRequest;
import com.cybenex.content.new_models.Request.RsvpRequest;
import com.cybenex.preferences.NewPreferenceHelper;

import java.util.Map;
import java.util.concurrent.Callable;

import io.reactivex.disposables.Disposable;

import disposables.DisposableRegistry;

import locale.LocaleHelper;

import org.json.JSONObject;

import app.upload.ApiService;
import app.upload.JsonConverter;
import app.upload.LoadingState2;

import app.errors.MessageException;
import app.errors.ErrorDisplayType;
import app.errors.AppException;
import app.errors.WrappedException;

import app.helpers.StringIds;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;

import io.reactivex.functions.Function;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * Screen-level ViewModel for a content item. Each request pushes its result to its own LiveData.
 * All loading states share surveyStatus and all errors share errorToast, whatever their display
 * type.
 */
public class ContentViewModel2 extends InteractionViewModel {

    /**
     * Receives results from both loadByCode and fetchContent through sessionObserver, so whichever
     * request finishes last sets it.
     */
    public MutableLiveData<Content> sessionLiveData = new MutableLiveData<>();
    public MutableLiveData<Content> markLiveData = new MutableLiveData<>();
    /**
     * Receives submitAnswer results through contentDetailObserver.
     */
    public MutableLiveData<Content> contentDetailLiveData = new MutableLiveData<>();
    public MutableLiveData<Content> likeLiveData = new MutableLiveData<>();
    /**
     * Receives the result of toggleFlag through questionObserver.
     */
    public MutableLiveData<Content> questionLiveData = new MutableLiveData<>();
    public MutableLiveData<Attendee> attendeeLiveData = new MutableLiveData<>();
    public MutableLiveData<ExternalShare> externalShareLiveData = new MutableLiveData<>();
    public MutableLiveData<Content> bookmarkLiveData = new MutableLiveData<>();
    public MutableLiveData<Content> acknowledgeLiveData = new MutableLiveData<>();
    /**
     * Receives pages from loadPage through pageObserver; share() results go to
     * externalShareLiveData instead.
     */
    public MutableLiveData<Content> shareLiveData = new MutableLiveData<>();
    /**
     * Set by like, bookmark and acknowledge before their request, and re-posted by the matching
     * observers' onError as the item before the toggle. Only the latest item is kept, so
     * overlapping toggles on different items share it.
     */
    public Content currentContent;

    public MutableLiveData<Content> getAcknowledgeLiveData() {
        return acknowledgeLiveData;
    }



    /**
     * Applies the stored language to the application first, so later getString calls for error
     * messages in this instance follow it.
     */
    public ContentViewModel2(Application application) {
        super(application);
        LocaleHelper.setLocale(application, NewPreferenceHelper.getLanguage(application));
    }

    /**
     * Shared by every submitAnswer call; its onSubscribe keeps no Disposable, so nothing in this
     * class holds a handle to cancel those requests.
     */
    public Observer<Content> contentDetailObserver = new Observer<Content>() {
        @Override
        public void onSubscribe(Disposable d) {

        }

        @Override
        public void onNext(Content content) {
            getContentDetailLiveData().postValue(content);
        }

        @Override
        public void onError(Throwable e) {
            // Failures of submitAnswer, including the MessageException from
            // requireNonEmptyContentView, are shown as ERROR_VIEW.
            WrappedException exception = new WrappedException(e, ErrorDisplayType.ERROR_VIEW);
            getErrorLiveData().postValue(exception);
        }

        @Override
        public void onComplete() {

        }
    };

    /**
     * doFinally hides the loading state on success, error or disposal; results share
     * sessionObserver, and so sessionLiveData, with fetchContent.
     */
    public void loadByCode(String code, int eventId) {
        ApiService.getInstance().getContentByCode(code, eventId).doOnSubscribe(disposable -> showCodeLoading(disposable)).doFinally(() -> hideCodeLoading()).map(this::requireNonEmptyContent).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(sessionObserver);
    }

    /**
     * Unlike the other loaders, this one hides loading with doOnComplete, which does not run on
     * error; pageObserver.onError posts LOADING_COMPLETED itself to cover that case.
     */
    public void loadPage(int id, int page) {
        ApiService.getInstance().getPage(id, page).doOnSubscribe(disposable -> showPageLoading(disposable)).doOnComplete(() -> hidePageLoading()).map(this::requireNonEmptyContent).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(pageObserver);
    }

    public Observer<Content> likeObserver = new Observer<Content>() {
        @Override
        public void onSubscribe(Disposable d) {

        }

        @Override
        public void onNext(Content content) {
            getLikeLiveData().postValue(content);
        }

        @Override
        public void onError(Throwable e) {

            // When used by like(), upstream errors are already absorbed by onErrorReturn. On this
            // path currentContent is re-posted, so the view falls back to the item as it was
            // before the toggle, and a toast error follows.
            getLikeLiveData().postValue(currentContent);
            WrappedException exception = new WrappedException(e, ErrorDisplayType.ERROR_TOAST);
            getErrorLiveData().postValue(exception);
        }

        @Override
        public void onComplete() {

        }
    };

    public Observer<Content> bookmarkObserver = new Observer<Content>() {
        @Override
        public void onSubscribe(Disposable d) {

        }

        @Override
        public void onNext(Content content) {
            getBookmarkLiveData().postValue(content);
        }

        @Override
        public void onError(Throwable e) {
            // Same fallback as likeObserver: the item stored by bookmark() is re-posted before the
            // toast error.
            getBookmarkLiveData().postValue(currentContent);
            WrappedException exception = new WrappedException(e, ErrorDisplayType.ERROR_TOAST);
            getErrorLiveData().postValue(exception);
        }

        @Override
        public void onComplete() {

        }
    };

    public Observer<Content> acknowledgeObserver = new Observer<Content>() {
        @Override
        public void onSubscribe(Disposable d) {

        }

        @Override
        public void onNext(Content content) {
            getAcknowledgeLiveData().postValue(content);
        }

        @Override
        public void onError(Throwable e) {
            getAcknowledgeLiveData().postValue(currentContent);
            WrappedException exception = new WrappedException(e, ErrorDisplayType.ERROR_TOAST);
            getErrorLiveData().postValue(exception);
        }

        @Override
        public void onComplete() {

        }
    };


    /**
     * Shared by loadByCode and fetchContent; both post to sessionLiveData and report failures as
     * ERROR_VIEW.
     */
    public Observer<Content> sessionObserver = new Observer<Content>() {
        @Override
        public void onSubscribe(Disposable d) {

        }

        @Override
        public void onNext(Content content) {
            getSessionLiveData().postValue(content);
        }

        @Override
        public void onError(Throwable e) {
            WrappedException exception = new WrappedException(e, ErrorDisplayType.ERROR_VIEW);
            getErrorLiveData().postValue(exception);
        }

        @Override
        public void onComplete() {

        }
    };

    public Observer<Content> markObserver = new Observer<Content>() {
        @Override
        public void onSubscribe(Disposable d) {

        }

        @Override
        public void onNext(Content content) {
            getMarkLiveData().postValue(content);
        }

        @Override
        public void onError(Throwable e) {
            WrappedException exception = new WrappedException(e, ErrorDisplayType.ERROR_VIEW);
            getErrorLiveData().postValue(exception);
        }

        @Override
        public void onComplete() {

        }
    };

    public Observer<Content> pageObserver = new Observer<Content>() {
        @Override
        public void onSubscribe(Disposable d) {
            // The only observer here that hands its Disposable to DisposableRegistry; the other
            // observers drop theirs.
            DisposableRegistry.add(d);
        }

        @Override
        public void onNext(Content page) {
            if (page != null) {
                getShareLiveData().postValue(page);
            }
        }

        @Override
        public void onError(Throwable e) {
            logThrowable(e);
            // Needed because loadPage ends loading with doOnComplete, which is skipped on error;
            // without this line the loading state would stay at LOADING.
            getLoadingStateLiveData().postValue(LoadingState2.LOADING_COMPLETED);
            getErrorLiveData().postValue(new WrappedException(e, ErrorDisplayType.ERROR_VIEW));
        }

        @Override
        public void onComplete() {

        }
    };

    /**
     * Receives toggleFlag results. toggleFlag has no onErrorReturn, so its failures arrive here
     * and are shown as ERROR_ALERT.
     */
    public Observer<Content> questionObserver = new Observer<Content>() {
        @Override
        public void onSubscribe(Disposable d) {

        }

        @Override
        public void onNext(Content content) {
            getQuestionLiveData().postValue(content);
        }

        @Override
        public void onError(Throwable e) {
            WrappedException exception = new WrappedException(e, ErrorDisplayType.ERROR_ALERT);
            getErrorLiveData().postValue(exception);
        }

        @Override
        public void onComplete() {

        }
    };

    public Observer<ExternalShare> externalShareObserver = new Observer<ExternalShare>() {
        @Override
        public void onSubscribe(Disposable d) {

        }

        @Override
        public void onNext(ExternalShare externalShare) {
            // Items with id 0 are not posted. share() emits a new ExternalShare() after posting
            // its own error, and only an item with a nonzero id reaches the LiveData.
            if (externalShare.getId() != 0) {
                getExternalShareLiveData().postValue(externalShare);
            }
        }

        // Left empty; share() posts its errors in onErrorReturn before anything reaches this
        // observer.
        @Override
        public void onError(Throwable e) {
        }

        @Override
        public void onComplete() {

        }
    };

    /**
     * Receives requestRSVP results; a failed RSVP arrives as the AppException from requireAttendee
     * and is shown as ERROR_ALERT.
     */
    public Observer<Attendee> attendeeObserver = new Observer<Attendee>() {
        @Override
        public void onSubscribe(Disposable d) {

        }

        @Override
        public void onNext(Attendee attendee) {
            getAttendeeLiveData().postValue(attendee);
        }

        @Override
        public void onError(Throwable e) {
            WrappedException exception = new WrappedException(e, ErrorDisplayType.ERROR_ALERT);
            getErrorLiveData().postValue(exception);
        }

        @Override
        public void onComplete() {

        }
    };

    public MutableLiveData<Content> getContentDetailLiveData() {
        return contentDetailLiveData;
    }

    public MutableLiveData<Content> getBookmarkLiveData() {
        return bookmarkLiveData;
    }

    public MutableLiveData<Content> getShareLiveData() {
        return shareLiveData;
    }

    public MutableLiveData<Content> getSessionLiveData() {
        return sessionLiveData;
    }

    public MutableLiveData<Content> getQuestionLiveData() {
        return questionLiveData;
    }

    public MutableLiveData<Content> getMarkLiveData() {
        return markLiveData;
    }

    public MutableLiveData<Content> getLikeLiveData() {
        return likeLiveData;
    }

    public MutableLiveData<ExternalShare> getExternalShareLiveData() {
        return externalShareLiveData;
    }

    public MutableLiveData<Attendee> getAttendeeLiveData() {
        return attendeeLiveData;
    }

    public void fetchContent(int contentType, final String contentId, final Map<String, String> options, Boolean cache) {
        Observable<BaseModel<Content>> observable = ApiService.getInstance().getContentDetails(contentId, options);

        {
            // Every case, and both sides of each cache ternary, calls getContentDetails(contentId,
            // options), which is also the initial value used for any other contentType, so neither
            // contentType nor cache changes the request. cache must be non-null for types 1, 2, 4
            // and 7, because the ternary unboxes it.
            switch (contentType) {
                case 4:
                case 2:
                case 1:
                    observable = cache ? ApiService.getInstance().getContentDetails(contentId, options) : ApiService.getInstance().getContentDetails(contentId, options);
                    break;
                case 3:
                    observable = ApiService.getInstance().getContentDetails(contentId, options);
                    break;
                case 7:
                    observable = cache ? ApiService.getInstance().getContentDetails(contentId, options) : ApiService.getInstance().getContentDetails(contentId, options);
                    break;
            }
        }

        // doOnTerminate comes after map, so hideFetchLoading runs after a success or after any
        // error, including one thrown by requireNonEmptyContent, but not when the subscription is
        // disposed.
        observable.doOnSubscribe(disposable -> showFetchLoading(disposable)).map(this::requireNonEmptyContent).doOnTerminate(() -> hideFetchLoading()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(sessionObserver);
    }

    public void markContent(int contentType, String appid) {
        Observable<BaseModel<Content>> observable = ApiService.getInstance().markContent(appid);
        {
            // Every branch and the default issue the same markContent(appid) request, so
            // contentType does not change the call.
            switch (contentType) {
                case 4:
                case 2:
                case 1:
                    observable = ApiService.getInstance().markContent(appid);
                    break;
                case 3:
                    observable = ApiService.getInstance().markContent(appid);
                    break;
                case 7:
                    observable = ApiService.getInstance().markContent(appid);
                    break;
            }
        }

        // Results go through markObserver to markLiveData, and failures are shown as ERROR_VIEW.
        observable.doOnSubscribe(disposable -> showMarkLoading(disposable)).doFinally(() -> hideMarkLoading()).map(this::requireNonEmptyContent).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(markObserver);
    }

    public void requestRSVP(int contentId, int sessionState, int partySize) {
        // partySize is forwarded only when positive (see buildRsvpRequest), and requireAttendee
        // checks that the response carries an Attendee.
        ApiService.getInstance().submitRsvp(contentId, buildRsvpRequest(sessionState, partySize)).doOnSubscribe(disposable -> showRsvpLoading(disposable)).doFinally(() -> hideRsvpLoading()).map(this::requireAttendee).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(attendeeObserver);
    }

    public void submitAnswer(String questionId, String answer) {
        // Sends questionId and answer through getProductByBarcode. observeOn appears before
        // subscribeOn, but the position of subscribeOn does not matter, so the request still
        // starts on io and results arrive on the main thread.
        ApiService.getInstance().getProductByBarcode(questionId, answer).doOnSubscribe(disposable -> showAnswerLoading(disposable)).doFinally(() -> hideAnswerLoading()).map(this::requireNonEmptyContentView).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(contentDetailObserver);
    }

    public final RsvpRequest buildRsvpRequest(int sessionState, int partySize) {
        RsvpRequest request = new RsvpRequest();
        request.setSessionState(sessionState);
        // A partySize of 0 or less leaves the party size unset: (2, 0) sets only sessionState,
        // while (2, 3) sets both.
        if (partySize > 0)
            request.setPartySize(partySize);
        return request;
    }

    /**
     * requireContent, requireContentOrError and requireContentOrAlert behave the same way. On
     * success the data is returned as is, and RxJava's map signals a NullPointerException if it is
     * null. On failure the server message becomes an ERROR_ALERT AppException.
     */
    public final Content requireContent(BaseModel<Content> model) throws Exception {
        if (model.isSuccess()) {
            return model.getData();
        } else throw new AppException(model.getMessage(), ErrorDisplayType.ERROR_ALERT);
    }
    public final Content requireContentOrError(BaseModel<Content> model) throws Exception {
        if (model.isSuccess()) {
            return model.getData();
        } else throw new AppException(model.getMessage(), ErrorDisplayType.ERROR_ALERT);
    }
    /**
     * Falls back to the empty_data string when the server message is null or empty; a failure with
     * message "" throws an AppException with the empty_data text and ERROR_ALERT.
     */
    public final Attendee requireAttendee(BaseModel<Attendee> model) throws Exception {
        if (model.isSuccess()) {
            return model.getData();
        } else if (!TextUtils.isEmpty(model.getMessage()))
            throw new AppException(model.getMessage(), ErrorDisplayType.ERROR_ALERT);
        else
            throw new AppException(getApplication().getResources().getString(StringIds.empty_data), ErrorDisplayType.ERROR_ALERT);
    }

    public final ExternalShare requireExternalShare(BaseModel<ExternalShare> externalShareModel) throws Exception {
        if (externalShareModel.isSuccess()) {
            return externalShareModel.getData();
        } else throw new AppException(externalShareModel.getMessage(), ErrorDisplayType.ERROR_ALERT);
    }

    public final Content requireContentOrAlert(BaseModel<Content> model) throws Exception {
        if (model.isSuccess()) {
            return model.getData();
        } else throw new AppException(model.getMessage(), ErrorDisplayType.ERROR_ALERT);
    }


    /**
     * Unlike the require* mappers, this method and requireNonEmptyContent ignore the server
     * message: a failure or null data throws a MessageException with the empty_data text and
     * ERROR_VIEW.
     */
    public final Content requireNonEmptyContentView(BaseModel<Content> model) throws Exception {
        if (!model.isSuccess())
            throw new MessageException(getApplication().getString(StringIds.empty_data), ErrorDisplayType.ERROR_VIEW);
        if (model.getData() == null)
            throw new MessageException(getApplication().getString(StringIds.empty_data), ErrorDisplayType.ERROR_VIEW);
        return model.getData();
    }

    private Content requireNonEmptyContent(BaseModel<Content> model) throws Exception {
        if (!model.isSuccess())
            throw new MessageException(getApplication().getString(StringIds.empty_data), ErrorDisplayType.ERROR_VIEW);
        if (model.getData() == null)
            throw new MessageException(getApplication().getString(StringIds.empty_data), ErrorDisplayType.ERROR_VIEW);
        return model.getData();
    }

    /**
     * Every show/hide pair below writes to the single surveyStatus. With overlapping requests
     * the last write wins, so one request finishing can clear another's loading state.
     */
    public final void showPageLoading(Disposable d) throws Exception {
        getLoadingStateLiveData().postValue(LoadingState2.LOADING);
    }

    public final void hidePageLoading() throws Exception {
        getLoadingStateLiveData().postValue(LoadingState2.LOADING_COMPLETED);
    }

    public final void showRsvpLoading(Disposable d) throws Exception {
        getLoadingStateLiveData().postValue(LoadingState2.LOADING);
    }


    public final void hideRsvpLoading() throws Exception {
        getLoadingStateLiveData().postValue(LoadingState2.LOADING_COMPLETED);
    }

    public final void showLikeLoading(Disposable disposable) throws Exception {
        getLoadingStateLiveData().postValue(LoadingState2.LOADING);
    }

    public final void hideLikeLoading() throws Exception {
        getLoadingStateLiveData().postValue(LoadingState2.LOADING_COMPLETED);
    }

    public final void showFetchLoading(Disposable disposable) throws Exception {
        getLoadingStateLiveData().postValue(LoadingState2.LOADING);
    }

    public final void hideFetchLoading() throws Exception {
        getLoadingStateLiveData().postValue(LoadingState2.LOADING_COMPLETED);
    }
    public final void showMarkLoading(Disposable disposable) throws Exception {
        getLoadingStateLiveData().postValue(LoadingState2.LOADING);
    }

    public final void hideMarkLoading() throws Exception {
        getLoadingStateLiveData().postValue(LoadingState2.LOADING_COMPLETED);
    }

    public final void showAnswerLoading(Disposable disposable) throws Exception {
        getLoadingStateLiveData().postValue(LoadingState2.LOADING);
    }
    public final void hideAnswerLoading() throws Exception {
        getLoadingStateLiveData().postValue(LoadingState2.LOADING_COMPLETED);
    }
    public final void showCodeLoading(Disposable disposable) throws Exception {
        getLoadingStateLiveData().postValue(LoadingState2.LOADING);
    }
    public final void hideCodeLoading() throws Exception {
        getLoadingStateLiveData().postValue(LoadingState2.LOADING_COMPLETED);
    }

    public final void showAcknowledgeLoading(Disposable disposable) throws Exception {
        getLoadingStateLiveData().postValue(LoadingState2.LOADING);
    }

    public final void hideAcknowledgeLoading() throws Exception {
        getLoadingStateLiveData().postValue(LoadingState2.LOADING_COMPLETED);
    }

    public final void showBookmarkLoading(Disposable disposable) throws Exception {
        getLoadingStateLiveData().postValue(LoadingState2.LOADING);
    }

    public final void hideBookmarkLoading() throws Exception {
        getLoadingStateLiveData().postValue(LoadingState2.LOADING_COMPLETED);
    }

    public final void showShareLoading(Disposable disposable) throws Exception {
        // Share uses the CIRCULAR_LOADING pair instead of LOADING, and updateApprovalStatus reuses
        // this pair too.
        getLoadingStateLiveData().postValue(LoadingState2.CIRCULAR_LOADING);
    }

    public final void hideShareLoading() throws Exception {
        getLoadingStateLiveData().postValue(LoadingState2.CIRCULAR_LOADING_COMPLETED);
    }

    /**
     * The request asks for the opposite of the item's current state, so isLiked true sends
     * like=false. The callable runs at subscription on the io thread. On any failure,
     * onErrorReturn posts a toast error and emits the original item, which likeLiveData receives
     * as the unchanged state.
     */
    public void like(Content content) {
        currentContent = content;
        Observable.fromCallable(createLikeRequest(!content.isLiked())).flatMap(request -> requestLike(content, request)).doOnSubscribe(disposable -> showLikeLoading(disposable)).doFinally(() -> hideLikeLoading()).map(this::requireContentOrAlert).onErrorReturn(new Function<Throwable, Content>() {
            @Override
            public Content apply(Throwable throwable) throws Exception {
                WrappedException exception = new WrappedException(throwable, ErrorDisplayType.ERROR_TOAST);
                getErrorLiveData().postValue(exception);
                return content;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(likeObserver);
    }

    private static ObservableSource<BaseModel<Content>> requestLike(Content content, LikeRequest request) throws Exception {
        return ApiService.getInstance().updateContentLike(content.getId(), request);
    }

    /**
     * Same flow as like(), but it flips isBookmarked: an unbookmarked item sends isBookmark=true.
     * On failure it emits the original item after a toast error.
     */
    public void bookmark(Content content) {
        currentContent = content;
        Observable.fromCallable(createBookmarkRequest(!content.isBookmarked())).flatMap(request -> requestBookmark(content, request)).doOnSubscribe(disposable -> showBookmarkLoading(disposable)).doFinally(() -> hideBookmarkLoading()).map(this::requireContentOrError).onErrorReturn(new Function<Throwable, Content>() {
            @Override
            public Content apply(Throwable throwable) throws Exception {
                WrappedException exception = new WrappedException(throwable, ErrorDisplayType.ERROR_TOAST);
                getErrorLiveData().postValue(exception);
                return content;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(bookmarkObserver);
    }

    private static ObservableSource<BaseModel<Content>> requestBookmark(Content content, BookmarkRequest request) throws Exception {
        return ApiService.getInstance().updateBookmark(content.getId(), request);
    }

    /**
     * Failures post an ERROR_ALERT error and emit a new ExternalShare, which externalShareObserver
     * then filters by its id.
     */
    public void share(int contentId) throws Exception {
        ApiService.getInstance().updateContentShare(contentId).doOnSubscribe(disposable -> showShareLoading(disposable)).doFinally(() -> hideShareLoading()).map(this::requireExternalShare).onErrorReturn(new Function<Throwable, ExternalShare>() {
            @Override
            public ExternalShare apply(Throwable throwable) throws Exception {
                WrappedException exception = new WrappedException(throwable, ErrorDisplayType.ERROR_ALERT);
                getErrorLiveData().postValue(exception);
                return new ExternalShare();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(externalShareObserver);
    }

    /**
     * Always sends flagged=true with the given type, so calling it again does not unflag.
     * contentId goes into requestFlag's contentType parameter and on to flagContent. With no
     * onErrorReturn, errors reach questionObserver.onError.
     */
    public void toggleFlag(int contentId, String comment, int type) {
        Observable.fromCallable(createFlagRequest(comment, type)).flatMap(request -> requestFlag(contentId, request)).doOnSubscribe(disposable -> showFlagLoading(disposable)).doFinally(() -> hideFlagLoading()).map(this::requireContentOrAlert).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(questionObserver);
    }

    public final void showFlagLoading(Disposable disposable) throws Exception {
        getLoadingStateLiveData().postValue(LoadingState2.LOADING);
    }

    public final void hideFlagLoading() throws Exception {
        getLoadingStateLiveData().postValue(LoadingState2.LOADING_COMPLETED);
    }

    /**
     * Same flow as like(), flipping isAcknowledged. Failures from requireContent are re-wrapped as
     * ERROR_TOAST, and the original item is emitted.
     */
    public void acknowledge(Content content) {
        currentContent = content;
        Observable.fromCallable(createAcknowledgeRequest(!content.isAcknowledged())).flatMap(request -> requestAcknowledge(content, request)).doOnSubscribe(disposable -> showAcknowledgeLoading(disposable)).doFinally(() -> hideAcknowledgeLoading()).map(this::requireContent).onErrorReturn(new Function<Throwable, Content>() {
            @Override
            public Content apply(Throwable throwable) throws Exception {
                WrappedException exception = new WrappedException(throwable, ErrorDisplayType.ERROR_TOAST);
                getErrorLiveData().postValue(exception);
                return content;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(acknowledgeObserver);
    }

    private static ObservableSource<BaseModel<Content>> requestAcknowledge(Content content, AcknowledgeRequest request) throws Exception {
        return ApiService.getInstance().updateContentAcknowledge(content.getId(), request);
    }

    /**
     * Each create* call makes a fresh JSONObject. Its callable fills the object only when RxJava
     * invokes it at subscription, then converts it to the request type with JsonConverter.
     */
    public final Callable<AcknowledgeRequest> createAcknowledgeRequest(boolean acknowledgement) {
        JSONObject json = new JSONObject();
        return () -> buildAcknowledgeRequest(json, acknowledgement);
    }

    public final Callable<BookmarkRequest> createBookmarkRequest(boolean isBookmark) {
        JSONObject json = new JSONObject();
        return () -> buildBookmarkRequest(json, isBookmark);
    }

    public final Callable<LikeRequest> createLikeRequest(boolean like) {
        JSONObject json = new JSONObject();
        return () -> buildLikeRequest(json, like);
    }

    private Callable<FlagRequest> createFlagRequest(String comment, int type) {
        JSONObject json = new JSONObject();
        return () -> buildFlagRequest(comment, json, type);
    }

    private static AcknowledgeRequest buildAcknowledgeRequest(JSONObject json, boolean acknowledgement) throws Exception {
        json.put("acknowledgement", acknowledgement);
        return JsonConverter.getInstance().fromJson(json.toString(), AcknowledgeRequest.class);
    }

    private static BookmarkRequest buildBookmarkRequest(JSONObject json, boolean isBookmark) throws Exception {
        json.put("isBookmark", isBookmark);
        return JsonConverter.getInstance().fromJson(json.toString(), BookmarkRequest.class);
    }

    private static LikeRequest buildLikeRequest(JSONObject json, boolean like) throws Exception {
        json.put("like", like);
        return JsonConverter.getInstance().fromJson(json.toString(), LikeRequest.class);
    }

    /**
     * The comment is omitted when it is null or empty, so ("", json, 2) yields
     * {"flagged":true,"type":2} before conversion.
     */
    private static FlagRequest buildFlagRequest(String comment, JSONObject json, int type) throws Exception {
        if (!TextUtils.isEmpty(comment)) {
            json.put("comment", comment);
        }
        json.put("flagged", true);
        json.put("type", type);
        return JsonConverter.getInstance().fromJson(json.toString(), FlagRequest.class);
    }

    private static ObservableSource<BaseModel<Content>> requestFlag(final int contentType, FlagRequest flagRequest) throws Exception {
        return ApiService.getInstance().flagContent(contentType, flagRequest);
    }


    public MutableLiveData<LoadingState2> getLoadingStateLiveData() {
        return surveyStatus;
    }

    public MutableLiveData<Throwable> getErrorLiveData() {
        return errorToast;
    }

    /** The public view of an item (by its uuid) and a reviewer's decision on a submitted one. */
    public MutableLiveData<Content> publicContentLiveData = new MutableLiveData<>();
    public MutableLiveData<Content> approvalContentLiveData = new MutableLiveData<>();

    public MutableLiveData<Content> getPublicContentLiveData() {
        return publicContentLiveData;
    }

    public MutableLiveData<Content> getApprovalContentLiveData() {
        return approvalContentLiveData;
    }

    /** GET /pub/content/posts/{uuid} for the hub's tenant; the content type does not change the request. */
    public void loadPublicContent(int contentType, String uuid) {
        // Reuses the fetch loading pair and hides it in doFinally. Results go through a fresh
        // postingObserver, so errors appear as ERROR_VIEW. The tenant is read from the static
        // NewPreferenceHelper.tenantSubdomain at call time.
        ApiService.getInstance().getPublicContentDetails(uuid, NewPreferenceHelper.tenantSubdomain).doOnSubscribe(disposable -> showFetchLoading(disposable)).doFinally(() -> hideFetchLoading()).map(this::requireNonEmptyContent).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(postingObserver(publicContentLiveData, ErrorDisplayType.ERROR_VIEW));
    }

    /** PATCH admin/content/{id}/status with the decision (DeepLinkHelper.ApprovalStatus); the item comes back reviewed. */
    public void updateApprovalStatus(int contentId, int status) {
        // Shows the circular loading state. The returned item goes to approvalContentLiveData, and
        // failures, including an unsuccessful response that requireContentOrAlert turns into an
        // AppException, are shown as ERROR_ALERT.
        ApiService.getInstance().updateAdminContentStatus(contentId, status).doOnSubscribe(disposable -> showShareLoading(disposable)).doFinally(() -> hideShareLoading()).map(this::requireContentOrAlert).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(postingObserver(approvalContentLiveData, ErrorDisplayType.ERROR_ALERT));
    }

    /**
     * Builds a new Observer on each call, unlike the shared observer fields, binding the LiveData
     * to post to and the display type for errors; its Disposable is not kept.
     */
    private Observer<Content> postingObserver(MutableLiveData<Content> target, ErrorDisplayType errorDisplay) {
        return new Observer<Content>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(Content content) {
                target.postValue(content);
            }

            @Override
            public void onError(Throwable e) {
                getErrorLiveData().postValue(new WrappedException(e, errorDisplay));
            }

            @Override
            public void onComplete() {
            }
        };
    }
}
