package app.markdown;

/**
 * A block parser's answer for the next line. atIndex continues the block with the line from that
 * index. stop ends the block and leaves the line to start whatever comes next; none ends the
 * block and takes the line with it, as a closing fence does.
 */
public final class ParseResult {
    public final int index;
    public final boolean lineTaken;

    private ParseResult(int index, boolean lineTaken) {
        this.index = index;
        this.lineTaken = lineTaken;
    }

    public static ParseResult none() {
        return new ParseResult(-1, true);
    }

    public static ParseResult stop() {
        return new ParseResult(-1, false);
    }

    public static ParseResult atIndex(int index) {
        return new ParseResult(index, false);
    }

    public boolean isContinued() {
        return index >= 0;
    }
}
