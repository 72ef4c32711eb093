// Stand-in for the Amazon IVS broadcast SDK's BroadcastException (no registry serves the SDK): an
// error a session reports to its listener.
package com.amazonaws.ivs.broadcast;

public class BroadcastException extends Exception {

    public BroadcastException(String message) {
        super(message);
    }
}
