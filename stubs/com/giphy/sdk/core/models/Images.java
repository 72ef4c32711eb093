// Stand-in for the Giphy core SDK's Images (the renditions of one GIF), which no registry here
// serves. Giphy is an outside service; see Media.
package com.giphy.sdk.core.models;

public class Images {

    private Image original = new Image();

    public Image getOriginal() {
        return original;
    }
}
