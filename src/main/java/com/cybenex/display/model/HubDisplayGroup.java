package com.cybenex.display.model;

public class HubDisplayGroup {
    private String name;
    private boolean selected;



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
