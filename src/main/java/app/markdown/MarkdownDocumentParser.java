package app.markdown;

import java.util.Arrays;
import java.util.List;

/**
 * Runs the block parser factories over the lines of a text and builds the block tree under a
 * MarkdownDocument. A line either continues the active block or starts a new one; a paragraph
 * can be interrupted by any block start, other blocks only end when they stop continuing. Lines
 * that start nothing make paragraphs. Each block renders its text when it closes, and addLiteral
 * splits that text into text nodes and the delimiter runs of the given processors.
 */
public class MarkdownDocumentParser implements ParserState, MarkdownContext, BlockOutput {
    public final List<BlockParserFactory> factories;
    public final List<DelimiterProcessor> delimiterProcessors;
    public MarkdownDocument document;
    public MarkdownBlockParser activeParser;
    public CharSequence line;
    public int index;
    public int nextNonSpace;
    public int indent;

    public MarkdownDocumentParser() {
        this(Arrays.asList(new MarkdownHeadingParser.Factory(), new FencedCodeBlockParser.Factory()),
                Arrays.asList(new EmphasisDelimiterProcessor()));
    }

    public MarkdownDocumentParser(List<BlockParserFactory> factories, List<DelimiterProcessor> delimiterProcessors) {
        this.factories = factories;
        this.delimiterProcessors = delimiterProcessors;
    }

    public MarkdownDocument parse(String text) {
        document = new MarkdownDocument();
        activeParser = null;
        for (String textLine : text.split("\r\n|\r|\n")) {
            parseLine(textLine);
        }
        closeActiveBlock();
        return document;
    }

    public void parseLine(CharSequence textLine) {
        line = textLine;
        setIndex(0);
        boolean continued = false;
        if (activeParser != null) {
            ParseResult result = activeParser.tryContinue(this);
            if (result.isContinued()) {
                continued = true;
                setIndex(result.index);
            } else {
                closeActiveBlock();
                if (result.lineTaken) {
                    return;
                }
            }
        }
        if ((activeParser == null || activeParser instanceof MarkdownParagraphParser) && !isBlank()) {
            // Factories look at the first non-space character; the indent keeps the skipped width.
            index = nextNonSpace;
            for (BlockParserFactory factory : factories) {
                BlockStart start = factory.tryStart(this, this);
                if (start == null) {
                    continue;
                }
                if (start.replaceActive) {
                    // The replaced paragraph's text now belongs to the new block.
                    activeParser.getBlock().unlink();
                    activeParser = null;
                } else {
                    closeActiveBlock();
                }
                activeParser = start.blockParser;
                document.appendChild(activeParser.getBlock());
                activeParser.addLine(line.subSequence(start.newIndex, line.length()));
                return;
            }
        }
        if (continued) {
            activeParser.addLine(line.subSequence(index, line.length()));
        } else if (!isBlank()) {
            activeParser = new MarkdownParagraphParser();
            document.appendChild(activeParser.getBlock());
            activeParser.addLine(line.subSequence(nextNonSpace, line.length()));
        }
    }

    public void setIndex(int newIndex) {
        index = newIndex;
        nextNonSpace = ScanUtils.skipSpaces(line, index, line.length());
        indent = 0;
        for (int i = index; i < nextNonSpace; i++) {
            indent = line.charAt(i) == '\t' ? indent + 4 - indent % 4 : indent + 1;
        }
    }

    public void closeActiveBlock() {
        if (activeParser != null) {
            activeParser.closeBlock();
            activeParser.render(this);
            activeParser = null;
        }
    }

    @Override
    public void addLiteral(String literal, MarkdownContainerBlock block) {
        String text = literal.trim();
        int textStart = 0;
        int i = 0;
        while (i < text.length()) {
            char ch = text.charAt(i);
            if (!isDelimiter(ch)) {
                i++;
                continue;
            }
            appendText(block, text, textStart, i);
            int runEnd = ScanUtils.skipChars(ch, text, i, text.length());
            MarkdownDelimiterNode delimiter = new MarkdownDelimiterNode();
            delimiter.setCharacter(ch);
            delimiter.setLength(runEnd - i);
            block.appendChild(delimiter);
            i = runEnd;
            textStart = runEnd;
        }
        appendText(block, text, textStart, text.length());
    }

    public boolean isDelimiter(char ch) {
        for (DelimiterProcessor processor : delimiterProcessors) {
            if (processor.character == ch) {
                return true;
            }
        }
        return false;
    }

    public void appendText(MarkdownContainerBlock block, String text, int start, int end) {
        if (end > start) {
            MarkdownTextNode textNode = new MarkdownTextNode();
            textNode.setLiteral(text.substring(start, end));
            block.appendChild(textNode);
        }
    }

    @Override
    public CharSequence getLine() {
        return line;
    }

    @Override
    public int getIndex() {
        return index;
    }

    @Override
    public int getNextNonSpace() {
        return nextNonSpace;
    }

    @Override
    public int getIndent() {
        return indent;
    }

    @Override
    public boolean isBlank() {
        return nextNonSpace == line.length();
    }

    /**
     * The active paragraph's text, which a setext underline turns into a heading; null otherwise.
     */
    @Override
    public CharSequence getText() {
        return activeParser instanceof MarkdownParagraphParser
                ? ((MarkdownParagraphParser) activeParser).getContent() : null;
    }

    @Override
    public MarkdownBlockParser getParent() {
        return activeParser;
    }
}
