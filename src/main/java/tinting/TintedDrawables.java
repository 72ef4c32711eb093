package tinting;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

/** Drawables tinted in one colour, such as toolbar icons in the toolbar's foreground colour. */
public class TintedDrawables {

    /**
     * The drawable resource tinted with color; a mutated copy, so other users of the resource keep
     * their colour. null when the resource can't be loaded.
     */
    public static Drawable create(Context context, int drawableRes, int color) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableRes);
        if (drawable == null) {
            return null;
        }
        drawable = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTint(drawable, color);
        return drawable;
    }
}
