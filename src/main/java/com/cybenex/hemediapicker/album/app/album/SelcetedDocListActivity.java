/*
 * Shows a list of documents passed in the starting intent and returns them, or a cancel notice,
 * through two static callbacks. The caller sets resultCallback and cancelCallback before starting
 * the screen. onCreate reads the widget and list extras and hands them to a DocPresenterImpl,
 * which draws the screen and reports Complete back through onComplete. Both callbacks are cleared
 * in finish, so each launch needs them set again.
 */
package com.cybenex.hemediapicker.album.app.album;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;

import com.cybenex.hemediapicker.album.DocFile;
import com.cybenex.hemediapicker.album.api.widget.Widget;

import java.util.ArrayList;

import callback.AlbumHolder;
import contract.DocView;
import impl.DocPresenterImpl;

/**
 * The documents checked on DocActivity (KEY_INPUT_CHECKED_LIST), to confirm: Complete hands them
 * to resultCallback, back hands "User canceled." to cancelCallback (both set by DocActivity).
 */
public class SelcetedDocListActivity extends AppCompatActivity implements DocView {

    /**
     * Static so the launcher can set it before the activity exists; when it is null, Complete just
     * closes the screen.
     */
    public static AlbumHolder<ArrayList<DocFile>> resultCallback;
    public static AlbumHolder<String> cancelCallback;

    private ArrayList<DocFile> files;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new FrameLayout(this), new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        Widget widget = getIntent().getParcelableExtra("KEY_INPUT_WIDGET");
        files = getIntent().getParcelableArrayListExtra("KEY_INPUT_CHECKED_LIST");
        // A missing list extra becomes an empty list, so bindFiles and the result callback get a
        // list rather than null.
        if (files == null) {
            files = new ArrayList<>();
        }
        DocPresenterImpl presenter = new DocPresenterImpl(this, widget, this);
        presenter.setupViews(widget);
        if (widget != null) {
            presenter.setTitle(widget.getTitle());
            presenter.setTitleColor(widget.getTitleColor());
            // The tint reuses the title colour.
            presenter.setTintColor(widget.getTitleColor());
        }
        // The list is already complete from the intent, so no loading indicator is shown.
        presenter.setLoadingVisible(false);
        presenter.bindFiles(files);
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (cancelCallback != null) {
                    cancelCallback.accept("User canceled.");
                }
                finish();
            }
        });
    }

    /**
     * Taps on a row do nothing on this screen.
     */
    @Override
    public void onItemClick(int position) {
    }

    @Override
    public void onComplete() {
        if (resultCallback != null) {
            // Hands over the same list instance that was bound to the presenter.
            resultCallback.accept(files);
        }
        finish();
    }

    @Override
    public void finish() {
        // Cleared on every way out (Complete, back or any other finish), so the static fields do
        // not keep the caller's callbacks after the screen is gone.
        resultCallback = null;
        cancelCallback = null;
        super.finish();
    }
}
