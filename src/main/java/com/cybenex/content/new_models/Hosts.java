package com.cybenex.content.new_models;

import com.cybenex.base.model.UserData;

/**
 * A host of an event's live stream: the user who broadcasts, with the ingest server and stream key
 * the broadcast is sent to.
 */
public class Hosts {
    private UserData user;
    private String ingestServer;
    private String streamKey;

    public UserData getUser() {
        return user;
    }

    public String getIngestServer() {
        return ingestServer;
    }

    public String getStreamKey() {
        return streamKey;
    }
}
