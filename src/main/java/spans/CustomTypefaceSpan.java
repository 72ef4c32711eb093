package spans;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * Draws its text in the font found at the given assets path (the default font when the asset
 * can't be read).
 */
public class CustomTypefaceSpan extends MetricAffectingSpan {

    public final Typeface typeface;

    public CustomTypefaceSpan(Context context, String assetPath) {
        Typeface font;
        try {
            font = Typeface.createFromAsset(context.getAssets(), assetPath);
        } catch (RuntimeException e) {
            font = Typeface.DEFAULT;
        }
        typeface = font;
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        paint.setTypeface(typeface);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        paint.setTypeface(typeface);
    }
}
