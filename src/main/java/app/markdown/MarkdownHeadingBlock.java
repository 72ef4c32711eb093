/*
 * Block node whose accept dispatches to the visitor's visitHeadingBlock.
 */
package app.markdown;

public class MarkdownHeadingBlock extends MarkdownBlock{

    @Override
    public void accept(MarkdownVisitor visitor) {
        visitor.visitHeadingBlock(this);
    }
}
