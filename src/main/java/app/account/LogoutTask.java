/*
 * Sends a logout request on an io thread and reports the result on the main thread through the
 * caller's LogoutCallback. The response is validated in map, any error is logged and rethrown, and
 * the Observer turns the stream's end into a callback. RxJava delivers either onComplete or
 * onError, never both, so each call produces exactly one of onSuccess or onFailure.
 */
package app.account;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import com.cybenex.base.BaseModel;
import com.cybenex.util.Utilities;

import app.errors.MessageException;
import app.upload.ApiService;
import app.upload.DeviceInfo;
import com.cybenex.preferences.NewPreferenceHelper;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;

public class LogoutTask {

    public static void runRequest(final LogoutCallback callback) {
        // The first argument is passed as null. The other values are read from
        // NewPreferenceHelper's static fields at the moment runRequest runs, so they must already
        // be loaded before logout is requested.
        ApiService.getInstance().logout(null, NewPreferenceHelper.languageCode, NewPreferenceHelper.deviceId, DeviceInfo.getDeviceType(), NewPreferenceHelper.tenantSubdomain).map(new Function<BaseModel, Object>() {
            @Override
            public BaseModel apply(BaseModel baseModel) throws Exception {
                // A response counts as success only when isSuccess is true and getData is
                // non-null. A false flag becomes an Exception carrying the server message, and a
                // missing payload becomes a MessageException.
                if (!baseModel.isSuccess()) {
                    throw new Exception(baseModel.getMessage());
                } else if (baseModel.getData() == null) {
                    throw new MessageException();
                }
                return baseModel;
            }
        }).onErrorReturn(new Function<Throwable, BaseModel<Object>>() {
            @Override
            public BaseModel<Object> apply(Throwable throwable) throws Exception {
                // Failures from the network call and from the map check both pass through here, so
                // each one is logged before it reaches the Observer.
                Utilities.Log(throwable);
                // The error is passed on to onError below, which calls onFailure; onSuccess is called in onComplete.
                throw throwable instanceof Exception ? (Exception) throwable : new Exception(throwable);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Object>() {
            @Override
            public void onSubscribe(Disposable disposable) {

            }
            @Override
            public void onNext(Object objectBaseModel) {

            }

            @Override
            public void onComplete() {
                callback.onSuccess();
            }

            @Override
            public void onError(Throwable throwable) {
                callback.onFailure();
            }
        });
    }
}
