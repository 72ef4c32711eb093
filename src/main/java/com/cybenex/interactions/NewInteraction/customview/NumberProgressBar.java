/*
 * Draws a horizontal progress bar in two colours, with an optional percentage label at its right
 * end. The setters clamp and store their values and then invalidate. onDraw recomputes every
 * length from the current width, max and progress, and all sizes are raw pixels.
 */
package com.cybenex.interactions.NewInteraction.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** A flat bar of steps: the reached part in one colour, the rest in another, the percentage beside it when visible. */
public class NumberProgressBar extends View {

    public enum ProgressTextVisibility {
        Visible, Invisible
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int max = 100;
    private int progress;
    private int reachedColor = 0xFF3F51B5;
    private int unreachedColor = 0xFFCCCCCC;
    private float reachedHeight = 6;
    private float unreachedHeight = 3;
    private boolean textVisible = true;

    public NumberProgressBar(Context context) {
        super(context);
    }

    public NumberProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMax(int max) {
        // At least 1, so the divisions by max in onDraw never divide by zero.
        this.max = Math.max(1, max);
        invalidate();
    }

    public void setProgress(int progress) {
        // Clamped to 0..max; for example, 150 with max 100 is stored as 100.
        this.progress = Math.max(0, Math.min(progress, max));
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    public int getMax() {
        return max;
    }

    public void setProgressTextVisibility(ProgressTextVisibility visibility) {
        textVisible = visibility == ProgressTextVisibility.Visible;
        invalidate();
    }

    public void setReachedBarColor(int color) {
        reachedColor = color;
        invalidate();
    }

    public void setUnreachedBarColor(int color) {
        unreachedColor = color;
        invalidate();
    }

    public void setReachedBarHeight(float height) {
        reachedHeight = height;
        invalidate();
    }

    public void setUnreachedBarHeight(float height) {
        unreachedHeight = height;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // At least 40 px tall while the label shows; otherwise just the height of the thicker bar.
        int height = (int) Math.max(Math.max(reachedHeight, unreachedHeight), textVisible ? 40 : 0);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // An integer percentage rounded down: 37 of 120 gives 3700 / 120 = 30, so "30%".
        String text = textVisible ? progress * 100 / max + "%" : "";
        paint.setTextSize(30);
        // The label's width plus 8 px is kept free at the right, and the bar fills the rest.
        float textWidth = textVisible ? paint.measureText(text) + 8 : 0;
        float width = getWidth() - textWidth;
        // Float arithmetic: with a width of 500, 37 of 120 reaches about 154.2 px.
        float reached = width * progress / max;
        float middle = getHeight() / 2f;
        paint.setColor(reachedColor);
        canvas.drawRect(0, middle - reachedHeight / 2, reached, middle + reachedHeight / 2, paint);
        paint.setColor(unreachedColor);
        canvas.drawRect(reached, middle - unreachedHeight / 2, width, middle + unreachedHeight / 2, paint);
        if (textVisible) {
            paint.setColor(reachedColor);
            // Starts 4 px after the bar and is centred vertically by offsetting half of ascent
            // plus descent.
            canvas.drawText(text, width + 4, middle - (paint.descent() + paint.ascent()) / 2, paint);
        }
    }
}
