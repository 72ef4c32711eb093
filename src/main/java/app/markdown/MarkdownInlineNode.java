package app.markdown;

/**
 * A node inside a block's text, such as a delimiter run.
 */
public abstract class MarkdownInlineNode extends MarkdownBlock {
}
