package com.cybenex.content.new_models.Request;

/** The body of POST flag/{id}, built from JSON by its callers: the reason, always flagged, and what kind of item (2 comment, 4 reply, 3 a user). */
public class FlagRequest {

    private String comment;
    private boolean flagged;
    private int type;
}
