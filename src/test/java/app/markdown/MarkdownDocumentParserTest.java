/*
 * Checks MarkdownDocumentParser one block rule at a time: ATX and setext headings, paragraphs with
 * their inline delimiter nodes, fenced code, reference definitions, and the sibling links of the
 * node tree. Most tests parse a string, walk the result with getFirstChild and getNextSibling, and
 * cast each node to the type it should have. The paragraph test feeds MarkdownParagraphParser line
 * by line to see how definitions are pulled out. The last test builds a tree by hand to check
 * insertBefore, insertAfter and unlink.
 */
package app.markdown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MarkdownDocumentParserTest {

    /**
     * A new parser is made for each parse.
     */
    private static MarkdownDocument parse(String text) {
        return new MarkdownDocumentParser().parse(text);
    }

    /**
     * Assumes the block's first child is a text node. Another type fails with ClassCastException,
     * and no child fails with NullPointerException.
     */
    private static String literal(MarkdownBlock block) {
        return ((MarkdownTextNode) block.getFirstChild()).getLiteral();
    }

    @Test
    public void parsesHeadingsParagraphsAndFencedCode() {
        // The closing ## is trimmed from the heading, the paragraph ends at the blank line, the
        // fence opens with info java, and Sub with --- under it becomes a level-2 setext heading.
        MarkdownDocument document = parse("# Title ##\n"
                + "first line\n"
                + "second *line*\n"
                + "\n"
                + "```java\n"
                + "  indented();\n"
                + "```\n"
                + "Sub\n"
                + "---");

        MarkdownHeadingContent heading = (MarkdownHeadingContent) document.getFirstChild();
        assertEquals(1, heading.getLevel());
        assertEquals("Title", literal(heading));

        MarkdownBlock paragraph = heading.getNextSibling();
        assertTrue(paragraph instanceof MarkdownParagraphBlock);
        // The first text node stops before the emphasis: it holds 'first line\nsecond ', then
        // comes a '*' delimiter of length 1, then 'line'.
        assertEquals("first line\nsecond ", literal(paragraph));
        MarkdownDelimiterNode open = (MarkdownDelimiterNode) paragraph.getFirstChild().getNextSibling();
        assertEquals('*', open.getCharacter());
        assertEquals(1, open.getLength());
        assertEquals("line", ((MarkdownTextNode) open.getNextSibling()).getLiteral());

        // Fenced code sits at block level as a MarkdownTextNode that holds both the info string
        // and the literal.
        MarkdownTextNode code = (MarkdownTextNode) paragraph.getNextSibling();
        assertEquals("java", code.getInfo());
        // Indentation beyond the fence's own indent stays in the code line.
        assertEquals("  indented();\n", code.getLiteral());

        MarkdownHeadingContent setext = (MarkdownHeadingContent) code.getNextSibling();
        assertEquals(2, setext.getLevel());
        assertEquals("Sub", literal(setext));
        assertSame(setext, document.getLastChild());
    }

    @Test
    public void headingRules() {
        // Each line tests one rule. No space after #, more than six #, or four spaces of indent
        // each leave a paragraph. A # joined to the text is kept, a bare ## is a heading with no
        // children, and === under text gives level 1.
        assertTrue(parse("#tag").getFirstChild() instanceof MarkdownParagraphBlock);
        assertTrue(parse("####### seven").getFirstChild() instanceof MarkdownParagraphBlock);
        assertTrue(parse("    # code indent").getFirstChild() instanceof MarkdownParagraphBlock);
        assertEquals("foo#", literal(parse("## foo#").getFirstChild()));
        assertNull(parse("##").getFirstChild().getFirstChild());
        assertEquals(1, ((MarkdownHeadingContent) parse("Top\n===").getFirstChild()).getLevel());
        // An '=' line mixed with '-' is no underline: the paragraph simply goes on.
        MarkdownBlock mixed = parse("Text\n=---").getFirstChild();
        assertTrue(mixed instanceof MarkdownParagraphBlock);
        assertEquals("Text\n=---", literal(mixed));
        // With no paragraph above, an underline is plain text.
        assertTrue(parse("===").getFirstChild() instanceof MarkdownParagraphBlock);
    }

    @Test
    public void fenceRules() {
        // The backslash escapes the *, giving a*b. The ~~~ line is shorter than the four-tilde
        // opener, so it is content, and ~~~~~ followed by trailing spaces closes the fence.
        MarkdownTextNode tilde = (MarkdownTextNode) parse("~~~~ a\\*b\nx\n~~~\n~~~~~  \nafter").getFirstChild();
        assertEquals('~', tilde.getCharacter());
        assertEquals("a*b", tilde.getInfo());
        // A closing run shorter than the opening one is content.
        assertEquals("x\n~~~\n", tilde.getLiteral());
        assertEquals("after", literal(tilde.getNextSibling()));

        // The opener is indented two spaces, so up to two spaces are removed from each line: four
        // spaces become two, and one becomes none.
        MarkdownTextNode indented = (MarkdownTextNode) parse("  ```\n    four\n one\n```").getFirstChild();
        assertEquals("  four\none\n", indented.getLiteral());

        // A backtick inside a backtick fence's info string, or a run of only two backticks, leaves
        // a plain paragraph.
        assertTrue(parse("``` a`b").getFirstChild() instanceof MarkdownParagraphBlock);
        assertTrue(parse("``").getFirstChild() instanceof MarkdownParagraphBlock);
        // An unclosed fence runs to the end of the text, headings included.
        assertEquals("# not a heading\n", ((MarkdownTextNode) parse("```\n# not a heading").getFirstChild()).getLiteral());
    }

    @Test
    public void paragraphRules() {
        // Up to three spaces of indent before a paragraph line are dropped, and the blank line
        // separates one from two.
        MarkdownDocument document = parse("one\n\n   two\n  three");
        assertEquals("one", literal(document.getFirstChild()));
        assertEquals("two\nthree", literal(document.getLastChild()));

        // Reference definitions at the start are taken out of the text; a paragraph of
        // definitions only leaves the tree.
        MarkdownParagraphParser paragraph = new MarkdownParagraphParser();
        // Only the definition at the start is taken out. Once 'see [home]' has been added, the
        // later [late] line stays as text, and the title is kept without its quotes.
        paragraph.addLine("[home]: /start \"Start page\"");
        paragraph.addLine("see [home]");
        paragraph.addLine("[late]: /not-a-reference");
        assertEquals("see [home]\n[late]: /not-a-reference", paragraph.getContent().toString());
        assertEquals("/start", paragraph.getReferences().get(0).destination);
        assertEquals("Start page", paragraph.getReferences().get(0).title);
        // A text made only of a definition leaves the document with no children.
        assertNull(parse("[home]: /start").getFirstChild());
    }

    @Test
    public void treeLinksStayConsistent() {
        MarkdownDocument root = new MarkdownDocument();
        MarkdownParagraphBlock a = new MarkdownParagraphBlock();
        MarkdownParagraphBlock b = new MarkdownParagraphBlock();
        MarkdownParagraphBlock c = new MarkdownParagraphBlock();
        // b is appended first, then a and c are added on either side, giving a, b, c. Unlinking b
        // must join a to c and clear b's parent.
        root.appendChild(b);
        b.insertBefore(a);
        b.insertAfter(c);
        assertSame(a, root.getFirstChild());
        assertSame(c, root.getLastChild());
        b.unlink();
        assertSame(c, a.getNextSibling());
        assertSame(a, c.getPreviousSibling());
        assertNull(b.getParentBlock());
        try {
            // A delimiter node is inline, so setting it as a block's parent must throw
            // IllegalArgumentException.
            b.setParentBlock(new MarkdownDelimiterNode());
            throw new AssertionError("an inline node was accepted as a block's parent");
        } catch (IllegalArgumentException expected) {
            // Containers only sit in containers.
        }
    }
}
