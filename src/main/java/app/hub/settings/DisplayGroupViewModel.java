/*
 * Loads pages of hub display groups from ApiService for two separate lists, a plain listing and a
 * search, each with its own observer, LiveData and has-more flag. loadGroups and searchGroups
 * build a DisplayList request (limit 25, optional search and offset) and run it on the io
 * scheduler. The reply is unwrapped by parseGroups or parseSearchGroups and delivered on the main
 * thread to groupsObserver or searchObserver. Both flows share the inherited surveyStatus loading
 * state and errorToast stream. A failed request or parse becomes a WrappedException posted to
 * errorToast plus an empty list, so the observer still receives a page.
 */
package app.hub.settings;

import static app.errors.ErrorDisplayType.ERROR_VIEW;
import static app.upload.LoadingState2.LOADING;
import static app.upload.LoadingState2.LOADING_COMPLETED;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.cybenex.base.BaseModel;
import com.cybenex.display.model.DisplayList;
import com.cybenex.display.model.HubDisplayGroup;
import com.cybenex.preferences.NewPreferenceHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

import app.base.InteractionViewModel;
import app.errors.MessageException;
import app.errors.WrappedException;
import locale.LocaleHelper;
import app.upload.ApiService;
import app.upload.LoadingState2;

import io.reactivex.disposables.Disposable;

