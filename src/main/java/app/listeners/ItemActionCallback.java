/*
 * Single-method callback taking a position, an object and an on flag.
 */
package app.listeners;

public interface ItemActionCallback {
    public void onItemAction(int position, Object object, boolean on);
}
