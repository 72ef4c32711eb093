/*
 * Default MarkdownBlockParser for leaf blocks. It is not a container, accepts no child blocks and
 * allows no lazy continuation lines. It ignores addLine, closeBlock and render unless a subclass
 * overrides them.
 */
package app.markdown;

public abstract class MarkdownNodeBase implements MarkdownBlockParser {

    @Override
    public boolean isContainer() {
        return false;
    }

    @Override
    public boolean canContain(MarkdownContainerBlock containerBlock) {
        return false;
    }

    @Override
    public boolean canHaveLazyContinuationLines() {
        return false;
    }

    @Override
    public void addLine(CharSequence line) { }

    @Override
    public void closeBlock() { }

    @Override
    public void render(BlockOutput output) { }
}
