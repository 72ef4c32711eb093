package giphy;

import com.giphy.sdk.core.models.Media;

/** What a GiphySelectionView reports to its screen: a GIF was chosen, or the picker closed without one. */
public interface GiphyListener {

    void onGiphySelected(String url, Media media);

    void onGiphyCleared();
}
