/*
 * Fetches the content behind a deep link and publishes it for DeepLinkResolverFragment. The id and
 * type come from the creation arguments. loadDeepLink runs the legacy content request on an io
 * thread, posts loading states to surveyStatus and failures to errorToast, and passes a valid item
 * to routeData through routeObserver. The LiveData updates use postValue because the stream
 * callbacks can run off the main thread.
 */
package com.cybenex.deeplinking;

import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;

import app.base.InteractionViewModel;
import app.errors.ErrorDisplayType;
import app.errors.MessageException;
import app.errors.WrappedException;
import app.upload.ApiService;
import app.upload.LoadingState2;

import com.cybenex.base.BaseModel;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import disposables.DisposableRegistry;

public class DeepLinkViewModel extends InteractionViewModel {

    public Integer deepLinkId;
    public String deepLinkType;
    public MutableLiveData<DeepLinkItem> routeData = new MutableLiveData<>();


    public DeepLinkViewModel(Application app, Bundle extras) {
        super(app);
        if (extras != null) {
            // Bundle.getInt returns 0 when the key is missing; with a null Bundle both fields stay
            // null.
            this.deepLinkId = extras.getInt("extra_param_deep_link_id");
            this.deepLinkType = extras.getString("extra_param_deep_link_type");
        }
    }

    public void loadDeepLink() {
        ApiService.getInstance().getLegacyContent(deepLinkType, deepLinkId)
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        DeepLinkViewModel.this.showLoading(disposable);
                    }
                })
                .map(new Function<BaseModel<DeepLinkItem>, DeepLinkItem>() {
                    @Override
                    public DeepLinkItem apply(BaseModel<DeepLinkItem> deepLinkModel) throws Exception {
                        return DeepLinkViewModel.this.extractResponse(deepLinkModel);
                    }
                })
                .onErrorReturn(new Function<Throwable, DeepLinkItem>() {
                    @Override
                    public DeepLinkItem apply(Throwable throwable) throws Exception {
                        WrappedException e = new WrappedException(throwable, ErrorDisplayType.ERROR_TOAST);
                        DeepLinkViewModel.this.errorToast.postValue(e);
                        return new DeepLinkItem();
                    }
                })
                .doOnComplete(new Action() {
                    @Override
                    public void run() throws Exception {
                        DeepLinkViewModel.this.hideLoading();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(routeObserver);
    }

    public MutableLiveData<DeepLinkItem> getRouteData() {
        return routeData;
    }

    public MutableLiveData<Throwable> getErrors() {
        return errorToast;
    }

    /**
     * Shares surveyStatus with showLoading and hideLoading, so one observer sees both LOADING and
     * LOADING_COMPLETED.
     */
    public MutableLiveData<LoadingState2> getStates() {
        return surveyStatus;
    }

    public final void showLoading(Disposable disposable) throws Exception {
        disposables.add(disposable);
        this.surveyStatus.postValue(LoadingState2.LOADING);
    }

    public final void hideLoading() throws Exception {
        this.surveyStatus.postValue(LoadingState2.LOADING_COMPLETED);
    }

    public final DeepLinkItem extractResponse(BaseModel<DeepLinkItem> model) throws Exception {
        // Both checks throw the same toast-type MessageException with an empty message, so the
        // caller cannot tell an unsuccessful response from one without data.
        if (!model.isSuccess()) {
            throw new MessageException("", ErrorDisplayType.ERROR_TOAST);
        }
        if (model.getData() == null) {
            throw new MessageException("", ErrorDisplayType.ERROR_TOAST);
        }
        return model.getData();
    }


    public Observer<DeepLinkItem> routeObserver = new Observer<DeepLinkItem>() {
        @Override
        public void onSubscribe(Disposable d) {
        }

        @Override
        public void onNext(DeepLinkItem deepLinkItem) {

            // Only items with a non-empty uuid and a positive type are routed; all others,
            // including the placeholder emitted on error, are dropped without notice.
            if (deepLinkItem != null
                    && !TextUtils.isEmpty(deepLinkItem.getUuid())
                    && deepLinkItem.getType() > 0) {
                routeData.postValue(deepLinkItem);
            }
        }

        @Override
        public void onError(Throwable e) {
            // Reached only by errors that onErrorReturn has not already turned into a placeholder
            // item; these are logged, not shown.
            DeepLinkViewModel.this.logThrowable(e);
        }

        @Override
        public void onComplete() {
        }
    };

    @Override
    public void onCleared() {
        super.onCleared();
        // DisposableRegistry is cleared through a static call after the base cleanup.
        DisposableRegistry.clear();
    }
}
