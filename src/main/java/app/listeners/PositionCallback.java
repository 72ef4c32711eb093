/*
 * Two callbacks that each receive only an int position: start and end.
 */
package app.listeners;

public interface PositionCallback {
    public void onPositionStart(int position);

    public void onPositionEnd(int position);
}
