/*
 * An empty class with no fields or methods.
 */
package app.obmetix;

public class DisplayRequest {
}
