/*
 * Request body for a paged, searchable list of displays: limit and offset choose the page, search
 * carries the text, and the remaining fields form an optional filter. It is a plain mutable holder
 * with no logic of its own, and each setter stores the reference it is given, so a list passed in
 * stays the same object the caller goes on holding.
 */
package com.cybenex.display.model;

import com.cybenex.location.new_models.Location;

import java.util.ArrayList;

public class DisplayList {
    private int limit;
    private int offset;
    private String search;

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public String getSearch() {
        return search;
    }

    public void setSearch(String search) {
        this.search = search;
    }

    // The filter: each Boolean is left out (null) when unset; the picked locations and settings
    // travel with their ids.
    private Boolean authenticated;
    private Boolean connected;
    private Boolean enabled;
    /**
     * Kept beside locationIds with nothing linking them: setting one list leaves the other
     * unchanged, so a caller that changes the picked locations has to update both.
     */
    private ArrayList<Location> locations;
    private ArrayList<Integer> locationIds;
    /**
     * Same pairing as the locations: settings and settingIds are set on their own, and neither
     * setter fills or clears the other list.
     */
    private ArrayList<HubDisplaySetting> settings;
    private ArrayList<Integer> settingIds;

    public Boolean getAuthenticated() {
        return authenticated;
    }

    public void setAuthenticated(Boolean authenticated) {
        this.authenticated = authenticated;
    }

    public Boolean getConnected() {
        return connected;
    }

    public void setConnected(Boolean connected) {
        this.connected = connected;
    }

    public Boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    public ArrayList<Location> getLocations() {
        return locations;
    }

    public void setLocations(ArrayList<Location> locations) {
        this.locations = locations;
    }

    public ArrayList<Integer> getLocationIds() {
        return locationIds;
    }

    public void setLocationIds(ArrayList<Integer> locationIds) {
        this.locationIds = locationIds;
    }

    public ArrayList<HubDisplaySetting> getSettings() {
        return settings;
    }

    public void setSettings(ArrayList<HubDisplaySetting> settings) {
        this.settings = settings;
    }

    public ArrayList<Integer> getSettingIds() {
        return settingIds;
    }

    public void setSettingIds(ArrayList<Integer> settingIds) {
        this.settingIds = settingIds;
    }
}
