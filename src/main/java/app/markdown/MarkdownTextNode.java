/*
 * Container node that FencedCodeBlockParser uses for a code block. It holds a fence character, two
 * int positions, an info string and the literal text, all through plain accessors, and accept
 * dispatches to visitText.
 */
package app.markdown;

public class MarkdownTextNode extends MarkdownContainerBlock {
    public char character;
    /**
     * FencedCodeBlockParser stores the fence length in startIndex and the opening indent in
     * endIndex; the names do not match those meanings.
     */
    public int startIndex, endIndex;
    public String info;
    public String literal;

    @Override
    public void accept(MarkdownVisitor visitor) {
        visitor.visitText(this);
    }

    public char getCharacter() {
        return character;
    }

    public int getEndIndex() {
        return endIndex;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public String getInfo() {
        return info;
    }

    public String getLiteral() {
        return literal;
    }

    public void setCharacter(char character) {
        this.character = character;
    }

    public void setEndIndex(int endIndex) {
        this.endIndex = endIndex;
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public void setLiteral(String literal) {
        this.literal = literal;
    }
}
