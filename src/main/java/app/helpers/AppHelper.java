/*
 * Static helpers shared by the app's screens. They read the server-sent configuration that
 * NewPreferenceHelper stores as JSON strings: permissions under app_dynamic_options, hub features
 * under app_dynamic_hub, and separate menu and style entries. Gson parses that JSON again on each
 * check, and the checks answer the yes/no questions that decide which tabs, menus and post actions
 * appear. Navigation helpers turn an AppMenu, Content or featured item into a fragment handed to a
 * ScreenOpener, or into an activity launch, choosing the screen by menu type or link type. Other
 * helpers build the like, attendance, applause and celebration lines from counts and user lists,
 * switch environments, tear a session down in a fixed order, and route notification and share
 * intents.
 */
package app.helpers;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.cybenex.ahbottomnavigation.AHBottomNavigation;
import com.cybenex.app.activities.LoginActivity;
import com.cybenex.app.model.DomainModel;
import com.cybenex.base.BaseActivity;
import com.cybenex.base.ShareIntentData;
import com.cybenex.base.model.UserData;
import com.cybenex.common.activities.SurveyWebViewActivity;
import com.cybenex.common.activities.VideoPlayerActivity;
import com.cybenex.common.activities.WebViewActivity;
import com.cybenex.content.activities.HEPostRecognition;
import com.cybenex.content.activities.HEPostStory;
import com.cybenex.content.new_models.Content;
import com.cybenex.content.new_models.HEFeaturedItem;
import com.cybenex.content.new_models.LinkedContent;
import com.cybenex.contentdocument.fragment.ContentDocumentFragment;
import com.cybenex.dashboard.activities.AppContentActivity;
import com.cybenex.dashboard.activities.DashboardActivity;
import com.cybenex.dashboard.fragments.SettingsFragment;
import com.cybenex.dashboard.newmodels.apphubmodels.AppHub;
import com.cybenex.dashboard.newmodels.apphubmodels.AppHubFeatures;
import com.cybenex.dashboard.newmodels.apppermissionmodels.AppPermissions;
import com.cybenex.dashboard.newmodels.apppermissionmodels.HETab;
import com.cybenex.dashboard.newmodels.appstylemodels.AppStyle;
import com.cybenex.dashboard.newmodels.menumodels.AppMenu;
import com.cybenex.dashboard.newmodels.menumodels.AppMenuOptions;
import com.cybenex.deeplinking.DeepLinkHelper;
import com.cybenex.hechat.activities.ChatNewActivity;
import com.cybenex.hechat.activities.InternalShareActivity;
import com.cybenex.hechat.fragments.ChatListingFragment;
import com.cybenex.hechat.new_models.InternalShare;
import com.cybenex.hechat.new_models.Message;
import com.cybenex.hemediapicker.album.provider.CameraFileProvider;
import com.cybenex.interactions.NewInteraction.activities.SurveyPickReporteesActivity;
import com.cybenex.interactions.NewInteraction.models.InteractionDetailsModel;
import com.cybenex.interactions.activities.ActivityInteractionWelcome;
import com.cybenex.preferences.NewPreferenceHelper;
import com.cybenex.publiccontent.activities.PublicContentActivity;
import com.cybenex.publiccontent.models.PublicAppStyle;
import com.cybenex.pushnotification.ActionHandlerService;
import com.cybenex.pushnotification.jsonmodels.CampaignTrackingResult;
import com.cybenex.room.AppDatabase;
import com.cybenex.socialfeed.activities.PostFeedActivityNew;
import com.cybenex.socialfeed.models.socialfeeddetails.SocialFeedDataModel;
import com.cybenex.socialfeed.newmodels.UrlPreview;
import com.cybenex.users.activities.AppUpdaterService;
import com.cybenex.users.activities.UserListActivity;
import com.cybenex.util.Utilities;

import java.io.File;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.chat2.ChatRepository;
import chat.ChatSessionManager;
import common.AppContext;
import common.MediaHelper;
import helpers.StorageHelper;
import connectivity.ConnectivityHelper;
import app.comment.reply.ContentDetailFragment;
import app.comment.reply.ContentListFragment;
import app.interaction.list.InteractionListFragment;
import navigation.NavigationItem;
import permissions.PermissionHelper;
import polls.PollFragment;
import app.helpers.ResPlurals;
import app.helpers.StringIds;
import app.rewards.ClaimRewardListFragment;
import app.rewards.MilestoneFragment;
import social.SocialFragment;
import theme.ThemeUtils;
import androidx.core.util.Pair;
import app.base.BaseFragment2;
import app.cache.CacheManager;

public class AppHelper {
    /**
     * Process-wide flag shared with the rest of the app. initializeApp sets it to true and
     * setInitialized can change it either way. It is a plain static field without volatile or
     * locking, so a write on one thread is not guaranteed to be seen at once by readers on another
     * thread.
     */
    public static boolean initialized = false;

    /**
     * Shared flag that other code reads and writes directly; no method in this class assigns it,
     * so its value depends entirely on callers elsewhere.
     */
    public static boolean offlineMode = false;

    /**
     * Set to true by initializeApp together with initialized; setDataLoaded lets other code clear
     * it again, for example before configuration is reloaded.
     */
    public static boolean dataLoaded = false;

    public static void setDataLoaded(boolean dataLoaded) {
        AppHelper.dataLoaded = dataLoaded;
    }

    public static void setInitialized(boolean initialized) {
        AppHelper.initialized = initialized;
    }

    /**
     * Current environment, DEMO until something assigns it. switchEnvironment changes hosts and
     * preferences but does not write this field, so code that relies on it has to keep it in step
     * itself.
     */
    public static Environment environment = Environment.DEMO;

    /**
     * Applies the theme first and only then marks the app as both initialized and data-loaded.
     * Both flags become true here without any data being fetched, so they record that this call
     * ran rather than the result of a load.
     */
    public static void initializeApp(Context context) {
        ThemeUtils.initTheme(context);
        setInitialized(true);
        setDataLoaded(true);
    }

    /**
     * Copies a DomainModel into NewPreferenceHelper's static domain fields and persists them with
     * saveDomain. Each value replaces the current one only when it is non-empty. For example, a
     * model that carries only an API domain leaves tenant subdomain, chat domain, login URL and
     * app key as they were. A null model does nothing at all, not even the save.
     */
    public static void applyDomainModel(Context context, DomainModel domainModel) {
        if (domainModel != null) {
            if (!TextUtils.isEmpty(domainModel.getApiDomain()))
                NewPreferenceHelper.apiDomain = domainModel.getApiDomain();

            if (!TextUtils.isEmpty(domainModel.getTenantSubdomain()))
                NewPreferenceHelper.tenantSubdomain = domainModel.getTenantSubdomain();

            if (!TextUtils.isEmpty(domainModel.getChatDomain()))
                NewPreferenceHelper.chatDomain = domainModel.getChatDomain();

            if (!TextUtils.isEmpty(domainModel.getLoginUrl()))
                NewPreferenceHelper.loginUrl = domainModel.getLoginUrl();

            // The app key is the one value stored through a setter that takes the context; the
            // other four are plain assignments to static fields that saveDomain then writes out.
            if (!TextUtils.isEmpty(domainModel.getKey()))
                NewPreferenceHelper.setAppKey(context, domainModel.getKey());

            // Runs for any non-null model, even when every field was empty, so it re-persists
            // whatever the static fields already held.
            NewPreferenceHelper.saveDomain(context);
        }
    }

    /**
     * Picks the background image URL that matches the screen density and stores it under
     * bg_image_url. Nothing is stored when the style or its image set is null, so the previously
     * stored URL stays in place.
     */
    public static void applyBackground(Context context, AppStyle style) {
        if (style != null && style.getBackgroundImages() != null) {
            String imageUrl;
            float density = context.getResources().getDisplayMetrics().density;
            // Density buckets: 0.75 to 1.5 gives the low image, above 1.5 up to 2.0 the medium
            // one, above 2.0 up to 3.0 the high one, and everything else the extra-high one. A
            // 2.625 screen takes the high image and a 3.5 screen the extra-high one. A density
            // below 0.75, such as 0.5, matches no range and also falls to the extra-high image.
            if (density >= 0.75f && density <= 1.5f) {
                imageUrl = style.getBackgroundImages().getImageLow();
            } else if (density > 1.5f && density <= 2.0f) {
                imageUrl = style.getBackgroundImages().getImageMedium();
            } else if (density > 2.0f && density <= 3.0f) {
                imageUrl = style.getBackgroundImages().getImageHigh();
            } else {
                imageUrl = style.getBackgroundImages().getImageXHigh();
            }
            Utilities.logInfo("BackgroundImage", imageUrl);
            // The URL is stored as the style gave it; if the style has no image for that bucket,
            // the stored value is whatever the getter returned for it.
            NewPreferenceHelper.setStringPreference(context, "bg_image_url", imageUrl);
        }
    }

    /**
     * Same density buckets as applyBackground, read from the public style's nested background
     * images. The null check guards only the image set, so the style must have a non-null
     * getBackground(); otherwise this line throws, and nothing in this method catches it.
     */
    public static void applyPublicBackground(Context context, PublicAppStyle style) {
        if (style != null && style.getBackground().getImages() != null) {
            String imageUrl;
            float density = context.getResources().getDisplayMetrics().density;
            if (density >= 0.75f && density <= 1.5f) {
                imageUrl = style.getBackground().getImages().getImageLow();
            } else if (density > 1.5f && density <= 2.0f) {
                imageUrl = style.getBackground().getImages().getImageMedium();
            } else if (density > 2.0f && density <= 3.0f) {
                imageUrl = style.getBackground().getImages().getImageHigh();
            } else {
                imageUrl = style.getBackground().getImages().getImageXHigh();
            }
            Utilities.logInfo("BackgroundImage", imageUrl);
            // Writes the same bg_image_url key as applyBackground, so whichever of the two ran
            // last decides which background image the app later reads.
            NewPreferenceHelper.setStringPreference(context, "bg_image_url", imageUrl);
        }
    }

    /**
     * Records the device's current time zone ID, the region/city form returned by TimeZone.getID,
     * in a static field of NewPreferenceHelper. Nothing is written to storage here.
     */
    public static void storeTimeZone() {
        NewPreferenceHelper.timeZone = Calendar.getInstance().getTimeZone().getID();
    }

    /**
     * Clears the four dynamic configuration sets through NewPreferenceHelper, in the order
     * options, hub, menu, style.
     */
    public static void clearPreferences(Context context) {
        NewPreferenceHelper.clearDynamicOptions(context);
        NewPreferenceHelper.clearDynamicHub(context);
        NewPreferenceHelper.clearDynamicMenu(context);
        NewPreferenceHelper.clearDynamicStyle(context);
    }

    /**
     * Wraps the whole text in one ForegroundColorSpan that runs from index 0 to the text's length.
     * The flags argument 0 passes no extra span flags. The returned SpannableString can be set on
     * a TextView as is.
     */
    public static SpannableString colorText(String text, int color) {
        SpannableString spannableString = new SpannableString(text);
        spannableString.setSpan(
                new ForegroundColorSpan(color),
                0, spannableString.length(),
                0);
        return spannableString;
    }

