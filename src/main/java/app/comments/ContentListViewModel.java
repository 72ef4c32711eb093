/*
 * Fetches calendar content for a date range and exposes it to a screen as LiveData, along with
 * loading and error signals. loadContents builds a query map and runs the request on the io
 * scheduler. While it runs, the inherited surveyStatus switches between two loading states. Any
 * failure, including a successful but empty reply, becomes an empty list plus a wrapped error on
 * errorToast, and contentListErrorObserver then posts that list to contentListLiveData.
 * contentListObserver also posts the list, then groups the contents by day of month into a
 * per-month map published on monthlyContentLiveData.
 */
package app.comments;

import app.base.InteractionViewModel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.cybenex.base.BaseModel;
import com.cybenex.content.new_models.Content;
import com.cybenex.preferences.NewPreferenceHelper;

import java.time.YearMonth;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.upload.ApiService;
import app.upload.LoadingState2;

import app.errors.ErrorDisplayType;
import app.errors.ValidationException;
import app.errors.WrappedException;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import disposables.DisposableRegistry;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import app.utils.ContentDateKeys;
import locale.LocaleHelper;

public class ContentListViewModel extends InteractionViewModel {

    /**
     * Maps a month to that month's day-keyed groups; contentListObserver reads the current value
     * back as the base for its next grouping.
     */
    private MutableLiveData<HashMap<YearMonth, HashMap<String, List<Content>>>> monthlyContentLiveData;
    private MutableLiveData<List<Content>> contentListLiveData;
    /**
     * Key under which contentListObserver stores each new day grouping.
     */
    private YearMonth currentMonth;
    /**
     * Working month map; it is replaced by the LiveData's current value whenever that value is
     * non-empty.
     */
    private HashMap<YearMonth, HashMap<String, List<Content>>> contentsByMonth;

    public ContentListViewModel(@NonNull Application application) {
        super(application);
        monthlyContentLiveData = new MutableLiveData<>();
        contentListLiveData = new MutableLiveData<>();
        contentsByMonth = new HashMap<>();
        // Applies the language stored in preferences to the Application as soon as the model is
        // created.
        LocaleHelper.setLocale(getApplication(), NewPreferenceHelper.getLanguage(getApplication()));
    }

    /**
     * A filter of -1 and a userId of 0 mean no constraint and are left out of the query: filter 3
     * with userId 12 sends {filter=3, userId=12}, while -1 with 0 sends an empty map.
     */
    public void loadContents(String startDate, String endDate, int filter, int userId) {
        HashMap<String, String> queries = new HashMap<>();
        if (filter != -1) queries.put("filter", String.valueOf(filter));
        if (userId != 0) queries.put("userId", String.valueOf(userId));
        ApiService.getInstance().getCalendarEvents(true,startDate,endDate,queries)
                .doOnSubscribe(disposable -> showCircularLoading(disposable))
                .doFinally(() -> hideCircularLoading())
                .map(baseModel -> parseContentList(baseModel))
                .onErrorReturn(new Function<Throwable, List<Content>>() {
                    @Override
                    public List<Content> apply(Throwable throwable) throws Exception {
                        WrappedException wrappedException =
                                new WrappedException(throwable, ErrorDisplayType.ERROR_VIEW);
                        errorToast.postValue(wrappedException);
                        return new ArrayList<>();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(contentListErrorObserver);
    }

    public MutableLiveData<List<Content>> getContentList() {
        return contentListLiveData;
    }

    /**
     * Exposes the inherited surveyStatus, which carries CIRCULAR_LOADING and
     * CIRCULAR_LOADING_COMPLETED from loadContents.
     */
    public MutableLiveData<LoadingState2> getLoadingStateLiveData() {
        return surveyStatus;
    }

    /**
     * Besides posting the raw list, groups it by day into the month map; an empty list posts
     * nothing at all.
     */
    Observer<List<Content>> contentListObserver = new Observer<List<Content>>() {
        @Override
        public void onSubscribe(Disposable d) {
            DisposableRegistry.add(d);
        }

        @Override
        public void onNext(List<Content> contents) {
            if (!contents.isEmpty()) {
                contentListLiveData.postValue(contents);
                HashMap<YearMonth, HashMap<String, List<Content>>> newContentsByMonthMap = new HashMap<>();

                // Starts from the month map already published, so months grouped earlier stay
                // alongside the one added now.
                if (monthlyContentLiveData != null && monthlyContentLiveData.getValue() != null)
                    if (monthlyContentLiveData.getValue().size() > 0)
                        contentsByMonth = monthlyContentLiveData.getValue();

                // Group the contents by their day of month
                HashMap<String, List<Content>> contentsByDay = new HashMap<>();

                for (Content content : contents) {
                    List<Content> dailyContents = new ArrayList<>();
                    // Contents sharing a key collect in one list in arrival order: two contents
                    // keyed "5" and one keyed "9" give {"5": [a, b], "9": [c]}.
                    String dateKey = ContentDateKeys.formatDate(content.getStartDate(), "d");

                    if (dateKey != null) {
                        // An existing list for the key is reused only when it is non-empty;
                        // otherwise the fresh list created above starts the group.
                        if (contentsByDay.size() > 0)
                            if (contentsByDay.get(dateKey) != null)
                                if (contentsByDay.get(dateKey).size() > 0)
                                    dailyContents = contentsByDay.get(dateKey);
                    }

                    dailyContents.add(content);
                    contentsByDay.put(dateKey, dailyContents);
                }
                // Replaces any grouping stored earlier under currentMonth rather than merging its
                // day lists.
                contentsByMonth.put(currentMonth, contentsByDay);
                monthlyContentLiveData.postValue(contentsByMonth);
            }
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
     * Used by loadContents; it posts whatever list arrives, including the empty fallback from
     * onErrorReturn, without grouping.
     */
    Observer<List<Content>> contentListErrorObserver = new Observer<List<Content>>() {
        @Override
        public void onSubscribe(Disposable d) {
            // Hands the subscription to DisposableRegistry.
            DisposableRegistry.add(d);
        }

        @Override
        public void onNext(List<Content> contents) {

            contentListLiveData.postValue(contents);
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
     * Its signature fits doOnSubscribe; it runs once when loadContents subscribes.
     */
    private void showCircularLoading(Disposable disposable) throws Exception {
        surveyStatus.postValue(LoadingState2.CIRCULAR_LOADING);
    }

    /**
     * Runs through doFinally once the chain terminates or is disposed, so the completed state
     * follows success and failure alike.
     */
    private void hideCircularLoading() throws Exception {
        surveyStatus.postValue(LoadingState2.CIRCULAR_LOADING_COMPLETED);
    }

    /**
     * Returns the server data only when the reply is successful and holds at least one item;
     * otherwise it throws, and onErrorReturn turns that into an empty list and an error post.
     */
    private List<Content> parseContentList(BaseModel<List<Content>> model) throws Exception {
        // Reapplies the stored language on every response, before the data moves on to the
        // observer.
        LocaleHelper.setLocale(getApplication(), NewPreferenceHelper.getLanguage(getApplication()));
        if (model.isSuccess() && model.getData() != null && !model.getData().isEmpty())
            return model.getData();

        throw new ValidationException("");
    }
}
