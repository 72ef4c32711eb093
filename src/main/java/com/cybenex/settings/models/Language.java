package com.cybenex.settings.models;

/**
 * A language the hub offers (GET hub-language): its code and name, and whether it is the one picked.
 */
public class Language {

    private String code;

    private String name;

    private boolean selected;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
