package app.errors;

/**
 * Marks the errors that carry a flag of their own for the screen that shows them.
 */
public interface ErrorFlag {
}
