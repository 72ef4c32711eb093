/*
 * Checks the voice-note waveform's bar buffer: the measured width limits how many amplitudes stay,
 * the newest come first and scaled, and a drain hands them over once while the view still shows
 * them.
 */
package com.cybenex.hechat.audio.view;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/** A voice note's waveform keeps as many bars as fit, newest first, scaled, until drained. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WaveformViewTest {

    @Test
    public void barsThatFitAreKeptNewestFirstUntilDrained() {
        WaveformView view = new WaveformView(RuntimeEnvironment.getApplication(), null);
        // At 26 pixels wide only two bars fit, so the oldest amplitude, 130, is dropped.
        view.measure(View.MeasureSpec.makeMeasureSpec(26, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(10, View.MeasureSpec.EXACTLY));
        view.addAmplitude(130f);
        view.addAmplitude(260f);
        view.addAmplitude(390f);
        // 390 and 260 come back as 30 and 20, a thirteenth of each.
        assertEquals(Arrays.asList(30f, 20f), view.drainAmplitudes());
        assertEquals(Arrays.asList(30f, 20f), view.getAmplitudes());
        assertEquals(0, view.drainAmplitudes().size());
    }
}
