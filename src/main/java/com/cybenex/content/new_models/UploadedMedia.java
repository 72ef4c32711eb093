/*
 * A mutable holder for one uploaded file's media id, name and url; each field stays 0 or null
 * until its setter runs.
 */
package com.cybenex.content.new_models;

/** A file that finished uploading: its media id, name and url. */
public class UploadedMedia {
    private int id;
    private String name;
    private String url;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Returns the same value as getId under the media-id name; there is no separate field.
     */
    public int getMediaId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
