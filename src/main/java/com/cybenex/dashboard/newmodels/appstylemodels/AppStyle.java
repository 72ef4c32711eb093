/*
 * Holds the hub's style as separate values: colour strings for buttons, menus, badges, tabs,
 * toolbar, header, footer, links and text, a logo address, background images at several densities
 * and per-device UI labels. Each colour is a plain String that is neither parsed nor checked, so
 * whatever format arrives is what readers get back, and a missing value stays null. Getters and
 * setters pass the stored references straight through, and nothing is derived, defaulted or
 * validated. No field depends on another, so the setters may run in any order.
 */
package com.cybenex.dashboard.newmodels.appstylemodels;

/**
 * The hub's colours, logo and background (GET ui), kept as JSON under app_dynamic_style.
 */
public class AppStyle {
    /**
     * Button colours come as a background and foreground pair; setting one leaves the other
     * untouched, so a caller changing only the background keeps the old foreground.
     */
    private String buttonBackgroundColor;
    private String buttonForegroundColor;
    /**
     * Colour behind the logo, kept apart from logoUrl, which holds the image's address.
     */
    private String logoBackgroundColor;
    /**
     * Badge, menu bar, menu item and submenu colours are independent fields, and none falls back
     * to another when null, so each must be set for its own element.
     */
    private String menuBadgeBackgroundColor;
    private String menuBadgeForegroundColor;
    private String menuBarBackgroundColor;
    private String menuItemBackgroundColor;
    private String menuItemForegroundColor;
    private String submenuBackgroundColor;
    private String submenuForegroundColor;
    /**
     * Selected-state tab bar colours, stored apart from tabColor and tabTextColor below; setting
     * either pair leaves the other as it was.
     */
    private String tabBarSelectedBackgroundColor;
    private String tabBarSelectedForegroundColor;
    /**
     * Toolbar pair, again background then foreground, with no default when null.
     */
    private String toolbarBackgroundColor;
    private String toolbarForegroundColor;
    /**
     * General palette: the primary and accent colours each have a text colour field of their own,
     * set and read separately.
     */
    private String primaryColor;
    private String primaryTextColor;
    private String accentColor;
    private String accentTextColor;
    /**
     * Header and footer colours; the header's text colour is the headerTextColor field declared
     * near the end, not one of these.
     */
    private String headerColor;
    private String footerColor;
    private String footerTextColor;
    /**
     * Link, nav and tab entries each pair a colour with a text colour; the getters return null
     * until the matching setter or a reader fills them.
     */
    private String linkColor;
    private String linkTextColor;
    private String navColor;
    private String navTextColor;
    private String tabColor;
    private String tabTextColor;
    /**
     * Page-wide background and text colours, independent of every element-specific colour above.
     */
    private String backgroundColor;
    private String textColor;
    /**
     * Address of the logo image, held as a string that is neither parsed nor checked here.
     */
    private String logoUrl;
    /**
     * Nested object with the background picture at four densities; null until set, so a reader
     * must check it before asking for an image.
     */
    private BackgroundImages backgroundImages;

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

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public String getTextColor() {
        return textColor;
    }

    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    /**
     * Returns the stored object itself, so changes made to it through its setters show in this
     * style.
     */
    public BackgroundImages getBackgroundImages() {
        return backgroundImages;
    }

    public void setBackgroundImages(BackgroundImages backgroundImages) {
        this.backgroundImages = backgroundImages;
    }

    public String getPrimaryColor() {
        return primaryColor;
    }

    public void setPrimaryColor(String primaryColor) {
        this.primaryColor = primaryColor;
    }

    public String getPrimaryTextColor() {
        return primaryTextColor;
    }

    public void setPrimaryTextColor(String primaryTextColor) {
        this.primaryTextColor = primaryTextColor;
    }

    public String getAccentColor() {
        return accentColor;
    }

    public void setAccentColor(String accentColor) {
        this.accentColor = accentColor;
    }

    public String getAccentTextColor() {
        return accentTextColor;
    }

    public void setAccentTextColor(String accentTextColor) {
        this.accentTextColor = accentTextColor;
    }

    public String getHeaderColor() {
        return headerColor;
    }

    public void setHeaderColor(String headerColor) {
        this.headerColor = headerColor;
    }

    public String getFooterColor() {
        return footerColor;
    }

    public void setFooterColor(String footerColor) {
        this.footerColor = footerColor;
    }

    public String getFooterTextColor() {
        return footerTextColor;
    }

    public void setFooterTextColor(String footerTextColor) {
        this.footerTextColor = footerTextColor;
    }

    public String getLinkColor() {
        return linkColor;
    }

    public void setLinkColor(String linkColor) {
        this.linkColor = linkColor;
    }

    public String getLinkTextColor() {
        return linkTextColor;
    }

    public void setLinkTextColor(String linkTextColor) {
        this.linkTextColor = linkTextColor;
    }

    public String getNavColor() {
        return navColor;
    }

    public void setNavColor(String navColor) {
        this.navColor = navColor;
    }

    public String getNavTextColor() {
        return navTextColor;
    }

    public void setNavTextColor(String navTextColor) {
        this.navTextColor = navTextColor;
    }

    public String getTabColor() {
        return tabColor;
    }

    public void setTabColor(String tabColor) {
        this.tabColor = tabColor;
    }

    public String getTabTextColor() {
        return tabTextColor;
    }

    public void setTabTextColor(String tabTextColor) {
        this.tabTextColor = tabTextColor;
    }

    /**
     * One entry per device type. The getter returns the stored list itself, so a caller adding or
     * removing entries changes this style. It stays null until filled in, since nothing here sets
     * it.
     */
    private java.util.ArrayList<AppStyleUiLabel> uiLabels;

    public java.util.ArrayList<AppStyleUiLabel> getUiLabels() {
        return uiLabels;
    }

    /**
     * Declared apart from the other colours but handled the same way: plain strings with a getter
     * and a setter each.
     */
    private String headerTextColor;
    private String iconColor;

    public String getHeaderTextColor() {
        return headerTextColor;
    }

    public void setHeaderTextColor(String headerTextColor) {
        this.headerTextColor = headerTextColor;
    }

    public String getIconColor() {
        return iconColor;
    }

    public void setIconColor(String iconColor) {
        this.iconColor = iconColor;
    }
}
