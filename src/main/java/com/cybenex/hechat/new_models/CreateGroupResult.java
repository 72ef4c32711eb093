package com.cybenex.hechat.new_models;

/** Ack of a group event: data is the GroupDetails. */
public class CreateGroupResult extends SocketResult<GroupDetails> {
}
