// Stand-in for the Giphy core SDK's MediaResponse (the answer to a GIF lookup), which no registry
// here serves. Giphy is an outside service: the stand-in GPHCore never answers with one.
package com.giphy.sdk.core.network.response;

import com.giphy.sdk.core.models.Media;

public class MediaResponse {

    private Media data;

    public Media getData() {
        return data;
    }
}
