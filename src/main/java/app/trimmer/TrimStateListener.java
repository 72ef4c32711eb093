/*
 * Callback signalling that a trim operation has started.
 */
package app.trimmer;

public interface TrimStateListener {
    void onTrimStart();
}
