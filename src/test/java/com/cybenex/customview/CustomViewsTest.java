package com.cybenex.customview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.cybenex.R;
import com.cybenex.content.new_models.Category;
import com.cybenex.dashboard.customviews.SwitchCustomProfileOptionsView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The custom views of the dashboard: category chips, GIF badge and loops, birthday/anniversary switch rows. */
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

    @Test
    public void collapsedChipsShowTheFirstNameAndACountThatSelects() {
        CategoryChipsView chips = new CategoryChipsView(context, Robolectric.buildAttributeSet().build());
        for (String name : new String[]{"Teamwork", "Safety", "Quality"}) {
            Category category = new Category();
            category.setName(name);
            chips.addTag(category);
        }
        final StringBuilder selected = new StringBuilder();
        chips.setOnTagSelectListener((tag, position) -> selected.append(tag.getName()).append(position));
        chips.laidOut = true;
        chips.rebuildTags();
        assertEquals(2, chips.getChildCount());
        assertEquals("Teamwork", ((android.widget.TextView) chips.getChildAt(0).findViewById(R.id.tag_txt)).getText().toString());
        assertEquals("+2", ((android.widget.TextView) chips.getChildAt(1).findViewById(R.id.tag_txt)).getText().toString());
        chips.getChildAt(0).performClick();
        chips.getChildAt(1).performClick();
        assertEquals("Safety1", selected.toString());
    }
}
