/*
 * Loads interaction details from the API and exposes the result, loading state and errors through
 * LiveData for the screens that observe it. Both loaders post a loading state on subscribe and a
 * completed state when the stream ends. They unwrap the response through extractDetails and send
 * failures to errorToast as a WrappedException before handing the stream to the single shared
 * interactionObserver. That observer registers each request in disposables, so clearing the view
 * model disposes requests still in flight. resultKey carries a caller-supplied key that is stamped
 * onto the loaded details.
 */
package app.base;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.functions.Action;
import io.reactivex.android.schedulers.AndroidSchedulers;
import android.app.Application;
import android.text.TextUtils;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.cybenex.base.BaseModel;
import com.cybenex.interactions.NewInteraction.models.InteractionDetailsModel;
import com.cybenex.util.Utilities;

import io.reactivex.Observer;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import app.helpers.StringIds;

import io.reactivex.functions.Function;

import app.upload.ApiService;
import app.upload.LoadingState2;

import app.errors.ErrorDisplayType;
import app.errors.MessageException;
import app.errors.WrappedException;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

public class InteractionViewModel extends AndroidViewModel {

    public MutableLiveData<LoadingState2> surveyStatus = new MutableLiveData<>();
    public final MutableLiveData<Boolean> loading = new MutableLiveData<>();
    public MutableLiveData<LoadingState2> successStatus = new MutableLiveData<>();
    public MutableLiveData<LoadingState2> completedStatus = new MutableLiveData<>();
    public MutableLiveData<Throwable> errorToast = new MutableLiveData<>();
    public MutableLiveData<Throwable> errorDialog = new MutableLiveData<>();
    public MutableLiveData<Throwable> errorMessage = new MutableLiveData<>();
    /**
     * Set by loadSurvey and read by loadSurveyById; an empty value means no key is stamped on the
     * details.
     */
    public String resultKey = "";
    public MutableLiveData<InteractionDetailsModel> interactionDetails = new MutableLiveData<>();

    /** Requests of this view model and its subclasses, cleared with it. */
    protected final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * One instance serves every request, so results from overlapping loads all land in
     * interactionDetails in the order they arrive.
     */
    public Observer<InteractionDetailsModel> interactionObserver = new Observer<InteractionDetailsModel>() {
        @Override
        public void onSubscribe(Disposable d) {
            disposables.add(d);
        }

        @Override
        public void onNext(InteractionDetailsModel value) {
            if (value != null) {
                // postValue lets this run off the main thread; if several values are posted before
                // the main thread handles them, observers see only the last.
                interactionDetails.postValue(value);
            }
        }

        @Override
        public void onError(Throwable e) {
            // Errors reaching the observer are only logged, not posted to any of the error
            // LiveData fields.
            logThrowable(e);
        }

        @Override
        public void onComplete() {

        }
    };

    public InteractionViewModel(Application application) {
        super(application);
    }

    @Override
    protected void onCleared() {
        // clear disposes the collected requests but leaves the container usable, unlike dispose.
        disposables.clear();
        super.onCleared();
    }

    /**
     * Static logger; a null or empty message is replaced by a generic text.
     */
    public static void logMessage(String message) {
        try {
            if (!TextUtils.isEmpty(message)) {
                Utilities.e("Solve this Exception", message);
            } else {
                Utilities.e("Solve this Exception", "Exception occur");
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    private String emptyMessageArg() {
        return "   ";
    }

    /**
     * An unsuccessful response and a successful one without data both raise the same
     * MessageException built from the empty_message string; a null or empty key leaves the model's
     * result key unchanged.
     */
    private InteractionDetailsModel extractDetails(BaseModel<InteractionDetailsModel> model, String key) throws Exception {
        if (!model.isSuccess()) {
            String errorMessage = getApplication().getResources().getString(StringIds.empty_message, emptyMessageArg());
            throw new MessageException(errorMessage);
        }
        if (model.getData() == null) {
            String errorMessage = getApplication().getResources().getString(StringIds.empty_message, emptyMessageArg());
            throw new MessageException(errorMessage);
        }

        if (key != null && !key.equalsIgnoreCase("")) {
            model.getData().setResultKey(key);
        }

        return model.getData();
    }

    public void logThrowable(Throwable throwable) {
        try {
            // Reports the class and line of the top stack frame; a throwable with an empty stack
            // trace makes the array access throw, and the catch prints that instead.
            if (!TextUtils.isEmpty(throwable.getMessage())) {
                Utilities.e("Solve this Exception",
                        String.format(Locale.getDefault(), "Class name : %1$s, Line No: %2$d, Exception : %3$s",
                                throwable.getStackTrace()[0].getClassName(),
                                throwable.getStackTrace()[0].getLineNumber(),
                                throwable.getMessage()));
            } else
                Utilities.e("Solve this Exception", "Exception occur");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void loadSurveyById(int id) {

        // Copied now so a later change to resultKey does not alter the key applied to this
        // request's result.
        final String key = resultKey;
        ApiService.getInstance()
                .getInteractionsDetailsFilter(
                        id, new HashMap<>()
                )
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        surveyStatus.postValue(LoadingState2.SURVEY_LOADING);
                    }
                })
                .doFinally(new Action() {
                    @Override
                    public void run() throws Exception {
                        // doFinally posts completion after success, error or disposal alike.
                        surveyStatus.postValue(LoadingState2.SURVEY_LOADING_COMPLETED);
                    }
                })
                .map(
                        model -> extractDetails(model, key)
                )
                .onErrorReturn(new Function<Throwable, InteractionDetailsModel>() {
                    @Override
                    public InteractionDetailsModel apply(Throwable throwable) throws Exception {
                        // Failures from the API call or from extractDetails are wrapped for toast
                        // display and posted to errorToast.
                        WrappedException wrappedException = new WrappedException(throwable, ErrorDisplayType.ERROR_TOAST);
                        errorToast.postValue(wrappedException);
                        return null;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(interactionObserver)
        ;
    }

    public void loadSurvey(String id, java.util.Map<String, String> details, String key) {

        // Stored so a later loadSurveyById reuses this key; the map below uses the parameter
        // directly.
        resultKey = key;
        ApiService.getInstance()
                .getInteractionsDetailsByUuid(
                        id, details
                )
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        surveyStatus.postValue(LoadingState2.SURVEY_LOADING);
                    }
                })
                .doFinally(new Action() {
                    @Override
                    public void run() throws Exception {
                        surveyStatus.postValue(LoadingState2.SURVEY_LOADING_COMPLETED);
                    }
                })
                .map(
                        model -> extractDetails(model, key)
                )
                .onErrorReturn(new Function<Throwable, InteractionDetailsModel>() {
                    @Override
                    public InteractionDetailsModel apply(Throwable throwable) throws Exception {
                        WrappedException wrappedException = new WrappedException(throwable, ErrorDisplayType.ERROR_TOAST);
                        errorToast.postValue(wrappedException);
                        return null;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(interactionObserver)
        ;
    }

    public MutableLiveData<InteractionDetailsModel> getInteractionDetails() {
        return interactionDetails;
    }

    public MutableLiveData<Boolean> getLoading() {
        return loading;
    }

    /** Errors and loading state of the chat view models. */
    public MutableLiveData<Throwable> errorMutableLiveData = new MutableLiveData<>();
    public MutableLiveData<LoadingState2> statusMutableLiveData = new MutableLiveData<>();

    /** The application, as the chat view models name it. */
    public android.content.Context getAppContext() {
        return getApplication();
    }
}
