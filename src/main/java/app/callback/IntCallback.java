/*
 * Listener interface that receives a single int value when it changes.
 */
package app.callback;

public interface IntCallback {
    void onIntChanged(int size);
}
