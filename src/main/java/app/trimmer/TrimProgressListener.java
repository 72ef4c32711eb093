/*
 * Callback reporting trim progress by item index, total and progress value.
 */
package app.trimmer;

public interface TrimProgressListener {
    void onProgress(int index, int total, float progress);
}
