/*
 * Carries an old access and refresh token pair as plain strings, unchanged, for the server to
 * exchange; the reply comes back in UpdateAccessTokenResponseModel.
 */
package com.cybenex.app.model;

/**
 * Body of update-legacy-token: the tokens an older app version stored.
 */
public class UpdateAccessTokenRequestModel {

    private String accessToken;

    private String refreshToken;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }
}
