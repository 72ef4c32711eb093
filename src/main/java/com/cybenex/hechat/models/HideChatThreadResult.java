package com.cybenex.hechat.models;

import com.cybenex.hechat.new_models.SocketResult;

/** Ack of "hide-chat-thread". */
public class HideChatThreadResult extends SocketResult<HideChatThread> {
}
