package app.recognition;

/**
 * Media previews of a post's detail screen; the detail screen takes the tap on the previewed
 * media list through {@link OnMediaClickListener}.
 */
public class MediaPreviewAdapter {

    public interface OnMediaClickListener {
        void onMediaListClick(int position);
    }
}
