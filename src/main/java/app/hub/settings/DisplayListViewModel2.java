/*
 * Loads a display list through ApiService.createDisplay and exposes the result as LiveData. The
 * loading state lives in the inherited surveyStatus. Each loadDisplayList call posts LOADING when
 * it subscribes, runs the request on the io scheduler and turns an unsuccessful BaseModel into a
 * MessageException. Failures are posted to the inherited errorToast as toast errors, and
 * displayListObserver receives results on the main thread.
 */
package app.hub.settings;

import android.app.Application;

import androidx.lifecycle.MutableLiveData;

import com.cybenex.base.BaseModel;
import com.cybenex.display.model.DisplayListModel;
import com.cybenex.preferences.NewPreferenceHelper;

import app.base.InteractionViewModel;
import app.errors.ErrorDisplayType;
import app.errors.MessageException;
import app.errors.WrappedException;
import app.helpers.StringIds;
import app.obmetix.ObmeTix;
import locale.LocaleHelper;
import app.upload.ApiService;
import app.upload.LoadingState2;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class DisplayListViewModel2 extends InteractionViewModel {
    public MutableLiveData<DisplayListModel> displayListLiveData = new MutableLiveData<>();

    public DisplayListViewModel2(Application application) {
        super(application);
        LocaleHelper.setLocale(getApplication(), NewPreferenceHelper.getLanguage(getApplication()));
    }

    public MutableLiveData<DisplayListModel> getDisplayListData() {
        return displayListLiveData;
    }

    /**
     * Returns the inherited surveyStatus, which onLoadStart and onLoadComplete update during every
     * load.
     */
    public MutableLiveData<LoadingState2> getLoadingState() {
        return surveyStatus;
    }

    public void loadDisplayList(ObmeTix obmeTix) {
        // doOnSubscribe and doFinally sit above map and onErrorReturn, so LOADING_COMPLETED is
        // posted whether the call or checkResponse succeeds or fails.
        ApiService.getInstance().createDisplay(obmeTix)
                .doOnSubscribe(disposable -> onLoadStart(disposable))
                .doFinally(() -> onLoadComplete())
                .map(baseModel -> checkResponse(baseModel))
                .onErrorReturn((error) -> {
                    // Errors from the request and the MessageException thrown by checkResponse
                    // both end up here, wrapped as ERROR_TOAST.
                    WrappedException wrappedException = new WrappedException(error, ErrorDisplayType.ERROR_TOAST);
                    errorToast.postValue(wrappedException);
                    return null;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(displayListObserver);
    }

    /**
     * One observer serves every loadDisplayList call. Its onSubscribe and onComplete do nothing,
     * so it keeps no Disposable.
     */
    public Observer<BaseModel<DisplayListModel>> displayListObserver = new Observer<BaseModel<DisplayListModel>>() {
        @Override
        public void onSubscribe(Disposable disposable) {

        }

        @Override
        public void onNext(BaseModel<DisplayListModel> model) {
            // A null model is skipped, so the list already held in displayListLiveData stays in
            // place.
            if (model != null)
                displayListLiveData.postValue(model.getData());
        }

        @Override
        public void onError(Throwable t) {
            // This only logs the failure message through InteractionViewModel.logMessage and posts
            // nothing to LiveData.
            InteractionViewModel.logMessage(String.format("Class name : %1$s, %2$s", DisplayGroupViewModel.class.getName(), t.getMessage()));
        }

        @Override
        public void onComplete() {

        }
    };

    /**
     * The Disposable is not used; the only effect is posting LOADING.
     */
    public final void onLoadStart(Disposable disposable) throws Exception {
        surveyStatus.postValue(LoadingState2.LOADING);
    }

    public final void onLoadComplete() throws Exception {
        surveyStatus.postValue(LoadingState2.LOADING_COMPLETED);
    }

    /**
     * A successful model passes through unchanged. Otherwise it throws a MessageException with the
     * localized something_went_wrong text, and onErrorReturn then turns that into a toast error.
     */
    private BaseModel<DisplayListModel> checkResponse(BaseModel<DisplayListModel> baseModel) throws Exception {
        if (baseModel.isSuccess()) {
            return baseModel;
        } else {
            String errorMessage = getApplication().getResources().getString(StringIds.something_went_wrong);
            throw new MessageException(errorMessage, ErrorDisplayType.ERROR_TOAST);
        }
    }
}
