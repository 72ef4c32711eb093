package com.cybenex.content.new_models;

public class ExternalShare {
    private int id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    private String link;

    public String getLink() {
        return link;
    }
}
