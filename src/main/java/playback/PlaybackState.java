/*
 * Two playback states: a player is either playing or paused.
 */
package playback;

public enum PlaybackState {
    PLAYING,
    PAUSED
}
