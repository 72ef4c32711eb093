/*
 * Static entry points that configure and launch media pickers built through PickerFactory for
 * images, videos, GIFs, audio, recordings and documents, and return each result through a
 * PickCallback tagged with a MediaType. The configuring methods (the *WithOptions, *WithLimit and
 * *WithGroup ones) first call resetDefaults and then copy their arguments into the class's static
 * fields. The pick methods read those fields when they build a picker, so configuration must
 * happen before launch, in the same call sequence. dispatchPick and the *Auto methods choose which
 * builder variant runs, based on the media type and useLegacyPicker. Album-based pickers share
 * their checked list with AlbumActivity.checkedFiles, which clearAlbumSelection empties once a
 * result or error arrives; the two shared-file methods resolve incoming URIs to paths, compress
 * them and reopen the album with the compressed files preselected.
 */
package app.mediapicker;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.cybenex.app.activities.SplashScreen;
import com.cybenex.base.ShareIntentData;
import com.cybenex.content.new_models.MentionedUser;
import com.cybenex.hechat.new_models.GroupDetails;
import com.cybenex.hemediapicker.album.AlbumFile;
import com.cybenex.hemediapicker.album.AudioFile;
import com.cybenex.hemediapicker.album.DocFile;
import com.cybenex.hemediapicker.album.api.widget.Widget;
import com.cybenex.hemediapicker.album.app.album.AlbumActivity;
import com.cybenex.util.Utilities;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import fileutils.FileResolver;

import callback.AlbumHolder;
import album.PickerFactory;

import theme.ThemeUtils;

import compression.CompressionOptions;
import compression.Compressor;

/**
 * All state is static, so every caller in the process shares one configuration; a setting left by
 * one pick carries over to the next unless a configuring method overwrites it.
 */
public class MediaPicker {


    /**
     * These tags are passed to PickCallback.onResult and are also the keys dispatchPick switches
     * on; GIPHY has no case there and falls through to default, so dispatching it launches nothing
     * and never calls the callback.
     */
    public enum MediaType {
        IMAGE, VIDEO, IMAGE_VIDEO, GIF, RECORDER, PICK_AUDIO, PICK_AUDIO_WITH_RECORDER,
        DOCUMENTS, GIPHY;

        /**
         * Builds a new array on each call, in declaration order, so a caller can change the
         * returned array without affecting later calls.
         */
        public static MediaType[] all() {
            return new MediaType[]{IMAGE, VIDEO, IMAGE_VIDEO, GIF, RECORDER, PICK_AUDIO, PICK_AUDIO_WITH_RECORDER, DOCUMENTS, GIPHY};
        }
    }

    public enum SortOrder {
        SORT_DATE, SORT_COMMENT, SORT_LIKE;

        public static SortOrder[] all() {
            return new SortOrder[]{SORT_DATE, SORT_COMMENT, SORT_LIKE};

        }
    }


    public enum ViewMode {
        LIST, GRID;

        public static ViewMode[] all() {
            return new ViewMode[]{LIST, GRID};

        }
    }


    public enum ShareMode {
        EXTERNAL_SHARE, INTERNAL_SHARE;

        public static ShareMode[] all() {
            return new ShareMode[]{EXTERNAL_SHARE, INTERNAL_SHARE};

        }
    }

    /**
     * Upper size limit in megabytes, handed to the document pickers' setMaxFileSizeMb;
     * resetDefaults does not restore it, so a value set by pickDocumentsWithOptions or
     * pickDocumentsWithLimit stays in force for later document picks.
     */
    public static double maxFileSizeMb = 100;
    public static double minFileSizeKb = 20;

    public static double maxDurationSec = 250;


    /**
     * Passed to setMaxSelectable, while maxImageCount feeds setLimitCount in the album pickers;
     * resetDefaults puts these back to 3 and 10.
     */
    public static int maxSelectable = 3;
    public static int maxImageCount = 10;

    public static boolean showPreview = true;
    public static boolean cameraEnabled = false;

    /**
     * Read by pickAudio and pickAudioGallery; dispatchPick sets it to false for PICK_AUDIO and to
     * true for PICK_AUDIO_WITH_RECORDER before launching, and resetDefaults sets it back to true.
     */
    public static boolean audioRecorderEnabled = true;

    public static String toolbarTitle = "";

    /**
     * Fallback colours, used when no theme override is given or the theme lookup fails. The
     * current values below are parsed with Color.parseColor each time a picker widget is built,
     * and that call throws IllegalArgumentException for a string it cannot parse.
     */
    public static String defaultToolbarColor = "#1e88e5";
    public static String defaultStatusBarColor = "#1e88e5";
    public static String toolbarColor = defaultToolbarColor;
    public static String statusBarColor = defaultStatusBarColor;
    public static String toolbarTextColor = "#FFFFFF";

    /**
     * Mentions and group passed to the image and media pickers; configuring methods replace the
     * list reference with the caller's own list rather than copying it.
     */
    public static ArrayList<MentionedUser> mentionedUsers=new ArrayList<>();
    public static String pickerTitle = "";
    public static GroupDetails groupDetails;
    /**
     * Preselected items handed to setCheckedList; pickMediaWithOptions resets them to empty lists,
     * while the album and document option methods store the caller's list itself rather than a
     * copy.
     */
    public static ArrayList<AlbumFile> selectedAlbumFiles;
    public static ArrayList<AudioFile> selectedAudioFiles;
    public static ArrayList<DocFile> selectedDocFiles;


    public static boolean zoomEnabled = false;
    /**
     * Chooses the builder variant in every *Auto method: true selects the album()-based methods
     * (pickImages, pickVideos and the *Gallery ones), false selects the picker()-based ones; it is
     * also forwarded to storageListener for documents.
     */
    public static boolean useLegacyPicker = true;
    public static boolean showGifs = false;
    /**
     * Only pickImagesAndVideosLimited reads this flag; resetDefaults leaves it unchanged, which is
     * why pickImagesAndVideosWithLimit sets it to false explicitly.
     */
    public static boolean singleSelect = false;
    /**
     * Forwarded only to the document album pickers' setUseCompression; the shared-file paths
     * compress whatever this flag holds.
     */
    public static boolean useCompression = false;
    /**
     * Set only by pickMediaWithOptions, by casting its activity; dispatchPick calls it for
     * DOCUMENTS on API 30 and above, so that path depends on an earlier pickMediaWithOptions call.
     */
    public static StorageAccessListener storageListener;

    /**
     * Holds the most recent chooser sheet; each showMediaChooser call with more than one type
     * replaces it with a new instance.
     */
    public static FilePickerBottomSheet chooserDialog;


