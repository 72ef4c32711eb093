package app.account;

import com.cybenex.base.BaseModel;
import com.cybenex.util.Utilities;

import app.errors.MessageException;
import app.upload.ApiService;
import hq.k_2;
import kq.b_2;
import mq.f_2;

public class LogoutTask {

    /**
     * Logs out on the backend and reports to callback, which must not be null.
     */
    public static void runRequest(final LogoutCallback callback) {
        ApiService.getInstance().logout().y(new f_2<BaseModel, Object>() {
            @Override
            public BaseModel apply(BaseModel baseModel) throws Exception {
                // An unsuccessful response or null data is turned into an exception.
                if (!baseModel.isSuccess()) {
                    throw new Exception(baseModel.getMessage());
                } else if (baseModel.getData() == null) {
                    throw new MessageException();
                }
                return baseModel;
            }
        }).B(new f_2<Throwable, BaseModel<Object>>() {
            @Override
            public BaseModel<Object> apply(Throwable throwable) throws Exception {
                Utilities.Log(throwable);
                // onFailure is called both here and in onError below, and onSuccess in onComplete.
                callback.onFailure();
                return null;
            }
        }).I(br.a_2.b()).z(jq.a_2.a()).a(new k_2<Object>() {
            @Override
            public void b(b_2 disposable) {

            }
            @Override
            public void e(Object objectBaseModel) {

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
