package com.cybenex.socialfeed.models;

/** A GIF attached to a post or comment: its Giphy id, its URL, the source it was picked for and its width/height ratio. */
public class GiphyMedia {

    private String id;
    private String url;
    private String type;
    private float aspectRatio;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public float getAspectRatio() {
        return aspectRatio;
    }

    public void setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
    }
}
