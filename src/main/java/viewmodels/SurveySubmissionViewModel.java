/*
 * Loads a survey's submissions and sends approve-or-deny status updates through ApiService, using
 * survey details read from the arguments Bundle. Each request runs on an io thread and posts
 * LOADING and then LOADING_COMPLETED to the inherited surveyStatus. It applies the saved language,
 * parses the BaseModel response and delivers the result on the main thread to submissionsObserver
 * or approvalObserver. Failures are wrapped, posted to errorToast and replaced with an empty
 * result. Both observers register their subscriptions with the static DisposableRegistry, which
 * onCleared clears.
 */
package viewmodels;

import app.base.InteractionViewModel;

import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;

import com.cybenex.base.BaseModel;
import com.cybenex.interactions.NewInteraction.models.InteractionDetailsModel;
import com.cybenex.interactions.NewInteraction.models.StatusRequestBody;
import com.cybenex.interactions.NewInteraction.models.SubmissionModel;
import com.cybenex.interactions.NewInteraction.models.SurveySubmissionApprovalVO;
import com.cybenex.preferences.NewPreferenceHelper;
import com.cybenex.util.Utilities;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import disposables.DisposableRegistry;

import io.reactivex.disposables.Disposable;

import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import app.upload.ApiService;
import app.upload.LoadingState;
import app.upload.LoadingState2;

import app.errors.DownloadException;
import app.errors.ErrorDisplayType;
import app.errors.WrappedException;

import app.helpers.StringIds;

