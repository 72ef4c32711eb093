package app.text.links;

import android.util.Patterns;

import java.util.regex.Matcher;

/** Finding web links in typed text (for link previews). */
public class LinkPatterns {

    /** A matcher over text for web URLs; find() walks them in order. */
    public static Matcher findUrls(String text) {
        return Patterns.WEB_URL.matcher(text);
    }
}