    /**
     * Builds an InternalShare together with a UrlPreview from one of four item types, Content,
     * InteractionDetailsModel, SocialFeedDataModel or UserData, and opens the internal share
     * screen. Any other object returns silently, before the permission check and without a toast.
     * When canShare is false, a short toast replaces the share screen. Exceptions from getters or
     * formatting are logged and swallowed, so the caller gets no sign of failure.
     */
    public static void shareItem(Activity context, Object item) {
        try {
            InternalShare internalShare = new InternalShare();
            UrlPreview preview = null;
            if (item instanceof Content) {
                preview = new UrlPreview();
                preview.setTitle(((Content) item).getTitle());

                if (!TextUtils.isEmpty(((Content) item).getDescription())) {
                    // Content descriptions hold HTML; Html.fromHtml turns them into plain text
                    // before the preview keeps the first 250 characters. A 400-character
                    // description keeps characters 0 to 249, and a 100-character one is kept
                    // whole.
                    String description = Html.fromHtml(((Content) item).getDescription()).toString();
                    preview.setDescription(description.length() > 250 ? description.substring(0, 250) : description);
                }

                preview.setUrl(((Content) item).getUrl());
                // Content type 7 is the only case that may fall back to the video info URL as the
                // preview image. Other content types stop after the image URL and the media info
                // URL, so they may end with no image.
                if (((Content) item).getContentType() == 7) {
                    if (!TextUtils.isEmpty(((Content) item).getImageUrl())) {
                        preview.setImage(((Content) item).getImageUrl());
                    } else if (((Content) item).getMediaInfo() != null && !TextUtils.isEmpty(((Content) item).getMediaInfo().getUrl())) {
                        preview.setImage(((Content) item).getMediaInfo().getUrl());
                    } else if (((Content) item).getVideoInfo() != null && !TextUtils.isEmpty(((Content) item).getVideoInfo().getUrl())) {
                        preview.setImage(((Content) item).getVideoInfo().getUrl());
                    }
                } else {
                    if (!TextUtils.isEmpty(((Content) item).getImageUrl())) {
                        preview.setImage(((Content) item).getImageUrl());
                    } else if (((Content) item).getMediaInfo() != null && !TextUtils.isEmpty(((Content) item).getMediaInfo().getUrl())) {
                        preview.setImage(((Content) item).getMediaInfo().getUrl());
                    }
                }
                internalShare.setId(((Content) item).getId());
                internalShare.setTitle(((Content) item).getTitle());
                internalShare.setContentType(((Content) item).getContentType());
                internalShare.setLink(((Content) item).getUrl());
                // The share type string tells the share screen what kind of item the id belongs
                // to; the four branches use content, interaction, socialfeed and profile.
                internalShare.setShareType("content");
            } else if (item instanceof InteractionDetailsModel) {
                preview = new UrlPreview();
                preview.setTitle(((InteractionDetailsModel) item).getTitle());

                if (!TextUtils.isEmpty(((InteractionDetailsModel) item).getDescription())) {
                    // Interaction descriptions are used as given, without HTML stripping, and are
                    // then cut to 250 characters like the content description.
                    String description = ((InteractionDetailsModel) item).getDescription();
                    preview.setDescription(description.length() > 250 ? description.substring(0, 250) : description);
                }

                preview.setUrl(((InteractionDetailsModel) item).getUrl());
                // The media URL wins. The video URL is used only when the media URL is empty and
                // the media reports itself as a video.
                if (((InteractionDetailsModel) item).getMedia() != null && !TextUtils.isEmpty(((InteractionDetailsModel) item).getMedia().getUrl()))
                    preview.setImage(((InteractionDetailsModel) item).getMedia().getUrl());
                else if (((InteractionDetailsModel) item).getMedia() != null && ((InteractionDetailsModel) item).getMedia().isVideo() && !TextUtils.isEmpty(((InteractionDetailsModel) item).getMedia().getVideoUrl()))
                    preview.setImage(((InteractionDetailsModel) item).getMedia().getVideoUrl());
                internalShare.setId(((InteractionDetailsModel) item).getId());
                internalShare.setTitle(((InteractionDetailsModel) item).getTitle());
                internalShare.setLink(((InteractionDetailsModel) item).getUrl());
                internalShare.setShareType("interaction");
            } else if (item instanceof SocialFeedDataModel) {
                preview = new UrlPreview();
                preview.setUrl(((SocialFeedDataModel) item).getLink());
                // Only the first media entry is examined: its URL if it is an image with a URL,
                // otherwise its thumbnail. Later entries never supply the preview image.
                if (((SocialFeedDataModel) item).getMedia() != null && !((SocialFeedDataModel) item).getMedia().isEmpty()) {
                    if (((SocialFeedDataModel) item).getMedia().get(0) != null && ((SocialFeedDataModel) item).getMedia().get(0).isImage() && !TextUtils.isEmpty(((SocialFeedDataModel) item).getMedia().get(0).getUrl())) {
                        preview.setImage(((SocialFeedDataModel) item).getMedia().get(0).getUrl());
                    } else if (((SocialFeedDataModel) item).getMedia().get(0) != null && !TextUtils.isEmpty(((SocialFeedDataModel) item).getMedia().get(0).getThumbnail())) {
                        preview.setImage(((SocialFeedDataModel) item).getMedia().get(0).getThumbnail());
                    }
                }
                internalShare.setId(((SocialFeedDataModel) item).getId());
                internalShare.setShareType("socialfeed");
                internalShare.setLink(((SocialFeedDataModel) item).getLink());

                if (!TextUtils.isEmpty(((SocialFeedDataModel) item).getRawText())) {
                    ((SocialFeedDataModel) item).expandText(context, false);
                    String description = String.valueOf(((SocialFeedDataModel) item).getFormattedText());
                    preview.setDescription(description.length() > 250 ? description.substring(0, 250) : description);
                }
            } else if (item instanceof UserData) {
                preview = new UrlPreview();
                preview.setUrl(((UserData) item).getProfileLink());
                // The profile title joins first and last name through Utilities.getUserName; the
                // same name becomes the share title further down.
                preview.setTitle(Utilities.getUserName(((UserData) item).getFirstName(), ((UserData) item).getLastName()));
                if (!TextUtils.isEmpty(((UserData) item).getProfileImage()))
                    preview.setImage(((UserData) item).getProfileImage());
                if (!TextUtils.isEmpty(((UserData) item).getBio()))
                    preview.setDescription(((UserData) item).getBio());

                internalShare.setId(((UserData) item).getUserId());
                internalShare.setShareType("profile");
                internalShare.setLink(((UserData) item).getProfileLink());
                internalShare.setTitle(Utilities.getUserName(((UserData) item).getFirstName(), ((UserData) item).getLastName()));
            } else {
                return;
            }
            // Each accepted branch above creates its own preview, so a preview object is attached
            // for every item type that gets this far.
            internalShare.setPreview(preview);

            // canShare needs both the chat hub feature and the chat permission's allowed flag; a
            // missing or unparsable configuration counts as no, so the toast is shown.
            if (AppHelper.canShare(context))
                InternalShareActivity.Companion.start(context, internalShare);
            else
                Toast.makeText(context, context.getString(StringIds.not_have_facility), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Utilities.Log(e);
        }
    }

    /**
     * True only for another user (an id different from the signed-in user's) while sharing is
     * possible and the user's role info exists, is enabled and marks a manager. The && chain stops
     * at the first false, so a null userData or role info never reaches a getter, and any
     * exception still yields false.
     */
    public static boolean isOtherUserEligible(Context context, UserData userData) {
        try {
            return userData != null &&
                    userData.getUserId() != NewPreferenceHelper.getCurrentUserId(context) &&
                    canShare(context) &&
                    userData.getRoleInfo() != null &&
                    userData.getRoleInfo().isEnabled() &&
                    userData.getRoleInfo().isManager();
        } catch (Exception ex) {
            Utilities.Log(ex);
            return false;
        }
    }

    /**
     * Needs the hub's feature A and an enabled feed tab. Both configurations are parsed from
     * preferences on every call, so an empty hub or options string gives false.
     */
    public static boolean isFeedTabEnabled(Context context) {
        try {
            AppHubFeatures appHubFeatures = AppHelper.getAppHubFeatures(context);
            HETab heTab = AppHelper.getHETab(context);
            return appHubFeatures != null &&
                    heTab != null &&
                    heTab.getFeedTab() != null &&
                    heTab.getFeedTab().isEnabled() &&
                    appHubFeatures.isFeatureA();
        } catch (Exception ex) {
            Utilities.Log(ex);
            return false;
        }
    }

    /**
     * Reduces to appHubFeatures != null && isFeatureH(); no stored hub, or any exception, gives
     * false.
     */
    public static boolean isRecognitionFeatureEnabled(Context context) {
        try {
            AppHubFeatures appHubFeatures = AppHelper.getAppHubFeatures(context);
            if (appHubFeatures != null) {
                if (appHubFeatures.isFeatureH()) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } catch (Exception ex) {
            Utilities.Log(ex);
            return false;
        }
    }

    /**
     * The chat tab shows when its tab entry is enabled and at least one of features E, B, F, N, C
     * or G is on. For example, E off and G on is enough, while all six off hides the tab whatever
     * the tab setting says.
     */
    public static boolean isChatTabEnabled(Context context) {
        try {
            AppHubFeatures appHubFeatures = AppHelper.getAppHubFeatures(context);
            HETab heTab = AppHelper.getHETab(context);
            return appHubFeatures != null &&
                    heTab != null &&
                    heTab.getChatTab() != null &&
                    heTab.getChatTab().isEnabled() &&
                    (
                            appHubFeatures.isFeatureE() ||
                                    appHubFeatures.isFeatureB() ||
                                    appHubFeatures.isFeatureF() ||
                                    appHubFeatures.isFeatureN() ||
                                    appHubFeatures.isFeatureC() ||
                                    appHubFeatures.isFeatureG()
                    );
        } catch (Exception ex) {
            Utilities.Log(ex);
            return false;
        }
    }

    /**
     * Requires the notification tab entry to be enabled and feature H or D to be on; either
     * feature alone is enough.
     */
    public static boolean isNotificationTabEnabled(Context context) {
        try {
            AppHubFeatures appHubFeatures = AppHelper.getAppHubFeatures(context);
            HETab heTab = AppHelper.getHETab(context);
            return appHubFeatures != null &&
                    heTab != null &&
                    heTab.getNotificationTab() != null &&
                    heTab.getNotificationTab().isEnabled() &&
                    (
                            appHubFeatures.isFeatureH() ||
                                    appHubFeatures.isFeatureD()
                    );
        } catch (Exception ex) {
            Utilities.Log(ex);
            return false;
        }
    }

    /**
     * Enabled recognition tab plus feature H, the same feature that isRecognitionFeatureEnabled
     * checks without looking at the tab.
     */
    public static boolean isRecognitionTabEnabled(Context context) {
        try {
            AppHubFeatures appHubFeatures = AppHelper.getAppHubFeatures(context);
            HETab heTab = AppHelper.getHETab(context);
            return appHubFeatures != null &&
                    heTab != null &&
                    heTab.getRecognitionTab() != null &&
                    heTab.getRecognitionTab().isEnabled() &&
                    (appHubFeatures.isFeatureH());
        } catch (Exception ex) {
            Utilities.Log(ex);
            return false;
        }
    }

    /**
     * Reads the stored permission JSON and answers with permission H's allowed flag. Every missing
     * layer (an empty string, a null model or a null permission H) gives false, and so does any
     * parse error.
     */
    public static boolean isChatAllowed(Context context) {
        try {
            String appPermissions = NewPreferenceHelper.getStringPreference(context, "app_dynamic_options");
            if (!TextUtils.isEmpty(appPermissions)) {
                // Gson throws JsonSyntaxException for malformed text; the surrounding catch turns
                // it into false like any other failure, so a corrupt stored string reads as
                // denied.
                AppPermissions appPermissionsModel = new Gson().fromJson(appPermissions, AppPermissions.class);
                if (appPermissionsModel != null) {
                    if (appPermissionsModel.getPermissionH() != null) {
                        if (appPermissionsModel.getPermissionH().isAllowed()) {
                            return true;
                        } else {
                            return false;
                        }
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } catch (Exception ex) {
            Utilities.Log(ex);
            return false;
        }
    }

    /**
     * Same path as isChatAllowed, but it reads permission H's enabled flag instead of its allowed
     * flag.
     */
    public static boolean isChatPermissionEnabled(Context context) {
        try {
            String appPermissions = NewPreferenceHelper.getStringPreference(context, "app_dynamic_options");
            if (!TextUtils.isEmpty(appPermissions)) {
                AppPermissions appPermissionsModel = new Gson().fromJson(appPermissions, AppPermissions.class);
                if (appPermissionsModel != null) {
                    if (appPermissionsModel.getPermissionH() != null) {
                        if (appPermissionsModel.getPermissionH().isEnabled()) {
                            return true;
                        } else {
                            return false;
                        }
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } catch (Exception ex) {
            Utilities.Log(ex);
            return false;
        }
    }

    /**
     * Permission C's enabled flag. hasPostPermission further down makes the same check with the
     * null tests folded into one condition.
     */
    public static boolean hasPermissionC(Context context) {
        try {
            String appPermissions = NewPreferenceHelper.getStringPreference(context, "app_dynamic_options");
            if (!TextUtils.isEmpty(appPermissions)) {
                AppPermissions appPermissionsModel = new Gson().fromJson(appPermissions, AppPermissions.class);
                if (appPermissionsModel != null) {
                    if (appPermissionsModel.getPermissionC() != null) {
                        if (appPermissionsModel.getPermissionC().isEnabled()) {
                            return true;
                        } else {
                            return false;
                        }
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } catch (Exception ex) {
            Utilities.Log(ex);
            return false;
        }
    }

    /**
     * Permission D's allowed flag. The c-submit action pairs it with isContentHubEnabled before
     * the story composer may open.
     */
    public static boolean canPostContent(Context context) {
        try {
            String appPermissions = NewPreferenceHelper.getStringPreference(context, "app_dynamic_options");
            if (!TextUtils.isEmpty(appPermissions)) {
                AppPermissions appPermissionsModel = new Gson().fromJson(appPermissions, AppPermissions.class);
                if (appPermissionsModel != null) {
                    if (appPermissionsModel.getPermissionD() != null) {
                        if (appPermissionsModel.getPermissionD().isAllowed()) {
                            return true;
                        } else {
                            return false;
                        }
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } catch (Exception ex) {
            Utilities.Log(ex);
            return false;
        }
    }

    /**
     * Permission F's allowed flag. The k-submit action pairs it with isRecognitionHubEnabled
     * before the recognition composer may open.
     */
    public static boolean canPostRecognition(Context context) {
        try {
            String appPermissions = NewPreferenceHelper.getStringPreference(context, "app_dynamic_options");
            if (!TextUtils.isEmpty(appPermissions)) {
                AppPermissions appPermissionsModel = new Gson().fromJson(appPermissions, AppPermissions.class);
                if (appPermissionsModel != null) {
                    if (appPermissionsModel.getPermissionF() != null) {
                        if (appPermissionsModel.getPermissionF().isAllowed()) {
                            return true;
                        } else {
                            return false;
                        }
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } catch (Exception ex) {
            Utilities.Log(ex);
            return false;
        }
    }

    /**
     * Permission J's enabled flag. Unlike the checks above, this one takes no context and reads
     * through NewPreferenceHelper.appContext, which must already be set for the stored string to
     * be found.
     */
    public static boolean hasPermissionGroupS() {
        try {
            String appPermissions = NewPreferenceHelper.getStringPreference(NewPreferenceHelper.appContext,
                    "app_dynamic_options");
            if (!TextUtils.isEmpty(appPermissions)) {
                AppPermissions appPermissionsModel = new Gson().fromJson(appPermissions, AppPermissions.class);
                if (appPermissionsModel != null) {
                    if (appPermissionsModel.getPermissionJ() != null) {
                        if (appPermissionsModel.getPermissionJ().isEnabled()) {
                            return true;
                        } else {
                            return false;
                        }
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } catch (Exception ex) {
            Utilities.Log(ex);
            return false;
        }
    }

    /**
     * True when permission J is visible or restricted. canPostSocial reads the same permission's
     * allowed flag, and hasPermissionGroupS reads its enabled flag.
     */
    public static boolean hasPermissionGroupR() {
        try {
            String appPermissions = NewPreferenceHelper.getStringPreference(NewPreferenceHelper.appContext,
                    "app_dynamic_options");
            if (!TextUtils.isEmpty(appPermissions)) {
                AppPermissions appPermissionsModel = new Gson().fromJson(appPermissions, AppPermissions.class);
                if (appPermissionsModel != null) {
                    if (appPermissionsModel.getPermissionJ() != null) {
                        if (appPermissionsModel.getPermissionJ().isVisible() || appPermissionsModel.getPermissionJ().isRestricted()) {
                            return true;
                        } else {
                            return false;
                        }
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } catch (Exception ex) {
            Utilities.Log(ex);
            return false;
        }
    }

    /**
     * True if any one of four conditions holds: D visible or restricted, E allowed, B allowed, or
     * F visible or restricted. For example, with only E allowed the result is true even when D and
     * F are absent from the JSON; with all four absent it is false.
     */
    public static boolean hasPermissionGroupA() {
        try {
            String appPermissions = NewPreferenceHelper.getStringPreference(NewPreferenceHelper.appContext,
                    "app_dynamic_options");
            if (!TextUtils.isEmpty(appPermissions)) {
                AppPermissions appPermissionsModel = new Gson().fromJson(appPermissions, AppPermissions.class);
                if (appPermissionsModel != null) {
                    if (
                            (appPermissionsModel.getPermissionD() != null &&
                                    (appPermissionsModel.getPermissionD().isVisible() ||
                                            appPermissionsModel.getPermissionD().isRestricted()))
                                    ||
                                    (appPermissionsModel.getPermissionE() != null &&
                                            (appPermissionsModel.getPermissionE().isAllowed()))
                                    ||
                                    (appPermissionsModel.getPermissionB() != null &&
                                            (appPermissionsModel.getPermissionB().isAllowed()))
                                    ||
                                    (appPermissionsModel.getPermissionF() != null &&
                                            (appPermissionsModel.getPermissionF().isVisible() ||
                                                    appPermissionsModel.getPermissionF().isRestricted()))
                    ) {
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } catch (Exception ex) {
            Utilities.Log(ex);
            return false;
        }
    }

    /**
     * The enabled counterpart of hasPermissionGroupA: true if any of D, E, B or F has its enabled
     * flag set, each tested only when present.
     */
    public static boolean hasPermissionGroupB() {
        try {
            String appPermissions = NewPreferenceHelper.getStringPreference(NewPreferenceHelper.appContext,
                    "app_dynamic_options");
            if (!TextUtils.isEmpty(appPermissions)) {
                AppPermissions appPermissionsModel = new Gson().fromJson(appPermissions, AppPermissions.class);
                if (appPermissionsModel != null) {
                    if (
                            (appPermissionsModel.getPermissionD() != null &&
                                    (appPermissionsModel.getPermissionD().isEnabled()))
                                    ||
                                    (appPermissionsModel.getPermissionE() != null &&
                                            (appPermissionsModel.getPermissionE().isEnabled()))
                                    ||
                                    (appPermissionsModel.getPermissionB() != null &&
                                            (appPermissionsModel.getPermissionB().isEnabled()))
                                    ||
                                    (appPermissionsModel.getPermissionF() != null &&
                                            (appPermissionsModel.getPermissionF().isEnabled()))
                    ) {
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } catch (Exception ex) {
            Utilities.Log(ex);
            return false;
        }
    }

    /**
     * Hub checks parse app_dynamic_hub into an AppHub and read one flag, or a small set of flags,
     * from its features. This one reads feature A, the same flag that isFeedTabEnabled requires.
     */
    public static boolean isChatHubEnabled(Context context) {
        try {
            String appHubFeatures = NewPreferenceHelper.getStringPreference(context, "app_dynamic_hub");
            if (!TextUtils.isEmpty(appHubFeatures)) {
                // A new AppHub is built from the stored string on every call; no parsed copy is
                // kept, so a write to the preference takes effect on the next check.
                AppHub appHubFeaturesModel = new Gson().fromJson(appHubFeatures, AppHub.class);
                if (appHubFeaturesModel != null &&
                        appHubFeaturesModel.getFeatures() != null &&
                        appHubFeaturesModel.getFeatures().isFeatureA()) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } catch (Exception ex) {
            Utilities.Log(ex);
            return false;
        }
    }

    /**
     * Feature M. isSocialHubEnabled below reads the same flag, and handleSubmitAction relies on
     * that one for the s-submit action.
     */
    public static boolean isPostsEnabled(Context context) {
        try {
            String appHubFeatures = NewPreferenceHelper.getStringPreference(context, "app_dynamic_hub");
            if (!TextUtils.isEmpty(appHubFeatures)) {
                AppHub appHubFeaturesModel = new Gson().fromJson(appHubFeatures, AppHub.class);
                if (appHubFeaturesModel != null &&
                        appHubFeaturesModel.getFeatures() != null &&
                        appHubFeaturesModel.getFeatures().isFeatureM()) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } catch (Exception ex) {
            Utilities.Log(ex);
            return false;
        }
    }

    /**
     * Same check as isPostsEnabled.
     */
    public static boolean isSocialHubEnabled(Context context) {
        try {
            String appHubFeatures = NewPreferenceHelper.getStringPreference(context, "app_dynamic_hub");
            if (!TextUtils.isEmpty(appHubFeatures)) {
                AppHub appHubFeaturesModel = new Gson().fromJson(appHubFeatures, AppHub.class);
                // Gates the s-submit action in both handleSubmitAction variants, together with
                // canPostSocial.
                if (appHubFeaturesModel != null &&
                        appHubFeaturesModel.getFeatures() != null &&
                        appHubFeaturesModel.getFeatures().isFeatureM()) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } catch (Exception ex) {
            Utilities.Log(ex);
            return false;
        }
    }

    /**
     * Feature D. hasCombinedAccess pairs it with hasPermissionC for its second route.
     */
    public static boolean hasHubFeatureD(Context context) {
        try {
            String appHubFeatures = NewPreferenceHelper.getStringPreference(context, "app_dynamic_hub");
            if (!TextUtils.isEmpty(appHubFeatures)) {
                AppHub appHubFeaturesModel = new Gson().fromJson(appHubFeatures, AppHub.class);
                if (appHubFeaturesModel != null &&
                        appHubFeaturesModel.getFeatures() != null &&
                        appHubFeaturesModel.getFeatures().isFeatureD()) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } catch (Exception ex) {
            Utilities.Log(ex);
            return false;
        }
    }

    /**
     * True when any of features E, F, B or H is on, so turning on a single one of them is enough.
     */
    public static boolean hasHubFeatureE(Context context) {
        try {
            String appHubFeatures = NewPreferenceHelper.getStringPreference(context, "app_dynamic_hub");
            if (!TextUtils.isEmpty(appHubFeatures)) {
                AppHub appHubFeaturesModel = new Gson().fromJson(appHubFeatures, AppHub.class);
                if (appHubFeaturesModel != null &&
                        appHubFeaturesModel.getFeatures() != null &&
                        (
                                appHubFeaturesModel.getFeatures().isFeatureE() ||
                                        appHubFeaturesModel.getFeatures().isFeatureF() ||
                                        appHubFeaturesModel.getFeatures().isFeatureB() ||
                                        appHubFeaturesModel.getFeatures().isFeatureH()
                        )) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } catch (Exception ex) {
            Utilities.Log(ex);
            return false;
        }
    }

    /**
     * Feature H. This is the flag that isRecognitionFeatureEnabled reads through
     * getAppHubFeatures, and the k-submit action requires it.
     */
    public static boolean isRecognitionHubEnabled(Context context) {
        try {
            String appHubFeatures = NewPreferenceHelper.getStringPreference(context, "app_dynamic_hub");
            if (!TextUtils.isEmpty(appHubFeatures)) {
                AppHub appHubFeaturesModel = new Gson().fromJson(appHubFeatures, AppHub.class);
                if (appHubFeaturesModel != null &&
                        appHubFeaturesModel.getFeatures() != null &&
                        appHubFeaturesModel.getFeatures().isFeatureH()) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } catch (Exception ex) {
            Utilities.Log(ex);
            return false;
        }
    }

    /**
     * Feature I; as with the other hub checks, a missing features object counts as off.
     */
    public static boolean isApprovalsEnabled(Context context) {
        try {
            String appHubFeatures = NewPreferenceHelper.getStringPreference(context, "app_dynamic_hub");
            if (!TextUtils.isEmpty(appHubFeatures)) {
                AppHub appHubFeaturesModel = new Gson().fromJson(appHubFeatures, AppHub.class);
                if (appHubFeaturesModel != null &&
                        appHubFeaturesModel.getFeatures() != null &&
                        appHubFeaturesModel.getFeatures().isFeatureI()) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } catch (Exception ex) {
            Utilities.Log(ex);
            return false;
        }
    }

    /**
     * Feature E. isContentHubEnabled below reads the same flag, and that one gates the c-submit
     * action.
     */
    public static boolean isDocumentsEnabled(Context context) {
        try {
            String appHubFeatures = NewPreferenceHelper.getStringPreference(context, "app_dynamic_hub");
            if (!TextUtils.isEmpty(appHubFeatures)) {
                AppHub appHubFeaturesModel = new Gson().fromJson(appHubFeatures, AppHub.class);
                if (appHubFeaturesModel != null &&
                        appHubFeaturesModel.getFeatures() != null &&
                        appHubFeaturesModel.getFeatures().isFeatureE()) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } catch (Exception ex) {
            Utilities.Log(ex);
            return false;
        }
    }

    public static boolean isContentHubEnabled(Context context) {
        try {
            String appHubFeatures = NewPreferenceHelper.getStringPreference(context, "app_dynamic_hub");
            if (!TextUtils.isEmpty(appHubFeatures)) {
                AppHub appHubFeaturesModel = new Gson().fromJson(appHubFeatures, AppHub.class);
                if (appHubFeaturesModel != null &&
                        appHubFeaturesModel.getFeatures() != null &&
                        appHubFeaturesModel.getFeatures().isFeatureE()) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } catch (Exception ex) {
            Utilities.Log(ex);
            return false;
        }
    }

    /**
     * Feature J, with the same empty, null and exception handling as the other hub checks.
     */
    public static boolean isRewardsEnabled(Context context) {
        try {
            String appHubFeatures = NewPreferenceHelper.getStringPreference(context, "app_dynamic_hub");
            if (!TextUtils.isEmpty(appHubFeatures)) {
                AppHub appHubFeaturesModel = new Gson().fromJson(appHubFeatures, AppHub.class);
                if (appHubFeaturesModel != null &&
                        appHubFeaturesModel.getFeatures() != null &&
                        appHubFeaturesModel.getFeatures().isFeatureJ()) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } catch (Exception ex) {
            Utilities.Log(ex);
            return false;
        }
    }

    /**
     * Reads the hub's own active flag rather than a feature, so a hub that parses but is marked
     * inactive gives false.
     */
    public static boolean isHubActive(Context context) {
        try {
            String appHubModels = NewPreferenceHelper.getStringPreference(context, "app_dynamic_hub");
            if (!TextUtils.isEmpty(appHubModels)) {
                AppHub appHubModel = new Gson().fromJson(appHubModels, AppHub.class);
                if (appHubModel != null && appHubModel.isActive()) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } catch (Exception ex) {
            Utilities.Log(ex);
            return false;
        }
    }

    /**
     * True when the hub has feature C, H or E; every other feature is ignored here.
     */
    public static boolean hasAnyHubOption(Context context) {
        try {
            String appHubFeatures = NewPreferenceHelper.getStringPreference(context,
                    "app_dynamic_hub");
            if (!TextUtils.isEmpty(appHubFeatures)) {
                AppHub appHubModel = new Gson().fromJson(appHubFeatures, AppHub.class);
                if (appHubModel != null) {
                    AppHubFeatures appHubFeaturesModel = appHubModel.getFeatures();
                    if (appHubFeaturesModel != null && (appHubFeaturesModel.isFeatureC() ||
                            appHubFeaturesModel.isFeatureH() ||
                            appHubFeaturesModel.isFeatureE())) {
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } catch (Exception ex) {
            Utilities.Log(ex);
            return false;
        }
    }

    /**
     * The answer depends neither on the context nor on any stored configuration.
     */
    public static boolean isAccountTerminationEnabled(Context context) {
        return true;
    }

    /**
     * Returns the signed-in user's name, built by Utilities.getUserName from the display first
     * name and the first name with an empty third argument. With no stored user, or on any error,
     * it returns an empty string.
     */
    public static String getCurrentUserName(Context context) {
        try {
            UserData userData = NewPreferenceHelper.getUserData(context);
            if (userData != null) {
                return Utilities.getUserName(userData.getDisplayFirstName(), userData.getFirstName(), "");
            } else {
                return "";
            }
        } catch (Exception ex) {
            Utilities.Log(ex);
            return "";
        }
    }

    /**
     * Uses List.contains, so a match depends on UserData.equals against the stored user read
     * through AppContext. A null or empty list gives false without reading the stored user. A
     * failing read propagates to the caller, since the method declares Exception.
     */
    public static boolean isCurrentUserIn(List<UserData> users) throws Exception {
        return users != null && !users.isEmpty() && users.contains(NewPreferenceHelper.getUserData(AppContext.getContext()));
    }

    /**
     * Falls back to the localized generic tenant label when no tenant name is stored. The
     * deep-link openers pass this value to DeepLinkHelper.handleLink.
     */
    public static String getTenantName(Context context) {
        String tenantName = NewPreferenceHelper.getTenantName(context);
        if (TextUtils.isEmpty(tenantName))
            return context.getString(StringIds.tenant);
        return tenantName;
    }

    /**
     * Starts the updater 5000 ms (five seconds) later on a Handler bound to the calling thread's
     * Looper. The context is captured by the Runnable until it runs.
     */
    public static void scheduleAppUpdate(final Context context) {
        try {
            // new Handler() needs a Looper on the current thread. On a thread without one the
            // constructor throws, the catch only logs it, and no update is scheduled.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    startAppUpdater(context);
                }
            }, 5000L);
        } catch (Exception ex) {
            Utilities.Log(ex);
        }
    }

    /**
     * Permission J's allowed flag; the s-submit action uses it together with isSocialHubEnabled.
     */
    public static boolean canPostSocial(Context context) {
        try {
            String appPermissions = NewPreferenceHelper.getStringPreference(context, "app_dynamic_options");
            if (!TextUtils.isEmpty(appPermissions)) {
                AppPermissions appPermissionsModel = new Gson().fromJson(appPermissions, AppPermissions.class);
                if (appPermissionsModel != null) {
                    if (appPermissionsModel.getPermissionJ() != null) {
                        if (appPermissionsModel.getPermissionJ().isAllowed()) {
                            return true;
                        } else {
                            return false;
                        }
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } catch (Exception ex) {
            Utilities.Log(ex);
            return false;
        }
    }

    /**
     * Permission F's managed flag; hasCombinedAccess pairs it with the recognition hub in its
     * first route.
     */
    public static boolean isRecognitionManaged(Context context) {
        try {
            String appPermissions = NewPreferenceHelper.getStringPreference(context, "app_dynamic_options");
            if (!TextUtils.isEmpty(appPermissions)) {
                AppPermissions appPermissionsModel = new Gson().fromJson(appPermissions, AppPermissions.class);
                if (appPermissionsModel != null) {
                    if (appPermissionsModel.getPermissionF() != null) {
                        if (appPermissionsModel.getPermissionF().isManaged()) {
                            return true;
                        } else {
                            return false;
                        }
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } catch (Exception ex) {
            Utilities.Log(ex);
            return false;
        }
    }

    /**
     * True by either of two routes: the recognition hub plus a managed recognition permission, or
     * hub feature D plus permission C. Each helper parses the stored JSON again, so a single call
     * may parse up to four times when the first route fails late.
     */
    public static boolean hasCombinedAccess(Context context) {
        try {
            if (AppHelper.isRecognitionHubEnabled(context) && AppHelper.isRecognitionManaged(context)) {
                return true;
            } else if (AppHelper.hasHubFeatureD(context) && AppHelper.hasPermissionC(context)) {
                return true;
            } else {
                return false;
            }
        } catch (Exception ex) {
            Utilities.Log(ex);
            return false;
        }
    }

    /**
     * Sharing needs the chat hub feature A and permission H's allowed flag. shareItem,
     * isOtherUserEligible and handleChatMessage all gate on this result.
     */
    public static boolean canShare(Context context) {
        try {
            if (isChatHubEnabled(context) && isChatAllowed(context)) {
                return true;
            } else {
                return false;
            }
        } catch (Exception ex) {
            Utilities.Log(ex);
            return false;
        }
    }

    /**
     * Builds the bot address from the tenant subdomain and the stored hub label. With a label, the
     * label and a fixed suffix follow the subdomain and a dot; without one, the fixed domain
     * follows directly. For example, subdomain acme with label qa gives a host that starts acme.qa
     * and then the shared suffix.
     */
    public static String getBotUrl(Context context) {
        String hubLabel = NewPreferenceHelper.getStringPreference(context, "app_hub");
        if (!TextUtils.isEmpty(hubLabel))
            return "https://" + NewPreferenceHelper.tenantSubdomain + "." + hubLabel + "-sample.example/bot";
        else
            return "https://" + NewPreferenceHelper.tenantSubdomain + ".sample.example/bot";
    }

    /**
     * Same host rules as getBotUrl, ending in the manage path instead of the bot path.
     */
    public static String getManageUrl(Context context) {
        String hubLabel = NewPreferenceHelper.getStringPreference(context, "app_hub");
        if (!TextUtils.isEmpty(hubLabel))
            return "https://" + NewPreferenceHelper.tenantSubdomain + "." + hubLabel + "-sample.example/manage";
        else
            return "https://" + NewPreferenceHelper.tenantSubdomain + ".sample.example/manage";
    }

    /**
     * A return to the foreground is announced only for a signed-in user.
     */
    public static boolean shouldNotifyForeground(Context context) {
        return NewPreferenceHelper.isUserLoggedIn(context);
    }

    /**
     * Marks an app open as pending; the dashboard counts and logs it once.
     */
    public static void onAppOpen(Context context) {
        NewPreferenceHelper.setAppOpenPending(context, true);
    }

    /**
     * Parses the stored options JSON and returns what its getFeedTab gives. The tab checks then
     * ask this object for the feed, chat, notification and recognition tab entries. An empty
     * string gives null. If parsing yields no model, the getter call throws and the catch also
     * turns that into null.
     */
    public static HETab getHETab(Context context) {
        try {
            String appPermissions = NewPreferenceHelper.getStringPreference(context, "app_dynamic_options");
            if (!TextUtils.isEmpty(appPermissions)) {
                AppPermissions appPermissionsModel = new Gson().fromJson(appPermissions, AppPermissions.class);
                return appPermissionsModel.getFeedTab();
            } else {
                return null;
            }
        } catch (Exception ex) {
            Utilities.Log(ex);
            return null;
        }

    }

    /**
     * Returns the whole parsed options model, or null when nothing is stored or parsing fails.
     * Each call returns a freshly parsed object, so changes to it are not kept unless they are
     * written back, as updatePermissions does.
     */
    public static AppPermissions getAppPermissions(Context context) {
        try {
            String appPermissions = NewPreferenceHelper.getStringPreference(context, "app_dynamic_options");
            if (!TextUtils.isEmpty(appPermissions)) {
                AppPermissions appPermissionsModel = new Gson().fromJson(appPermissions, AppPermissions.class);
                return appPermissionsModel;
            } else {
                return null;
            }
        } catch (Exception ex) {
            Utilities.Log(ex);
            return null;
        }

    }

    /**
     * Returns the parsed hub model, a new object on each call, or null when nothing is stored or
     * the JSON cannot be read.
     */
    public static AppHub getAppHub(Context context) {
        try {
            String appHubModels = NewPreferenceHelper.getStringPreference(context, "app_dynamic_hub");
            if (!TextUtils.isEmpty(appHubModels)) {
                AppHub appHubModel = new Gson().fromJson(appHubModels, AppHub.class);
                if (appHubModel != null) {
                    return appHubModel;
                } else {
                    return null;
                }
            } else {
                return null;
            }
        } catch (Exception ex) {
            Utilities.Log(ex);
            return null;
        }

    }

    /**
     * Returns only the features part of the hub, or null when the hub string is empty, unparsable
     * or has no features. The tab checks rely on this null to answer false.
     */
    public static AppHubFeatures getAppHubFeatures(Context context) {
        try {
            String appHubFeatureModelsString = NewPreferenceHelper.getStringPreference(context, "app_dynamic_hub");
            if (!TextUtils.isEmpty(appHubFeatureModelsString)) {
                AppHub appHubFeatureModels = new Gson().fromJson(appHubFeatureModelsString, AppHub.class);
                if (appHubFeatureModels != null && appHubFeatureModels.getFeatures() != null) {
                    return appHubFeatureModels.getFeatures();
                } else {
                    return null;
                }
            } else {
                return null;
            }
        } catch (Exception ex) {
            Utilities.Log(ex);
            return null;
        }

    }

    /**
     * Gives the same answer as hasPermissionC, reading permission C's enabled flag with the null
     * tests folded into one condition.
     */
    public static boolean hasPostPermission(Context context) {
        try {
            String appPermissions = NewPreferenceHelper.getStringPreference(context, "app_dynamic_options");
            if (!TextUtils.isEmpty(appPermissions)) {
                AppPermissions appPermissionsModel = new Gson().fromJson(appPermissions, AppPermissions.class);
                if (appPermissionsModel != null && appPermissionsModel.getPermissionC() != null && appPermissionsModel.getPermissionC().isEnabled()) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } catch (Exception ex) {
            Utilities.Log(ex);
            return false;
        }
    }

    /**
     * Sets permission H's restricted flag on a freshly parsed copy and then replaces the stored
     * JSON with that copy. With nothing stored, the model is null and Gson writes the JSON literal
     * null; the readers above parse that back to no model and treat it as denied.
     */
    public static void updatePermissions(Context context, boolean isRestricted) {
        try {
            AppPermissions appPermissionsModel = AppHelper.getAppPermissions(context);
            if (appPermissionsModel != null && appPermissionsModel.getPermissionH() != null) {
                appPermissionsModel.getPermissionH().setRestricted(isRestricted);
            }
            // The old value is removed before the new one is written; both use the
            // app_dynamic_options key that every permission check reads.
            NewPreferenceHelper.removePreference(context, "app_dynamic_options");
            NewPreferenceHelper.setStringPreference(context, "app_dynamic_options", new Gson().toJson(appPermissionsModel));
        } catch (Exception ex) {
            Utilities.Log(ex);
        }

    }

    /**
     * Full logout. It shares the AppHelper.class lock with logoutAndRestart, so the two never
     * overlap, and the isLoggedOut check makes any later call return at once. The context must be
     * an Activity: it is cast for the connectivity helper and finished at the end. A
     * ClassCastException would be caught only after the chat data was already cleared.
     */
    public static synchronized void logout(final Context context) {
        try {
            if (NewPreferenceHelper.isLoggedOut(context)) {
                return;
            }
            Utilities.logInfo("Logout", "Logging out");
            // Teardown order: chat messages, chat session, connectivity listener, database,
            // connectivity singleton, cache, and then the logged-out flag, session, theme and
            // notifications.
            ChatRepository.getInstance().clearMessages(context);
            ChatSessionManager.getInstance().reset(context);
            ConnectivityHelper.getInstance(((Activity) context).getApplication()).unregister();

            // Only this logout path clears every Room table; logoutWithToken and logoutAndRestart
            // leave the database as it is.
            AppDatabase.getInstance(context).clearAllTables();

            // reset is called after unregister has been called on the instance obtained above, so
            // the listener is unregistered through the instance that registered it.
            ConnectivityHelper.reset();

            CacheManager.getInstance().clear();

            // Marks the logged-out state that the guard at the top of logout and logoutAndRestart
            // reads, then clears the session.
            NewPreferenceHelper.setLoggedOut(context, true);
            NewPreferenceHelper.clearSession(context);
            ThemeUtils.resetTheme();
            AppHelper.cancelAllNotifications(context);
            // A boolean resource chooses the next screen: the public content screen when it is
            // set, otherwise login. The intent has no task flags, and the current activity is
            // finished right after starting it.
            if (context.getResources().getBoolean(BoolIds.showPublicContent)) {
                context.startActivity(new Intent(context, PublicContentActivity.class));
            } else
                context.startActivity(new Intent(context, LoginActivity.class));

            ((Activity) context).finish();
        } catch (Exception ex) {
            Utilities.Log(ex);
        }
    }

    /**
     * Logs out for a hand-off token and then opens the login or public screen with the token in
     * extra_su_token. The teardown runs only while sessionActive is set. Unlike logout, this
     * method neither checks isLoggedOut nor takes the class lock, and it leaves the database and
     * the cache alone.
     */
    public static void logoutWithToken(final Context context, String suToken) {
        try {
            if (NewPreferenceHelper.sessionActive) {
                ChatRepository.getInstance().clearMessages(context);
                ChatSessionManager.getInstance().reset(context);
                ConnectivityHelper.getInstance(((Activity) context).getApplication()).unregister();

                ConnectivityHelper.reset();

                NewPreferenceHelper.setLoggedOut(context, true);
                NewPreferenceHelper.clearSession(context);
                AppHelper.cancelAllNotifications(context);
                ThemeUtils.resetTheme();
            }
            Intent intent = new Intent(context, LoginActivity.class);
            if (context.getResources().getBoolean(BoolIds.showPublicContent)) {
                intent = new Intent(context, PublicContentActivity.class);
            }
            intent.putExtra("extra_su_token", suToken);
            // CLEAR_TASK together with NEW_TASK starts the screen as the root of a fresh task and
            // removes every activity of the old one; CLEAR_TASK has no effect without NEW_TASK.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
            ((Activity) context).finish();
        } catch (Exception ex) {
            Utilities.Log(ex);
        }

    }

    /**
     * Same guard and teardown as logout, except that the database is kept and the calling activity
     * is not finished. The CLEAR_TOP and NEW_TASK flags bring the login or public screen to the
     * front instead.
     */
    public static synchronized void logoutAndRestart(final Context context) {
        try {
            if (NewPreferenceHelper.isLoggedOut(context)) {
                return;
            }
            Utilities.logInfo("Logout", "Logging out");
            ChatRepository.getInstance().clearMessages(context);
            ChatSessionManager.getInstance().reset(context);
            ConnectivityHelper.getInstance(((Activity) context).getApplication()).unregister();

            ConnectivityHelper.reset();

            CacheManager.getInstance().clear();

            NewPreferenceHelper.setLoggedOut(context, true);
            NewPreferenceHelper.clearSession(context);
            ThemeUtils.resetTheme();
            AppHelper.cancelAllNotifications(context);
            Intent intent = new Intent(context, LoginActivity.class);
            if (context.getResources().getBoolean(BoolIds.showPublicContent)) {
                intent = new Intent(context, PublicContentActivity.class);
            }
            // CLEAR_TOP removes the activities above an existing instance of the target in its
            // task; NEW_TASK lets the start work from any context.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception ex) {
            Utilities.Log(ex);
        }
    }

    /**
     * Shows the compatibility dialog only when getOverrideMessage returns that exact text,
     * compared case-insensitively; a null message shows nothing.
     */
    public static void checkAndroidVersion(Context context) {
        String overrideMessage = getOverrideMessage(context);
        if (overrideMessage != null && overrideMessage.equalsIgnoreCase("requires Android 4.3")) {
            showCompatibilityDialog(context);
        }
    }

    /**
     * Builds a dialog from two localized strings with an OK button that has no listener, so
     * pressing it only closes the dialog. AlertDialog.Builder needs a context that can show
     * windows, such as an Activity.
     */
    public static void showCompatibilityDialog(Context context) {
        String title = context.getResources().getString(StringIds.compatibility);
        String message = context.getResources().getString(StringIds.compatibility_error);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(android.R.string.ok, null);
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface di) {
                di.dismiss();
            }
        });

        builder.show();
    }

    /**
     * Clears API domain, tenant subdomain, chat domain and tenant override, then persists them.
     * The login URL and the app key that applyDomainModel may have set are left untouched.
     */
    public static void resetDomain(Context context) {
        NewPreferenceHelper.apiDomain = null;
        NewPreferenceHelper.tenantSubdomain = null;
        NewPreferenceHelper.chatDomain = null;
        NewPreferenceHelper.tenantOverride = null;
        NewPreferenceHelper.saveDomain(context);
    }

    /**
     * Searches the stored menus for an id. A menu that has submenus is searched one level down and
     * is never a match itself; a menu without submenus is compared directly and returned at once.
     * Example: for menus [A with submenu 7, B with id 9], id 7 returns A's submenu after the loop
     * ends, and id 9 returns B immediately. No match, or no stored menus, gives null.
     */
    public static AppMenu findMenuById(Context context, int menuId) throws Exception {
        ArrayList<AppMenu> appMenus = getAppMenus(context);
        AppMenu found = null;
        if (appMenus != null && !appMenus.isEmpty()) {
            for (AppMenu menu : appMenus) {
                if (menu.hasSubmenus()) {
                    // a submenu match is remembered, but a later top-level match still wins
                    if (menu.getSubmenus() != null && menu.getSubmenus().size() > 0) {
                        for (AppMenu subMenu : menu.getSubmenus()) {
                            if (subMenu.getId() == menuId) {
                                found = subMenu;
                                break;
                            }
                        }
                    }
                } else {
                    if (menu.getId() == menuId) {
                        return menu;
                    }
                }
            }
        }
        return found;
    }


    /**
     * Linear scan comparing getItemId with the given id. A null or empty list gives false, and so
     * does an exception from an element, such as a null entry.
     */
    public static boolean containsItemId(ArrayList<NavigationItem> navigationItems, int menuID) {
        try {
            if (navigationItems != null && navigationItems.size() > 0) {
                for (int i = 0; i < navigationItems.size(); i++) {
                    if (navigationItems.get(i).getItemId() == (menuID))
                        return true;
                }
            }
        } catch (Exception ex) {
            Utilities.Log(ex);
        }
        return false;
    }

    /**
     * Same scan, returning the position of the first match, or -1 when there is none.
     */
    public static int indexOfItemId(ArrayList<NavigationItem> navigationItems, int menuID) {
        try {
            if (navigationItems != null && navigationItems.size() > 0) {
                for (int i = 0; i < navigationItems.size(); i++) {
                    if (navigationItems.get(i).getItemId() == (menuID))
                        return i;
                }
            }
        } catch (Exception ex) {
            Utilities.Log(ex);
        }
        return -1;
    }

    /**
     * Each bottom-navigation item is cast to NavigationItem; an item of any other class throws
     * ClassCastException here, which this method does not catch.
     */
    public static int findNavigationItemIndex(AHBottomNavigation ahBottomNavigation, int menuID) {
        if (ahBottomNavigation != null && ahBottomNavigation.getItems() != null && ahBottomNavigation.getItems().size() > 0) {
            for (int i = 0; i < ahBottomNavigation.getItems().size(); i++) {
                if (((NavigationItem) ahBottomNavigation.getItems().get(i)).getItemId() == (menuID))
                    return i;
            }
        }
        return -1;
    }

    /**
     * Parses the stored menu JSON as an array and returns it as a resizable ArrayList copy;
     * Arrays.asList on its own would give a fixed-size list. A missing, empty or malformed string
     * gives null. Only JsonSyntaxException is caught, and other failures propagate.
     */
    public static ArrayList<AppMenu> getAppMenus(Context context) throws Exception {
        Gson gson = new Gson();
        AppMenu[] menus = null;
        String menusString = NewPreferenceHelper.getStringPreference(context, "app_dynamic_menu");
        if (menusString != null && menusString.length() > 0) {
            try {
                menus = gson.fromJson(menusString, AppMenu[].class);
            } catch (JsonSyntaxException err) {
                Utilities.Log(err);
            }
        }

        if (menus != null) {
            return new ArrayList<AppMenu>(Arrays.asList(menus));
        } else
            return null;
    }

    /**
     * Returns the parsed style, or null when nothing is stored or the JSON is malformed; the
     * malformed case is logged.
     */
    public static AppStyle getAppStyle(Context context) throws Exception {
        Gson gson = new Gson();
        AppStyle style = null;
        String styleString = NewPreferenceHelper.getStringPreference(context, "app_dynamic_style");
        if (styleString != null && styleString.length() > 0) {
            try {
                style = gson.fromJson(styleString, AppStyle.class);
            } catch (JsonSyntaxException err) {
                Utilities.Log(err);
            }
        }
        return style;
    }

    /**
     * Collects the style's non-empty colour strings into a map under fixed key names, saves the
     * map as JSON and reapplies the theme. A colour left empty in the style is simply absent from
     * the map. A null style saves an empty string and still calls applyTheme.
     */
    public static void saveStyleColors(Context context, AppStyle style) {
        try {
            HashMap<String, String> styleMap = new HashMap<>();
            Gson gson = new Gson();
            if (style != null) {
                if (!TextUtils.isEmpty(style.getToolbarBackgroundColor())) {
                    styleMap.put("app_toolbar_background_color", style.getToolbarBackgroundColor());
                }

                if (!TextUtils.isEmpty(style.getToolbarForegroundColor())) {
                    styleMap.put("app_toolbar_foreground_color", style.getToolbarForegroundColor());
                }

                if (!TextUtils.isEmpty(style.getLogoBackgroundColor())) {
                    styleMap.put("app_logo_background_color", style.getLogoBackgroundColor());
                }

                if (!TextUtils.isEmpty(style.getMenuBarBackgroundColor())) {
                    styleMap.put("menu_bar_background_color", style.getMenuBarBackgroundColor());
                }

                if (!TextUtils.isEmpty(style.getMenuItemBackgroundColor())) {
                    styleMap.put("menu_item_background_color", style.getMenuItemBackgroundColor());
                }

                if (!TextUtils.isEmpty(style.getMenuItemForegroundColor())) {
                    styleMap.put("menu_item_foreground_color", style.getMenuItemForegroundColor());
                }

                if (!TextUtils.isEmpty(style.getMenuBadgeBackgroundColor())) {
                    styleMap.put("menu_badge_background_color", style.getMenuBadgeBackgroundColor());
                }

                if (!TextUtils.isEmpty(style.getMenuBadgeForegroundColor())) {
                    styleMap.put("menu_badge_foreground_color", style.getMenuBadgeForegroundColor());
                }

                if (!TextUtils.isEmpty(style.getSubmenuBackgroundColor())) {
                    styleMap.put("submenu_background_color", style.getSubmenuBackgroundColor());
                }

                if (!TextUtils.isEmpty(style.getSubmenuForegroundColor())) {
                    styleMap.put("submenu_foreground_color", style.getSubmenuForegroundColor());
                }

                if (!TextUtils.isEmpty(style.getTabBarSelectedBackgroundColor())) {
                    styleMap.put("app_tab_bar_selected_background_color", style.getTabBarSelectedBackgroundColor());
                }
                if (!TextUtils.isEmpty(style.getTabBarSelectedForegroundColor())) {
                    styleMap.put("app_tab_bar_selected_foreground_color", style.getTabBarSelectedForegroundColor());
                }

                if (!TextUtils.isEmpty(style.getButtonForegroundColor())) {
                    styleMap.put("app_button_foreground_color", style.getButtonForegroundColor());
                }
                if (!TextUtils.isEmpty(style.getButtonBackgroundColor())) {
                    styleMap.put("app_button_background_color", style.getButtonBackgroundColor());
                }

                // The colours are saved before applyTheme runs, in both branches, so the theme is
                // applied after the new values are stored.
                NewPreferenceHelper.saveColorStyles(context, gson.toJson(styleMap));
                ThemeUtils.applyTheme(context);
            } else {
                NewPreferenceHelper.saveColorStyles(context, "");
                ThemeUtils.applyTheme(context);
            }
        } catch (Exception ex) {
            Utilities.Log(ex);
        }
    }

    /**
     * Scans the running services reported by ActivityManager, with Integer.MAX_VALUE meaning no
     * limit, and compares class names. Any running service whose class name equals the given one
     * counts as running.
     */
    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Enqueues the updater only when isServiceRunning does not find it, so a second call while it
     * runs adds no work.
     */
    public static void startAppUpdater(Context context) {
        if (!isServiceRunning(context, AppUpdaterService.class)) {
            AppUpdaterService.enqueue(context, new Intent(context, AppUpdaterService.class));
        }
    }

    /**
     * Looks for the downloaded APK at the path StorageHelper resolves under the base directory and
     * launches the system installer if the file exists. The pending flag is cleared after the try
     * block, so it ends false whether the file was missing, the launch failed or the installer
     * opened.
     */
    public static void installApk(Context context) {
        try {
            File apk = new File(StorageHelper.resolvePath(StorageHelper.getBaseDir(context), false));
            // A missing file skips the launch silently; setReadable makes the file readable so the
            // installer can open it.
            if (apk.exists()) {
                apk.setReadable(true);
                // From Android 7.0 (API 24) a file URI may not be passed to other apps, so the APK
                // is shared as a FileProvider content URI with a read grant. Older versions take
                // the plain file URI.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Uri apkUri = FileProvider.getUriForFile(context, CameraFileProvider.getAuthority(context), apk);
                    Intent intent = new Intent(Intent.ACTION_VIEW, apkUri);
                    // EXTRA_NOT_UNKNOWN_SOURCE asks the installer not to treat the package as
                    // coming from an unknown source.
                    intent.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true);
                    intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    context.startActivity(intent);
                } else {
                    Uri uri = Uri.fromFile(apk);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(uri, "application/vnd.android.package-archive");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            }
        } catch (Exception ex) {
            Utilities.Log(ex);
        }

        NewPreferenceHelper.apkInstallPending = false;
    }

    /**
     * Cancels every notification this app has posted, through the application context; a null
     * manager is skipped and errors are only logged.
     */
    public static void cancelAllNotifications(Context context) {
        try {
            NotificationManager notifManager = (NotificationManager) context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            if (notifManager != null) notifManager.cancelAll();
        } catch (Exception ex) {
            Utilities.Log(ex);
        }

    }

    /**
     * Creates one folder directly under the external storage root. mkdir makes a single level and
     * returns false when it cannot; that failure is only logged.
     */
    public static void createAppFolder() {
        File folder = new File(android.os.Environment.getExternalStorageDirectory() + File.separator + "SampleApp");
        boolean success = true;
        if (!folder.exists()) {

            success = folder.mkdir();
        }
        if (success) {
            Utilities.logVerbose("FOLDER CREATED", "FOLDER CREATED");
        } else {
            Utilities.logVerbose("FOLDER CREATED", "FOLDER FAIL TO CREATE");
        }
    }

    /**
     * Handles a result intent carrying a ShareIntentData under extra_param_result_key. A VIEW
     * action is treated as a deep link to its data URI, and anything else opens the post composer
     * with the same data. A null action makes the equals call throw, and the catch logs it.
     */
    public static void handleShareIntent(AppCompatActivity activity, Intent intent) {
        try {
            if (intent != null && intent.hasExtra("extra_param_result_key")) {
                ShareIntentData shareIntentData = intent.getParcelableExtra("extra_param_result_key");
                // The comparison is exact, so only the VIEW action string takes the deep-link
                // route; share actions such as SEND go to the composer.
                if (shareIntentData.getAction().equals(Intent.ACTION_VIEW)) {
                    DeepLinkHelper.handleDeepLink(activity, shareIntentData.getData().toString());
                } else {
                    // The intent is built with the application context but started from the
                    // activity, so the composer opens in the activity's task.
                    Intent postIntent = new Intent(NewPreferenceHelper.appContext, PostFeedActivityNew.class);
                    postIntent.putExtra("extra_param_result_key", shareIntentData);
                    activity.startActivity(postIntent);
                }
            }
        } catch (Exception ex) {
            Utilities.Log(ex);
        }
    }

    /**
     * Opens the system chooser for plain text with a localized title; a missing share target is
     * printed and other failures are logged.
     */
    public static void shareText(Activity activity, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, "" + text);
        try {
            // createChooser lets the user pick the target app each time instead of using a default
            // handler.
            activity.startActivity(Intent.createChooser(intent, activity.getString(StringIds.share_via)));
        } catch (ActivityNotFoundException ex) {
            ex.printStackTrace();
        } catch (Exception ex) {
            Utilities.Log(ex);
        }
    }

    /**
     * These five getters return the matching id list from the menu's options, or null when the
     * menu has no options; openMenu and createFragmentForMenu pass them as the filters of the user
     * list for menu type 16.
     */
    public static ArrayList<Integer> getTypeIds(AppMenu appMenu) throws Exception {
        if (appMenu.getOptions() != null)
            return appMenu.getOptions().getTypeIds();
        else return null;
    }

    public static ArrayList<Integer> getGroupIds(AppMenu appMenu) throws Exception {
        if (appMenu.getOptions() != null)
            return appMenu.getOptions().getGroupIds();
        else return null;
    }

    public static ArrayList<Integer> getSubmenuIds(AppMenu appMenu) throws Exception {
        if (appMenu.getOptions() != null)
            return appMenu.getOptions().getSubmenuIds();
        else return null;
    }

    public static ArrayList<Integer> getTabIds(AppMenu appMenu) throws Exception {
        if (appMenu.getOptions() != null)
            return appMenu.getOptions().getTabIds();
        else return null;
    }

    public static ArrayList<Integer> getChannelIds(AppMenu appMenu) throws Exception {
        if (appMenu.getOptions() != null)
            return appMenu.getOptions().getChannelIds();
        else return null;
    }

    /**
     * Writes the hub label for the chosen environment, points the API and chat hosts at that
     * environment's values and saves the configuration. LIVE sets fixed host names and leaves the
     * stored hub label as it was, which getBotUrl and getManageUrl then read.
     */
    public static void switchEnvironment(Environment env, Context context) {
        switch (env) {
            case DEMO:
                NewPreferenceHelper.setStringPreference(context, "app_hub", "demo");
                NewPreferenceHelper.apiHost = NewPreferenceHelper.defaultApiHost;
                NewPreferenceHelper.chatHost = NewPreferenceHelper.defaultChatHost;
                break;
            case DEV:
                NewPreferenceHelper.setStringPreference(context, "app_hub", "dev");
                NewPreferenceHelper.apiHost = NewPreferenceHelper.devApiHost;
                NewPreferenceHelper.chatHost = NewPreferenceHelper.devChatHost;
                break;
            case STAGE:
                NewPreferenceHelper.setStringPreference(context, "app_hub", "stage");
                NewPreferenceHelper.apiHost = NewPreferenceHelper.stageApiHost;
                NewPreferenceHelper.chatHost = NewPreferenceHelper.stageChatHost;
                break;
            // The only case whose hosts are literals rather than NewPreferenceHelper fields.
            case LIVE:
                NewPreferenceHelper.apiHost = "apiv2.sample.example";
                NewPreferenceHelper.chatHost = "chatv2.sample.example";
                break;
            case QA:
                NewPreferenceHelper.setStringPreference(context, "app_hub", "qa");
                NewPreferenceHelper.apiHost = NewPreferenceHelper.qaApiHost;
                NewPreferenceHelper.chatHost = NewPreferenceHelper.qaChatHost;
                break;
            case LOCAL:
                NewPreferenceHelper.setStringPreference(context, "app_hub", "local");
                NewPreferenceHelper.apiHost = NewPreferenceHelper.localApiHost;
                NewPreferenceHelper.chatHost = NewPreferenceHelper.localChatHost;
                break;
            default:
                break;
        }
        // Runs for every environment, including the default branch that changed nothing.
        NewPreferenceHelper.saveConfig(context);
    }

    /**
     * Opens the survey web screen with the id, web link, origin, term id, title and the whole
     * survey object. Nothing happens when the survey is null or has no web link.
     */
    public static void openSurveyWebLink(Context c, InteractionDetailsModel survey) {
        try {
            if (survey != null && !TextUtils.isEmpty(survey.getWebLink())) {
                Intent intent = new Intent(c, SurveyWebViewActivity.class);
                intent.putExtra("SELECTED_INTERACTION_ID", survey.getId());
                intent.putExtra("SELECTED_INTERACTION_WEBLINK", survey.getWebLink());
                intent.putExtra("EXTRA_ACTIVITY_ORIGIN", survey.getOrigin());
                intent.putExtra("EXTRA_ORIGIN_TERM_ID", survey.getTermId());
                intent.putExtra("LABEL", survey.getTitle());
                intent.putExtra("SURVEY_DATA_RESULT", survey);
                c.startActivity(intent);
            }
        } catch (Exception ex) {
            Utilities.Log(ex);
        }
    }

    /**
     * Surveys with a web link open in the web screen, with the same extras as openSurveyWebLink
     * plus the test-notification flag. Without a link, the reportee picker opens when the survey's
     * reportees ask for picking, and the welcome screen opens otherwise. A null survey does
     * nothing.
     */
    public static void openSurvey(Context c, InteractionDetailsModel survey) {
        if (survey != null) {
            try {
                if (!TextUtils.isEmpty(survey.getWebLink())) {
                    Intent intent = new Intent(c, SurveyWebViewActivity.class);
                    intent.putExtra("SELECTED_INTERACTION_ID", survey.getId());
                    intent.putExtra("SELECTED_INTERACTION_WEBLINK", survey.getWebLink());
                    intent.putExtra("EXTRA_ACTIVITY_ORIGIN", survey.getOrigin());
                    intent.putExtra("EXTRA_ORIGIN_TERM_ID", survey.getTermId());
                    intent.putExtra("EXTRA_IS_TEST_NOTI", survey.isTestNotification());
                    intent.putExtra("LABEL", survey.getTitle());
                    intent.putExtra("SURVEY_DATA_RESULT", survey);
                    c.startActivity(intent);
                } else {
                    Intent intent;
                    if (survey.getReportees() != null && survey.getReportees().isPickReportees())
                        intent = new Intent(c, SurveyPickReporteesActivity.class);
                    else
                        intent = new Intent(c, ActivityInteractionWelcome.class);
                    intent.putExtra("SELECTED_INTERACTION_ID", survey.getId());
                    intent.putExtra("LABEL", survey.getTitle());
                    intent.putExtra("SURVEY_DATA_RESULT", survey);
                    c.startActivity(intent);
                }
            } catch (Exception ex) {
                Utilities.Log(ex);
            }
        }
    }

    /**
     * Environments that switchEnvironment accepts; all() returns a new array in declaration order
     * on each call.
     */
    public enum Environment {
        DEMO, LIVE, QA, DEV, STAGE, LOCAL;

        public static Environment[] all() {
            return new Environment[]{DEMO, LIVE, QA, DEV, STAGE, LOCAL};
        }
    }

    /**
     * Feed sections with fixed numeric values 1 to 4. getValue gives that number, not the ordinal,
     * so CONTENT gives 1 while its ordinal is 0.
     */
    public enum FeedSection {
        CONTENT(1), SOCIAL(2), RECOGNITION(3), CHAT(4);

        public static FeedSection[] all() {
            return new FeedSection[]{CONTENT, SOCIAL, RECOGNITION, CHAT};
        }

        public int value;

        public int getValue() {
            return this.value;
        }

        FeedSection(int value) {
            this.value = value;
        }
    }

    /**
     * Builds the celebration line for a birthday or anniversary item. The branch depends on
     * hasActedByMe and getCount. When the user acted, count 1 gives the single form with you,
     * count 2 names the first other user, and larger counts pass you with count minus one, so
     * count 5 passes you and 4. When the user did not act, counts 1 and 2 need exactly that many
     * users, and larger counts pass the first name with count minus one. Any other combination, or
     * another kind, gives an empty string.
     */
    public static String getCelebrationText(Content content) throws Exception {
        if (content == null || content.getUsers() == null || content.getUsers().isEmpty())
            return "";
        String message = "";
        Resources res = AppContext.getContext().getResources();
        // getKind is compared with the enum's numeric value through getValue, not with its
        // ordinal.
        if (content.getKind() == DeepLinkHelper.CelebrationType.Birthday.getValue()) {
            if (content.hasActedByMe()) {
                if (content.getCount() == 1) {
                    message = res.getString(StringIds.single_celebrate, res.getString(StringIds.you), res.getString(StringIds.birthday).toLowerCase());
                    return message;
                } else if (content.getCount() == 2 && content.getUsers().size() >= 1) {
                    String name = "";
                    for (int i = 0; i < content.getUsers().size(); i++) {
                        // The current user is skipped by id, so the name is the first other user
                        // in the list. If every entry is null or the current user, the name stays
                        // empty and the message is built with it.
                        if (content.getUsers().get(i) != null && content.getUsers().get(i).getUserId() != NewPreferenceHelper.getCurrentUserId(NewPreferenceHelper.appContext)) {
                            name = Utilities.getUserName(content.getUsers().get(i).getFirstName(), "");
                            break;
                        }
                    }
                    message = res.getString(StringIds.multiple_celebrate, res.getString(StringIds.you), name, res.getString(StringIds.birthday).toLowerCase());
                    return message;
                } else if (content.getCount() > 2) {
                    message = res.getString(StringIds.other_celebrate, res.getString(StringIds.you), ((content.getCount() - 1)), res.getString(StringIds.birthday).toLowerCase());
                    return message;
                }
            } else {
                if (content.getCount() == 1 && content.getUsers().size() == 1) {
                    message = res.getString(StringIds.single_singular_celebrate, Utilities.getUserName(content.getUsers().get(0).getFirstName(), ""), res.getString(StringIds.birthday).toLowerCase());
                    return message;
                } else if (content.getCount() == 2 && content.getUsers().size() == 2) {
                    message = res.getString(StringIds.multiple_celebrate, Utilities.getUserName(content.getUsers().get(0).getFirstName(), ""), Utilities.getUserName(content.getUsers().get(1).getFirstName(), ""), res.getString(StringIds.birthday).toLowerCase());
                    return message;
                } else if (content.getCount() > 2) {
                    message = res.getString(StringIds.other_celebrate, Utilities.getUserName(content.getUsers().get(0).getFirstName(), ""), (content.getCount() - 1), res.getString(StringIds.birthday).toLowerCase());
                    return message;
                }
            }
        } else if (content.getKind() == DeepLinkHelper.CelebrationType.Anniversary.getValue()) {
            if (content.hasActedByMe()) {
                if (content.getCount() == 1) {
                    message = res.getString(StringIds.single_celebrate, res.getString(StringIds.you), res.getString(StringIds.anniversary).toLowerCase());
                    return message;
                } else if (content.getCount() == 2 && content.getUsers().size() >= 1) {
                    String name = "";
                    for (int i = 0; i < content.getUsers().size(); i++) {
                        if (content.getUsers().get(i) != null && content.getUsers().get(i).getUserId() != NewPreferenceHelper.getCurrentUserId(NewPreferenceHelper.appContext)) {
                            name = Utilities.getUserName(content.getUsers().get(i).getFirstName(), "");
                            break;
                        }
                    }
                    message = res.getString(StringIds.multiple_celebrate, res.getString(StringIds.you), name, res.getString(StringIds.anniversary).toLowerCase());
                    return message;
                } else if (content.getCount() > 2) {
                    message = res.getString(StringIds.other_celebrate, res.getString(StringIds.you), ((content.getCount() - 1)), res.getString(StringIds.anniversary).toLowerCase());
                    return message;
                }
            } else {
                if (content.getCount() == 1 && content.getUsers().size() == 1) {
                    message = res.getString(StringIds.single_singular_celebrate, Utilities.getUserName(content.getUsers().get(0).getFirstName(), ""), res.getString(StringIds.anniversary).toLowerCase());
                    return message;
                } else if (content.getCount() == 2 && content.getUsers().size() == 2) {
                    message = res.getString(StringIds.multiple_celebrate, Utilities.getUserName(content.getUsers().get(0).getFirstName(), ""), Utilities.getUserName(content.getUsers().get(1).getFirstName(), ""), res.getString(StringIds.anniversary).toLowerCase());
                    return message;
                } else if (content.getCount() > 2) {
                    message = res.getString(StringIds.other_celebrate, Utilities.getUserName(content.getUsers().get(0).getFirstName(), ""), (content.getCount() - 1), res.getString(StringIds.anniversary).toLowerCase());
                    return message;
                }
            }
        }
        return "";
    }

    /**
     * Same scheme as getCelebrationText for milestone items, using the milestone strings and an
     * empty string as the last format argument. Kinds 1 and 4 take the first branch and kind 2 the
     * second, and both build their messages from the same strings; any other kind gives an empty
     * string.
     */
    public static String getMilestoneText(Content content) throws Exception {
        if (content == null || content.getUsers() == null || content.getUsers().isEmpty())
            return "";
        String message = "";
        Resources res = AppContext.getContext().getResources();
        if (content.getKind() == 1 || content.getKind() == 4) {
            if (content.hasActedByMe()) {
                if (content.getCount() == 1) {
                    message = res.getString(StringIds.single_milestone_celebrate, res.getString(StringIds.you), "");
                    return message;
                } else if (content.getCount() == 2 && content.getUsers().size() >= 1) {
                    String name = "";
                    for (int i = 0; i < content.getUsers().size(); i++) {
                        if (content.getUsers().get(i) != null && content.getUsers().get(i).getUserId() != NewPreferenceHelper.getCurrentUserId(NewPreferenceHelper.appContext)) {
                            name = Utilities.getUserName(content.getUsers().get(i).getFirstName(), "");
                            break;
                        }
                    }
                    message = res.getString(StringIds.multiple_milestone_celebrate, res.getString(StringIds.you), name, "");
                    return message;
                } else if (content.getCount() > 2) {
                    message = res.getString(StringIds.other_milestone_celebrate, res.getString(StringIds.you), ((content.getCount() - 1)), "");
                    return message;
                }
            } else {
                if (content.getCount() == 1 && content.getUsers().size() == 1) {
                    message = res.getString(StringIds.single_milestone_celebrate, Utilities.getUserName(content.getUsers().get(0).getFirstName(), ""), "");
                    return message;
                } else if (content.getCount() == 2 && content.getUsers().size() == 2) {
                    message = res.getString(StringIds.multiple_milestone_celebrate, Utilities.getUserName(content.getUsers().get(0).getFirstName(), ""), Utilities.getUserName(content.getUsers().get(1).getFirstName(), ""), "");
                    return message;
                } else if (content.getCount() > 2) {
                    message = res.getString(StringIds.other_milestone_celebrate, Utilities.getUserName(content.getUsers().get(0).getFirstName(), ""), (content.getCount() - 1), "");
                    return message;
                }
            }
        } else if (content.getKind() == 2) {
            if (content.hasActedByMe()) {
                if (content.getCount() == 1) {
                    message = res.getString(StringIds.single_milestone_celebrate, res.getString(StringIds.you), "");
                    return message;
                } else if (content.getCount() == 2 && content.getUsers().size() >= 1) {
                    String name = "";
                    for (int i = 0; i < content.getUsers().size(); i++) {
                        if (content.getUsers().get(i) != null && content.getUsers().get(i).getUserId() != NewPreferenceHelper.getCurrentUserId(NewPreferenceHelper.appContext)) {
                            name = Utilities.getUserName(content.getUsers().get(i).getFirstName(), "");
                            break;
                        }
                    }
                    message = res.getString(StringIds.multiple_milestone_celebrate, res.getString(StringIds.you), name, "");
                    return message;
                } else if (content.getCount() > 2) {
                    message = res.getString(StringIds.other_milestone_celebrate, res.getString(StringIds.you), ((content.getCount() - 1)), "");
                    return message;
                }
            } else {
                if (content.getCount() == 1 && content.getUsers().size() == 1) {
                    message = res.getString(StringIds.single_milestone_celebrate, Utilities.getUserName(content.getUsers().get(0).getFirstName(), ""), "");
                    return message;
                } else if (content.getCount() == 2 && content.getUsers().size() == 2) {
                    message = res.getString(StringIds.multiple_milestone_celebrate, Utilities.getUserName(content.getUsers().get(0).getFirstName(), ""), Utilities.getUserName(content.getUsers().get(1).getFirstName(), ""), "");
                    return message;
                } else if (content.getCount() > 2) {
                    message = res.getString(StringIds.other_milestone_celebrate, Utilities.getUserName(content.getUsers().get(0).getFirstName(), ""), (content.getCount() - 1), "");
                    return message;
                }
            }
        }
        return "";
    }

    /**
     * Encodes with Uri.encode while keeping URL punctuation, including '%' and '/', unescaped. A
     * space in 'a b' becomes %20. A string that already holds escapes, such as 'a%20b', decodes to
     * something different and is returned unchanged, so this method does not encode it a second
     * time.
     */
    public static String encodeUrl(String rawUrl) {
        String encodedUrl = rawUrl;
        try {
            // encode only when the url is not already encoded
            if (Uri.decode(rawUrl).equals(rawUrl)) {
                encodedUrl = Uri.encode(rawUrl, "@#&=*+-_.,:!?()/~'%");
            }
        } catch (Exception ex) {
            Utilities.Log(ex);
        }
        return encodedUrl;
    }

    /**
     * Opens the post screen for a submit action when its hub and post permission allow it:
     * k-submit is recognition, c-submit content and s-submit social. The checks read through
     * NewPreferenceHelper.appContext rather than the activity. A denied permission or a null
     * activity shows a toast, and other action types do nothing.
     */
    public static void handleSubmitAction(Activity context, String actionType) {
        if (!TextUtils.isEmpty(actionType)) {
            try {
                if (actionType.equalsIgnoreCase("k-submit")) {
                    if (context != null && isRecognitionHubEnabled(NewPreferenceHelper.appContext) && canPostRecognition(NewPreferenceHelper.appContext)) {
                        Intent postIntent = new Intent(context, HEPostRecognition.class);
                        context.startActivity(postIntent);
                    } else {
                        Toast.makeText(NewPreferenceHelper.appContext, StringIds.error_recognition_post_permission, Toast.LENGTH_SHORT).show();
                    }
                } else if (actionType.equalsIgnoreCase("c-submit")) {
                    if (context != null && isContentHubEnabled(NewPreferenceHelper.appContext) && canPostContent(NewPreferenceHelper.appContext)) {
                        Intent postIntent = new Intent(context, HEPostStory.class);
                        context.startActivity(postIntent);
                    } else {
                        Toast.makeText(NewPreferenceHelper.appContext, StringIds.error_content_post_permission, Toast.LENGTH_SHORT).show();
                    }
                } else if (actionType.equalsIgnoreCase("s-submit")) {
                    if (context != null && isSocialHubEnabled(NewPreferenceHelper.appContext) && canPostSocial(NewPreferenceHelper.appContext)) {
                        Intent postIntent = new Intent(context, PostFeedActivityNew.class);
                        context.startActivity(postIntent);
                    } else {
                        Toast.makeText(NewPreferenceHelper.appContext, StringIds.error_social_post_permission, Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (Exception ex) {
                Utilities.Log(ex);
            }
        }
    }

    /**
     * Same routing for any Context, with the checks reading the given context. Each post intent
     * gets FLAG_ACTIVITY_NEW_TASK, which a non-activity context needs in order to start an
     * activity.
     */
    public static void handleSubmitActionFromContext(Context context, String actionType) {
        if (!TextUtils.isEmpty(actionType)) {
            try {
                if (actionType.equalsIgnoreCase("k-submit")) {
                    if (context != null && isRecognitionHubEnabled(context) && canPostRecognition(context)) {
                        Intent postIntent = new Intent(context, HEPostRecognition.class);
                        postIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(postIntent);
                    } else {
                        Toast.makeText(context, StringIds.error_recognition_post_permission, Toast.LENGTH_SHORT).show();
                    }
                } else if (actionType.equalsIgnoreCase("c-submit")) {
                    if (context != null && isContentHubEnabled(context) && canPostContent(context)) {
                        Intent postIntent = new Intent(context, HEPostStory.class);
                        postIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(postIntent);
                    } else {
                        Toast.makeText(context, StringIds.error_content_post_permission, Toast.LENGTH_SHORT).show();
                    }
                } else if (actionType.equalsIgnoreCase("s-submit")) {
                    if (context != null && isSocialHubEnabled(context) && canPostSocial(context)) {
                        Intent postIntent = new Intent(context, PostFeedActivityNew.class);
                        postIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(postIntent);
                    } else {
                        Toast.makeText(context, StringIds.error_social_post_permission, Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (Exception ex) {
                Utilities.Log(ex);
            }
        }
    }

    /**
     * Opens the menu linked from the content item or, when there is none, from the featured item,
     * titled with that item's title. setTitle changes the menu object held by the linked content.
     * With both arguments null, a fresh AppMenu goes to openMenu.
     */
    public static void openItemMenu(final Activity activity, Content content, HEFeaturedItem item, BaseFragment2.ScreenOpener screenOpener) {
        AppMenu menu = new AppMenu();
        if (content != null) {
            menu = content.getLinkedContent().getMenu();
            menu.setTitle(content.getTitle());
        } else if (item != null) {
            menu = item.getLinkedContent().getMenu();
            menu.setTitle(item.getTitle());
        }
        openMenu(activity, screenOpener, menu, false);
    }

    /**
     * Opens a content list for the menu, filtered by the given type id, with no shared-element
     * views.
     */
    public static void openMenuFragment(AppMenu menu, BaseFragment2.ScreenOpener screenOpener, Integer typeId) throws Exception {
        ArrayList<Pair<View, String>> sharedViews = new ArrayList<>();
        screenOpener.openScreen(ContentListFragment.newInstance(menu, typeId), sharedViews);
    }

    public static Fragment createMenuFragment(AppMenu menu, Integer typeId) throws Exception {
        return ContentListFragment.newInstance(menu, typeId);
    }

    /**
     * Dispatches on the menu type. Types 5, 2, 9 and 10 open content lists of one kind each; 3, 4
     * and 11 the interaction list; 8 social; 15 settings; 13 rewards; 19 milestones; 18 documents;
     * 6 polls; 7 a link; 14 the camera; 16 a user list activity; and 1 the chat list. Type 17 does
     * nothing, and unknown types show a not-available toast. Exceptions are logged.
     */
    public static void openMenu(final Activity activity, BaseFragment2.ScreenOpener screenOpener, AppMenu menu, boolean isFromDetail) {
        try {
            switch (menu.getMenuType()) {
                case 1:
                    // The chat list opens only when the chat hub feature is on; otherwise the tap
                    // does nothing.
                    if (AppHelper.isChatHubEnabled(activity)) {

                        AppHelper.openChatListing(screenOpener);
                    }
                    break;
                case 16:
                    // A blank label is replaced by two spaces before the launch. The id filters
                    // come from the menu options and are null when the menu has none.
                    UserListActivity.launchWithFilters(activity, AppHelper.getUserListMode(menu), !TextUtils.isEmpty(menu.getLabel()) ? menu.getLabel() : "  ", AppHelper.getChannelIds(menu), AppHelper.getGroupIds(menu), AppHelper.getSubmenuIds(menu), AppHelper.getTabIds(menu), AppHelper.getTypeIds(menu));
                    break;
                case 15:
                    ArrayList<Pair<View, String>> sharedViews15 = new ArrayList<>();
                    screenOpener.openScreen(SettingsFragment.newInstance(menu), sharedViews15);

                    break;
                case 5:
                    AppHelper.openMenuFragment(menu, screenOpener, DeepLinkHelper.ContentKind.General.getValue());

                    break;
                case 2:
                    AppHelper.openMenuFragment(menu, screenOpener, DeepLinkHelper.ContentKind.Event.getValue());

                    break;
                case 9:
                    AppHelper.openMenuFragment(menu, screenOpener, DeepLinkHelper.ContentKind.Post.getValue());

                    break;
                case 10:
                    AppHelper.openMenuFragment(menu, screenOpener, DeepLinkHelper.ContentKind.PRODUCT.getValue());


                    break;
                case 8:
                    ArrayList<Pair<View, String>> sharedViews8 = new ArrayList<>();
                    screenOpener.openScreen(SocialFragment.newInstance(menu), sharedViews8);
                    break;
                // Type 17 is accepted but opens nothing and shows no toast.
                case 17:

                    break;
                case 12:

                    // The post screen opens only from a detail view with recognition enabled and
                    // posting allowed, and menu.getOptions() must then be non-null. Otherwise the
                    // recognition content list opens.
                    if (menu.isRecognitionEnabled() && menu.isPostAllowed() && menu.getMenuType() == 12 && isFromDetail) {
                        Intent postIntent = new Intent(activity, HEPostRecognition.class);
                        // The categories from the menu options travel to the post screen as
                        // extra_categories.
                        postIntent.putExtra("extra_categories", menu.getOptions().getCategories());
                        activity.startActivity(postIntent);
                    } else {

                        AppHelper.openMenuFragment(menu, screenOpener, DeepLinkHelper.ContentKind.RECOGNITION.getValue());
                    }
                    break;
                case 13:
                    ArrayList<Pair<View, String>> sharedViews13 = new ArrayList<>();
                    // The rewards screen receives only the menu label.
                    screenOpener.openScreen(ClaimRewardListFragment.newInstance(menu.getLabel()), sharedViews13);

                    break;
                case 19:
                    ArrayList<Pair<View, String>> sharedViews19 = new ArrayList<>();
                    // Reads the source id from the options; a menu without options throws here,
                    // and the outer catch logs it so no screen opens.
                    screenOpener.openScreen(MilestoneFragment.newInstance(menu.getOptions().getSourceId(), true, menu.getLabel()), sharedViews19);

                    break;
                case 18:

                    try {
                        ArrayList<Pair<View, String>> sharedViews1 = new ArrayList<>();
                        Bundle bundle = new Bundle();
                        bundle.putString("extra_label", menu.getLabel());
                        // extra_id is added only when the options carry an id, so the document
                        // screen may receive the label alone.
                        if (menu.getOptions() != null && menu.getOptions().getId() != null)
                            bundle.putInt("extra_id", menu.getOptions().getId());
                        screenOpener.openScreen(ContentDocumentFragment.Companion.newInstance(bundle), sharedViews1);
                    } catch (Exception ex) {

                        Utilities.Log(ex);
                    }


                    break;
                case 3:

                    try {
                        ArrayList<Pair<View, String>> sharedViews3 = new ArrayList<>();
                        // Types 3, 11 and 4 all open the same interaction list fragment built from
                        // the whole menu.
                        screenOpener.openScreen(InteractionListFragment.newInstance(menu), sharedViews3);
                    } catch (Exception ex) {
                        Utilities.Log(ex);
                    }
                    break;
                case 11:

                    try {
                        ArrayList<Pair<View, String>> sharedViews11 = new ArrayList<>();
                        screenOpener.openScreen(InteractionListFragment.newInstance(menu), sharedViews11);
                    } catch (Exception ex) {

                        Utilities.Log(ex);
                    }

                    break;
                case 4:
                    try {
                        ArrayList<Pair<View, String>> sharedViews4 = new ArrayList<>();
                        screenOpener.openScreen(InteractionListFragment.newInstance(menu), sharedViews4);
                    } catch (Exception ex) {

                        Utilities.Log(ex);
                    }


                    break;
                case 6:
                    ArrayList<Pair<View, String>> sharedViews = new ArrayList<>();
                    // Availability 1 gets the not-available toast and returns at once; any other
                    // value passes availability, label and category to the poll fragment.
                    if (menu.getAvailability() == 1) {
                        Toast.makeText(activity, StringIds.menu_not_available, Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        screenOpener.openScreen(PollFragment.newInstance(menu.getId(), menu.getAvailability(), menu.getLabel(), menu.getCategory()), sharedViews);
                    }
                    break;
                case 7:

                    // Links open through openDeepLinkOrWeb. The options' shareable flag is passed
                    // as its external flag, so a shareable link skips the deep-link step. A menu
                    // without options does nothing, and an empty URL shows a toast.
                    if (menu.getOptions() != null) {
                        if (!TextUtils.isEmpty(menu.getOptions().getUrl())) {
                            AppHelper.openDeepLinkOrWeb(activity, menu.getOptions().getUrl(), menu.getLabel(), false, menu.getOptions().isShareable());
                        } else {
                            Toast.makeText(activity, StringIds.menu_not_available, Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                case 14:
                    try {
                        // Camera permission is checked through the package manager for the app's
                        // own package. The activity is cast to DashboardActivity to reach its
                        // launcher. If that cast or any other step throws, the catch asks for the
                        // camera permission instead.
                        if (activity.getPackageManager().checkPermission(Manifest.permission.CAMERA, NewPreferenceHelper.appContext.getPackageName()) == PackageManager.PERMISSION_GRANTED)
                            AppHelper.launchCamera(activity, ((DashboardActivity) activity).cameraLauncher);
                        else {
                            PermissionHelper.requestCamera((BaseActivity) activity);
                        }
                    } catch (Exception ex) {
                        PermissionHelper.requestCamera((BaseActivity) activity);
                    }
                    break;
                default:

                    // Unknown types show the not-available string read through the activity's
                    // resources.
                    Toast.makeText(activity, activity.getResources().getString(StringIds.menu_not_available), Toast.LENGTH_SHORT).show();
                    break;
            }
        } catch (Exception ex) {
            Utilities.Log(ex);
        }
    }

    /**
     * Opens a content item according to its link. Link type 1 opens its detail, type 3 with a menu
     * opens that menu, and type 2 routes by the kind of the first linked item. Unlinked content
     * opens its detail. Any other combination, such as type 3 without a menu, opens nothing.
     */
    public static void openContent(final Activity activity, Content content, BaseFragment2.ScreenOpener screenOpener) {
        if (content.getLinkedContent() != null && content.getLinkedContent().isLinked()) {
            if (content.getLinkedContent().getLinkType() == 1) {

                ArrayList<Pair<View, String>> sharedViews = new ArrayList<>();
                // The detail fragment receives the content object itself.
                screenOpener.openScreen(ContentDetailFragment.newInstance(content), sharedViews);

            } else if (content.getLinkedContent().getLinkType() == 3 && content.getLinkedContent().getMenu() != null) {
                AppHelper.openItemMenu(activity, content, null, screenOpener);
            } else if (content.getLinkedContent().getLinkType() == 2) {
                ArrayList<Integer> contentIds;
                ArrayList<LinkedContent.LinkedItem> linkedItems = content.getLinkedContent().getLinkedItems();
                // Assumes at least one linked item; an empty list throws from get(0), and nothing
                // in this method catches it.
                int kind = linkedItems.get(0).getKind();
                if (kind == DeepLinkHelper.ContentKind.General.getValue() || kind == DeepLinkHelper.ContentKind.PRODUCT.getValue() || kind == DeepLinkHelper.ContentKind.Post.getValue()) {
                    ArrayList<Pair<View, String>> sharedViews = new ArrayList<>();
                    // General, product and post kinds open a content list built from the content
                    // itself.
                    screenOpener.openScreen(ContentListFragment.newInstanceFromContent(content), sharedViews);
                } else if (kind == DeepLinkHelper.ContentKind.QUIZ.getValue() || kind == DeepLinkHelper.ContentKind.FORM.getValue() || kind == DeepLinkHelper.ContentKind.FEEDBACK.getValue() || kind == DeepLinkHelper.ContentKind.WHATAMI.getValue()) {
                    contentIds = new ArrayList<>();
                    for (int i = 0; i < content.getLinkedContent().getLinkedItems().size(); i++) {
                        contentIds.add(content.getLinkedContent().getLinkedItems().get(i).getId());
                    }
                    AppMenu menu = new AppMenu();
                    menu.setTitle(content.getTitle());
                    // Quiz, form, feedback and whatami kinds get a synthetic menu of type 4 that
                    // holds every linked id in its options. That is the same menu type for which
                    // openMenu opens the interaction list, and other kinds open no screen here.
                    menu.setMenuType(4);
                    AppMenuOptions menuOptions = new AppMenuOptions();
                    menuOptions.setLinkedIds(contentIds);
                    menu.setOptions(menuOptions);
                    ArrayList<Pair<View, String>> sharedViews = new ArrayList<>();
                    screenOpener.openScreen(InteractionListFragment.newInstance(menu), sharedViews);
                } else if (kind != DeepLinkHelper.ContentKind.SOCIAL.getValue() && kind != DeepLinkHelper.ContentKind.Event.getValue()) {
                    DeepLinkHelper.ContentKind.RECOGNITION.getValue();
                }
            }
        } else {
            ArrayList<Pair<View, String>> sharedViews = new ArrayList<>();
            screenOpener.openScreen(ContentDetailFragment.newInstance(content), sharedViews);
        }
    }

    /**
     * Fragment-returning twin of openContent with the same choice of screen. Any case that would
     * open nothing there returns the content's detail fragment here instead.
     */
    public static Fragment createContentFragment(final Activity activity, Content content) {
        if (content.getLinkedContent() != null && content.getLinkedContent().isLinked()) {
            if (content.getLinkedContent().getLinkType() == 1) {
                return ContentDetailFragment.newInstance(content);
            }
            if (content.getLinkedContent().getLinkType() == 3 && content.getLinkedContent().getMenu() != null) {
                // May return null, because createFragmentForMenu returns null for several menu
                // types.
                return AppHelper.createItemFragment(activity, content, null);
            }
            if (content.getLinkedContent().getLinkType() == 2) {
                ArrayList<Integer> contentIds;
                ArrayList<LinkedContent.LinkedItem> linkedItems = content.getLinkedContent().getLinkedItems();
                int kind = linkedItems.get(0).getKind();
                if (kind == DeepLinkHelper.ContentKind.General.getValue() || kind == DeepLinkHelper.ContentKind.PRODUCT.getValue() || kind == DeepLinkHelper.ContentKind.Post.getValue()) {
                    // Same kinds as openContent: general, product and post get a content list.
                    return ContentListFragment.newInstanceFromContent(content);
                }
                if (kind == DeepLinkHelper.ContentKind.QUIZ.getValue() || kind == DeepLinkHelper.ContentKind.FORM.getValue() || kind == DeepLinkHelper.ContentKind.FEEDBACK.getValue() || kind == DeepLinkHelper.ContentKind.WHATAMI.getValue()) {
                    contentIds = new ArrayList<>();
                    for (int i = 0; i < content.getLinkedContent().getLinkedItems().size(); i++) {
                        contentIds.add(content.getLinkedContent().getLinkedItems().get(i).getId());
                    }
                    AppMenu menu = new AppMenu();
                    menu.setTitle(content.getTitle());
                    menu.setMenuType(4);
                    AppMenuOptions menuOptions = new AppMenuOptions();
                    menuOptions.setLinkedIds(contentIds);
                    menu.setOptions(menuOptions);
                    // The same synthetic type-4 menu as in openContent, returned as an interaction
                    // list fragment.
                    return InteractionListFragment.newInstance(menu);
                }
                if (kind != DeepLinkHelper.ContentKind.SOCIAL.getValue() && kind != DeepLinkHelper.ContentKind.Event.getValue()) {
                    DeepLinkHelper.ContentKind.RECOGNITION.getValue();
                }
            }
            // Reached for link type 2 items of other kinds and for any other link type on linked
            // content.
            return ContentDetailFragment.newInstance(content);
        }
        return ContentDetailFragment.newInstance(content);
    }

    /**
     * Maps list mode 1 to list only and 2 to search only; 0 and every other value give list and
     * search.
     */
    public static UserListActivity.ListMode getUserListMode(AppMenu menu) {
        return menu.getListMode() == 1 ? UserListActivity.ListMode.LIST_ONLY : menu.getListMode() == 2 ?
                UserListActivity.ListMode.SEARCH_ONLY : menu.getListMode() == 0 ? UserListActivity.ListMode.LIST_AND_SEARCH : UserListActivity.ListMode.LIST_AND_SEARCH;
    }

    /**
     * Fragment-returning form of openMenu for the same menu types. Only the cases with a return
     * statement give a fragment. Every other path, including activity launches, toasts and the
     * camera, ends at the final null, so callers must handle null.
     */
    public static Fragment createFragmentForMenu(Activity activity, AppMenu menu, boolean isFromDetail) {
        try {
            switch (menu.getMenuType()) {
                case 1:
                    if (AppHelper.isChatHubEnabled(activity)) {

                        getChatListingFragment();
                    }
                    break;
                case 16:
                    // Starts the user list activity directly and then reaches the final null.
                    UserListActivity.launchWithFilters(activity, AppHelper.getUserListMode(menu), !TextUtils.isEmpty(menu.getLabel()) ? menu.getLabel() : "  ", AppHelper.getChannelIds(menu), AppHelper.getGroupIds(menu), AppHelper.getSubmenuIds(menu), AppHelper.getTabIds(menu), AppHelper.getTypeIds(menu));
                    break;
                case 15:
                    // Settings, social, rewards and milestones return their fragments directly,
                    // with no shared-element setup.
                    return SettingsFragment.newInstance(menu);
                case 5:
                    createMenuFragment(menu, DeepLinkHelper.ContentKind.General.getValue());
                    break;
                case 2:
                    createMenuFragment(menu, DeepLinkHelper.ContentKind.Event.getValue());
                    break;
                case 9:
                    createMenuFragment(menu, DeepLinkHelper.ContentKind.Post.getValue());
                    break;
                case 10:
                    createMenuFragment(menu, DeepLinkHelper.ContentKind.PRODUCT.getValue());
                    break;
                case 8:
                    return SocialFragment.newInstance(menu);
                case 17:
                    break;
                case 12:
                    if (menu.isRecognitionEnabled() && menu.isPostAllowed() && menu.getMenuType() == 12 && isFromDetail) {
                        Intent postIntent = new Intent(activity, HEPostRecognition.class);
                        postIntent.putExtra("extra_categories", menu.getOptions().getCategories());
                        activity.startActivity(postIntent);
                    } else {

                        createMenuFragment(menu, DeepLinkHelper.ContentKind.RECOGNITION.getValue());
                    }
                    break;
                case 13:
                    return ClaimRewardListFragment.newInstance(menu.getLabel());
                case 19:
                    // A menu without options throws here; the outer catch logs it and the method
                    // returns null.
                    return MilestoneFragment.newInstance(menu.getOptions().getSourceId(), true, menu.getLabel());
                case 18:
                    try {
                        Bundle bundle = new Bundle();
                        bundle.putString("extra_label", menu.getLabel());
                        if (menu.getOptions() != null && menu.getOptions().getId() != null)
                            bundle.putInt("extra_id", menu.getOptions().getId());
                        // Same bundle as in openMenu, returned instead of opened.
                        return ContentDocumentFragment.Companion.newInstance(bundle);
                    } catch (Exception ex) {

                        Utilities.Log(ex);
                    }
                    break;
                case 3:
                    try {
                        // Types 3, 11 and 4 return the same interaction list fragment.
                        return InteractionListFragment.newInstance(menu);
                    } catch (Exception ex) {
                        Utilities.Log(ex);
                    }
                    break;
                case 11:
                    try {
                        return InteractionListFragment.newInstance(menu);
                    } catch (Exception ex) {
                        Utilities.Log(ex);
                    }
                    break;
                case 4:
                    try {

                        return InteractionListFragment.newInstance(menu);

                    } catch (Exception ex) {
                        Utilities.Log(ex);
                    }
                    break;
                case 6:

                    if (menu.getAvailability() == 1) {
                        Toast.makeText(activity, StringIds.menu_not_available, Toast.LENGTH_SHORT).show();
                        // A poll with availability 1 shows a toast and returns null.
                        return null;
                    } else {
                        return PollFragment.newInstance(menu.getId(), menu.getAvailability(), menu.getLabel(), menu.getCategory());
                    }
                case 7:
                    if (menu.getOptions() != null) {
                        if (!TextUtils.isEmpty(menu.getOptions().getUrl())) {
                            // A link menu opens its URL as a side effect and the method returns
                            // null.
                            AppHelper.openDeepLinkOrWeb(activity, menu.getOptions().getUrl(), menu.getLabel(), false, menu.getOptions().isShareable());
                        } else {
                            Toast.makeText(activity, StringIds.menu_not_available, Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                case 14:
                    try {
                        // Same camera permission path as in openMenu; the result is null either
                        // way.
                        if (activity.getPackageManager().checkPermission(Manifest.permission.CAMERA, NewPreferenceHelper.appContext.getPackageName()) == PackageManager.PERMISSION_GRANTED)
                            AppHelper.launchCamera(activity, ((DashboardActivity) activity).cameraLauncher);
                        else {
                            PermissionHelper.requestCamera((BaseActivity) activity);
                        }
                    } catch (Exception ex) {
                        PermissionHelper.requestCamera((BaseActivity) activity);
                    }
                    break;
                default:
                    Toast.makeText(activity, activity.getResources().getString(StringIds.menu_not_available), Toast.LENGTH_SHORT).show();
                    break;
            }
        } catch (Exception ex) {
            Utilities.Log(ex);
        }

        return null;
    }

    /**
     * Same menu choice as openItemMenu, returning the fragment from createFragmentForMenu with
     * isFromDetail false.
     */
    public static Fragment createItemFragment(Activity activity, Content content, HEFeaturedItem item) {
        AppMenu menu = new AppMenu();
        if (content != null) {
            menu = content.getLinkedContent().getMenu();
            menu.setTitle(content.getTitle());
        } else if (item != null) {
            menu = item.getLinkedContent().getMenu();
            menu.setTitle(item.getTitle());
        }
        return createFragmentForMenu(activity, menu, false);
    }

    /**
     * Featured-item version of openContent with the same link-type routing. The detail screen is
     * built from the item's id and type id rather than from a Content object, and the list from
     * the item itself. An empty linked-item list throws from get(0).
     */
    public static void openFeaturedItem(final Activity activity, HEFeaturedItem item, BaseFragment2.ScreenOpener screenOpener) {
        if (item.getLinkedContent() != null && item.getLinkedContent().isLinked()) {
            if (item.getLinkedContent().getLinkType() == 1) {
                screenOpener.openScreen(ContentDetailFragment.newInstance(item.getId(), item.getTypeId()), new ArrayList<>());
            } else if (item.getLinkedContent().getLinkType() == 3 && item.getLinkedContent().getMenu() != null) {
                AppHelper.openItemMenu(activity, null, item, screenOpener);
            } else if (item.getLinkedContent().getLinkType() == 2) {
                ArrayList<Integer> contentIds;
                ArrayList<LinkedContent.LinkedItem> linkedItems = item.getLinkedContent().getLinkedItems();
                int kind = linkedItems.get(0).getKind();
                if (kind == DeepLinkHelper.ContentKind.General.getValue() || kind == DeepLinkHelper.ContentKind.PRODUCT.getValue() || kind == DeepLinkHelper.ContentKind.Post.getValue()) {
                    // General, product and post kinds open a content list built from the featured
                    // item.
                    screenOpener.openScreen(ContentListFragment.newInstanceFromItem(item), new ArrayList<>());
                } else if (kind == DeepLinkHelper.ContentKind.QUIZ.getValue() || kind == DeepLinkHelper.ContentKind.FORM.getValue() || kind == DeepLinkHelper.ContentKind.FEEDBACK.getValue() || kind == DeepLinkHelper.ContentKind.WHATAMI.getValue()) {
                    contentIds = new ArrayList<>();
                    for (int i = 0; i < item.getLinkedContent().getLinkedItems().size(); i++) {
                        contentIds.add(item.getLinkedContent().getLinkedItems().get(i).getId());
                    }
                    AppMenu menu = new AppMenu();
                    menu.setTitle(item.getTitle());
                    menu.setMenuType(4);
                    AppMenuOptions menuOptions = new AppMenuOptions();
                    menuOptions.setLinkedIds(contentIds);
                    menu.setOptions(menuOptions);
                    // The synthetic type-4 menu carries the item's title and all linked ids.
                    screenOpener.openScreen(InteractionListFragment.newInstance(menu), new ArrayList<>());
                } else if (kind != DeepLinkHelper.ContentKind.SOCIAL.getValue() && kind != DeepLinkHelper.ContentKind.Event.getValue()) {
                    DeepLinkHelper.ContentKind.RECOGNITION.getValue();
                }
            }
        } else {
            // Unlinked items open their detail by id and type id.
            screenOpener.openScreen(ContentDetailFragment.newInstance(item.getId(), item.getTypeId()), new ArrayList<>());
        }
    }

    /**
     * Builds the like line of a social post. likeCount is the total minus one, the number of
     * likers besides the current user when that user liked the post. Liked by me: a total of 0 or
     * 1 gives you_like_this, a total of 2 names the first other liker, and a total of 5 gives you
     * plus the plural for 4. No likers gives an empty string, and an exception gives null.
     */
    public static String getSocialLikeText(Activity c, SocialFeedDataModel data) {
        try {
            if (data.getLikers() == null || data.getLikers().isEmpty())
                return "";
            String message = "";
            int likeCount = data.getLikeCount() - 1;

            if (data.isLikedByMe()) {
                // A total of 0 makes likeCount -1, which is caught here together with 0 so the
                // line still reads you_like_this.
                if (likeCount == 0 || likeCount == -1) {
                    message = NewPreferenceHelper.appContext.getResources().getString(StringIds.you_like_this);
                    return message;
                } else if (likeCount == 1 && data.getLikers() != null && data.getLikers().size() >= 1) {
                    String name = "";
                    for (int i = 0; i < data.getLikers().size(); i++) {
                        // The current user is skipped by id. If no other liker is found, the name
                        // stays empty and the you-plus-plural form is used instead.
                        if (data.getLikers().get(i) != null && data.getLikers().get(i).getUserId() != NewPreferenceHelper.getCurrentUserId(NewPreferenceHelper.appContext)) {
                            name = Utilities.getUserName(data.getLikers().get(i).getFirstName(), "");
                            break;
                        }
                    }
                    if (!TextUtils.isEmpty(name))
                        message = NewPreferenceHelper.appContext.getResources().getString(StringIds.you_count, name) + NewPreferenceHelper.appContext.getResources().getString(StringIds.like_this);
                    else
                        message = NewPreferenceHelper.appContext.getResources().getString(StringIds.you) + " " + NewPreferenceHelper.appContext.getResources().getQuantityString(ResPlurals.plurals_other, likeCount, likeCount);
                    return message;
                } else {
                    // A total of 5 passes 4 as both the plural quantity and the format argument.
                    message = NewPreferenceHelper.appContext.getResources().getString(StringIds.you) + " " + NewPreferenceHelper.appContext.getResources().getQuantityString(ResPlurals.plurals_other, likeCount, likeCount);
                    return message;
                }
            } else {
                // Not liked: a total of 1 names the first liker, and a total of 2 with at least
                // two likers joins both names; other totals take the first name plus the plural
                // for the total minus one.
                if (data.getLikeCount() > 0) {
                    if (data.getLikeCount() == 1) {
                        message = Utilities.getUserName(data.getLikers().get(0).getFirstName(), "") + NewPreferenceHelper.appContext.getResources().getString(StringIds.likes_this);
                        return message;
                    } else if (data.getLikeCount() == 2 && data.getLikers() != null && data.getLikers().size() >= 2) {
                        message = c.getString(StringIds.and, Utilities.getUserName(data.getLikers().get(0).getFirstName(), ""), Utilities.getUserName(data.getLikers().get(1).getFirstName(), "")) + c.getString(StringIds.like_this);
                        return message;
                    } else {
                        // Also reached for a total of 2 with fewer than two likers listed, giving
                        // the first name plus the plural for 1.
                        message = Utilities.getUserName(data.getLikers().get(0).getFirstName(), "") + " " + NewPreferenceHelper.appContext.getResources().getQuantityString(ResPlurals.plurals_other, likeCount, likeCount);
                        return message;
                    }
                } else {
                    return message;
                }
            }
        } catch (Exception ex) {
            Utilities.Log(ex);
            return null;
        }
    }

    /**
     * Content version of getSocialLikeText, built from getCount, getUsers and hasActedByMe. Here
     * only a count of exactly 1 gives you_like_this when the user acted. Null content or no users
     * give an empty string, and an exception gives null.
     */
    public static String getLikeText(Context c, Content content) {
        if (content == null)
            return "";
        try {
            if (content.getUsers() == null || content.getUsers().isEmpty())
                return "";
            String message = "";
            int likeCount = content.getCount() - 1;

            if (content.hasActedByMe()) {
                // With count 1 the user is the only liker, so no name lookup is needed.
                if (likeCount == 0) {
                    message = NewPreferenceHelper.appContext.getResources().getString(StringIds.you_like_this);
                    return message;
                } else if (likeCount == 1 && content.getUsers() != null && content.getUsers().size() >= 1) {
                    String name = "";
                    for (int i = 0; i < content.getUsers().size(); i++) {
                        if (content.getUsers().get(i) != null && content.getUsers().get(i).getUserId() != NewPreferenceHelper.getCurrentUserId(NewPreferenceHelper.appContext)) {
                            name = Utilities.getUserName(content.getUsers().get(i).getFirstName(), "");
                            break;
                        }
                    }
                    if (!TextUtils.isEmpty(name))
                        message = NewPreferenceHelper.appContext.getResources().getString(StringIds.you_count, name) + NewPreferenceHelper.appContext.getResources().getString(StringIds.like_this);
                    else
                        message = NewPreferenceHelper.appContext.getResources().getString(StringIds.you) + " " + NewPreferenceHelper.appContext.getResources().getQuantityString(ResPlurals.plurals_other, likeCount, likeCount);
                    return message;
                } else {
                    // For example, acted with count 3 gives you plus the plural for 2.
                    message = NewPreferenceHelper.appContext.getResources().getString(StringIds.you) + " " + NewPreferenceHelper.appContext.getResources().getQuantityString(ResPlurals.plurals_other, likeCount, likeCount);
                    return message;
                }
            } else {
                // Not acted: count 1 names the first user, and count 2 with two users joins both
                // names with the and string.
                if (content.getCount() > 0) {
                    if (content.getCount() == 1) {
                        message = Utilities.getUserName(content.getUsers().get(0).getFirstName(), "") + NewPreferenceHelper.appContext.getResources().getString(StringIds.likes_this);
                        return message;
                    } else if (content.getCount() == 2 && content.getUsers() != null && content.getUsers().size() >= 2) {
                        message = c.getString(StringIds.and, Utilities.getUserName(content.getUsers().get(0).getFirstName(), ""), Utilities.getUserName(content.getUsers().get(1).getFirstName(), "")) + c.getString(StringIds.like_this);
                        return message;
                    } else {
                        // Count 4 gives the first user's name plus the plural for 3.
                        message = Utilities.getUserName(content.getUsers().get(0).getFirstName(), "") + " " + NewPreferenceHelper.appContext.getResources().getQuantityString(ResPlurals.plurals_other, likeCount, likeCount);
                        return message;
                    }
                } else {
                    return message;
                }
            }
        } catch (Exception ex) {
            Utilities.Log(ex);
            return null;
        }
    }

    /**
     * Attendance line for an event; attending status 1 produces the you forms. Null content
     * returns an empty string, and an exception returns null.
     */
    public static String getAttendingText(Context c, Content content) {
        String message = "";
        if (content != null) {
            try {
                int attendeeCount = content.getAttendeeCount() - 1;
                // attendeeCount is the total minus one. A total of 1 gives you_are_attending, and
                // larger totals give you plus the plural of the remainder, so a total of 3 gives
                // the plural for 2.
                if (content.getAttendingStatus() == 1) {
                    if (attendeeCount == 0) {
                        message = NewPreferenceHelper.appContext.getResources().getString(StringIds.you_are_attending);
                    } else if (attendeeCount == 1 && content.getAttendees() != null && content.getAttendees().size() >= 1) {
                        message = NewPreferenceHelper.appContext.getResources().getString(StringIds.you) + " " + NewPreferenceHelper.appContext.getResources().getQuantityString(ResPlurals.plurals_attending, attendeeCount, attendeeCount);
                    } else {
                        message = NewPreferenceHelper.appContext.getResources().getString(StringIds.you) + " " + NewPreferenceHelper.appContext.getResources().getQuantityString(ResPlurals.plurals_attending, attendeeCount, attendeeCount);
                    }
                } else if (content.getAttendeeCount() > 0 && content.getAttendees() != null && !content.getAttendees().isEmpty()) {
                    if (content.getAttendeeCount() == 1) {
                        // Not attending, with attendees listed: a total of 1 names the first
                        // attendee, and larger totals add the plural of the total minus one, so 4
                        // gives the first name and the plural for 3.
                        message = Utilities.getUserName(content.getAttendees().get(0).getFirstName(), "") + NewPreferenceHelper.appContext.getResources().getString(StringIds.attending_this);
                    } else {
                        message = Utilities.getUserName(content.getAttendees().get(0).getFirstName(), "") + " " + NewPreferenceHelper.appContext.getResources().getQuantityString(ResPlurals.plurals_attending, attendeeCount, attendeeCount);
                    }
                }
            } catch (Exception ex) {
                Utilities.Log(ex);
                return null;
            }
        }
        return message;
    }

    /**
     * Applause line with three cases: the current user acted and is among getActors, acted but is
     * not listed there, or did not act. Combinations that match no branch give an empty string,
     * and an exception gives null.
     */
    public static String getApplauseText(Content content) {
        if (content == null)
            return "";
        try {
            if (content.getUsers() == null || content.getUsers().isEmpty())
                return "";

            String message = "";

            // isCurrentUserIn reads the stored user and compares entries with UserData.equals; an
            // exception from that read lands in the catch below.
            if (content.hasActedByMe() && isCurrentUserIn(content.getActors())) {
                // With count 1 the only applause is the user's own, so the line is empty. Count 3
                // names the first other user and passes 2.
                if (content.getCount() == 1) {
                    message = "";
                    return message;
                } else if (content.getCount() == 2 && content.getUsers().size() >= 1) {
                    String name = "";
                    for (int i = 0; i < content.getUsers().size(); i++) {
                        if (content.getUsers().get(i) != null && content.getUsers().get(i).getUserId() != NewPreferenceHelper.getCurrentUserId(NewPreferenceHelper.appContext)) {
                            name = Utilities.getUserName(content.getUsers().get(i).getFirstName(), "");
                            break;
                        }
                    }
                    message = AppContext.getContext().getResources().getString(StringIds.single_applauded, name);
                    return message;
                } else if (content.getCount() > 2 && content.getUsers().size() >= 1) {
                    String name = "";
                    for (int i = 0; i < content.getUsers().size(); i++) {
                        if (content.getUsers().get(i) != null && content.getUsers().get(i).getUserId() != NewPreferenceHelper.getCurrentUserId(NewPreferenceHelper.appContext)) {
                            name = Utilities.getUserName(content.getUsers().get(i).getFirstName(), "");
                            break;
                        }
                    }
                    message = AppContext.getContext().getResources().getString(StringIds.multiple_applauded, name, (content.getCount() - 1));
                    return message;
                }
            } else if (content.hasActedByMe()) {
                // Acted but not listed as an actor: count 1 uses you in the single form, count 2
                // joins you with the first other user, and larger counts pass you with count minus
                // one.
                if (content.getCount() == 1) {
                    message = AppContext.getContext().getResources().getString(StringIds.single_applauded, AppContext.getContext().getResources().getString(StringIds.you));
                    return message;
                } else if (content.getCount() == 2 && content.getUsers().size() >= 1) {
                    String name = "";
                    for (int i = 0; i < content.getUsers().size(); i++) {
                        if (content.getUsers().get(i) != null && content.getUsers().get(i).getUserId() != NewPreferenceHelper.getCurrentUserId(NewPreferenceHelper.appContext)) {
                            name = Utilities.getUserName(content.getUsers().get(i).getFirstName(), "");
                            break;
                        }
                    }
                    message = AppContext.getContext().getResources().getString(StringIds.other_applauded, AppContext.getContext().getResources().getString(StringIds.you), name);
                    return message;
                } else if (content.getCount() > 2) {
                    message = AppContext.getContext().getResources().getString(StringIds.multiple_applauded, AppContext.getContext().getResources().getString(StringIds.you), (content.getCount() - 1));
                    return message;
                }
            } else {
                // Did not act: counts 1 and 2 need exactly that many users, and larger counts pass
                // the first name with count minus one, so count 6 passes 5.
                if (content.getCount() == 1 && content.getUsers().size() == 1) {
                    message = AppContext.getContext().getResources().getString(StringIds.single_applauded, Utilities.getUserName(content.getUsers().get(0).getFirstName(), ""));
                    return message;
                } else if (content.getCount() == 2 && content.getUsers().size() == 2) {
                    message = AppContext.getContext().getResources().getString(StringIds.other_applauded, Utilities.getUserName(content.getUsers().get(0).getFirstName(), ""), Utilities.getUserName(content.getUsers().get(1).getFirstName(), ""));
                    return message;
                } else if (content.getCount() > 2) {
                    message = AppContext.getContext().getResources().getString(StringIds.multiple_applauded, Utilities.getUserName(content.getUsers().get(0).getFirstName(), ""), (content.getCount() - 1));
                    return message;
                }
            }
        } catch (Exception ex) {
            Utilities.Log(ex);
            return null;
        }
        return "";
    }

    /**
     * Recolours the TextView's existing background in place and returns that same drawable. The
     * background must be a GradientDrawable or the cast throws. A non-empty hex must be a form
     * Color.parseColor accepts, such as #RRGGBB, or it throws IllegalArgumentException. This
     * method catches neither.
     */
    public static Drawable tintBackground(Context context, TextView textView, String bgHex) {
        GradientDrawable shapeDrawable = (GradientDrawable) textView.getBackground();
        if (!TextUtils.isEmpty(bgHex))
            shapeDrawable.setColor(Color.parseColor(bgHex));
        return shapeDrawable;
    }


    /**
     * External links (isExternal true) go straight to an ACTION_VIEW intent. Other links go
     * through DeepLinkHelper.handleLink with the tenant name. On success the URL is encoded by the
     * attachment rules below and opens in the in-app web view with its label and attachment flag;
     * on error it opens in a browser. The context must be an AppCompatActivity.
     */
    public static void openDeepLinkOrWeb(final Context c, final String url, final String label, final boolean extraAttached, final boolean isExternal) {
        try {

            if (!isExternal) {
                DeepLinkHelper.handleLink((AppCompatActivity) c, url, getTenantName(c), new DeepLinkHelper.DeepLinkCallback() {
                    @Override
                    public void onSuccess(String url) {
                        if (!isExternal) {
                            if (extraAttached) {
                                // Image URLs that come with an attachment are passed to the web
                                // view without any encoding.
                                if (!isImageUrl(url)) {
                                    String params = url;
                                    java.net.URI uri = null;
                                    // With an attachment, the last path segment is escaped fully
                                    // and the front part only where encodeUrl would escape it.
                                    // "docs/a b.pdf" splits into "docs/" and "a b.pdf", giving
                                    // "docs/a%20b.pdf". With no '/', the front part is empty and
                                    // the whole string is escaped. Uri.encode here also escapes
                                    // '%', unlike encodeUrl, so "a%20b" becomes "a%2520b".
                                    String frontPart = params.substring(0, params.lastIndexOf('/') + 1);
                                    String lastPart = params.substring(params.lastIndexOf('/') + 1);
                                    try {
                                        // The front part goes through encodeUrl and the last
                                        // segment through Uri.encode, and java.net.URI then checks
                                        // the joined string.
                                        uri = new java.net.URI(encodeUrl(frontPart) + Uri.encode(lastPart));
                                    } catch (URISyntaxException e) {
                                        Utilities.Log(e);
                                    }
                                    url = uri.toString();
                                }
                            } else {
                                // Without an attachment the whole URL goes through encodeUrl, so
                                // an already escaped URL is left as it is.
                                url = encodeUrl(url);
                            }
                            Intent webIntent = new Intent(c, WebViewActivity.class);
                            webIntent.putExtra("URL", url);
                            if (!TextUtils.isEmpty(label))
                                webIntent.putExtra("LABEL", label);
                            webIntent.putExtra("IS_ATTACHMENT_PRESENT", extraAttached);
                            // Label and attachment flag travel as extras. The label is omitted
                            // when it is empty, so the web view gets no LABEL extra at all.
                            c.startActivity(webIntent);
                        } else {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            c.startActivity(intent);
                        }
                    }

                    @Override
                    public void onError(String url) {
                        // A link the deep-link handler cannot resolve is opened through an
                        // ACTION_VIEW intent, so the browser or whichever app claims that URL
                        // takes it.
                        openUrlInBrowser(c, url);
                    }
                });
            } else {
                // The external path does no encoding and no tenant lookup.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                c.startActivity(intent);
            }
        } catch (Exception ex) {
            Utilities.Log(ex);
        }
    }

    /**
     * Deep-link-only variant of openDeepLinkOrWeb: there is no external shortcut, success uses the
     * same encoding rules, and errors fall back to the browser.
     */
    public static void openDeepLink(final Context c, final String url, final String label, final boolean extraAttached) {
        try {

            DeepLinkHelper.handleLink((AppCompatActivity) c, url, getTenantName(c), new DeepLinkHelper.DeepLinkCallback() {
                @Override
                public void onSuccess(String url) {
                    if (extraAttached) {
                        if (!isImageUrl(url)) {
                            String params = url;
                            java.net.URI uri = null;
                            String frontPart = params.substring(0, params.lastIndexOf('/') + 1);
                            String lastPart = params.substring(params.lastIndexOf('/') + 1);
                            try {
                                // As in openDeepLinkOrWeb, the last segment goes through
                                // Uri.encode, which also escapes any '%' it contains.
                                uri = new java.net.URI(encodeUrl(frontPart) + Uri.encode(lastPart));
                            } catch (URISyntaxException e) {
                                Utilities.Log(e);
                            }
                            url = uri.toString();
                        }
                    } else {
                        url = encodeUrl(url);
                    }
                    Intent webIntent = new Intent(c, WebViewActivity.class);
                    webIntent.putExtra("URL", url);
                    if (!TextUtils.isEmpty(label))
                        webIntent.putExtra("LABEL", label);
                    webIntent.putExtra("IS_ATTACHMENT_PRESENT", extraAttached);
                    c.startActivity(webIntent);
                }

                @Override
                public void onError(String url) {
                    openUrlInBrowser(c, url);
                }
            });
        } catch (Exception ex) {
            Utilities.Log(ex);
        }
    }

    /**
     * Like openDeepLink, but it also passes IS_ATTACHMENT_SHARE. The last path segment goes
     * through encodeUrl instead of Uri.encode, so an already escaped name such as a%20b.pdf is
     * kept, while a raw a b.pdf still becomes a%20b.pdf.
     */
    public static void openDeepLinkWithShare(final Context c, final String url, final String label, final boolean extraAttached, final boolean isAttachmentShare) {
        try {

            DeepLinkHelper.handleLink((AppCompatActivity) c, url, getTenantName(c), new DeepLinkHelper.DeepLinkCallback() {
                @Override
                public void onSuccess(String url) {
                    if (extraAttached) {
                        if (!isImageUrl(url)) {
                            String params = url;
                            java.net.URI uri = null;
                            String frontPart = params.substring(0, params.lastIndexOf('/') + 1);
                            String lastPart = params.substring(params.lastIndexOf('/') + 1);
                            try {
                                // encodeUrl is applied separately to both parts, so each part is
                                // checked on its own for existing escapes.
                                uri = new java.net.URI(encodeUrl(frontPart) + (encodeUrl(lastPart)));
                            } catch (URISyntaxException e) {
                                Utilities.Log(e);
                            }
                            url = uri.toString();
                        }
                    } else {
                        url = encodeUrl(url);
                    }
                    Intent webIntent = new Intent(c, WebViewActivity.class);
                    webIntent.putExtra("URL", url);
                    if (!TextUtils.isEmpty(label))
                        webIntent.putExtra("LABEL", label);
                    webIntent.putExtra("IS_ATTACHMENT_PRESENT", extraAttached);
                    // Tells the web view whether the attachment may be shared, alongside the
                    // attachment flag.
                    webIntent.putExtra("IS_ATTACHMENT_SHARE", isAttachmentShare);
                    c.startActivity(webIntent);
                }

                @Override
                public void onError(String url) {
                    openUrlInBrowser(c, url);
                }
            });
        } catch (Exception ex) {
            Utilities.Log(ex);
        }
    }

    /**
     * Plain ACTION_VIEW intent for the parsed URL. When no app can open it, startActivity throws
     * ActivityNotFoundException to the caller.
     */
    public static void openUrlInBrowser(Context c, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        c.startActivity(intent);
    }

    /**
     * Opens the in-app web view directly, without the deep-link step. Both parts of an attachment
     * path go through encodeUrl, as in openDeepLinkWithShare, and any failure is logged.
     */
    public static void openWebView(Context c, String url, final String label, final boolean extraAttached, final boolean isAttachemntShare) {
        try {
            if (extraAttached) {
                if (!isImageUrl(url)) {
                    String params = url;
                    java.net.URI uri = null;
                    String frontPart = params.substring(0, params.lastIndexOf('/') + 1);
                    String lastPart = params.substring(params.lastIndexOf('/') + 1);
                    try {
                        // For example, docs/a b.pdf gives docs/ plus a%20b.pdf, and docs/a%20b.pdf
                        // stays as it is.
                        uri = new java.net.URI(encodeUrl(frontPart) + encodeUrl(lastPart));
                    } catch (URISyntaxException e) {
                        Utilities.Log(e);
                    }
                    url = uri.toString();
                }
            } else {
                url = encodeUrl(url);
            }
            Intent webIntent = new Intent(c, WebViewActivity.class);
            webIntent.putExtra("URL", url);
            if (!TextUtils.isEmpty(label))
                webIntent.putExtra("LABEL", label);
            webIntent.putExtra("IS_ATTACHMENT_PRESENT", extraAttached);
            webIntent.putExtra("IS_ATTACHMENT_SHARE", isAttachemntShare);
            c.startActivity(webIntent);
        } catch (Exception ex) {
            Utilities.Log(ex);
        }
    }

    /**
     * Same as openWebView, plus an extra_file_title extra when a title is given.
     */
    public static void openWebViewWithTitle(Context c, String url, final String label, final String title, final boolean extraAttached, final boolean isAttachemntShare) {
        try {
            if (extraAttached) {
                if (!isImageUrl(url)) {
                    String params = url;
                    java.net.URI uri = null;
                    String frontPart = params.substring(0, params.lastIndexOf('/') + 1);
                    String lastPart = params.substring(params.lastIndexOf('/') + 1);
                    try {
                        uri = new java.net.URI(encodeUrl(frontPart) + (encodeUrl(lastPart)));
                    } catch (URISyntaxException e) {
                        Utilities.Log(e);
                    }
                    url = uri.toString();
                }
            } else {
                url = encodeUrl(url);
            }
            Intent webIntent = new Intent(c, WebViewActivity.class);
            webIntent.putExtra("URL", url);
            if (!TextUtils.isEmpty(label))
                webIntent.putExtra("LABEL", label);
            if (!TextUtils.isEmpty(title))
                webIntent.putExtra("extra_file_title", title);
            webIntent.putExtra("IS_ATTACHMENT_PRESENT", extraAttached);
            webIntent.putExtra("IS_ATTACHMENT_SHARE", isAttachemntShare);
            c.startActivity(webIntent);
        } catch (Exception ex) {
            Utilities.Log(ex);
        }
    }

    /**
     * Detects images by file extension. MimeTypeMap takes the extension from the URL and maps it
     * to a MIME type, so a URL ending in pic.png gives image/png and true, while doc.pdf, or a URL
     * without an extension, gives false.
     */
    public static boolean isImageUrl(String url) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        String type = extension != null ? MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension) : null;
        // Unknown extensions map to a null type, which TextUtils.isEmpty turns into false before
        // toLowerCase is reached.
        return !TextUtils.isEmpty(type) && type.toLowerCase().startsWith("image/");
    }

    /**
     * An empty or null URL shows a long toast; any other value opens the video player activity.
     */
    public static void playVideo(Context c, String videoUrl) throws Exception {
        if (TextUtils.isEmpty(videoUrl)) {
            Toast.makeText(c, c.getString(StringIds.no_video_attached), Toast.LENGTH_LONG).show();
        } else {
            VideoPlayerActivity.launch(c, videoUrl);
        }
    }

    /**
     * Case-insensitive match against the two role names reportToUser and supervisor; null or empty
     * gives false.
     */
    public static boolean isReportRole(String roleType) {
        if (!TextUtils.isEmpty(roleType)) {
            return roleType.equalsIgnoreCase("reportToUser") || roleType.equalsIgnoreCase("supervisor");
        } else {
            return false;
        }
    }

    /**
     * Tries the store app's market scheme first. If no app handles it, the
     * ActivityNotFoundException triggers the web page fallback, and a failure of that second start
     * is not caught.
     */
    public static void openAppStorePage(Context context) {
        final String appPackageName = context.getPackageName();
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (android.content.ActivityNotFoundException anfe) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    /**
     * FEATURE_CAMERA refers to a back-facing camera, so a device with only a front camera answers
     * false.
     */
    public static boolean hasCamera(Activity activity) {
        return activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    /**
     * Returns null whatever the context, so checkAndroidVersion's text comparison does not match.
     */
    public static String getOverrideMessage(Context context) {
        return null;
    }

    /**
     * Starts image capture through the given launcher when the device has a camera; otherwise it
     * shows a localized toast.
     */
    public static void launchCamera(Activity activity, ActivityResultLauncher<Intent> cameraLauncher) {
        if (hasCamera(activity))
            MediaHelper.captureImage(activity, cameraLauncher);
        else {
            Toast.makeText(activity, activity.getResources().getString(StringIds.rare_camera_unavailable), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns a new chat list fragment on each call.
     */
    public static Fragment getChatListingFragment() throws Exception {
        ArrayList<Pair<View, String>> sharedViews = new ArrayList<>();
        return ChatListingFragment.Companion.newInstance();
    }

    /**
     * Opens a new chat list fragment through the ScreenOpener with an empty shared-element list.
     */
    public static void openChatListing(BaseFragment2.ScreenOpener screenOpener) throws Exception {
        ArrayList<Pair<View, String>> sharedViews = new ArrayList<>();
        screenOpener.openScreen(ChatListingFragment.Companion.newInstance(), sharedViews);
    }

    /**
     * Handles an intent that carries a chat Message in extra_para_message. On a DashboardActivity
     * it schedules the chat tab, and it then clears MediaHelper's pending items. If sharing is
     * allowed, it opens the chat or the chat list; at the end it cancels the notification stored
     * for the message's room.
     */
    public static void handleChatMessage(Activity activity, Intent intent) throws Exception {
        if (intent != null && intent.getParcelableExtra("extra_para_message") != null) {
            if (activity instanceof DashboardActivity)
                ((DashboardActivity) activity).scheduleChatTabSelect(true);

            MediaHelper.pendingItems.clear();

            Message message = intent.getParcelableExtra("extra_para_message");
            if (AppHelper.canShare(activity)) {
                boolean openChatList = intent.getBooleanExtra("extra_open_chatlist", false);
                if (!openChatList) {
                    // A message the user can send to opens that chat, and otherwise a
                    // not-a-participant toast appears; extra_open_chatlist true opens the chat
                    // list instead.
                    if (message != null && message.isCanSend())
                        ChatNewActivity.Companion.open(activity, message, null);
                    else
                        Toast.makeText(activity, "" + activity.getString(StringIds.you_are_not_a_participant), Toast.LENGTH_SHORT).show();

                } else {
                    Bundle args = new Bundle();
                    // The chat list opens in AppContentActivity as a new task, with an empty
                    // argument bundle.
                    AppContentActivity.launchWithFlags(activity, Intent.FLAG_ACTIVITY_NEW_TASK, AppContentActivity.ScreenType.CHAT_LIST, args);
                }
            }

            NotificationManager notifManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
            // The stored notification id comes back as a Number and is compared as a double. A
            // stored -1 skips the cancel; any other value is read again and cancelled as an int.
            if (NewPreferenceHelper.getNotificationId(NewPreferenceHelper.appContext, message.getRoomId()).doubleValue() != -1.0) {
                notifManager.cancel(NewPreferenceHelper.getNotificationId(NewPreferenceHelper.appContext, message.getRoomId()).intValue());
            }
        }
    }

    /**
     * Routes a tapped notification. A DeepLink_URL extra selects a dashboard tab by its last path
     * segment. Otherwise an intent without CAMPAIGN_TRACKING_RESULT is handled as a chat message,
     * and anything else is a campaign, routed by its action type and the ACTION_EXIST flag and
     * then cancelled. Errors are logged.
     */
    public static void handleNotificationIntent(Activity activity, Intent intent) {
        if (intent != null) {
            try {
                CampaignTrackingResult trackingResult = intent.getParcelableExtra("CAMPAIGN_TRACKING_RESULT");
                if (intent.getExtras() != null && intent.getExtras().containsKey("DeepLink_URL")) {
                    String url = intent.getExtras().getString("DeepLink_URL");
                    // Takes the text after the last slash. A URL without any slash is used whole,
                    // since lastIndexOf returns -1 and the substring starts at 0.
                    String lastSegment = url.substring(url.lastIndexOf("/") + 1, url.length());
                    if (lastSegment.equals(DeepLinkHelper.ContentTypeName.SocialTab.getValue())) {
                        if (activity instanceof DashboardActivity)
                            ((DashboardActivity) activity).scheduleSocialTabSelect();
                    } else if (lastSegment.equals(DeepLinkHelper.ContentTypeName.NotificationTab.getValue())) {
                        if (activity instanceof DashboardActivity)
                            ((DashboardActivity) activity).scheduleNotificationTabSelect();
                    } else if (lastSegment.equals(DeepLinkHelper.ContentTypeName.RecognitionTab.getValue()) || lastSegment.equals(DeepLinkHelper.ContentTypeName.MilestoneTab.getValue())) {
                        if (activity instanceof DashboardActivity)
                            ((DashboardActivity) activity).scheduleRecognitionTabSelect();
                    }

                } else if (trackingResult == null) {
                    AppHelper.handleChatMessage(activity, intent);
                } else {
                    // ACTION_EXIST, TYPE, ID and the campaign track id are read with defaults of
                    // false, 0, 0 and 0 when absent.
                    boolean isOpen = intent.getBooleanExtra("ACTION_EXIST", false);
                    int actionId = intent.getIntExtra("TYPE", 0);
                    int notificationId = intent.getIntExtra("ID", 0);
                    int campaignTrackingId = intent.getIntExtra("extra_campaign_track_id", 0);
                    intent.getIntExtra("GROUP_ID", -1);
                    Utilities.logInfo("campaignId", String.valueOf(campaignTrackingId));
                    // An opened notification (ACTION_EXIST true) lets the campaign action type
                    // choose the screen. Otherwise the action goes to ActionHandlerService with
                    // extra_is_open set to true.
                    if (isOpen) {
                        String campaignType = trackingResult.getCampaignData().getAction().getActionType();
                        if (!TextUtils.isEmpty(campaignType)) {
                            // The pattern (m)- finds m- anywhere in the type, and replace removes
                            // every m-. For m-upcoming the remainder is upcoming and the
                            // recognition tab is selected. m-com and m-like open the campaign
                            // screen, and any other m- type, such as m-other, opens nothing.
                            String toMatch = "(m)-";
                            Pattern p = Pattern.compile(toMatch);
                            Matcher m = p.matcher(campaignType);
                            if (m.find()) {
                                // Only the remainder after removing m- is compared with upcoming;
                                // the m-com and m-like test below compares the full type.
                                String milestoneType = campaignType.replace("m-", "");
                                if (!TextUtils.isEmpty(milestoneType) && milestoneType.equalsIgnoreCase("upcoming")) {
                                    if (activity != null && activity instanceof DashboardActivity) {
                                        try {
                                            ((DashboardActivity) activity).scheduleRecognitionTabSelect();
                                        } catch (Exception e) {
                                            Utilities.logInfo("Milestone Error", e.getMessage());
                                        }
                                    }
                                } else if (!TextUtils.isEmpty(campaignType) && (campaignType.equalsIgnoreCase("m-com") || campaignType.equalsIgnoreCase("m-like"))) {
                                    Bundle args = new Bundle();
                                    args.putParcelable("extra_campaign_data", trackingResult.getCampaignData());
                                    args.putInt("extra_campaign_track_id", campaignTrackingId);
                                    args.putInt("extra_user_ation", actionId);
                                    AppContentActivity.launchWithFlags(activity, Intent.FLAG_ACTIVITY_NEW_TASK, AppContentActivity.ScreenType.CAMPAIGN, args);
                                }
                            } else if (!AppHelper.isSubmitAction(campaignType)) {
                                Bundle args = new Bundle();
                                args.putParcelable("extra_campaign_data", trackingResult.getCampaignData());
                                args.putInt("extra_campaign_track_id", campaignTrackingId);
                                args.putInt("extra_user_ation", actionId);
                                AppContentActivity.launchWithFlags(activity, Intent.FLAG_ACTIVITY_NEW_TASK, AppContentActivity.ScreenType.CAMPAIGN, args);
                            }
                        } else if (!AppHelper.isSubmitAction(campaignType)) {
                            Bundle args = new Bundle();
                            args.putParcelable("extra_campaign_data", trackingResult.getCampaignData());
                            args.putInt("extra_campaign_track_id", campaignTrackingId);
                            args.putInt("extra_user_ation", actionId);
                            AppContentActivity.launchWithFlags(activity, Intent.FLAG_ACTIVITY_NEW_TASK, AppContentActivity.ScreenType.CAMPAIGN, args);
                        }
                    } else {
                        // The service receives the campaign data, the track id and the open flag.
                        Intent actionIntent = new Intent(activity, ActionHandlerService.class);
                        actionIntent.putExtra("CAMPAIGN_TRACKING_DATA", trackingResult.getCampaignData());
                        actionIntent.putExtra("extra_campaign_track_id", campaignTrackingId);
                        actionIntent.putExtra("extra_is_open", true);
                        ActionHandlerService.handleAction(activity, actionIntent);


                    }
                    NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
                    // Cancels the campaign notification by the ID extra, 0 when absent, after
                    // whichever branch ran.
                    notificationManager.cancel(notificationId);
                }
            } catch (Exception ex) {
                Utilities.Log(ex);
            }

        }

    }

    /**
     * Case-insensitive match of the three submit action types that handleSubmitAction routes; null
     * or empty gives false.
     */
    public static boolean isSubmitAction(String type) {
        return !TextUtils.isEmpty(type) && (type.equalsIgnoreCase("k-submit") || type.equalsIgnoreCase("s-submit") || type.equalsIgnoreCase("c-submit"));
    }

    /**
     * Opens the comments (isForComment) or the likes of a post a notification points at.
     */
    public static void openComments(Activity activity, boolean isForComment, SocialFeedDataModel feed) {
        try {
            // The feed's id and liked state are copied into the bundle beside the whole parcelable
            // feed. A null feed throws at getId, and the catch logs it.
            Bundle bundle = new Bundle();
            bundle.putParcelable("extra_social_feed", feed);
            bundle.putInt("extra_id", feed.getId());
            bundle.putBoolean("extra_is_for_comment", isForComment);
            bundle.putBoolean("extra_is_liked", feed.isLikedByMe());
            bundle.putString("extra_from", "FEED");
            com.cybenex.dashboard.activities.RecognitionCommentsAndLikesActivity.start(activity, bundle);
        } catch (Exception e) {
            Utilities.Log(e);
        }
    }

    /**
     * Opens the comments (isForComment) or the likes of a content item a notification points at.
     */
    public static void openComments(Activity activity, boolean isForComment, Content content) {
        try {
            // Both content variants start the same activity with the bundle built by
            // commentsBundle.
            com.cybenex.dashboard.activities.RecognitionCommentsAndLikesActivity.start(activity, commentsBundle(isForComment, content));
        } catch (Exception e) {
            Utilities.Log(e);
        }
    }

    /**
     * The same for a milestone (celebration) item, whose comments and likes have their own screen.
     */
    public static void openMilestoneComments(Activity activity, boolean isForComment, Content content) {
        try {
            com.cybenex.dashboard.activities.RecognitionCommentsAndLikesActivity.start(activity, commentsBundle(isForComment, content));
        } catch (Exception e) {
            Utilities.Log(e);
        }
    }

    /**
     * Builds the bundle shared by both content comment screens. The like permission is false when
     * the content has no permissions object, and the two comment flags come from LocaleHelper. The
     * content must be non-null; otherwise this throws and the callers' catch logs it.
     */
    private static Bundle commentsBundle(boolean isForComment, Content content) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("extra_content", content);
        bundle.putInt("extra_id", content.getId());
        bundle.putBoolean("extra_is_for_comment", isForComment);
        // extra_is_liked reads isLiked, not hasActedByMe, which the text builders use.
        bundle.putBoolean("extra_can_like", content.getPermissions() != null && content.getPermissions().canLike());
        bundle.putBoolean("extra_is_liked", content.isLiked());
        bundle.putBoolean("extra_can_comment", locale.LocaleHelper.canComment(content));
        bundle.putBoolean("extra_can_view_comment", locale.LocaleHelper.canViewComments(content));
        bundle.putString("extra_from", "CONTENT");
        bundle.putString("extra_label", content.getTitle());
        return bundle;
    }

    /**
     * Opens the user's own item (a "k-self" notification) on its detail screen.
     */
    public static void openOwnContent(Activity activity, Content content) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("extra_content", content);
        AppContentActivity.launch(activity, AppContentActivity.ScreenType.CONTENT_DETAILS, bundle);
    }

    /** Whether the own profile offers the birthday and anniversary options (FeatureFlags.specialDatesEnabled). */
    public static boolean isSpecialDatesFeatureEnabled(Context context) {
        return flags.FeatureFlags.specialDatesEnabled;
    }

    /** Whether the recognition feed's first page polls for new milestones (FeatureFlags.milestonePollEnabled). */
    public static boolean isMilestonePollEnabled(Context context) {
        return flags.FeatureFlags.milestonePollEnabled;
    }

    /** Opens a user's profile screen, with or without its message button. */
    public static void openUserProfile(Context context, int userId, boolean showMessageButton) {
        // Started with FLAG_ACTIVITY_NEW_TASK, so a non-activity context works as well.
        Bundle bundle = new Bundle();
        bundle.putInt("extra_user_id", userId);
        bundle.putBoolean("EXTRA_IS_SHOW_MESSAGE_BUTTON", showMessageButton);
        AppContentActivity.launchWithFlags(context, Intent.FLAG_ACTIVITY_NEW_TASK, AppContentActivity.ScreenType.USER_DETAILS, bundle);
    }

    /** The same, for callers that hold the user (the profile screen loads it by id). */
    public static void openUserProfile(Context context, int userId, boolean showMessageButton, UserData user) {
        openUserProfile(context, userId, showMessageButton);
    }

    /** The same, for callers that also hold the user's name or picture. */
    public static void openUserProfile(Context context, int userId, String text, boolean showMessageButton, UserData user) {
        openUserProfile(context, userId, showMessageButton);
    }

    /** Resolves an in-app link by its id (the deep-link resolver screen loads what it points at). */
    public static void openById(Context context, int id, boolean showMessageButton) {
        // Also started as a new task; the message-button flag travels with the id to the resolver
        // screen.
        Bundle bundle = new Bundle();
        bundle.putInt("extra_param_deep_link_id", id);
        bundle.putBoolean("EXTRA_IS_SHOW_MESSAGE_BUTTON", showMessageButton);
        AppContentActivity.launchWithFlags(context, Intent.FLAG_ACTIVITY_NEW_TASK, AppContentActivity.ScreenType.DEEP_LINK_RESOLVER, bundle);
    }

    /** Whether posts of the hub wait for an approver (the stored hub's module settings). */
    public static boolean isPostApprovalEnabled(Context context) {
        // Null-safe chain: no stored hub, or no module settings, counts as approval off.
        AppHub hub = getAppHub(context);
        return hub != null && hub.getModuleSettings() != null && hub.getModuleSettings().isPostApprovalEnabled();
    }

    /** The feed tab lets the user pick a channel to filter the feed by (its feed settings say so). */
    public static boolean isChannelFilterEnabled(Context context) {
        // getHETab gives null when no options are stored, which reads here as no channel filter.
        HETab tab = getHETab(context);
        return tab != null && tab.getFeedSettings() != null && tab.getFeedSettings().isChannelFilter();
    }

    /** The channel filter also applies while a global channel is picked. */
    public static boolean isGlobalChannelFilterEnabled(Context context) {
        HETab tab = getHETab(context);
        // Same null handling as isChannelFilterEnabled, reading the global flag of the same feed
        // settings.
        return tab != null && tab.getFeedSettings() != null && tab.getFeedSettings().isGlobalChannelFilter();
    }

    /** The recognition feed shows its sort and filter header row whenever it offers sorts. */
    public static boolean isSortHeaderEnabled(Context context) {
        return true;
    }

    /** Opens the notification permission screen when the app may not post notifications. */
    public static void openNotificationPermission(Activity activity, androidx.activity.result.ActivityResultLauncher<Intent> launcher) {
        // The permission screen is launched only while notifications are disabled for the app;
        // when they are enabled, the launcher is not used.
        if (!androidx.core.app.NotificationManagerCompat.from(activity).areNotificationsEnabled()) {
            launcher.launch(new Intent(activity, com.cybenex.permission.activities.NotificationPermissionActivityNew.class));
        }
    }
}
