package contract;

/** What the document picker screen hears from its view. */
public interface DocView {

    void onItemClick(int position);

    void onComplete();
}