import io.reactivex.functions.Function;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class DisplayGroupViewModel extends InteractionViewModel {

    /**
     * Set by parseGroups from the response pagination's next flag; a response without pagination
     * leaves the previous value in place.
     */
    public boolean hasMore;

    /**
     * Same as hasMore but for the search flow, written by parseSearchGroups.
     */
    public boolean hasMoreSearch;

    /**
     * Latest page from loadGroups, set on the main thread by groupsObserver.
     */
    @NonNull
    public MutableLiveData<List<HubDisplayGroup>> groups = new MutableLiveData<>();
    /**
     * Latest page from searchGroups, set by searchObserver, so a search does not overwrite the
     * plain listing.
     */
    @NonNull
    public MutableLiveData<List<HubDisplayGroup>> searchGroups = new MutableLiveData<>();
    @NonNull
    public MutableLiveData<Throwable> groupErrors = new MutableLiveData<>();

    /**
     * Holds the Application passed to the constructor, not the Activity argument.
     */
    public Context activity;

    /**
     * Only the application argument is kept; activity and savedState are passed in by
     * DisplayGroupViewModelFactory but not stored.
     */
    public DisplayGroupViewModel(@NotNull Application application, Activity activity, Bundle savedState) {
        super(application);
        LocaleHelper.setLocale(getApplication(), NewPreferenceHelper.getLanguage(getApplication()));
        this.activity = application;
    }

    /**
     * Exposes the inherited errorToast, which receives a WrappedException marked ERROR_VIEW when a
     * load or search fails.
     */
    @NonNull
    public MutableLiveData<Throwable> getErrors() {
        return errorToast;
    }

    /**
     * Receives each loadGroups result; it calls setValue, so delivery must stay on the main
     * thread, which observeOn(mainThread) in loadGroups provides.
     */
    public Observer<List<HubDisplayGroup>> groupsObserver = new Observer<List<HubDisplayGroup>>() {

        @Override
        public void onSubscribe(Disposable d) {
        }

        @Override
        public void onNext(List<HubDisplayGroup> groups) {
            // Empty lists are published too, so a first page with no rows clears the previous
            // one. The empty list from the error fallback counts as such a page.
            DisplayGroupViewModel.this.groups.setValue(groups);
        }

        // onErrorReturn upstream turns request and parse failures into an empty list, so those do
        // not arrive here; this only logs.
        @Override
        public void onError(Throwable e) {
            logMessage(String.format("Class name : %1$s, %2$s", DisplayGroupViewModel.class.getName(), e.getMessage()));

        }

        @Override
        public void onComplete() {
        }
    };


    /**
     * Fetches one page with limit 25. The offset argument only decides whether the loading state
     * is shown; the page requested comes from the "offset" entry in params, which must be an
     * Integer or the cast throws ClassCastException. Example: offset 0 with params offset 0 shows
     * LOADING and asks for the first page; offset 25 with params offset 25 asks for the next page
     * without LOADING.
     */
    public void loadGroups(int offset, HashMap<String, Object> params) {

        DisplayList displayList = new DisplayList();
        displayList.setLimit(25);

        // A missing "search" key and a null value are treated alike; any other value is sent as
        // its toString().
        if (params.get("search") != null) {
            displayList.setSearch(Objects.requireNonNull(params.get("search")).toString());
        }

        if (params.get("offset") != null) {
            displayList.setOffset((Integer) params.get("offset"));
        }

        // Hooks run in order: onGroupsLoadStart on subscription, parseGroups on each reply,
        // onGroupsLoadComplete when the request stream terminates. They sit above subscribeOn(io)
        // and observeOn(mainThread), so they are not moved to the main thread, which is why they
        // use postValue.
        ApiService.getInstance()
                .getHubDisplayGroups(displayList)
                .doOnSubscribe(disposable -> onGroupsLoadStart(offset, disposable))
                .doOnTerminate(this::onGroupsLoadComplete)
                .map(this::parseGroups)
                .onErrorReturn(new Function<Throwable, List<HubDisplayGroup>>() {
                    @Override
                    public List<HubDisplayGroup> apply(Throwable throwable) throws Exception {

                        WrappedException exception = new WrappedException(throwable, ERROR_VIEW);

                        // postValue because this runs before the switch to the main thread; the
                        // empty list returned next still reaches groupsObserver.
                        errorToast.postValue(exception);
                        return new ArrayList<>();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(groupsObserver);
    }

    @NonNull
    public MutableLiveData<List<HubDisplayGroup>> getGroups() {
        return groups;
    }

    /**
     * Same role as groupsObserver for searchGroups results, feeding searchGroups instead of
     * groups.
     */
    public Observer<List<HubDisplayGroup>> searchObserver = new Observer<List<HubDisplayGroup>>() {

        @Override
        public void onSubscribe(Disposable d) {
        }

        @Override
        public void onNext(List<HubDisplayGroup> groups) {
            searchGroups.setValue(groups);
        }

        @Override
        public void onError(Throwable e) {
            logMessage(String.format("Class name : %1$s, %2$s", DisplayGroupViewModel.class.getName(), e.getMessage()));

        }

        @Override
        public void onComplete() {
        }
    };

    /**
     * Mirrors loadGroups against the same getHubDisplayGroups endpoint; only the hooks, parser and
     * observer differ, so results land in searchGroups and hasMoreSearch. The same Integer rule
     * applies to the "offset" entry.
     */
    public void searchGroups(int offset, HashMap<String, Object> params) {

        DisplayList displayList = new DisplayList();
        displayList.setLimit(25);

        if (params.get("search") != null) {
            displayList.setSearch(Objects.requireNonNull(params.get("search")).toString());
        }

        if (params.get("offset") != null) {
            displayList.setOffset((Integer) params.get("offset"));
        }

        ApiService.getInstance()
                .getHubDisplayGroups(displayList)
                .doOnSubscribe(disposable -> onSearchLoadStart(offset, disposable))
                .doOnTerminate(this::onSearchLoadComplete)
                .map(this::parseSearchGroups)
                .onErrorReturn(new Function<Throwable, List<HubDisplayGroup>>() {
                    @Override
                    public List<HubDisplayGroup> apply(Throwable throwable) throws Exception {

                        WrappedException exception = new WrappedException(throwable, ERROR_VIEW);

                        errorToast.postValue(exception);
                        return new ArrayList<>();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(searchObserver);
    }

    @NonNull
    public MutableLiveData<Throwable> getGroupErrors() {
        return groupErrors;
    }

    @NonNull
    public MutableLiveData<List<HubDisplayGroup>> getSearchResults() {
        return searchGroups;
    }

    /**
     * Shows LOADING only for the first page (offset 0), so fetching a further page does not put
     * the screen back into the loading state.
     */
    public final void onGroupsLoadStart(int offset, Disposable disposable) throws Exception {
        if (offset == 0) {
            surveyStatus.postValue(LOADING);
        }

    }

    public final void onGroupsLoadComplete() throws Exception {
        surveyStatus.postValue(LOADING_COMPLETED);
    }

    /**
     * Same first-page rule as onGroupsLoadStart. Loads and searches post to the one surveyStatus,
     * so whichever ends first sets LOADING_COMPLETED.
     */
    public final void onSearchLoadStart(int offset, Disposable disposable) throws Exception {
        if (offset == 0) {
            surveyStatus.postValue(LOADING);
        }

    }

    public final void onSearchLoadComplete() throws Exception {

        surveyStatus.postValue(LOADING_COMPLETED);
    }

    @NonNull
    public MutableLiveData<LoadingState2> getLoadingState() {
        return surveyStatus;
    }

    public boolean getHasMore() {
        return hasMore;
    }

    public boolean getHasMoreSearch() {
        return hasMoreSearch;
    }

    /**
     * Turns a reply into the page list, or throws so onErrorReturn reports it. An unsuccessful
     * reply becomes a MessageException whose text is the common empty-list message filled with the
     * group label, shown in the error view.
     */
    private List<HubDisplayGroup> parseGroups(BaseModel<List<HubDisplayGroup>> groups) throws Exception {
        if (!groups.isSuccess()) {
            String message = getApplication().getResources().getString(app.helpers.StringIds.empty_list_message_common, getApplication().getResources().getString(app.helpers.StringIds.group));
            throw new MessageException(message, ERROR_VIEW);
        } else {
            if (groups.getPagination() != null)
                hasMore = groups.getPagination().getNext();
            return groups.getData();
        }
    }

    /**
     * Like parseGroups, but uses the empty-search message and updates hasMoreSearch.
     */
    public final List<HubDisplayGroup> parseSearchGroups(BaseModel<List<HubDisplayGroup>> groups) throws Exception {
        if (!groups.isSuccess()) {
            String message = getApplication().getResources().getString(app.helpers.StringIds.empty_search_common, getApplication().getResources().getString(app.helpers.StringIds.group));
            throw new MessageException(message, ERROR_VIEW);
        } else {
            if (groups.getPagination() != null)
                hasMoreSearch = groups.getPagination().getNext();
            return groups.getData();
        }
    }
}
