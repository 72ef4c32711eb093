package com.cybenex.dashboard.newmodels;

public class EncryptionKeyModel {

    /** The hub's key for the personal profile values (GET hub/encryption). */
    private String key;

    public String getKey() {
        return key;
    }
}
