/*
 * Hosts an audio recorder screen that reads the widget and function from the intent, requests
 * record and storage permissions, and then makes the presenter show and start the recorder. The
 * presenter reports a finished recording through onAudioSelected, which appends it to
 * selectedAudio and returns the list through the static audioResultCallback before closing. Back
 * press or denied permission releases or skips the recorder and reports a cancel through
 * cancelCallback.
 */
package com.cybenex.hemediapicker.album.app.album;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.OnBackPressedDispatcher;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import app.ui.base.PermissionActivity;

import com.cybenex.R;
import com.cybenex.hemediapicker.album.AlbumFolder;
import com.cybenex.hemediapicker.album.AudioFile;
import com.cybenex.hemediapicker.album.api.widget.Widget;
import com.cybenex.util.Utilities;

import java.util.ArrayList;

import callback.AlbumHolder;

import contract.RecorderPresenter;
import contract.RecorderView;

import impl.RecorderPresenterImpl;

import task.AlbumLoadTask;

import utils.AppLocale;

public class RecorderActivity extends PermissionActivity implements RecorderView, AlbumLoadTask.RecorderCallback {

    /**
     * Static callbacks that the launching code sets before starting this screen. Unlike the other
     * pickers, finish is not overridden here, so they are not cleared.
     */
    public static AlbumHolder<ArrayList<AudioFile>> audioResultCallback;
    public static AlbumHolder<String> cancelCallback;

    public Widget widget;
    public int function;

    public RecorderPresenter presenter;
    public ArrayList<AudioFile> selectedAudio;

    /**
     * Registered during field initialization, as result launchers must be registered before the
     * activity starts.
     */
    public ActivityResultLauncher<Intent> activityLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(),
                    this::handleResult);

    private void readIntentExtras() {
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        widget = extras.getParcelable("KEY_INPUT_WIDGET");

        function = extras.getInt("KEY_INPUT_FUNCTION");
    }

    /**
     * Acts only on a reply code of 280. Any other reply, or none, is ignored and the screen stays
     * open; a failed permission recheck just closes the screen without calling cancelCallback.
     */
    private void handleResult(ActivityResult result) {
        try {
            if (result.getData() != null) {
                int i = result.getData().getIntExtra("activity_result_request_code", 0);
                if (i == 280) {
                    if (hasAllPermissions(this, Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ? AUDIO_READ_STORAGE_PERMISSIONS : AUDIO_READ_WRITE_STORAGE_PERMISSIONS)) {
                        onPermissionsGranted(280);
                    } else {
                        finish();
                    }
                }
            }
        } catch (Exception e) {
            Utilities.Log(e);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLocale.applyLocale(this);
        setContentView(R.layout.album_activity_recorder);
        // Installs a VM policy built with no detections set, which replaces any VM policy checks
        // that were active.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());

        readIntentExtras();
        setOnBackPressed();

        // Starts empty so that onAudioSelected can append even if onLoaded never runs.
        selectedAudio = new ArrayList<>();
        presenter = new RecorderPresenterImpl(this, widget, this);
        presenter.initViews(widget);
        presenter.setTitle(widget.getTitle());
        presenter.setTitleColor(widget.getTitleColor());
        presenter.setTintColor(widget.getTitleColor());
        presenter.setRecorderVisible(false);

        // Asks for one of three permission sets by API level: newer than Android 12L (S_V2),
        // Android 11 (R) through 12L, or older.
        requestPermissions(this,
                Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2 ? RECORD_AUDIO_READ_AUDIO_PERMISSIONS :
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ? AUDIO_READ_STORAGE_PERMISSIONS :
                        AUDIO_READ_WRITE_STORAGE_PERMISSIONS, 280);
    }

    private void setOnBackPressed() {
        OnBackPressedDispatcher onBackPressedDispatcher = getOnBackPressedDispatcher();
        onBackPressedDispatcher.addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // Releases the recorder before reporting the cancel and closing.
                getPresenter(RecorderActivity.this).releaseRecorder();

                if (cancelCallback != null) {
                    cancelCallback.accept("User canceled.");
                }
                finish();
            }
        });
    }

    @Override
    public void onPermissionsGranted(int requestCode) {
        // Ignores requestCode. Every grant, including the direct call from handleResult, shows and
        // starts the recorder.
        presenter.setRecorderVisible(true);
        presenter.startRecorder();
    }

    @Override
    public void onPermissionsDenied(int requestCode) {
        if (cancelCallback != null) {
            cancelCallback.accept("User canceled.");
        }
        finish();
    }

    @Override
    public void onLoaded(ArrayList<AlbumFolder> folderList, ArrayList<AudioFile> checkedList) {
        // Replaces the current list, dropping any audio added before.
        this.selectedAudio = checkedList;
    }

    @Override
    public void onAudioSelected(AudioFile audioFile) {
        // Appends to the existing list, so earlier entries are returned together with the new
        // recording.
        selectedAudio.add(audioFile);
        if (audioResultCallback != null) {
            audioResultCallback.accept(selectedAudio);
        }
        finish();
    }

    public static RecorderPresenter getPresenter(RecorderActivity activity) {
        return activity.presenter;
    }
}
