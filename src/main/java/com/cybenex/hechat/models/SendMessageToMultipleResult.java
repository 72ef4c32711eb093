package com.cybenex.hechat.models;

import com.cybenex.hechat.new_models.SendMessage;
import com.cybenex.hechat.new_models.SocketResult;

import java.util.List;

/** Ack of a message sent to several rooms: the stored copies. */
public class SendMessageToMultipleResult extends SocketResult<List<SendMessage>> {
}
