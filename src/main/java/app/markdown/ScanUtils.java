package app.markdown;

/**
 * Character scanning over a line. Spaces are ' ' and '\t'.
 */
public final class ScanUtils {
    // Lines indented this many columns or more are code, never the start of another block.
    public static final int CODE_INDENT = 4;

    private ScanUtils() {
    }

    public static int indexOf(char c, CharSequence s, int startIndex) {
        for (int i = startIndex; i < s.length(); i++) {
            if (s.charAt(i) == c) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The first index from startIndex whose character is not c, or endIndex.
     */
    public static int skipChars(char c, CharSequence s, int startIndex, int endIndex) {
        for (int i = startIndex; i < endIndex; i++) {
            if (s.charAt(i) != c) {
                return i;
            }
        }
        return endIndex;
    }

    public static int skipSpaces(CharSequence s, int startIndex, int endIndex) {
        for (int i = startIndex; i < endIndex; i++) {
            char ch = s.charAt(i);
            if (ch != ' ' && ch != '\t') {
                return i;
            }
        }
        return endIndex;
    }

    /**
     * Going back from startIndex to lastIndex, the first index that is not a space, or
     * lastIndex - 1.
     */
    public static int skipSpacesBackward(CharSequence s, int startIndex, int lastIndex) {
        for (int i = startIndex; i >= lastIndex; i--) {
            char ch = s.charAt(i);
            if (ch != ' ' && ch != '\t') {
                return i;
            }
        }
        return lastIndex - 1;
    }

    /**
     * Going back from startIndex to lastIndex, the last index before the run of c that ends at
     * startIndex (startIndex itself when it is not c), or lastIndex - 1.
     */
    public static int lastIndexOf(char c, CharSequence s, int startIndex, int lastIndex) {
        for (int i = startIndex; i >= lastIndex; i--) {
            if (s.charAt(i) != c) {
                return i;
            }
        }
        return lastIndex - 1;
    }
}
