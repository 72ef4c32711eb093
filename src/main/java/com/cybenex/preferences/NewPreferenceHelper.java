package com.cybenex.preferences;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.provider.Settings;
import android.text.TextUtils;

import com.cybenex.base.HENetworkApp;
import com.cybenex.base.model.UserData;
import com.cybenex.dashboard.newmodels.apphubmodels.AppHub;
import com.cybenex.users.newmodels.AppUpdateData;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.UUID;

/**
 * The app's stored settings: one SharedPreferences file, read and written through static
 * helpers, plus the in-memory session state that the screens share.
 *
 * Values that several screens know under different names (the language code, the access token,
 * the push token, the user id) are stored under one key and copied into each of those fields
 * when they are stored and when the file is read.
 */
public class NewPreferenceHelper {

    private static final String PREFERENCES_NAME = "app_preferences";

    /* Keys that callers also pass in by name. */
    private static final String KEY_ACCESS_TOKEN = "app_user_access_token";
    private static final String KEY_REFRESH_TOKEN = "app_user_refresh_token";
    private static final String KEY_ACCESS_TOKEN_EXPIRY = "app_user_access_token_expiry";
    private static final String KEY_USER_SUB = "app_user_access_sub";
    private static final String KEY_IS_ADMIN = "is_admin";
    private static final String KEY_LOGGED_IN = "is_user_logged_in_key";
    private static final String KEY_VALID_APP_KEY = "is_entered_app_key_is_valid_key";
    private static final String KEY_BACKGROUND_IMAGE = "bg_image_url";
    private static final String KEY_DYNAMIC_OPTIONS = "app_dynamic_options";
    private static final String KEY_DYNAMIC_HUB = "app_dynamic_hub";
    private static final String KEY_DYNAMIC_MENU = "app_dynamic_menu";
    private static final String KEY_DYNAMIC_STYLE = "app_dynamic_style";

    /* Keys of the values that only this class reads and writes. */
    private static final String KEY_LANGUAGE = "app_language";
    private static final String KEY_PUBLIC_LANGUAGE = "app_public_language";
    private static final String KEY_USER_DATA = "app_user_data";
    private static final String KEY_USER_ID = "app_user_id";
    private static final String KEY_SELECTED_USER_ID = "app_selected_user_id";
    private static final String KEY_COLOR_STYLES = "app_color_styles";
    private static final String KEY_CHANNEL_MAP = "app_channel_map";
    private static final String KEY_APP_UPDATE = "app_update_data";
    private static final String KEY_API_DOMAIN = "api_domain";
    private static final String KEY_CHAT_DOMAIN = "chat_domain";
    private static final String KEY_TENANT_SUBDOMAIN = "tenant_subdomain";
    private static final String KEY_TENANT_OVERRIDE = "tenant_override";
    private static final String KEY_LOGIN_URL = "login_url";
    private static final String KEY_API_HOST = "api_host";
    private static final String KEY_CHAT_HOST = "chat_host";
    private static final String KEY_PUSH_TOKEN = "push_token";
    private static final String KEY_APP_KEY = "app_key";
    private static final String KEY_LEGACY_APP_KEY = "legacy_app_key";
    private static final String KEY_TIME_ZONE = "app_time_zone";
    private static final String KEY_LOGGED_OUT = "is_logged_out";
    private static final String KEY_APP_EXITED = "is_app_exited";
    private static final String KEY_APP_OPEN_PENDING = "is_app_open_pending";
    private static final String KEY_APP_OPEN_TIME = "app_open_time";
    private static final String KEY_APP_OPEN_COUNT = "app_open_count";
    private static final String KEY_NOTIFICATION_PROMPT_COUNT = "notification_prompt_count";
    private static final String KEY_NOTIFICATION_STATUS = "notification_permission_status";
    private static final String KEY_LAST_GREETING_TIME = "last_greeting_time";
    private static final String KEY_ROOM_NOTIFICATION = "room_notification_id_";
    private static final String KEY_SUMMARY_NOTIFICATION = "summary_notification_id_";

