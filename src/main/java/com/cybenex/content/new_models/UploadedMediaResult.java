package com.cybenex.content.new_models;

import java.util.ArrayList;

/** The outcome of an upload: the uploaded files; it succeeded when it holds any. */
public class UploadedMediaResult {
    private ArrayList<UploadedMedia> mediaList;

    public ArrayList<UploadedMedia> getMediaList() {
        return mediaList;
    }

    public void setMediaList(ArrayList<UploadedMedia> mediaList) {
        this.mediaList = mediaList;
    }

    public boolean isSuccess() {
        return mediaList != null && !mediaList.isEmpty();
    }
}
