package com.cybenex.dashboard.newmodels.menumodels;

import java.util.ArrayList;

public class AppMenuOptions {
    private ArrayList<Integer> linkedIds;

    public ArrayList<Integer> getLinkedIds() {
        return linkedIds;
    }

    public void setLinkedIds(ArrayList<Integer> linkedIds) {
        this.linkedIds = linkedIds;
    }
}
