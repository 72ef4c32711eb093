/*
 * Abstract base for block parser factories; it adds nothing beyond BlockParserFactory.
 */
package app.markdown;

public abstract class AbstractBlockParserFactory implements BlockParserFactory {
}
