// Stand-in for the Giphy core SDK's GPHCore client, which no registry here serves. Giphy is an
// outside service that can't be reached from here: every lookup answers at once with an error and
// no media, so callers keep their "nothing loaded" state.
package com.giphy.sdk.core;

import com.giphy.sdk.core.network.response.MediaResponse;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class GPHCore {

    public static final GPHCore INSTANCE = new GPHCore();

    private GPHCore() {
    }

    public void gifById(String id, Function2<? super MediaResponse, ? super Throwable, Unit> completionHandler) {
        completionHandler.invoke(null, new IllegalStateException("Giphy is not available"));
    }
}
