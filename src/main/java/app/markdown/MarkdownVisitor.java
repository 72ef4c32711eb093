/*
 * Double dispatch over the markdown tree: each node's accept calls the visit method for its own
 * type, as MarkdownDocument calls visitDocument.
 */
package app.markdown;

public interface MarkdownVisitor {
    void visitDocument(MarkdownDocument document);

    void visitHeadingBlock(MarkdownHeadingBlock headingBlock);

    void visitHeadingContent(MarkdownHeadingContent heading);

    void visitParagraph(MarkdownParagraphBlock paragraph);

    void visitText(MarkdownTextNode text);

    void visitDelimiter(MarkdownDelimiterNode delimiter);
}