    /**
     * Every pick method wires this to the picker's result and error holders and checks it for null
     * first. It is used as a raw type, so T is not checked against the AlbumFile, AudioFile or
     * DocFile list that is actually passed.
     */
    public interface PickCallback<T> {
        void onResult(MediaType type, ArrayList<T> files);

        void onError(String error);
    }

    /**
     * Launches the album() image picker with every shared image option, including
     * selectedAlbumFiles as the preselection and maxImageCount as the limit, and tags the result
     * IMAGE.
     */
    public static void pickImages(Context context, PickCallback callback) {
        // The widget colours are parsed here, at launch: primaryColor takes statusBarColor and
        // primaryDarkColor takes toolbarColor. A malformed override string therefore fails at this
        // call, not in applyThemeOverrides.
        PickerFactory.images(context)
                .album()
                .setMaxSelectable(maxSelectable)
                .setCameraEnabled(cameraEnabled)
                .setTitle(pickerTitle)
                .setMentionedUsers(mentionedUsers)
                .setGroupDetails(groupDetails)
                .setShowPreview(showPreview)
                .setShowGifs(showGifs)
                .setZoomEnabled(zoomEnabled)
                .setLimitCount(maxImageCount)
                .setCheckedList(selectedAlbumFiles)
                .setWidget(Widget.builder(context)
                        .title(toolbarTitle)
                        .primaryColor(Color.parseColor(statusBarColor))
                        .primaryDarkColor(Color.parseColor(toolbarColor))
                        .titleColor(Color.parseColor(toolbarTextColor))
                        .build())
                .onResult(new AlbumHolder<ArrayList<AlbumFile>>() {
                    @Override
                    public void accept(ArrayList<AlbumFile> result) {
                        // A null callback is allowed; the selection is still cleared below.
                        if (callback != null) {
                            callback.onResult(MediaType.IMAGE, result);
                        }
                        // Runs after the callback, on both success and error, so no checks in
                        // AlbumActivity.checkedFiles carry over into the next album launch.
                        clearAlbumSelection();
                    }
                })
                .onError(new AlbumHolder<String>() {
                    @Override
                    public void accept(String error) {
                        if (callback != null) {
                            callback.onError(error);
                        }
                        clearAlbumSelection();
                    }
                })
                .start();
    }

    /**
     * Same album() flow as pickImages but for videos, without title, mentions or GIF options; the
     * result is tagged VIDEO.
     */
    public static void pickVideos(Context context, final PickCallback callback) {
        PickerFactory.videos(context)
                .album()
                .setMaxSelectable(maxSelectable)
                .setCameraEnabled(cameraEnabled)
                .setGroupDetails(groupDetails)
                .setShowPreview(showPreview)
                .setZoomEnabled(zoomEnabled)
                .setLimitCount(maxImageCount)
                .setCheckedList(selectedAlbumFiles)
                .setWidget(Widget.builder(context)
                        .title(toolbarTitle)
                        .primaryColor(Color.parseColor(statusBarColor))
                        .primaryDarkColor(Color.parseColor(toolbarColor))
                        .titleColor(Color.parseColor(toolbarTextColor))
                        .build())
                .onResult(new AlbumHolder<ArrayList<AlbumFile>>() {
                    @Override
                    public void accept(ArrayList<AlbumFile> result) {
                        if (callback != null) {
                            callback.onResult(MediaType.VIDEO, result);
                        }
                        clearAlbumSelection();
                    }
                })
                .onError(new AlbumHolder<String>() {
                    @Override
                    public void accept(String error) {
                        if (callback != null) {
                            callback.onError(error);
                        }
                        clearAlbumSelection();
                    }
                })
                .start();
    }

    /**
     * Launches the picker() audio flow with the recorder switched by audioRecorderEnabled. Unlike
     * the album pickers it sets no preselection and leaves AlbumActivity.checkedFiles alone, and
     * it tags the result PICK_AUDIO even when dispatched as PICK_AUDIO_WITH_RECORDER.
     */
    public static void pickAudio(Context context, final PickCallback callback) {
        PickerFactory.audio(context)
                .picker()
                .setRecorderEnabled(audioRecorderEnabled)
                .setWidget(Widget.builder(context)
                        .title(toolbarTitle)
                        .primaryColor(Color.parseColor(statusBarColor))
                        .primaryDarkColor(Color.parseColor(toolbarColor))
                        .titleColor(Color.parseColor(toolbarTextColor))
                        .build())
                .onResult(new AlbumHolder<ArrayList<AudioFile>>() {
                    @Override
                    public void accept(ArrayList<AudioFile> result) {
                        if (callback != null) {
                            callback.onResult(MediaType.PICK_AUDIO, result);
                        }
                    }
                })
                .onError(new AlbumHolder<String>() {
                    @Override
                    public void accept(String error) {
                        if (callback != null) {
                            callback.onError(error);
                        }
                    }
                })
                .start();
    }

    /**
     * picker() document flow bounded only by maxFileSizeMb; it passes no count limit and no
     * selectedDocFiles preselection, and tags its result DOCUMENTS.
     */
    public static void pickDocumentsLegacy(Context context, final PickCallback callback) {
        PickerFactory.documents(context)
                .picker()
                .setMaxFileSizeMb(maxFileSizeMb)
                .setWidget(Widget.builder(context)
                        .title(toolbarTitle)
                        .primaryColor(Color.parseColor(statusBarColor))
                        .primaryDarkColor(Color.parseColor(toolbarColor))
                        .titleColor(Color.parseColor(toolbarTextColor))
                        .build())
                .onResult(new AlbumHolder<ArrayList<DocFile>>() {
                    @Override
                    public void accept(ArrayList<DocFile> result) {
                        if (callback != null) {
                            callback.onResult(MediaType.DOCUMENTS, result);
                        }
                    }
                })
                .onError(new AlbumHolder<String>() {
                    @Override
                    public void accept(String error) {
                        if (callback != null) {
                            callback.onError(error);
                        }
                    }
                })
                .start();
    }


    /**
     * picker() flow for mixed images and videos; it omits groupDetails, setLimitCount and
     * setCheckedList, so selectedAlbumFiles is not preselected here, and the result is tagged
     * IMAGE_VIDEO.
     */
    public static void pickImagesAndVideos(Context context, final PickCallback callback) {
        PickerFactory.imagesAndVideos(context)
                .picker()
                .setMaxSelectable(maxSelectable)
                .setCameraEnabled(cameraEnabled)
                .setTitle(pickerTitle)
                .setMentionedUsers(mentionedUsers)
                .setShowPreview(showPreview)
                .setShowGifs(showGifs)
                .setZoomEnabled(zoomEnabled)
                .setWidget(Widget.builder(context)
                        .title(toolbarTitle)
                        .primaryColor(Color.parseColor(statusBarColor))
                        .primaryDarkColor(Color.parseColor(toolbarColor))
                        .titleColor(Color.parseColor(toolbarTextColor))
                        .build())
                .onResult(new AlbumHolder<ArrayList<AlbumFile>>() {
                    @Override
                    public void accept(ArrayList<AlbumFile> result) {
                        if (callback != null) {
                            callback.onResult(MediaType.IMAGE_VIDEO, result);
                        }
                        clearAlbumSelection();
                    }
                })
                .onError(new AlbumHolder<String>() {
                    @Override
                    public void accept(String error) {
                        if (callback != null) {
                            callback.onError(error);
                        }
                        clearAlbumSelection();
                    }
                })
                .start();
    }

