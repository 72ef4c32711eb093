/*
 * Fetches an interaction's details through one of three ApiService calls (by survey and submission
 * ids, by survey id with an optional filter, or by an id string and parameter map from a deep
 * link) and sends each result through extractDetails and the shared submitObserver. Every load
 * posts LOADING to loadingState when subscribed and LOADING_COMPLETED when it ends. The work runs
 * on the io scheduler and results are observed on the main thread. submitObserver merges each
 * fetched model with the details already held, seeded from the launch Bundle, before storing it
 * and posting it to detailsLiveData. setBookmark sends a bookmark change and reports the outcome
 * through bookmarkLiveData.
 */
package app.interaction;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.cybenex.base.BaseModel;
import com.cybenex.content.new_models.Request.BookmarkRequest;
import com.cybenex.interactions.NewInteraction.models.InteractionDetailsModel;
import com.cybenex.util.Utilities;

import app.base.InteractionViewModel;
import app.errors.AppException;
import app.errors.ErrorDisplayType;
import app.errors.MessageException;
import app.errors.WrappedException;
import app.helpers.StringIds;
import app.upload.ApiService;
import app.upload.LoadingState2;

import io.reactivex.Observer;

import java.util.HashMap;
import java.util.Map;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class InteractionDetailsViewModel extends InteractionViewModel {
    /**
     * Receives each merged details model from submitObserver.
     */
    public MutableLiveData<InteractionDetailsModel> detailsLiveData = new MutableLiveData<>();
    /**
     * Receives the server's updated model after a bookmark change, or the passed model with its
     * flag reverted when the response carries no data.
     */
    public MutableLiveData<InteractionDetailsModel> bookmarkLiveData = new MutableLiveData<>();
    /**
     * Load and bookmark failures. submitReporteeSurvey and setBookmark wrap them as toast errors;
     * the other loads post them unwrapped.
     */
    public MutableLiveData<Throwable> errorLiveData = new MutableLiveData<>();
    public MutableLiveData<LoadingState2> loadingState = new MutableLiveData<>();
    public int interactionId;
    public String label;

    /**
     * The currently held model, seeded from the SURVEY_DATA_RESULT bundle entry and replaced
     * through setDetails on each successful load; it may be null.
     */
    public InteractionDetailsModel details;
    /**
     * Holds the application context taken from the activity passed in, which checkResponse uses
     * for string resources.
     */
    public Context activity;

    public Observer<InteractionDetailsModel> submitObserver = new Observer<InteractionDetailsModel>() {
        @Override
        public void onNext(InteractionDetailsModel interactionDetailsModel) {
            if (interactionDetailsModel != null) {
                // getDetails still returns the previously held model here, and a "t" key in its
                // link parameters marks the new model with the query flag. setDetails below then
                // copies the old model's flag over it whenever that flag is non-null, so this true
                // survives only when the old flag is null or already true.
                if (getDetails() != null && getDetails().getLinkData() != null && getDetails().getLinkData().getParams() != null && getDetails().getLinkData().getParams().containsKey("t")) {
                    interactionDetailsModel.setQueryFlag(true);
                }
                if (details != null && details.getSourceInfo() != null ) {
                    interactionDetailsModel.setSourceInfo(details.getSourceInfo());
                }
                // Non-empty responses are copied onto the previously held model before setDetails
                // swaps it out, so anything still referring to the old object sees them.
                if (interactionDetailsModel.getResponses() != null && interactionDetailsModel.getResponses().size()>0 && details != null) {
                    details.setResponses(interactionDetailsModel.getResponses());
                }
                setDetails(interactionDetailsModel);
                if (!TextUtils.isEmpty(interactionDetailsModel.getReference())){
                    details.setReference(interactionDetailsModel.getReference());
                }
                detailsLiveData.postValue(interactionDetailsModel);
            }
        }

        @Override
        public void onSubscribe(Disposable d) {
            // Registers the subscription in the inherited disposables collection.
            disposables.add(d);
        }

        @Override
        public void onError(Throwable e) {
            logThrowable(e);
        }

        @Override
        public void onComplete() {

        }
    };

    /**
     * args may be null, which leaves interactionId 0 and label and details null. activity must be
     * non-null, since its application context is read unconditionally.
     */
    public InteractionDetailsViewModel(Application application,Activity activity,Bundle args) {
        super(application);
        if (args != null) {
            interactionId = args.getInt("SELECTED_INTERACTION_ID");
            label = args.getString("LABEL");
            details = args.getParcelable("SURVEY_DATA_RESULT");
        }
        this.activity = activity.getApplicationContext();
    }

    /**
     * Format argument for the empty_message string in extractDetails: the LABEL from the bundle,
     * possibly null.
     */
    public String emptyMessageArg() {
        return label;
    }

    public LiveData<InteractionDetailsModel> getBookmarkLiveData() {
        return bookmarkLiveData;
    }

    public MutableLiveData<Throwable> getErrorLiveData() {
        return errorLiveData;
    }

    /**
     * Loads details for a given submission; unlike the other loads, failures are wrapped in a
     * WrappedException shown as a toast.
     */
    public void submitReporteeSurvey(int surveyId, int submissionId) {
        Utilities.log("Submission","from reportee flow");
        ApiService.getInstance()
                .getInteractionsDetails(surveyId, submissionId)
                .doOnSubscribe(__ -> loadingState.postValue(LoadingState2.LOADING))
                .doFinally(() -> loadingState.postValue(LoadingState2.LOADING_COMPLETED))
                .map(this::extractDetails)
                .onErrorReturn(t -> {
                    errorLiveData.postValue(new WrappedException(t, ErrorDisplayType.ERROR_TOAST));
                    return null;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(submitObserver);
    }

    public InteractionDetailsModel getDetails() {
        return details;
    }

    public MutableLiveData<LoadingState2> getLoadingState() {
        return loadingState;
    }

    public void loadSurveyDetails(int surveyId) {
        Utilities.log("Submission","from survey details object");
        HashMap<String, Integer> map = new HashMap<>();
        // A held model whose query flag is true adds t=1 to the filter, giving {t: 1}; otherwise
        // the map goes out empty.
        if (details != null && details.getQueryFlag() != null && details.getQueryFlag()) {
            map.put("t", 1);
        }
        ApiService.getInstance()
                .getInteractionsDetailsFilter(surveyId, map)
                .doOnSubscribe(__ -> loadingState.postValue(LoadingState2.LOADING))
                .doFinally(() -> loadingState.postValue(LoadingState2.LOADING_COMPLETED))
                .map(this::extractDetails)
                .onErrorReturn(t -> {
                    errorLiveData.postValue(t);
                    return null;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(submitObserver);
    }

    public void loadFromDeepLink(String surveyId, Map<String, String> map) {
        Utilities.log("Submission","from deep link");
        ApiService.getInstance()
                .getInteractionsDetailsByUuid(surveyId, map)
                .doOnSubscribe(__ ->  loadingState.postValue(LoadingState2.LOADING))
                .doFinally(() -> loadingState.postValue(LoadingState2.LOADING_COMPLETED))
                .map(this::extractDetails)
                .onErrorReturn(t -> {
                    errorLiveData.postValue(t);
                    return null;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(submitObserver);
    }

    public MutableLiveData<InteractionDetailsModel> getDetailsLiveData() {
        return detailsLiveData;
    }

    /**
     * Asks the server to set inter's bookmark to isBookMark; inter must be non-null because its id
     * is read to build the request.
     */
    public void setBookmark(final InteractionDetailsModel inter, final boolean isBookMark) {
        BookmarkRequest request = new BookmarkRequest();
        request.setBookmarked(isBookMark);
        ApiService.getInstance()
                .getBookmarkDetails(inter.getId(), request)
                .doOnSubscribe(InteractionDetailsViewModel::onSubmitStart)
                .doOnComplete(InteractionDetailsViewModel::onSubmitDone)
                .subscribeOn(Schedulers.io())
                .map(this::checkResponse)
                .onErrorReturn(t -> {
                    // A failed call or a response rejected by checkResponse is posted as a toast
                    // error and replaced by a new BaseModel, so onNext still runs and takes the
                    // revert branch when that model carries no data.
                    errorLiveData.postValue(new WrappedException(t, ErrorDisplayType.ERROR_TOAST));
                    return new BaseModel<>();
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseModel<InteractionDetailsModel>>() {
                    @Override
                    public void onNext(BaseModel<InteractionDetailsModel> bookmarkResponse) {
                        if (bookmarkResponse.getData() != null) {
                            bookmarkLiveData.postValue(bookmarkResponse.getData());
                        }else {
                            // Without data the change is treated as failed: the updating marker is
                            // cleared and the flag is set opposite to the requested state, so
                            // requesting true leaves inter marked not bookmarked.
                            inter.setBookmarkUpdating(false);
                            inter.setBookmarked(!isBookMark);
                            bookmarkLiveData.postValue(inter);
                        }
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    public static void onSubmitStart(Disposable disposable) throws Exception {

    }

    public static void onSubmitDone() throws Exception {

    }

    /**
     * Accepts a response only when it is non-null, successful and carries data. Each failing check
     * throws the same something_went_wrong AppException for a toast, which onErrorReturn in
     * setBookmark then handles.
     */
    public final BaseModel<InteractionDetailsModel> checkResponse(BaseModel<InteractionDetailsModel> interactionDetailsModelBaseModel) throws Exception {
        if (interactionDetailsModelBaseModel ==null) {
            throw new AppException(activity.getResources().getString(StringIds.something_went_wrong), ErrorDisplayType.ERROR_TOAST);
        }
        if (!interactionDetailsModelBaseModel.isSuccess()) {
            throw new AppException(activity.getResources().getString(StringIds.something_went_wrong), ErrorDisplayType.ERROR_TOAST);
        }
        if (interactionDetailsModelBaseModel.getData() == null) {
            throw new AppException(activity.getResources().getString(StringIds.something_went_wrong), ErrorDisplayType.ERROR_TOAST);
        }
        return interactionDetailsModelBaseModel;
    }

    /**
     * Unwraps the data of a successful response. An unsuccessful response, or one without data,
     * becomes a MessageException whose empty_message text is formatted with emptyMessageArg.
     */
    public final InteractionDetailsModel extractDetails(BaseModel<InteractionDetailsModel> baseModel) throws Exception {
        if (!baseModel.isSuccess()) {
            throw new MessageException(getApplication().getResources().getString(StringIds.empty_message, emptyMessageArg()), ErrorDisplayType.ERROR_TOAST);
        } else if (baseModel.getData() == null) {
            throw new MessageException(getApplication().getResources().getString(StringIds.empty_message, emptyMessageArg()), ErrorDisplayType.ERROR_TOAST);
        } else {
            return baseModel.getData();
        }
    }

    /**
     * Stores the new model, first carrying over the held model's query flag when it is non-null so
     * a flag already known persists across reloads; a null argument clears the held model.
     */
    public void setDetails(InteractionDetailsModel details) {
        if (this.details != null && this.details.getQueryFlag() != null && details != null) {
            details.setQueryFlag(this.details.getQueryFlag());
        }
        this.details = details;
    }

    /** The screen's title: the LABEL it was opened with. */
    public String getToolbarTitle() {
        return label;
    }
}
