/*
 * Shows a GIF picker screen that reads its options from the launching intent, requests storage
 * permission, loads GIFs with AlbumLoadTask, and lets the user pick them through a presenter. In
 * choice mode 1 each checked GIF carries its pick order in its upload state, and removing one
 * renumbers the GIFs picked after it. Results go out through the static gifResultCallback or
 * cancelCallback, which must be set before launch and are cleared in finish. An empty load opens
 * NullActivity, and a reply code of 1 runs the load again.
 */
package com.cybenex.hemediapicker.album.app.album;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.OnBackPressedDispatcher;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import app.ui.base.PermissionActivity;

import com.cybenex.R;
import com.cybenex.hemediapicker.album.AlbumFile;
import com.cybenex.hemediapicker.album.AlbumFolder;
import com.cybenex.hemediapicker.album.api.widget.Widget;
import com.cybenex.util.Utilities;

import java.util.ArrayList;
import java.util.List;

import callback.AlbumHolder;

import contract.GifPresenter;
import contract.GifView;

import impl.GifPresenterImpl;

import task.AlbumLoadParams;
import task.AlbumLoadTask;

import utils.AppLocale;

public class GifActivity extends PermissionActivity implements GifView, AlbumLoadTask.GifCallback {

    /**
     * Static so the launcher can set it before starting this screen. finish resets it to null.
     */
    public static AlbumHolder<ArrayList<AlbumFile>> gifResultCallback;
    public static AlbumHolder<String> cancelCallback;

    public Widget widget;
    public int function;
    public boolean filterVisible;
    public int limitCount;
    public int choiceMode;

    public GifPresenter presenter;
    public List<AlbumFolder> folders;
    /**
     * Filled from the checked list that onLoaded receives, and used afterwards as the live
     * selection.
     */
    public ArrayList<AlbumFile> selectedFiles;
    public AlbumLoadTask loadTask;
    public double fileSizeLimit;

