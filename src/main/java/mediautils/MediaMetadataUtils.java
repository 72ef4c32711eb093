/*
 * Reads numeric media metadata, such as duration in milliseconds, from a Uri through
 * MediaMetadataRetriever.
 */
package mediautils;

import android.media.MediaMetadataRetriever;
import android.net.Uri;

public class MediaMetadataUtils
{
    /**
     * Extract metadata from media object
     */
    public static int extractIntMetadata (Uri uri,int key,int defaultValue)
    {
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            mmr.setDataSource(uri.toString());

            String value = mmr.extractMetadata(key);
            // Non-numeric text throws NumberFormatException; the retriever is released in finally
            // either way, and errors from release are ignored.
            return (value == null ? defaultValue : Integer.parseInt(value));
        } finally {
            try { mmr.release(); } catch (Exception e) { }
        }
    }

    public static int getDuration (Uri uri)
    {
        return extractIntMetadata(uri,MediaMetadataRetriever.METADATA_KEY_DURATION,0);
    }

}