import locale.LocaleHelper;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class SurveySubmissionViewModel extends InteractionViewModel {
    public MutableLiveData<List<SubmissionModel>> submissions = new MutableLiveData<>();
    public MutableLiveData<SurveySubmissionApprovalVO> approval = new MutableLiveData<>();
    /**
     * Null when the arguments hold no survey_details parcelable; getSurveyId and getSurveyTitle
     * handle that case.
     */
    public InteractionDetailsModel details;

    public MutableLiveData<LoadingState> statusUpdates = new MutableLiveData<>();
    /**
     * Changed only through setCurrentPage, and no request in this class reads it.
     */
    public int currentPage = 0;
    /**
     * Written by parseSubmissions from response pagination, and keeps its last value when a
     * response has no pagination.
     */
    public boolean hasMoreSubmissions;

    public SurveySubmissionViewModel(Application application, Bundle arguments) {
        super(application);

        // arguments must not be null, but a missing key only leaves details null.
        details = arguments.getParcelable("survey_details");
    }

    public MutableLiveData<SurveySubmissionApprovalVO> getApproval() {
        return approval;
    }

    public MutableLiveData<Throwable> getError() {
        return errorToast;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    /**
     * Returns the inherited surveyStatus that every request here posts to, not the statusUpdates
     * field.
     */
    public MutableLiveData<LoadingState2> getStatusUpdates() {
        return surveyStatus;
    }

    public MutableLiveData<List<SubmissionModel>> getSubmissions() {
        return submissions;
    }

    /**
     * Falls back to -1 when details is null or its id is 0 or less. For example, id 0 gives -1,
     * and that -1 is then sent by the fetch and update requests.
     */
    public int getSurveyId() {
        return details != null && details.getId() > 0 ? details.getId() : -1;
    }

    /**
     * Returns an empty string when details is null or its title is null or empty.
     */
    public String getSurveyTitle() {
        return details != null && !TextUtils.isEmpty(details.getTitle()) ?
                details.getTitle() : "";
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public Observer<List<SubmissionModel>> submissionsObserver = new Observer<List<SubmissionModel>>() {
        @Override
        public void onSubscribe(Disposable disposable) {
            // Subscriptions go to the static DisposableRegistry, and onCleared clears it.
            DisposableRegistry.add(disposable);
        }

        @Override
        public void onNext(List<SubmissionModel> submissions) {
            // Empty lists, such as the failure fallback, are not posted, so submissions keeps the
            // last loaded list.
            if (!submissions.isEmpty()) {
                SurveySubmissionViewModel.this.submissions.postValue(submissions);
            }
        }

        @Override
        public void onError(Throwable throwable) {
            // onErrorReturn already replaces upstream failures, so only failures past that step
            // reach this point.
            logThrowable(throwable);
        }

        @Override
        public void onComplete() {
        }
    };

    /**
     * Sets the locale from the saved language first, so the error text below is read in that
     * language. Only a successful response with non-null, non-empty data returns. Every other case
     * throws a DownloadException built from empty_message and the lowercased submissions title.
     */
    private List<SubmissionModel> parseSubmissions(BaseModel<List<SubmissionModel>> submissions)
            throws Exception {
        LocaleHelper.setLocale(getApplication(), NewPreferenceHelper.getLanguage(getApplication()));
        if (submissions.isSuccess()) {
            if (submissions.getPagination() != null) {
                // Updated before the data check, so a successful but empty page still changes the
                // flag before it throws.
                this.hasMoreSubmissions = submissions.getPagination().getNext();
            }
            if (submissions.getData() != null && !submissions.getData().isEmpty()) {
                return submissions.getData();
            }
        }


        throw new DownloadException(getApplication().getResources().getString(StringIds.empty_message,
                getApplication().getResources().getString(StringIds.title_submissions).toLowerCase()),
                ErrorDisplayType.ERROR_VIEW);
    }

    /**
     * Unlike the department and location view models, this posts LOADING on every call, with no
     * page check, and LOADING_COMPLETED when the stream ends.
     */
    public void fetchSubmissions(Map<String, String> queryMap) {
        ApiService.getInstance().getInteractionSubmissions(getSurveyId(), queryMap)
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        surveyStatus.postValue(LoadingState2.LOADING);
                    }
                })
                .doFinally(new Action() {
                    @Override
                    public void run() throws Exception {
                        surveyStatus.postValue(LoadingState2.LOADING_COMPLETED);
                    }
                })
                .map(submissions -> parseSubmissions(submissions))
                .onErrorReturn(new Function<Throwable, List<SubmissionModel>>() {
                    @Override
                    public List<SubmissionModel> apply(Throwable throwable) throws Exception {
                        // Wraps any failure as ERROR_VIEW, including the DownloadException thrown
                        // for an empty page. It returns an empty list, which the observer then
                        // ignores.
                        WrappedException ex = new WrappedException(throwable, ErrorDisplayType.ERROR_VIEW);
                        errorToast.postValue(ex);
                        return new ArrayList<>();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(submissionsObserver);
    }

    /**
     * Same chain as fetchSubmissions, but the request also carries the user id from
     * NewPreferenceHelper. Results land in the same submissions LiveData, so the two calls
     * overwrite each other.
     */
    public void fetchSubmissionsByFilter(Map<String, String> queryMap) {
        ApiService.getInstance().getUserInteractionSubmission(getSurveyId(), NewPreferenceHelper.getUserId(), queryMap)
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        surveyStatus.postValue(LoadingState2.LOADING);
                    }
                })
                .doFinally(new Action() {
                    @Override
                    public void run() throws Exception {
                        surveyStatus.postValue(LoadingState2.LOADING_COMPLETED);
                    }
                })
                .map(submissions -> parseSubmissions(submissions))
                .onErrorReturn(new Function<Throwable, List<SubmissionModel>>() {
                    @Override
                    public List<SubmissionModel> apply(Throwable throwable) throws Exception {
                        WrappedException ex = new WrappedException(throwable, ErrorDisplayType.ERROR_VIEW);
                        errorToast.postValue(ex);
                        return new ArrayList<>();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(submissionsObserver);
    }

    public boolean isHasMoreSubmissions() {
        return hasMoreSubmissions;
    }

    /**
     * getSurveyId is sent first and the submissionId argument second. The status travels in the
     * request body.
     */
    public void updateStatus(int submissionId, int status) {
        StatusRequestBody body = new StatusRequestBody();
        body.setStatus(status);

        // Runs through the same loading hooks and io-to-main threading as the submission fetches,
        // with parseApproval as the check.
        ApiService.getInstance().submitApprovalOrDeny(getSurveyId(), submissionId, body)
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        surveyStatus.postValue(LoadingState2.LOADING);
                    }
                })
                .doFinally(new Action() {
                    @Override
                    public void run() throws Exception {
                        surveyStatus.postValue(LoadingState2.LOADING_COMPLETED);
                    }
                })
                .map(response -> parseApproval(response))
                .onErrorReturn(new Function<Throwable, SurveySubmissionApprovalVO>() {
                    @Override
                    public SurveySubmissionApprovalVO apply(Throwable throwable) throws Exception {
                        WrappedException ex = new WrappedException(throwable, ErrorDisplayType.ERROR_VIEW);
                        errorToast.postValue(ex);
                        // The fallback is a new non-null SurveySubmissionApprovalVO, so
                        // approvalObserver posts it to approval even after a failure. Observers of
                        // approval then see an empty object alongside the errorToast post.
                        return new SurveySubmissionApprovalVO();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(approvalObserver);
    }

    /**
     * Applies the saved locale, then requires isSuccess and non-null data. Otherwise it throws a
     * DownloadException with the lowercased something_went_wrong text and the ERROR_TOAST type,
     * which the fallback in updateStatus then wraps with ERROR_VIEW.
     */
    public final SurveySubmissionApprovalVO parseApproval(BaseModel<SurveySubmissionApprovalVO> model)
            throws Exception {
        LocaleHelper.setLocale(getApplication(), NewPreferenceHelper.getLanguage(getApplication()));
        if (!model.isSuccess() || model.getData() == null) {
            throw new DownloadException(getApplication().getResources().getString(StringIds.something_went_wrong)
                    .toLowerCase(), ErrorDisplayType.ERROR_TOAST);
        }
        return model.getData();
    }

    public Observer<SurveySubmissionApprovalVO> approvalObserver = new Observer<SurveySubmissionApprovalVO>() {
        @Override
        public void onSubscribe(Disposable disposable) {
            DisposableRegistry.add(disposable);
        }

        @Override
        public void onNext(SurveySubmissionApprovalVO approved) {
            if (approved != null) {
                approval.postValue(approved);
            }
        }

        @Override
        public void onError(Throwable throwable) {
            logThrowable(throwable);
        }

        @Override
        public void onComplete() {
        }
    };

    @Override
    public void onCleared() {
        // Calls super first, then clears the DisposableRegistry that both observers add their
        // subscriptions to.
        super.onCleared();
        DisposableRegistry.clear();
        Utilities.logDebug("Clear", "API call cleared");
    }
}
