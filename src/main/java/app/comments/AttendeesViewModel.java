/*
 * Loads one page of event attendees from the API and exposes the attendees, a loading state and
 * errors to the UI through LiveData. loadAttendees sends the request on the io scheduler. It posts
 * the inherited loading state when the stream is subscribed and clears it when the stream ends.
 * parseAttendees then turns the response into a list. A failed call or an unsuccessful response is
 * wrapped, posted to the inherited error LiveData and replaced with an empty list, which the
 * observer drops, so this class posts only non-empty pages to the attendee LiveData.
 */
package app.comments;

import app.base.InteractionViewModel;

import android.app.Application;

import androidx.lifecycle.MutableLiveData;

import com.cybenex.base.BaseModel;
import com.cybenex.content.new_models.Attendee;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.disposables.Disposable;

import app.upload.ApiService;
import app.upload.LoadingState2;

import app.errors.MessageException;
import app.errors.ErrorDisplayType;
import app.errors.WrappedException;

import app.helpers.StringIds;

import io.reactivex.Observer;

import io.reactivex.functions.Function;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class AttendeesViewModel extends InteractionViewModel {
    public MutableLiveData<List<Attendee>> attendees = new MutableLiveData<>();
    /**
     * Copied from the pagination next flag of the last successful response, so a failed request
     * leaves the previous value in place.
     */
    public boolean hasMore;

    public AttendeesViewModel(Application application) {
        super(application);
    }

    public Observer<List<Attendee>> attendeesObserver = new Observer<List<Attendee>>() {
        @Override
        public void onSubscribe(Disposable d) {

        }

        @Override
        public void onNext(List<Attendee> attendees) {
            // onErrorReturn also emits an empty list after a failure, so this check keeps a failed
            // or empty page from replacing attendees already posted; for example, an empty page 2
            // leaves page 1's list in the LiveData.
            if (!attendees.isEmpty()) {
                getAttendeesLiveData(AttendeesViewModel.this).postValue(attendees);
            }
        }

        @Override
        public void onError(Throwable e) {
            // Upstream failures are already turned into an empty list by onErrorReturn, so this
            // handles failures that escape that fallback.
            logThrowable(e);
        }

        @Override
        public void onComplete() {

        }
    };

    public MutableLiveData<List<Attendee>> getAttendees() {
        return attendees;
    }

    public MutableLiveData<Throwable> getError() {
        return errorToast;
    }

    /**
     * doFinally runs after completion, error or disposal, so the loading state posted by
     * showLoading is cleared whichever way the request ends.
     */
    public void loadAttendees(int eventId, int dateId, final int page) {
        ApiService.getInstance().getEventAttendees(eventId, dateId, page)
                .doOnSubscribe(disposable -> showLoading(disposable))
                .doFinally(() -> hideLoading())
                .map(response -> parseAttendees(response))
                .onErrorReturn(new Function<Throwable, List<Attendee>>() {
                    @Override
                    public List<Attendee> apply(Throwable throwable) throws Exception {
                        WrappedException error = new WrappedException(throwable, ErrorDisplayType.ERROR_VIEW);
                        getErrorLiveData(AttendeesViewModel.this).postValue(error);
                        return new ArrayList<>();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(attendeesObserver);
    }

    public MutableLiveData<LoadingState2> getLoadingState() {
        return surveyStatus;
    }

    public boolean hasMore() {
        return hasMore;
    }

    public final void showLoading(Disposable disposable) throws Exception {
        surveyStatus.postValue(LoadingState2.LOADING);
    }

    public final void hideLoading() throws Exception {
        surveyStatus.postValue(LoadingState2.LOADING_COMPLETED);
    }

    /**
     * An unsuccessful response becomes a MessageException whose text fills the empty-message
     * template with the attendees title, and onErrorReturn then wraps it for the error view.
     */
    public final List<Attendee> parseAttendees(BaseModel<List<Attendee>> response) throws Exception {
        if (response.isSuccess()) {
            hasMore = response.getPagination().getNext();
            return response.getData();
        } else {
            String attendeesTitle = getApplication().getResources().getString(StringIds.title_attendees);
            throw new MessageException(getApplication().getResources().getString(StringIds.empty_message, attendeesTitle), ErrorDisplayType.ERROR_VIEW);
        }
    }

    /**
     * Returns the same LiveData as getAttendees; the anonymous observer uses it to reach the
     * enclosing instance.
     */
    public static MutableLiveData<List<Attendee>> getAttendeesLiveData(AttendeesViewModel model) {
        return model.attendees;
    }

    public static MutableLiveData<Throwable> getErrorLiveData(AttendeesViewModel model) {
        return model.errorToast;
    }
}
