/*
 * Single-method callback that receives an int position and an object.
 */
package app.listeners;

public interface IndexedCallback {
    public void onItemUpdated(final int position, Object object);
}
