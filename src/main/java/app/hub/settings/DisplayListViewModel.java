/*
 * Drives a screen of displays: paged loading with search and filter, enabling a display, logging a
 * display out or back in over socket endpoints, and pairing one with a login token. Each action
 * builds a request, calls ApiService on the io scheduler, unwraps the BaseModel with a parse
 * method and delivers the result on the main thread to one of four observers, which set LiveData
 * for the screen. Failures are wrapped in WrappedException, posted to the inherited errorToast and
 * replaced by an empty list or blank model. selectedDisplay links enableDisplay, disableDisplay
 * and authenticateDisplay to detailObserver, which publishes it as fallbackDisplay when a reply
 * has no usable details.
 */
package app.hub.settings;

import static app.errors.ErrorDisplayType.ERROR_TOAST;
import static app.errors.ErrorDisplayType.ERROR_VIEW;
import static app.upload.LoadingState2.LOADING;
import static app.upload.LoadingState2.LOADING_COMPLETED;
import static java.lang.Boolean.TRUE;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.cybenex.base.BaseModel;
import com.cybenex.display.model.DisplayList;
import com.cybenex.display.model.DisplayListModel;
import com.cybenex.preferences.NewPreferenceHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

import app.base.InteractionViewModel;
import app.errors.ErrorDisplayType;
import app.errors.MessageException;
import app.errors.WrappedException;
import locale.LocaleHelper;
import app.upload.ApiService;
import app.upload.DeviceInfo;
import app.upload.LoadingState2;

import display.dialog.AuthenticateDialogFragment;

import io.reactivex.disposables.Disposable;

