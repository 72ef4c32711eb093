/*
 * Abstract clickable text span that draws its link in one color normally and in another while
 * selected, with an optional underline, fake bold and typeface. LinkTouchMovement sets the
 * selected flag during a press, and the span reads it each time the text is drawn. Subclasses
 * supply the click action.
 */
package app.text.links;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.ClickableSpan;

public abstract class ClickableLinkSpan extends ClickableSpan {
    /**
     * Read on each draw to choose pressedColor instead of normalColor.
     */
    public boolean selected;
    public int normalColor;
    public int pressedColor;
    public boolean underlined;
    public boolean bold;
    /**
     * Null keeps the paint's current typeface.
     */
    public Typeface typeface;

    public ClickableLinkSpan (int normalColor, int pressedColor, boolean underlined) {
        this.normalColor = normalColor;
        this.pressedColor = pressedColor;
        this.underlined = underlined;
    }

    public ClickableLinkSpan (int normalColor, int pressedColor, boolean underlined, Typeface typeface) {
        this.normalColor = normalColor;
        this.pressedColor = pressedColor;
        this.underlined = underlined;
        this.typeface = typeface;
    }

    public ClickableLinkSpan (int normalColor, int pressedColor, boolean underlined, boolean bold) {
        this.normalColor = normalColor;
        this.pressedColor = pressedColor;
        this.underlined = underlined;
        this.bold = bold;
    }

    public ClickableLinkSpan (int normalColor, int pressedColor, boolean underlined, boolean bold, Typeface typeface) {
        this.normalColor = normalColor;
        this.pressedColor = pressedColor;
        this.underlined = underlined;
        this.bold = bold;
        this.typeface = typeface;
    }

    public void setSelected(boolean isSelected) {
        this.selected = isSelected;
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        super.updateDrawState(paint);

        paint.setColor(selected ? pressedColor : normalColor);
        // Clears any background highlight, so only the text color marks the press.
        paint.bgColor = 0x00000000;
        if (typeface != null)
            paint.setTypeface(typeface);
        // Overrides the underline that ClickableSpan turns on by default with the chosen setting.
        paint.setUnderlineText(underlined);
        // Only turns fake bold on; when bold is false, the paint's existing setting is left as it
        // was.
        if (bold)
            paint.setFakeBoldText(true);
    }
}
