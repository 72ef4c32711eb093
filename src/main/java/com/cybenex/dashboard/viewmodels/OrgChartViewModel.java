/*
 * Loads the org chart from ApiService and exposes it as LiveData, with loading and error state.
 * The constructor takes a user id and name from the optional Bundle. loadOrgChart runs the request
 * on the io scheduler and posts LOADING on subscribe and LOADING_COMPLETED when the request
 * terminates to the inherited surveyStatus. It copies the response in parseOrgChart and hands it
 * on the main thread to orgChartObserver, which posts non-null data to orgChartLiveData. Failures
 * go to the inherited errorToast.
 */
package com.cybenex.dashboard.viewmodels;

import app.base.InteractionViewModel;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import androidx.lifecycle.MutableLiveData;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.cybenex.base.BaseModel;
import com.cybenex.dashboard.newmodels.OrgChartModel;
import com.cybenex.network.processapi.PostProcessingEnabler;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;

import app.helpers.StringIds;
import app.upload.ApiService;
import app.upload.LoadingState2;
import app.errors.ErrorDisplayType;
import app.errors.MessageException;
import app.errors.WrappedException;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class OrgChartViewModel extends InteractionViewModel {
	public Context activity;

	public int userId;
	public String userName;
	public MutableLiveData<OrgChartModel> orgChartLiveData;

	public OrgChartViewModel(Application application, Activity activity, Bundle bundle) {
		super(application);
		this.activity = activity.getApplicationContext();
		orgChartLiveData = new MutableLiveData<OrgChartModel>();
		// userId stays 0 unless the bundle has "extra_user_id"; userName is read without a key
		// check, so it stays null when the key is absent. With a null bundle both keep their
		// defaults.
		if (bundle != null) {
			if (bundle.containsKey("extra_user_id")) {
				userId = bundle.getInt("extra_user_id");
			}
			userName = bundle.getString("extra_user_name");
		}
	}

	public MutableLiveData<Throwable> getErrorLiveData() {
		return errorToast;
	}

	public MutableLiveData<OrgChartModel> getOrgChart() {
		return orgChartLiveData;
	}

	public MutableLiveData<LoadingState2> getLoadingState() {
		return surveyStatus;
	}

	/**
	 * Returns 0 when no user id was supplied.
	 */
	public int getUserId() {
		return userId;
	}


	public final void onSubscribeLoading(Disposable disposable) throws Exception{
		surveyStatus.postValue(LoadingState2.LOADING);
	}

	public final void onCompleteLoading() throws Exception{
		surveyStatus.postValue(LoadingState2.LOADING_COMPLETED);
	}

	/**
	 * Runs inside map on the io thread. Non-null data is copied into a fresh model, with the
	 * message when present; null data throws a MessageException with the generic
	 * something_went_wrong text, which onErrorReturn posts to errorToast.
	 */
	private BaseModel<OrgChartModel> parseOrgChart(BaseModel<OrgChartModel> baseModel) throws Exception {
		GsonBuilder gsonBuilder = new GsonBuilder();
		gsonBuilder.registerTypeAdapterFactory(new PostProcessingEnabler());
		Gson gson = gsonBuilder.create();


		BaseModel<OrgChartModel> homeFeedResponseBaseModel = new BaseModel<>();

		if(baseModel.getData() != null){
			if (baseModel.getMessage() != null){
				homeFeedResponseBaseModel.setMessage(baseModel.getMessage());
			}

			try {
					homeFeedResponseBaseModel.setData(baseModel.getData());
			} catch (Exception ex) {
				ex.printStackTrace();
			}


		}else{
			throw new MessageException(getApplication().getResources().getString(StringIds.something_went_wrong), ErrorDisplayType.ERROR_VIEW);

		}

		return homeFeedResponseBaseModel;
	}

	/**
	 * doOnTerminate sits above map, so LOADING_COMPLETED is posted when the API call completes or
	 * fails, before onErrorReturn runs its fallback; unlike doFinally it is not posted if the
	 * subscription is disposed first.
	 */
	public void loadOrgChart() {
		ApiService.getInstance().getOrgChart()
				.doOnSubscribe(this::onSubscribeLoading)
				.doOnTerminate(this::onCompleteLoading)
				.map(this::parseOrgChart)
				.onErrorReturn(new Function<Throwable, BaseModel<OrgChartModel>>() {

					@Override
					public BaseModel<OrgChartModel> apply(Throwable throwable) throws Exception {
						// orgChartObserver.onNext ignores this empty model, so a failure reaches the
						// screen only through errorToast.
						WrappedException exception = new WrappedException(throwable, ErrorDisplayType.ERROR_VIEW);
						errorToast.postValue(exception);
						return new BaseModel<OrgChartModel>();
					}
				})
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(orgChartObserver);
	}

	/**
	 * onSubscribe adds the subscription to the inherited disposables collection; onNext posts only
	 * non-null chart data on the main thread, and onError only logs.
	 */
	public Observer<BaseModel<OrgChartModel>> orgChartObserver = new Observer<BaseModel<OrgChartModel>>() {
		@Override
		public void onSubscribe(Disposable d) {
			disposables.add(d);
		}

		@Override
		public void onNext(BaseModel<OrgChartModel> model) {
			if (model != null && model.getData() != null) {
				orgChartLiveData.postValue(model.getData());
			}
		}

		@Override
		public void onError(Throwable e) {
			handleError(e);
		}

		@Override
		public void onComplete() {

		}
	};

	private void handleError(Throwable e) {
		logThrowable(e);

	}
}
