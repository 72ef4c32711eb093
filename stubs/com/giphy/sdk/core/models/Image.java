// Stand-in for the Giphy core SDK's Image (one rendition of a GIF), which no registry here serves.
// Giphy is an outside service; see Media.
package com.giphy.sdk.core.models;

public class Image {

    private String gifUrl;
    private int width;
    private int height;

    public String getGifUrl() {
        return gifUrl;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
