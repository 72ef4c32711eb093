package app.markdown;

/**
 * A block parser started on the current line, with the index that parsing resumes at and whether
 * it replaces the active parser (a setext underline turns the paragraph above into a heading).
 */
public final class BlockStart {
    public final MarkdownBlockParser blockParser;
    public int newIndex = -1;
    public boolean replaceActive;

    private BlockStart(MarkdownBlockParser blockParser) {
        this.blockParser = blockParser;
    }

    /**
     * No block starts here; null, which the parser skips.
     */
    public static BlockStart none() {
        return null;
    }

    public static BlockStart of(MarkdownBlockParser blockParser) {
        return new BlockStart(blockParser);
    }

    public BlockStart atIndex(int newIndex) {
        this.newIndex = newIndex;
        return this;
    }

    public BlockStart replaceActiveBlockParser() {
        this.replaceActive = true;
        return this;
    }
}
