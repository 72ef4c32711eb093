// Stand-in for the Giphy UI SDK's GPHSettings, which no registry here serves: it only holds the
// content kinds the picker is asked to offer.
package com.giphy.sdk.ui;

public class GPHSettings {

    private GPHContentType[] mediaTypeConfig = {GPHContentType.gif};

    public GPHContentType[] getMediaTypeConfig() {
        return mediaTypeConfig;
    }

    public void setMediaTypeConfig(GPHContentType[] mediaTypeConfig) {
        this.mediaTypeConfig = mediaTypeConfig;
    }

    private boolean showConfirmationScreen;

    /** Whether a picked GIF is shown once more for confirmation before it is handed over. */
    public void setShowConfirmationScreen(boolean showConfirmationScreen) {
        this.showConfirmationScreen = showConfirmationScreen;
    }
}
