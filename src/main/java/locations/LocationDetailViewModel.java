package locations;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.b0_2;

import com.cybenex.base.BaseModel;
import com.cybenex.location.new_models.Location;

import app.base.InteractionViewModel;
import app.helpers.StringIds;
import app.errors.ErrorDisplayType;
import app.errors.MessageException;
import app.errors.WrappedException;
import app.upload.ApiService;
import app.upload.LoadingState2;
import hq.k_2;
import jq.a_2;
import kq.b_2;

/**
 * Loads one Location by id. errorToast and surveyStatus are inherited from InteractionViewModel
 * and shared with its other users.
 */
public class LocationDetailViewModel extends InteractionViewModel {
    private b0_2<Location> locationData;
    private Activity activity;

    public LocationDetailViewModel(@NonNull Application application, Activity activity,  @Nullable Bundle bundle) {
        super(application);
        this.activity = activity;
        locationData = new b0_2<>();
    }



    k_2<BaseModel<Location>> locationObserver = new k_2<BaseModel<Location>>() {
        @Override
        public void b(b_2 d) {

        }

        // Only a successful model with non-null data is published; anything else is dropped
        // without an error.
        @Override
        public void e(BaseModel<Location> locationBaseModel) {
            if (locationBaseModel != null && locationBaseModel.isSuccess()) {
                if (locationBaseModel.getData() != null) {
                    locationData.l(locationBaseModel.getData());
                }
            }
        }

        // Every error, including a MessageException from validateModel, is wrapped with
        // ERROR_VIEW.
        @Override
        public void onError(Throwable e) {
            WrappedException exception = new WrappedException(e, ErrorDisplayType.ERROR_VIEW);
            errorToast.l(exception);
        }

        @Override
        public void onComplete() {

        }
    };

    /**
     * A failed model and one with null data give the same empty_data message. Reading it needs a
     * non-null activity.
     */
    private BaseModel<Location> validateModel(BaseModel<Location> locationBaseModel) throws MessageException {
        if (!locationBaseModel.isSuccess()) {
            throw new MessageException(activity.getResources().getString(StringIds.empty_data), ErrorDisplayType.ERROR_VIEW);
        }
        if (locationBaseModel.getData() == null) {
            throw new MessageException(activity.getResources().getString(StringIds.empty_data), ErrorDisplayType.ERROR_VIEW);
        }

        return locationBaseModel;
    }

    public b0_2<Throwable> getError() {
        return this.errorToast;
    }

    public LiveData<Location> getLocation() {
        return this.locationData;
    }

    public b0_2<LoadingState2> getLoadingState() {
        return this.surveyStatus;
    }

    /**
     * The returned subscription is not kept, so this class cannot cancel the request.
     */
    public void loadLocation(int locationId) {
        ApiService.getInstance().getLocationDetails(locationId)
                .l(disposable -> showLoading(disposable))
                .j(() -> hideLoading())
                .y(locationBaseModel -> validateModel(locationBaseModel))
                .I(br.a_2.b())
                .z(a_2.a())
                .a(locationObserver);
    }

    /**
     * The disposable is ignored; this only sets LOADING.
     */
    private void showLoading(b_2 disposable) throws Exception {
        surveyStatus.l(LoadingState2.LOADING);
    }

    private void hideLoading() throws Exception{
        surveyStatus.l(LoadingState2.LOADING_COMPLETED);
    }
}
