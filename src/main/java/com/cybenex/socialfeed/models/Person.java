package com.cybenex.socialfeed.models;

import android.text.TextUtils;

/** A user offered as a mention suggestion in the rich editors. */
public class Person {

    private final String firstName;
    private final String lastName;
    private final int id;
    private final String imageUrl;

    public Person(String firstName, String lastName, int id, String imageUrl) {
        this.firstName = firstName;
        this.lastName = lastName;
        this.id = id;
        this.imageUrl = imageUrl;
    }

    public String getFirstName() {
        return firstName == null ? "" : firstName;
    }

    public String getLastName() {
        return lastName == null ? "" : lastName;
    }

    public int getId() {
        return id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    /** The name the mention shows: first and last name, either one alone when the other is empty. */
    public String getFullName() {
        if (TextUtils.isEmpty(getLastName())) {
            return getFirstName().trim();
        }
        return (getFirstName() + " " + getLastName()).trim();
    }

    /**
     * A suggestion made from a user record (the comment edit dialog's form): the user's id, full
     * name and picture. The vendor partner id is not part of a mention.
     */
    public Person(int id, String name, int vendorPartnerId, String imageUrl) {
        this(name, null, id, imageUrl);
    }
}
