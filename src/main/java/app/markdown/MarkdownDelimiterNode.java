/*
 * Inline node that records a delimiter run's character and length through plain accessors; accept
 * dispatches to the visitor's visitDelimiter.
 */
package app.markdown;

public class MarkdownDelimiterNode extends MarkdownInlineNode {
    public int length;
    public char character;

    @Override
    public void accept(MarkdownVisitor visitor) {
        visitor.visitDelimiter(this);
    }

    public char getCharacter() {
        return character;
    }

    public int getLength() {
        return length;
    }

    public void setCharacter(char character) {
        this.character = character;
    }

    public void setLength(int length) {
        this.length = length;
    }
}
