package app.markdown;

/**
 * The line being parsed: the current index, the first non-space index at or after it, and the
 * indent (in columns, a tab counting to the next multiple of 4) between the two.
 */
public interface ParserState {
    CharSequence getLine();

    int getIndex();

    int getNextNonSpace();

    int getIndent();

    boolean isBlank();
}
