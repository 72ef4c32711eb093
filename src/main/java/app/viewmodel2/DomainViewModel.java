/*
 * Looks up the domain of an access key for a screen and reports through the loading state
 * surveyStatus, result and errorToast. execute first drops the cached API client, then sends the
 * key. A reply with isSuccess and data puts that data in result. A refusal or a network failure
 * becomes a toast error.
 */
package app.viewmodel2;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.cybenex.app.model.DomainModel;
import com.cybenex.base.BaseModel;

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
 * Looks up the tenant domain of an access key. The domain goes to result, failures to errorToast.
 */
public class DomainViewModel extends InteractionViewModel {

    public MutableLiveData<DomainModel> result = new MutableLiveData<>();

    public DomainViewModel(@NonNull Application application) {
        super(application);
    }

    public LiveData<Throwable> getError() {
        return errorToast;
    }

    public LiveData<DomainModel> getResult() {
        return result;
    }

    public LiveData<LoadingState2> getLoadingState() {
        return surveyStatus;
    }

    public void execute(String key) {
        // reset makes getInstance build a new client, so this request uses the base URL as read
        // right now, from either the api.base.url property or the string resource.
        ApiService.reset();
        ApiService.getInstance().getDomainDetails(key)
                .doOnSubscribe(disposable -> surveyStatus.postValue(LoadingState2.LOADING))
                .doFinally(() -> surveyStatus.postValue(LoadingState2.LOADING_COMPLETED))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseModel<DomainModel>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(BaseModel<DomainModel> baseModel) {
                        // A successful reply with no data is still reported as an error, so result
                        // only ever receives a non-null domain.
                        if (baseModel != null && baseModel.isSuccess() && baseModel.getData() != null) {
                            result.setValue(baseModel.getData());
                        } else {
                            errorToast.setValue(new AppException(baseModel == null ? null : baseModel.getMessage(), ErrorDisplayType.ERROR_TOAST));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        errorToast.setValue(new WrappedException(e, ErrorDisplayType.ERROR_TOAST));
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }
}
