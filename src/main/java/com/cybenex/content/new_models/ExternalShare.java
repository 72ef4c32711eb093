/*
 * Holds an external share's id, which can be set, and its public link, which has only a getter.
 */
package com.cybenex.content.new_models;

public class ExternalShare {
    private int id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /** The public link to share. */
    private String url;

    public String getUrl() {
        return url;
    }
}
