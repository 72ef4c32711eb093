package com.cybenex.hechat.new_models;

/** Ack of a group event: data is the GroupDelete. */
public class GroupDeleteResult extends SocketResult<GroupDelete> {
}
