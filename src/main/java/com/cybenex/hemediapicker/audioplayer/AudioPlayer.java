/*
 * A one-button audio player. The button toggles between starting and pausing a MediaPlayer that is
 * created lazily for the current url, and stop releases that player. setUrl must come before the
 * first tap, and changing the url releases any player built for the old one. createDialog wraps a
 * player in a dialog that stops playback when dismissed.
 */
package com.cybenex.hemediapicker.audioplayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.Button;
import android.widget.LinearLayout;

import com.cybenex.R;

/** Plays one audio url: a button starts and pauses it. */
public class AudioPlayer extends LinearLayout {
    private final Button playButton;
    private MediaPlayer player;
    private String url;
    private boolean showAudioDialog;

    public AudioPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        playButton = new Button(context);
        playButton.setText(R.string.play_audio);
        playButton.setOnClickListener(v -> toggle());
        addView(playButton);
    }

    public void setUrl(String url) {
        // Releases the player of the previous url, so the next tap builds one for the new url.
        stop();
        this.url = url;
    }

    public void setAudioUrl(String audioUrl) {
        setUrl(audioUrl);
    }

    public void setShowAudioDialog(boolean showAudioDialog) {
        this.showAudioDialog = showAudioDialog;
    }

    private void toggle() {
        if (player != null && player.isPlaying()) {
            player.pause();
            playButton.setText(R.string.play_audio);
            return;
        }
        try {
            // The player is built on the first tap only; prepare blocks until the source is ready,
            // and later taps resume the same player.
            if (player == null) {
                player = new MediaPlayer();
                player.setDataSource(url);
                // After playback ends the player is kept, so the next tap starts it again.
                player.setOnCompletionListener(mp -> playButton.setText(R.string.play_audio));
                player.prepare();
            }
            player.start();
            playButton.setText(R.string.pause_audio);
        } catch (Exception e) {
            Log.e("AudioPlayer", "Playback failed", e);
            stop();
        }
    }

    public void stop() {
        if (player != null) {
            player.release();
            player = null;
        }
        playButton.setText(R.string.play_audio);
    }

    /** A dialog holding a player of this file; the playback stops when it closes. */
    public static android.app.Dialog createDialog(Context context, String path) {
        AudioPlayer player = new AudioPlayer(context, null);
        player.setUrl(path);
        android.app.Dialog dialog = new android.app.Dialog(context);
        dialog.setContentView(player);
        dialog.setOnDismissListener(d -> player.stop());
        return dialog;
    }
}
