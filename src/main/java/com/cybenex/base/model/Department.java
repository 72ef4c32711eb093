package com.cybenex.base.model;

public class Department {
    private boolean selected;



    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    private String name;

    public String getName() {
        return name;
    }
}
