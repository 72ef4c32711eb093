package app.wishes.viewmodel;

import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.lifecycle.b0_2;

import app.base.InteractionViewModel;
import app.helpers.AppHelper;
import app.upload.LoadingState2;

import com.cybenex.content.new_models.Content;
import com.cybenex.deeplinking.DeepLinkHelper;
import com.cybenex.util.Utilities;

import hq.i_2;
import hq.k_2;

import java.util.ArrayList;

import jq.a_2;

import org.jetbrains.annotations.NotNull;

/**
 * Holds the wishes list taken from the arguments. Exposes the selected wish and its celebration
 * text as live data.
 */
public class WishesViewModel extends InteractionViewModel {

    public b0_2<String> textLiveData = new b0_2<>();
    public b0_2<String> messageLiveData = new b0_2<>();
    public b0_2<Content> contentLiveData = new b0_2<>();
    public boolean enabled = true;
    public Content currentContent;

    public boolean isBirthday;
    public ArrayList<Content> wishes;
    public int index;

    public Content getCurrentContent() {
        return currentContent;
    }

    public b0_2<Content> getContentLiveData() {
        return contentLiveData;
    }

    /**
     * Null content does nothing. Empty or null text is never posted, and errors are only logged,
     * not rethrown.
     */
    public final void loadText(Content content) throws Exception {
        if (content != null) {
            i_2.x(AppHelper.getCelebrationText(content))
                    .I(br.a_2.b())
                    .z(a_2.a())
                    .a(new k_2<String>() {
                        @Override
                        public void b(kq.b_2 d) {

                        }

                        @Override
                        public void e(String s) {
                            if (!TextUtils.isEmpty(s))
                                textLiveData.l(s);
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

    public b0_2<LoadingState2> getResultLiveData() {
        return surveyStatus;
    }

    public b0_2<Throwable> getErrorLiveData() {
        return errorToast;
    }

    /**
     * readArguments runs after super, so inherited state exists before the first wish loads.
     */
    public WishesViewModel(@NotNull Application application, Bundle extras) {
        super(application);
        readArguments(extras);
    }

    /**
     * A null bundle leaves wishes null, so nothing loads. The index defaults to 0.
     */
    public void readArguments(Bundle args) {
        if (args != null) {
            wishes = args.getParcelableArrayList("extra_wishes");
            index = args.getInt("extra_index", 0);
        }
        if (wishes != null && !wishes.isEmpty()) {
            loadSelectedWish();
        }
    }

    public final void setCurrentContent(Content content) {
        this.currentContent = content;
        contentLiveData.l(currentContent);
    }

    public final void loadSelectedWish() {
        try {
            if (wishes.size() > 0) {
                // An index past the end returns without loading. For example, 3 wishes with index
                // 3 leave the current content unchanged.
                if (index > wishes.size() - 1) return;
                Content content = wishes.get(wishes.size() - 1);
                // Set before the content is published, so anything reacting to it reads the
                // matching flag.
                isBirthday = content.getCelebrationType() == DeepLinkHelper.CelebrationType.Birthday.getValue();
                loadText(content);
                setCurrentContent(content);
            }
        } catch (Exception e) {
            logThrowable(e);
        }
    }

}
