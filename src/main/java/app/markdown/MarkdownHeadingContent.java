/*
 * Container block for a heading, holding a level that MarkdownHeadingParser sets between 1 and 6;
 * accept calls visitHeadingContent.
 */
package app.markdown;

public class MarkdownHeadingContent extends MarkdownContainerBlock {

    public int level;

    @Override
    public void accept(MarkdownVisitor visitor) {
        visitor.visitHeadingContent(this);
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }
}
