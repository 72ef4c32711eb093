/*
 * Registers this device's Firebase messaging token with the backend, and can also send an
 * unregistration request. registerToken uses the token cached in NewPreferenceHelper.fcmToken when
 * there is one. Otherwise it fetches a token from FirebaseMessaging, caches and saves it, and then
 * sends it. Requests run on an io thread and finish on the main thread. Their outcome is recorded
 * only as boolean preference flags, separate ones for registration and unregistration, and is not
 * reported to the caller.
 */
package app.account;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.cybenex.app.model.RegisterTokenRequestModel;
import com.cybenex.base.BaseModel;
import com.cybenex.preferences.NewPreferenceHelper;
import com.cybenex.util.Utilities;

import app.upload.ApiService;
import app.upload.DeviceInfo;
import app.errors.MessageException;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;

public class NotificationRegistrar {
    /**
     * Used as the log tag for warnings written when fetching the token fails.
     */
    public static final String TAG = "c";
    public interface RegistrationCallback {
    }

    public static String getTag() {
        return TAG;
    }
    /**
     * Returns at once in both paths. The network request, and in the empty-token path also the
     * token fetch, complete asynchronously.
     */
    public static void registerToken(final Context context) {
        String token = NewPreferenceHelper.fcmToken;
        // A cached token skips Firebase entirely, so a token is fetched at most until one has been
        // saved.
        if (TextUtils.isEmpty(token)) {
                try {
                FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
                @Override
                public void onComplete(Task<String> task) {
                    // A failed fetch is only logged. Nothing is cached or sent, so a later call
                    // tries the fetch again.
                    if (!task.isSuccessful()) {
                        Log.w(getTag(), "Fetching FCM registration token failed", task.getException());
                        return;
                    }

                    // Get new FCM registration token
                    String token = task.getResult();


                    // The token is saved before it is sent, so later calls reuse it even if this
                    // registration request fails.
                    if (!TextUtils.isEmpty(token)){
                        NewPreferenceHelper.fcmToken = token;
                        NewPreferenceHelper.savePreferences(context);
                        sendRegistration(context, buildRegisterModel(token));
                    }
                }
            });
            }catch (IllegalStateException e) {
                    Utilities.Log(e);
                }catch (Exception e) {
                    Utilities.Log(e);
                }
        }else {
            sendRegistration(context, buildRegisterModel(token));
        }
    }

    /**
     * Fills in the app id and user id from preferences, the OS release, the fixed platform
     * "Android", the device id and the given token.
     */
    public static RegisterTokenRequestModel buildRegisterModel(String token) {
        RegisterTokenRequestModel registerTokenRequestModel = new RegisterTokenRequestModel();
        registerTokenRequestModel.setAppId(NewPreferenceHelper.appId);
        registerTokenRequestModel.setUserId(NewPreferenceHelper.userId);
        registerTokenRequestModel.setOsVersion(Build.VERSION.RELEASE);
        registerTokenRequestModel.setPlatform("Android");
        registerTokenRequestModel.setDeviceId(DeviceInfo.getDeviceId());
        registerTokenRequestModel.setToken(token);

        return registerTokenRequestModel;
    }

    /**
     * Carries only the user id, platform and device id. The app id, OS version and token are left
     * unset.
     */
    public static RegisterTokenRequestModel buildUnregisterModel() {
        RegisterTokenRequestModel registerTokenRequestModel = new RegisterTokenRequestModel();
        registerTokenRequestModel.setUserId(NewPreferenceHelper.userId);
        registerTokenRequestModel.setPlatform("Android");
        registerTokenRequestModel.setDeviceId(DeviceInfo.getDeviceId());

        return registerTokenRequestModel;
    }

    /**
     * The failure flag is set to true when the request fails and reset to false after a successful
     * one, so it reflects the most recent attempt.
     */
    public static void sendRegistration(final Context context, RegisterTokenRequestModel registerModel) {
        ApiService.getInstance().registerDevice(registerModel).map(new Function<BaseModel<Object>, Object>() {
            @Override
            public BaseModel<Object> apply(BaseModel<Object> objectBaseModel) throws Exception {
                // The same rule as in logout applies: success needs isSuccess true and non-null
                // data. Otherwise the request is treated as failed.
                if (!objectBaseModel.isSuccess()) {
                    throw new Exception(objectBaseModel.getMessage());
                } else if (objectBaseModel.getData() == null) {
                    throw new MessageException();
                }
                return objectBaseModel;
            }
        }).onErrorReturn(new Function<Throwable, BaseModel<Object>>() {
            @Override
            public BaseModel<Object> apply(Throwable throwable) throws Exception {
                try {
                    NewPreferenceHelper.putBoolean(context, "app_notification_registration_failed", true);
                } catch (Exception e) {
                    Utilities.Log(e);
                }

                // RxJava 2 rejects a null from onErrorReturn and delivers an error instead.
                // onError therefore runs on failure, and the onComplete reset below does not.
                return null;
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
                try {
                    NewPreferenceHelper.putBoolean(context, "app_notification_registration_failed", false);
                } catch (Exception e) {
                    Utilities.Log(e);
                }
            }

            @Override
            public void onError(Throwable throwable) {

            }
        });
    }

    /**
     * Mirrors sendRegistration but uses the unregistration endpoint and its own
     * "app_notification_unregistration_failed" flag.
     */
    public static void sendUnregistration(final Context context, RegisterTokenRequestModel registerModel, final RegistrationCallback callback) {
        ApiService.getInstance().unRegisterDevice(registerModel).map(new Function<BaseModel<Object>, Object>() {
            @Override
            public BaseModel<Object> apply(BaseModel<Object> objectBaseModel) throws Exception {
                if (!objectBaseModel.isSuccess()) {
                    throw new Exception(objectBaseModel.getMessage());
                } else if (objectBaseModel.getData() == null) {
                    throw new MessageException();
                }
                return objectBaseModel;
            }
        }).onErrorReturn(new Function<Throwable, BaseModel<Object>>() {
            @Override
            public BaseModel<Object> apply(Throwable throwable) throws Exception {
                try {
                    NewPreferenceHelper.putBoolean(context, "app_notification_unregistration_failed", true);
                } catch (Exception e) {
                    Utilities.Log(e);
                }

                return null;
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
                try {
                    NewPreferenceHelper.putBoolean(context, "app_notification_unregistration_failed", false);
                } catch (Exception e) {
                    Utilities.Log(e);
                }
            }

            @Override
            public void onError(Throwable throwable) {

            }
        });
    }
}
