package com.cybenex.dashboard.newmodels.menumodels;

import java.util.ArrayList;

public class AppMenu {
    private int id;
    private ArrayList<AppMenu> submenus;
    private String category;
    private int availability;
    private boolean isPostAllowed;
    private boolean isRecognitionEnabled;
    private String label;
    private int listMode;
    private int menuType;
    private AppMenuOptions options;
    private String title;
    private int type;

    public int getAvailability() {
        return availability;
    }

    public void setAvailability(int availability) {
        this.availability = availability;
    }

    public boolean isPostAllowed() {
        return isPostAllowed;
    }

    public void setPostAllowed(boolean isPostAllowed) {
        this.isPostAllowed = isPostAllowed;
    }

    public boolean isRecognitionEnabled() {
        return isRecognitionEnabled;
    }

    public void setRecognitionEnabled(boolean isRecognitionEnabled) {
        this.isRecognitionEnabled = isRecognitionEnabled;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getListMode() {
        return listMode;
    }

    public void setListMode(int listMode) {
        this.listMode = listMode;
    }

    public int getMenuType() {
        return menuType;
    }

    public void setMenuType(int menuType) {
        this.menuType = menuType;
    }

    public AppMenuOptions getOptions() {
        return options;
    }

    public void setOptions(AppMenuOptions options) {
        this.options = options;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public ArrayList<AppMenu> getSubmenus() {
        return submenus;
    }

    public void setSubmenus(ArrayList<AppMenu> submenus) {
        this.submenus = submenus;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public boolean hasSubmenus() {
        return submenus != null && !submenus.isEmpty();
    }
}
