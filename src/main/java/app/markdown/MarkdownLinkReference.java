package app.markdown;

/**
 * A link reference definition such as [label]: /url "title"; title is null when absent.
 */
public class MarkdownLinkReference {
    public final String label;
    public final String destination;
    public final String title;

    public MarkdownLinkReference(String label, String destination, String title) {
        this.label = label;
        this.destination = destination;
        this.title = title;
    }
}
