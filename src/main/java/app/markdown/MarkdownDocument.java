package app.markdown;

/**
 * Root of a parsed document; the top-level blocks are its children.
 */
public class MarkdownDocument extends MarkdownContainerBlock {

    @Override
    public void accept(MarkdownVisitor visitor) {
        visitor.visitDocument(this);
    }
}
