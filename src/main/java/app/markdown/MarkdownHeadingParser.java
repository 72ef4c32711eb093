/*
 * Parses Markdown headings of two kinds. ATX lines start with one to six '#' characters. Setext
 * underlines of '=' or '-' turn the text already held by the matched parser into a level 1 or 2
 * heading. The Factory tries ATX first, then setext, and in both cases consumes the rest of the
 * line. Each parser owns one MarkdownHeadingContent carrying the level, and render passes the
 * heading text to BlockOutput. tryContinue always stops, so a heading never spans more than its
 * line.
 */
package app.markdown;

public class MarkdownHeadingParser extends MarkdownNodeBase {
    public final MarkdownHeadingContent heading;
    public final String content;

    public MarkdownHeadingParser(int headerLevel, String content) {
        heading = new MarkdownHeadingContent();
        heading.setLevel(headerLevel);
        this.content = content;
    }

    /**
     * A line of hashes alone, such as "##", gives an empty level 2 heading. A non-space character
     * right after the hashes, as in "#x", or seven or more hashes, gives null.
     */
    public static MarkdownHeadingParser parseOpen(CharSequence line, int index) {
        int hashes = ScanUtils.skipChars('#', line, index, line.length()) - index;
        if (hashes == 0 || hashes > 6) return null;
        else {
            int i = index + hashes;
            if (i >= line.length()) {
                return new MarkdownHeadingParser(hashes, "");
            }
            char next = line.charAt(i);
            if (next != ' ' && next != '\t') {
                return null;
            }
            final int end = ScanUtils.skipSpacesBackward(line, line.length() - 1, i);
            final int headingEnd = ScanUtils.lastIndexOf('#', line, end, i);
            final int headingTextEnd = ScanUtils.skipSpacesBackward(line, headingEnd, i);
            if (headingTextEnd != headingEnd) {
                // The text starts at i, which holds the space or tab after the hashes, so that
                // leading whitespace is kept in the content.
                return new MarkdownHeadingParser(hashes, line.subSequence(i, headingTextEnd + 1).toString());
            } else {
                return new MarkdownHeadingParser(hashes, line.subSequence(i, end + 1).toString());
            }
        }
    }

    @Override
    public void render(BlockOutput output) {
        // The heading text goes out as a literal tied to the heading node.
        output.addLiteral(content, heading);
    }

    @Override
    public MarkdownContainerBlock getBlock() {
        return heading;
    }

    @Override
    public ParseResult tryContinue(ParserState state) {
        // Headings occupy a single line, so continuation is always refused.
        return ParseResult.stop();
    }

    // Underline heading level: 1 for '=', 2 for '-', 0 if the line is no underline.
    public static int detectSetext(CharSequence line, int index) {
        // The character at index is read without a bounds check, so index must lie inside the
        // line. For example, "===" gives 1, "---  " gives 2 and "-- -" gives 0.
        char ch = line.charAt(index);
        if (ch == '-') {
            if (isUnderline(line, index + 1, '-')) {
                return 2;
            }
        } else if (ch == '=') {
            if (isUnderline(line, index + 1, '=')) {
                return 1;
            }
        }
        return 0;
    }

    /**
     * Requires the rest of the line from index to be a run of ch followed only by spaces. An empty
     * rest also qualifies, so a lone "=" counts as an underline.
     */
    public static boolean isUnderline(CharSequence line, int index, char ch) {
        final int markerEnd = ScanUtils.skipChars(ch, line, index, line.length());
        final int end = ScanUtils.skipSpaces(line, markerEnd, line.length());
        return end >= line.length();
    }

    public static class Factory extends AbstractBlockParserFactory {

        @Override
        public BlockStart tryStart(ParserState state, MarkdownContext matchedBlockParser) {
            // Lines indented as code are rejected before either heading form is tried.
            if (state.getIndent() >= ScanUtils.CODE_INDENT) {
                return BlockStart.none();
            }
            CharSequence line = state.getLine();
            int index = state.getIndex();
            MarkdownHeadingParser atxHeading = MarkdownHeadingParser.parseOpen(line, index);
            if (atxHeading != null) {
                return BlockStart.of(atxHeading).atIndex(line.length());
            }
            int level = MarkdownHeadingParser.detectSetext(line, index);
            if (level > 0) {
                // An underline forms a heading only when the matched parser has text, and the
                // heading then replaces that parser. For example, "Title" followed by "---"
                // becomes a level 2 heading "Title".
                CharSequence text = matchedBlockParser.getText();
                if (text != null) {
                    MarkdownHeadingParser heading = new MarkdownHeadingParser(level, text.toString());
                    return BlockStart.of(heading).atIndex(line.length()).replaceActiveBlockParser();
                } else return BlockStart.none();
            }
            return BlockStart.none();
        }
    }
}
