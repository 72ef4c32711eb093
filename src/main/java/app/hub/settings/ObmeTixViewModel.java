/*
 * Pages through hub display settings in two independent flows: a plain listing and a search. Both
 * fetch with ApiService.getDisplaySettings using a DisplayList request capped at 25 items. Each
 * flow builds the request from the "search" and "offset" entries of a map, posts LOADING only for
 * offset 0, and parses the BaseModel on the io scheduler. It then hands a non-empty list to its
 * own observer and LiveData on the main thread. The parse step copies the pagination next flag
 * into hasMoreSettings or hasMoreSearchResults. Failures from both flows go to the inherited
 * errorToast as ERROR_VIEW errors, and the loading state lives in the inherited surveyStatus.
 */
package app.hub.settings;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import androidx.lifecycle.MutableLiveData;

import com.cybenex.base.BaseModel;
import com.cybenex.display.model.DisplayList;
import com.cybenex.display.model.HubDisplaySetting;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.base.InteractionViewModel;
import app.errors.ErrorDisplayType;
import app.errors.MessageException;
import app.errors.WrappedException;
import app.helpers.StringIds;
import app.upload.ApiService;
import app.upload.LoadingState2;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class ObmeTixViewModel extends InteractionViewModel {
    /**
     * This holds the activity's application context, not the Activity passed to the constructor.
     */
    public Context activity;
    public MutableLiveData<List<HubDisplaySetting>> settingsLiveData = new MutableLiveData<>();
    public MutableLiveData<List<HubDisplaySetting>> searchLiveData = new MutableLiveData<>();
    public MutableLiveData<Throwable> errorLiveData = new MutableLiveData<>();
    /**
     * Set from the pagination next flag of the last successful settings response. It is left
     * unchanged when that response has no pagination, and it is false until the first such
     * response.
     */
    public boolean hasMoreSettings;
    /**
     * The search counterpart of hasMoreSettings, written only by parseSearchSettings.
     */
    public boolean hasMoreSearchResults;

    public ObmeTixViewModel(Application application, Activity activity, Bundle bundle) {
        super(application);
        // Only the application context is kept, so this view model holds no reference to the
        // Activity.
        this.activity = activity.getApplicationContext();
    }

    /**
     * Returns the inherited errorToast, where loadSettings and searchSettings both post their
     * failures.
     */
    public MutableLiveData<Throwable> getErrorLiveData() {
        return errorToast;
    }

    public MutableLiveData<List<HubDisplaySetting>> getSettingsLiveData() {
        return settingsLiveData;
    }

    public MutableLiveData<Throwable> getSearchErrorLiveData() {
        return errorLiveData;
    }

    public MutableLiveData<List<HubDisplaySetting>> getSearchLiveData() {
        return searchLiveData;
    }

    public MutableLiveData<LoadingState2> getLoadingState() {
        return surveyStatus;
    }

    public boolean hasMoreSettings() {
        return hasMoreSettings;
    }

    public boolean hasMoreSearchResults() {
        return hasMoreSearchResults;
    }

    /**
     * The offset argument only decides whether LOADING is posted. The offset sent to the server
     * comes from the map's "offset" entry. For example, loadSettings(25, map with offset 25) sends
     * limit 25 and offset 25 without posting LOADING.
     */
    public void loadSettings(int offset, HashMap<String, Object> map) {
        DisplayList list = new DisplayList();
        list.setLimit(25);
        if (map.get("search") != null) {
            // Any non-null value is sent as its toString() text, so a non-String search value is
            // converted rather than rejected.
            list.setSearch(map.get("search").toString());
        }
        if (map.get("offset") != null) {
            // This is an unboxing cast, so an "offset" value that is not an Integer, such as a
            // Long, throws ClassCastException here on the caller's thread, before any request
            // starts.
            list.setOffset((int) map.get("offset"));
        }
        // doFinally posts LOADING_COMPLETED for every request, including later pages where LOADING
        // was never posted.
        ApiService.getInstance().getDisplaySettings(list)
                .doOnSubscribe((Disposable disposable) -> onSettingsLoadStart(offset, disposable))
                .doFinally(() -> onSettingsLoadComplete())
                .map(model -> parseSettings(model))
                .onErrorReturn((error) -> {
                    // Errors from the request or from parseSettings become an ERROR_VIEW error on
                    // errorToast. The stream then continues with an empty list, which
                    // settingsObserver ignores.
                    WrappedException wrappedException = new WrappedException(error, ErrorDisplayType.ERROR_VIEW);
                    errorToast.postValue(wrappedException);
                    return new ArrayList<>();
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(settingsObserver);
    }

    /**
     * One observer serves every loadSettings call. Its onSubscribe and onComplete do nothing.
     */
    public Observer<List<HubDisplaySetting>> settingsObserver = new Observer<List<HubDisplaySetting>>() {
        @Override
        public void onSubscribe(Disposable disposable) {

        }

        @Override
        public void onNext(List<HubDisplaySetting> list) {
            // Empty pages, including the empty list produced after an error, leave
            // settingsLiveData holding its previous value.
            if (!list.isEmpty())
                settingsLiveData.postValue(list);
        }

        @Override
        public void onError(Throwable throwable) {
            // This only logs the failure message; no LiveData is updated.
            InteractionViewModel.logMessage(String.format("Class name : %1$s, %2$s", ObmeTixViewModel.class.getName(), throwable.getMessage()));
        }

        @Override
        public void onComplete() {

        }
    };

    /**
     * Only the first page (offset 0) posts LOADING; further pages load without it.
     */
    private void onSettingsLoadStart(int offset, Disposable disposable) throws Exception {
        if (offset == 0)
            surveyStatus.postValue(LoadingState2.LOADING);
    }

    private void onSettingsLoadComplete() throws Exception {
        surveyStatus.postValue(LoadingState2.LOADING_COMPLETED);
    }

    /**
     * On success it updates hasMoreSettings when pagination is present and returns the data list.
     * Otherwise it throws a MessageException built from empty_list_message_common, with the
     * localized settings label as its argument.
     */
    private List<HubDisplaySetting> parseSettings(BaseModel<List<HubDisplaySetting>> baseModel) throws Exception {
        if (baseModel.isSuccess()) {
            if (baseModel.getPagination() != null) {
                hasMoreSettings = baseModel.getPagination().getNext();
            }
            return baseModel.getData();
        } else {
            String errorMessage = getApplication().getResources().getString(StringIds.empty_list_message_common, getApplication().getResources().getString(StringIds.settings));
            throw new MessageException(errorMessage, ErrorDisplayType.ERROR_VIEW);
        }
    }

    /**
     * Builds the same request as loadSettings, but its results, more-pages flag and error text go
     * to the search fields, so a search never overwrites settingsLiveData.
     */
    public void searchSettings(int offset, HashMap<String, Object> map) {
        DisplayList list = new DisplayList();
        list.setLimit(25);
        if (map.get("search") != null) {
            list.setSearch(map.get("search").toString());
        }
        if (map.get("offset") != null) {
            list.setOffset((int) map.get("offset"));
        }
        ApiService.getInstance().getDisplaySettings(list)
                .doOnSubscribe((Disposable disposable) -> onSearchLoadStart(offset, disposable))
                .doFinally(() -> onSearchLoadComplete())
                .map(model -> parseSearchSettings(model))
                .onErrorReturn((error) -> {
                    // Handled the same way as in loadSettings: an ERROR_VIEW error goes to
                    // errorToast, and an empty list follows, which searchObserver ignores.
                    WrappedException wrappedException = new WrappedException(error, ErrorDisplayType.ERROR_VIEW);
                    errorToast.postValue(wrappedException);
                    return new ArrayList<>();
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(searchObserver);
    }

    /**
     * One observer serves every searchSettings call and posts only non-empty pages to
     * searchLiveData.
     */
    public Observer<List<HubDisplaySetting>> searchObserver = new Observer<List<HubDisplaySetting>>() {
        @Override
        public void onSubscribe(Disposable disposable) {

        }

        @Override
        public void onNext(List<HubDisplaySetting> list) {
            if (!list.isEmpty()) {
                searchLiveData.postValue(list);
            }
        }

        @Override
        public void onError(Throwable throwable) {
            InteractionViewModel.logMessage(String.format("Class name : %1$s, %2$s", ObmeTixViewModel.class.getName(), throwable.getMessage()));
        }

        @Override
        public void onComplete() {

        }
    };

    /**
     * As in onSettingsLoadStart, only offset 0 posts LOADING.
     */
    private void onSearchLoadStart(int offset, Disposable disposable) throws Exception {
        if (offset == 0)
            surveyStatus.postValue(LoadingState2.LOADING);
    }

    private void onSearchLoadComplete() throws Exception {
        surveyStatus.postValue(LoadingState2.LOADING_COMPLETED);
    }

    /**
     * Mirrors parseSettings, but it writes hasMoreSearchResults and uses the empty_search_common
     * text for a failed response.
     */
    private List<HubDisplaySetting> parseSearchSettings(BaseModel<List<HubDisplaySetting>> baseModel) throws Exception {
        if (baseModel.isSuccess()) {
            if (baseModel.getPagination() != null) {
                hasMoreSearchResults = baseModel.getPagination().getNext();
            }
            return baseModel.getData();
        } else {
            String errorMessage = getApplication().getResources().getString(StringIds.empty_search_common, getApplication().getResources().getString(StringIds.settings));
            throw new MessageException(errorMessage, ErrorDisplayType.ERROR_VIEW);
        }
    }
}
