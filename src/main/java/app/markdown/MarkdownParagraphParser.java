/*
 * Collects paragraph lines into a MarkdownParagraphContent alongside the paragraph block they
 * produce. The paragraph continues on any non-blank line, lazy continuation lines included, and
 * stops at a blank one. render and closeBlock both depend on whether the collected text is empty.
 */
package app.markdown;

import java.util.List;

public class MarkdownParagraphParser extends MarkdownNodeBase {
    public MarkdownParagraphContent content;
    public final MarkdownParagraphBlock paragraph;

    public MarkdownParagraphParser() {
        paragraph = new MarkdownParagraphBlock();
        content = new MarkdownParagraphContent();
    }

    @Override
    public MarkdownContainerBlock getBlock() {
        return paragraph;
    }

    @Override
    public void render(BlockOutput output) {
        CharSequence paragraphContent = content.getText();
        // An empty paragraph renders nothing.
        if (paragraphContent.length() > 0) {
            output.addLiteral(paragraphContent.toString(), paragraph);
        }
    }

    @Override
    public ParseResult tryContinue(ParserState state) {
        if (!state.isBlank()) {
            // Resumes at the first non-space character, so each continuation line's leading
            // indentation is not passed to addLine.
            return ParseResult.atIndex(state.getNextNonSpace());
        } else {
            return ParseResult.stop();
        }
    }

    @Override
    public void addLine(CharSequence line) {
        content.append(line);
    }

    @Override
    public void closeBlock() {
        // A paragraph whose content is empty when it closes is removed from the tree by unlinking
        // its block.
        if (content.getText().length() == 0) {
            paragraph.unlink();
        }
    }

    public CharSequence getContent() {
        return content.getText();
    }

    public List<MarkdownLinkReference> getReferences() {
        return content.getReferences();
    }

    @Override
    public boolean canHaveLazyContinuationLines() {
        return true;
    }
}
