/*
 * Describes what a piece of content links to: an on/off flag, an integer link type, an app menu
 * entry and a list of linked items, each an id with an integer kind. Nothing here ties isLinked to
 * the menu or to the list, so each can be set independently of the others.
 */
package com.cybenex.content.new_models;

import com.cybenex.dashboard.newmodels.menumodels.AppMenu;

import java.util.ArrayList;

public class LinkedContent {
    private boolean isLinked;
    private int linkType;
    private AppMenu menu;
    private ArrayList<LinkedItem> linkedItems;

    public boolean isLinked() {
        return isLinked;
    }

    public void setLinked(boolean isLinked) {
        this.isLinked = isLinked;
    }

    public int getLinkType() {
        return linkType;
    }

    public void setLinkType(int linkType) {
        this.linkType = linkType;
    }

    public AppMenu getMenu() {
        return menu;
    }

    public void setMenu(AppMenu menu) {
        this.menu = menu;
    }

    public ArrayList<LinkedItem> getLinkedItems() {
        return linkedItems;
    }

    public void setLinkedItems(ArrayList<LinkedItem> linkedItems) {
        this.linkedItems = linkedItems;
    }

    /**
     * One item the content links to.
     */
    public static class LinkedItem {

        /**
         * LinkedItem has only getters, so its id and kind are never set through this class's
         * methods.
         */
        private int id;
        private int kind;

        public int getId() {
            return id;
        }

        public int getKind() {
            return kind;
        }
    }
}