    public static final String DEFAULT_LANGUAGE = "en";
    public static final Locale DEFAULT_LOCALE = Locale.ENGLISH;
    public static final Locale LOCALE = Locale.ENGLISH;

    /* The backend hosts of each environment (AppHelper.switchEnvironment picks one). */
    public static final String defaultApiHost = "api-demo.sample.example";
    public static final String defaultChatHost = "chat-demo.sample.example";
    public static final String devApiHost = "api-dev.sample.example";
    public static final String devChatHost = "chat-dev.sample.example";
    public static final String stageApiHost = "api-stage.sample.example";
    public static final String stageChatHost = "chat-stage.sample.example";
    public static final String qaApiHost = "api-qa.sample.example";
    public static final String qaChatHost = "chat-qa.sample.example";
    public static final String localApiHost = "localhost:8080";
    public static final String localChatHost = "localhost:8081";

    /** Notification ids of the chat and message notifications. */
    public static final int chatNotificationId = 1001;
    public static final int notificationId = 1002;

    /** The application context, set by the first call that passes a context. */
    public static Context appContext;
    /** The same application context. */
    public static Context instance;
    /** The activity that last passed through this class. */
    @SuppressLint("StaticFieldLeak")
    public static Context context;

    /* The language code, under each name the screens use. */
    public static String languageCode = DEFAULT_LANGUAGE;
    public static String currentLanguage = DEFAULT_LANGUAGE;
    public static String appLanguage = DEFAULT_LANGUAGE;
    public static String LANGUAGE = DEFAULT_LANGUAGE;
    public static String publicLanguage;
    public static Locale locale = Locale.getDefault();

    /* Sign-in state. */
    public static String accessToken;
    public static String userToken;
    public static String token;
    public static String refreshToken;
    public static long accessTokenExpiry;
    public static String userSub;
    public static boolean isAdmin;
    public static boolean isLoggedIn;
    public static boolean isUserRegistered;
    public static boolean isRegistered;
    public static boolean isFirstLogin;
    public static int userId;
    public static String encryptionKeyId;

    /* Tenant, app and backend. */
    public static String appKey;
    public static String appId;
    public static String appName;
    public static String appHubId;
    public static String hubId;
    public static String apiHost = defaultApiHost;
    public static String chatHost = defaultChatHost;
    public static String apiDomain;
    public static String chatDomain;
    public static String tenantSubdomain;
    public static String tenantOverride;
    public static String loginUrl;
    public static Object appStyle;
    public static Object storedStyle;

    /* Device and push. */
    public static String deviceId;
    public static String deviceToken;
    public static String fcmToken;
    public static String timeZone;
    public static String timeZoneId;
    public static String timezone;

    /* App version and update. */
    public static String appVersionName;
    public static int appVersionCode;
    public static int appVersionCodeForUpdate;
    public static int appUpdateState;
    public static boolean isUpdateInProgress;
    public static boolean isUpdatePromptEnabled = true;
    public static boolean isSplashEnabled = true;
    public static boolean apkInstallPending;

    /* Process and session state. */
    public static boolean isInitialized;
    public static boolean isAppInForeground;
    public static boolean isAppInBackground;
    public static boolean foregroundPending;
    public static boolean sessionActive;
    public static boolean sessionStarted;
    public static String appOpenSession;
    public static long appOpenTime;
    private static String sessionId;

    /* Screen flags. */
    public static boolean isActivityResultPending;
    public static boolean isLaunchingActivity;
    public static boolean isPickerOpen;
    public static boolean userPickerOpen;
    public static boolean mediaPickerActive;
    public static boolean isAudioRecording;
    public static boolean shareActive;
    public static boolean tabsRefreshNeeded;
    public static boolean notificationsTabOpened;
    public static boolean openNotificationConfiguration;
    public static boolean pendingResultStatus;
    public static boolean preferencesChanged;
    public static boolean profileChanged;
    public static boolean permissionFlowEnabled = true;
    public static boolean permissionRequested;
    public static boolean permissionRequestInProgress;
    public static boolean skipNextGreeting;

