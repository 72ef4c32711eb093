package locale;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Build;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.util.Base64;
import android.util.TypedValue;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.cybenex.R;
import com.cybenex.base.ShareIntentData;
import com.cybenex.content.new_models.Content;
import com.cybenex.hechat.new_models.MessageHistory;
import com.cybenex.preferences.NewPreferenceHelper;
import com.cybenex.util.Utilities;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import app.helpers.StringIds;
import loader.LoaderHelper;
import retrofit2.HttpException;
import retrofit2.Response;

/**
 * Static helpers for the app's language and for small shared screen actions: locale, network
 * state, keyboard, dialogs, phone and e-mail links, cache encoding.
 */
public final class LocaleHelper {

    /** Values stored by NewPreferenceHelper.setNotificationStatus. */
    public static final int PERMIT_NOTIFICATION_GRANTED = 1;
    public static final int PERMIT_NOTIFICATION_NOT_GRANTED = 0;

    /**
     * Chat messages whose notification is showing, by room, until the user opens them. The
     * notification code knows the one map under three names.
     */
    public static final HashMap<Object, ArrayList<MessageHistory>> historyByRoom = new HashMap<>();
    public static final HashMap<Object, ArrayList<MessageHistory>> pendingMessages = historyByRoom;
    public static final HashMap<Object, ArrayList<MessageHistory>> notificationCache = historyByRoom;

    private static final String KEY_CURRENT_VERSION = "current_app_version";
    private static final String KEY_LANGUAGE_CHANGED = "is_language_changed";

    private LocaleHelper() {
    }

    /** Positive and negative answers of a two-button dialog; an answer not handled does nothing. */
    public interface DialogCallback {
        default void onPositive() {
        }

        default void onNegative() {
        }
    }

    /** Confirm or decline of a confirmation dialog; declining only closes it unless handled. */
    public interface ConfirmationListener {
        void onConfirm();

        default void onCancel() {
        }
    }

    /** A screen that shows LocaleHelper's message dialogs about itself. */
    public interface DialogActionListener {
        /** The dialog's only or negative button was pressed, or the dialog was cancelled. */
        void onDialogCancelled();

        /** The dialog's positive button was pressed: a screen opened on its own closes. */
        void finishIfStandalone();
    }

    /** Asks for the permission a language-dependent action needs. */
    public interface LocaleListener {
        void onPermissionRequest();

        void onPermissionCancel();
    }

    /** A screen that must ask for a permission before it goes on. */
    public interface PermissionListener {
        void onPermissionRequired();
    }

    /* ---------------------------------------------------------------- locale */

    /** Locale of a code such as "en", "zh-CN" or "zh-TW" ("zh" alone is zh_CN). */
    private static Locale toLocale(String language) {
        if (TextUtils.isEmpty(language)) {
            return Locale.getDefault();
        }
        if (language.equalsIgnoreCase("zh") || language.equalsIgnoreCase("zh-CN")) {
            return new Locale("zh", "CN");
        }
        if (language.equalsIgnoreCase("zh-TW")) {
            return new Locale("zh", "TW");
        }
        String[] parts = language.split("[-_]");
        return parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(language);
    }

