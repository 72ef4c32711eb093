package com.cybenex.content.new_models.Request;

/** An uploaded attachment of a post: its file name (or extension) and the media id it got. */
public class AttachmentRequest {

    private String path;
    private int mediaId;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getMediaId() {
        return mediaId;
    }

    public void setMediaId(int mediaId) {
        this.mediaId = mediaId;
    }
}
