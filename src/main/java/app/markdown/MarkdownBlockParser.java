package app.markdown;

/**
 * Parses one block: it is asked whether each following line continues it, receives the lines
 * that do, and renders its text when the block is closed.
 */
public interface MarkdownBlockParser {
    boolean isContainer();

    boolean canContain(MarkdownContainerBlock containerBlock);

    boolean canHaveLazyContinuationLines();

    MarkdownContainerBlock getBlock();

    ParseResult tryContinue(ParserState state);

    void addLine(CharSequence line);

    void closeBlock();

    void render(BlockOutput output);
}
