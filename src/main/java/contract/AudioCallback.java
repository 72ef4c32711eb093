package contract;

/** What the audio picker screen hears from its view: a row checked, a row played, done. */
public interface AudioCallback {

    void onItemClick(int position);

    void onPlayItem(int position);

    void onComplete();
}
