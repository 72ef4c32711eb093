package com.cybenex.dashboard.newmodels.apphubmodels;

/**
 * The tenant's hub (GET hub): whether it is active, its feature switches and what the About screen shows.
 */
public class AppHub {

    private boolean isActive;

    private AppHubFeatures features;

    private String description;

    private String website;

    private String supportEmail;

    public boolean isActive() {
        return isActive;
    }

    public void setActive(boolean active) {
        this.isActive = active;
    }

    public AppHubFeatures getFeatures() {
        return features;
    }

    public void setFeatures(AppHubFeatures features) {
        this.features = features;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public String getSupportEmail() {
        return supportEmail;
    }

    public void setSupportEmail(String supportEmail) {
        this.supportEmail = supportEmail;
    }

    private boolean isReferralEnabled;
    private int loginType;

    public boolean isReferralEnabled() {
        return isReferralEnabled;
    }

    /** How users sign in to the hub; types 0, 1 and 4 have a password the user can change. */
    public int getLoginType() {
        return loginType;
    }

    /** Which kinds of items wait for an approver before they are published. */
    private ModuleSettings moduleSettings;

    public ModuleSettings getModuleSettings() {
        return moduleSettings;
    }

    public static class ModuleSettings {
        private boolean isPostApprovalEnabled;
        private boolean isRecognitionApprovalEnabled;
        private boolean isFormApprovalEnabled;

        public boolean isPostApprovalEnabled() {
            return isPostApprovalEnabled;
        }

        public boolean isRecognitionApprovalEnabled() {
            return isRecognitionApprovalEnabled;
        }

        public boolean isFormApprovalEnabled() {
            return isFormApprovalEnabled;
        }
    }
}
