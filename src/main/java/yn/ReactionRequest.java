/*
 * Declares an empty request type with no fields or methods.
 */
package yn;

public class ReactionRequest {
}