    /**
     * picker() GIF flow that sets only the widget; the result is tagged GIF and the shared album
     * selection is cleared afterwards.
     */
    public static void pickGifsLegacy(Context context, final PickCallback callback) {
        PickerFactory.gifs(context)
                .picker()
                .setWidget(Widget.builder(context)
                        .title(toolbarTitle)
                        .primaryColor(Color.parseColor(statusBarColor))
                        .primaryDarkColor(Color.parseColor(toolbarColor))
                        .titleColor(Color.parseColor(toolbarTextColor))
                        .build())
                .onResult(new AlbumHolder<ArrayList<AlbumFile>>() {
                    @Override
                    public void accept(ArrayList<AlbumFile> result) {
                        if (callback != null) {
                            callback.onResult(MediaType.GIF, result);
                        }
                        clearAlbumSelection();
                    }
                })
                .onError(new AlbumHolder<String>() {
                    @Override
                    public void accept(String error) {
                        if (callback != null) {
                            callback.onError(error);
                        }
                        clearAlbumSelection();
                    }
                })
                .start();
    }

    /**
     * picker() counterpart of pickImages, with the same options except the limit count and the
     * preselected list.
     */
    public static void pickImagesLegacy(Context context, final PickCallback callback) {
        PickerFactory.images(context)
                .picker()
                .setMaxSelectable(maxSelectable)
                .setCameraEnabled(cameraEnabled)
                .setTitle(pickerTitle)
                .setMentionedUsers(mentionedUsers)
                .setGroupDetails(groupDetails)
                .setShowPreview(showPreview)
                .setShowGifs(showGifs)
                .setZoomEnabled(zoomEnabled)
                .setWidget(Widget.builder(context)
                        .title(toolbarTitle)
                        .primaryColor(Color.parseColor(statusBarColor))
                        .primaryDarkColor(Color.parseColor(toolbarColor))
                        .titleColor(Color.parseColor(toolbarTextColor))
                        .build())
                .onResult(new AlbumHolder<ArrayList<AlbumFile>>() {
                    @Override
                    public void accept(ArrayList<AlbumFile> result) {
                        if (callback != null) {
                            callback.onResult(MediaType.IMAGE, result);
                        }
                        clearAlbumSelection();
                    }
                })
                .onError(new AlbumHolder<String>() {
                    @Override
                    public void accept(String error) {
                        if (callback != null) {
                            callback.onError(error);
                        }
                        clearAlbumSelection();
                    }
                })
                .start();
    }

    /**
     * picker() video flow; unlike pickVideos it passes title and mentions, but no groupDetails,
     * limit or preselection.
     */
    public static void pickVideosLegacy(Context context, final PickCallback callback) {
        PickerFactory.videos(context)
                .picker()
                .setMaxSelectable(maxSelectable)
                .setCameraEnabled(cameraEnabled)
                .setTitle(pickerTitle)
                .setMentionedUsers(mentionedUsers)
                .setShowPreview(showPreview)
                .setZoomEnabled(zoomEnabled)
                .setWidget(Widget.builder(context)
                        .title(toolbarTitle)
                        .primaryColor(Color.parseColor(statusBarColor))
                        .primaryDarkColor(Color.parseColor(toolbarColor))
                        .titleColor(Color.parseColor(toolbarTextColor))
                        .build())
                .onResult(new AlbumHolder<ArrayList<AlbumFile>>() {
                    @Override
                    public void accept(ArrayList<AlbumFile> result) {
                        if (callback != null) {
                            callback.onResult(MediaType.VIDEO, result);
                        }
                        clearAlbumSelection();
                    }
                })
                .onError(new AlbumHolder<String>() {
                    @Override
                    public void accept(String error) {
                        if (callback != null) {
                            callback.onError(error);
                        }
                        clearAlbumSelection();
                    }
                })
                .start();
    }


    /**
     * Routes like the other *Auto methods: useLegacyPicker true runs pickVideos (album()), false
     * runs pickVideosLegacy (picker()).
     */
    public static void pickVideoAuto(Context context, final PickCallback callback) {
        if (useLegacyPicker) {
            pickVideos(context, callback);
        } else {

            pickVideosLegacy(context, callback);

        }
    }

    /**
     * Opens the recorder directly with only the widget set and tags its AudioFile result RECORDER;
     * it does not touch the album selection.
     */
    public static void pickRecorder(Context context, final PickCallback callback) {
        PickerFactory.recorder(context)
                .setWidget(Widget.builder(context)
                        .title(toolbarTitle)
                        .primaryColor(Color.parseColor(statusBarColor))
                        .primaryDarkColor(Color.parseColor(toolbarColor))
                        .titleColor(Color.parseColor(toolbarTextColor))
                        .build())
                .onResult(new AlbumHolder<ArrayList<AudioFile>>() {
                    @Override
                    public void accept(ArrayList<AudioFile> result) {
                        if (callback != null) {
                            callback.onResult(MediaType.RECORDER, result);
                        }
                    }
                })
                .onError(new AlbumHolder<String>() {
                    @Override
                    public void accept(String error) {
                        if (callback != null) {
                            callback.onError(error);
                        }
                    }
                })
                .start();
    }