    /** Makes the language the default and the configuration of the context's resources. */
    @SuppressWarnings("deprecation")
    public static void setLocale(Context context, String language) {
        if (context == null) {
            return;
        }
        Locale locale = toLocale(language);
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        configuration.setLayoutDirection(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        Context application = context.getApplicationContext();
        if (application != null && application != context) {
            Resources appResources = application.getResources();
            appResources.updateConfiguration(configuration, appResources.getDisplayMetrics());
        }
        NewPreferenceHelper.locale = locale;
    }

    public static void applyLocale(Context context, String language) {
        setLocale(context, language);
    }

    /** Applies the stored language. */
    public static void applyLocale(Context context) {
        setLocale(context, NewPreferenceHelper.getLanguage(context));
    }

    public static void ensureLocale(Context context) {
        applyLocale(context);
    }

    public static void applyLanguage(Context context, String language) {
        setLocale(context, language);
    }

    public static void applyPreferences(Context context, String language) {
        setLocale(context, language);
    }

    public static void setLanguage(Context context, String language) {
        setLocale(context, language);
    }

    public static void setLanguageConfig(Context context, String language) {
        setLocale(context, language);
    }

    /** Back to the default language, stored and applied. */
    public static void resetLocale(Context context) {
        NewPreferenceHelper.setDefaultLanguage(context, NewPreferenceHelper.DEFAULT_LANGUAGE);
        setLocale(context, NewPreferenceHelper.DEFAULT_LANGUAGE);
    }

    /** Marks that the user picked another language. */
    public static void setLanguageChanged(Context context, boolean changed) {
        NewPreferenceHelper.putBoolean(context, KEY_LANGUAGE_CHANGED, changed);
    }

    /* ---------------------------------------------------------------- app version */

    /** True when the stored version name differs from the installed one (not on a fresh install). */
    public static boolean isAppUpdated(Context context) {
        String stored = NewPreferenceHelper.getString(context, KEY_CURRENT_VERSION);
        return !TextUtils.isEmpty(stored) && !stored.equals(versionName(context));
    }

    public static void saveCurrentVersion(Context context) {
        NewPreferenceHelper.putString(context, KEY_CURRENT_VERSION, versionName(context));
    }

    /** An install that still holds a key of the earlier app is migrated before anything else. */
    public static boolean isMigrationRequired(Context context) {
        return !NewPreferenceHelper.isUserLoggedIn(context)
                && !TextUtils.isEmpty(NewPreferenceHelper.getLegacyKey(context));
    }

    private static String versionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** The launcher activity's class name. */
    public static String getLauncherClassName(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent != null && intent.getComponent() != null) {
            return intent.getComponent().getClassName();
        }
        return "";
    }

    public static String getMainActivityName(Context context) {
        return getLauncherClassName(context);
    }

    /* ---------------------------------------------------------------- tab and toolbar titles */

    /** The content (home) tab's title. */
    public static String getHomeTabTitle(Context context) {
        return context.getString(R.string.menu_title_content);
    }

    public static String getToolbarTitle(Context context) {
        return getHomeTabTitle(context);
    }

    /** The social feed tab's title. */
    public static String getFeedTabTitle(Context context) {
        return context.getString(StringIds.social);
    }

    public static String getLoggedInUser(Context context) {
        return getFeedTabTitle(context);
    }

    /** The recognition tab's title. */
    public static String getRecognitionTabTitle(Context context) {
        return context.getString(StringIds.recognition);
    }

    public static String getDefaultTitle(Context context) {
        return getRecognitionTabTitle(context);
    }

    /* ---------------------------------------------------------------- network */

    public static boolean isNetworkAvailable(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkCapabilities capabilities = manager.getNetworkCapabilities(manager.getActiveNetwork());
        return capabilities != null && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    }

    public static boolean isNetworkConnected(Context context) {
        return isNetworkAvailable(context);
    }

    public static boolean isOnline(Context context) {
        return isNetworkAvailable(context);
    }

    public static boolean isConnected(Context context) {
        return isNetworkAvailable(context);
    }

    /** Whether the user lets the app post notifications. */
    public static boolean isGrantedFCMNotificationPermission(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                && ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS)
                != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /* ---------------------------------------------------------------- keyboard, sizes, text */

    public static void hideKeyboard(Activity activity) {
        if (activity != null) {
            Utilities.hideSoftKeyboard(activity);
        }
    }

    public static int toPixels(int dp, Context context) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    /** The size in bytes of the file at the path, 0 when there is none. */
    public static long getFileSize(String path) {
        if (TextUtils.isEmpty(path)) {
            return 0L;
        }
        if (path.startsWith("file://")) {
            path = Uri.parse(path).getPath();
        }
        File file = new File(path);
        return file.isFile() ? file.length() : 0L;
    }

