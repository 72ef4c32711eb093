/*
 * Hosts the video trimmer view for one video whose path comes in the launching intent, and returns
 * the trimmed file's path to the caller. onCreate reads the path and request code, builds the
 * progress dialog and registers this activity as both result and state listener of the trimmer
 * view. From then on the view drives the screen: onTrimStarted shows the dialog, onTrimComplete
 * and onError hide it and either return a result or show a toast, and onTrimCancel tears the view
 * down and closes the screen.
 */
package com.cybenex.hemediapicker.album;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.helpers.IdRes;
import app.helpers.LayoutIds;
import app.helpers.StringIds;
import app.trimmer.TrimResultListener;
import app.trimmer.TrimStateListener;
import utils.AppLocale;

import com.cybenex.hemediapicker.videotrimmer.K4LVideoTrimmer;

public class TrimmerActivity extends AppCompatActivity implements TrimResultListener, TrimStateListener {

    /**
     * Created in onCreate and shown or canceled only by the listener callbacks, so those callbacks
     * rely on onCreate having run first.
     */
    public ProgressDialog progressDialog;
    public K4LVideoTrimmer videoTrimmer;
    /**
     * Copied from the incoming intent and echoed back in the result, so the caller can match the
     * result to its launch; stays 0 when the intent carries none.
     */
    public int requestCode = 0;


    @Override
    public void onTrimComplete(Uri uri, boolean success) {
        progressDialog.cancel();
        if (success) {
            Intent intent = new Intent();
            // The result carries only the path of the trimmed file and the request code, under
            // result code 34 rather than a standard result code.
            intent.putExtra("EXTRA_VIDEO_PATH", uri.getPath());
            intent.putExtra("activity_result_request_code", requestCode);
            setResult(34, intent);
            finish();
        } else {
            // The toast is posted through runOnUiThread, so it shows whichever thread reports the
            // failed trim.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    TrimmerActivity activity= TrimmerActivity.this;
                    Toast.makeText(activity, activity.getResources().getString(StringIds.cant_trim), Toast.LENGTH_SHORT).show();
                }
            });

        }
    }

    @Override
    public void onError(String message) {
        progressDialog.cancel();

        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // A null or empty message from the trimmer falls back to a fixed string resource.
                if (!TextUtils.isEmpty(message)) {
                    Toast.makeText(TrimmerActivity.this, message, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(TrimmerActivity.this, StringIds.video_trim_err_msg_sec, Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLocale.apply(this);
        setContentView(LayoutIds.album_activity_trimmer);
        Intent extra = getIntent();
        // Without an intent the path stays empty and the request code stays 0.
        String path = "";

        if (extra != null) {
            path = extra.getStringExtra("EXTRA_VIDEO_PATH");
            requestCode = extra.getIntExtra("activity_result_request_code", 0);
        }

        progressDialog = new ProgressDialog(this);
        // Not cancelable, so the user cannot dismiss it mid-trim; only the trim callbacks close
        // it.
        progressDialog.setCancelable(false);

        progressDialog.setMessage(getString(StringIds.album_trimming_progress));

        videoTrimmer = findViewById(IdRes.timeLine);
        // If the layout has no trimmer view, nothing is wired and no trim callbacks ever arrive.
        if (videoTrimmer != null) {
            videoTrimmer.setMaxDuration(5000);
            videoTrimmer.setOnTrimVideoListener(this);
            videoTrimmer.setOnK4LVideoListener(this);
            // Trimmed output goes under the app's cache directory.
            videoTrimmer.setDestinationPath(getCacheDir().getAbsolutePath());

            videoTrimmer.setVideoURI(Uri.parse(path));

            videoTrimmer.setVideoInformationVisibility(true);
        }
    }

    @Override
    public void onTrimStarted() {
        progressDialog.show();

    }

    @Override
    public void onTrimStart() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });

    }

    @Override
    public void onTrimCancel() {
        progressDialog.cancel();
        // The view is released before the activity finishes.
        videoTrimmer.destroy();
        finish();
    }
}
