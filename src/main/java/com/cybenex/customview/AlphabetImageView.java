/*
 * Draws either the set image or, when there is none, the letters given to setLetterToolbar,
 * centred on a filled disc. setOval switches between clipping to an oval outline and the
 * background's outline.
 */
package com.cybenex.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * A profile picture that shows the user's letters on a coloured disc while it has no image, and can
 * be clipped to an oval.
 */
public class AlphabetImageView extends AppCompatImageView {

    private final Paint discPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint letterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String letters;

    public AlphabetImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        discPaint.setColor(Color.rgb(0x15, 0x65, 0xC0));
        letterPaint.setColor(Color.WHITE);
        letterPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOval(boolean oval) {
        setClipToOutline(oval);
        setOutlineProvider(oval ? new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // The oval is sized from the view's width and height when the outline is taken, so
                // it matches the view's current size.
                outline.setOval(0, 0, view.getWidth(), view.getHeight());
            }
        } : ViewOutlineProvider.BACKGROUND);
    }

    /** The letters shown while there is no image. */
    public void setLetterToolbar(String letters) {
        this.letters = letters;
        // Redraws so that the new letters take effect at once.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Falls back to the normal image drawing when a drawable is set or there are no letters.
        if (getDrawable() != null || TextUtils.isEmpty(letters)) {
            super.onDraw(canvas);
            return;
        }
        // The disc is fitted to the shorter side. For a 100x80 view that gives a radius of 40
        // centred at (50, 40) and a text size of 32.
        float size = Math.min(getWidth(), getHeight());
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, size / 2f, discPaint);
        letterPaint.setTextSize(size * 0.4f);
        // Ascent is negative, so subtracting half of (descent + ascent) from the centre puts the
        // baseline where the glyphs end up vertically centred.
        canvas.drawText(letters, getWidth() / 2f, getHeight() / 2f - (letterPaint.descent() + letterPaint.ascent()) / 2f, letterPaint);
    }
}
