/*
 * Twelve boolean switches, each read through its own getter. There are no setters, so the values
 * come only from how the object is filled, and all are false on an object built with new.
 */
package com.cybenex.dashboard.newmodels.apphubmodels;

/**
 * The hub-wide feature switches of the tenant (part of GET hub).
 */
public class AppHubFeatures {

    /**
     * A switch missing from the data the object was filled from stays false, so the feature counts
     * as off.
     */
    private boolean isFeatureA;
    private boolean isFeatureB;
    private boolean isFeatureC;
    private boolean isFeatureD;
    private boolean isFeatureE;
    private boolean isFeatureF;
    private boolean isFeatureG;
    private boolean isFeatureH;
    private boolean isFeatureI;
    private boolean isFeatureJ;
    private boolean isFeatureM;
    private boolean isFeatureN;

    public boolean isFeatureA() {
        return isFeatureA;
    }

    public boolean isFeatureB() {
        return isFeatureB;
    }

    public boolean isFeatureC() {
        return isFeatureC;
    }

    public boolean isFeatureD() {
        return isFeatureD;
    }

    public boolean isFeatureE() {
        return isFeatureE;
    }

    public boolean isFeatureF() {
        return isFeatureF;
    }

    public boolean isFeatureG() {
        return isFeatureG;
    }

    public boolean isFeatureH() {
        return isFeatureH;
    }

    public boolean isFeatureI() {
        return isFeatureI;
    }

    public boolean isFeatureJ() {
        return isFeatureJ;
    }

    public boolean isFeatureM() {
        return isFeatureM;
    }

    public boolean isFeatureN() {
        return isFeatureN;
    }
}
