/*
 * Holds the referral invitation as plain fields with a getter and setter each. Nothing here is
 * checked or derived, so the share text and link the user sees are exactly what was stored.
 */
package com.cybenex.app.model;

/**
 * The hub's invitation to refer the app: its title, share text and link, the code to pass on, and the referring user's name.
 */
public class AppReferral {

    private String title;

    private String shareMessage;

    private String shareUrl;

    private String referralCode;

    /**
     * A primitive, so it reads false until setValid(true) is called; a referral whose data never
     * set it counts as not valid.
     */
    private boolean valid;

    private String userName;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getShareMessage() {
        return shareMessage;
    }

    public void setShareMessage(String shareMessage) {
        this.shareMessage = shareMessage;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getReferralCode() {
        return referralCode;
    }

    public void setReferralCode(String referralCode) {
        this.referralCode = referralCode;
    }

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
