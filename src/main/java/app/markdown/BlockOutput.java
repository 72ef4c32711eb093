package app.markdown;

/**
 * Receives the text of a closed block, to be turned into the block's inline children.
 */
public interface BlockOutput {
    void addLiteral(String literal, MarkdownContainerBlock block);
}