import io.reactivex.functions.Function;
import com.google.gson.annotations.SerializedName;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class DisplayListViewModel extends InteractionViewModel {

    public boolean getHasMore() {
        return hasMore;
    }

    /**
     * Written by parseDisplays from the response pagination; kept as is when a response has no
     * pagination.
     */
    public boolean hasMore;

    /**
     * The display whose enable or disable request is in flight. It is cleared by
     * authenticateDisplay and by a failed enable or disable that still owns it.
     */
    public DisplayListModel selectedDisplay;

    @NonNull
    public MutableLiveData<List<DisplayListModel>> displays = new MutableLiveData<>();
    @NonNull
    public MutableLiveData<List<DisplayListModel>> updatedDisplays = new MutableLiveData<>();
    /**
     * Token request read by authObserver when it calls authenticateDisplay; if nothing has been
     * set, null is passed on.
     */
    @NonNull
    public MutableLiveData<AuthenticateDialogFragment.LoginTokenRequest> authState = new MutableLiveData<>();
    @NonNull
    public MutableLiveData<DisplayListModel> displayDetails = new MutableLiveData<>();

    /**
     * Receives selectedDisplay, with the status set locally by enableDisplay or disableDisplay,
     * when the server reply is not usable.
     */
    @NonNull
    public MutableLiveData<DisplayListModel> fallbackDisplay = new MutableLiveData<>();

    /**
     * Filter applied by loadDisplays, which writes limit, search and offset into this same object
     * rather than a copy.
     */
    @NonNull
    public MutableLiveData<DisplayList> displayFilter = new MutableLiveData<>();


    /**
     * Gson-mapped pairing request with "id" and "loginToken"; authObserver uses only the id.
     */
    public class AuthRequest {
        public int getDisplayId() {
            return displayId;
        }

        @SerializedName("id")
        private int displayId;

        @SerializedName("loginToken")
        private String loginToken;
    }

    /**
     * Request body for getEnabledDisplayList. updateDisplayStatus always sends isEnabled true
     * and a single id.
     */
    public class DisplayListRequest {
        @SerializedName("isEnabled")
        private Boolean isEnabled;
        @SerializedName("ids")
        private ArrayList<Integer> ids;

        public void setEnabled(Boolean enabled) {
            isEnabled = enabled;
        }

        public void setIds(ArrayList<Integer> ids) {
            this.ids = ids;
        }
    }

    public DisplayListViewModel(@NotNull Application application) {
        super(application);
        LocaleHelper.setLocale(getApplication(), NewPreferenceHelper.getLanguage(getApplication()));
    }

    @NonNull
    public MutableLiveData<Throwable> getErrors() {
        return errorToast;
    }

    /**
     * Set by loadDisplays and read by parseDisplays to choose the empty-result message.
     */
    public MutableLiveData<Boolean> isSearching = new MutableLiveData<>();
    /**
     * Set through setFiltered; parseDisplays checks it only when isSearching is not true.
     */
    public MutableLiveData<Boolean> isFiltered = new MutableLiveData<>();

    public MutableLiveData<Boolean> getSearchingLiveData() {
        return isSearching;
    }

    public MutableLiveData<Boolean> getFilteredLiveData() {
        return isFiltered;
    }


    /**
     * Publishes every page from loadDisplays, including the empty list the error fallback returns,
     * so a failure clears the shown list.
     */
    public Observer<List<DisplayListModel>> displaysObserver = new Observer<List<DisplayListModel>>() {
        @Override
        public void onSubscribe(Disposable d) {
        }

        @Override
        public void onNext(List<DisplayListModel> devices) {
            displays.setValue(devices);
        }

        @Override
        public void onError(Throwable throwable) {
            logThrowable(throwable);
        }

        @Override
        public void onComplete() {

        }
    };

    /**
     * Fetches a page of displays with limit 25. When displayFilter holds a value, that object is
     * reused and changed in place: search is reset to null when params has none, but an offset
     * from an earlier call stays unless params carries a new "offset", which must be an Integer.
     * Example: after loading offset 25 with a filter set, a call whose params lack "offset" asks
     * for offset 25 again.
     */
    public void loadDisplays(HashMap<String, Object> params) {
        DisplayList displayList;

        if (displayFilter.getValue() != null) {
            displayList = displayFilter.getValue();
        } else {
            displayList = new DisplayList();
        }

        displayList.setLimit(25);

        if (params.get("search") != null) {
            displayList.setSearch(Objects.requireNonNull(params.get("search")).toString());
            isSearching.postValue(true);

        } else {
            displayList.setSearch(null);
            isSearching.postValue(false);
        }

        if (params.get("offset") != null) {
            displayList.setOffset((Integer) params.get("offset"));
        }

        // Unlike the group loader, LOADING is posted for every page. doFinally also runs when the
        // stream is disposed, so LOADING_COMPLETED is still posted when parseDisplays throws and
        // map disposes the request.
        ApiService.getInstance()
                .getDisplays(displayList)
                .doOnSubscribe(this::onDisplaysStart)
                .doFinally(this::onDisplaysComplete)
                .map(this::parseDisplays)
                .onErrorReturn(new Function<Throwable, List<DisplayListModel>>() {
                    @Override
                    public List<DisplayListModel> apply(Throwable throwable) throws Exception {

                        WrappedException exception = new WrappedException(throwable, ERROR_VIEW);

                        // Shown in the error view, and an empty list stands in for the result,
                        // which the screen takes as a page with no rows.
                        errorToast.postValue(exception);
                        return new ArrayList<>();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(displaysObserver);
    }

    @NonNull
    public MutableLiveData<List<DisplayListModel>> getDisplays() {
        return displays;
    }

    @NonNull
    public MutableLiveData<DisplayListModel> getFallbackDisplay() {
        return fallbackDisplay;
    }

    /**
     * Publishes only non-empty lists, so the empty list from the error fallback leaves
     * updatedDisplays unchanged.
     */
    public Observer<List<DisplayListModel>> updateObserver = new Observer<List<DisplayListModel>>() {
        @Override
        public void onSubscribe(Disposable d) {
        }

        @Override
        public void onNext(List<DisplayListModel> devices) {
            if (!devices.isEmpty())
                updatedDisplays.setValue(devices);
        }

        @Override
        public void onError(Throwable throwable) {
            logThrowable(throwable);

        }

        @Override
        public void onComplete() {

        }
    };

    /**
     * Enables one display by id. No loading state is posted at the start, and doOnComplete posts
     * LOADING_COMPLETED only when the request stream completes normally. Failures are marked
     * ERROR_TOAST instead of the error view.
     */
    public void updateDisplayStatus(int id) {

        DisplayListRequest displayListRequest = new DisplayListRequest();
        displayListRequest.setEnabled(true);
        ArrayList<Integer> list = new ArrayList<>();
        list.add(id);
        displayListRequest.setIds(list);

        ApiService.getInstance()
                .getEnabledDisplayList(displayListRequest)
                .doOnSubscribe(DisplayListViewModel::ignoreSubscription)
                .doOnComplete(this::onUpdateStatusComplete)
                .map(this::parseDisplayList)
                .onErrorReturn(new Function<Throwable, List<DisplayListModel>>() {
                    @Override
                    public List<DisplayListModel> apply(Throwable throwable) throws Exception {

                        WrappedException exception = new WrappedException(throwable, ERROR_TOAST);

                        errorToast.postValue(exception);

                        List<DisplayListModel> list = new ArrayList<>();


                        return list;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(updateObserver);
    }

    /**
     * Receives an AuthRequest and starts pairing for its id with the token request currently held
     * in authState.
     */
    public Observer<AuthRequest> authObserver = new Observer<AuthRequest>() {
        @Override
        public void onSubscribe(Disposable d) {
        }

        @Override
        public void onNext(AuthRequest authRequest) {
            authenticateDisplay(authRequest.getDisplayId(),
                    authState.getValue());

        }

        @Override
        public void onError(Throwable throwable) {
            logThrowable(throwable);
        }

        @Override
        public void onComplete() {

        }
    };

    /**
     * Logs a display out through the socket endpoint. The request is a new model with only id,
     * deviceId, device type "d", device info and the buildDeviceInfo JSON, so the caller's model
     * is not sent. The passed model becomes selectedDisplay first so detailObserver can fall back
     * to it.
     */
    public void disableDisplay(DisplayListModel disableModel) {
        selectedDisplay = disableModel;

        DisplayListModel model = new DisplayListModel();
        model.setId(disableModel.getId());
        model.setDeviceId(disableModel.getDeviceId());
        model.setDeviceType("d");

        model.setDeviceInfo(DeviceInfo.getInfo());
        model.setDeviceDetails(buildDeviceInfo());


        // The reply comes through observeOn(mainThread); when this method runs on the main thread,
        // that delivery waits until it returns, so the status set on disableModel below is in
        // place before any fallback.
        ApiService.getInstance()
                .sendDisplaySocketLogout(model)
                .doOnSubscribe(this::onDisableStart)
                .doFinally(this::onDisableComplete)
                .map(this::parseDisplayModel)
                .onErrorReturn(new Function<Throwable, DisplayListModel>() {
                    @Override
                    public DisplayListModel apply(Throwable throwable) throws Exception {

                        WrappedException exception = new WrappedException(throwable, ErrorDisplayType.ERROR_VIEW);

                        errorToast.postValue(exception);
                        // Cleared only if no later enable or disable replaced it, so a newer
                        // in-flight display keeps its fallback.
                        if (selectedDisplay == disableModel) selectedDisplay = null;
                        return new DisplayListModel();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(detailObserver);

        // The local copy is what detailObserver falls back to
        disableModel.setStatus("NOT_AUTHENTICATED");
        disableModel.setConnected(true);
    }

    /**
     * Mirror of disableDisplay using the re-login endpoint; the caller's model is marked
     * AUTHENTICATED and connected right after subscribing.
     */
    public void enableDisplay(DisplayListModel enableModel) {
        selectedDisplay = enableModel;

        DisplayListModel model = new DisplayListModel();
        model.setId(enableModel.getId());

        model.setDeviceId(enableModel.getDeviceId());
        model.setDeviceType("d");

        model.setDeviceInfo(DeviceInfo.getInfo());
        model.setDeviceDetails(buildDeviceInfo());

        ApiService.getInstance()
                .sendDisplaySocketReLogin(model)
                .doOnSubscribe(this::onEnableStart)
                .doFinally(this::onEnableComplete)
                .map(this::parseDisplayModel)
                .onErrorReturn(new Function<Throwable, DisplayListModel>() {
                    @Override
                    public DisplayListModel apply(Throwable throwable) throws Exception {

                        WrappedException exception = new WrappedException(throwable, ERROR_VIEW);

                        errorToast.postValue(exception);
                        if (selectedDisplay == enableModel) selectedDisplay = null;
                        return new DisplayListModel();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(detailObserver);

        enableModel.setStatus("AUTHENTICATED");
        enableModel.setConnected(true);
    }

    /**
     * No-op subscription hook, so updateDisplayStatus posts no LOADING state.
     */
    public static void ignoreSubscription(Disposable disposable) throws Exception {

    }

    public final void onAuthStart(Disposable disposable) throws Exception {
        surveyStatus.postValue(LOADING);

    }

    public final void onAuthComplete() throws Exception {
        surveyStatus.postValue(LOADING_COMPLETED);
    }

    public final void onUpdateStatusComplete() throws Exception {
        surveyStatus.postValue(LOADING_COMPLETED);
    }

    public final void onDisplaysStart(Disposable disposable) throws Exception {
        surveyStatus.postValue(LOADING);

    }

    public final void onDisplaysComplete() throws Exception {
        surveyStatus.postValue(LOADING_COMPLETED);
    }

    public final void onDisableStart(Disposable disposable) throws Exception {
        surveyStatus.postValue(LOADING);
    }

    public final void onDisableComplete() throws Exception {
        surveyStatus.postValue(LOADING_COMPLETED);
    }

    public final void onEnableStart(Disposable disposable) throws Exception {
        surveyStatus.postValue(LOADING);
    }

    public final void onEnableComplete() throws Exception {
        surveyStatus.postValue(LOADING_COMPLETED);
    }

    /**
     * Pairs a display id with a login token through getDisplayPairToken. selectedDisplay is
     * cleared first so detailObserver cannot publish a display left from an earlier enable or
     * disable when this reply is not usable.
     */
    public void authenticateDisplay(int id, AuthenticateDialogFragment.LoginTokenRequest tokenRequest) {
        selectedDisplay = null;

        ApiService.getInstance()
                .getDisplayPairToken(id, tokenRequest)
                .doOnSubscribe(this::onAuthStart)
                .doFinally(this::onAuthComplete)
                .map(this::parseDisplayModel)
                .onErrorReturn(new Function<Throwable, DisplayListModel>() {
                    @Override
                    public DisplayListModel apply(Throwable throwable) throws Exception {

                        WrappedException exception = new WrappedException(throwable, ERROR_VIEW);

                        errorToast.postValue(exception);
                        return new DisplayListModel();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(detailObserver);

    }


    /**
     * Uses setValue, so it must be called on the main thread; the next loadDisplays call reuses
     * this object.
     */
    public void setDisplayFilter(DisplayList filterOptions) {
        displayFilter.setValue(filterOptions);
    }

    /**
     * postValue, so it may be called from any thread; the value is applied later on the main
     * thread.
     */
    public void setFiltered(Boolean value) {
        isFiltered.postValue(value);
    }

    public LiveData<DisplayList> getDisplayFilter() {
        return displayFilter;
    }

    @NonNull
    public MutableLiveData<LoadingState2> getLoadingState() {
        return surveyStatus;
    }

    @NonNull
    public MutableLiveData<List<DisplayListModel>> getUpdatedDisplays() {
        return updatedDisplays;
    }

    @NonNull
    public MutableLiveData<DisplayListModel> getDisplayDetails() {
        return displayDetails;
    }

    /**
     * Shared by disableDisplay, enableDisplay and authenticateDisplay; the blank model returned by
     * their error fallbacks reaches it too and goes through the same check.
     */
    public Observer<DisplayListModel> detailObserver = new Observer<DisplayListModel>() {
        @Override
        public void onSubscribe(Disposable d) {
        }

        @Override
        public void onNext(DisplayListModel devices) {
            // A response is usable only if it is non-null, has a non-zero getId() and has a non-null
            // getDeviceType(). Anything else falls through to the local copy.
            if (devices != null && devices.getId() != 0 && devices.getDeviceType() != null) {
                displayDetails.setValue(devices);
            } else if (selectedDisplay != null) {
                // No usable details in the response: publish the locally updated display
                fallbackDisplay.setValue(selectedDisplay);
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

    /**
     * Unwraps single-display replies for enable, disable and pairing. A failed reply throws a
     * MessageException with the invalid-token text and ERROR_TOAST; each chain's onErrorReturn
     * then wraps it in a WrappedException with ERROR_VIEW.
     */
    public final DisplayListModel parseDisplayModel(BaseModel<DisplayListModel> devices) throws Exception {
        if (!devices.isSuccess()) {
            throw new MessageException(getApplication().getResources().getString(app.helpers.StringIds.invalid_token), ERROR_TOAST);
        } else {
            return devices.getData();
        }
    }

    /**
     * Unwraps the updateDisplayStatus reply; a failed one becomes a toast-type MessageException
     * with the generic error text.
     */
    public final List<DisplayListModel> parseDisplayList(BaseModel<List<DisplayListModel>> devices) throws Exception {
        if (!devices.isSuccess()) {
            throw new MessageException(getApplication().getResources().getString(app.helpers.StringIds.something_went_wrong), ERROR_TOAST);
        } else {
            return devices.getData();
        }
    }

    // JSON with the user id and device details
    public final String buildDeviceInfo() {

        // Built by concatenation: userId is inserted unquoted, while model, appVersion and
        // osVersion are wrapped in quotes, giving the form { "userId": <id>, "model": "<model>",
        // "appVersion": "<app>", "osVersion": "<os>" } with a leading space.
        String info = " { " +
                "\"userId\": " +
                NewPreferenceHelper.getUserId() +
                ", " +
                "\"model\": \"" +
                android.os.Build.MODEL +
                "\", " +
                "\"appVersion\": \"" +
                NewPreferenceHelper.appVersionName +
                "\", " +
                "\"osVersion\": \"" +
                NewPreferenceHelper.osVersion +
                "\" }";

        return info;
    }

    /**
     * Picks the empty-result message by state: search first, then filter, then the plain list.
     * Example: with isSearching and isFiltered both true, the search message is used. On success,
     * hasMore follows the pagination's next flag when pagination is present.
     */
    private List<DisplayListModel> parseDisplays(BaseModel<List<DisplayListModel>> devices) throws Exception {
        if (!devices.isSuccess()) {
            if (TRUE.equals(isSearching.getValue())) {
                throw new MessageException(getApplication().getResources().getString(app.helpers.StringIds.empty_search_common, getApplication().getResources().getString(app.helpers.StringIds.displays)), ERROR_VIEW);

            } else if (TRUE.equals(isFiltered.getValue())) {
                throw new MessageException(getApplication().getResources().getString(app.helpers.StringIds.empty_filter_common, getApplication().getResources().getString(app.helpers.StringIds.displays)), ERROR_VIEW);
            } else {
                throw new MessageException(getApplication().getResources().getString(app.helpers.StringIds.empty_list_message_common, getApplication().getResources().getString(app.helpers.StringIds.displays)), ERROR_VIEW);
            }
        } else {
            if (devices.getPagination() != null)
                hasMore = devices.getPagination().getNext();
            return devices.getData();
        }
    }

}
