package com.cybenex.customview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.cybenex.R;
import com.cybenex.dashboard.customviews.SwitchCustomProfileOptionsView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The custom views of the dashboard: GIF badge and loops, birthday/anniversary switch rows. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CustomViewsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void contentImageShowsTheGifBadgeForGifsOnly() {
        ContentImageView view = new ContentImageView(context, null);
        view.setImageUrl("https://cdn.example/a.GIF?sig=1");
        assertEquals(View.VISIBLE, view.indicatorView.getVisibility());
        view.setImageUrl("https://cdn.example/a.png");
        assertEquals(View.GONE, view.indicatorView.getVisibility());
    }

    @Test
    public void contentImageLoopsForeverOnlyWhenTheAttributeSaysSo() {
        ContentImageView counted = new ContentImageView(context, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.gifPlayCount, "2").build());
        assertFalse(counted.attributesRead);
        assertEquals(2, counted.gifPlayCount);
        ContentImageView forever = new ContentImageView(context, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.forever, "true").build());
        assertTrue(forever.attributesRead);
    }

    @Test
    public void switchRowReportsToTheCallbackItsTagNames() {
        SwitchCustomProfileOptionsView row = new SwitchCustomProfileOptionsView(context, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.optionTitle, "@string/anniversary").build());
        final StringBuilder calls = new StringBuilder();
        row.setTag(SwitchCustomProfileOptionsView.TAG_ANNIVERSARY);
        row.setOptions(true, new SwitchCustomProfileOptionsView.OptionChangeListener() {
            @Override
            public void onBirthdayChanged(boolean isOn) {
                calls.append("birthday ").append(isOn);
            }

            @Override
            public void onAnniversaryChanged(boolean isOn) {
                calls.append("anniversary ").append(isOn);
            }
        });
        assertEquals("", calls.toString());
        row.toggle.setChecked(false);
        assertEquals("anniversary false", calls.toString());
        row.setErrorMessage("Pick a date");
        assertEquals(View.VISIBLE, row.getErrorTextView().getVisibility());
        row.setErrorMessage(null);
        assertEquals(View.GONE, row.getErrorTextView().getVisibility());
    }
}
