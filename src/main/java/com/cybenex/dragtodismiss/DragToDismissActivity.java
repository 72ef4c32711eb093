/*
 * Shows a list of media items full screen in a ViewPager. Three static starters pack the list, the
 * start index, a feed id and, in one case, a download flag into the Intent. onCreate reads those
 * extras, then builds the pager and its adapter. The adapter's dismiss callback and the back
 * handler both close the screen with the reverse shared-element transition. The toolbar title
 * follows the current page as a count of the total, and the save action appears only when the
 * download flag was true; it enqueues the current item with the system DownloadManager.
 */
package com.cybenex.dragtodismiss;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.util.Pair;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import com.cybenex.base.BaseActivity;
import com.cybenex.common.activities.VideoPlayerActivity;
import com.cybenex.preferences.NewPreferenceHelper;

import java.io.File;
import java.util.ArrayList;

import app.helpers.IdRes;
import res.MenuIds;
import app.helpers.StringIds;
import locale.LocaleHelper;
import mediaviewer.MediaViewModel;
import app.helpers.IdRes;
import app.helpers.LayoutIds;
import app.helpers.StringIds;
import theme.ThemeUtils;

public class DragToDismissActivity extends BaseActivity<MediaViewModel> {

    public ViewPager viewPager;
    public MediaPagerAdapter pagerAdapter;
    public ArrayList<MediaData> mediaList;
    /**
     * Start index from the Intent; -1 means none was given, and then the pager stays on its first
     * page and no title is set until the pager scrolls.
     */
    public int position = -1;
    public int feedId;
    public Toolbar appBar;
    public View rootView;
    /**
     * True only when the Intent carried extra_can_download as true; only startWithDownload sets
     * it, so the other two starters leave the save action hidden.
     */
    public boolean canDownload;

    /**
     * Starts the viewer with two shared elements, the tapped image and its container, each named
     * with the position appended, e.g. position 3 gives the transition string followed by 3; the
     * views on the new screen need the same names for the animation to pair them.
     */
    public static void startWithSharedViews(Activity context, ArrayList<MediaData> mediaList, int feedId, int position, View imageView, View mainRoot) {
        Intent intent = new Intent(context, DragToDismissActivity.class);
        intent.putExtra("extra_param_result_key", mediaList);
        intent.putExtra("POSITION", position);
        intent.putExtra("FEEDID", feedId);
        String transitionName = context.getString(StringIds.transition) + position;
        String mainRootTransitionName = context.getString(StringIds.transition_container) + position;
        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(context, Pair.create(imageView, transitionName), Pair.create(mainRoot, mainRootTransitionName));
        ActivityCompat.startActivity(context, intent, options.toBundle());
    }

    /**
     * Same as startWithSharedViews but with the image as the only shared element; no download flag
     * is passed, so canDownload reads false.
     */
    public static void startWithSharedView(Activity context, ArrayList<MediaData> mediaList, int feedId, int position, View imageView) {
        Intent intent = new Intent(context, DragToDismissActivity.class);
        intent.putExtra("extra_param_result_key", mediaList);
        intent.putExtra("POSITION", position);
        intent.putExtra("FEEDID", feedId);
        String transitionName = context.getString(StringIds.transition) + position;
        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(context, imageView, transitionName);
        ActivityCompat.startActivity(context, intent, options.toBundle());
    }

    /**
     * The only starter that passes extra_can_download; the post id goes under the same FEEDID key
     * the other starters use.
     */
    public static void startWithDownload(Activity context, ArrayList<MediaData> mediaList, int postId, int position, View imageView, boolean canDownload) {
        Intent intent = new Intent(context, DragToDismissActivity.class);
        intent.putExtra("extra_param_result_key", mediaList);
        intent.putExtra("POSITION", position);
        intent.putExtra("FEEDID", postId);
        intent.putExtra("extra_can_download", canDownload);
        String transitionName = context.getString(StringIds.transition) + position;
        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(context, imageView, transitionName);
        ActivityCompat.startActivity(context, intent, options.toBundle());
    }

