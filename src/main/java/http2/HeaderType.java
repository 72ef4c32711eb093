/*
 * Tags the kind of a header frame for FrameReader.Handler.onHeaders; each predicate compares
 * identity, and isSpdyReplyOrHeaders matches two constants.
 */
package http2;

public enum HeaderType {
  SPDY_SYN_STREAM,
  SPDY_REPLY,
  SPDY_HEADERS,
  HTTP_20_HEADERS;

  public boolean isSpdyHeaders() {
    return this == SPDY_HEADERS;
  }

  public boolean isSpdyReply() {
    return this == SPDY_REPLY;
  }

  public boolean isSpdyReplyOrHeaders() {
    return this == SPDY_REPLY || this == SPDY_HEADERS;
  }

  public boolean isSpdySynStream() {
    return this == SPDY_SYN_STREAM;
  }
}
