/*
 * Block node that accepts only another MarkdownContainerBlock as its parent and throws
 * IllegalArgumentException otherwise, including for null. getParentBlock returns the parent
 * already cast to this type.
 */
package app.markdown;

public abstract class MarkdownContainerBlock extends MarkdownBlock {

    @Override
    public void setParentBlock(MarkdownBlock parentBlock) {
        if (!(parentBlock instanceof MarkdownContainerBlock)) {
            throw new IllegalArgumentException("Parent of block must also be block (can not be inline)");
        }
        super.setParentBlock(parentBlock);
    }

    @Override
    public MarkdownContainerBlock getParentBlock() {
        return (MarkdownContainerBlock) super.getParentBlock();
    }
}
