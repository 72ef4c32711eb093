/*
 * Serializable country entry: its id, its name and the code that CustomPhoneNumber shows before a
 * number.
 */
package com.cybenex.settings.models;

public class CountryCode implements java.io.Serializable {

    private Integer id;
    private String name;
    private String code;

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }
}
