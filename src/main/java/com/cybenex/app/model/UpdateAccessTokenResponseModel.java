/*
 * Wraps a single TokenModel; getTokenModel returns null until a reply or the setter fills it.
 */
package com.cybenex.app.model;

/**
 * Reply of update-legacy-token: the fresh tokens.
 */
public class UpdateAccessTokenResponseModel {

    private TokenModel tokenModel;

    public TokenModel getTokenModel() {
        return tokenModel;
    }

    public void setTokenModel(TokenModel tokenModel) {
        this.tokenModel = tokenModel;
    }
}
