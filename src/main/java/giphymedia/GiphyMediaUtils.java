package giphymedia;

import com.giphy.sdk.core.models.Image;
import com.giphy.sdk.core.models.Media;

/** What the app keeps of a picked Giphy GIF beside its id and URL. */
public final class GiphyMediaUtils {

    private GiphyMediaUtils() {
    }

    /** The width/height ratio of the GIF's original rendition; 0 when its size is not known. */
    public static float getMediaInfo(Media media) {
        Image original = media == null || media.getImages() == null ? null : media.getImages().getOriginal();
        if (original == null || original.getWidth() <= 0 || original.getHeight() <= 0) {
            return 0f;
        }
        return (float) original.getWidth() / original.getHeight();
    }
}