    private static NewPreferenceHelper helper;
    private final Context applicationContext;

    private NewPreferenceHelper(Context context) {
        this.applicationContext = context.getApplicationContext();
    }

    public static synchronized NewPreferenceHelper getInstance(Context context) {
        if (helper == null) {
            helper = new NewPreferenceHelper(context);
        }
        preferences(context);
        return helper;
    }

    public static NewPreferenceHelper getUserPreferences(Context context) {
        return getInstance(context);
    }

    /** Whether the signed-in user is an admin. */
    public boolean isAdmin() {
        return getBoolean(applicationContext, KEY_IS_ADMIN);
    }

    /** Whether the signed-in user may act as admin, e.g. comment as the admin. */
    public boolean isAdminAllowed() {
        return isAdmin();
    }

    /* ---------------------------------------------------------------- the file */

    private static SharedPreferences preferences(Context context) {
        if (context == null) {
            context = appContext != null ? appContext : HENetworkApp.getInstance();
        }
        if (context instanceof Activity) {
            NewPreferenceHelper.context = context;
        }
        boolean first = appContext == null;
        if (first) {
            Context application = context.getApplicationContext();
            appContext = application != null ? application : context;
            instance = appContext;
        }
        SharedPreferences preferences = appContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        if (first) {
            load(appContext, preferences);
            isInitialized = true;
        }
        return preferences;
    }

    private static SharedPreferences.Editor edit(Context context) {
        return preferences(context).edit();
    }

    /** Copies the stored values into the static fields. */
    private static void load(Context context, SharedPreferences preferences) {
        String language = preferences.getString(KEY_LANGUAGE, DEFAULT_LANGUAGE);
        languageCode = currentLanguage = appLanguage = LANGUAGE = language;
        publicLanguage = preferences.getString(KEY_PUBLIC_LANGUAGE, language);
        accessToken = userToken = token = preferences.getString(KEY_ACCESS_TOKEN, null);
        refreshToken = preferences.getString(KEY_REFRESH_TOKEN, null);
        accessTokenExpiry = preferences.getLong(KEY_ACCESS_TOKEN_EXPIRY, 0L);
        userSub = preferences.getString(KEY_USER_SUB, null);
        isAdmin = preferences.getBoolean(KEY_IS_ADMIN, false);
        isLoggedIn = isUserRegistered = isRegistered = preferences.getBoolean(KEY_LOGGED_IN, false);
        userId = preferences.getInt(KEY_USER_ID, -1);
        appKey = preferences.getString(KEY_APP_KEY, null);
        apiDomain = preferences.getString(KEY_API_DOMAIN, null);
        chatDomain = preferences.getString(KEY_CHAT_DOMAIN, null);
        tenantSubdomain = preferences.getString(KEY_TENANT_SUBDOMAIN, null);
        tenantOverride = preferences.getString(KEY_TENANT_OVERRIDE, null);
        loginUrl = preferences.getString(KEY_LOGIN_URL, null);
        apiHost = preferences.getString(KEY_API_HOST, defaultApiHost);
        chatHost = preferences.getString(KEY_CHAT_HOST, defaultChatHost);
        fcmToken = deviceToken = preferences.getString(KEY_PUSH_TOKEN, null);
        timezone = preferences.getString(KEY_TIME_ZONE, null);
        deviceId = getDeviceId(context);
        appId = context.getPackageName();
        appName = String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
        appVersionCode = getAppVersionCode(context);
    }

    /** Reads the file into the fields again. */
    public static void reload(Context context) {
        load(context, preferences(context));
    }

    /** Writes the in-memory values that have a key back to the file. */
    public static void persist(Context context) {
        SharedPreferences.Editor editor = edit(context);
        putNullable(editor, KEY_LANGUAGE, languageCode);
        putNullable(editor, KEY_ACCESS_TOKEN, accessToken);
        putNullable(editor, KEY_REFRESH_TOKEN, refreshToken);
        editor.putLong(KEY_ACCESS_TOKEN_EXPIRY, accessTokenExpiry);
        putNullable(editor, KEY_USER_SUB, userSub);
        editor.putBoolean(KEY_IS_ADMIN, isAdmin);
        editor.putBoolean(KEY_LOGGED_IN, isLoggedIn);
        putNullable(editor, KEY_PUSH_TOKEN, fcmToken);
        editor.commit();
        saveDomain(context);
        saveConfig(context);
    }

