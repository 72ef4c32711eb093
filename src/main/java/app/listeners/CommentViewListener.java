package app.listeners;

/**
 * Callback through which the comment list and editor views report comment actions to their screen. The editor views that call it are not in the app
 * yet, so it declares no methods of its own.
 */
public interface CommentViewListener {
}
