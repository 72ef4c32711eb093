/*
 * Recognises in-app links and sends each one to the right screen. isDeepLink checks the scheme and
 * the shape of the path. handleLink sorts links into plain web links, links of another tenant and
 * in-app links. handleDeepLink turns an in-app link either into a dashboard tab switch or into an
 * AppContentActivity launch, with a screen chosen by screenFor. openContent builds a content
 * fragment from an id and type name through the same mapping, and the enums beside these hold
 * numeric codes and link type names.
 */
package com.cybenex.deeplinking;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.cybenex.dashboard.activities.AppContentActivity;
import com.cybenex.dashboard.activities.DashboardActivity;
import com.cybenex.util.Utilities;

import java.util.HashMap;
import java.util.List;

import app.hub.settings.ContentViewModel;

/**
 * In-app links: https://host/&lt;tenant&gt;/&lt;type&gt;/&lt;id&gt;[?query], where type is a
 * {@link ContentTypeName} value, or https://host/&lt;tenant&gt;/&lt;tab&gt; for a dashboard tab.
 * An all-digit id of a content type is a legacy id, resolved by the server (content/legacy).
 * The query parameters travel as the link's extras.
 */
public class DeepLinkHelper {

    /**
     * handleLink calls exactly one of these for a link it does not open in-app, and neither for an
     * in-app link.
     */
    public interface DeepLinkCallback {
        /** The link is not an in-app link: open it in the app's web view. */
        void onSuccess(String url);

        /** The link is another hub's: open it in the browser. */
        void onError(String url);
    }

    /**
     * Each value is the lower-case path segment of a link, matched by typeOf ignoring case; the
     * four tab values pass isDeepLink only in two-segment links.
     */
    public enum ContentTypeName {
        News("news"), Event("event"), Product("product"), Recognition("recognition"), Social("social"),
        Channel("channel"), Form("form"), Feedback("feedback"), Quiz("quiz"), What_Am_I("what-am-i"),
        Reward("reward"), User("user"), Folder("folder"), Document("document"), Campaign("campaign"),
        Menu("menu"), SocialTab("social-tab"), NotificationTab("notification-tab"),
        RecognitionTab("recognition-tab"), MilestoneTab("milestone-tab");

        private final String value;

        ContentTypeName(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        public String getTypeName() {
            return value;
        }
    }

    /** Numeric content kinds of the server (also the content type of a menu's list). */
    public enum ContentKind {
        /**
         * The numbers, not the order of the constants, carry meaning, and the sequence has gaps
         * (no 1, 4, 6 or 10), so use getValue and never ordinal().
         */
        Event(2), PRODUCT(3), General(5), RECOGNITION(7), SOCIAL(8), Post(9), FORM(11), FEEDBACK(12),
        QUIZ(13), WHATAMI(14), REWARD(15), USER(16);

        private final int value;

