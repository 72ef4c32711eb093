/*
 * Base node of a Markdown block tree. Siblings under a parent form a doubly linked list, and the
 * parent holds pointers to its first and last child. appendChild, insertAfter and insertBefore
 * each unlink the moved block first, so a node is never linked in two places, and then splice it
 * in, updating the parent's end pointers when the block lands at an end. unlink detaches a node
 * and reconnects its former neighbours and parent. Subclasses provide accept for visitor dispatch
 * and may override describe to enrich toString.
 */
package app.markdown;

public abstract class MarkdownBlock {
    public MarkdownBlock parentBlock = null;
    public MarkdownBlock firstChild = null;
    public MarkdownBlock lastChild = null;
    public MarkdownBlock previousSibling = null;
    public MarkdownBlock nextSibling = null;

    public abstract void accept(MarkdownVisitor visitor);

    public void appendChild(MarkdownBlock block) {
        block.unlink();
        // setParentBlock is used here instead of a direct assignment, so a subclass can reject the
        // parent before any sibling links change.
        block.setParentBlock(this);
        if (lastChild != null) {
            lastChild.nextSibling = block;
            block.previousSibling = lastChild;
            lastChild = block;
        } else {
            firstChild = block;
            lastChild = block;
        }
    }

    public MarkdownBlock getFirstChild() {
        return firstChild;
    }

    public MarkdownBlock getLastChild() {
        return lastChild;
    }

    public MarkdownBlock getNextSibling() {
        return nextSibling;
    }

    public MarkdownBlock getParentBlock() {
        return parentBlock;
    }

    public MarkdownBlock getPreviousSibling() {
        return previousSibling;
    }

    /**
     * If this block is its parent's last child, it must have a parent, because
     * block.parentBlock.lastChild is then updated. The parent is assigned directly, not through
     * setParentBlock.
     */
    public void insertAfter(MarkdownBlock block) {
        block.unlink();
        block.nextSibling = this.nextSibling;
        if (block.nextSibling != null) {
            block.nextSibling.previousSibling = block;
        }
        block.previousSibling = this;
        this.nextSibling = block;
        block.parentBlock = parentBlock;
        if (block.nextSibling == null) {
            block.parentBlock.lastChild = block;
        }
    }

    /**
     * Mirrors insertAfter: when this block is the first child, the moved block becomes its
     * parent's firstChild, which requires a non-null parent.
     */
    public void insertBefore(MarkdownBlock block) {
        block.unlink();
        block.previousSibling = this.previousSibling;
        if (block.previousSibling != null) {
            block.previousSibling.nextSibling = block;
        }
        block.nextSibling = this;
        this.previousSibling = block;
        block.parentBlock = parentBlock;
        if (block.previousSibling == null) {
            block.parentBlock.firstChild = block;
        }
    }

    public void setParentBlock(MarkdownBlock parentBlock) {
        this.parentBlock = parentBlock;
    }

    // Extra details shown inside the braces of toString().
    public String describe() {
        return "";
    }

    /**
     * Unlinking B from A-B-C joins A and C directly. Unlinking an only child sets both firstChild
     * and lastChild of the parent to null.
     */
    public void unlink() {
        if (this.previousSibling != null) {
            this.previousSibling.nextSibling = this.nextSibling;
        } else if (this.parentBlock != null) {
            this.parentBlock.firstChild = this.nextSibling;
        }
        if (this.nextSibling != null) {
            this.nextSibling.previousSibling = this.previousSibling;
        } else if (this.parentBlock != null) {
            this.parentBlock.lastChild = this.previousSibling;
        }
        // Clearing the node's own links lets it be inserted again anywhere; its own children stay
        // attached to it.
        this.parentBlock = null;
        this.nextSibling = null;
        this.previousSibling = null;
    }

    @Override
    public String toString() {
        // A block whose describe returns an empty string prints, for example, as
        // MarkdownParagraphBlock{}.
        return getClass().getSimpleName() + "{" + describe() + "}";
    }
}
