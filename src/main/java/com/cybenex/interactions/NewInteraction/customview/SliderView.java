/*
 * Wraps a SeekBar so it counts from a minimum rather than from zero: the bar runs 0..max-min and
 * every read adds min back. A listener keeps the value label in step and sets valueSelected once
 * the user touches the bar, which isValueSelected reports; code that moves the bar does not set
 * it. setRange should come before any values are read, since min starts at 0.
 */
package com.cybenex.interactions.NewInteraction.customview;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * The answer of a slider question: a bar from the question's minimum to its maximum with the
 * labels of both ends and the chosen value above it. No value counts as chosen until the bar is
 * moved.
 */
public class SliderView extends LinearLayout {
    private final TextView valueText;
    private final TextView minText;
    private final TextView maxText;
    private final Slider slider;
    private int min;
    private boolean valueSelected;

    public SliderView(Context context) {
        this(context, null);
    }

    public SliderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        valueText = new TextView(context);
        slider = new Slider(context);
        LinearLayout ends = new LinearLayout(context);
        minText = new TextView(context);
        maxText = new TextView(context);
        // Weight 1 lets the minimum label take the spare width, pushing the maximum label to the
        // right end.
        ends.addView(minText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        ends.addView(maxText);
        addView(valueText);
        addView(slider, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(ends, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        slider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Changes made in code arrive with fromUser false and only refresh the label.
                if (fromUser) valueSelected = true;
                valueText.setText(getSelectedVal());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Ending a touch counts as choosing a value, even if the thumb did not move.
                valueSelected = true;
            }
        });
    }

    public void setRange(int min, int max) {
        this.min = min;
        // Min 1 and max 10 give a bar of 0..9; a max below min gives a bar of 0 only.
        slider.setMax(Math.max(0, max - min));
        valueText.setText(getSelectedVal());
    }

    public Slider getFluidSlider() {
        return slider;
    }

    public String getSelectedVal() {
        // Bar progress 4 with min 1 reads "5".
        return String.valueOf(min + slider.getProgress());
    }

    public boolean isValueSelected() {
        return valueSelected;
    }

    /** Whether the bar's start counts as a chosen value before the user moves it. */
    public void setSlide(boolean slide) {
        valueSelected = slide;
    }

    public void setMinText(String text) {
        minText.setText(text);
    }

    public void setMaxText(String text) {
        maxText.setText(text);
    }

    public void setBarColor(int color) {
        slider.setProgressTintList(ColorStateList.valueOf(color));
    }

    public void setBarTextColor(int color) {
        minText.setTextColor(color);
        maxText.setTextColor(color);
    }

    public void setBubbleColor(int color) {
        // The thumb stands for the bubble here.
        slider.setThumbTintList(ColorStateList.valueOf(color));
    }

    public void setBubbleTextColor(int color) {
        valueText.setTextColor(color);
    }

    /** The bar, placed by a fraction (0 to 1) of its range. */
    public static class Slider extends SeekBar {
        public Slider(Context context) {
            super(context);
        }

        public void setPosition(float position) {
            // A fraction of 0.5 on a bar with max 9 rounds 4.5 to 5; the change reaches the
            // listener as not coming from the user.
            setProgress(Math.round(position * getMax()));
        }
    }
}
