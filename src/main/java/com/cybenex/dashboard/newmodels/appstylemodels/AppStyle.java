package com.cybenex.dashboard.newmodels.appstylemodels;

public class AppStyle {
    private String buttonBackgroundColor;
    private String buttonForegroundColor;
    private String logoBackgroundColor;
    private String menuBadgeBackgroundColor;
    private String menuBadgeForegroundColor;
    private String menuBarBackgroundColor;
    private String menuItemBackgroundColor;
    private String menuItemForegroundColor;
    private String submenuBackgroundColor;
    private String submenuForegroundColor;
    private String tabBarSelectedBackgroundColor;
    private String tabBarSelectedForegroundColor;
    private String toolbarBackgroundColor;
    private String toolbarForegroundColor;

    public String getButtonBackgroundColor() {
        return buttonBackgroundColor;
    }

    public void setButtonBackgroundColor(String buttonBackgroundColor) {
        this.buttonBackgroundColor = buttonBackgroundColor;
    }

    public String getButtonForegroundColor() {
        return buttonForegroundColor;
    }

    public void setButtonForegroundColor(String buttonForegroundColor) {
        this.buttonForegroundColor = buttonForegroundColor;
    }

    public String getLogoBackgroundColor() {
        return logoBackgroundColor;
    }

    public void setLogoBackgroundColor(String logoBackgroundColor) {
        this.logoBackgroundColor = logoBackgroundColor;
    }

    public String getMenuBadgeBackgroundColor() {
        return menuBadgeBackgroundColor;
    }

    public void setMenuBadgeBackgroundColor(String menuBadgeBackgroundColor) {
        this.menuBadgeBackgroundColor = menuBadgeBackgroundColor;
    }

    public String getMenuBadgeForegroundColor() {
        return menuBadgeForegroundColor;
    }

    public void setMenuBadgeForegroundColor(String menuBadgeForegroundColor) {
        this.menuBadgeForegroundColor = menuBadgeForegroundColor;
    }

    public String getMenuBarBackgroundColor() {
        return menuBarBackgroundColor;
    }

    public void setMenuBarBackgroundColor(String menuBarBackgroundColor) {
        this.menuBarBackgroundColor = menuBarBackgroundColor;
    }

    public String getMenuItemBackgroundColor() {
        return menuItemBackgroundColor;
    }

    public void setMenuItemBackgroundColor(String menuItemBackgroundColor) {
        this.menuItemBackgroundColor = menuItemBackgroundColor;
    }

    public String getMenuItemForegroundColor() {
        return menuItemForegroundColor;
    }

    public void setMenuItemForegroundColor(String menuItemForegroundColor) {
        this.menuItemForegroundColor = menuItemForegroundColor;
    }

    public String getSubmenuBackgroundColor() {
        return submenuBackgroundColor;
    }

    public void setSubmenuBackgroundColor(String submenuBackgroundColor) {
        this.submenuBackgroundColor = submenuBackgroundColor;
    }

    public String getSubmenuForegroundColor() {
        return submenuForegroundColor;
    }

    public void setSubmenuForegroundColor(String submenuForegroundColor) {
        this.submenuForegroundColor = submenuForegroundColor;
    }

    public String getTabBarSelectedBackgroundColor() {
        return tabBarSelectedBackgroundColor;
    }

    public void setTabBarSelectedBackgroundColor(String tabBarSelectedBackgroundColor) {
        this.tabBarSelectedBackgroundColor = tabBarSelectedBackgroundColor;
    }

    public String getTabBarSelectedForegroundColor() {
        return tabBarSelectedForegroundColor;
    }

    public void setTabBarSelectedForegroundColor(String tabBarSelectedForegroundColor) {
        this.tabBarSelectedForegroundColor = tabBarSelectedForegroundColor;
    }

    public String getToolbarBackgroundColor() {
        return toolbarBackgroundColor;
    }

    public void setToolbarBackgroundColor(String toolbarBackgroundColor) {
        this.toolbarBackgroundColor = toolbarBackgroundColor;
    }

    public String getToolbarForegroundColor() {
        return toolbarForegroundColor;
    }

    public void setToolbarForegroundColor(String toolbarForegroundColor) {
        this.toolbarForegroundColor = toolbarForegroundColor;
    }
}
