/*
 * Delimiter processor configured for the '*' character through its superclass constructor.
 */
package app.markdown;

public class EmphasisDelimiterProcessor extends DelimiterProcessor {
    public EmphasisDelimiterProcessor() {
        super('*');
    }
}
