package com.cybenex.ivs.golive.ivsmanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import listener.ClickListener;

/**
 * Hears the screen going off (false) and the phone being unlocked again (true) and tells the
 * listener.
 */
public class SleepModeReceiver extends BroadcastReceiver {

    private final ClickListener listener;

    public SleepModeReceiver(ClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            listener.onConnectionChanged(false);
        } else if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
            listener.onConnectionChanged(true);
        }
    }
}