    /**
     * Registered during field initialization, as result launchers must be registered before the
     * activity starts.
     */
    public ActivityResultLauncher<Intent> activityLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(),
                    this::handleResult);

    /**
     * Invokes cancelCallback before finish, because finish nulls it.
     */
    private void notifyCanceled() {
        if (cancelCallback != null) {
            cancelCallback.accept("User canceled.");
        }
        finish();
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        widget = extras.getParcelable("KEY_INPUT_WIDGET");

        function = extras.getInt("KEY_INPUT_FUNCTION");
        filterVisible = extras.getBoolean("KEY_INPUT_FILTER_VISIBILITY");
        limitCount = extras.getInt("KEY_INPUT_LIMIT_COUNT");
        choiceMode = extras.getInt("KEY_INPUT_CHOICE_MODE");
        fileSizeLimit = extras.getDouble("KEY_INPUT_FILE_SIZE");
    }

    /**
     * Only a reply extra of 1 reloads the GIFs. A missing intent or any other code cancels the
     * picker.
     */
    private void handleResult(ActivityResult result) {
        try {
            if (result.getData() != null) {
                int i = result.getData().getIntExtra("activity_result_request_code", 0);
                if (i == 1) {
                    onPermissionsGranted(280);
                } else {
                    notifyCanceled();
                }
            } else {
                notifyCanceled();
            }
        } catch (Exception e) {
            Utilities.Log(e);
        }
    }

    /**
     * Example: in choiceMode 1 with 2 checked and limitCount 4, the subtitle reads "2/4". Mode 2
     * shows an empty subtitle.
     */
    private void updateSelectionCount() {
        int checkedCount = selectedFiles.size();
        presenter.setCheckedCount(checkedCount);

        switch (choiceMode) {
            case 1: {
                String subTitle = checkedCount + "/" + limitCount;
                presenter.setSubTitle(subTitle);
                break;
            }
            case 2: {
                String subTitle = "";
                presenter.setSubTitle(subTitle);
                break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLocale.applyLocale(this);
        setContentView(R.layout.activity_gif);
        setOnBackPressed();

        readIntentExtras();
        presenter = new GifPresenterImpl(this, widget, this);
        presenter.setupViews(widget);
        presenter.setTitle(widget.getTitle());
        presenter.setTitleColor(widget.getTitleColor());
        presenter.setTintColor(widget.getTitleColor());
        presenter.setCompleteVisible(false);
        presenter.setLoadingVisible(false);

        // Request code 1. On Android 11 (R) and above only the read storage set is requested.
        requestPermissions(this, Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ? READ_STORAGE_PERMISSION : STORAGE_PERMISSIONS, 1);
    }

    private void setOnBackPressed() {
        OnBackPressedDispatcher onBackPressedDispatcher = getOnBackPressedDispatcher();
        // Back cancels a load still in progress, then reports the cancel and finishes.
        onBackPressedDispatcher.addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // Cancel task if it's not loaded and cancel current Activity.
                if (GifActivity.this.loadTask != null) {
                    GifActivity.this.loadTask.cancel(true);
                }
                cancelAndFinish(GifActivity.this);
            }
        });
    }

    @Override
    public void onPermissionsGranted(int requestCode) {
        // Checked again here because handleResult calls this directly with code 280, bypassing the
        // permission flow.
        if (hasAllPermissions(this, Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ? READ_STORAGE_PERMISSION : STORAGE_PERMISSIONS)) {
            ArrayList<AlbumFile> checkedList = getIntent().getParcelableArrayListExtra("KEY_INPUT_CHECKED_LIST");
            // Uses the shorter AlbumLoadParams form, without the GIF and ZIP flags that the
            // document picker passes.
            AlbumLoadParams params = new AlbumLoadParams(this, null, null, null, filterVisible, fileSizeLimit);
            loadTask = new AlbumLoadTask(function, checkedList, params, this);
            loadTask.execute();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode) {
        notifyCanceled();
    }

    @Override
    public void onLoaded(ArrayList<AlbumFolder> folderList, ArrayList<AlbumFile> checkedList) {
        // Cleared so that a later back press does not cancel a finished task.
        loadTask = null;

        switch (choiceMode) {
            case 1: {
                presenter.setCompleteVisible(true);
                break;
            }
            case 2: {
                presenter.setCompleteVisible(false);
                break;
            }
            default: {
                throw new AssertionError("This should not be the case.");
            }
        }

        presenter.setLoadingVisible(false);
        // Only the first folder is shown. An empty one launches NullActivity with this intent's
        // extras and request code 2.
        if (folderList.get(0).getAlbumFiles().isEmpty()) {
            Intent intent = new Intent(this, NullActivity.class);
            intent.putExtras(getIntent());
            intent.putExtra("activity_result_request_code", 2);
            activityLauncher.launch(intent);

        } else {
            this.folders = folderList;
            this.selectedFiles = checkedList;
            presenter.bindFiles(folderList.get(0).getAlbumFiles());
            updateSelectionCount();
        }
    }

    @Override
    public void onItemClick(int position) {
        switch (choiceMode) {
            case 1: {
                ArrayList<AlbumFile> selected = folders.get(0).getAlbumFiles();
                // The compressed flag marks a GIF as checked, and its upload state holds its
                // 1-based pick order.
                if (selected.get(position).isCompressed()) {
                    // The old order number is read before it is reset to 0, because the
                    // renumbering loop below compares against it.
                    int gifNo = selected.get(position).getUploadState();
                    selected.get(position).setCompressed(false);
                    selected.get(position).setUploadState(0);
                    selectedFiles.remove(selected.get(position));
                    updateSelectionCount();
                    presenter.notifyItem(position);
                    // Shifts every later pick down by one to close the gap. Example: picks
                    // numbered 1, 2, 3; removing 2 turns 3 into 2, while 1 stays. The removed GIF
                    // now holds 0, so the loop skips it.
                    for (int i = 0; i < selected.size(); i++) {
                        if (selected.get(i).getUploadState() > gifNo) {
                            selected.get(i).setUploadState(selected.get(i).getUploadState() - 1);
                            presenter.notifyItem(i);
                        }
                    }
                } else {
                    // Example: with limitCount 5 and 5 picks, a sixth tap shows the limit toast.
                    // Function 0 chooses the image text, 1 the video text, and 2 or anything else
                    // the album text.
                    if (selectedFiles.size() >= limitCount) {
                        int resource = R.plurals.album_check_album_limit;
                        switch (function) {
                            case 0: {
                                resource = R.plurals.album_check_image_limit;
                                break;
                            }
                            case 1: {
                                resource = R.plurals.album_check_video_limit;
                                break;
                            }
                            case 2: {
                                resource = R.plurals.album_check_album_limit;
                                break;
                            }
                        }
                        presenter.showToastText(getResources().getQuantityString(resource, limitCount, limitCount));
                    } else {
                        selected.get(position).setCompressed(true);
                        // The new pick's order is the selection size before adding plus one.
                        // Example: with 2 already picked, it becomes 3.
                        selected.get(position).setUploadState(selectedFiles.size() + 1);
                        selectedFiles.add(selected.get(position));
                        updateSelectionCount();
                        presenter.notifyItem(position);
                    }
                }

                break;
            }
            case 2: {

                // Single-choice mode returns the tapped GIF at once and closes.
                AlbumFile selectItem = folders.get(0).getAlbumFiles().get(position);
                selectedFiles.add(selectItem);
                updateSelectionCount();

                if (gifResultCallback != null) {
                    gifResultCallback.accept(selectedFiles);
                }
                finish();
                break;
            }
            default: {
                throw new AssertionError("This should not be the case.");
            }
        }
    }

    @Override
    public void finish() {
        // Clears both static callbacks on every way out of the screen.
        this.gifResultCallback = null;
        this.cancelCallback = null;
        super.finish();
    }

    @Override
    public void onComplete() {
        // With nothing picked, a message is shown and the screen stays open.
        if (selectedFiles.isEmpty()) {
            int resource = R.string.album_check_album_little;
            presenter.showMessage(resource);
        } else {
            if (gifResultCallback != null) {
                gifResultCallback.accept(selectedFiles);
            }
            finish();
        }
    }

    /**
     * Static accessors to the running load task and to the cancel path.
     */
    public static AlbumLoadTask getLoadTask(GifActivity activity) {
        return activity.loadTask;
    }

    public static void cancelAndFinish(GifActivity activity) {
        activity.notifyCanceled();
    }
}
