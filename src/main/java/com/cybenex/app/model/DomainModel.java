/*
 * Holds one tenant's connection details as plain strings with a getter and setter each. Nothing
 * here builds or validates a URL, so callers get back exactly what was set.
 */
package com.cybenex.app.model;

/**
 * The tenant an access key belongs to: its key, name, login page and the hosts of its API and chat.
 */
public class DomainModel {

    private String key;

    private String tenant;

    private String loginUrl;

    /**
     * Separate API and chat host fields let the two services sit on different hosts for the same
     * tenant; each may be null until set.
     */
    private String apiDomain;

    private String chatDomain;

    private String tenantSubdomain;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getTenant() {
        return tenant;
    }

    public void setTenant(String tenant) {
        this.tenant = tenant;
    }

    public String getLoginUrl() {
        return loginUrl;
    }

    public void setLoginUrl(String loginUrl) {
        this.loginUrl = loginUrl;
    }

    public String getApiDomain() {
        return apiDomain;
    }

    public void setApiDomain(String apiDomain) {
        this.apiDomain = apiDomain;
    }

    public String getChatDomain() {
        return chatDomain;
    }

    public void setChatDomain(String chatDomain) {
        this.chatDomain = chatDomain;
    }

    public String getTenantSubdomain() {
        return tenantSubdomain;
    }

    public void setTenantSubdomain(String tenantSubdomain) {
        this.tenantSubdomain = tenantSubdomain;
    }
}
