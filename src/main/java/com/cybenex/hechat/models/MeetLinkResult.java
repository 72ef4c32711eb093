package com.cybenex.hechat.models;

import com.cybenex.hechat.new_models.SocketResult;

/** Ack of "get-meet-link": the room's video meeting link. */
public class MeetLinkResult extends SocketResult<MeetLinkResult.MeetLink> {

    public String getLink() {
        return getData() == null ? null : getData().link;
    }

    public static class MeetLink {
        private String roomId;
        private String link;
    }
}