    /**
     * Acts on the entry of mediaList shown in the pager. An empty list throws here, and
     * onOptionsItemSelected catches and logs it.
     */
    private void downloadMedia() throws Exception {
        String fileName;
        // The item's own file name wins; otherwise fileNameFromUrl takes the last URL path segment
        // without its query.
        if (mediaList.get(viewPager.getCurrentItem()).getFileName() != null) {
            fileName = mediaList.get(viewPager.getCurrentItem()).getFileName();
        } else {
            fileName = fileNameFromUrl(mediaList.get(viewPager.getCurrentItem()).getUrl());
        }
        // The target lies in the app's own external Downloads folder, so two items with the same
        // name map to the same path.
        final File file = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), fileName);
        DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(mediaList.get(viewPager.getCurrentItem()).getUrl()));
        // Downloads may run over Wi-Fi or mobile data, and the notification stays visible after
        // completion.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI |
                DownloadManager.Request.NETWORK_MOBILE);
        request.setDestinationUri(Uri.fromFile(file));
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        downloadManager.enqueue(request);
    }

    /**
     * Absent extras fall back to -1 for position and feedId and false for canDownload; a missing
     * list leaves mediaList null, and setupViews hands that to the adapter.
     */
    private void readIntent() {
        if (getIntent() != null) {
            mediaList = getIntent().getParcelableArrayListExtra("extra_param_result_key");
            position = getIntent().getIntExtra("POSITION", -1);
            feedId = getIntent().getIntExtra("FEEDID", -1);
            canDownload = getIntent().getBooleanExtra("extra_can_download", false);
        }
    }

    private void setupViews() {
        rootView = findViewById(IdRes.root);
        appBar = findViewById(IdRes.app_bar);
        viewPager = findViewById(IdRes.viewPager);

        ThemeUtils.setStatusBarColor(this, getToolbarBackgroundColor());

        // The feed id reaches the adapter as text, e.g. 42 becomes "42".
        pagerAdapter = new MediaPagerAdapter(this, mediaList,String.valueOf(feedId));
        pagerAdapter.setDismissListener(new MediaPagerAdapter.DismissListener() {
            @Override
            public void onDismiss() {
                supportFinishAfterTransition();
            }
        });
        viewPager.setAdapter(pagerAdapter);

        // The page listener is attached only after this jump, so the jump reports no scroll and
        // the title has to be set by hand here.
        if (position != -1) {
            viewPager.setCurrentItem(position);

            updateTitle(position);


        }
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Uses the scroll callback's page index, so the title changes while a swipe is
                // still in progress rather than waiting for onPageSelected.
                refreshTitle(DragToDismissActivity.this, position);
            }

            @Override
            public void onPageSelected(int state) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // A video opened at the start position is played right away
        if(position != -1 && pagerAdapter.getItems().get(position).isVideo())
        {
            try {
                VideoPlayerActivity.launch(this,mediaList.get(position).getVideoUrl());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


    }

    /**
     * Back, the toolbar home button (via onOptionsItemSelected) and the adapter's dismiss all end
     * with supportFinishAfterTransition, which plays the shared-element return animation when one
     * was set up.
     */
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
        return LayoutIds.activity_drag_to_dismiss;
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


    /**
     * Takes the text after the last slash and cuts it at the first question mark, e.g.
     * a/b/photo.jpg?size=2 gives photo.jpg; a string with no slash is returned whole, minus any
     * query.
     */
    public String fileNameFromUrl(String url) {
        String[] xd = url.split("/");
        String fileName = xd[xd.length - 1];
        if (fileName.indexOf("?") > -1) {
            fileName = fileName.substring(0, fileName.indexOf("?"));
        }
        return fileName;
    }

    /**
     * Static bridge called from the anonymous page listener.
     */
    public static void refreshTitle(DragToDismissActivity activity, int position) {
        activity.updateTitle(position);
    }

    /**
     * With more than one item the title is the image_count string filled with the 1-based page and
     * the total, e.g. index 1 of 3 items passes 2 and 3; with a single item the title is empty.
     */
    public final void updateTitle(int position) {
        String title = "";
        if (mediaList.size() > 1) {
            title = getString(StringIds.image_count, position + 1, mediaList.size());
        }
        ThemeUtils.setupToolbar(this, appBar, title);
    }

    @Override
    public void onPermissionGranted(int requestCode) {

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
     * readIntent must run before setupViews, because the adapter, the title and the autoplay check
     * read mediaList and position; any exception along the way is only logged, and the screen
     * stays partly set up.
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
     * The menu is inflated into appBar rather than into the passed menu, and cleared first so a
     * repeated call does not stack duplicate items.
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

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // A failure in downloadMedia, such as an empty list, is caught and logged after the toast
        // has already shown.
        try {
            if (item.getItemId() == IdRes.action_save) {
                Toast.makeText(this, getString(StringIds.downloading), Toast.LENGTH_LONG).show();
                downloadMedia();
            } else if (item.getItemId() == android.R.id.home) {
                // Home goes through the dispatcher, so the callback from setOnBackPressed decides
                // how the screen closes.
                getOnBackPressedDispatcher().onBackPressed();
            }
        } catch (Exception e) {
            logException(e);
        }
        return super.onOptionsItemSelected(item);
    }

}