    private static void putNullable(SharedPreferences.Editor editor, String key, String value) {
        if (value == null) {
            editor.remove(key);
        } else {
            editor.putString(key, value);
        }
    }

    private static void apply(Context context, SharedPreferences.Editor editor) {
        editor.apply();
    }

    /** Keeps the fields that mirror a stored value in step with it. */
    private static void mirror(String key, Object value) {
        if (KEY_ACCESS_TOKEN.equals(key)) {
            accessToken = userToken = token = (String) value;
        } else if (KEY_REFRESH_TOKEN.equals(key)) {
            refreshToken = (String) value;
        } else if (KEY_USER_SUB.equals(key)) {
            userSub = (String) value;
        } else if (KEY_IS_ADMIN.equals(key)) {
            isAdmin = Boolean.TRUE.equals(value);
        } else if (KEY_LOGGED_IN.equals(key)) {
            isLoggedIn = isUserRegistered = isRegistered = Boolean.TRUE.equals(value);
        } else if (KEY_LANGUAGE.equals(key)) {
            languageCode = currentLanguage = appLanguage = LANGUAGE = (String) value;
        }
    }

    /* ---------------------------------------------------------------- values by key */

    /** The stored string, or "" when there is none. */
    public static String getString(Context context, String key) {
        return preferences(context).getString(key, "");
    }

    public static String getStringPreference(Context context, String key) {
        return getString(context, key);
    }

    public static String getPreferenceString(Context context, String key) {
        return getString(context, key);
    }

    public static void putString(Context context, String key, String value) {
        SharedPreferences.Editor editor = edit(context);
        putNullable(editor, key, value);
        apply(context, editor);
        mirror(key, value);
    }

    public static void setStringPreference(Context context, String key, String value) {
        putString(context, key, value);
    }

    public static void savePreference(Context context, String key, String value) {
        putString(context, key, value);
    }

    /** Stored like any other string, in the app's private preferences. */
    public static void putSecureString(Context context, String key, String value) {
        putString(context, key, value);
    }

    public static boolean getBoolean(Context context, String key) {
        return preferences(context).getBoolean(key, false);
    }

    public static boolean getBooleanPref(Context context, String key) {
        return getBoolean(context, key);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        apply(context, edit(context).putBoolean(key, value));
        mirror(key, value);
    }

    public static void setBooleanPref(Context context, String key, boolean value) {
        putBoolean(context, key, value);
    }

    public static int getInt(Context context, String key) {
        return preferences(context).getInt(key, 0);
    }

    public static void putInt(Context context, String key, int value) {
        apply(context, edit(context).putInt(key, value));
    }

    public static void putLong(Context context, String key, long value) {
        apply(context, edit(context).putLong(key, value));
    }

    public static void putExpiry(Context context, String key, long expiry) {
        putLong(context, key, expiry);
    }

    public static void remove(Context context, String key) {
        apply(context, edit(context).remove(key));
    }

    public static void removePreference(Context context, String key) {
        remove(context, key);
    }

    /** A stored JSON array of numbers, e.g. the ids of the milestones already wished. */
    public static HashSet<Double> getDoubleSet(Context context, String key) {
        HashSet<Double> set = fromJson(getString(context, key), new TypeToken<HashSet<Double>>() {
        }.getType());
        return set != null ? set : new HashSet<Double>();
    }

    private static <T> T fromJson(String json, Type type) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return new Gson().fromJson(json, type);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /* ---------------------------------------------------------------- language */

    /** The app's language code, e.g. "en". */
    public static String getLanguage(Context context) {
        return preferences(context).getString(KEY_LANGUAGE, DEFAULT_LANGUAGE);
    }

