package com.cybenex.hechat.new_models;

import java.util.ArrayList;

/** Ack of "get-room": the 1:1 room with the asked user. */
public class RoomResult extends SocketResult<ArrayList<Room>> {
}
