/*
 * Downloads a remote PDF and shows it, with a progress bar while the download runs. onCreate reads
 * the URL, title and attachment flags from the launching intent, then init builds the toolbar and
 * progress views and calls loadPdf. loadPdf creates a RemotePDFViewPager that starts the download
 * at once and passes progress, error and completion callbacks back to this activity, which is its
 * DownloadListener. On completion the cached file is loaded into the PDFView. On error the
 * progress views and the pager are removed and a service-unavailable error is shown.
 * readIntentExtras must run before init, because init uses label and loadPdf uses url.
 */
package com.cybenex.pdfviewpager.activities;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProvider;

import com.cybenex.base.BaseActivity;
import com.cybenex.pdfviewer.PDFView;
import com.cybenex.pdfviewpager.views.RemotePDFViewPager;
import com.cybenex.preferences.NewPreferenceHelper;
import download.Downloader;
import app.errors.ErrorDisplayType;
import app.errors.ServiceUnavailableException;
import locale.LocaleHelper;
import com.cybenex.R;
import ui.support.DebouncedClickListener;
import theme.ThemeUtils;
import app.base.InteractionViewModel;

import java.io.File;

public class PDFViewPagerActivity extends BaseActivity<InteractionViewModel> implements Downloader.DownloadListener {

    /**
     * Intent extra keys written by start and startWithoutTitle and read back in readIntentExtras;
     * EXTRA_FILE_TITLE is only used when EXTRA_LABEL is null or empty.
     */
    public static final String EXTRA_URL = "extra_url";
    public static final String EXTRA_LABEL = "extra_label";
    public static final String EXTRA_FILE_TITLE = "extra_file_title";
    public static final String IS_ATTACHMENT_PRESENT = "IS_ATTACHMENT_PRESENT";
    public static final String IS_ATTACHMENT_SHARE = "IS_ATTACHMENT_SHARE";

    /**
     * These empty defaults are replaced in readIntentExtras by getStringExtra, which gives null
     * for an absent extra.
     */
    public String url = "";
    public String label = "";

    public LinearLayout parentLayout;
    public RemotePDFViewPager pdfViewPager;
    public ProgressBar progressBar;
    public TextView progressText;
    public PDFView pdfView;
    public Toolbar toolbar;
    public ImageView closeButton;
    /**
     * attachmentPresent picks the menu mode in onPrepareOptionsMenu; attachmentShare only matters
     * in attachment mode, where it shows the save item.
     */
    public boolean attachmentPresent = false;
    public boolean attachmentShare;

