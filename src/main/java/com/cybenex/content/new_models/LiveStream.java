package com.cybenex.content.new_models;

import java.util.ArrayList;

/**
 * An event's live stream: its hosts, the URL viewers watch, and whether a recording is kept.
 */
public class LiveStream {
    private ArrayList<Hosts> hosts;
    private String streamUrl;
    private boolean recordingAvailable;

    public ArrayList<Hosts> getHosts() {
        return hosts;
    }

    public String getStreamUrl() {
        return streamUrl;
    }

    public boolean isRecordingAvailable() {
        return recordingAvailable;
    }
}
