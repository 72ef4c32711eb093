/*
 * Shows one Giphy GIF full screen, fetched by the id that launch puts under FEEDID. onCreate reads
 * the extras, then setupViews wires the views and asks GPHCore for the GIF without waiting for it.
 * onMediaLoaded later puts the original rendition into the media view and fades it in. A tap on
 * the main layout, back, or the toolbar home button closes the screen with
 * supportFinishAfterTransition, and onDismiss does the same for anyone holding the activity as a
 * DismissListener.
 */
package com.cybenex.dragtodismiss;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProvider;

import com.giphy.sdk.core.GPHCore;
import com.giphy.sdk.core.models.Media;
import com.giphy.sdk.core.models.enums.RenditionType;
import com.giphy.sdk.core.network.response.MediaResponse;
import com.giphy.sdk.ui.views.GPHMediaView;
import com.cybenex.base.BaseActivity;
import com.cybenex.preferences.NewPreferenceHelper;

import kotlin.Unit;

import app.helpers.IdRes;
import res.MenuIds;
import locale.LocaleHelper;
import mediaviewer.MediaViewModel;
import app.helpers.IdRes;
import app.helpers.LayoutIds;
import app.helpers.StringIds;
import theme.ThemeUtils;

public class DragToDismissGiphyActivity extends BaseActivity<MediaViewModel> implements MediaPagerAdapter.DismissListener {

    /**
     * Set to this activity in setupViews.
     */
    public MediaPagerAdapter.DismissListener dismissListener;
    public Toolbar appBar;
    public RelativeLayout mainLayout, imageContainer;
    public int position = -1;
    /**
     * GIF id as text, passed to GPHCore.gifById; null if the extra was absent.
     */
    public String feedId;
    /**
     * Read from extra_can_download, which launch never sets, so the save item stays hidden when
     * the screen is started through launch.
     */
    public boolean canDownload = false;
    public GPHMediaView mediaView;

    @SuppressLint("ClickableViewAccessibility")
    private void setupViews() {
        appBar = findViewById(IdRes.app_bar);
        mainLayout = findViewById(IdRes.rel_main);
        imageContainer = findViewById(IdRes.imageContainer);
        mediaView = findViewById(IdRes.gphMediaView);
        // With clicks and long clicks off, the media view does not consume a tap itself.
        mediaView.setBackgroundVisible(false);
        mediaView.setClickable(false);
        mediaView.setLongClickable(false);
        dismissListener = this;
        ThemeUtils.setStatusBarColor(this, getToolbarBackgroundColor());
        setupToolbar();

        mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                supportFinishAfterTransition();
            }
        });


        // Hidden until the GIF has been loaded
        mediaView.animate().alpha(0).setDuration(0);
        // The response arrives later through onMediaLoaded; feedId must already be set here, which
        // readIntent does first in onCreate.
        GPHCore.INSTANCE.gifById(feedId, this::onMediaLoaded);
    }

    /**
     * Starts without scene-transition options, so no shared-element animation plays on entry.
     */
    public static void launch(Activity context, String feedId, int position, View imageView) {
        Intent intent = new Intent(context, DragToDismissGiphyActivity.class);
        intent.putExtra("POSITION", position);
        intent.putExtra("FEEDID", feedId);
        String transitionName = context.getString(StringIds.transition);
        context.startActivity(intent);
    }

    private void readIntent() {
        if (getIntent() != null) {
            position = getIntent().getIntExtra("POSITION", -1);
            feedId = getIntent().getStringExtra("FEEDID");
            canDownload = getIntent().getBooleanExtra("extra_can_download", false);
        }
    }

    private void setOnBackPressed() {
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                supportFinishAfterTransition();
            }
        });
    }


    @Override
    public int getLayoutResId() {
        return LayoutIds.activity_drag_to_dismiss_giphy;
    }

    @Override
    public void refreshData() {

    }

    @Override
    public void reconnectData() {

    }

    @Override
    public Class<MediaViewModel> getViewModelClass() {
        return MediaViewModel.class;
    }

    @Nullable
    @Override
    public ViewModelProvider.Factory getViewModelFactory() {
        return null;
    }

    @Override
    public void onPermissionGranted(int requestCode) {

    }

    /**
     * Returns Unit to fit the Kotlin callback type. On a null response the view stays at alpha 0
     * and the throwable, if any, is logged.
     */
    public final Unit onMediaLoaded(MediaResponse mediaResponse, Throwable t) {

        if (mediaResponse != null) {
            final Media media = mediaResponse.getData();
            // RenditionType.original asks for the full-size rendition; the 200 ms alpha animation
            // then reveals the view that setupViews hid.
            mediaView.setMedia(media, RenditionType.original, null);

            mediaView.animate().alpha(1).setDuration(200);
            mediaView.setVisibility(View.VISIBLE);
        } else if (t != null) {
            logException(new Exception(t));
        }
        return null;
    }

    /**
     * Sets up the toolbar with an empty title, since a single GIF has no page count.
     */
    public final void setupToolbar() {
        ThemeUtils.setupToolbar(this, appBar, "");
    }


    /**
     * Ends with the reverse transition, the same way back and the layout tap do.
     */
    @Override
    public void onDismiss() {
        supportFinishAfterTransition();
    }

    @Override
    public void onRetry() {

    }

    @Override
    public void setLoadingState(boolean isLoading) {

    }

    @Override
    public boolean shouldShowToast() {
        return true;
    }

    /**
     * readIntent fills feedId before setupViews starts the fetch; an exception anywhere is logged
     * and the rest of the setup is skipped.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            Activity activity = this;
            LocaleHelper.applyLocale(activity, NewPreferenceHelper.getLanguage(activity));
            setLayoutEnabled(false);
            readIntent();
            setupViews();
            setOnBackPressed();
        } catch (Exception e) {
            logException(e);
        }
    }

    /**
     * Same menu handling as the pager viewer: the attachment menu is inflated into appBar, and
     * every item except an allowed save action is hidden.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (appBar != null) {
            if (appBar.getMenu() != null)
                appBar.getMenu().clear();
            appBar.inflateMenu(MenuIds.menu_view_attachment);

            if (appBar.getMenu() != null) {
                // Only the save action is shown, and only when downloading is allowed
                for (int i = 0; i < appBar.getMenu().size(); i++) {
                    MenuItem m = appBar.getMenu().getItem(i);
                    if (m.getItemId() == IdRes.action_save && canDownload) {
                        m.setVisible(true);
                    } else {
                        m.setVisible(false);
                    }
                }
                tintMenuIcons(appBar.getMenu());
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Only home is handled here; a tap on save, if it is shown, goes straight to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            if (item.getItemId() == android.R.id.home) {
                getOnBackPressedDispatcher().onBackPressed();
            }
        } catch (Exception e) {
            logException(e);
        }
        return super.onOptionsItemSelected(item);
    }

}
