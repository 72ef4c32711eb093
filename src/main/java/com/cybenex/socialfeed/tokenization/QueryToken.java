package com.cybenex.socialfeed.tokenization;

/**
 * The mention query being typed in a rich editor: the text from the trigger character up to the
 * cursor, trigger included (for example "@ann").
 */
public class QueryToken {

    private final String tokenString;

    public QueryToken(String tokenString) {
        this.tokenString = tokenString;
    }

    public String getTokenString() {
        return tokenString;
    }
}