    public static String getSavedLanguage(Context context) {
        return getLanguage(context);
    }

    public static String getSelectedLanguage(Context context) {
        return getLanguage(context);
    }

    public static String getAppLanguage(Context context) {
        return getLanguage(context);
    }

    public static String getLocale(Context context) {
        return getLanguage(context);
    }

    public static String getSavedLocale(Context context) {
        return getLanguage(context);
    }

    public static String getPreferences(Context context) {
        return getLanguage(context);
    }

    /** Stores the app's language code and copies it into the language fields. */
    public static void setLanguage(Context context, String language) {
        if (TextUtils.isEmpty(language)) {
            language = DEFAULT_LANGUAGE;
        }
        apply(context, edit(context).putString(KEY_LANGUAGE, language));
        mirror(KEY_LANGUAGE, language);
    }

    public static void putLanguage(Context context, String language) {
        setLanguage(context, language);
    }

    public static void saveLanguage(Context context, String language) {
        setLanguage(context, language);
    }

    public static void saveLanguageLocale(Context context, String language) {
        setLanguage(context, language);
    }

    public static void setSelectedLanguage(Context context, String language) {
        setLanguage(context, language);
    }

    public static void setDefaultLanguage(Context context, String language) {
        setLanguage(context, language);
    }

    public static void resetLanguage(Context context, String language) {
        setLanguage(context, language);
    }

    /** The language chosen on the public (signed-out) content screen; the app's one until then. */
    public static String getPublicLanguage(Context context) {
        return preferences(context).getString(KEY_PUBLIC_LANGUAGE, getLanguage(context));
    }

    public static void setPublicLanguage(Context context, String language) {
        apply(context, edit(context).putString(KEY_PUBLIC_LANGUAGE, language));
    }

    /* ---------------------------------------------------------------- user and sign-in */

    public static String getAccessToken(Context context) {
        return preferences(context).getString(KEY_ACCESS_TOKEN, null);
    }

    public static String getRefreshToken(Context context) {
        return preferences(context).getString(KEY_REFRESH_TOKEN, null);
    }

    public static boolean isUserLoggedIn(Context context) {
        return getBoolean(context, KEY_LOGGED_IN);
    }

    /** Whether the tenant key entered at the start was accepted. */
    public static boolean isKeyValid(Context context) {
        return getBoolean(context, KEY_VALID_APP_KEY);
    }

    /** The tenant key of an earlier install, which the migration exchanges for a new token. */
    public static String getLegacyKey(Context context) {
        return preferences(context).getString(KEY_LEGACY_APP_KEY, appKey);
    }

    public static boolean isLoggedOut(Context context) {
        return getBoolean(context, KEY_LOGGED_OUT);
    }

    public static void setLoggedOut(Context context, boolean loggedOut) {
        apply(context, edit(context).putBoolean(KEY_LOGGED_OUT, loggedOut));
    }

    /**
     * Stores the signed-in user as JSON, with its id, marks the user signed in and clears the
     * signed-out mark.
     */
    public static void saveUserData(Context context, UserData userData) {
        if (userData == null) {
            return;
        }
        Integer userKey = userData.getUserId();
        int id = userKey != null && userKey != 0 ? userKey : userData.getId();
        // sign-in fills only id; the chat reads the signed-in user's id as userId
        userData.setUserId(id);
        apply(context, edit(context)
                .putString(KEY_USER_DATA, new Gson().toJson(userData))
                .putInt(KEY_USER_ID, id)
                .putBoolean(KEY_LOGGED_IN, true)
                .putBoolean(KEY_LOGGED_OUT, false));
        userId = id;
        mirror(KEY_LOGGED_IN, true);
    }

    public static void saveUser(Context context, UserData userData) {
        saveUserData(context, userData);
    }

    /** The signed-in user as last saved, null when no one is signed in. */
    public static UserData getUserData(Context context) {
        return fromJson(preferences(context).getString(KEY_USER_DATA, null), UserData.class);
    }

