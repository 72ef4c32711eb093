package app.account;

import android.content.Context;

import com.cybenex.base.BaseModel;
import com.cybenex.base.model.UserData;
import com.cybenex.content.adminOption.timeZone;
import com.cybenex.preferences.NewPreferenceHelper;

import app.upload.ApiService;
import hq.k_2;
import kq.b_2;
import mq.f_2;

public class TimezonUpdater {
    /**
     * Sends the timezone and records the outcome in is_timezone_changed.
     */
    public static void updateTimezone(final Context context, timeZone obj) {
        ApiService.getInstance().updateTimezone(obj).y(new f_2<BaseModel<UserData>, UserData>() {
            @Override
            public UserData apply(BaseModel<UserData> objectBaseModel) throws Exception {
                // Null data is replaced with an empty UserData, so e below still receives a value.
                if (objectBaseModel.getData() != null) {
                    return objectBaseModel.getData();
                } else {
                    return new UserData();
                }
            }
        }).B(new f_2<Throwable, UserData>() {
            @Override
            public UserData apply(Throwable throwable) throws Exception {
                // Written false when the request fails here, and true in e below.
                NewPreferenceHelper.putBoolean(context, "is_timezone_changed", false);
                return null;
            }
        }).I(br.a_2.b()).z(jq.a_2.a()).a(new k_2<UserData>() {
            @Override
            public void b(b_2 disposable) {

            }

            @Override
            public void e(UserData objectBaseModel) {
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
