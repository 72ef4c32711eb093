package com.cybenex.content.new_models.Request;

import java.util.ArrayList;

public class CommentRequest {
    private ArrayList<Integer> mediaIds;

    public ArrayList<Integer> getMediaIds() {
        return mediaIds;
    }

    public void setMediaIds(ArrayList<Integer> mediaIds) {
        this.mediaIds = mediaIds;
    }

    private String text;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
