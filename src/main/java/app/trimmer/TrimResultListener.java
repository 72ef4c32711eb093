/*
 * Callbacks reporting a trim's start, completion with result URI, cancellation or error.
 */
package app.trimmer;

import android.net.Uri;

public interface TrimResultListener {
    void onTrimComplete(Uri uri, boolean isTrimmed);

    void onError(String message);

    void onTrimStarted();

    void onTrimCancel();
}
