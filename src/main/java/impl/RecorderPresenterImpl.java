/*
 * Records microphone audio and hands the result to the RecorderView as an AudioFile. initViews
 * must run first, because it creates the toolbar, status text, waveform and button that the other
 * methods use. startRecorder releases any earlier recorder, starts a new one and schedules
 * sampling on the main thread. The button's stopAndKeep stops and frees the recorder and measures
 * the file's duration. releaseRecorder is the single teardown path and also ends sampling.
 */
package impl;

import android.app.Activity;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.cybenex.R;
import com.cybenex.hechat.audio.view.WaveformView;
import com.cybenex.hemediapicker.album.AudioFile;
import com.cybenex.hemediapicker.album.api.widget.Widget;
import com.cybenex.util.Utilities;

import java.io.File;

import contract.RecorderPresenter;
import contract.RecorderView;

/**
 * The recorder: startRecorder records from the microphone into an .m4a file in the app's cache;
 * the button under it stops and hands the recording to the screen as an AudioFile. While it records,
 * the waveform shows the microphone's level (sampled every 100 ms).
 */
public class RecorderPresenterImpl implements RecorderPresenter {

    private final Activity activity;
    private final RecorderView view;
    private Toolbar toolbar;
    private LinearLayout recorderPanel;
    private TextView status;
    /**
     * Non-null only while a recording runs; both the sampler and stopAndKeep check it.
     */
    private MediaRecorder recorder;
    private File output;
    private long startedAt;
    private WaveformView waveform;
    private final Handler sampler = new Handler(Looper.getMainLooper());
    /**
     * Posts itself again every 100 ms until the recorder is cleared. getMaxAmplitude returns the
     * peak since its previous call, so each value covers one 100 ms window.
     */
    private final Runnable sample = new Runnable() {
        @Override
        public void run() {
            if (recorder == null) return;
            waveform.addAmplitude(recorder.getMaxAmplitude());
            sampler.postDelayed(this, 100);
        }
    };

    public RecorderPresenterImpl(Activity activity, Widget widget, RecorderView view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void initViews(Widget widget) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        if (content.getChildCount() > 0 && content.getChildAt(0) instanceof ViewGroup) {
            ((ViewGroup) content.getChildAt(0)).addView(root);
        } else {
            content.addView(root);
        }
        toolbar = new Toolbar(activity);
        toolbar.setNavigationIcon(androidx.appcompat.R.drawable.abc_ic_ab_back_material);
        toolbar.setNavigationOnClickListener(v -> activity.onBackPressed());
        if (widget != null) {
            toolbar.setBackgroundColor(widget.getPrimaryColor());
            activity.getWindow().setStatusBarColor(widget.getPrimaryDarkColor());
        }
        root.addView(toolbar);
        recorderPanel = new LinearLayout(activity);
        recorderPanel.setOrientation(LinearLayout.VERTICAL);
        recorderPanel.setGravity(Gravity.CENTER);
        status = new TextView(activity);
        status.setGravity(Gravity.CENTER);
        recorderPanel.addView(status);
        waveform = new WaveformView(activity, null);
        // Waveform height of 40 dp, converted to pixels by the view (120 px at 3x density).
        recorderPanel.addView(waveform, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                Math.round(waveform.dipToPx(activity, 40f))));
        Button done = new Button(activity);
        done.setText(R.string.album_confirm);
        done.setOnClickListener(v -> stopAndKeep());
        recorderPanel.addView(done);
        root.addView(recorderPanel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setTitle(String title) {
        toolbar.setTitle(title);
    }

    @Override
    public void setTitleColor(int color) {
        toolbar.setTitleTextColor(color);
    }

    @Override
    public void setTintColor(int color) {
        if (toolbar.getNavigationIcon() != null) {
            toolbar.getNavigationIcon().mutate().setTint(color);
        }
    }

    @Override
    public void setRecorderVisible(boolean visible) {
        recorderPanel.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void startRecorder() {
        // Any running recorder is released first, so a second call starts a fresh file instead of
        // leaving two recorders on the microphone.
        releaseRecorder();
        output = new File(activity.getCacheDir(), "recording_" + System.currentTimeMillis() + ".m4a");
        try {
            // MediaRecorder requires this order: source, then format, then encoder and output
            // file, then prepare and start. Calls made out of order throw IllegalStateException.
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(output.getAbsolutePath());
            recorder.prepare();
            recorder.start();
            // Start time for the fallback duration, used when the file's metadata can't be read.
            startedAt = SystemClock.elapsedRealtime();
            status.setText("\u25CF REC");
            sampler.post(sample);
        } catch (Exception e) {
            // On any failure the recorder is freed, so the sampler and the stop button see no
            // recording.
            Utilities.Log(e);
            releaseRecorder();
            status.setText("");
        }
    }

    private void stopAndKeep() {
        if (recorder == null || output == null) {
            return;
        }
        // Elapsed time measured before stopping: a recording started at 10000 ms and stopped at
        // 13500 ms gives 3500 ms.
        long duration = SystemClock.elapsedRealtime() - startedAt;
        status.setText("");
        try {
            recorder.stop();
        } catch (Exception e) {
            // Stopped before any audio was taken: nothing to keep.
            Utilities.Log(e);
            releaseRecorder();
            return;
        }
        // The recorder is freed before the view is told about the file.
        releaseRecorder();
        AudioFile file = new AudioFile();
        file.setPath(output.getAbsolutePath());
        file.setTitle(output.getName());
        file.setDuration(durationOf(output, duration));
        view.onAudioSelected(file);
    }

    /**
     * Reads the duration in milliseconds from the file's metadata. A missing value, a parse error
     * or an unreadable file each return the measured fallback.
     */
    private static long durationOf(File file, long fallback) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(file.getAbsolutePath());
            String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return value != null ? Long.parseLong(value) : fallback;
        } catch (Exception e) {
            return fallback;
        } finally {
            // Wrapped because on newer API levels release is declared to throw IOException.
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public void releaseRecorder() {
        // Sampling stops before the recorder is nulled. With no recording running the call does
        // nothing, so it can be repeated.
        sampler.removeCallbacks(sample);
        if (waveform != null) waveform.drainAmplitudes();
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
    }
}
