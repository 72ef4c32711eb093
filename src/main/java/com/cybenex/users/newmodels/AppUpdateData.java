package com.cybenex.users.newmodels;

import com.google.gson.annotations.SerializedName;

/**
 * The hub's answer to the update check: the latest version, and where a build is downloaded from
 * when the update is not taken from the app store.
 */
public class AppUpdateData {
    private VersionInfo versionInfo;
    private String downloadUrl;

    public VersionInfo getVersionInfo() {
        return versionInfo;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    /** A build downloaded directly (not from the store) is saved to storage first. */
    public boolean needsStoragePermission() {
        return downloadUrl != null && !downloadUrl.trim().isEmpty();
    }

    public static class VersionInfo {
        /** The latest version code, as a number in a string. */
        private String latestVersion;
        private String versionName;
        @SerializedName("isForceUpdate")
        private boolean forceUpdate;
        /** The installed version code, set by the app when it saves the answer. */
        private int currentVersionCode;

        public String getLatestVersion() {
            return latestVersion;
        }

        public String getVersionName() {
            return versionName;
        }

        public boolean isForceUpdate() {
            return forceUpdate;
        }

        public void setCurrentVersionCode(int currentVersionCode) {
            this.currentVersionCode = currentVersionCode;
        }
    }
}
