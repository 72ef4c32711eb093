package app.text.links;

import android.util.Patterns;

import java.util.regex.Matcher;

/** Finding web links in typed text (for link previews). */
public class LinkPatterns {

    /** A matcher over text for web URLs; find() walks them in order. */
    public static Matcher findUrls(String text) {
        return Patterns.WEB_URL.matcher(text);
    }

    /** A matcher over text for an e-mail address (a chat link that is "mailto:" or an address). */
    public static Matcher emailMatcher(String text) {
        return Patterns.EMAIL_ADDRESS.matcher(text.startsWith("mailto:") ? text.substring(7) : text);
    }

    /** A matcher over text for a phone number (a chat link that is "tel:" or a number). */
    public static Matcher phoneMatcher(String text) {
        return Patterns.PHONE.matcher(text.startsWith("tel:") ? text.substring(4) : text);
    }
}
