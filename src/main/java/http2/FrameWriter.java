/*
 * Declares the writing side that matches FrameReader, with one method per outgoing frame kind,
 * plus flush and, from Closeable, close. Callers can size data frames by getMaxDataLength before
 * passing a Buffer and a byte count to dataFrame.
 */
package http2;

import java.io.Closeable;
import java.io.IOException;
import java.util.List;

import okhttp3.internal.http2.ErrorCode;
import okhttp3.internal.http2.Header;
import okhttp3.internal.http2.Settings;
import okio.Buffer;

public interface FrameWriter extends Closeable {
  void connectionPreface() throws IOException;

  void ackSettings(Settings peerSettings) throws IOException;

  void pushPromise(int streamId, int promisedStreamId, List<Header> requestHeaders) throws IOException;

  void flush() throws IOException;

  void synStream(boolean outFinished, boolean inFinished, int streamId, int associatedStreamId, List<Header> headerBlock) throws IOException;

  void rstStream(int streamId, ErrorCode errorCode) throws IOException;

  int getMaxDataLength();

  /**
   * byteCount is passed apart from the Buffer, so each call states how many of its bytes belong to
   * this frame.
   */
  void dataFrame(boolean outFinished, int streamId, Buffer source, int byteCount) throws IOException;

  void settings(Settings okHttpSettings) throws IOException;

  void ping(boolean reply, int payload1, int payload2) throws IOException;

  void goAway(int lastGoodStreamId, ErrorCode errorCode, byte[] debugData) throws IOException;

  void windowUpdate(int streamId, long windowSizeIncrement) throws IOException;
}
