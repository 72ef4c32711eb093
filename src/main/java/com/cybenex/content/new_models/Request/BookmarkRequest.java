package com.cybenex.content.new_models.Request;

public class BookmarkRequest {
    /** Sent as "bookmarked"; the content screen builds it from "isBookmark". */
    @com.google.gson.annotations.SerializedName(value = "bookmarked", alternate = {"isBookmark"})
    private boolean bookmarked;

    public boolean isBookmarked() {
        return bookmarked;
    }

    public void setBookmarked(boolean bookmarked) {
        this.bookmarked = bookmarked;
    }
}
