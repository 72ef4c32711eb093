// Stand-in for the K4L video trimmer view, which no registry here serves: it plays the video, lets
// the user choose a range of at most the maximum duration on a RangeSeekBarView, and on Save copies
// that range's samples (from the key frame before its start) into a new MP4 under the destination
// path with the platform's MediaExtractor and MediaMuxer; Cancel gives up. Only the members that
// TrimmerActivity calls are public.
package com.cybenex.hemediapicker.videotrimmer;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.Locale;

import app.trimmer.RangeSeekListener;
import app.trimmer.TrimResultListener;
import app.trimmer.TrimStateListener;
import com.cybenex.hemediapicker.videotrimmer.view.RangeSeekBarView;

public class K4LVideoTrimmer extends FrameLayout implements RangeSeekListener {

    private final VideoView video;
    private final RangeSeekBarView range;
    private final TextView information;
    private TrimResultListener resultListener;
    private TrimStateListener stateListener;
    private Uri source;
    private String destinationPath;
    private int maxDuration = Integer.MAX_VALUE;
    private long duration;
    private long start;
    private long end;

    public K4LVideoTrimmer(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        video = new VideoView(context);
        column.addView(video, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        range = new RangeSeekBarView(context);
        range.addOnRangeSeekBarListener(this);
        column.addView(range, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                Math.round(48 * getResources().getDisplayMetrics().density)));
        information = new TextView(context);
        column.addView(information);
        LinearLayout buttons = new LinearLayout(context);
        Button cancel = new Button(context);
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(v -> {
            if (resultListener != null) resultListener.onTrimCancel();
        });
        Button save = new Button(context);
        save.setText("Save");
        save.setOnClickListener(v -> save());
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        buttons.addView(save, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        column.addView(buttons);
        addView(column, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setMaxDuration(int maxDurationMs) {
        maxDuration = maxDurationMs;
    }

    public void setOnTrimVideoListener(TrimResultListener listener) {
        resultListener = listener;
    }

    public void setOnK4LVideoListener(TrimStateListener listener) {
        stateListener = listener;
    }

    public void setDestinationPath(String path) {
        destinationPath = path;
    }

    public void setVideoInformationVisibility(boolean visible) {
        information.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setVideoURI(Uri uri) {
        source = uri;
        duration = 0;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(getContext(), uri);
            String ms = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (ms != null) duration = Long.parseLong(ms);
        } catch (RuntimeException e) {
            duration = 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
                // nothing held
            }
        }
        video.setVideoURI(uri);
        video.setOnPreparedListener(player -> {
            if (duration == 0) {
                duration = player.getDuration();
                setRange(0, Math.min(duration, maxDuration));
            }
        });
        setRange(0, Math.min(duration, maxDuration));
    }

    public void destroy() {
        video.stopPlayback();
    }

    private void setRange(long startMs, long endMs) {
        start = startMs;
        end = endMs;
        range.setThumbValue(0, duration == 0 ? 0 : start * 100f / duration);
        range.setThumbValue(1, duration == 0 ? 100 : end * 100f / duration);
        information.setText(String.format(Locale.US, "%.1f s - %.1f s (%.1f s)", start / 1000f, end / 1000f, (end - start) / 1000f));
    }

    /** A thumb moved: the range follows, the other end keeping it within the maximum duration. */
    @Override
    public void onSeek(RangeSeekBarView bar, int thumb, float value) {
        long ms = (long) (value * duration / 100f);
        if (thumb == 0) {
            setRange(ms, Math.min(end, ms + maxDuration));
        } else {
            setRange(Math.max(start, ms - maxDuration), ms);
        }
        video.seekTo((int) start);
    }

    @Override
    public void onStartSeek(RangeSeekBarView bar, int thumb, float value) {
        video.pause();
    }

    @Override
    public void onEndSeek(RangeSeekBarView bar, int thumb, float value) {
    }

    @Override
    public void onSeekRelease(RangeSeekBarView bar, int thumb, float value) {
    }

    private void save() {
        if (source == null || resultListener == null) {
            return;
        }
        video.pause();
        resultListener.onTrimStarted();
        if (stateListener != null) stateListener.onTrimStart();
        File out = new File(destinationPath, "trimmed_" + System.currentTimeMillis() + ".mp4");
        long from = start;
        long to = end;
        new Thread(() -> {
            try {
                trim(out, from * 1000, to * 1000);
                post(() -> resultListener.onTrimComplete(Uri.fromFile(out), true));
            } catch (Exception e) {
                post(() -> resultListener.onError(e.getMessage()));
            }
        }).start();
    }

    private void trim(File out, long fromUs, long toUs) throws Exception {
        MediaExtractor extractor = new MediaExtractor();
        if (source.getScheme() == null || "file".equals(source.getScheme())) {
            extractor.setDataSource(source.getPath());
        } else {
            extractor.setDataSource(getContext(), source, null);
        }
        MediaMuxer muxer = new MediaMuxer(out.getPath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        int[] tracks = new int[extractor.getTrackCount()];
        int size = 1 << 20;
        for (int i = 0; i < tracks.length; i++) {
            MediaFormat format = extractor.getTrackFormat(i);
            extractor.selectTrack(i);
            tracks[i] = muxer.addTrack(format);
            if (format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) size = Math.max(size, format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE));
        }
        ByteBuffer buffer = ByteBuffer.allocate(size);
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        extractor.seekTo(fromUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
        muxer.start();
        try {
            while (true) {
                info.offset = 0;
                info.size = extractor.readSampleData(buffer, 0);
                long time = extractor.getSampleTime();
                if (info.size < 0 || time > toUs) break;
                info.presentationTimeUs = Math.max(0, time - fromUs);
                info.flags = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0 ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
                muxer.writeSampleData(tracks[extractor.getSampleTrackIndex()], buffer, info);
                extractor.advance();
            }
        } finally {
            muxer.stop();
            muxer.release();
            extractor.release();
        }
    }
}
