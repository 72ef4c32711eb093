/*
 * Holds a campaign's id and name, exposed through getters only.
 */
package com.cybenex.content.new_models;

public class Campaign {
    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
