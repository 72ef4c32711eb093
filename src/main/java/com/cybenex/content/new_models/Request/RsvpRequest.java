/*
 * Holds an RSVP's party size and session state as plain ints, read and written through its getters
 * and setters; both start at 0.
 */
package com.cybenex.content.new_models.Request;

public class RsvpRequest {
    private int partySize;
    private int sessionState;

    public int getPartySize() {
        return partySize;
    }

    public void setPartySize(int partySize) {
        this.partySize = partySize;
    }

    public int getSessionState() {
        return sessionState;
    }

    public void setSessionState(int sessionState) {
        this.sessionState = sessionState;
    }
}
