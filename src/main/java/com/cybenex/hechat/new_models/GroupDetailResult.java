package com.cybenex.hechat.new_models;

/** Ack of a group event: data is the GroupDetails. */
public class GroupDetailResult extends SocketResult<GroupDetails> {

    public GroupDetails getGroupDetails() {
        return getData();
    }
}