    public static UserData getUser(Context context) {
        return getUserData(context);
    }

    public static UserData getLoggedInUser(Context context) {
        return getUserData(context);
    }

    public static UserData getUserPreferencesNew(Context context) {
        return getUserData(context);
    }

    /** The signed-in user's id, -1 when no one is signed in. */
    public static int getUserId(Context context) {
        return preferences(context).getInt(KEY_USER_ID, -1);
    }

    public static int getUserId() {
        return getUserId(appContext);
    }

    public static int getCurrentUserId(Context context) {
        return getUserId(context);
    }

    public static int getCurrentUserId() {
        return getUserId(appContext);
    }

    public static int getLoggedInUserId(Context context) {
        return getUserId(context);
    }

    public static int getLoggedInUserId() {
        return getUserId(appContext);
    }

    public static int getStoredUserId(Context context) {
        return getUserId(context);
    }

    /** The user whose profile the drawer shows: the signed-in user, -1 when none. */
    public static int getSelectedUserId(Context context) {
        return getUserId(context);
    }

    /** Signs out: drops the tokens, the user and the session flags, keeps tenant and language. */
    public static void clearSession(Context context) {
        apply(context, edit(context)
                .remove(KEY_ACCESS_TOKEN)
                .remove(KEY_REFRESH_TOKEN)
                .remove(KEY_ACCESS_TOKEN_EXPIRY)
                .remove(KEY_USER_SUB)
                .remove(KEY_IS_ADMIN)
                .remove(KEY_LOGGED_IN)
                .remove(KEY_USER_DATA)
                .remove(KEY_USER_ID)
                .remove(KEY_SELECTED_USER_ID));
        mirror(KEY_ACCESS_TOKEN, null);
        mirror(KEY_REFRESH_TOKEN, null);
        mirror(KEY_USER_SUB, null);
        mirror(KEY_IS_ADMIN, false);
        mirror(KEY_LOGGED_IN, false);
        accessTokenExpiry = 0L;
        userId = -1;
        sessionActive = false;
        sessionStarted = false;
    }

    /** Empties the whole file. */
    public static void clearAll(Context context) {
        apply(context, edit(context).clear());
        reload(context);
    }

    public static void clearDynamicOptions(Context context) {
        remove(context, KEY_DYNAMIC_OPTIONS);
    }

    public static void clearDynamicHub(Context context) {
        remove(context, KEY_DYNAMIC_HUB);
    }

    public static void clearDynamicMenu(Context context) {
        remove(context, KEY_DYNAMIC_MENU);
    }

    public static void clearDynamicStyle(Context context) {
        remove(context, KEY_DYNAMIC_STYLE);
    }

    /* ---------------------------------------------------------------- tenant, hub and style */

    /** Persists apiDomain, chatDomain, tenantSubdomain, tenantOverride and loginUrl as they stand. */
    public static void saveDomain(Context context) {
        SharedPreferences.Editor editor = edit(context);
        putNullable(editor, KEY_API_DOMAIN, apiDomain);
        putNullable(editor, KEY_CHAT_DOMAIN, chatDomain);
        putNullable(editor, KEY_TENANT_SUBDOMAIN, tenantSubdomain);
        putNullable(editor, KEY_TENANT_OVERRIDE, tenantOverride);
        putNullable(editor, KEY_LOGIN_URL, loginUrl);
        apply(context, editor);
    }

    /** Persists the chosen apiHost and chatHost. */
    public static void saveConfig(Context context) {
        SharedPreferences.Editor editor = edit(context);
        putNullable(editor, KEY_API_HOST, apiHost);
        putNullable(editor, KEY_CHAT_HOST, chatHost);
        apply(context, editor);
    }

    /** Stores the hub as JSON under the key that the hub checks read. */
    public static void saveHub(Context context, AppHub appHub) {
        putString(context, KEY_DYNAMIC_HUB, appHub == null ? null : new Gson().toJson(appHub));
    }

    /** The hub as last saved, null when none is. */
    public static AppHub getAppHub(Context context) {
        return fromJson(getString(context, KEY_DYNAMIC_HUB), AppHub.class);
    }