    /**
     * Exceptions from building or starting the intent are printed and swallowed, so a failed
     * launch does nothing and does not reach the caller.
     */
    public static void start(Context context, String url, String label, String attachmentTitle, boolean isAttachmentPresent, boolean isAttachmentShare) {
        try {
            Intent intent = new Intent(context, PDFViewPagerActivity.class);
            intent.putExtra(EXTRA_URL, url);
            intent.putExtra(EXTRA_LABEL, label);
            intent.putExtra(EXTRA_FILE_TITLE, attachmentTitle);
            intent.putExtra(IS_ATTACHMENT_PRESENT, isAttachmentPresent);
            intent.putExtra(IS_ATTACHMENT_SHARE, isAttachmentShare);
            context.startActivity(intent);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as start but without EXTRA_FILE_TITLE, so an empty or null label leaves the toolbar
     * title as null.
     */
    public static void startWithoutTitle(Context context, String url, String label, boolean isAttachmentPresent, boolean isAttachmentShare) {
        try {
            Intent intent = new Intent(context, PDFViewPagerActivity.class);
            intent.putExtra(EXTRA_URL, url);
            intent.putExtra(EXTRA_LABEL, label);
            intent.putExtra(IS_ATTACHMENT_PRESENT, isAttachmentPresent);
            intent.putExtra(IS_ATTACHMENT_SHARE, isAttachmentShare);
            context.startActivity(intent);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Makes a second, user-visible copy through the system DownloadManager, separate from the
     * cached copy shown in the viewer; the file goes to the app-specific external Downloads folder
     * under the name from fileNameFromUrl.
     */
    private void downloadFile() {
        File file = new File(
                getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),
                fileNameFromUrl(url)
        );

        DownloadManager dm =
                (DownloadManager) getSystemService(DOWNLOAD_SERVICE);

        DownloadManager.Request request =
                new DownloadManager.Request(Uri.parse(url));

        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI
                | DownloadManager.Request.NETWORK_MOBILE);

        request.setDestinationUri(Uri.fromFile(file));

        // The notification shows while the download runs and stays after it completes; the id
        // returned by enqueue is not kept.
        request.setNotificationVisibility(
                DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

        dm.enqueue(request);
    }

    private void readIntentExtras() {
        if (getIntent() != null) {
            url = getIntent().getStringExtra(EXTRA_URL);
            label = getIntent().getStringExtra(EXTRA_LABEL);
            if (label == null || label.isEmpty()) {
                label = getIntent().getStringExtra(EXTRA_FILE_TITLE);
            }
            attachmentPresent = getIntent().getExtras().getBoolean(IS_ATTACHMENT_PRESENT);
            attachmentShare = getIntent().getExtras().getBoolean(IS_ATTACHMENT_SHARE);

        }
    }

    /**
     * Progress views are looked up and reset before loadPdf, because the download callbacks write
     * to progressBar and progressText.
     */
    private void init() {

        toolbar = findViewById(R.id.app_bar);
        closeButton = toolbar.findViewById(R.id.ivClose);
        ThemeUtils.setUpToolbar(this, toolbar, label, "", false);
        parentLayout = findViewById(R.id.parentLayout);

        progressText = findViewById(R.id.tvProgress);
        pdfView = findViewById(R.id.pdfView);
        progressBar = findViewById(R.id.progressBar);
        progressBar.setProgress(0);
        // The range is 0 to 100 because onProgress passes a percentage, not raw byte counts.
        progressBar.setMax(100);
        progressBar.setVisibility(View.VISIBLE);
        // findViewById returns null if the toolbar layout has no ivClose, so the click listener is
        // only attached when the view exists.
        if (closeButton != null) {
            closeButton.setOnClickListener(new DebouncedClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            }));
        }

        loadPdf();
    }

    private void setOnBackPressed() {
        // The callback is enabled from the start, so the system back action always finishes the
        // activity; the toolbar home item is also routed here through the dispatcher.
        getOnBackPressedDispatcher().addCallback(this,
                new OnBackPressedCallback(true) {
                    @Override
                    public void handleOnBackPressed() {
                        finish();
                    }
                }
        );
    }

    @Override
    public boolean shouldShowToast() {
        return false;
    }

    @Override
    public void refreshData() {
    }

    @Override
    public void reconnectData() {

    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_pdf_view_pager;
    }

    @Override
    public Class<InteractionViewModel> getViewModelClass() {
        return InteractionViewModel.class;
    }

    @Override
    public ViewModelProvider.Factory getViewModelFactory() {
        return null;
    }

    public String fileNameFromUrl(String url) {
        String[] parts = url.split("/");
        String name = parts[parts.length - 1];

        if (name.indexOf("?") > -1) {
            name = name.substring(0, name.indexOf("?"));
        }

        return name;
    }

    /**
     * Each call builds a new pager whose constructor starts a fresh download right away; onRetry
     * depends on this to restart loading.
     */
    public final void loadPdf() {
        pdfViewPager = new RemotePDFViewPager(this, url, this);
    }

    public final void removeViewer() {
        parentLayout.removeView(pdfViewPager);
    }

    @Override
    public void setLoadingState(boolean isLoading) {
    }


    /**
     * Resets the progress to 0 and shows the progress views again before downloading again,
     * because onError and onDownloadComplete hide them.
     */
    @Override
    public void onRetry() {
        progressBar.setProgress(0);
        progressBar.setVisibility(View.VISIBLE);
        progressText.setVisibility(View.VISIBLE);
        loadPdf();
    }

    /**
     * The message depends on connectivity: with a network the host error text is shown, without
     * one the connection error text. Failures while handling the error are printed, so this
     * callback never throws to the downloader.
     */
    @Override
    public void onError(Exception ex) {
        try {
            progressBar.setVisibility(View.GONE);
            progressText.setVisibility(View.GONE);
            removeViewer();
            if (LocaleHelper.isNetworkAvailable(this)) {
                handleError(new ServiceUnavailableException(getString(R.string.error_host_name), ErrorDisplayType.ERROR_VIEW));
            } else {
                handleError(new ServiceUnavailableException(getString(R.string.HE_CONNECTION_ERROR_MESSAGE), ErrorDisplayType.ERROR_VIEW));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        ex.printStackTrace();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            LocaleHelper.setLocale(this, NewPreferenceHelper.getSelectedLanguage(this));
        } catch (Exception e) {
            logException(e);
        }
        setLayoutEnabled(false);
        // Extras are read before init, because init passes label to the toolbar and loadPdf uses
        // url.
        readIntentExtras();
        init();
        setOnBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_view_attachment, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
         /* Take appropriate action for each action item click */
        if (item.getItemId() == android.R.id.home) {
            // The home item goes through the back dispatcher, so it reaches the callback from
            // setOnBackPressed and finishes the activity.
            getOnBackPressedDispatcher().onBackPressed();
        }
        if (item.getItemId() == R.id.action_save) {
            Toast.makeText(this, getString(R.string.downloading), Toast.LENGTH_LONG).show();
            downloadFile();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * In attachment mode only save can show, and only when attachmentShare is true; otherwise save
     * is hidden and back, forward and refresh are shown.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // hide and show save button
        if (attachmentPresent) {
            if (attachmentShare)
                menu.findItem(R.id.action_save).setVisible(true);
            else
                menu.findItem(R.id.action_save).setVisible(false);
            menu.findItem(R.id.action_back).setVisible(false);
            menu.findItem(R.id.action_forward).setVisible(false);
            menu.findItem(R.id.action_refresh).setVisible(false);
        } else {
            menu.findItem(R.id.action_save).setVisible(false);
            menu.findItem(R.id.action_back).setVisible(true);
            menu.findItem(R.id.action_forward).setVisible(true);
            menu.findItem(R.id.action_refresh).setVisible(true);
        }
        return true;
    }

    @Override
    public void onPermissionGranted(int permissionCode) {

    }

    @Override
    public void onProgress(int progress, int max) {
        // The multiply is done in long, so large byte counts cannot overflow int: progress
        // 2,500,000 of max 10,000,000 gives 250,000,000 / 10,000,000 = 25. max must be non-zero,
        // or the division throws ArithmeticException.
        int percent = (int) ((progress * 100L) / max);
        progressBar.setProgress(percent);
        progressText.setText(percent + "%");
    }

    /**
     * A failed load hides the PDFView and goes through onError. The finally block hides the
     * progress views on both success and failure.
     */
    @Override
    public void onDownloadComplete(String url, String path) {
        try {
            pdfView.setVisibility(View.VISIBLE);
            pdfView.fromFile(new File(path)).load();
        } catch (Exception e) {
            pdfView.setVisibility(View.GONE);
            onError(e);
        } finally {
            progressBar.setVisibility(View.GONE);
            progressText.setVisibility(View.GONE);
        }
    }
}
