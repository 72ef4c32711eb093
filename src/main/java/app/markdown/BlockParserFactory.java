package app.markdown;

/**
 * Looks at the current line and either starts a block parser there or returns BlockStart.none().
 */
public interface BlockParserFactory {
    BlockStart tryStart(ParserState state, MarkdownContext matchedBlockParser);
}