        ContentKind(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum CelebrationType {
        /**
         * LIVE_EVENT, at 3, is the one code with no MilestoneType counterpart; the other three
         * share their numbers with MilestoneType.
         */
        Birthday(1), Anniversary(2), LIVE_EVENT(3), NEW_HIRE(4);

        private final int value;

        CelebrationType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum MilestoneType {
        /**
         * Skips 3, so its numbers line up with CelebrationType's for the same kinds.
         */
        Birthday(1), Anniversary(2), NEW_HIRE(4);

        private final int value;

        MilestoneType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum ApprovalStatus {
        NEEDSAPPROVAL(0), APPROVED(1), REJECTED(2);

        private final int value;

        ApprovalStatus(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum LinkType {
        NEEDSAPPROVAL(0);

        private final int value;

        LinkType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum DeepLinkType {
        APPROVED(1);

        private final int value;

        DeepLinkType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum Status {
        REJECTED(2);

        private final int value;

        Status(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum Source {
        ALL(0);

        private final int value;

        Source(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum Category {
        ALL(0);

        private final int value;

        Category(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum MilestoneFilter {
        ALL(0), TODAY_UPCOMING(1);

        private final int value;

        MilestoneFilter(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Scans every value and compares ignoring case, so "Social-Tab" gives SocialTab; an unknown or
     * null name gives null, since equalsIgnoreCase(null) is false.
     */
    private static ContentTypeName typeOf(String name) {
        for (ContentTypeName type : ContentTypeName.values()) {
            if (type.getValue().equalsIgnoreCase(name)) {
                return type;
            }
        }
        return null;
    }

    /**
     * A null type is not a tab, so an unknown segment never passes as one.
     */
    private static boolean isTab(ContentTypeName type) {
        return type == ContentTypeName.SocialTab || type == ContentTypeName.NotificationTab
                || type == ContentTypeName.RecognitionTab || type == ContentTypeName.MilestoneTab;
    }

    /**
     * Accepts only http or https links: two path segments pass when the second names a tab, and
     * three when it names any other type; the id is not checked. For example, /demo/social-tab and
     * /demo/news/42 pass, while /demo/social-tab/5 and /demo/news fail. A link with no scheme
     * gives null, which both comparisons reject.
     */
    public static boolean isDeepLink(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Uri uri = Uri.parse(url);
        if (!"https".equalsIgnoreCase(uri.getScheme()) && !"http".equalsIgnoreCase(uri.getScheme())) {
            return false;
        }
        List<String> segments = uri.getPathSegments();
        int size = segments.size();
        if (size == 2 && isTab(typeOf(segments.get(1)))) {
            return true;
        }
        ContentTypeName type = size == 3 ? typeOf(segments.get(1)) : null;
        return type != null && !isTab(type);
    }

    /** The link itself when it is an in-app link, else "". */
    public static String resolveLink(Uri uri) {
        // Null and non-links both give the empty string, never null.
        if (uri != null && isDeepLink(uri.toString())) {
            return uri.toString();
        }
        return "";
    }

    /** The sign-in token a link carries in its "token" parameter. */
    public static String extractToken(Uri uri) {
        // getQueryParameter throws UnsupportedOperationException on an opaque URI such as
        // mailto:x, so such a URI, like null, returns null; a missing parameter also gives null.
        return uri == null || uri.isOpaque() ? null : uri.getQueryParameter("token");
    }

    /**
     * isDeepLink runs first and guarantees at least two path segments, which makes get(0) safe.
     * The tenant is compared ignoring case, so /DEMO/news/1 matches the tenant demo. The callback
     * must not be null.
     */
    public static void handleLink(AppCompatActivity activity, String url, String tenantName, DeepLinkCallback callback) {
        if (!isDeepLink(url)) {
            callback.onSuccess(url);
        } else if (!Uri.parse(url).getPathSegments().get(0).equalsIgnoreCase(tenantName)) {
            callback.onError(url);
        } else {
            handleDeepLink(activity, url);
        }
    }

    public static void handleDeepLink(AppCompatActivity activity, String url) {
        // Checked again because the method is public, and the steps below rely on the path shape
        // that isDeepLink guarantees.
        if (!isDeepLink(url)) {
            return;
        }
        Uri uri = Uri.parse(url);
        List<String> segments = uri.getPathSegments();
        ContentTypeName type = typeOf(segments.get(1));
        // Tab links switch tabs only when the activity is the dashboard, and do nothing elsewhere.
        // Any tab other than social and notification, milestone-tab included, selects the
        // recognition tab.
        if (isTab(type)) {
            if (activity instanceof DashboardActivity) {
                DashboardActivity dashboard = (DashboardActivity) activity;
                if (type == ContentTypeName.SocialTab) {
                    dashboard.scheduleSocialTabSelect();
                } else if (type == ContentTypeName.NotificationTab) {
                    dashboard.scheduleNotificationTabSelect();
                } else {
                    dashboard.scheduleRecognitionTabSelect();
                }
            }
            return;
        }
        String id = segments.get(2);
        Bundle args = new Bundle();
        AppContentActivity.ScreenType screen = screenFor(type);
        // An all-digit id goes to the resolver screen, which looks it up by number; campaign,
        // menu, folder, document and channel links keep numeric ids as text and open their own
        // screen. For /demo/news/42 this sends id 42 and type news. An all-digit id past
        // 2147483647 makes parseInt throw NumberFormatException, which is not caught here.
        if (TextUtils.isDigitsOnly(id) && screen != AppContentActivity.ScreenType.CAMPAIGN
                && screen != AppContentActivity.ScreenType.MENU && screen != AppContentActivity.ScreenType.CONTENT_DOCUMENT_DEEP_LINK
                && screen != AppContentActivity.ScreenType.SOCIAL_CHANNEL) {
            args.putInt("extra_param_deep_link_id", Integer.parseInt(id));
            args.putString("extra_param_deep_link_type", type.getValue());
            screen = AppContentActivity.ScreenType.DEEP_LINK_RESOLVER;
        } else {
            HashMap<String, String> extras = new HashMap<>();
            // Each query name keeps only its first value, since getQueryParameter returns the
            // first of repeated names, so ?x=1&x=2 gives x=1.
            for (String name : uri.getQueryParameterNames()) {
                extras.put(name, uri.getQueryParameter(name));
            }
            args.putParcelable("extra_deep_link_data", linkData(id, type.getValue(), extras));
            args.putString("extra_deep_link_url", url);
        }
        AppContentActivity.launch(activity, screen, args);
    }

    /**
     * The fragment that shows the content a resolved link points at, or null when there is none.
     */
    public static Fragment openContent(Activity activity, String uuid, String typeName, Bundle extras) {
        // The caller's Bundle is written to, not copied, so it holds extra_deep_link_data
        // afterwards; a null Bundle is replaced by a new one.
        Bundle args = extras != null ? extras : new Bundle();
        args.putParcelable("extra_deep_link_data", linkData(uuid, typeName, null));
        try {
            // An unknown typeName maps through a null type to CONTENT_DETAILS. Any exception from
            // building the view model or the fragment is logged and turned into null.
            return new ContentViewModel(activity.getApplication(), screenFor(typeOf(typeName)), args, activity).createFragment();
        } catch (Exception e) {
            Utilities.Log(e);
            return null;
        }
    }

    private static DeepLinkData linkData(String id, String type, HashMap<String, String> extras) {
        DeepLinkData data = new DeepLinkData();
        // The id is stored in DeepLinkData's url field, and extras may be null, as openContent
        // passes it.
        data.setUrl(id);
        data.setType(type);
        data.setExtrasMap(extras);
        return data;
    }

    private static AppContentActivity.ScreenType screenFor(ContentTypeName type) {
        if (type == null) {
            return AppContentActivity.ScreenType.CONTENT_DETAILS;
        }
        switch (type) {
            case Social:
                return AppContentActivity.ScreenType.SOCIAL_FEED_DETAILS;
            case Channel:
                return AppContentActivity.ScreenType.SOCIAL_CHANNEL;
            case User:
                return AppContentActivity.ScreenType.USER_DETAILS;
            case Reward:
                return AppContentActivity.ScreenType.REWARD_DETAILS;
            case Folder:
            case Document:
                return AppContentActivity.ScreenType.CONTENT_DOCUMENT_DEEP_LINK;
            case Campaign:
                return AppContentActivity.ScreenType.CAMPAIGN;
            case Menu:
                return AppContentActivity.ScreenType.MENU;
            case Form:
            case Feedback:
            case Quiz:
            case What_Am_I:
                return AppContentActivity.ScreenType.SURVEY_DETAILS;
            // News, Event, Product, Recognition and the tab types all land here.
            default:
                return AppContentActivity.ScreenType.CONTENT_DETAILS;
        }
    }
}
