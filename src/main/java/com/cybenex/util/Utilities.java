package com.cybenex.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.graphics.ColorUtils;

import com.cybenex.R;
import com.cybenex.content.new_models.Content;
import com.cybenex.dragtodismiss.MediaData;
import com.cybenex.hemediapicker.album.provider.CameraFileProvider;

import com.cybenex.preferences.NewPreferenceHelper;
import com.cybenex.settings.models.AddressModel;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import app.helpers.StringIds;
import theme.ThemeUtils;

/**
 * Static helpers shared across the app: logging, names, sizes, dates, file URLs and a few
 * screen actions.
 */
public final class Utilities {

    private static final String TAG = "Utilities";
    /** The server's UTC timestamp format, e.g. 2024-05-01T10:15:30.000Z. */
    private static final String UTC_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
    /** The primary colour of the app's default (unbranded) gray theme. */
    public static final int DEFAULT_GRAY_COLOR = Color.parseColor("#757575");

    private Utilities() {
    }

    /* ---------------------------------------------------------------- logging */

    public static void Log(Throwable throwable) {
        if (throwable != null) {
            Log.e(TAG, String.valueOf(throwable.getMessage()), throwable);
        }
    }

    public static void Log(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    public static void e(String tag, String message) {
        Log.e(String.valueOf(tag), String.valueOf(message));
    }

    public static void d(String tag, String message) {
        Log.d(String.valueOf(tag), String.valueOf(message));
    }

    public static void i(String tag, String message) {
        Log.i(String.valueOf(tag), String.valueOf(message));
    }

    public static void v(String tag, String message) {
        Log.v(String.valueOf(tag), String.valueOf(message));
    }

    public static void w(String tag, String message) {
        Log.w(String.valueOf(tag), String.valueOf(message));
    }

    public static void log(String tag, String message) {
        d(tag, message);
    }

    public static void logDebug(String tag, String message) {
        d(tag, message);
    }

    public static void debug(String tag, String message) {
        d(tag, message);
    }

    public static void printLog(String tag, String message) {
        d(tag, message);
    }

    public static void logInfo(String tag, String message) {
        i(tag, message);
    }

    public static void logError(String tag, String message) {
        e(tag, message);
    }

    public static void logVerbose(String tag, String message) {
        v(tag, message);
    }

    public static void logWarning(String tag, String message) {
        w(tag, message);
    }

    /** Chat and notification trace, under one tag so that the flow can be followed. */
    public static void chatLog(String tag, String message) {
        Log.d("ChatLog", tag + ": " + message);
    }

    /** Chat history trace. */
    public static void appendLog(String text) {
        Log.d("ChatHistory", String.valueOf(text));
    }

    /* ---------------------------------------------------------------- names */

    /** "First Last"; either part may be null or empty, e.g. ("Ann", "") gives "Ann". */
    public static String getUserName(String firstName, String lastName) {
        String first = firstName == null ? "" : firstName.trim();
        String last = lastName == null ? "" : lastName.trim();
        if (first.isEmpty()) {
            return last;
        }
        if (last.isEmpty()) {
            return first;
        }
        return first + " " + last;
    }

    /** The first non-empty of the two first names, then the last name. */
    public static String getUserName(String firstName, String alternateFirstName, String lastName) {
        return getUserName(TextUtils.isEmpty(firstName) ? alternateFirstName : firstName, lastName);
    }

    /** The full name that a profile image shows initials for. */
    public static String getName(String firstName, String lastName) {
        return getUserName(firstName, lastName);
    }

    /** "First L." from first and last name, e.g. ("Ann", "Lee") gives "Ann L.". */
    public static String getNameWithLastInitials(String firstName, String lastName) {
        String first = firstName == null ? "" : firstName.trim();
        if (TextUtils.isEmpty(lastName) || lastName.trim().isEmpty()) {
            return first;
        }
        String initial = lastName.trim().substring(0, 1).toUpperCase(Locale.getDefault()) + ".";
        return first.isEmpty() ? initial : first + " " + initial;
    }

    /** Upper-cases the first letter of each word and lower-cases the rest. */
    public static String toTitleCase(String text) {
        if (TextUtils.isEmpty(text)) {
            return text;
        }
        StringBuilder builder = new StringBuilder(text.length());
        boolean startOfWord = true;
        for (char c : text.toCharArray()) {
            if (Character.isWhitespace(c)) {
                startOfWord = true;
                builder.append(c);
            } else if (startOfWord) {
                builder.append(Character.toTitleCase(c));
                startOfWord = false;
            } else {
                builder.append(Character.toLowerCase(c));
            }
        }
        return builder.toString();
    }

    public static String capitalizeFirstCharacter(String text) {
        if (TextUtils.isEmpty(text)) {
            return text;
        }
        return text.substring(0, 1).toUpperCase(Locale.getDefault()) + text.substring(1);
    }

    /** e.g. (5, "Anniversary") gives "5th Anniversary". */
    public static String getAnniversaryString(int years, String label) {
        String suffix;
        if (years % 100 >= 11 && years % 100 <= 13) {
            suffix = "th";
        } else if (years % 10 == 1) {
            suffix = "st";
        } else if (years % 10 == 2) {
            suffix = "nd";
        } else if (years % 10 == 3) {
            suffix = "rd";
        } else {
            suffix = "th";
        }
        return years + suffix + " " + label;
    }

    /** The address held by an address attribute's JSON value. */
    public static AddressModel getAddressModel(JsonObject json) {
        return json == null ? null : new Gson().fromJson(json, AddressModel.class);
    }

    /**
     * The address on one line, its filled parts joined by commas, e.g. "1 Main St, Apt 2,
     * Springfield, IL 62701, USA"; "" when no part is filled.
     */
    public static String getFullAddressString(AddressModel address) {
        if (address == null) {
            return "";
        }
        String stateAndZip = joinFilled(" ", address.getStateName(), address.getZip());
        return joinFilled(", ", address.getStreet(), address.getSuite(), address.getCity(), stateAndZip,
                address.getCountryName());
    }

    private static String joinFilled(String separator, String... parts) {
        StringBuilder builder = new StringBuilder();
        for (String part : parts) {
            if (!TextUtils.isEmpty(part) && !part.trim().isEmpty()) {
                if (builder.length() > 0) {
                    builder.append(separator);
                }
                builder.append(part.trim());
            }
        }
        return builder.toString();
    }

    /* ---------------------------------------------------------------- sizes and screen */

    public static int dpToPx(float dp, Resources resources) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics()));
    }

    public static float convertDpToPx(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /** The display width in pixels. */
    public static int getWidth(Context context) {
        return displayMetrics(context).widthPixels;
    }

    /** The display height in pixels. */
    public static int getHeight(Context context) {
        return displayMetrics(context).heightPixels;
    }

    public static int GetDeviceWidth(Context context) {
        return getWidth(context);
    }

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    private static DisplayMetrics displayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    public static void hideSoftKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** The status bar takes the theme's primary colour. */
    public static void setUpStatusBarColor(Activity activity) {
        Window window = activity.getWindow();
        window.setStatusBarColor(ThemeUtils.getPrimaryColor(activity));
    }

    public static void enableWebViewDebugging(WebView webView) {
        WebView.setWebContentsDebuggingEnabled(
                (webView.getContext().getApplicationInfo().flags & android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE) != 0);
    }

    public static void showDownloadToast(Context context) {
        Toast.makeText(context, "Downloading…", Toast.LENGTH_SHORT).show();
    }

    /* ---------------------------------------------------------------- colours */

    /**
     * True when the colour is so light that it barely shows on a white button background
     * (contrast against white under 1.5), e.g. #FFFFFF or #F5F5F5, but not #1E88E5.
     */
    public static boolean isTooCloseToWhiteButtonBg(int color) {
        return ColorUtils.calculateContrast(Color.WHITE, ColorUtils.setAlphaComponent(color, 255)) < 1.5;
    }

    /** True while the app shows the default gray theme (no branded primary colour). */
    public static boolean isDefaultGrayColor(Context context) {
        return ThemeUtils.getPrimaryColor(context) == DEFAULT_GRAY_COLOR;
    }

    /* ---------------------------------------------------------------- app and device */

    public static String getLanguageCode(Context context) {
        return NewPreferenceHelper.getLanguage(context);
    }

    /** The language of the keyboard in use, else the app's language. */
    public static String GetKeyBoardLanguageCode(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        InputMethodSubtype subtype = imm != null ? imm.getCurrentInputMethodSubtype() : null;
        if (subtype != null && !TextUtils.isEmpty(subtype.getLanguageTag())) {
            return Locale.forLanguageTag(subtype.getLanguageTag()).getLanguage();
        }
        return getLanguageCode(context);
    }

    public static int getNotificationIcon(Context context) {
        return context.getApplicationInfo().icon;
    }

    public static int getAppIcon(Context context) {
        return context.getApplicationInfo().icon;
    }

    public static String getAppName(Context context) {
        return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
    }

    public static boolean isAppInForeground(Context context) {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(info);
        return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                || info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE;
    }

    /** The AI bot lives at the tenant's bot URL, so it needs a known tenant subdomain. */
    public static boolean isAIBotEnabled(Context context) {
        return !TextUtils.isEmpty(NewPreferenceHelper.tenantSubdomain);
    }

    /**
     * Compares dotted version names part by part: -1, 0 or 1, e.g. ("2.0.9", "2.1.0") gives -1
     * and ("2.2", "2.2.0") gives 0. A part that is not a number counts as 0.
     */
    public static int compare(String version1, String version2) {
        String[] a = version1 == null ? new String[0] : version1.split("\\.");
        String[] b = version2 == null ? new String[0] : version2.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? versionPart(a[i]) : 0;
            int y = i < b.length ? versionPart(b[i]) : 0;
            if (x != y) {
                return x < y ? -1 : 1;
            }
        }
        return 0;
    }

    private static int versionPart(String part) {
        String digits = part.replaceAll("[^0-9].*$", "");
        try {
            return digits.isEmpty() ? 0 : Integer.parseInt(digits);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static String readJsonFromAssets(Context context, String fileName) {
        StringBuilder builder = new StringBuilder();
        try (InputStream in = context.getAssets().open(fileName);
             BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line).append('\n');
            }
        } catch (Exception e) {
            Log(e);
            return null;
        }
        return builder.toString();
    }

    /** Shows the birthday/anniversary wish screen for the milestones. */
    public static void showTodayWish(List<Content> wishes) {
        showTodayWish(NewPreferenceHelper.appContext, wishes, false);
    }

    /**
     * Shows the wish screen for the milestones, from the first, and records them as wished in
     * "key_milestone_list", so the dashboard does not show them again. showWish marks a wish
     * asked for from a milestone notification.
     */
    public static void showTodayWish(Context context, List<Content> wishes, boolean showWish) {
        if (context == null || wishes == null || wishes.isEmpty()) {
            return;
        }
        Intent intent = new Intent().setClassName(context, "com.cybenex.content.wish.ActivityBirthdayWish");
        intent.putParcelableArrayListExtra("extra_wishes", new ArrayList<>(wishes));
        intent.putExtra("extra_index", 0);
        try {
            start(context, intent);
        } catch (Exception e) {
            Log(e);
            return;
        }
        HashSet<Double> wished = NewPreferenceHelper.getDoubleSet(context, "key_milestone_list");
        for (Content wish : wishes) {
            wished.add((double) wish.getId());
        }
        NewPreferenceHelper.putString(context, "key_milestone_list", new Gson().toJson(wished));
    }

    /* ---------------------------------------------------------------- dates */

    /** Now, in the server's UTC format. */
    public static String getDateInUTCFormat() {
        SimpleDateFormat format = new SimpleDateFormat(UTC_FORMAT, Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    public static String getCurrentDateTimeInUTC() {
        return getDateInUTCFormat();
    }

    /** Minutes from the given UTC time to now; an unreadable date counts as long ago. */
    public static long getCurrentDateTimeDiff(String utcDate) {
        Date date = parseUtc(utcDate);
        if (date == null) {
            return Long.MAX_VALUE;
        }
        return TimeUnit.MILLISECONDS.toMinutes(System.currentTimeMillis() - date.getTime());
    }

    /** e.g. "01 May 2024, 10:15 am" in the device's zone. */
    public static String getSentDateInDetail(String utcDate) {
        Date date = parseUtc(utcDate);
        if (date == null) {
            return "";
        }
        return new SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.getDefault()).format(date);
    }

    private static Date parseUtc(String utcDate) {
        if (TextUtils.isEmpty(utcDate)) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat(UTC_FORMAT, Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return format.parse(utcDate);
        } catch (ParseException e) {
            return null;
        }
    }

    public static String generateUniqueMessageID() {
        return UUID.randomUUID().toString();
    }

    /* ---------------------------------------------------------------- files and URLs */

    /** The URL trimmed, with spaces encoded; null gives "". */
    public static String getFileUrl(String url) {
        if (url == null) {
            return "";
        }
        return url.trim().replace(" ", "%20");
    }

    /** The URL without its query string and fragment. */
    public static String getFileUrlOnWebActivity(String url) {
        if (url == null) {
            return "";
        }
        int end = url.length();
        int query = url.indexOf('?');
        int fragment = url.indexOf('#');
        if (query >= 0) {
            end = Math.min(end, query);
        }
        if (fragment >= 0) {
            end = Math.min(end, fragment);
        }
        return url.substring(0, end);
    }

    /** The lower-case extension of a URL or path, e.g. "pdf"; "" when there is none. */
    public static String getFileExtension(String url) {
        String path = getFileUrlOnWebActivity(url);
        int slash = path.lastIndexOf('/');
        int dot = path.lastIndexOf('.');
        if (dot < 0 || dot < slash || dot == path.length() - 1) {
            return "";
        }
        return path.substring(dot + 1).toLowerCase(Locale.ENGLISH);
    }

    public static String getExtentionFromPath(String path) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(path);
        return TextUtils.isEmpty(extension) ? getFileExtension(path) : extension.toLowerCase(Locale.ENGLISH);
    }

    /** The extension for a MIME type such as "application/pdf". */
    public static String getFileExtensionForLatestAndroid(String mimeType) {
        String extension = mimeType == null ? null : MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
        return extension == null ? "" : extension;
    }

    /** The icon of a file type: the PDF icon for PDFs, the document icon for anything else. */
    public static Drawable getFileExtensionDrawable(String fileNameOrExtension, Activity activity) {
        String extension = fileNameOrExtension == null ? "" : fileNameOrExtension.trim();
        if (extension.contains(".")) {
            extension = getFileExtension(extension);
        }
        return ContextCompat.getDrawable(activity, "pdf".equalsIgnoreCase(extension) ? R.drawable.ic_pdf : R.drawable.ic_doc);
    }

    public static boolean checkToShowPdfViewer(String url) {
        return "pdf".equals(getFileExtension(url));
    }

    /** The URL to open for an attachment; the file name supplies the type when the URL has none. */
    public static String extractUrlForAttachment(String fileName, String url) {
        String fileUrl = getFileUrl(url);
        if (getFileExtension(fileUrl).isEmpty() && !getFileExtension(fileName).isEmpty()) {
            return fileUrl + (fileUrl.contains("?") ? "&" : "?") + "name=" + Uri.encode(fileName);
        }
        return fileUrl;
    }

    /** Documents, downloads and stores open outside the app; web pages stay in the WebView. */
    public static boolean checkForExternalBrowser(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String lower = url.toLowerCase(Locale.ENGLISH);
        if (!lower.startsWith("http://") && !lower.startsWith("https://")) {
            return true;
        }
        String extension = getFileExtension(lower);
        return lower.contains("play.google.com") || extension.equals("pdf") || extension.equals("doc")
                || extension.equals("docx") || extension.equals("xls") || extension.equals("xlsx")
                || extension.equals("ppt") || extension.equals("pptx") || extension.equals("zip")
                || extension.equals("apk");
    }

    /** A link typed in a post, with a scheme so that its preview can be fetched. */
    public static String GetUrlForPreview(String text) {
        String url = text == null ? "" : text.trim();
        if (!url.toLowerCase(Locale.ENGLISH).startsWith("http://") && !url.toLowerCase(Locale.ENGLISH).startsWith("https://")) {
            url = "http://" + url;
        }
        return url;
    }

    /**
     * Opens a chat or feed attachment: a PDF in the in-app viewer, a picture in the full-screen
     * viewer (from the tapped view), anything else in the app the system picks for its type.
     */
    public static void OpenAttachedDocument(Context context, int feedId, String fileName, String url, String type,
                                            boolean isLocalFile, boolean isAttachmentPresent,
                                            boolean isAttachmentShare, boolean canDownload, View view) {
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        String fileUrl = isLocalFile ? url : getFileUrl(url);
        String extension = getFileExtension(fileUrl).isEmpty() ? getFileExtension(fileName) : getFileExtension(fileUrl);
        try {
            if ("pdf".equals(extension)) {
                Intent intent = new Intent().setClassName(context, "com.cybenex.pdfviewpager.activities.PDFViewPagerActivity");
                intent.putExtra("extra_url", isLocalFile ? fileUrl : extractUrlForAttachment(fileName, fileUrl));
                intent.putExtra("extra_label", fileName);
                intent.putExtra("extra_file_title", fileName);
                intent.putExtra("IS_ATTACHMENT_PRESENT", isAttachmentPresent);
                intent.putExtra("IS_ATTACHMENT_SHARE", isAttachmentShare);
                start(context, intent);
            } else if (extension.equals("png") || extension.equals("jpg") || extension.equals("jpeg")
                    || extension.equals("gif")) {
                MediaData media = new MediaData();
                media.setUrl(fileUrl);
                media.setTitle(fileName);
                ArrayList<MediaData> mediaList = new ArrayList<>();
                mediaList.add(media);
                Intent intent = new Intent().setClassName(context, "com.cybenex.dragtodismiss.DragToDismissActivity");
                intent.putExtra("extra_param_result_key", mediaList);
                intent.putExtra("POSITION", 0);
                intent.putExtra("FEEDID", feedId);
                intent.putExtra("extra_can_download", canDownload);
                if (context instanceof Activity && view != null) {
                    ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(
                            (Activity) context, view, context.getString(StringIds.transition) + 0);
                    ActivityCompat.startActivity(context, intent, options.toBundle());
                } else {
                    start(context, intent);
                }
            } else {
                Uri uri = isLocalFile ? FileProvider.getUriForFile(context, CameraFileProvider.getAuthority(context), new File(fileUrl))
                        : Uri.parse(fileUrl);
                String mimeType = !TextUtils.isEmpty(type) && type.contains("/") ? type
                        : MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                if (mimeType != null) {
                    intent.setDataAndType(uri, mimeType);
                } else {
                    intent.setData(uri);
                }
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                start(context, intent);
            }
        } catch (Exception e) {
            Log(e);
        }
    }

    private static void start(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
