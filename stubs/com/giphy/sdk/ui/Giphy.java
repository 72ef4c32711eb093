// Stand-in for the Giphy UI SDK's Giphy object, which no registry here serves. Giphy is an outside
// service: configuring it with a key does nothing.
package com.giphy.sdk.ui;

import android.content.Context;

public final class Giphy {

    public static final Giphy INSTANCE = new Giphy();

    private Giphy() {
    }

    public void configure(Context context, String apiKey, boolean verificationMode) {
    }
}
