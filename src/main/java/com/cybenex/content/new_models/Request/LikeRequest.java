package com.cybenex.content.new_models.Request;

public class LikeRequest {

    /** true likes, false takes the like back. */
    private boolean like;

    public void setLike(boolean like) {
        this.like = like;
    }
}
