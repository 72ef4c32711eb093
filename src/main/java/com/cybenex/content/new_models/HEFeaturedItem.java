package com.cybenex.content.new_models;

public class HEFeaturedItem {
    private int type;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
