/*
 * Joins appended lines with '\n' separators and adds no trailing newline, so appending "a" then
 * "b" gives "a\nb". lineCount counts the appends.
 */
package app.markdown;

public class MarkdownLineBuffer {
    public final StringBuilder text;
    public int lineCount = 0;
    public MarkdownLineBuffer() {
        text = new StringBuilder();
    }

    public void append(CharSequence line) {
        if (lineCount != 0) {
            text.append('\n');
        }
        text.append(line);
        lineCount++;
    }

    public String getText() {
        return text.toString();
    }
}
