/*
 * Gives read access to a matched parser's text and its parent MarkdownBlockParser.
 */
package app.markdown;

public interface MarkdownContext {
    CharSequence getText();
    MarkdownBlockParser getParent();
}
