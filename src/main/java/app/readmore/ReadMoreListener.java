package app.readmore;

/**
 * Told when a translatable comment text is tapped to switch between its original and its
 * translation: position is the tapped text view's id for the main comment, else the reply's index.
 */
public interface ReadMoreListener {

    void onReadMoreClick(int position, boolean isReply);
}
