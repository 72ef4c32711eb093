// Stand-in for the Amazon IVS broadcast SDK's BroadcastSession: no registry serves that SDK, and the
// broadcast service behind it is an outside service that is not rebuilt here. This session lists no
// devices, shows a blank preview and never connects: start() reports an error and the ERROR state.
package com.amazonaws.ivs.broadcast;

import android.content.Context;

public class BroadcastSession {

    public enum State {
        INVALID, DISCONNECTED, CONNECTING, CONNECTED, ERROR
    }

    /** Receives the session's state changes and errors. */
    public abstract static class Listener {
        public abstract void onStateChanged(State state);

        public abstract void onError(BroadcastException exception);
    }

    private final Context context;
    private final Listener listener;
    private ImagePreviewView previewView;
    private boolean released;

    public BroadcastSession(Context context, Listener listener, Device.Descriptor[] devices) {
        this.context = context;
        this.listener = listener;
    }

    /** The devices this phone offers for broadcasting: none without the SDK. */
    public static Device.Descriptor[] listAvailableDevices(Context context) {
        return new Device.Descriptor[0];
    }

    /** False once the session is released. */
    public boolean isReady() {
        return !released;
    }

    public void attachDevice(Device.Descriptor descriptor) {
    }

    public void detachDevice(Device.Descriptor descriptor) {
    }

    /** A view of what the attached camera sees: blank, as no camera is attached. */
    public ImagePreviewView getPreviewView() {
        if (previewView == null) {
            previewView = new ImagePreviewView(context);
        }
        return previewView;
    }

    /** Without the broadcast service there is nothing to connect to. */
    public void start(String ingestServer, String streamKey) {
        listener.onError(new BroadcastException("No broadcast service is available"));
        listener.onStateChanged(State.ERROR);
    }

    /** The network test before going live: it fails at once, as there is no service to reach. */
    public BroadcastSessionTest recommendedVideoSettings(String ingestServer, String streamKey,
                                                        BroadcastSessionTest.Callback callback) {
        BroadcastSessionTest test = new BroadcastSessionTest();
        callback.onResult(new BroadcastSessionTest.Result(BroadcastSessionTest.Status.ERROR, 1f));
        return test;
    }

    public void stop() {
        listener.onStateChanged(State.DISCONNECTED);
    }

    public void release() {
        released = true;
        previewView = null;
    }
}
