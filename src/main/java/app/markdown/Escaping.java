package app.markdown;

import java.util.regex.Pattern;

public final class Escaping {
    // A backslash before ASCII punctuation stands for the punctuation itself.
    private static final Pattern BACKSLASH_ESCAPE = Pattern.compile("\\\\([!-/:-@\\[-`{-~])");

    private Escaping() {
    }

    public static String unescapeString(String s) {
        return BACKSLASH_ESCAPE.matcher(s).replaceAll("$1");
    }
}
