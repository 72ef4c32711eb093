/*
 * Declares the reading side of an HTTP/2 frame connection. readConnectionPreface handles the
 * opening preface, and each nextFrame call hands one frame's fields to a caller-supplied Handler,
 * which has one callback per frame kind. Header blocks arrive as okhttp3 Header lists, and closing
 * goes through Closeable.
 */
package http2;

import java.io.Closeable;
import java.io.IOException;
import java.util.List;

import okhttp3.internal.http2.ErrorCode;
import okhttp3.internal.http2.Header;
import okhttp3.internal.http2.Settings;
import okio.BufferedSource;
import okio.ByteString;

public interface FrameReader extends Closeable {
  void readConnectionPreface() throws IOException;

  boolean nextFrame(Handler handler) throws IOException;

  interface Handler {
    /**
     * The payload is not passed as bytes: the handler gets the source itself and a length to read
     * from it.
     */
    void onData(boolean inFinished, int streamId, BufferedSource source, int length)
        throws IOException;

    void onHeaders(boolean inFinished, boolean outFinished, int streamId, int associatedStreamId, List<Header> headerBlock, HeaderType headerType);

    void onRstStream(int streamId, ErrorCode errorCode);

    void onSettings(boolean clearPrevious, Settings settings);

    void onPing(boolean ack, int payload1, int payload2);

    void onSettingsAck();

    void onPushPromise(int streamId, int promisedStreamId, List<Header> requestHeaders) throws IOException;

    void onGoAway(int lastGoodStreamId, ErrorCode errorCode, ByteString debugData);

    void onWindowUpdate(int streamId, long windowSizeIncrement);

    void onPriority(int streamId, int streamDependency, int weight, boolean exclusive);
  }
}
