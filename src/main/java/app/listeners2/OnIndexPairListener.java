/*
 * Callback interface that reports a pair of int indices, actual and recycled.
 */
package app.listeners2;

public interface OnIndexPairListener {
    void onIndexPair(int actual, int recycled);
}
