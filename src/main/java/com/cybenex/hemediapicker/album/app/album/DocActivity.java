/*
 * Shows a document picker screen that reads its options from the launching intent, asks for
 * storage permission, loads documents on a background AlbumLoadTask, and lets the user check files
 * through a presenter that owns the views. Results leave only through the static docResultCallback
 * or cancelCallback, which the caller must set before starting the activity and which finish
 * clears. In choice mode 1 files are toggled up to limitCount and handed back from onComplete, or
 * passed on to SelcetedDocListActivity when captions are allowed. In mode 2 a single tap returns
 * one file at once, and an empty load opens NullActivity, whose reply decides between reloading
 * and canceling.
 */
package com.cybenex.hemediapicker.album.app.album;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.OnBackPressedDispatcher;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import app.ui.base.PermissionActivity;

import com.cybenex.R;
import com.cybenex.content.new_models.MentionedUser;
import com.cybenex.hechat.new_models.GroupDetails;
import com.cybenex.hemediapicker.album.AlbumFolder;
import com.cybenex.hemediapicker.album.DocFile;
import com.cybenex.hemediapicker.album.api.widget.Widget;
import com.cybenex.util.Utilities;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import callback.AlbumHolder;

import contract.DocPresenter;
import contract.DocView;

import impl.DocPresenterImpl;

import task.AlbumLoadParams;
import task.AlbumLoadTask;

import utils.AppLocale;
import utils.FileSizeChecker;

public class DocActivity extends PermissionActivity implements DocView, AlbumLoadTask.DocCallback {

    /**
     * Static, so the caller sets it before launching. finish nulls it, so it is not called again
     * after this screen closes.
     */
    public static AlbumHolder<ArrayList<DocFile>> docResultCallback;
    public static AlbumHolder<String> cancelCallback;
    /**
     * Static list of checked files, replaced by the checked list that onLoaded receives.
     * updateSelectionCount and onComplete read it.
     */
    public static ArrayList<DocFile> selectedFiles;

    public Widget widget;
    public int function;
    public boolean filterVisible;
    public int limitCount;
    /**
     * 1 means toggled multi-select capped by limitCount, and 2 means one tap returns at once. Any
     * other value makes onLoaded and onItemClick throw AssertionError.
     */
    public int choiceMode;
    public int columnCount;
    public boolean allowCaption;
    public String captionText;
    public ArrayList<MentionedUser> captionMentionUsers = new ArrayList<>();
    public GroupDetails groupInfo;

