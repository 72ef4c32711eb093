// Stand-in for the Giphy core SDK's Media (one GIF), which no registry here serves. Giphy is an
// outside service: nothing here creates a Media, so the app's GIF paths simply never receive one.
package com.giphy.sdk.core.models;

public class Media {

    private String id;
    private Images images = new Images();

    public String getId() {
        return id;
    }

    public Images getImages() {
        return images;
    }
}