    /** The theme colours, a JSON object of colour names to "#rrggbb" values, or "". */
    public static void saveColorStyles(Context context, String colorStylesJson) {
        putString(context, KEY_COLOR_STYLES, colorStylesJson);
    }

    public static String getColorStyles(Context context) {
        return getString(context, KEY_COLOR_STYLES);
    }

    public static String getBackgroundImageUrl(Context context) {
        return getString(context, KEY_BACKGROUND_IMAGE);
    }

    public static String getLogoUrl(Context context) {
        return getBackgroundImageUrl(context);
    }

    public static String getGreetingImage(Context context) {
        return getBackgroundImageUrl(context);
    }

    /** The social channel names by id. */
    public static HashMap<Integer, String> getChannelMap(Context context) {
        HashMap<Integer, String> map = fromJson(getString(context, KEY_CHANNEL_MAP),
                new TypeToken<HashMap<Integer, String>>() {
                }.getType());
        return map != null ? map : new HashMap<Integer, String>();
    }

    public static void saveChannelMap(HashMap<Integer, String> channelMap, Context context) {
        putString(context, KEY_CHANNEL_MAP, channelMap == null ? null : new Gson().toJson(channelMap));
    }

    /** The last update check's answer, kept for when the next check fails. */
    public static void saveAppUpdateData(AppUpdateData data) {
        putString(appContext, KEY_APP_UPDATE, data == null ? null : new Gson().toJson(data));
    }

    public static AppUpdateData getSavedAppUpdateData() {
        return fromJson(getString(appContext, KEY_APP_UPDATE), AppUpdateData.class);
    }

    /* ---------------------------------------------------------------- device and push */

