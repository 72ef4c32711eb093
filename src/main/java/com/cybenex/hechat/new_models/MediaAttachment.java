package com.cybenex.hechat.new_models;

/** The file or link of a shared chat item: its URL, thumbnail, type ("image", "video", "giphy", ...) and name. */
public class MediaAttachment {

    private String url;
    private String thumbnail;
    private String type;
    private String giphyId;
    private String name;

    public String getUrl() {
        return url;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getType() {
        return type;
    }

    public String getGiphyId() {
        return giphyId;
    }

    public String getName() {
        return name;
    }
}
