/*
 * Recognizes and collects fenced code blocks for a line-based Markdown parser. The Factory tests
 * each line with parseOpen, which accepts an unmixed run of three or more backticks or tildes. The
 * opening fence's character, length and indent are stored in a MarkdownTextNode. tryContinue stops
 * at a closing fence of at least that length; for any other line it skips up to the opening
 * indent's worth of spaces. addLine keeps the first line it receives as the info string and the
 * rest as content, and closeBlock writes both into the node.
 */
package app.markdown;

public class FencedCodeBlockParser extends MarkdownNodeBase {
    /**
     * This node is the parser's output: the fence character, the fence length in startIndex, the
     * opening indent in endIndex, and the info and literal once closeBlock runs.
     */
    public final MarkdownTextNode fence;
    /**
     * Null until the first addLine call. closeBlock calls trim on it, so addLine must run at least
     * once before the block closes.
     */
    public String infoLine;
    public StringBuilder content;

    public FencedCodeBlockParser(char character, int length, int startIndex) {
        this.content = new StringBuilder();
        this.fence = new MarkdownTextNode();
        this.fence.setCharacter(character);
        // The constructor parameter named startIndex carries the indent; isClosingFence reads the
        // fence length from startIndex and tryContinue reads the indent from endIndex.
        this.fence.setStartIndex(length);
        this.fence.setEndIndex(startIndex);
    }

    public static FencedCodeBlockParser parseOpen(CharSequence line, int index, int indent) {
        int backticks = 0;
        int tildes = 0;
        int length = line.length();
        // Counts backticks and tildes from index up to the first other character, so a mixed run
        // such as "``~" counts both and is rejected below.
        for (int idx = index; idx < length; idx++) {
            char ch = line.charAt(idx);
            if (ch == '`') {
                backticks++;
            } else if (ch == '~') {
                tildes++;
            } else break;
        }
        // "```java" gives 3 backticks and 0 tildes, so a '`' fence of length 3 is built with the
        // caller's indent.
        if (backticks >= 3 && tildes == 0) {
            // A backtick fence is refused when another backtick appears later on the line, so
            // "```a`b" opens nothing; tilde fences have no such check.
            if (ScanUtils.indexOf('`', line, index + backticks) != -1)
                return null;
            return new FencedCodeBlockParser('`', backticks, indent);
        } else if (tildes >= 3 && backticks == 0) {
            return new FencedCodeBlockParser('~', tildes, indent);
        } else {
            return null;
        }
    }

    @Override
    public void closeBlock() {
        fence.setInfo(Escaping.unescapeString(infoLine.trim()));
        fence.setLiteral(content.toString());
    }

    @Override
    public MarkdownContainerBlock getBlock() {
        return fence;
    }

    @Override
    public ParseResult tryContinue(ParserState state) {
        int index = state.getIndex();
        CharSequence line = state.getLine();
        // Only lines indented less than CODE_INDENT can close the fence; more deeply indented
        // fence lines fall through as ordinary content.
        if (state.getIndent() < ScanUtils.CODE_INDENT && isClosingFence(line, index)) {
            return ParseResult.none();
        }
        // Skip at most the fence's indent worth of leading spaces; deeper indentation stays in the
        // code line.
        int i = fence.getEndIndex();
        int length = line.length();
        // With an opening indent of 2 and the line "    x" at index 0, two spaces are skipped and
        // the line continues at index 2, keeping the other two spaces as code.
        while (i > 0 && index < length && line.charAt(index) == ' ') {
            index++;
            i--;
        }
        return ParseResult.atIndex(index);
    }

    @Override
    public void addLine(CharSequence line) {
        // Each content line is stored with a trailing newline, so the lines "a" and "b" give the
        // literal "a\nb\n".
        if (infoLine == null) {
            infoLine = line.toString();
        } else {
            content.append(line);
            content.append('\n');
        }
    }

    /**
     * A closing fence must use the same character, be at least as long as the opening run and be
     * followed only by spaces. After "```", "````  " closes the block but "``" and "``` x" do not.
     */
    public final boolean isClosingFence(CharSequence line, int index) {
        char ch = fence.getCharacter();
        int startIndex = fence.getStartIndex();
        int length = ScanUtils.skipChars(ch, line, index, line.length()) - index;
        if (length < startIndex) {
            return false;
        }
        return ScanUtils.skipSpaces(line, index + length, line.length()) == line.length();
    }

    public static class Factory extends AbstractBlockParserFactory {

        @Override
        public BlockStart tryStart(ParserState state, MarkdownContext matchedBlockParser) {
            int indent = state.getIndent();
            if (indent >= ScanUtils.CODE_INDENT) {
                return BlockStart.none();
            }
            int index = state.getIndex();
            FencedCodeBlockParser blockParser = FencedCodeBlockParser.parseOpen(state.getLine(), index, indent);
            if (blockParser != null) {
                return BlockStart
                        .of(blockParser)
                        .atIndex(index + blockParser.fence.getStartIndex());
            } else {
                return BlockStart.none();
            }
        }
    }
}
