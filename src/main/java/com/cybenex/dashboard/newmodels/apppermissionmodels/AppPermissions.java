package com.cybenex.dashboard.newmodels.apppermissionmodels;

import com.google.gson.annotations.SerializedName;

/**
 * What the signed-in user may do in the app (GET user/apppermission), kept as JSON under
 * app_dynamic_options: the tab settings and one Permission per feature.
 */
public class AppPermissions {

    private HETab feedTab;
    private Permission permissionB;
    private Permission permissionC;
    private Permission permissionE;
    @SerializedName("chat")
    private Permission permissionH;

    public HETab getFeedTab() {
        return feedTab;
    }

    public Permission getPermissionB() {
        return permissionB;
    }

    public Permission getPermissionC() {
        return permissionC;
    }

    public Permission getPermissionD() {
        return documentsPermission;
    }

    public Permission getPermissionE() {
        return permissionE;
    }

    public Permission getPermissionF() {
        return recognitionPermission;
    }

    public Permission getPermissionH() {
        return permissionH;
    }

    public Permission getPermissionJ() {
        return postsPermission;
    }

    /**
     * One feature's switches: on for the hub, open to this user, shown, limited, managed by admins.
     */
    public static class Permission {

        private boolean isEnabled;
        private boolean isAllowed;
        private boolean isVisible;
        private boolean isRestricted;
        private boolean isManaged;

        public boolean isEnabled() {
            return isEnabled;
        }

        public boolean isAllowed() {
            return isAllowed;
        }

        public boolean isVisible() {
            return isVisible;
        }

        public boolean isRestricted() {
            return isRestricted;
        }

        public void setRestricted(boolean restricted) {
            isRestricted = restricted;
        }

        public boolean isManaged() {
            return isManaged;
        }

        /** The tab's place in the bottom bar. */
        private int order;

        public int getOrder() {
            return order;
        }

        /** The tab's place among the global search's tabs. */
        private int tabIndex;

        public int getTabIndex() {
            return tabIndex;
        }
    }

    private HESearch search;

    public HESearch getSearch() {
        return search;
    }

    /**
     * The user's switches for posts, documents and recognitions, as the profile drawer reads them;
     * AppHelper reads them as J (social posts, s-submit), D (content, c-submit; the content hub is
     * the documents feature) and F (recognitions, k-submit).
     */
    private Permission postsPermission;
    private Permission documentsPermission;
    private Permission recognitionPermission;

    public Permission getPostsPermission() {
        return postsPermission;
    }

    public Permission getDocumentsPermission() {
        return documentsPermission;
    }

    public Permission getRecognitionPermission() {
        return recognitionPermission;
    }

    /** The user's switch for people (the colleagues a profile lists), beside the three above. */
    private Permission peoplePermission;

    public Permission getPeoplePermission() {
        return peoplePermission;
    }
}
