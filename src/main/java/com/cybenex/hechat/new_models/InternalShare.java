/*
 * Holds one piece of shared content (a type code, id, link, share type, title and a URL preview)
 * as plain settable fields. Nothing is derived or checked.
 */
package com.cybenex.hechat.new_models;

import com.cybenex.socialfeed.newmodels.UrlPreview;
public class InternalShare {
    private int contentType;
    private String link;
    private int id;
    /**
     * Null until setPreview is called.
     */
    private UrlPreview preview;
    private String shareType;
    /**
     * Starts as "", so getTitle returns a non-null value until setTitle(null) is called.
     * contentType and id start at 0.
     */
    private String title = "";

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public UrlPreview getPreview() {
        return preview;
    }

    public void setPreview(UrlPreview preview) {
        this.preview = preview;
    }

    public String getShareType() {
        return shareType;
    }

    public void setShareType(String shareType) {
        this.shareType = shareType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getContentType() {
        return contentType;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
