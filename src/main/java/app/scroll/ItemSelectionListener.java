package app.scroll;

/**
 * Marks the screens that list comments and take the selection of one of them (the comment list
 * and reply screens). The rows report their actions through CommentClickListener; nothing further
 * is called through this type.
 */
public interface ItemSelectionListener {
}
