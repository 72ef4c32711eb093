package app.comment.reply;

/** Callback the reply screen keeps for its main comment and for its replies; it declares nothing. */
public interface ActionCallback {
}
