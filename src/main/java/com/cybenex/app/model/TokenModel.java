package com.cybenex.app.model;

/**
 * The tokens a login hands back. close asks the login page to close without signing in.
 */
public class TokenModel {

    private String accessToken;

    private String refreshToken;

    private Boolean close;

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

    public Boolean getClose() {
        return close;
    }

    public void setClose(Boolean close) {
        this.close = close;
    }
}
