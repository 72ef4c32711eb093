/*
 * Lists audio files for the user to pick, after asking for the read permission that fits the
 * device's API level, and hands the picks back through static AlbumHolder callbacks. onCreate
 * reads the options from the intent, builds the AudioListView presenter and requests permissions.
 * Once they are granted, an AlbumLoadTask loads the folders into onLoaded, which binds the first
 * folder's files or, when it is empty, launches NullActivity and takes a file back from it.
 * choiceMode 1 lets the user toggle up to limitCount files and confirm through onComplete, while
 * choiceMode 2 returns the first tapped file at once.
 */
package com.cybenex.hemediapicker.album.app.album;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import app.ui.base.PermissionActivity;
import contract.AudioCallback;
import contract.AudioView;
import callback.AlbumHolder;
import task.AlbumLoadParams;
import task.AlbumLoadTask;
import app.helpers.LayoutIds;
import app.helpers.ResPlurals;
import app.helpers.StringIds;
import utils.AppLocale;
import utils.FileSizeChecker;
import view.AudioListView;

import com.cybenex.hemediapicker.album.AlbumFolder;
import com.cybenex.hemediapicker.album.AudioFile;
import com.cybenex.hemediapicker.album.api.widget.Widget;
import com.cybenex.hemediapicker.audioplayer.AudioPlayer;
import com.cybenex.util.Utilities;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class AudioActivity extends PermissionActivity implements AudioCallback , AlbumLoadTask.Callback {

    /**
     * 1 means multiple choice and 2 single choice; any other value makes onLoaded and onItemClick
     * throw an AssertionError.
     */
    public int choiceMode;
    public AudioView presenter;
    public Widget widget;
    public int limitCount;
    /**
     * Taken from the load task in onLoaded; each change is made together with the file's checked
     * flag, so the two stay in step.
     */
    public ArrayList<AudioFile> selectedFiles;
    public List<AlbumFolder> albumFolders;
    public AlbumLoadTask loadTask;
    public int inputFunction;
    public boolean filterVisible;
    public double fileSizeLimit;
    public boolean allowRecorder;

    /**
     * Static, so one holder serves whichever instance finishes; both are cleared in finish, so
     * each launch needs them set again.
     */
    public static AlbumHolder<ArrayList<AudioFile>> selectionHolder;
    public static AlbumHolder<String> canceledHolder;

    public AudioActivity() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLocale.apply(this);
        setContentView(LayoutIds.album_activity_audio);

        // Registered before anything else, so back always cancels any load and reports a cancel.
        setOnBackPressed();
        // Must run before the presenter is built, because the widget comes from the extras.
        readExtras();
        presenter = new AudioListView(this, widget, this);
        presenter.applyWidget(widget);
        presenter.setTitle(widget.getTitle());

        presenter.setTitleColor(widget.getTitleColor());
        presenter.setActionColor(widget.getTitleColor());
        presenter.setCompleteVisible(false);

        if(allowRecorder){
            presenter.setRecorderVisible(true);
        }else{
            presenter.setRecorderVisible(false);
        }

        // API 33 and up asks for the audio permission, Q and below for the full storage set, and
        // the levels between for read storage; request code 210 is shared with the result handler.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2){
            requestPermissions(this,Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? READ_AUDIO_PERMISSION : READ_STORAGE_PERMISSION, 210);
        }else if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q){
            requestPermissions(this, STORAGE_PERMISSIONS, 210);
        }else {
            requestPermissions(this, Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ? READ_STORAGE_PERMISSION : STORAGE_PERMISSIONS, 210);
        }
    }

    /**
     * cancel loading and finish the activity on back press
     */
    private void setOnBackPressed() {
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
              // Stops a load that is still running before the cancel is reported.
              if(loadTask!=null) {loadTask.cancel(true);}
                cancelSelection();
            }
        });
    }

    /**
     * cancel selection
     */
    private void cancelSelection() {
        if (AudioActivity.canceledHolder != null) {
            AudioActivity.canceledHolder.accept("User canceled.");
        }
        finish();
    }

    /**
     * get extra values
     */
    private void readExtras() {
        Bundle extras = getIntent().getExtras();
        widget = extras.getParcelable("KEY_INPUT_WIDGET");
        inputFunction = extras.getInt("KEY_INPUT_FUNCTION");
        filterVisible = extras.getBoolean("KEY_INPUT_FILTER_VISIBILITY");
        limitCount = extras.getInt("KEY_INPUT_LIMIT_COUNT");
        allowRecorder = extras.getBoolean("KEY_INPUT_ALLOW_RECORDER");
        choiceMode = extras.getInt("KEY_INPUT_CHOICE_MODE");
        // Single choice always allows exactly one file, whatever limit was passed.
        if (this.choiceMode == 2) {
            limitCount = 1;
        }
        fileSizeLimit = extras.getDouble("KEY_INPUT_FILE_SIZE");
    }

    /**
     * Set up as a field initializer, so it is registered before the activity starts, as the
     * Activity Result API requires.
     */
    public ActivityResultLauncher<Intent> activityLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(),
                    this::handlePickerResult
            );

    private void handlePickerResult(ActivityResult result) {
        try {
            // A result with no data keeps code 0 and hits the default case, which cancels the
            // whole selection.
            int activityResultRequestCode = 0;
            if (result.getData() != null) {
                activityResultRequestCode = result.getData().getIntExtra("activity_result_request_code", 0);
            }
            switch (activityResultRequestCode) {
                case 1:
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        if (result.getData() != null) {
                            ArrayList<AudioFile> selectedAudio = result.getData().getParcelableArrayListExtra("KEY_INPUT_CHECKED_LIST");
                            // Only the first returned file is used.
                            addCheckedFile(selectedAudio.get(0));
                        }
                    } else {
                        cancelSelection();
                    }
                    break;
                case 210:
                    // Re-runs the permission check; onPermissionsGranted ignores the code passed
                    // in and checks the permissions again itself.
                    onPermissionsGranted(280);
                    break;
                default:
                    cancelSelection();
                    break;
            }
        } catch (Exception E) {
            Utilities.Log(E);
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode) {
        // load the audio files once the permissions are granted
        int sdkInt = Build.VERSION.SDK_INT;
        // Uses the same per-level permission choice as onCreate, so the load starts only when
        // everything asked for was granted.
        if (hasAllPermissions(this, sdkInt > Build.VERSION_CODES.S_V2 ? READ_AUDIO_PERMISSION : sdkInt >= Build.VERSION_CODES.R ? READ_STORAGE_PERMISSION : STORAGE_PERMISSIONS)) {
            presenter.setCompleteVisible(true);
            presenter.setLoadingVisible(true);
            ArrayList<AudioFile> checkedList = getIntent().getParcelableArrayListExtra("KEY_INPUT_CHECKED_LIST");
            AlbumLoadParams params = new AlbumLoadParams(this, null, null,
                    null, filterVisible,fileSizeLimit);
            // Files the caller had already checked go into the task, which returns the selection
            // list used from then on.
            loadTask = new AlbumLoadTask(inputFunction, checkedList, params, this);
            loadTask.execute();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode) {
        cancelSelection();
    }

    @Override
    public void onLoaded(ArrayList<AlbumFolder> folders, ArrayList<AudioFile> selectedList) {
        // Cleared so a later back press does not cancel a finished task.
        loadTask = null;
        switch (choiceMode) {
            case 1: {
                presenter.setCompleteVisible(true);
            }
            break;
            case 2: {
                presenter.setCompleteVisible(false);
            }
            break;
            default:
                throw new AssertionError("This should not be the case.");
        }
        presenter.setLoadingVisible(false);

        albumFolders = folders;
        selectedFiles = selectedList;
        // Only the first folder is used; when it has no files, NullActivity is launched instead.
        if (folders.get(0).getAudioFiles().isEmpty()) {
            // create intent to start another activity
            Intent intent = new Intent(AudioActivity.this, NullActivity.class);
            intent.putExtras(getIntent());
            // Request code 1 sends the returned result to case 1 of handlePickerResult.
            intent.putExtra("activity_result_request_code", 1);
            activityLauncher.launch(intent);
        } else {
            albumFolders = folders;
            selectedFiles = selectedList;
            presenter.bindAudioList(folders.get(0).getAudioFiles());
            refreshCount();
        }
    }

    @Override
    public void onItemClick(int position) {
        switch (choiceMode) {
            case 1: {
                // check the file current Status
                ArrayList<AudioFile> currentAudios = albumFolders.get(0).getAudioFiles();
                if (currentAudios.get(position).isChecked()) {
                    // if the file is already checked, uncheck it.
                    currentAudios.get(position).setChecked(false);
                    selectedFiles.remove(currentAudios.get(position));
                    refreshCount();
                    presenter.refreshItem(position);
                } else {
                    // file count should be less than the limit.
                    if (selectedFiles.size() >= limitCount) {
                        int msgRes;
                        switch (inputFunction) {
                            case 0:
                                msgRes = ResPlurals.album_check_image_limit;
                                break;
                            case 1:
                                msgRes = ResPlurals.album_check_video_limit;
                                break;
                            case 2:
                                msgRes = ResPlurals.album_check_album_limit;
                                break;
                            case 3:
                                msgRes = ResPlurals.album_check_album_limit;
                                break;
                            default:
                                msgRes = ResPlurals.album_check_album_limit;
                                break;
                        }

                        // show up to limit selected file
                        presenter.showToastText(getResources().getQuantityString(msgRes, limitCount, limitCount));
                        // Leaves the outer switch, skipping the check branch.
                        break;
                    } else {
                        // check this file.
                        if(FileSizeChecker.isWithinSizeLimit(currentAudios.get(position).getPath())) {
                            currentAudios.get(position).setChecked(true);
                            selectedFiles.add(currentAudios.get(position));
                            refreshCount();
                            presenter.refreshItem(position);
                        }else {
                            Toast.makeText(this, MessageFormat.format(getString(StringIds.upload_media_size_limit_msg), (int) 100, (int) 100), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
            break;
            case 2: {
                // Single choice selects the tapped file, hands the list to the holder and closes
                // at once, with no confirm step.
                AudioFile audioFile = albumFolders.get(0).getAudioFiles().get(position);
                if(FileSizeChecker.isWithinSizeLimit(audioFile.getPath())) {
                    selectedFiles.add(audioFile);
                    refreshCount();

                    if (AudioActivity.selectionHolder != null) {
                        AudioActivity.selectionHolder.accept(selectedFiles);
                    }
                    finish();
                }else {
                    Toast.makeText(this, MessageFormat.format(getString(StringIds.upload_media_size_limit_msg), (int) 100, (int) 100), Toast.LENGTH_SHORT).show();
                }

            }
            break;
            default:
                throw new AssertionError("This should not be the case.");
        }
    }

    @Override
    public void onPlayItem(int position) {
        try {
            AudioPlayer.createDialog(this, albumFolders.get(0).getAudioFiles().get(position).getPath()).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Puts the file returned by NullActivity at the top of the first folder and rebinds the list;
     * the size check comes after, so a file that is too large stays listed but is not selected.
     */
    public final void addCheckedFile(AudioFile audioFile) {
        List<AudioFile> files = albumFolders.get(0).getAudioFiles();
        if (files.isEmpty()) {
            files.add(audioFile);
            presenter.bindAudioList(files);
        } else {
            files.add(0, audioFile);
            presenter.bindAudioList(files);
        }
        if(FileSizeChecker.isWithinSizeLimit(audioFile.getPath())) {
            // check this file.
            if (this.choiceMode != 2) {
                audioFile.setChecked(true);
            }

            selectedFiles.add(audioFile);
            refreshCount();
        }else {
            Toast.makeText(this, MessageFormat.format(getString(StringIds.upload_media_size_limit_msg), (int) 100, (int) 100), Toast.LENGTH_SHORT).show();
        }
    }

    private void refreshCount() {
        int checkedCount = selectedFiles.size();

        presenter.setCheckedCount(checkedCount);

        switch (this.choiceMode) {
            case 1: {
                // Multiple choice shows the count against the limit, e.g. "2/5"; single choice
                // shows no count.
                presenter.setCountText(checkedCount + "/" + limitCount);
            }
            break;
            case 2: {
                presenter.setCountText("");
            }
            break;
        }
    }

    @Override
    public void onComplete() {
        // Confirming needs at least one file; with none, a message is shown and the screen stays
        // open.
        if (selectedFiles.isEmpty()) {
            presenter.showMessage(StringIds.album_check_album_little);
        } else {
            if (AudioActivity.selectionHolder != null) {
                AudioActivity.selectionHolder.accept(selectedFiles);
            }
            finish();
        }
    }

    @Override
    public void finish() {
        // Both static holders are cleared on every exit path, so a later launch never calls back
        // into callbacks left over from this one.
        AudioActivity.selectionHolder = null;
        AudioActivity.canceledHolder = null;

        super.finish();
    }
}
