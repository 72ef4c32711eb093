package com.cybenex.content.new_models;

public class Attendee {

    /** Who answered the event's RSVP, and how (1 yes, 2 no, 3 maybe). */
    private com.cybenex.base.model.UserData user;
    private int status;

    public com.cybenex.base.model.UserData getUser() {
        return user;
    }

    public int getStatus() {
        return status;
    }

    /** After an RSVP: how many attend the event, and how many guests the user brings. */
    private int attendeeCount;
    private int guestCount;

    public int getAttendeeCount() {
        return attendeeCount;
    }

    public int getGuestCount() {
        return guestCount;
    }
}
