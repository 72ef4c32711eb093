/*
 * Stacks a text label and an indeterminate spinner in the same centred spot. setProgressVisibility
 * swaps which one shows and disables the button while the spinner runs. applyColors tints the
 * background, the text and the spinner in one call.
 */
package com.cybenex.interactions.NewInteraction.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

/** A button that shows a spinner instead of its text while its action runs. */
public class RelativeProcessButton extends RelativeLayout {
    private final TextView textView;
    private final ProgressBar progressBar;

    public RelativeProcessButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        // The padding is in pixels. It sets the button's size, because the spinner shares the
        // centre and the text is only made invisible, never gone.
        textView.setPadding(24, 24, 24, 24);
        progressBar = new ProgressBar(context);
        progressBar.setVisibility(GONE);
        LayoutParams center = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        center.addRule(CENTER_IN_PARENT);
        addView(textView, center);
        LayoutParams spinner = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        spinner.addRule(CENTER_IN_PARENT);
        addView(progressBar, spinner);
    }

    public void setText(String text) {
        textView.setText(text);
    }

    public void setProgressVisibility(boolean visible) {
        progressBar.setVisibility(visible ? VISIBLE : GONE);
        // INVISIBLE rather than GONE keeps the text measured, so the button keeps its width and
        // height while only the spinner shows.
        textView.setVisibility(visible ? INVISIBLE : VISIBLE);
        // A disabled view does not fire its click listener, so a second tap cannot start the
        // action again while it runs.
        setEnabled(!visible);
    }

    public void applyColors(int background, int foreground) {
        setBackgroundColor(background);
        textView.setTextColor(foreground);
        progressBar.setIndeterminateTintList(ColorStateList.valueOf(foreground));
    }
}
