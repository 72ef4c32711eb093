// Stand-in for the Amazon IVS broadcast SDK's BroadcastSessionTest (no registry serves the SDK): the
// network test's status and result, as BroadcastSession.recommendedVideoSettings reports them.
package com.amazonaws.ivs.broadcast;

public class BroadcastSessionTest {

    public enum Status {
        CONNECTING, TESTING, SUCCESS, ERROR
    }

    /** One report of the test: its status and its progress from 0 to 1. */
    public static class Result {
        public final Status status;
        public final float progress;

        public Result(Status status, float progress) {
            this.status = status;
            this.progress = progress;
        }
    }

    public interface Callback {
        void onResult(Result result);
    }

    public void cancel() {
    }
}
