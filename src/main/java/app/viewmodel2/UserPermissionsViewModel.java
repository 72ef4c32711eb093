/*
 * Fetches the app permissions on each loadPermissions call and exposes the result through
 * LiveData. A successful response that carries data goes to permissions. Anything else becomes an
 * error alert in the inherited errorToast. The inherited surveyStatus changes to LOADING on
 * subscribe and to LOADING_COMPLETED when the stream ends, whether it succeeded or failed. The
 * getters hand the inherited fields to observers as read-only LiveData.
 */
package app.viewmodel2;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.cybenex.base.BaseModel;
import com.cybenex.base.model.UserData;
import com.cybenex.dashboard.newmodels.apppermissionmodels.AppPermissions;

import app.base.InteractionViewModel;
import app.errors.AppException;
import app.errors.ErrorDisplayType;
import app.errors.WrappedException;
import app.upload.ApiService;
import app.upload.LoadingState2;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Loads the signed-in user's app permissions after login. The user decoded from the token is
 * handed on through userData.
 */
public class UserPermissionsViewModel extends InteractionViewModel {

    /**
     * Written only on the main thread by loadPermissions, and only on success, so a later failed
     * load keeps the earlier permissions.
     */
    public MutableLiveData<AppPermissions> permissions = new MutableLiveData<>();
    public MutableLiveData<UserData> userData = new MutableLiveData<>();

    public UserPermissionsViewModel(@NonNull Application application) {
        super(application);
    }

    public LiveData<Throwable> getError() {
        return errorToast;
    }

    public LiveData<LoadingState2> getLoadingState() {
        return surveyStatus;
    }

    public LiveData<AppPermissions> getPermissions() {
        return permissions;
    }

    public MutableLiveData<UserData> getUserData() {
        return userData;
    }

    public void loadPermissions() {
        // The loading-state writes use postValue because subscribeOn below moves the subscription,
        // and with it doOnSubscribe and doFinally, onto an io thread. The Observer callbacks run
        // on the main thread after observeOn, so they can use setValue. Each call starts its own
        // request.
        ApiService.getInstance().getAppPermissions()
                .doOnSubscribe(disposable -> surveyStatus.postValue(LoadingState2.LOADING))
                .doFinally(() -> surveyStatus.postValue(LoadingState2.LOADING_COMPLETED))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseModel<AppPermissions>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(BaseModel<AppPermissions> baseModel) {
                        // A response counts only if it is non-null, flagged successful and carries
                        // data. A success flag with null data also takes the error branch, and the
                        // alert shows the server's message, which may be null.
                        if (baseModel != null && baseModel.isSuccess() && baseModel.getData() != null) {
                            permissions.setValue(baseModel.getData());
                        } else {
                            errorToast.setValue(new AppException(baseModel == null ? null : baseModel.getMessage(), ErrorDisplayType.ERROR_ALERT));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failure of the stream itself is wrapped as it is rather than given a
                        // message, and is shown as an alert just like a server failure.
                        errorToast.setValue(new WrappedException(e, ErrorDisplayType.ERROR_ALERT));
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }
}
