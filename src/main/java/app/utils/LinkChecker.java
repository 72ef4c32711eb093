package app.utils;

import android.util.Patterns;

/** Classifies link text: an e-mail address or a web link. */
public final class LinkChecker {

    private LinkChecker() {
    }

    /** An e-mail address, with or without a leading "mailto:". */
    public static boolean isEmail(String text) {
        return text != null
                && Patterns.EMAIL_ADDRESS.matcher(text.trim().replaceFirst("(?i)^mailto:", "")).matches();
    }

    public static boolean isLink(String text) {
        return text != null && Patterns.WEB_URL.matcher(text.trim()).matches();
    }
}
