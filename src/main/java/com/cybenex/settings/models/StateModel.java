package com.cybenex.settings.models;

public class StateModel {
    private int id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    private String name;

    public String getName() {
        return name;
    }

    public StateModel() {
    }

    /** A state typed by the user, with no id. */
    public StateModel(String name) {
        this.name = name;
    }
}