    @SuppressLint("HardwareIds")
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id != null ? id : "";
    }

    public static int getAppVersionCode(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    /** Saves the push token taken from fcmToken. */
    public static void savePreferences(Context context) {
        deviceToken = fcmToken;
        SharedPreferences.Editor editor = edit(context);
        putNullable(editor, KEY_PUSH_TOKEN, fcmToken);
        apply(context, editor);
    }

    /** Saves the push token taken from deviceToken. */
    public static void saveSettings(Context context) {
        fcmToken = deviceToken;
        savePreferences(context);
    }

    /** The Android notification permission state last seen (LocaleHelper.PERMIT_NOTIFICATION_*). */
    public static int getNotificationStatus(Context context) {
        return preferences(context).getInt(KEY_NOTIFICATION_STATUS, -1);
    }

    public static void setNotificationStatus(Context context, int status) {
        apply(context, edit(context).putInt(KEY_NOTIFICATION_STATUS, status));
    }

    /** The notification id of a chat room's notification, -1 when none was posted. */
    public static Double getRoomNotificationId(Context context, String roomId) {
        return (double) preferences(context).getInt(KEY_ROOM_NOTIFICATION + roomId, -1);
    }

    public static void setRoomNotificationId(Context context, String roomId, int id) {
        apply(context, edit(context).putInt(KEY_ROOM_NOTIFICATION + roomId, id));
    }

    public static Double getNotificationId(Context context, String roomId) {
        return getRoomNotificationId(context, roomId);
    }

    public static Double getGroupIdForMessage(Context context, String roomId) {
        return getRoomNotificationId(context, roomId);
    }

    /** The id of a room's summary notification, -1 when none was posted. */
    public static Double getSummaryNotificationId(Context context, String roomId) {
        return (double) preferences(context).getInt(KEY_SUMMARY_NOTIFICATION + roomId, -1);
    }

    public static void saveSummaryNotificationId(Context context, String roomId, int id) {
        apply(context, edit(context).putInt(KEY_SUMMARY_NOTIFICATION + roomId, id));
    }

    /* ---------------------------------------------------------------- app open and session */

    /** Marks the process gone to the background (true) or back (false). */
    public static void setAppExited(Context context, boolean exited) {
        apply(context, edit(context).putBoolean(KEY_APP_EXITED, exited));
    }

    public static boolean isAppExited(Context context) {
        return getBoolean(context, KEY_APP_EXITED);
    }

    /** The app came to the foreground: its time is stored and an app-open report is due. */
    public static void recordAppOpen(Context context) {
        isAppInForeground = true;
        isAppInBackground = false;
        apply(context, edit(context)
                .putLong(KEY_APP_OPEN_TIME, System.currentTimeMillis())
                .putBoolean(KEY_APP_OPEN_PENDING, true));
    }

    public static void recordAppExit(Context context) {
        isAppInForeground = false;
        isAppInBackground = true;
    }

    public static long getAppOpenTime(Context context) {
        return preferences(context).getLong(KEY_APP_OPEN_TIME, 0L);
    }

    public static boolean isAppOpenPending(Context context) {
        return getBoolean(context, KEY_APP_OPEN_PENDING);
    }

    public static void setAppOpenPending(Context context, boolean pending) {
        apply(context, edit(context).putBoolean(KEY_APP_OPEN_PENDING, pending));
    }

    public static boolean isAppInForeground(Context context) {
        return isAppInForeground;
    }

    /** A new session id for each stay in the foreground. */
    public static void startSession(Context context) {
        sessionId = UUID.randomUUID().toString();
        sessionActive = true;
    }

    public static void endSession(Context context) {
        sessionActive = false;
    }

    public static String getSessionId() {
        if (sessionId == null) {
            sessionId = UUID.randomUUID().toString();
        }
        return sessionId;
    }

    /** The session id that the dashboard's app-open report carries. */
    public static String newAppOpenSession(Context context) {
        startSession(context);
        return sessionId;
    }

    public static void incrementAppOpenCount(Context context) {
        SharedPreferences preferences = preferences(context);
        apply(context, preferences.edit().putInt(KEY_APP_OPEN_COUNT, preferences.getInt(KEY_APP_OPEN_COUNT, 0) + 1));
    }

    public static void incrementNotificationPromptCount(Context context) {
        SharedPreferences preferences = preferences(context);
        apply(context, preferences.edit().putInt(KEY_NOTIFICATION_PROMPT_COUNT,
                preferences.getInt(KEY_NOTIFICATION_PROMPT_COUNT, 0) + 1));
    }

    /** Seconds since 1970 of the last greeting, 0 when none was shown. */
    public static long getLastGreetingTime(Context context) {
        return preferences(context).getLong(KEY_LAST_GREETING_TIME, 0L);
    }

    public static void setGreetingShown(Context context) {
        apply(context, edit(context).putLong(KEY_LAST_GREETING_TIME, System.currentTimeMillis() / 1000));
    }

    /** A greeting's text is shown when none was shown in the last two minutes. */
    public static boolean shouldShowGreetingText(Context context) {
        return Math.abs(System.currentTimeMillis() / 1000 - getLastGreetingTime(context)) > 120;
    }

    /** The time zone id that was last sent to the server. */
    public static String getStoredSetting(Context context) {
        return preferences(context).getString(KEY_TIME_ZONE, "");
    }

    /** The Android release this phone runs, as the device details sent with a display request name it. */
    public static String osVersion = android.os.Build.VERSION.RELEASE;

    /** The tenant (hub sub-domain) of the accepted key; the public pages send it as their tenant. */
    public static String getTenantName(Context context) {
        return preferences(context).getString(KEY_TENANT_SUBDOMAIN, tenantSubdomain);
    }

    /** Stores the key accepted at the start (appKey), which the migration later sends again. */
    public static void setAppKey(Context context, String key) {
        appKey = key;
        apply(context, edit(context).putString(KEY_APP_KEY, key));
    }

    /** The app settings stored as JSON under "app_config"; the defaults when none are stored. */
    public static com.cybenex.base.model.AppConfig getConfig(Context context) {
        com.cybenex.base.model.AppConfig config = fromJson(getString(context, "app_config"), com.cybenex.base.model.AppConfig.class);
        return config != null ? config : new com.cybenex.base.model.AppConfig();
    }
}
