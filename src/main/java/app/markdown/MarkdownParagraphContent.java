package app.markdown;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Paragraph lines. Link reference definitions at the start of the paragraph are taken out as
 * references; the other lines make the text.
 */
public class MarkdownParagraphContent extends MarkdownLineBuffer {
    private static final Pattern REFERENCE =
            Pattern.compile("^ {0,3}\\[([^\\]]+)]:\\s*(\\S+)(?:\\s+\"([^\"]*)\")?\\s*$");
    public final List<MarkdownLinkReference> references = new ArrayList<>();

    @Override
    public void append(CharSequence line) {
        Matcher matcher = REFERENCE.matcher(line);
        if (lineCount == 0 && matcher.matches()) {
            references.add(new MarkdownLinkReference(matcher.group(1), matcher.group(2), matcher.group(3)));
        } else {
            super.append(line);
        }
    }

    public List<MarkdownLinkReference> getReferences() {
        return references;
    }
}
