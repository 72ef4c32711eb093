package app.listeners;

/**
 * Callback through which the rich comment editor reports clicks in comments to their screen. The editor views that call it are not in the app
 * yet, so it declares no methods of its own.
 */
public interface CommentClickListener {
}
