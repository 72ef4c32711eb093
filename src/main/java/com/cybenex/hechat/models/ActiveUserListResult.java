package com.cybenex.hechat.models;

import com.cybenex.hechat.new_models.SocketResult;

import java.util.List;

/** Ack of "online-users": each asked user with its online status. */
public class ActiveUserListResult extends SocketResult<List<ActiveUser>> {
}
