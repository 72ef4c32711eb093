package helpers;

/** Colour strings for Color.parseColor. */
public class ColorHelper {

    /** The colour as "#AARRGGBB" with the given two hex digits of alpha, e.g. ("80", white) gives "#80FFFFFF". */
    public static String addAlpha(String alpha, int color) {
        return "#" + alpha + String.format("%06X", color & 0xFFFFFF);
    }
}
