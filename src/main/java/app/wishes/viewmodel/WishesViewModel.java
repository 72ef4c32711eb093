/*
 * Holds a list of wishes passed in through a Bundle and exposes the selected one through LiveData.
 * Construction reads the list and index, then, if the list is non-empty and the index is in range,
 * publishes that content and loads its celebration text on an IO thread. Non-empty text is posted
 * to textLiveData. The result and error getters return LiveData fields inherited from
 * InteractionViewModel.
 */
package app.wishes.viewmodel;

import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;

import app.base.InteractionViewModel;
import app.helpers.AppHelper;
import app.upload.LoadingState2;

import com.cybenex.content.new_models.Content;
import com.cybenex.deeplinking.DeepLinkHelper;
import com.cybenex.util.Utilities;

import io.reactivex.Observable;
import io.reactivex.Observer;

import java.util.ArrayList;

import io.reactivex.android.schedulers.AndroidSchedulers;

import org.jetbrains.annotations.NotNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class WishesViewModel extends InteractionViewModel {

    public MutableLiveData<String> textLiveData = new MutableLiveData<>();
    public MutableLiveData<String> messageLiveData = new MutableLiveData<>();
    public MutableLiveData<Content> contentLiveData = new MutableLiveData<>();
    public boolean enabled = true;
    public Content currentContent;

    public boolean isBirthday;
    public ArrayList<Content> wishes;
    /**
     * Defaults to 0. An index past the end leaves nothing selected; a negative one throws inside
     * loadSelectedWish, where the exception is caught and logged.
     */
    public int index;

    public Content getCurrentContent() {
        return currentContent;
    }

    public MutableLiveData<Content> getContentLiveData() {
        return contentLiveData;
    }

    public final void loadText(Content content) throws Exception {
        if (content != null) {
            // Fetches the text on an IO thread and observes it on the main thread; if the callable
            // returns null, that ends in onError rather than onNext.
            Observable.fromCallable(() -> AppHelper.getCelebrationText(content))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<String>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(String s) {
                            // Empty or null text is dropped, so the previous text stays.
                            if (!TextUtils.isEmpty(s))
                                textLiveData.postValue(s);
                        }

                        @Override
                        public void onError(Throwable e) {
                            Utilities.Log(e);
                        }

                        @Override
                        public void onComplete() {
                        }
                    });
        }
    }

    public MutableLiveData<LoadingState2> getResultLiveData() {
        return surveyStatus;
    }

    public MutableLiveData<Throwable> getErrorLiveData() {
        return errorToast;
    }

    public WishesViewModel(@NotNull Application application, Bundle extras) {
        super(application);
        readArguments(extras);
    }

    public void readArguments(Bundle args) {
        if (args != null) {
            wishes = args.getParcelableArrayList("extra_wishes");
            index = args.getInt("extra_index", 0);
        }
        // With no Bundle or no list, nothing is selected and currentContent stays null.
        if (wishes != null && !wishes.isEmpty()) {
            loadSelectedWish();
        }
    }

    public final void setCurrentContent(Content content) {
        this.currentContent = content;
        // postValue delivers to observers on the main thread, so this can be called from any
        // thread; posts made in quick succession keep only the last value.
        contentLiveData.postValue(currentContent);
    }

    public final void loadSelectedWish() {
        try {
            if (wishes.size() > 0) {
                // Example: with three wishes, an index of 3 exceeds 2, so this returns before
                // anything is set.
                if (index > wishes.size() - 1) return;
                Content content = wishes.get(index);
                isBirthday = content.getCelebrationType() == DeepLinkHelper.CelebrationType.Birthday.getValue();
                loadText(content);
                setCurrentContent(content);
            }
        } catch (Exception e) {
            // Exceptions from the list access or from loadText are logged here instead of reaching
            // the caller.
            logThrowable(e);
        }
    }

}
