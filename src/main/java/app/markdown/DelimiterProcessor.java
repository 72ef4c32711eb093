package app.markdown;

/**
 * Names a delimiter character; its runs in block text become MarkdownDelimiterNodes.
 */
public class DelimiterProcessor {
    public final char character;

    public DelimiterProcessor(char character) {
        this.character = character;
    }
}