    public DocPresenter presenter;
    public List<AlbumFolder> folders;
    public AlbumLoadTask loadTask;
    public double fileSizeLimit;
    public boolean allowGif;
    public boolean allowZip;
    /**
     * Registered at field initialization, before the activity starts, because result launchers
     * must be registered before the activity is created.
     */
    public ActivityResultLauncher<Intent> activityLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(),
                    this::handleResult);

    /**
     * Reports the cancel before finish runs, because finish clears cancelCallback.
     */
    private void notifyCanceled() {
        if (cancelCallback != null) {
            cancelCallback.accept("User canceled.");
        }
        finish();
    }

    /**
     * Assumes the intent carries extras. A missing bundle would make getExtras return null and
     * fail here.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        widget = extras.getParcelable("KEY_INPUT_WIDGET");

        function = extras.getInt("KEY_INPUT_FUNCTION");
        filterVisible = extras.getBoolean("KEY_INPUT_FILTER_VISIBILITY");
        limitCount = extras.getInt("KEY_INPUT_LIMIT_COUNT");
        choiceMode = extras.getInt("KEY_INPUT_CHOICE_MODE");
        fileSizeLimit = extras.getDouble("KEY_INPUT_FILE_SIZE");
        allowCaption = extras.getBoolean("KEY_INPUT_ALLOW_CAPTION");
        captionText = extras.getString("KEY_INPUT_CAPTION_TEXT");
        captionMentionUsers = extras.getParcelableArrayList("KEY_INPUT_CAPTION_MENTION_USER");
        allowGif = extras.getBoolean("KEY_INPUT_ALLOW_GIF");
        allowZip = extras.getBoolean("KEY_INPUT_ALLOW_ZIP");
        groupInfo = extras.getParcelable("extra_group_info");
    }

    /**
     * Handles NullActivity's reply. Only an activity_result_request_code of 1 retries the load;
     * any other value, or no data at all, cancels the picker.
     */
    private void handleResult(ActivityResult result) {
        try {
            if (result.getData() != null) {
                int i = result.getData().getIntExtra("activity_result_request_code", 0);
                if (i != 1) {
                    notifyCanceled();
                } else {
                    onPermissionsGranted(280);
                }
            } else {
                notifyCanceled();
            }
        } catch (Exception e) {
            Utilities.Log(e);
        }
    }

    /**
     * Example: with choiceMode 1, 3 checked files and limitCount 5, the subtitle becomes "3/5".
     * Mode 2 clears the subtitle.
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

    /**
     * Hands both callbacks to the next screen before finish clears them here, so that screen can
     * still report the result or the cancel.
     */
    private void launchSelectedList() {
        SelcetedDocListActivity.resultCallback = docResultCallback;
        SelcetedDocListActivity.cancelCallback = cancelCallback;
        // Writes captionText into the display name and path of the first selected file, along with
        // the mention list.
        if (selectedFiles.size() > 0) {
            DocFile docFile = selectedFiles.get(0);
            docFile.setDisplayName(captionText);
            docFile.setPath(captionText);
            docFile.setMentionedUsers(captionMentionUsers);
            selectedFiles.set(0, docFile);
        }

        Intent intent = new Intent(this, SelcetedDocListActivity.class);
        intent.putExtra("KEY_INPUT_WIDGET", widget);
        intent.putParcelableArrayListExtra("KEY_INPUT_CHECKED_LIST", selectedFiles);
        intent.putExtra("KEY_INPUT_FUNCTION", 2);
        intent.putExtra("KEY_INPUT_CHOICE_MODE", choiceMode);
        intent.putExtra("KEY_INPUT_COLUMN_COUNT", columnCount);
        // The next screen always gets caption mode and function 2, whatever this screen was given.
        intent.putExtra("KEY_INPUT_ALLOW_CAPTION", true);
        intent.putExtra("KEY_INPUT_CAPTION_TEXT", captionText);
        intent.putExtra("KEY_INPUT_CAPTION_MENTION_USER", captionMentionUsers);
        intent.putExtra("extra_group_info", (android.os.Parcelable) groupInfo);
        intent.putExtra("KEY_INPUT_FILTER_VISIBILITY", filterVisible);
        startActivity(intent);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLocale.applyLocale(this);
        setContentView(R.layout.album_activity_doc);
        setOnBackPressed();

        readIntentExtras();
        // The presenter is built after the extras are read, because it needs widget.
        presenter = new DocPresenterImpl(this, widget, this);
        presenter.setupViews(widget);
        presenter.setTitle(widget.getTitle());
        presenter.setTitleColor(widget.getTitleColor());
        presenter.setTintColor(widget.getTitleColor());
        presenter.setCompleteVisible(false);
        presenter.setLoadingVisible(false);

        // Request code 1. On Android 11 (R) and newer only the read permission set is asked for;
        // older versions ask for STORAGE_PERMISSIONS.
        requestPermissions(this, Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ? READ_STORAGE_PERMISSION : STORAGE_PERMISSIONS, 1);
    }

    private void setOnBackPressed() {
        OnBackPressedDispatcher onBackPressedDispatcher = getOnBackPressedDispatcher();
        // Enabled at creation, so back always cancels any running load and then reports a cancel.
        onBackPressedDispatcher.addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // Cancel task if it's not loaded and cancel current Activity.
                if (DocActivity.this.loadTask != null) {
                    DocActivity.this.loadTask.cancel(true);
                }
                cancelAndFinish(DocActivity.this);
            }
        });
    }

    @Override
    public void onPermissionsGranted(int requestCode) {
        // Permissions are re-checked because handleResult also calls this directly with request
        // code 280.
        if (hasAllPermissions(this, Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ? READ_STORAGE_PERMISSION : STORAGE_PERMISSIONS)) {
            presenter.setLoadingVisible(true);

            ArrayList<DocFile> checkedList = getIntent().getParcelableArrayListExtra("KEY_INPUT_CHECKED_LIST");
            // The three null arguments are passed unset. The filter, size limit, GIF and ZIP flags
            // come from the intent.
            AlbumLoadParams params = new AlbumLoadParams(this, null, null, null, filterVisible, fileSizeLimit, allowGif, allowZip);
            loadTask = new AlbumLoadTask(function, checkedList, params, this);
            loadTask.execute();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode) {
        notifyCanceled();
    }

    @Override
    public void onLoaded(ArrayList<AlbumFolder> folderList, ArrayList<DocFile> checkedList) {
        // Cleared first so that back press no longer tries to cancel a finished task.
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
        // Only the first folder is read. If it has no documents, NullActivity gets this intent's
        // extras plus request code 2, and its reply goes to handleResult.
        if (folderList.get(0).getDocFiles().isEmpty()) {
            Intent intent = new Intent(this, NullActivity.class);
            intent.putExtras(getIntent());
            intent.putExtra("activity_result_request_code", 2);
            activityLauncher.launch(intent);

        } else {
            this.folders = folderList;
            this.selectedFiles = checkedList;
            presenter.bindFiles(folderList.get(0).getDocFiles());
            updateSelectionCount();
        }
    }

    @Override
    public void onItemClick(int position) {
        // Files that fail FileSizeChecker's check on the value from getAuthor only show a size
        // toast and are never selected.
        if (FileSizeChecker.isWithinSizeLimit(DocActivity.this, folders.get(0).getDocFiles().get(position).getAuthor())) {
            switch (choiceMode) {
                case 1: {
                    ArrayList<DocFile> selected = folders.get(0).getDocFiles();
                    // The encrypted flag is set when a file is added to selectedFiles and cleared
                    // when it is removed, so here it marks the checked state.
                    if (selected.get(position).isEncrypted()) {
                        selected.get(position).setEncrypted(false);
                        selectedFiles.remove(selected.get(position));
                        updateSelectionCount();
                        presenter.notifyItem(position);
                    } else {
                        // Example: with limitCount 3 and 3 files already checked, the tap is
                        // refused and a plural limit message is shown.
                        if (selectedFiles.size() >= limitCount) {
                            int resource = R.plurals.album_check_album_limit;
                            // Function 0 selects the image message, 1 the video message, and 2 or
                            // any other value the album message.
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
                            selected.get(position).setEncrypted(true);
                            selectedFiles.add(selected.get(position));
                            updateSelectionCount();
                            presenter.notifyItem(position);
                        }
                    }

                    break;
                }
                case 2: {

                    // Single-choice mode: appends the tapped file, returns the whole list, and
                    // closes without waiting for onComplete.
                    DocFile selectItem = folders.get(0).getDocFiles().get(position);
                    selectedFiles.add(selectItem);
                    updateSelectionCount();

                    if (docResultCallback != null) {
                        docResultCallback.accept(selectedFiles);
                    }
                    finish();
                    break;
                }
                default: {
                    throw new AssertionError("This should not be the case.");
                }
            }

        } else {
            Toast.makeText(DocActivity.this, MessageFormat.format(getString(R.string.attachment_size), 100, 100), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void finish() {
        // Clears the shared static callbacks on every exit path, including the cancel and result
        // paths.
        this.docResultCallback = null;
        this.cancelCallback = null;
        super.finish();
    }

    @Override
    public void onComplete() {
        // An empty selection only shows a toast and leaves the screen open.
        if (selectedFiles.isEmpty()) {
            Toast.makeText(DocActivity.this, getResources().getString(R.string.album_check_album_little), Toast.LENGTH_LONG).show();
        } else {
            // With captions allowed, the result is delivered later by SelcetedDocListActivity and
            // not here.
            if (allowCaption) {
                launchSelectedList();
            } else {
                if (docResultCallback != null) {
                    docResultCallback.accept(selectedFiles);
                }
                finish();
            }
        }
    }

    /**
     * Static accessors that let outside code read the running load task or trigger the cancel
     * path.
     */
    public static AlbumLoadTask getLoadTask(DocActivity activity) {
        return activity.loadTask;
    }

    public static void cancelAndFinish(DocActivity activity) {
        activity.notifyCanceled();
    }
}
