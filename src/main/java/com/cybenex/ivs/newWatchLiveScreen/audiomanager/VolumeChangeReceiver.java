/*
 * Reads the volume from AudioManager each time a broadcast arrives, not from the intent's extras.
 */
package com.cybenex.ivs.newWatchLiveScreen.audiomanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import app.volume.VolumeChangeListener;

/**
 * Registered for "android.media.VOLUME_CHANGED_ACTION": tells the listener the media volume after
 * each change.
 */
public class VolumeChangeReceiver extends BroadcastReceiver {
    private final VolumeChangeListener listener;

    public VolumeChangeReceiver(VolumeChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // A null service or a receiver built with a null listener makes the broadcast a no-op.
        if (audioManager != null && listener != null) {
            // This is the media stream's step index on the device's own scale (0 up to the
            // stream's maximum), not a percentage.
            listener.onVolumeChanged(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        }
    }
}
