package com.cybenex.appactivitytrackor.models;

/**
 * Where a tracked activity came from; the value travels as the "origin" of requests and links.
 */
public enum ActivityTrackorSource {
    NOTIFICATION("notification"), SCAN("scan"), FEED("feed"), SEARCH("search"), MENU("menu");

    private final String value;

    ActivityTrackorSource(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
