/*
 * Sends the chosen time zone to the backend on an io thread and records on the main thread whether
 * the update went through, using the "is_timezone_changed" preference. The response's success
 * field is not checked here. Any response that arrives is turned into a UserData and counts as a
 * change.
 */
package app.account;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import android.content.Context;

import com.cybenex.base.BaseModel;
import com.cybenex.base.model.UserData;
import com.cybenex.content.adminOption.timeZone;
import com.cybenex.preferences.NewPreferenceHelper;

import app.upload.ApiService;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;

public class TimezonUpdater {
    public static void updateTimezone(final Context context, timeZone timezone) {
        // The returned UserData is not stored anywhere; only its arrival matters.
        ApiService.getInstance().updateTimezone(timezone).map(new Function<BaseModel<UserData>, UserData>() {
            @Override
            public UserData apply(BaseModel<UserData> objectBaseModel) throws Exception {
                // Null data is replaced with an empty UserData, so onNext below still receives a value.
                if (objectBaseModel.getData() != null) {
                    return objectBaseModel.getData();
                } else {
                    return new UserData();
                }
            }
        }).onErrorReturn(new Function<Throwable, UserData>() {
            @Override
            public UserData apply(Throwable throwable) throws Exception {
                // Written false when the request fails here, and true in onNext below.
                NewPreferenceHelper.putBoolean(context, "is_timezone_changed", false);
                // RxJava 2 turns this null into an error, so onNext does not run after a failure
                // and the flag written here stays false.
                return null;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<UserData>() {
            @Override
            public void onSubscribe(Disposable disposable) {

            }

            @Override
            public void onNext(UserData userData) {
                // Runs on the main thread because of observeOn, once per successful response.
                NewPreferenceHelper.putBoolean(context, "is_timezone_changed", true);
            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onError(Throwable throwable) {

            }
        });

    }
}
