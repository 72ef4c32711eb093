package contract;

/** What the GIF picker screen hears from its view. */
public interface GifView {

    void onItemClick(int position);

    void onComplete();
}
