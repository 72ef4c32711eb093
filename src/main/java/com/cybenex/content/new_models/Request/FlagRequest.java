package com.cybenex.content.new_models.Request;

/** A flag as its callers build it from JSON: the optional comment, the flagged mark and the type of thing flagged. */
public class FlagRequest {
    private String comment;
    private boolean flagged;
    private int type;
}
