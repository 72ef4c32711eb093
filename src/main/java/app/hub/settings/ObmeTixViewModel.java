package app.hub.settings;

import android.app.Activity;
import android.app.Application;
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
import hq.k_2;
import kq.b_2;

/**
 * Loads settings pages and settings search results into separate LiveData. Both flows share one
 * loading state (surveyStatus) and one error channel (errorToast).
 */
public class ObmeTixViewModel extends InteractionViewModel {
    public Activity activity;
    public MutableLiveData<List<HubDisplaySetting>> settingsLiveData = new MutableLiveData<>();
    public MutableLiveData<List<HubDisplaySetting>> searchLiveData = new MutableLiveData<>();
    public MutableLiveData<Throwable> errorLiveData = new MutableLiveData<>();
    /**
     * Set from the last page's hasMore; it is left unchanged when a response carries no page.
     */
    public boolean hasMoreSettings;
    public boolean hasMoreSearchResults;

    public ObmeTixViewModel(Application application, Activity activity, Bundle bundle) {
        super(application);
        this.activity = activity;
    }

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
     * Requests one page of 25. The offset argument only decides whether LOADING is posted. The
     * offset sent is map's "offset", which must be a boxed Integer or the cast throws.
     */
    public void loadSettings(int offset, HashMap<String, Object> map) {
        DisplayList list = new DisplayList();
        list.setLimit(25);
        // Any non-null "search" value is sent as its toString() text.
        if (map.get("search") != null) {
            list.setSearch(map.get("search").toString());
        }
        if (map.get("offset") != null) {
            list.setOffset((int) map.get("offset"));
        }
        ApiService.getInstance().fetchSettings(list)
                .l((b_2 disposable) -> onSettingsLoadStart(offset, disposable))
                .j(() -> onSettingsLoadComplete())
                .y(model -> parseSettings(model))
                .B((error) -> {
                    // Posts the failure for display as an error view; the empty list returned is
                    // one the observer's e skips.
                    WrappedException wrappedException = new WrappedException(error, ErrorDisplayType.ERROR_VIEW);
                    errorToast.l(wrappedException);
                    return new ArrayList<>();
                })
                .I(br.a_2.b())
                .z(jq.a_2.a())
                .a(settingsObserver);
    }

    public k_2<List<HubDisplaySetting>> settingsObserver = new k_2<List<HubDisplaySetting>>() {
        @Override
        public void b(b_2 disposable) {

        }

        @Override
        public void e(List<HubDisplaySetting> list) {
            // An empty page is not posted, so observers keep the last non-empty list.
            if (!list.isEmpty())
                settingsLiveData.l(list);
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
     * Only the first page (offset 0) shows the loading state, so paging further does not show it
     * again.
     */
    private void onSettingsLoadStart(int offset, b_2 disposable) throws Exception {
        if (offset == 0)
            surveyStatus.l(LoadingState2.LOADING);
    }

    private void onSettingsLoadComplete() throws Exception {
        surveyStatus.l(LoadingState2.LOADING_COMPLETED);
    }

    private List<HubDisplaySetting> parseSettings(BaseModel<List<HubDisplaySetting>> baseModel) throws Exception {
        if (baseModel.isSuccess()) {
            if (baseModel.getPage() != null) {
                // hasMoreSettings keeps its previous value when the page is absent.
                hasMoreSettings = baseModel.getPage().hasMore();
            }
            return baseModel.getData();
        } else {
            // Any unsuccessful response becomes a MessageException whose message names settings.
            String errorMessage = getApplication().getResources().getString(StringIds.empty_list_message_common, getApplication().getResources().getString(StringIds.settings));
            throw new MessageException(errorMessage, ErrorDisplayType.ERROR_VIEW);
        }
    }

    /**
     * Same flow as loadSettings, but results go to searchLiveData and hasMoreSearchResults.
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
        ApiService.getInstance().fetchSettings(list)
                .l((b_2 disposable) -> onSearchLoadStart(offset, disposable))
                .j(() -> onSearchLoadComplete())
                .y(model -> parseSearchSettings(model))
                .B((error) -> {
                    WrappedException wrappedException = new WrappedException(error, ErrorDisplayType.ERROR_VIEW);
                    errorToast.l(wrappedException);
                    return new ArrayList<>();
                })
                .I(br.a_2.b())
                .z(jq.a_2.a())
                .a(searchObserver);
    }

    public k_2<List<HubDisplaySetting>> searchObserver = new k_2<List<HubDisplaySetting>>() {
        @Override
        public void b(b_2 disposable) {

        }

        @Override
        public void e(List<HubDisplaySetting> list) {
            if (!list.isEmpty()) {
                searchLiveData.l(list);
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

    private void onSearchLoadStart(int offset, b_2 disposable) throws Exception {
        if (offset == 0)
            surveyStatus.l(LoadingState2.LOADING);
    }

    private void onSearchLoadComplete() throws Exception {
        surveyStatus.l(LoadingState2.LOADING_COMPLETED);
    }

    /**
     * Mirrors parseSettings, with the empty-search message on failure.
     */
    private List<HubDisplaySetting> parseSearchSettings(BaseModel<List<HubDisplaySetting>> baseModel) throws Exception {
        if (baseModel.isSuccess()) {
            if (baseModel.getPage() != null) {
                hasMoreSearchResults = baseModel.getPage().hasMore();
            }
            return baseModel.getData();
        } else {
            String errorMessage = getApplication().getResources().getString(StringIds.empty_search_common, getApplication().getResources().getString(StringIds.settings));
            throw new MessageException(errorMessage, ErrorDisplayType.ERROR_VIEW);
        }
    }
}