    /**
     * Maps a MediaType to its launcher; every case except RECORDER goes through an *Auto method or
     * the storage listener, so useLegacyPicker decides the builder, while RECORDER always calls
     * pickRecorder. mediaType must be non-null, because a switch on a null enum throws
     * NullPointerException.
     */
    public static void dispatchPick(final Context context, final MediaType mediaType, final PickCallback callback) {
        switch (mediaType) {
            case IMAGE:
                pickImagesAuto(context, callback);
                break;
            case VIDEO:
                pickVideoAuto(context, callback);
                break;
            case IMAGE_VIDEO:
                pickImagesAndVideosAuto(context, callback);
                break;
            case GIF:
                pickGifsAuto(context, callback);
                break;
            case RECORDER:
                pickRecorder(context, callback);
                break;
            case PICK_AUDIO:
                // The flag is written to shared state before launch and stays set afterwards, so a
                // later direct pickAudioAuto call inherits it until resetDefaults runs.
                audioRecorderEnabled = false;
                pickAudioAuto(context, callback);
                break;
            case PICK_AUDIO_WITH_RECORDER:
                audioRecorderEnabled = true;
                pickAudioAuto(context, callback);
                break;
            case DOCUMENTS:
                // From API 30 on, documents are handed off to the host's storage listener
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    // The callback is not used on this branch. The listener receives isSelection
                    // true and the current useLegacyPicker, and storageListener must already be
                    // set, which only pickMediaWithOptions does.
                    storageListener.onStorageAccess(true, mediaType, useLegacyPicker);
                } else {
                    pickDocumentsAuto(context, callback);

                }
                break;
            // GIPHY ends up here: nothing is launched and the callback never fires.
            default:
                break;
        }
    }


    /**
     * The same background key feeds both toolbarColor and statusBarColor, so the two cannot be
     * themed apart, and missing keys fall back to the defaults. For example, a map holding only
     * the foreground key with "#000000" gives toolbar and status bar "#1e88e5" and text "#000000".
     */
    public static void applyThemeOverrides(HashMap<String, String> themeOverrides) {
        // A null map makes containsKey throw NullPointerException, and the catch turns that into
        // the three defaults; the strings are stored without checks, so a malformed colour fails
        // only later, in Color.parseColor.
        try {
            toolbarColor = themeOverrides.containsKey("app_toolbar_background_color") ? themeOverrides.get("app_toolbar_background_color") : defaultToolbarColor;
            statusBarColor = themeOverrides.containsKey("app_toolbar_background_color") ? themeOverrides.get("app_toolbar_background_color") : defaultStatusBarColor;
            toolbarTextColor = themeOverrides.containsKey("app_toolbar_foreground_color") ? themeOverrides.get("app_toolbar_foreground_color") : "#FFFFFF";
        } catch (Exception e) {
            toolbarColor = defaultToolbarColor;
            statusBarColor = defaultStatusBarColor;
            toolbarTextColor = "#FFFFFF";
        }
    }

    /**
     * Restores only the counts, preview, camera, recorder, toolbar title and colours. showGifs,
     * useCompression, singleSelect, useLegacyPicker, zoomEnabled, maxFileSizeMb and the title,
     * mention, group and selection fields keep whatever the previous call left.
     */
    public static void resetDefaults() {
        maxSelectable = 3;
        maxImageCount = 10;
        showPreview = true;
        cameraEnabled = false;
        audioRecorderEnabled = true;
        toolbarTitle = "";
        toolbarColor = defaultToolbarColor;
        statusBarColor = defaultStatusBarColor;
        toolbarTextColor = "#FFFFFF";
    }


    /**
     * Reopens the album in edit mode with a given set already checked, using choice mode 1 and the
     * caller's limitCount; the result is tagged IMAGE_VIDEO whatever the files are. selectedFiles
     * must be non-null, since addAll on null throws.
     */
    public static void pickAlbumWithSelection(final Context context, int limitCount, boolean camera, GroupDetails group, ArrayList<AlbumFile> selectedFiles, final PickCallback callback) {
        // selectedAlbumFiles gets its own copy for setCheckedList, while
        // AlbumActivity.checkedFiles below points at the caller's list itself. The later
        // clearAlbumSelection therefore empties that caller list in place, unless the reference
        // has been reassigned by then.
        selectedAlbumFiles = new ArrayList<>();
        selectedAlbumFiles.addAll(selectedFiles);
        AlbumActivity.checkedFiles = selectedFiles;
        PickerFactory.selectedList(context)
                .setCameraEnabled(camera)
                .setTitle(pickerTitle)
                .setMentionedUsers(mentionedUsers)
                .setGroupDetails(group)
                .setShowPreview(showPreview)
                .setChoiceMode(1)
                .setZoomEnabled(zoomEnabled)
                .setEditMode(true)
                .setLimitCount(limitCount)
                .setCheckedList(selectedAlbumFiles)
                .setWidget(Widget.builder(context)
                        .title(toolbarTitle)
                        .primaryColor(Color.parseColor(statusBarColor))
                        .primaryDarkColor(Color.parseColor(toolbarColor))
                        .titleColor(Color.parseColor(toolbarTextColor))
                        .build())
                .onResult(new AlbumHolder<ArrayList<AlbumFile>>() {
                    @Override
                    public void accept(ArrayList<AlbumFile> result) {
                        if (callback != null) {
                            callback.onResult(MediaType.IMAGE_VIDEO, result);
                        }
                        clearAlbumSelection();
                    }
                })
                .onError(new AlbumHolder<String>() {
                    @Override
                    public void accept(String error) {
                        if (callback != null) {
                            callback.onError(error);
                        }
                        clearAlbumSelection();
                    }
                })
                .start();
    }

    /**
     * Public alias for dispatchPick; the chooser sheet in showMediaChooser routes each selection
     * through it.
     */
    public static void pickMedia(Context context, MediaType mediaType, PickCallback callback) {
        dispatchPick(context, mediaType, callback);
    }

    /**
     * Clears the list in place rather than replacing the reference, so any other holder of the
     * same list, such as the caller's list from pickAlbumWithSelection, is emptied too; a null or
     * already empty list is left as it is.
     */
    public static void clearAlbumSelection() {
        if (AlbumActivity.checkedFiles != null && !AlbumActivity.checkedFiles.isEmpty()) {
            AlbumActivity.checkedFiles.clear();
        }
    }

    /**
     * Handles shared content. It themes the widget from the context, resolves each shared URI to a
     * local path, compresses all resolved paths together, then opens pickAlbumWithSelection with
     * the compressed files preselected and relays that screen's result as IMAGE_VIDEO. If no URI
     * resolves, nothing is launched and the callback is never called.
     */
    public static void pickSharedFiles(final Context context, final ShareIntentData shareData, final PickCallback callback) {
        try {
            // Masking with 0xFFFFFF drops the alpha byte so the value fits "#%06X": an opaque
            // primary 0xFF1E88E5 becomes 0x1E88E5 and formats as "#1E88E5". Both status bar and
            // toolbar take the primary colour.
            statusBarColor = String.format("#%06X", (0xFFFFFF & ThemeUtils.getPrimaryColor(context)));
            toolbarColor = String.format("#%06X", (0xFFFFFF & ThemeUtils.getPrimaryColor(context)));
            toolbarTextColor = String.format("#%06X", (0xFFFFFF & ThemeUtils.getPrimaryTextColor(context)));

        } catch (Exception ex) {
            // Any failure in the theme lookup falls back to the three defaults and is logged, and
            // the flow carries on with the built-in colours.
            statusBarColor = defaultStatusBarColor;
            toolbarColor = defaultToolbarColor;
            toolbarTextColor = "#FFFFFF";
            Utilities.Log(ex);
        }


        shareData.prepare();
        String mimeType = shareData.getType();
        ArrayList<Uri> uriList = shareData.getUris();
        ArrayList<String> filePaths = new ArrayList<>();
        for (Uri uri : uriList) {

            // The extension comes from the URI first. Only when that is empty is it cut from the
            // MIME type after the last slash: "image/jpeg" gives "jpeg", and a type with no slash
            // is used whole because lastIndexOf returns -1. mimeType must be non-null in that
            // case.
            String ext = SplashScreen.getFileExtension(context, uri);
            if (TextUtils.isEmpty(ext)) {
                ext = mimeType.substring(mimeType.lastIndexOf("/") + 1);
            }
            String resolvedPath = FileResolver.resolvePath(context, uri, ext);
            // URIs that cannot be resolved are skipped, so the compressed set may hold fewer files
            // than were shared.
            if (resolvedPath != null) {
                filePaths.add(resolvedPath);
            }

        }
        if (!filePaths.isEmpty()) {
            // The options are built with a null argument, and the rest of the flow runs only
            // inside onCompressed; onStart does nothing.
            CompressionOptions options = new CompressionOptions(null);
            new Compressor(options, new Compressor.Listener() {
                @Override
                public void onStart() {

                }

                @Override
                public void onCompressed(final ArrayList<AlbumFile> files) {
                    // AlbumActivity.checkedFiles ends up referencing the compressed list itself,
                    // and pickAlbumWithSelection assigns that same list again before the album
                    // opens.
                    AlbumActivity.checkedFiles = new ArrayList<>();
                    AlbumActivity.checkedFiles = files;

                    for (int i = 0; i < files.size(); i++) {
                        files.get(i).setCropped(true);
                    }

                    // Passes limitCount 0, camera off and a null group; the result of this nested
                    // album screen is what reaches the outer callback.
                    pickAlbumWithSelection(context, 0, false, null, files, new PickCallback<AlbumFile>() {

                        @Override
                        public void onResult(MediaType type, ArrayList<AlbumFile> files) {
                            if (callback != null) {
                                // checkedFiles is pointed at the result list, and the callback
                                // gets a copy because clearAlbumSelection right after empties that
                                // list in place. Handing over the list itself would leave the
                                // caller holding an empty list.
                                AlbumActivity.checkedFiles = files;
                                callback.onResult(MediaType.IMAGE_VIDEO, new ArrayList<>(files));
                            }
                            clearAlbumSelection();
                        }

                        @Override
                        public void onError(String error) {
                            if (callback != null) {
                                callback.onError(error);
                            }
                            clearAlbumSelection();
                        }
                    });
                }
            }).execute(filePaths.toArray(new String[0]));

        }
    }


    /**
     * Single-item version of pickSharedFiles: only the first shared URI is used, and a resolved
     * path that is null or empty ends the flow without calling the callback.
     */
    public static void pickSharedFile(final Context context, final ShareIntentData shareData, final PickCallback callback) {
        try {
            statusBarColor = String.format("#%06X", (0xFFFFFF & ThemeUtils.getPrimaryColor(context)));
            toolbarColor = String.format("#%06X", (0xFFFFFF & ThemeUtils.getPrimaryColor(context)));
            toolbarTextColor = String.format("#%06X", (0xFFFFFF & ThemeUtils.getPrimaryTextColor(context)));

        } catch (Exception ex) {
            statusBarColor = defaultStatusBarColor;
            toolbarColor = defaultToolbarColor;
            toolbarTextColor = "#FFFFFF";
            Utilities.Log(ex);
        }


        shareData.prepare();
        String mimeType = shareData.getType();
        ArrayList<Uri> uriList = shareData.getUris();

        // Throws IndexOutOfBoundsException when the share data holds no URIs; any URIs after the
        // first are ignored.
        Uri uri = uriList.get(0);
        String ext = SplashScreen.getFileExtension(context, uri);
        if (TextUtils.isEmpty(ext)) {
            ext = mimeType.substring(mimeType.lastIndexOf("/") + 1);
        }

        String resolvedPath = FileResolver.resolvePath(context, uri, ext);


        // TextUtils.isEmpty covers both null and "", so only a non-empty path is passed to
        // compression.
        if (!TextUtils.isEmpty(resolvedPath)) {
            CompressionOptions options = new CompressionOptions(null);
            new Compressor(options, new Compressor.Listener() {
                @Override
                public void onStart() {

                }

                @Override
                public void onCompressed(final ArrayList<AlbumFile> files) {
                    AlbumActivity.checkedFiles = new ArrayList<>();
                    AlbumActivity.checkedFiles = files;

                    for (int i = 0; i < files.size(); i++) {
                        files.get(i).setCropped(true);
                    }

                    pickAlbumWithSelection(context, 0, false, null, files, new PickCallback<AlbumFile>() {

                        @Override
                        public void onResult(MediaType type, ArrayList<AlbumFile> files) {
                            if (callback != null) {
                                AlbumActivity.checkedFiles = files;
                                // Copied for the same reason as in pickSharedFiles:
                                // clearAlbumSelection below empties the list that checkedFiles now
                                // holds.
                                callback.onResult(MediaType.IMAGE_VIDEO, new ArrayList<>(files));
                            }
                            clearAlbumSelection();
                        }

                        @Override
                        public void onError(String error) {
                            if (callback != null) {
                                callback.onError(error);
                            }
                            clearAlbumSelection();
                        }
                    });
                }
            }).execute(new String[]{resolvedPath});

        }
    }

    /**
     * resetDefaults must run before applyThemeOverrides because it writes the default colours; in
     * the other order the overrides would be lost. It also puts audioRecorderEnabled back to true
     * before the audio picker opens.
     */
    public static void pickAudioWithOptions(Activity activity, boolean useLegacy, HashMap<String, String> themeOverrides, final PickCallback callback) {
        resetDefaults();
        applyThemeOverrides(themeOverrides);
        useLegacyPicker = useLegacy;
        // useLegacyPicker is assigned just before this call because pickAudioAuto reads it to
        // choose between the album() and picker() audio flows.
        pickAudioAuto(activity, callback);
    }

    /**
     * Main configuring entry point: it resets defaults, copies every argument into the shared
     * fields, starts with empty album and document selections, then shows the chooser or
     * dispatches directly.
     */
    public static void pickMediaWithOptions(final Activity activity, MediaType[] mediaTypes, boolean useLegacy, boolean filePreviewEnabled,
                                            boolean cameraEnabledMode, String title, ArrayList<MentionedUser> mentionedUsers, GroupDetails group,
                                            boolean showGiphyGifs, boolean useImageCompression, HashMap<String, String> themeOverrides,
                                            final PickCallback callback) {
        resetDefaults();
        // The activity must implement StorageAccessListener or this cast throws
        // ClassCastException. This is the only place storageListener is set, and the API 30+
        // DOCUMENTS branch of dispatchPick needs it.
        storageListener = (StorageAccessListener) activity;
        showPreview = filePreviewEnabled;
        cameraEnabled = cameraEnabledMode;
        pickerTitle = title;
        MediaPicker.mentionedUsers = mentionedUsers;
        applyThemeOverrides(themeOverrides);
        useLegacyPicker = useLegacy;
        groupDetails = group;
        showGifs = showGiphyGifs;
        useCompression = useImageCompression;
        // New empty lists mean nothing is preselected for pickers launched from this entry point,
        // whatever an earlier call left in these fields.
        selectedDocFiles = new ArrayList<>();
        selectedAlbumFiles = new ArrayList<>();
        showMediaChooser(activity, mediaTypes, callback);
    }

    /**
     * mediaTypes must hold at least one entry: with an empty array the single-type branch reads
     * mediaTypes[0] and throws ArrayIndexOutOfBoundsException.
     */
    public static void showMediaChooser(final Activity activity, MediaType[] mediaTypes, final PickCallback callback) {
        final WeakReference<Activity> weakActivity = new WeakReference<>(activity);
        // A null activity also returns here, since the weak reference then yields null; a
        // finishing activity returns too, and in both cases the callback is never called.
        if (weakActivity.get() == null || weakActivity.get().isFinishing()) {
            return;
        }

        // Check if more than one media type is available
        if (mediaTypes.length > 1) {
            // The sheet callback captures the activity and callback, and each choice passes
            // through pickMedia to dispatchPick, so the chosen type launches with the fields set
            // before this call.
            chooserDialog = new FilePickerBottomSheet(activity, mediaTypes, new FilePickerBottomSheet.SelectionCallback() {
                @Override
                public void onSelected(MediaType mediaType) {
                    pickMedia(activity, mediaType, callback);


                }
            });

            // Show the bottom sheet dialog if it's not already showing
            if (!chooserDialog.isShowing()) {
                chooserDialog.show();
            }
        } else {
            // If only one type of media, directly pick media without showing dialog
            MediaType singleMediaType = mediaTypes[0];
            dispatchPick(activity, singleMediaType, callback);
        }
    }


    /**
     * Configures the document album: selectedDocFiles becomes the caller's own list, and maxSize
     * sets maxFileSizeMb, which persists past resetDefaults. pickDocumentsAuto then chooses the
     * builder from useLegacy.
     */
    public static void pickDocumentsWithOptions(Activity activity, boolean useLegacy, boolean showGiphyGifs, boolean useImageCompression, ArrayList<DocFile> selectedFiles, double maxSize, HashMap<String, String> themeOverrides, PickCallback callback) {
        resetDefaults();
        selectedDocFiles = selectedFiles;
        applyThemeOverrides(themeOverrides);
        useLegacyPicker = useLegacy;
        maxFileSizeMb = maxSize;
        showGifs = showGiphyGifs;
        useCompression = useImageCompression;
        pickDocumentsAuto(activity, callback);
    }


    /**
     * Like pickDocumentsWithOptions but with a count limit. The limit applies only on the album()
     * branch, because when useLegacy is false pickDocumentsWithCountAuto calls
     * pickDocumentsLegacy, which takes no limit.
     */
    public static void pickDocumentsWithLimit(Activity activity, boolean useLegacy, boolean showGiphyGifs, boolean useImageCompression, int limit, ArrayList<DocFile> selectedFiles, double maxSize, HashMap<String, String> themeOverrides, PickCallback callback) {
        resetDefaults();
        selectedDocFiles = selectedFiles;
        applyThemeOverrides(themeOverrides);
        useLegacyPicker = useLegacy;
        maxFileSizeMb = maxSize;
        showGifs = showGiphyGifs;
        useCompression = useImageCompression;
        pickDocumentsWithCountAuto(activity, limit, callback);
    }


    /**
     * Always launches pickImagesAndVideosGallery, the album() variant, whatever useLegacyPicker
     * holds; this method also leaves that flag as earlier calls set it.
     */
    public static void pickAlbumWithOptions(Activity activity, boolean showPreviewMode, boolean cameraEnabledMode, boolean showGiphyGifs, ArrayList<AlbumFile> selectedFiles, HashMap<String, String> themeOverrides, PickCallback callback) {
        resetDefaults();
        showPreview = showPreviewMode;
        cameraEnabled = cameraEnabledMode;
        selectedAlbumFiles = selectedFiles;
        applyThemeOverrides(themeOverrides);
        showGifs = showGiphyGifs;
        pickImagesAndVideosGallery(activity, callback);

    }


    /**
     * Sets group, title, mentions and singleSelect, then opens pickImagesAndVideosLimited with
     * limit as the count; maxSelectable stays at its reset value of 3.
     */
    public static void pickImagesAndVideosWithGroup(Activity activity, GroupDetails group, boolean showPreviewMode, boolean cameraEnabledMode, String title, ArrayList<MentionedUser> mentionedUsers, boolean showGiphyGifs, boolean singleSelectMode, int limit, ArrayList<AlbumFile> selectedFiles, HashMap<String, String> themeOverrides, PickCallback callback) {
        resetDefaults();
        groupDetails = group;
        showPreview = showPreviewMode;
        cameraEnabled = cameraEnabledMode;
        selectedAlbumFiles = selectedFiles;
        applyThemeOverrides(themeOverrides);
        showGifs = showGiphyGifs;
        singleSelect = singleSelectMode;
        MediaPicker.pickerTitle = title;
        MediaPicker.mentionedUsers = mentionedUsers;
        pickImagesAndVideosLimited(activity, limit, callback);

    }


    /**
     * Same as the group variant, but group, title and mentions are not assigned, so
     * pickImagesAndVideosLimited reads whatever earlier calls stored in them. singleSelect is
     * forced to false because resetDefaults does not clear it.
     */
    public static void pickImagesAndVideosWithLimit(Activity activity, boolean showPreviewMode, boolean cameraEnabledMode, boolean showGiphyGifs, int limit, ArrayList<AlbumFile> selectedFiles, HashMap<String, String> themeOverrides, PickCallback callback) {
        resetDefaults();
        showPreview = showPreviewMode;
        cameraEnabled = cameraEnabledMode;
        selectedAlbumFiles = selectedFiles;
        applyThemeOverrides(themeOverrides);
        showGifs = showGiphyGifs;
        singleSelect = false;
        pickImagesAndVideosLimited(activity, limit, callback);
    }

    /**
     * Configures and launches images through pickImagesAuto; groupDetails, title and mentions are
     * not reset here, so the builder receives whatever earlier calls stored.
     */
    public static void pickImagesWithOptions(Activity activity, boolean useLegacy, boolean showPreviewMode, boolean cameraEnabledMode, boolean showGiphyGifs, HashMap<String, String> themeOverrides, PickCallback callback) {
        resetDefaults();
        showPreview = showPreviewMode;
        cameraEnabled = cameraEnabledMode;
        applyThemeOverrides(themeOverrides);
        useLegacyPicker = useLegacy;
        showGifs = showGiphyGifs;
        pickImagesAuto(activity, callback);
    }

    /**
     * Video counterpart: only preview, camera, theme and useLegacyPicker are set before
     * pickVideoAuto chooses the builder.
     */
    public static void pickVideoWithOptions(Activity activity, boolean useLegacy, boolean showPreviewMode, boolean cameraEnabledMode, HashMap<String, String> themeOverrides, PickCallback callback) {
        resetDefaults();
        showPreview = showPreviewMode;
        cameraEnabled = cameraEnabledMode;
        applyThemeOverrides(themeOverrides);
        useLegacyPicker = useLegacy;
        pickVideoAuto(activity, callback);
    }

    /**
     * true runs pickAudioGallery (album(), with preselection and a count limit); false runs
     * pickAudio (picker()).
     */
    public static void pickAudioAuto(Context context, PickCallback callback) {
        if (useLegacyPicker) {
            pickAudioGallery(context, callback);
        } else {
            pickAudio(context, callback);
        }
    }

    /**
     * true runs pickDocumentsGallery, which preselects selectedDocFiles and caps the count at
     * maxImageCount; false runs pickDocumentsLegacy, which applies only the size cap.
     */
    public static void pickDocumentsAuto(Context context, PickCallback callback) {
        if (useLegacyPicker) {
            pickDocumentsGallery(context, callback);
        } else {
            pickDocumentsLegacy(context, callback);
        }
    }

    /**
     * The limit reaches the builder only through pickDocumentsWithCountGallery; the false branch
     * drops it.
     */
    public static void pickDocumentsWithCountAuto(Context context, int limit, PickCallback callback) {
        if (useLegacyPicker) {
            pickDocumentsWithCountGallery(context, limit, callback);
        } else {
            pickDocumentsLegacy(context, callback);
        }
    }

    /**
     * true runs the album() mixed-media flow with preselection and a count limit; false runs the
     * picker() flow, which has neither.
     */
    public static void pickImagesAndVideosAuto(Context context, PickCallback callback) {
        if (useLegacyPicker) {
            pickImagesAndVideosGallery(context, callback);
        } else {
            pickImagesAndVideos(context, callback);
        }
    }

    /**
     * true runs pickGifsGallery with maxImageCount and preselection; false runs pickGifsLegacy,
     * which sets only the widget.
     */
    public static void pickGifsAuto(Context context, PickCallback callback) {
        if (useLegacyPicker) {
            pickGifsGallery(context, callback);
        } else {
            pickGifsLegacy(context, callback);
        }
    }

    /**
     * true runs pickImages (album()); false runs pickImagesLegacy (picker()).
     */
    public static void pickImagesAuto(Context context, PickCallback callback) {
        if (useLegacyPicker) {
            pickImages(context, callback);
        } else {

            pickImagesLegacy(context, callback);

        }
    }

    /**
     * album() audio flow: preselects selectedAudioFiles and caps the count at maxImageCount.
     * Results are tagged PICK_AUDIO and, as in pickAudio, AlbumActivity.checkedFiles is left
     * alone.
     */
    public static void pickAudioGallery(Context context, final PickCallback callback) {
        PickerFactory.audio(context)
                .album()
                .setRecorderEnabled(audioRecorderEnabled)
                .setLimitCount(maxImageCount)
                .setCheckedList(selectedAudioFiles)
                .setWidget(Widget.builder(context)
                        .title(toolbarTitle)
                        .primaryColor(Color.parseColor(statusBarColor))
                        .primaryDarkColor(Color.parseColor(toolbarColor))
                        .titleColor(Color.parseColor(toolbarTextColor))
                        .build())
                .onResult(new AlbumHolder<ArrayList<AudioFile>>() {
                    @Override
                    public void accept(ArrayList<AudioFile> result) {
                        if (callback != null) {
                            callback.onResult(MediaType.PICK_AUDIO, result);
                        }
                    }
                })
                .onError(new AlbumHolder<String>() {
                    @Override
                    public void accept(String error) {
                        if (callback != null) {
                            callback.onError(error);
                        }
                    }
                })
                .start();
    }

    /**
     * album() document flow that forwards most shared options, including compression, GIFs, the
     * file size cap and selectedDocFiles as preselection; results are tagged DOCUMENTS and the
     * album selection is not cleared.
     */
    public static void pickDocumentsGallery(Context context, PickCallback callback) {
        PickerFactory.documents(context)
                .album()
                .setCameraEnabled(cameraEnabled)
                .setGroupDetails(groupDetails)
                .setTitle(pickerTitle)
                .setMentionedUsers(mentionedUsers)
                .setLimitCount(maxImageCount)
                .setShowGifs(showGifs)
                .setUseCompression(useCompression)
                .setCheckedList(selectedDocFiles)
                .setMaxFileSizeMb(maxFileSizeMb)
                .setWidget(Widget.builder(context)
                        .title(toolbarTitle)
                        .primaryColor(Color.parseColor(statusBarColor))
                        .primaryDarkColor(Color.parseColor(toolbarColor))
                        .titleColor(Color.parseColor(toolbarTextColor))
                        .build())
                .onResult(new AlbumHolder<ArrayList<DocFile>>() {
                    @Override
                    public void accept(ArrayList<DocFile> result) {
                        if (callback != null) {
                            callback.onResult(MediaType.DOCUMENTS, result);
                        }
                    }
                })
                .onError(new AlbumHolder<String>() {
                    @Override
                    public void accept(String error) {
                        if (callback != null) {
                            callback.onError(error);
                        }
                    }
                })
                .start();
    }

    /**
     * Same as pickDocumentsGallery, except the count comes from limit instead of maxImageCount and
     * no title or mentions are passed.
     */
    public static void pickDocumentsWithCountGallery(Context context, int limit, PickCallback callback) {
        PickerFactory.documents(context)
                .album()
                .setCameraEnabled(cameraEnabled)
                .setGroupDetails(groupDetails)
                .setLimitCount(limit)
                .setShowGifs(showGifs)
                .setUseCompression(useCompression)
                .setCheckedList(selectedDocFiles)
                .setMaxFileSizeMb(maxFileSizeMb)
                .setWidget(Widget.builder(context)
                        .title(toolbarTitle)
                        .primaryColor(Color.parseColor(statusBarColor))
                        .primaryDarkColor(Color.parseColor(toolbarColor))
                        .titleColor(Color.parseColor(toolbarTextColor))
                        .build())
                .onResult(new AlbumHolder<ArrayList<DocFile>>() {
                    @Override
                    public void accept(ArrayList<DocFile> result) {
                        if (callback != null) {
                            callback.onResult(MediaType.DOCUMENTS, result);
                        }
                    }
                })
                .onError(new AlbumHolder<String>() {
                    @Override
                    public void accept(String error) {
                        if (callback != null) {
                            callback.onError(error);
                        }
                    }
                })
                .start();
    }

    /**
     * album() mixed-media flow used by pickImagesAndVideosAuto and pickAlbumWithOptions; it caps
     * the count at maxImageCount and preselects selectedAlbumFiles, but passes no groupDetails.
     */
    public static void pickImagesAndVideosGallery(Context context, final PickCallback callback) {
        PickerFactory.imagesAndVideos(context)
                .album()
                .setMaxSelectable(maxSelectable)
                .setCameraEnabled(cameraEnabled)
                .setTitle(pickerTitle)
                .setMentionedUsers(mentionedUsers)
                .setShowPreview(showPreview)
                .setShowGifs(showGifs)
                .setZoomEnabled(zoomEnabled)
                .setLimitCount(maxImageCount)
                .setCheckedList(selectedAlbumFiles)
                .setWidget(Widget.builder(context)
                        .title(toolbarTitle)
                        .primaryColor(Color.parseColor(statusBarColor))
                        .primaryDarkColor(Color.parseColor(toolbarColor))
                        .titleColor(Color.parseColor(toolbarTextColor))
                        .build())
                .onResult(new AlbumHolder<ArrayList<AlbumFile>>() {
                    @Override
                    public void accept(ArrayList<AlbumFile> result) {
                        if (callback != null) {
                            callback.onResult(MediaType.IMAGE_VIDEO, result);
                        }
                        clearAlbumSelection();
                    }
                })
                .onError(new AlbumHolder<String>() {
                    @Override
                    public void accept(String error) {
                        if (callback != null) {
                            callback.onError(error);
                        }
                        clearAlbumSelection();
                    }
                })
                .start();
    }

    /**
     * The only launcher that passes singleSelect; the count comes from limit rather than
     * maxImageCount, and groupDetails is included.
     */
    public static void pickImagesAndVideosLimited(Context context, int limit, final PickCallback callback) {
        PickerFactory.imagesAndVideos(context)
                .album()
                .setMaxSelectable(maxSelectable)
                .setCameraEnabled(cameraEnabled)
                .setTitle(pickerTitle)
                .setMentionedUsers(mentionedUsers)
                .setGroupDetails(groupDetails)
                .setShowPreview(showPreview)
                .setShowGifs(showGifs)
                .setSingleSelect(singleSelect)
                .setZoomEnabled(zoomEnabled)
                .setLimitCount(limit)
                .setCheckedList(selectedAlbumFiles)
                .setWidget(Widget.builder(context)
                        .title(toolbarTitle)
                        .primaryColor(Color.parseColor(statusBarColor))
                        .primaryDarkColor(Color.parseColor(toolbarColor))
                        .titleColor(Color.parseColor(toolbarTextColor))
                        .build())
                .onResult(new AlbumHolder<ArrayList<AlbumFile>>() {
                    @Override
                    public void accept(ArrayList<AlbumFile> result) {
                        if (callback != null) {
                            callback.onResult(MediaType.IMAGE_VIDEO, result);
                        }
                        clearAlbumSelection();
                    }
                })
                .onError(new AlbumHolder<String>() {
                    @Override
                    public void accept(String error) {
                        if (callback != null) {
                            callback.onError(error);
                        }
                        clearAlbumSelection();
                    }
                })
                .start();
    }

    /**
     * album() GIF flow that caps the count at maxImageCount and preselects selectedAlbumFiles; it
     * passes no preview, zoom or camera options.
     */
    public static void pickGifsGallery(Context context, final PickCallback callback) {
        PickerFactory.gifs(context)
                .album()
                .setLimitCount(maxImageCount)
                .setCheckedList(selectedAlbumFiles)
                .setWidget(Widget.builder(context)
                        .title(toolbarTitle)
                        .primaryColor(Color.parseColor(statusBarColor))
                        .primaryDarkColor(Color.parseColor(toolbarColor))
                        .titleColor(Color.parseColor(toolbarTextColor))
                        .build())
                .onResult(new AlbumHolder<ArrayList<AlbumFile>>() {
                    @Override
                    public void accept(ArrayList<AlbumFile> result) {
                        if (callback != null) {
                            callback.onResult(MediaType.GIF, result);
                        }
                        clearAlbumSelection();
                    }
                })
                .onError(new AlbumHolder<String>() {
                    @Override
                    public void accept(String error) {
                        if (callback != null) {
                            callback.onError(error);
                        }
                        clearAlbumSelection();
                    }
                })
                .start();
    }


    /**
     * Implemented by the activity given to pickMediaWithOptions. For document requests on API 30
     * and above, dispatchPick calls it instead of launching a picker, passing the type and the
     * current useLegacyPicker.
     */
    public interface StorageAccessListener {
        public void onStorageAccess(Boolean isSelection, MediaType mediaType, boolean isLegacy);
    }

    /** As above with the toolbar in the given colour (the screens that pass their theme colour). */
    public static void pickImagesWithOptions(Activity activity, boolean useLegacy, boolean showPreviewMode, boolean cameraEnabledMode, boolean showGiphyGifs, int toolbarColor, PickCallback callback) {
        // Builds a one-key override map, so the wrapped method's applyThemeOverrides sets both
        // toolbar and status bar to this colour and the text colour falls back to white. The int
        // parameter shadows the static toolbarColor field within this method.
        HashMap<String, String> themeOverrides = new HashMap<>();
        // Masking drops alpha before formatting: 0xFF3F51B5 becomes 0x3F51B5 and then "#3F51B5",
        // which Color.parseColor accepts later.
        themeOverrides.put("app_toolbar_background_color", String.format("#%06X", 0xFFFFFF & toolbarColor));
        // Delegates to the map-based overload, which calls resetDefaults before applying this map,
        // so the colour survives the reset.
        pickImagesWithOptions(activity, useLegacy, showPreviewMode, cameraEnabledMode, showGiphyGifs, themeOverrides, callback);
    }
}
