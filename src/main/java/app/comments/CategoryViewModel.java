/*
 * Loads content categories from ApiService on the io scheduler and publishes them on
 * categoriesLiveData. Shimmer loading states and errors go to the inherited surveyStatus and
 * errorToast LiveData. loadCategories drives the chain: requireCategories turns an unsuccessful or
 * data-less response into an AppException, onErrorReturn posts that error and substitutes an empty
 * list, and categoriesObserver ignores empty lists, so a failure leaves the last categories in
 * place.
 */
package app.comments;

import app.base.InteractionViewModel;

import android.app.Application;

import androidx.lifecycle.MutableLiveData;

import com.cybenex.base.BaseModel;
import com.cybenex.content.new_models.Category;
import com.cybenex.preferences.NewPreferenceHelper;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.disposables.Disposable;

import locale.LocaleHelper;

import app.upload.ApiService;
import app.upload.LoadingState2;

import app.errors.ErrorDisplayType;
import app.errors.AppException;
import app.errors.WrappedException;

import app.helpers.StringIds;

import io.reactivex.Observer;

import io.reactivex.functions.Function;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

public class CategoryViewModel extends InteractionViewModel {

    public MutableLiveData<List<Category>> categoriesLiveData = new MutableLiveData<>();

    /**
     * The stored language is applied at construction, before any request can run, so string
     * lookups made later by this instance, such as the no-category message, come after it.
     */
    public CategoryViewModel(Application application) {
        super(application);
        LocaleHelper.setLocale(getApplication(), NewPreferenceHelper.getLanguage(getApplication()));
    }

    public Observer<List<Category>> categoriesObserver = new Observer<List<Category>>() {
        @Override
        public void onSubscribe(Disposable d) {

        }

        @Override
        public void onNext(List<Category> categories) {
            // An empty list is not posted, including the one onErrorReturn substitutes on failure,
            // so observers keep the previous categories.
            if (!categories.isEmpty()) {
                getCategoriesLiveData().postValue(categories);
            }
        }

        @Override
        public void onError(Throwable e) {
            // In loadCategories, upstream failures are absorbed by onErrorReturn, so errors that
            // reach this point are only logged and not shown.
            logThrowable(e);
        }

        @Override
        public void onComplete() {

        }
    };

    /**
     * Shimmer starts on subscription, and doFinally ends it on success, error or disposal; the
     * AppException from requireCategories is posted inside a WrappedException tagged ERROR_ALERT.
     */
    public void loadCategories(Boolean isRemote) {
        // The number 4 and isRemote are passed through unchanged to getContentCategories.
        ApiService.getInstance().getContentCategories(4, isRemote).doOnSubscribe(v -> showShimmerLoading(v)).doFinally(this::hideShimmerLoading).map(this::requireCategories).onErrorReturn(new Function<Throwable, List<Category>>() {
            @Override
            public List<Category> apply(Throwable throwable) throws Exception {
                getErrorLiveData().postValue(new WrappedException(throwable, ErrorDisplayType.ERROR_ALERT));
                return new ArrayList<>();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(categoriesObserver);
    }

    /**
     * A failed response and a successful one with null data both produce the same no-category
     * AppException; a non-null empty list passes through and is then dropped by
     * categoriesObserver.
     */
    private List<Category> requireCategories(BaseModel<List<Category>> baseModelList) throws Exception {
        if (!baseModelList.isSuccess()) {
            throw new AppException(getApplication().getResources().getString(StringIds.no_category_available), ErrorDisplayType.ERROR_VIEW);
        }
        if (baseModelList.getData() == null) {
            throw new AppException(getApplication().getResources().getString(StringIds.no_category_available), ErrorDisplayType.ERROR_VIEW);
        } else return baseModelList.getData();
    }


    public final void showShimmerLoading(Disposable disposable) throws Exception {
        // postValue is used because doOnSubscribe runs on the io thread chosen by subscribeOn, not
        // on the main thread.
        getLoadingStateLiveData().postValue(LoadingState2.SHIMMER_LOADING);
    }

    public final void hideShimmerLoading() throws Exception {
        getLoadingStateLiveData().postValue(LoadingState2.SHIMMER_LOADING_COMPLETED);
    }

    public MutableLiveData<List<Category>> getCategoriesLiveData() {
        return categoriesLiveData;
    }

    public MutableLiveData<Throwable> getErrorLiveData() {
        return errorToast;
    }

    public MutableLiveData<LoadingState2> getLoadingStateLiveData() {
        return surveyStatus;
    }
}
