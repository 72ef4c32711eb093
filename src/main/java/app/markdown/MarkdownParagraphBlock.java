/*
 * Container block for a paragraph; accept dispatches to visitParagraph.
 */
package app.markdown;

public class MarkdownParagraphBlock extends MarkdownContainerBlock {

    @Override
    public void accept(MarkdownVisitor visitor) {
        visitor.visitParagraph(this);
    }
}