    /** A button or label text with its first letter upper-case, e.g. "ok" gives "Ok". */
    public static String formatLabel(String label) {
        return Utilities.capitalizeFirstCharacter(label == null ? null : label.trim());
    }

    public static String translate(String label) {
        return formatLabel(label);
    }

    /** A person's name in title case, e.g. "ANN lee" gives "Ann Lee". */
    public static String formatName(String name) {
        return Utilities.toTitleCase(name == null ? null : name.trim());
    }

    /**
     * Shows the text's length in the counter, keeping the counter's "/limit" part, e.g. "12/160".
     */
    public static void updateLengthText(Context context, String text, TextView lengthText) {
        if (lengthText == null) {
            return;
        }
        int length = text == null ? 0 : text.length();
        CharSequence current = lengthText.getText();
        int slash = current == null ? -1 : current.toString().indexOf('/');
        lengthText.setText(slash >= 0 ? length + current.toString().substring(slash) : String.valueOf(length));
    }

    public static void updateCharacterCount(Context context, String text, TextView lengthText) {
        updateLengthText(context, text, lengthText);
    }

    /** Cached JSON is stored Base64 encoded. */
    public static String encode(String text) {
        if (text == null) {
            return null;
        }
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public static String decode(String encoded) {
        if (TextUtils.isEmpty(encoded)) {
            return encoded;
        }
        return new String(Base64.decode(encoded, Base64.NO_WRAP), StandardCharsets.UTF_8);
    }

    public static String encodeData(String text) {
        return encode(text);
    }

    public static String decodeData(String encoded) {
        return decode(encoded);
    }

    /** Web views that show the app's pages run their scripts and keep their storage. */
    public static void prepareWebView(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        Utilities.enableWebViewDebugging(webView);
    }

    /* ---------------------------------------------------------------- outside apps */

    public static void dialPhoneNumber(Context context, String phone) {
        if (!TextUtils.isEmpty(phone)) {
            start(context, new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone.trim())));
        }
    }

    public static void callPhone(Context context, String phone) {
        dialPhoneNumber(context, phone);
    }

    public static void openDialer(Context context, String phone) {
        dialPhoneNumber(context, phone);
    }

    public static void openPhone(Context context, String phone) {
        dialPhoneNumber(context, phone);
    }

    public static void sendEmail(Context context, String email) {
        if (!TextUtils.isEmpty(email)) {
            String address = email.trim();
            if (address.toLowerCase(Locale.ENGLISH).startsWith("mailto:")) {
                address = address.substring("mailto:".length());
            }
            start(context, new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address)));
        }
    }

    public static void openEmail(Context context, String email) {
        sendEmail(context, email);
    }

    /** Opens a link in the app that handles it, a browser for web pages. */
    public static void openInApp(Context context, String link) {
        if (!TextUtils.isEmpty(link)) {
            start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(Utilities.GetUrlForPreview(link))));
        }
    }

    /** Shows the address underlined; a tap opens it in the maps app. */
    public static void setAddressLink(TextView textView, final String address) {
        if (TextUtils.isEmpty(address)) {
            textView.setText("");
            textView.setOnClickListener(null);
            return;
        }
        SpannableString text = new SpannableString(address);
        text.setSpan(new UnderlineSpan(), 0, address.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(text);
        textView.setOnClickListener(v -> start(v.getContext(),
                new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(address)))));
    }

    private static void start(Context context, Intent intent) {
        if (context == null) {
            return;
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Utilities.Log(e);
        }
    }

    /* ---------------------------------------------------------------- toasts and dialogs */

    public static void showToast(Context context, String message) {
        if (context != null && !TextUtils.isEmpty(message)) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }

    /** A message with an OK button. */
    public static void showAlert(Context context, String title, String message) {
        showAlertDialog(context, title, message, context.getString(android.R.string.ok), "");
    }

    public static void showAlertDialog(Context context, String title, String message) {
        showAlert(context, title, message);
    }

    /** A message with up to two buttons that close it; an empty text leaves its button out. */
    public static void showAlertDialog(Context context, String title, String message, String positiveText,
                                       String negativeText) {
        AlertDialog dialog = builder(context, title, message).create();
        addButton(dialog, DialogInterface.BUTTON_POSITIVE, positiveText, null);
        addButton(dialog, DialogInterface.BUTTON_NEGATIVE, negativeText, null);
        show(context, dialog);
    }

    /** A two-button question; the answer goes to the callback. */
    public static void showDialog(Context context, final DialogCallback callback, String title, String message,
                                  String positiveText, String negativeText) {
        AlertDialog dialog = builder(context, title, message).create();
        addButton(dialog, DialogInterface.BUTTON_POSITIVE, positiveText, callback::onPositive);
        addButton(dialog, DialogInterface.BUTTON_NEGATIVE, negativeText, callback::onNegative);
        show(context, dialog);
    }

    /**
     * A message about the screen: the positive button lets a screen opened on its own close, the
     * negative one (and cancelling) only closes the dialog.
     */
    public static void showDialog(Context context, final DialogActionListener listener, String title,
                                  String message, String positiveText, String negativeText) {
        AlertDialog dialog = builder(context, title, message).create();
        addButton(dialog, DialogInterface.BUTTON_POSITIVE, positiveText, listener::finishIfStandalone);
        addButton(dialog, DialogInterface.BUTTON_NEGATIVE, negativeText, listener::onDialogCancelled);
        dialog.setOnCancelListener(d -> listener.onDialogCancelled());
        show(context, dialog);
    }

    public static void showConfirmDialog(Context context, DialogCallback callback, String title, String message,
                                         String positiveText, String negativeText) {
        showDialog(context, callback, title, message, positiveText, negativeText);
    }

    public static void showConfirmDialog(Context context, final ConfirmationListener listener, String title,
                                         String message, String positiveText, String negativeText) {
        AlertDialog dialog = builder(context, title, message).create();
        addButton(dialog, DialogInterface.BUTTON_POSITIVE, positiveText, listener::onConfirm);
        addButton(dialog, DialogInterface.BUTTON_NEGATIVE, negativeText, listener::onCancel);
        show(context, dialog);
    }

    /** A confirmation that cannot be cancelled by tapping outside, with buttons in the colour. */
    public static void showConfirmationDialog(Context context, final ConfirmationListener listener, String title,
                                              String message, String positiveText, String negativeText,
                                              final int buttonColor) {
        final AlertDialog dialog = builder(context, title, message).setCancelable(false).create();
        addButton(dialog, DialogInterface.BUTTON_POSITIVE, positiveText, listener::onConfirm);
        addButton(dialog, DialogInterface.BUTTON_NEGATIVE, negativeText, listener::onCancel);
        dialog.setOnShowListener(d -> {
            if (dialog.getButton(DialogInterface.BUTTON_POSITIVE) != null) {
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(buttonColor);
            }
            if (dialog.getButton(DialogInterface.BUTTON_NEGATIVE) != null) {
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(buttonColor);
            }
        });
        show(context, dialog);
    }

    private static AlertDialog.Builder builder(Context context, String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        return builder.setMessage(message);
    }

    private static void addButton(AlertDialog dialog, int which, String text, final Runnable action) {
        if (!TextUtils.isEmpty(text)) {
            dialog.setButton(which, text, (d, w) -> {
                d.dismiss();
                if (action != null) {
                    action.run();
                }
            });
        }
    }

    private static void show(Context context, AlertDialog dialog) {
        if (context instanceof Activity && (((Activity) context).isFinishing() || ((Activity) context).isDestroyed())) {
            return;
        }
        dialog.show();
    }

    /** Shows the activity's blocking loader. */
    public static void showLoader(LoaderHelper loaderHelper, Activity activity) {
        if (loaderHelper != null && activity != null && !activity.isFinishing()) {
            loaderHelper.show();
        }
    }

    public static void hideLoader(LoaderHelper loaderHelper, Activity activity) {
        if (loaderHelper != null) {
            loaderHelper.hide();
        }
    }

    /**
     * Opens the signed-in user's home (the dashboard), handing on what was shared into the app and
     * whether this is the user's first sign-in.
     */
    public static void openHomeScreen(Activity activity, ShareIntentData shareIntentData, boolean isFirstLogin) {
        Intent intent = new Intent().setClassName(activity, "com.cybenex.dashboard.activities.DashboardActivity");
        intent.putExtra("is_first_login", isFirstLogin);
        if (shareIntentData != null) {
            intent.putExtra("extra_param_result_key", shareIntentData);
        }
        activity.startActivity(intent);
    }

    public static void launchHome(Activity activity, ShareIntentData shareIntentData, boolean isFirstLogin) {
        openHomeScreen(activity, shareIntentData, isFirstLogin);
    }

    public static void launchHome(Activity activity, boolean isFirstLogin, ShareIntentData shareIntentData) {
        openHomeScreen(activity, shareIntentData, isFirstLogin);
    }

    /* ---------------------------------------------------------------- content permissions */

    /** Whether the user may comment on the content. */
    public static boolean canComment(Content content) {
        return content != null && content.getPermissions() != null && content.getPermissions().canComment();
    }

    /** Whether the user may see the content's comments. */
    public static boolean canViewComments(Content content) {
        return content != null && content.getPermissions() != null && content.getPermissions().canViewComments();
    }

    public static boolean canViewComment(Content content) {
        return canViewComments(content);
    }

    /* ---------------------------------------------------------------- pending chat notifications */

    /** Adds a message to its room's notification. */
    public static synchronized void addPendingMessage(MessageHistory message) {
        if (message == null) {
            return;
        }
        ArrayList<MessageHistory> roomMessages = historyByRoom.get(message.getRoomId());
        if (roomMessages == null) {
            roomMessages = new ArrayList<>();
            historyByRoom.put(message.getRoomId(), roomMessages);
        }
        roomMessages.add(message);
    }

    public static void cacheHistory(MessageHistory message) {
        addPendingMessage(message);
    }

    /* ---------------------------------------------------------------- error texts */

    /**
     * Title and message for a failed request: {title, message, message}; an error body's
     * "errorCode" takes the title's place (the display pairing dialog compares index 0 with its
     * code 105 and reads the message at index 2). No connection gives the
     * no-internet texts, a 502/504 the gateway-timeout message, a 503 the maintenance texts, any
     * other HTTP error the server's "message" (else "something went wrong").
     */
    public static String[] getErrorMessages(Context context, Throwable throwable) {
        String[] texts = titleAndMessage(context, throwable);
        return new String[]{texts[0], texts[1], texts[1]};
    }

    private static String[] titleAndMessage(Context context, Throwable throwable) {
        if (throwable instanceof HttpException) {
            int code = ((HttpException) throwable).code();
            if (code == 502 || code == 504) {
                return new String[]{context.getString(StringIds.error),
                        context.getString(StringIds.HE_BAD_GATEWAY_TIMEOUT_ERROR_MESSAGE)};
            }
            if (code == 503) {
                return new String[]{context.getString(StringIds.server_maintenance),
                        context.getString(StringIds.HE_BAD_GATEWAY_UNAVAILABLE_ERROR_MESSAGE)};
            }
            String[] server = serverTexts((HttpException) throwable);
            return new String[]{server[0] != null ? server[0] : context.getString(StringIds.error),
                    TextUtils.isEmpty(server[1]) ? context.getString(StringIds.something_went_wrong) : server[1]};
        }
        if (throwable instanceof IOException) {
            return new String[]{context.getString(StringIds.no_internet),
                    context.getString(StringIds.HE_CONNECTION_ERROR_MESSAGE)};
        }
        return new String[]{context.getString(StringIds.error), context.getString(StringIds.something_went_wrong)};
    }

    public static String[] getErrorStrings(Context context, Throwable throwable) {
        return getErrorMessages(context, throwable);
    }

    public static String[] parseError(Context context, Throwable throwable) {
        return getErrorMessages(context, throwable);
    }

    public static String[] extractErrorMessages(Context context, Throwable throwable) {
        return getErrorMessages(context, throwable);
    }

    /** The "errorCode" and the "message" (or "error") of an error body such as {"message": "Not allowed"}; null where absent. */
    private static String[] serverTexts(HttpException exception) {
        String[] texts = new String[2];
        try {
            Response<?> response = exception.response();
            if (response == null || response.errorBody() == null) {
                return texts;
            }
            // read from a copy of the buffered body, so a second call on the same error finds it too
            okio.BufferedSource source = response.errorBody().source();
            source.request(Long.MAX_VALUE);
            JsonElement body = JsonParser.parseString(source.getBuffer().clone().readUtf8());
            if (body.isJsonObject()) {
                JsonObject object = body.getAsJsonObject();
                if (object.has("errorCode") && object.get("errorCode").isJsonPrimitive()) {
                    texts[0] = object.get("errorCode").getAsString();
                }
                for (String name : new String[]{"error", "message"}) {
                    if (object.has(name) && object.get(name).isJsonPrimitive()) {
                        texts[1] = object.get(name).getAsString();
                    }
                }
            }
        } catch (Exception e) {
            Utilities.Log(e);
        }
        return texts;
    }

    /** The milestone feed's fixed campaign options, before the hub's campaigns: all of them (id 0, the default, as the feed's reset sets it). */
    public static java.util.ArrayList<com.cybenex.dashboard.newmodels.Sort> getDefaultSortList(Context context) {
        java.util.ArrayList<com.cybenex.dashboard.newmodels.Sort> sorts = new java.util.ArrayList<>();
        int[] names = {com.cybenex.R.string.milestone_filter_all};
        for (int i = 0; i < names.length; i++) {
            com.cybenex.dashboard.newmodels.Sort sort = new com.cybenex.dashboard.newmodels.Sort();
            sort.setId(i);
            sort.setSortType(i + 1);
            sort.setName(context.getString(names[i]));
            sort.setDefault(i == 0);
            sort.setSelected(i == 0);
            sorts.add(sort);
        }
        return sorts;
    }

    /** Titles of the dashboard's other bottom tabs. */
    public static String getChatTabTitle(Context context) {
        return context.getString(com.cybenex.R.string.tab_chat);
    }

    public static String getAiBotTabTitle(Context context) {
        return context.getString(com.cybenex.R.string.tab_ai_bot);
    }

    public static String getNotificationTabTitle(Context context) {
        return context.getString(com.cybenex.R.string.tab_notifications);
    }

    /**
     * The social feed's sort option of the given type (1 to 3), named from social_feed_sort_names.
     */
    public static com.cybenex.dashboard.newmodels.Sort getSort(Context context, int type) {
        com.cybenex.dashboard.newmodels.Sort sort = new com.cybenex.dashboard.newmodels.Sort();
        sort.setSortType(type);
        sort.setName(context.getResources().getStringArray(R.array.social_feed_sort_names)[type - 1]);
        return sort;
    }

    /** A location's address for display; "" when it has none. */
    public static String getAddress(com.cybenex.location.new_models.Location location) {
        return location == null || location.getAddress() == null ? "" : location.getAddress().trim();
    }

    /** Whether the content tab's search sends only its text (FeatureFlags.contentSearchTextOnly). */
    public static boolean isFeatureEnabled(Context context) {
        return flags.FeatureFlags.contentSearchTextOnly;
    }

    /** The sorts of a document list: newest first (id 0, the default), then by name (id 1). */
    public static java.util.ArrayList<com.cybenex.dashboard.newmodels.Sort> getDocumentSort(Context context) {
        return documentOptions(context, new int[]{com.cybenex.R.string.sort_newest, com.cybenex.R.string.sort_name},
                new String[]{"newest", "name"}, 0);
    }

    /** The filters of a document list, sent by value: all (id 1, the default), folders, files. */
    public static java.util.ArrayList<com.cybenex.dashboard.newmodels.Sort> getDocumentFilter(Context context) {
        return documentOptions(context, new int[]{com.cybenex.R.string.document_filter_all,
                        com.cybenex.R.string.document_filter_folders, com.cybenex.R.string.document_filter_files},
                new String[]{"all", "folder", "file"}, 1);
    }

    private static java.util.ArrayList<com.cybenex.dashboard.newmodels.Sort> documentOptions(Context context, int[] names,
                                                                                            String[] values, int firstId) {
        java.util.ArrayList<com.cybenex.dashboard.newmodels.Sort> options = new java.util.ArrayList<>();
        for (int i = 0; i < names.length; i++) {
            com.cybenex.dashboard.newmodels.Sort option = new com.cybenex.dashboard.newmodels.Sort();
            option.setId(firstId + i);
            option.setName(context.getString(names[i]));
            option.setValue(values[i]);
            option.setDefault(i == 0);
            option.setSelected(i == 0);
            options.add(option);
        }
        return options;
    }
    /**
     * Whether the feeds use the unified feed (v2: GET unifiedfeed, polled as unifiedFeedV2) rather
     * than the content feed (GET feed/content). The hub carries no switch for it, so it is on.
     */
    public static boolean isNewFeedEnabled(Context context) {
        return true;
    }

    /**
     * The sorts the recognition feed offers in its sheet, by the feed sort types of getSort:
     * latest (3, the default) and popular (1). The id is what the feed and its poll send.
     */
    public static java.util.ArrayList<com.cybenex.dashboard.newmodels.Sort> getSortOptions(Context context) {
        java.util.ArrayList<com.cybenex.dashboard.newmodels.Sort> sorts = new java.util.ArrayList<>();
        for (int type : new int[]{3, 1}) {
            com.cybenex.dashboard.newmodels.Sort sort = getSort(context, type);
            sort.setId(type);
            sort.setLabel(sort.getName());
            sort.setSelected(type == 3);
            sort.setDefault(type == 3);
            sorts.add(sort);
        }
        return sorts;
    }

    /** The filters of the recognition feed; the hub names none, so the sheet offers "All" only. */
    public static java.util.ArrayList<com.cybenex.dashboard.newmodels.Sort> getFilterOptions(Context context) {
        return new java.util.ArrayList<>();
    }

    /** Whether lists keep an offline copy of their first page; the hub has no switch for it, so they do. */
    public static boolean isCacheEnabled(Context context) {
        return true;
    }

    /**
     * The time frames the milestone feed filters by (its "filter" parameter): all of them
     * (MilestoneFilter.ALL, the default) or today's and the upcoming ones (TODAY_UPCOMING). The
     * milestone type does not change them.
     */
    public static java.util.ArrayList<com.cybenex.dashboard.newmodels.Sort> getMilestoneFilters(Context context, int milestoneType) {
        java.util.ArrayList<com.cybenex.dashboard.newmodels.Sort> filters = new java.util.ArrayList<>();
        int[] names = {com.cybenex.R.string.milestone_filter_all, com.cybenex.R.string.milestone_filter_upcoming};
        int[] ids = {0, 1}; // DeepLinkHelper.MilestoneFilter ALL and TODAY_UPCOMING
        for (int i = 0; i < names.length; i++) {
            com.cybenex.dashboard.newmodels.Sort filter = new com.cybenex.dashboard.newmodels.Sort();
            filter.setId(ids[i]);
            filter.setName(context.getString(names[i]));
            filter.setLabel(context.getString(names[i]));
            filter.setDefault(i == 0);
            filters.add(filter);
        }
        return filters;
    }

    /** The visibilities the milestone feed filters by; the hub names none, so there are none. */
    public static java.util.ArrayList<com.cybenex.dashboard.newmodels.Sort> getVisibilityOptions(Context context) {
        return new java.util.ArrayList<>();
    }
}
