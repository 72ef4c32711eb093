/*
 * Holds four addresses for the same background picture, one for each screen density from low to
 * extra high, each a plain string with a getter and a setter.
 */
package com.cybenex.dashboard.newmodels.appstylemodels;

/**
 * The hub's background picture at four screen densities.
 */
public class BackgroundImages {

    /**
     * There is no fallback between densities: a null entry stays null even when another one is
     * set.
     */
    private String imageLow;

    private String imageMedium;

    private String imageHigh;

    private String imageXHigh;

    public String getImageLow() {
        return imageLow;
    }

    public void setImageLow(String imageLow) {
        this.imageLow = imageLow;
    }

    public String getImageMedium() {
        return imageMedium;
    }

    public void setImageMedium(String imageMedium) {
        this.imageMedium = imageMedium;
    }

    public String getImageHigh() {
        return imageHigh;
    }

    public void setImageHigh(String imageHigh) {
        this.imageHigh = imageHigh;
    }

    public String getImageXHigh() {
        return imageXHigh;
    }

    public void setImageXHigh(String imageXHigh) {
        this.imageXHigh = imageXHigh;
    }
}
