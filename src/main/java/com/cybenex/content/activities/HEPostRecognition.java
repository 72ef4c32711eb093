/*
 * Drives a form for posting a recognition: the user picks recipients, a recognition template, a
 * rich-text description, one featured image or video, a media gallery and attachments, each
 * collected into fields of the activity through launched screens or MediaPicker callbacks.
 * Submitting validates the form, gathers every pending UploadMediaType into uploadTypes, and
 * either posts at once or requests signed URLs per type through uploadFiles. Once the accepted
 * responses match the number of types, a LoadingDialog opens, and onUploadCompleted calls store
 * media ids until completedUploads equals uploadTypes.size(). buildContentPostRequest then
 * assembles the request off the main thread and the ViewModel posts it. observeContentResult
 * closes the screen and deletes temporary attachment copies.
 */
package com.cybenex.content.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.widget.NestedScrollView;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.percentlayout.widget.PercentRelativeLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;
import com.cybenex.R;
import com.cybenex.base.BaseActivity;
import com.cybenex.base.BaseModel;
import com.cybenex.base.model.UserData;
import com.cybenex.common.model.CommonAlertModel;
import com.cybenex.content.adminOption.AlbumContentAdapter;
import com.cybenex.content.new_models.Category;
import com.cybenex.content.new_models.Content;
import com.cybenex.content.new_models.RecognitionConfig;
import com.cybenex.content.new_models.RecognitionTemplet;
import com.cybenex.content.new_models.Request.AttachmentRequest;
import com.cybenex.content.new_models.Request.ContentPostRequest;
import com.cybenex.content.new_models.UploadMediaType;
import com.cybenex.content.new_models.UploadedMedia;
import com.cybenex.content.views.MediaUploadItemView;
import com.cybenex.customview.CategoryChipsView;
import com.cybenex.customview.EventAspectRatioImage;
import com.cybenex.dashboard.activities.AppContentActivity;
import com.cybenex.hemediapicker.album.AlbumFile;
import com.cybenex.hemediapicker.album.DocFile;
import com.cybenex.hemediapicker.attachment.AttachmentSelectionHandlerListActivity;
import com.cybenex.preferences.NewPreferenceHelper;
import com.cybenex.users.activities.UserListActivity;
import com.cybenex.util.Utilities;

import java.util.Objects;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import callbacks.AlertCallback;
import app.comment.LoadingDialog;
import app.comments.ContentViewModel;
import app.errors.ErrorDisplayType;
import app.errors.WrappedException;
import app.filter.CommonAlertDialog;
import app.mediapicker.MediaPicker;
import app.recognition.AttachmentAdapter;
import recognition.RecognitionDialog;
import app.recognition.UserAdapter;
import app.upload.ApiService;
import app.upload.LoadingState2;
import disposables.DisposableRegistry;
import locale.LocaleHelper;
import helpers.StorageHelper;
import helpers.UriFileUtils;
import imaging.BitmapUtils;
import imaging.ImageLoader;
import vf.SignedUrlRequest;
import pi.SignedUrl;
import helpers.ActivityHelper;
import permissions.PermissionHelper;
import app.helpers.DrawableRes;
import theme.ThemeUtils;
import media.UploadType;
import ui.support.DebouncedClickListener;
import androidx.core.content.ContextCompat;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import retrofit2.HttpException;

/**
 * The activity is its own listener for clicks, the chips view, the attachment, media and user
 * adapters, and the upload callbacks, so all of them change the same fields declared below. Many
 * handlers catch exceptions and only log them, which leaves the form in whatever state it had
 * reached.
 */
public class HEPostRecognition extends BaseActivity<ContentViewModel> implements
        View.OnClickListener,
        CategoryChipsView.TagDeleteListener,
        AttachmentAdapter.AttachmentListener,
        LocaleHelper.DialogCallback,
        RecognitionDialog.Listener,
        MediaUploadItemView.OnMediaItemListener,
        AlbumContentAdapter.AlbumItemListener,
        UserAdapter.UserSelectionListener {

    public final ActivityHelper presenter = new ActivityHelper(this);

    public PercentRelativeLayout mainLayout, videoLayout;
    public NestedScrollView scrollView;
    public Button postButton;
    public TextView attachText, selectRecognitionText, recognitionTypeText;
    public TextView addMorePhotosText, recognizeLabel, pickUserLabel, makePrivateTitle, descriptionLabel;
    public RelativeLayout recognitionTypeLayout, pickUserLayout, recognitionTypeValueLayout;
    public ImageView attachButton;
    public LinearLayout rewardLayout, pointContainer;
    public Switch makePrivateSwitch;
    public ImageView takePicButton, imageCross, photoIcon, takeVideoButton, videoCross;
    public ImageView videoIcon, selectedVideoView, selectedImageView, closeButton, editPointsButton;
    public TextView rewardTitle, pointLabel, pointsText, makePrivateDescription, attachmentTitle, categoryTitle, recognitionTypeLabel;
    public TextView errorMessage, attachmentButton, submitButton;

    public RelativeLayout pickUserTopLayout;

    public AppCompatEditText descriptionEditor;

    public EventAspectRatioImage featuredImage;
    public ImageView featuredIcon, moreButton, recognitionTypeImage, rewardImage, playIcon;
    public RelativeLayout featuredLayout, morePhotosLayout;
    public RecyclerView mediaRecyclerView;
    public LinearLayoutManager mediaLayoutManager;
    public TextView btnAdd, tvLargeAdd;

    public RecyclerView userList, attachmentList;
    public UserAdapter userAdapter;

    public AlbumContentAdapter mediaAdapter;
    /**
     * Filled by uploadFiles with the type string it requested for each uploadTypes index.
     */
    public Map<Integer, String> pathsByIndex = new HashMap<>();
    /**
     * After a user-picker result, pickedUsers and selectedUsers point to the same ArrayList.
     * Removing a user through selectedUsers in onUserRemoved therefore also shrinks pickedUsers,
     * which drives the point totals and the max-user check.
     */
    public ArrayList<UserData> pickedUsers = new ArrayList<>();
    public LoadingDialog progressDialog;
    public ArrayList<UserData> selectedUsers = new ArrayList<>();
    public LocalBroadcastManager localBroadcastManager;
    public Activity activity = this;
    public String description = "";
    public String defaultText = "";
    public long points = 0;
    /**
     * Null until the config supplies it. bindRecognition and openAddPointsDialog treat -1 as no
     * limit and skip their balance checks for it. The edit-points listener sets -1 while the value
     * is still null, so the dialog's unboxing comparisons never meet null.
     */
    public Integer availablePoints;
    public Integer videoId;
    /**
     * Rebuilt by submitRecognition from the non-null upload type fields. Its size is the target
     * for completedCount during the signed-URL phase and for completedUploads during the upload
     * phase. onCancelled empties it so that later upload completions cannot match.
     */
    public ArrayList<UploadMediaType> uploadTypes;
    /**
     * Raised once per onUploadCompleted call and reset to 0 at the start of each valid
     * submitRecognition.
     */
    public int completedUploads = 0;
    public ArrayList<DocFile> docFiles;
    public AttachmentAdapter attachmentAdapter;
    public LinearLayoutManager attachmentLayoutManager;
    /**
     * attachmentRequests and mediaIds end up in the post request. buildAttachmentRequests rebuilds
     * both from the ids stored on uploadTypes just before the request is sent.
     */
    public ArrayList<AttachmentRequest> attachmentRequests;
    public ArrayList<Integer> mediaIds;

    public boolean isPrivate = false;
    public CategoryChipsView categoryChips;
    public ArrayList<Category> categories;
    public RecognitionTemplet selectedRecognition;
    public RecognitionConfig recognitionConfig;
    public UploadMediaType imageUploadType;
    public UploadMediaType videoUploadType;
    public UploadMediaType descriptionUploadType;
    public UploadMediaType attachmentUploadType;
    /**
     * Local paths of the featured image and video. pickImages keeps at most one of them set, and
     * the image cross clears both.
     */
    public String imagePath, videoPath;
    public ArrayList<String> attachmentUrls;
    public Integer imageId;
    /**
     * Paths of attachment copies made by copyUriToFile in app storage. deleteTempFiles removes
     * them whenever the screen finishes through publishContentUpdate, the result observer,
     * onDataReady, the back handler or the discard dialog.
     */
    public ArrayList<String> tempFiles = new ArrayList<>();

    public ArrayList<AlbumFile> selectedMedia = new ArrayList<>();
    /**
     * The defaults of 25 and 10 are replaced in onCreate by the configured limits. If reading the
     * config throws, the defaults stay and the rest of onCreate is skipped.
     */
    public int maxImageCount = 25;
    public int maxAttachmentCount=10;
    public UploadMediaType mediaGalleryType;
    public ArrayList<AlbumFile> imageList;
    /**
     * The submit button and the menu handler reset both counters before submitRecognition.
     * uploadCount counts the signed-URL requests started by uploadPendingFiles, and completedCount
     * counts the responses accepted by applyUploadedUrls. The upload dialog opens only when both
     * equal uploadTypes.size().
     */
    public int completedCount = 0;
    public int uploadCount = 0;
    /**
     * Position of the last ACTION_DOWN on the description editor. It is compared with the
     * ACTION_UP position to tell a tap from a drag.
     */
    public float touchDownX;
    public float touchDownY;
    /**
     * Set by bindRecognition and false until a template is bound. submitRecognition rejects a
     * missing recognition type before it reads this flag.
     */
    public boolean hasEnoughPoints;
    /**
     * Local media references returned by the rich-text editor. applyDescriptionUploads swaps them,
     * by index, for uploaded URLs inside description.
     */
    public ArrayList<String> htmlTextUrls;
    public AlbumFile selectedImageFile;
    /**
     * A value of zero or less blocks both opening the user picker and submitting.
     */
    public Integer minimumSubmission;
    public ActivityResultLauncher<Intent> activityLauncher;

    /**
     * Registering in the constructor satisfies the AndroidX rule that registerForActivityResult
     * must be called before the activity is STARTED. The one launcher serves the user picker, the
     * rich-text editor and the attachment screen. handleActivityResult tells their results apart
     * by a request-code extra in the returned intent, not by the launcher.
     */
    public HEPostRecognition() {
        activityLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> handleActivityResult(result)
        );
    }


    @Override
    public void onRetry() {
    }

    @Override
    public void refreshData() {
    }

    @Override
    public void reconnectData() {
    }

    /**
     * Binds views, wires listeners and starts loading the recognition config. It runs once from
     * onCreate, after the locale and limits are applied. An exception here aborts the rest of the
     * setup, including the back-press handler.
     */
    private void init() throws Exception {

        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        rewardImage = findViewById(R.id.ivReward);
        featuredLayout = findViewById(R.id.llFeatured);
        pickUserLabel = findViewById(R.id.ivPickUser);

        errorMessage = findViewById(R.id.tvErrorMessage);

        closeButton = findViewById(R.id.close);
        editPointsButton = findViewById(R.id.ivEdit);
        pointsText = findViewById(R.id.tvPoint);
        pointLabel = findViewById(R.id.mTvPointLabel);
        rewardTitle = findViewById(R.id.tvRewardTitle);
        pointContainer = findViewById(R.id.rlPoint);
        recognitionTypeValueLayout = findViewById(R.id.rlRecognitionTypeValue);
        attachmentRequests = new ArrayList<>();
        attachmentUrls = new ArrayList<>();
        uploadTypes = new ArrayList<>();
        categories = new ArrayList<>();
        recognitionTypeImage = findViewById(R.id.ivRecognitionTypeImage);
        descriptionEditor = findViewById(R.id.editor);
        morePhotosLayout = findViewById(R.id.rlMorePhotos);
        mediaRecyclerView = findViewById(R.id.rvMedia);
        morePhotosLayout.setBackground(null);
        btnAdd = findViewById(R.id.btnAdd);
        tvLargeAdd = findViewById(R.id.tvLargeAdd);

        btnAdd.setVisibility(View.GONE);
        mediaRecyclerView.setVisibility(View.GONE);
        userList = findViewById(R.id.rvUserList);
        mediaIds = new ArrayList<>();

        btnAdd.setVisibility(View.GONE);
        mediaRecyclerView.setVisibility(View.GONE);
        // Gallery thumbnails scroll horizontally, while picked users wrap into rows under
        // FlexboxLayoutManager.
        mediaLayoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        mediaRecyclerView.setLayoutManager(mediaLayoutManager);
        FlexboxLayoutManager manager = new FlexboxLayoutManager(this, FlexDirection.ROW);
        manager.setFlexWrap(FlexWrap.WRAP);
        manager.setJustifyContent(JustifyContent.FLEX_START);
        userList.setLayoutManager(manager);
        ThemeUtils.setBackgroundTint(btnAdd, ThemeUtils.getAccentColor(this));
        ThemeUtils.applyIconTint(btnAdd, ThemeUtils.getAccentColor(this));
        makePrivateTitle = findViewById(R.id.tvMakePrivateTitle);
        makePrivateDescription = findViewById(R.id.tvMakePrivateDescription);
        makePrivateSwitch = findViewById(R.id.swMakePrivate);
        featuredIcon = findViewById(R.id.ivFeatured);
        attachButton = findViewById(R.id.ivAttachment);
        attachButton.setOnClickListener(new DebouncedClickListener(this));
        moreButton = findViewById(R.id.ivMore);
        featuredImage = findViewById(R.id.featuredImg);
        attachText = findViewById(R.id.tvAttach);
        postButton = findViewById(R.id.postBtn);
        selectRecognitionText = findViewById(R.id.tvSelectReco);
        addMorePhotosText = findViewById(R.id.tvAddMorePhotos);
        pickUserLayout = findViewById(R.id.pickUserLayout);
        rewardLayout = findViewById(R.id.llReward);
        playIcon = findViewById(R.id.ivImagePlay);

        ThemeUtils.applyButtonStyle(postButton,ThemeUtils.getAccentColor(this),ThemeUtils.getTextColor(this));
        // Both signed-URL counters are reset before each submit, so a retry starts counting from
        // zero. Without a network only a toast is shown.
        postButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (LocaleHelper.isNetworkAvailable(HEPostRecognition.this)) {
                    completedCount = 0;
                    uploadCount = 0;

                    try {
                        submitRecognition();
                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                } else {
                    Toast.makeText(HEPostRecognition.this, getString(R.string.HE_CONNECTION_ERROR_MESSAGE), Toast.LENGTH_SHORT).show();
                }
            }
        });

        addMorePhotosText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        selectRecognitionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    RecognitionTypeActivity.launchForResult(301, HEPostRecognition.this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Opens the reward details screen for the bound template's reward id, with the claim
        // button hidden.
        rewardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectedRecognition.getReward() != null) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("EXTRA_REWARD_ID", selectedRecognition.getReward().getId());
                    bundle.putBoolean("EXTRA_REWARD_IS_FROM_MENU", true);
                    bundle.putBoolean("EXTRA_SHOW_CLAIM_BUTTON", false);
                    AppContentActivity.launch(activity, AppContentActivity.ScreenType.REWARD_DETAILS, bundle);
                }
            }
        });

        // Later in init, pickUserLayout receives a DebouncedClickListener. A View keeps only one
        // click listener, so that later call replaces this one.
        pickUserLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    openUserPicker();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        // The add button reopens the gallery picker only while fewer than maxImageCount items are
        // listed. imageList is set by updateMediaList, which also decides whether the button is
        // visible.
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (imageList.size() < maxImageCount) {
                    pickMediaGallery();
                }
            }
        });


        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickMediaGallery();
            }
        });

        // Tapping the featured area or its icon opens the single-item picker in pickImages, which
        // replaces the featured image or video.
        featuredImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickImages();
            }
        });
        featuredIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickImages();
            }
        });

        selectedImageView = findViewById(R.id.selectedImg);
        selectedVideoView = findViewById(R.id.selectedVideo);
        mainLayout = findViewById(R.id.main);
        videoLayout = findViewById(R.id.rlMainVideo);
        scrollView = findViewById(R.id.svMain);
        scrollView.setNestedScrollingEnabled(false);
        recognitionTypeLayout = findViewById(R.id.rlRecognitionType);
        categoryTitle = findViewById(R.id.tvCategoryTitle);
        attachmentTitle = findViewById(R.id.tvAttachmentTitle);
        attachmentButton = findViewById(R.id.tvAttachment);
        submitButton = findViewById(R.id.tvSubmit);
        attachmentButton.setText(getResources().getString(R.string.add_attachments));

        recognizeLabel = findViewById(R.id.tvRecognizeLabel);
        pickUserTopLayout = findViewById(R.id.rlPickUserTop);
        recognitionTypeLabel = findViewById(R.id.tvRecognitiontypeLabel);
        descriptionLabel = findViewById(R.id.tvDescriptionLabel);
        recognitionTypeText = findViewById(R.id.tvRecognitionType);
        takePicButton = findViewById(R.id.ivTakePic);
        imageCross = findViewById(R.id.ivImageCross);
        photoIcon = findViewById(R.id.photoIcon);
        takeVideoButton = findViewById(R.id.ivTakeVideo);
        videoCross = findViewById(R.id.ivVideoCross);
        videoIcon = findViewById(R.id.videoIcon);
        categoryChips = findViewById(R.id.chipsView);
        categoryChips.setOnTagDeleteListener(this);
        categoryChips.setVisibility(View.VISIBLE);
        categoryChips.setTagsEnabled(false);
        docFiles = new ArrayList<>();
        attachmentAdapter = new AttachmentAdapter(this, docFiles);
        attachmentList = findViewById(R.id.rvAttachments);
        attachmentLayoutManager = new LinearLayoutManager(this);
        attachmentList.setLayoutManager(attachmentLayoutManager);
        attachmentList.setAdapter(attachmentAdapter);
        ThemeUtils.applyTextTint(pickUserLabel, ThemeUtils.getAccentColor(this));
        pickUserLabel.setTextColor(ThemeUtils.getTextColor(this));
        // These views are routed to onClick through a DebouncedClickListener built around this
        // activity.
        imageCross.setOnClickListener(new DebouncedClickListener(this));
        submitButton.setOnClickListener(new DebouncedClickListener(this));
        recognitionTypeLayout.setOnClickListener(new DebouncedClickListener(this));
        closeButton.setOnClickListener(new DebouncedClickListener(this));
        pickUserLayout.setOnClickListener(new DebouncedClickListener(this));
        pickUserTopLayout.setOnClickListener(new DebouncedClickListener(this));

        // A required label gets an asterisk appended and passed to highlightText with red. An
        // empty label is left untouched.
        if (!TextUtils.isEmpty(recognizeLabel.getText().toString())) {
            recognizeLabel.setText(ThemeUtils.highlightText(recognizeLabel.getText().toString() + "*", "*", Color.RED));
        }
        if (!TextUtils.isEmpty(recognitionTypeLabel.getText().toString())) {
            recognitionTypeLabel.setText(ThemeUtils.highlightText(recognitionTypeLabel.getText().toString() + "*", "*", Color.RED));

        }
        if (!TextUtils.isEmpty(descriptionLabel.getText().toString())) {
            descriptionLabel.setText(ThemeUtils.highlightText(descriptionLabel.getText().toString() + "*", "*", Color.RED));
        }
        // The observers are attached before loadRecognitionConfig is called. Until the config
        // observer runs, recognitionConfig is null: submitRecognition and onDataReady treat that
        // as a disabled config, and openUserPicker dereferences it, so an early tap there throws
        // into the caller's catch.
        observeContentResult();
        observeFailures();
        observeLoadingState();
        observeConfig();
        observeErrors();
        viewModel.loadRecognitionConfig();


        // Tapping the editor opens RichTextEditorActivity instead of editing in place. A tap is an
        // ACTION_UP within 100 px of the last ACTION_DOWN on both axes. Returning false lets the
        // editor still process every event itself.
        descriptionEditor.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    final float x = event.getX();
                    final float y = event.getY();

                    final boolean isAClick = isTapWithinSlop(touchDownX, x, touchDownY, y);

                    if (isAClick) {
                        hideKeyboard();
                        RichTextEditorActivity.launchEditor(HEPostRecognition.this, description, defaultText.toUpperCase(), activityLauncher);
                    }
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    touchDownX = event.getX();
                    touchDownY = event.getY();
                }

                return false;
            }
        });

        // Long presses are consumed and long-clicking is switched off, so only the tap path above
        // reacts to the editor.
        descriptionEditor.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return true;
            }
        });
        descriptionEditor.setLongClickable(false);
    }

    /**
     * Each axis is checked on its own against a fixed 100-pixel limit, and a difference of exactly
     * 100 still counts as a tap. Example: down at (40, 40) and up at (120, 130) gives differences
     * of 80 and 90, which is a tap. Up at (40, 145) gives 105 on Y, which is not a tap.
     */
    public final boolean isTapWithinSlop(float startX, float endX, float startY, float endY) {
        final float diffX = Math.abs(startX - endX);
        final float diffY = Math.abs(startY - endY);

        if (diffX > 100) {
            return false;
        }
        if (diffY > 100) {
            return false;
        }

        return true;
    }

    /**
     * Replaces imageList with a fresh copy of the picked items and installs a new adapter rather
     * than updating the old one. The add button hides only at exactly maxImageCount: with the
     * default 25, 25 items hide it and 24 show it. A null or empty input still shows the gallery
     * area, with an empty list.
     */
    private void updateMediaList(ArrayList<AlbumFile> images) throws Exception {
        try {

            mediaGalleryType = new UploadMediaType(UploadType.CONTENT, UploadType.MEDIA_GALLERY, getString(R.string.media));
            new ArrayList<>();

            imageList = new ArrayList<>();
            if ((images != null) && (images.size() > 0)) {
                imageList.addAll(images);
            }

            if(imageList.size() == maxImageCount){
                btnAdd.setVisibility(View.GONE);
            } else {
                btnAdd.setVisibility(View.VISIBLE);
            }
            mediaAdapter = new AlbumContentAdapter(HEPostRecognition.this, imageList);
            mediaAdapter.notifyDataSetChanged();
            morePhotosLayout.setVisibility(View.VISIBLE);
            mediaRecyclerView.setAdapter(mediaAdapter);
            mediaRecyclerView.setVisibility(View.VISIBLE);
            tvLargeAdd.setVisibility(View.GONE);
            morePhotosLayout.setBackgroundResource(R.drawable.bg_gray_border);
            addMorePhotosText.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            logException(e);
        }

    }

    // Requests signed upload URLs for the files of one upload type.
    public void uploadFiles(final int index, String uploadType) throws Exception {
        final ArrayList<String> fileUrl = uploadTypes.get(index).getUrls();
        String fileNames[] = new String[fileUrl.size()];
        // index must point into uploadTypes as rebuilt by submitRecognition. uploadPendingFiles
        // looks it up with findUploadTypeIndex before calling.
        pathsByIndex.put(index, uploadType);

        // Only the file name of each path is sent: /sdcard/Download/report.pdf gives report.pdf.
        // fileNames keeps the same order as the type's urls, which applyUploadedUrls relies on
        // when pairing results.
        for (int i = 0; i < uploadTypes.get(index).getUrls().size(); i++) {

            String[] pathParts = uploadTypes.get(index).getUrls().get(i).split("/");

            List<String> parts = Arrays.asList(pathParts);

            if (parts.size() > 0)

                fileNames[i] = parts.get(parts.size() - 1);
        }

        // The request carries the type string, the type's module value as the category, and the
        // file names in url order.
        SignedUrlRequest uploadRequest = new SignedUrlRequest();
        uploadRequest.setType(uploadType);
        uploadRequest.setCategory(uploadTypes.get(index).getModule().getValue());
        uploadRequest.setFileNames(Arrays.asList(fileNames));

        // The request runs on the IO scheduler and its callbacks run on the main thread.
        // uploadPendingFiles starts every request in one main-thread pass, so no onNext can run
        // before uploadCount has reached its final value.
        ApiService.getInstance().getSignedUrlList(uploadRequest)
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                    }
                }).doOnComplete(new Action() {
            @Override
            public void run() throws Exception {

            }
        })
                .onErrorResumeNext(new Function<Throwable, Observable<BaseModel<List<SignedUrl>>>>() {
                    @Override
                    public Observable<BaseModel<List<SignedUrl>>> apply(Throwable throwable) throws Exception {
                        // A WrappedException is built for the failure and passed on to onError()
                        // below, which shows it, so it never counts as completed.
                        return Observable.error(new WrappedException(throwable, ErrorDisplayType.ERROR_TOAST));
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.Observer<BaseModel<List<SignedUrl>>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        DisposableRegistry.add(d);
                    }

                    @Override
                    public void onNext(BaseModel<List<SignedUrl>> uploadResultBaseModel) {

                        // A null body or null data is ignored without counting. That type then
                        // never completes, and the upload dialog does not open.
                        if (uploadResultBaseModel != null && uploadResultBaseModel.getData() != null) {
                            try {
                                applyUploadedUrls(uploadResultBaseModel.getData(), uploadType);
                                // Example with an image and an attachment: uploadCount is 2 and
                                // uploadTypes holds 2. The first accepted response makes
                                // completedCount 1 and nothing happens; the second makes it 2, and
                                // showUploadDialog runs once.
                                if (completedCount == uploadTypes.size()) {

                                    if (completedCount == uploadCount) {

                                        showUploadDialog();
                                    }


                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        try {
                            handleError(e);
                        } catch (Exception ex) {
                            logException(ex);
                        }
                    }

                    @Override
                    public void onComplete() {
                    }
                });

    }

    // Opens the dialog that uploads the files to their signed URLs.
    private void showUploadDialog() {
        try {
            // LoadingDialog receives uploadTypes, with signed URLs and media ids already filled in
            // by applyUploadedUrls.
            progressDialog = new LoadingDialog(this, uploadTypes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        progressDialog.show();
    }

    /**
     * Called from observeContentResult for a status of 1. Local receivers registered for the
     * action string get the posted Content and the action code 11. Temporary copies are then
     * deleted and the screen closes.
     */
    public final void publishContentUpdate(Content content) throws Exception {

        Intent localIntent = new Intent("content_object_update_action");

        localIntent.putExtra("extra_content_item", content);
        localIntent.putExtra("extra_content_action", 11);

        localBroadcastManager.sendBroadcast(localIntent);

        deleteTempFiles();
        finish();
    }

    /**
     * Shows the number of selected chip tags through a formatted string, or hides the title when
     * no tags are left.
     */
    public final void updateCategoryLabel() {
        if (categoryChips.getTags().size() == 0) {
            categoryTitle.setVisibility(View.GONE);
        } else {
            categoryTitle.setVisibility(View.VISIBLE);
            categoryTitle.setText(getString(R.string.selected_categories, categoryChips.getTags().size()));
        }
    }

    public final void setDescriptionText(String description) {
        try {
            if (descriptionEditor != null)
                descriptionEditor.setText(description);
        } catch (Exception e) {
            logException(e);
        }
    }

    /**
     * Finds uploadTypes entries by type string, ignoring case, and pairs the response with the
     * entry's urls by position. A response whose length differs from the entry's url count is
     * skipped without counting, so completedCount stays below uploadTypes.size(). Example: two
     * attachment paths and two signed URLs give media ids in the same order as the paths.
     */
    public final void applyUploadedUrls(List<SignedUrl> list, String uploadType) {


        for (int i = 0; i < uploadTypes.size(); i++) {
            if (uploadTypes.get(i).getUploadType().getValue().equalsIgnoreCase(uploadType)) {
                if (uploadTypes.get(i).getUrls().size() == list.size()) {

                    ArrayList<String> arrSignedUrl = new ArrayList<>();
                    ArrayList<Integer> arrMediaID = new ArrayList<>();
                    // Counted once for each matched entry, before its ids are stored.
                    completedCount++;

                    for (int j = 0; j < uploadTypes.get(i).getUrls().size(); j++) {
                        arrSignedUrl.add(list.get(j).getSignedUrl());
                        arrMediaID.add(list.get(j).getMediaId());

                        uploadTypes.get(i).addSignedUrl(list.get(j).getSignedUrl());
                        uploadTypes.get(i).addMediaId(list.get(j).getMediaId());

                    }

                    uploadTypes.get(i).setMediaIds(arrMediaID);
                    uploadTypes.get(i).setSignedUrls(arrSignedUrl);
                    logErrorMessage("arrSignedUrl => " + arrSignedUrl);

                    logErrorMessage("arrMediaID => " + arrMediaID);
                }
            }
        }

    }

    /**
     * Applies a template to the form and recalculates the point check. A private-only template
     * forces the switch on and locks it. Any other template unlocks the switch and keeps isPrivate
     * equal to its state, leaving the current position as it is.
     */
    public final void bindRecognition(RecognitionTemplet recognitionTemplet) throws Exception {
        if (recognitionTemplet != null) {
            if (recognitionTemplet.isPrivateOnly()) {
                makePrivateSwitch.setChecked(true);
                makePrivateSwitch.setClickable(false);

                isPrivate = true;
            } else {
                makePrivateSwitch.setClickable(true);
                makePrivateSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean isOn) {
                        if (isOn)
                            isPrivate = true;
                        else
                            isPrivate = false;
                    }
                });
            }

            recognitionTypeLayout.setVisibility(View.GONE);
            recognitionTypeValueLayout.setVisibility(View.VISIBLE);
            recognitionTypeText.setText(selectedRecognition.getName());

            if (!TextUtils.isEmpty(selectedRecognition.getImageUrl())) {
                recognitionTypeImage.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().loadImage(this,selectedRecognition.getImageUrl(),recognitionTypeImage, DrawableRes.ic_content_placeholder);
            } else {
                recognitionTypeImage.setVisibility(View.GONE);
            }

            // A template worth 0 points shows the points row only when its points are marked
            // visible. A positive value shows the row, uses the singular label for exactly 1, and
            // shows the edit button only when points are visible.
            if (recognitionTemplet.getPoints() == 0) {
                if (recognitionTemplet.isPointsVisible()) {
                    pointContainer.setVisibility(View.VISIBLE);
                } else {
                    pointContainer.setVisibility(View.GONE);
                }
            } else if (recognitionTemplet.getPoints() > 0) {
                pointContainer.setVisibility(View.VISIBLE);
                if (recognitionTemplet.getPoints() == 1) {
                    pointsText.setText(getResources().getString(R.string.point) + String.valueOf(recognitionTemplet.getPoints()));
                } else {
                    pointsText.setText(getResources().getString(R.string.points) + String.valueOf(recognitionTemplet.getPoints()));
                }

                if (recognitionTemplet.isPointsVisible()) {
                    editPointsButton.setVisibility(View.VISIBLE);
                } else {
                    editPointsButton.setVisibility(View.GONE);
                }
            }

            if (recognitionTemplet.getReward() != null) {
                rewardLayout.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(recognitionTemplet.getReward().getTitle())) {
                    rewardTitle.setText(recognitionTemplet.getReward().getTitle());
                }
                if (!TextUtils.isEmpty(recognitionTemplet.getReward().getImageUrl())) {
                    ImageLoader.getInstance().loadImage(this, recognitionTemplet.getReward().getImageUrl(), rewardImage);
                } else {
                    rewardImage.setImageDrawable(getDrawable(R.drawable.ic_gift_img));
                }
            } else {
                rewardLayout.setVisibility(View.GONE);
            }

            // A reward type of 2 shows the reward row with the template's reward description as
            // its title, even when the template has no reward object.
            if (recognitionTemplet.getRewardType() == 2) {
                rewardLayout.setVisibility(View.VISIBLE);
                rewardTitle.setText(recognitionTemplet.getRewardDescription());
            }

            editPointsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // A missing balance becomes -1 before the dialog opens. openAddPointsDialog
                    // compares the boxed availablePoints with ints, and unboxing null would throw.
                    if (availablePoints == null) {
                        availablePoints = -1;
                    }

                    openAddPointsDialog();
                }
            });
        }

        // The total cost is the template points times the number of picked users, or the template
        // points alone when no one is picked. Example: 5 points for 3 users costs 15, so with 12
        // available hasEnoughPoints turns false and the error text shows. A null balance or -1
        // passes the check.
        long totalPoints = 0;
        if (pickedUsers != null && !pickedUsers.isEmpty()) {
            totalPoints = selectedRecognition.getPoints() * pickedUsers.size();
        } else {
            totalPoints = selectedRecognition.getPoints();
        }

        if (availablePoints != null && availablePoints != -1 && totalPoints > availablePoints) {
            hasEnoughPoints = false;
            errorMessage.setVisibility(View.VISIBLE);
        } else {
            hasEnoughPoints = true;
            errorMessage.setVisibility(View.GONE);

        }
        // This text, with a space before the number, replaces the points text set in the branch
        // above.
        if (selectedRecognition.getPoints() == 1) {
            pointsText.setText(activity.getString(R.string.point) + " " + String.valueOf(selectedRecognition.getPoints()));
        } else {
            pointsText.setText(activity.getString(R.string.points) + " " + String.valueOf(selectedRecognition.getPoints()));
        }

    }

    /**
     * Picks one image into the small preview, decoding a sampled bitmap sized to the view.
     * imageUploadType is replaced only when the file is under 20 MB. A larger file still shows in
     * the preview and gets a toast, and the previous upload type stays in place.
     */
    public final void pickImage() {
        MediaPicker.pickImagesWithOptions(
                HEPostRecognition.this,
                false,
                true,
                false,
                false,
                ThemeUtils.getThemeOverrides(HEPostRecognition.this),
                new MediaPicker.PickCallback() {
                    @Override
                    public void onResult(MediaPicker.MediaType type, ArrayList albumFiles) {
                        try {
                            if ((albumFiles != null) && (albumFiles.size() > 0)) {
                                selectedImageFile = (AlbumFile) albumFiles.get(0);
                                imagePath = selectedImageFile.getPath();
                                Bitmap bitmap = BitmapUtils.decodeSampled(imagePath,
                                        selectedImageView.getMaxWidth(), selectedImageView.getHeight());
                                selectedImageView.setVisibility(View.VISIBLE);
                                selectedImageView.setImageBitmap(bitmap);
                                photoIcon.setVisibility(View.GONE);
                                imageCross.setVisibility(View.VISIBLE);
                                takePicButton.setVisibility(View.VISIBLE);
                                Utilities.e("FileSize", String.valueOf(StorageHelper.getFileSizeMb(imagePath)));
                                if (StorageHelper.getFileSizeMb(imagePath) < 20.0) {
                                    imageUploadType = new UploadMediaType(UploadType.CONTENT, UploadType.IMAGE, getString(R.string.images_title));
                                    ArrayList<String> imagesUrls = new ArrayList<>();
                                    imagesUrls.add(imagePath);
                                    imageUploadType.setUrls(imagesUrls);
                                } else {
                                    Toast.makeText(activity, getString(R.string.error_image_length, 20), Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (Exception e) {
                            logException(e);
                        }
                    }

                    @Override
                    public void onError(String error) {

                    }
                }
        );
    }

    /**
     * Shows the play icon and a 1.77 aspect ratio for the featured item. The preview is loaded
     * from selectedImageFile, which pickImages sets to the same picked file just before calling
     * this.
     */
    public final void showVideoThumbnail(AlbumFile albumFile) throws Exception {
        videoPath = albumFile.getPath();
        playIcon.setVisibility(View.VISIBLE);
        featuredImage.setAspectRatio(1.77);
        resetAndLoadImage(selectedImageFile.getPath(), featuredImage);
    }


    /**
     * Keeps the latest config. The balance and minimum submission are overwritten only when the
     * new config has them, so a later config without them keeps the earlier values.
     */
    public final void observeConfig() {
        viewModel.getRecognitionConfigResultLiveData().observe(this, new Observer<RecognitionConfig>() {
            @Override
            public void onChanged(RecognitionConfig response) {
                recognitionConfig = response;

                if (recognitionConfig.getAvailablePoints() != null) {
                    availablePoints = recognitionConfig.getAvailablePoints();
                }

                if (response.getMinimumSubmission() != null)
                    minimumSubmission = response.getMinimumSubmission();
            }
        });
    }

    /**
     * An HTTP 401 cause goes to handleUnauthorized, and other HTTP causes show an alert with the
     * throwable's message. Errors without an HTTP cause are only logged.
     */
    public final void observeErrors() {
        viewModel.getViewErrorLiveData().observe(this, new Observer<Throwable>() {
            @Override
            public void onChanged(Throwable throwable) {
                try {
                    if (throwable.getCause() instanceof HttpException) {
                        HttpException httpException = (HttpException) throwable.getCause();
                        if (httpException.code() == 401) {
                            handleUnauthorized();
                        } else {
                            LocaleHelper.showAlertDialog(HEPostRecognition.this, getResources().getString(R.string.error), throwable.getMessage(), getString(R.string.ok), "");
                        }
                    } else {
                        logException(throwable);
                    }

                } catch (Exception e) {
                    logException(e);
                }
            }
        });
    }


    /**
     * A null result makes requireNonNull throw; the exception is logged and the screen stays open.
     * Status 1 shows the success toast, broadcasts the content and closes. Any other status shows
     * the submitted toast and closes without broadcasting.
     */
    public final void observeContentResult() {
        viewModel.getContentResultLiveData().observe(this, new Observer<Content>() {
            @Override
            public void onChanged(Content content) {
                try {

                    if (Objects.requireNonNull(content).getStatus() == 1) {
                        LocaleHelper.showToast(HEPostRecognition.this, getString(R.string.success_message_recognition_post));
                        publishContentUpdate(content);
                    } else {
                        LocaleHelper.showToast(HEPostRecognition.this, getString(R.string.recognition_submitted_successfully));
                        deleteTempFiles();
                        finish();
                    }
                } catch (Exception e) {
                    logException(e);
                }
            }
        });
    }

    public final void observeFailures() {
        viewModel.getErrorLiveData().observe(this, new Observer<Throwable>() {
            @Override
            public void onChanged(Throwable throwable) {
                try {
                    handleError(throwable);
                } catch (Exception e) {
                    logException(e);
                }
            }
        });
    }

    /**
     * Replaces the featured video path and videoUploadType with the first picked video. An empty
     * result leaves both unchanged.
     */
    public final void pickVideo() throws Exception {
        MediaPicker.pickVideoWithOptions(activity, false, true, false, ThemeUtils.getThemeOverrides(activity), new MediaPicker.PickCallback() {
            @Override
            public void onResult(MediaPicker.MediaType type, ArrayList albumFiles) {


                ArrayList<AlbumFile> chooseImages = new ArrayList<>();
                if ((albumFiles != null) && (albumFiles.size() > 0)) {
                    try {
                        videoPath = ((AlbumFile) albumFiles.get(0)).getPath();
                        showVideoThumbnail((AlbumFile) albumFiles.get(0));
                        videoUploadType = new UploadMediaType(UploadType.CONTENT, UploadType.VIDEO, getString(R.string.video_title));
                        ArrayList<String> videoUrls = new ArrayList<>();
                        videoUrls.add(videoPath);
                        videoUploadType.setUrls(videoUrls);
                    } catch (Exception e) {
                        logException(e);
                    }
                }
            }

            @Override
            public void onError(String error) {
            }
        });
    }

    /**
     * Opens the multi-item picker with the current selectedMedia passed in and maxImageCount as
     * the limit. A non-empty result replaces selectedMedia entirely and rebuilds the gallery list.
     * An empty result keeps the previous selection.
     */
    private void pickMediaGallery() {
        try {
            if (selectedMedia != null) {
                MediaPicker.pickImagesAndVideosWithLimit(
                        this,
                        true,
                        false,
                        false,
                        maxImageCount,
                        selectedMedia,
                        ThemeUtils.getThemeOverrides(this),
                        new MediaPicker.PickCallback() {
                            @Override
                            public void onResult(MediaPicker.MediaType type, ArrayList albumFiles) {
                                try {
                                    if (albumFiles.size() > 0) {
                                        selectedMedia.clear();
                                        selectedMedia.addAll(albumFiles);
                                        updateMediaList(selectedMedia);
                                    }
                                } catch (Exception e) {
                                    logException(e);
                                }
                            }

                            @Override
                            public void onError(String error) {
                            }
                        }
                );
            }
        } catch (Exception e) {
            logException(e);
        }
    }

    /**
     * Opens the picker with a limit of 1 and a fresh empty list, so nothing is preselected. A file
     * whose getOrientation() returns 1 takes the image branch, and any other value takes the video
     * branch. Each branch clears the other's path and upload type, so only one featured item is
     * queued.
     */
    public final void pickImages() {
        ArrayList<AlbumFile> albumFiles = new ArrayList<>();

        try{
        if (selectedMedia != null) {
            MediaPicker.pickImagesAndVideosWithLimit(
                    HEPostRecognition.this,
                    true,
                    false,
                    false,
                    1,
                    albumFiles,
                    ThemeUtils.getThemeOverrides(HEPostRecognition.this),
                    new MediaPicker.PickCallback() {
                        @Override
                        public void onResult(MediaPicker.MediaType type, ArrayList albumFiles) {
                            try {
                                if ((albumFiles != null) && (albumFiles.size() > 0)) {
                                    attachText.setVisibility(View.VISIBLE);
                                    featuredImage.setVisibility(View.VISIBLE);
                                    imageCross.setVisibility(View.VISIBLE);
                                    featuredLayout.setVisibility(View.VISIBLE);
                                    selectedImageFile  = (AlbumFile) albumFiles.get(0);
                                    if(selectedImageFile.getOrientation() == 1){
                                        imagePath = selectedImageFile.getPath();
                                        featuredImage.setAspectRatio(1.77);
                                        resetAndLoadImage(selectedImageFile.getPath(), featuredImage);

                                        Utilities.e("FileSize", String.valueOf(StorageHelper.getFileSizeMb(imagePath)));
                                        imageUploadType = new UploadMediaType(UploadType.CONTENT, UploadType.IMAGE, getString(R.string.images_title));
                                        ArrayList<String> imagesUrls = new ArrayList<>();
                                        imagesUrls.add(imagePath);
                                        imageUploadType.setUrls(imagesUrls);
                                        videoPath = null;
                                        videoUploadType = null;
                                    } else {
                                        imagePath = null;
                                        imageUploadType = null;
                                        videoPath = ((AlbumFile) albumFiles.get(0)).getPath();
                                        showVideoThumbnail((AlbumFile) albumFiles.get(0));
                                        videoUploadType = new UploadMediaType(UploadType.CONTENT, UploadType.VIDEO, getString(R.string.video_title));
                                        ArrayList<String> videoUrls = new ArrayList<>();
                                        videoUrls.add(videoPath);
                                        videoUploadType.setUrls(videoUrls);
                                    }
                                }
                            } catch (Exception e) {
                                logException(e);
                            }
                        }

                        @Override
                        public void onError(String error) {
                        }
                    }
            );
        }}
        catch (Exception e)
        {
            logException(e);
        }
    }

    /**
     * Checks run in order. A minimum submission of zero or less blocks with a toast, and so does
     * reaching the configured maximum: with a maximum of 3 and 3 users picked, the toast names 3
     * and no screen opens. Otherwise the current picks, per-user points, balance and maximum go in
     * the bundle, and request code 302 is passed, the value handleActivityResult matches.
     */
    private void openUserPicker() throws Exception {
        if (minimumSubmission != null && minimumSubmission <= 0) {
            Toast.makeText(activity, getString(R.string.error_insufficient_submission), Toast.LENGTH_SHORT).show();
        } else if (recognitionConfig.getMaxUsers() != null && pickedUsers.size() >= recognitionConfig.getMaxUsers()) {
            if (recognitionConfig.getMaxUsers() != null) {
                Toast.makeText(activity, getString(R.string.max_user, recognitionConfig.getMaxUsers()), Toast.LENGTH_SHORT).show();
            }
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("extra_label", getString(R.string.search_to_pick_user));
            bundle.putString("extra_action", UserListActivity.ListMode.PICK.name());
            if (selectedRecognition != null) {
                bundle.putLong("extra_individual_points", selectedRecognition.getPoints());
            }
            if (availablePoints != null) {
                bundle.putInt("extra_available_points", availablePoints);
            }
            if (recognitionConfig.getMaxUsers() != null) {
                bundle.putInt("extra_max_users", recognitionConfig.getMaxUsers());
            }
            bundle.putInt("CONTENT_TYPE", 7);
            bundle.putParcelableArrayList("extra_user_list", pickedUsers);
            UserListActivity.launchForResult(this, bundle, 302, activityLauncher);
        }
    }


    /**
     * Switches between the user list and the pick prompt, then rebinds the template so the totals
     * follow the new user count. A new UserAdapter is built over pickedUsers on every refresh.
     */
    private void refreshUserList() throws Exception {

        if (pickedUsers != null && pickedUsers.size() > 0) {
            userList.setVisibility(View.VISIBLE);
            pickUserTopLayout.setVisibility(View.VISIBLE);
            pickUserLayout.setVisibility(View.GONE);
            userAdapter = new UserAdapter(HEPostRecognition.this, pickedUsers);
            userList.setAdapter(userAdapter);
            userAdapter.notifyDataSetChanged();
            userList.setBackgroundResource(R.drawable.bg_gray_border);
        } else {
            pickUserTopLayout.setVisibility(View.GONE);
            userList.setVisibility(View.VISIBLE);
            pickUserLayout.setVisibility(View.VISIBLE);
        }
        bindRecognition(selectedRecognition);
    }

    public final void postContentWithOptions() throws Exception {


        // buildRequestCallable moves building the request into this chain. The built request
        // reaches viewModel.postContentWithOptions in onNext(), and a build failure is only logged.
        Observable.fromCallable(buildRequestCallable())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.Observer<ContentPostRequest>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(ContentPostRequest contentPostRequest) {
                        viewModel.postContentWithOptions(contentPostRequest);
                    }

                    @Override
                    public void onError(Throwable e) {
                        logException(e);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Runs on an IO thread through buildRequestCallable and reads activity fields directly.
     * buildAttachmentRequests runs first. When the gallery or attachment types are present, it
     * replaces mediaIds and attachmentRequests with the ids stored on uploadTypes, overriding what
     * applyMediaUploadIds and applyAttachmentUploads added. Image and video ids are sent only when
     * an upload has set them.
     */
    public final ContentPostRequest buildContentPostRequest() throws Exception {

        ContentPostRequest contentPostRequest = new ContentPostRequest();
        contentPostRequest.setDescription(description.trim());

        contentPostRequest.setRecognitionType(recognitionTypeText.getText().toString().trim());
        contentPostRequest.setPrivate(isPrivate);

        buildAttachmentRequests();
        if (imageId != null) {
            contentPostRequest.setImageId(imageId);
        }
        if (videoId != null) {
            contentPostRequest.setVideoId(videoId);
        }
        if (mediaIds != null) {
            contentPostRequest.setMediaIds(mediaIds);
        }
        if (attachmentRequests != null && !attachmentRequests.isEmpty()) {
            contentPostRequest.setAttachmentRequests(attachmentRequests);
        }


        contentPostRequest.setContentType(7);
        contentPostRequest.setRecognitionId(selectedRecognition.getId());
        // Points come from the template, which applyPoints may have changed through the points
        // dialog.
        contentPostRequest.setPoints(selectedRecognition.getPoints());

        // Recipient ids come from selectedUsers, in list order.
        ArrayList<Integer> ids = new ArrayList<>();
        for (UserData userData : selectedUsers) {
            ids.add(userData.getId());
        }
        contentPostRequest.setUserIds(ids);

        return contentPostRequest;
    }


    @Override
    public int getLayoutResId() {
        return R.layout.activity_hepost_recognation;
    }

    /**
     * Dispatches on view identity for the views wired to this listener. closeButton clears the
     * chosen template and its text together, so a later submitRecognition stops at the
     * recognition-type check.
     */
    @Override
    public void onClick(View view) {

        try {
            if (view == takePicButton) {

                pickImage();
            } else if (view == closeButton) {
                errorMessage.setVisibility(View.GONE);

                recognitionTypeValueLayout.setVisibility(View.GONE);
                recognitionTypeLayout.setVisibility(View.VISIBLE);
                recognitionTypeText.setText("");
                selectedRecognition = null;
            } else if (view == imageCross) {
                featuredImage.setVisibility(View.GONE);
                featuredLayout.setVisibility(View.GONE);
                attachText.setVisibility(View.GONE);
                selectedImageView.setImageDrawable(null);
                photoIcon.setVisibility(View.VISIBLE);
                imageCross.setVisibility(View.GONE);
                playIcon.setVisibility(View.GONE);
                takePicButton.setVisibility(View.GONE);
                imagePath = null;
                imageUploadType = null;
                videoPath = null;
                videoUploadType = null;

            } else if (view == pickUserLayout || view == pickUserTopLayout) {
                openUserPicker();
            } else if (view == photoIcon) {
                pickImage();
            } else if (view == takeVideoButton) {
                pickVideo();
            } else if (view == videoCross) {
                selectedVideoView.setImageDrawable(null);
                videoPath = null;
                videoIcon.setVisibility(View.VISIBLE);
                videoCross.setVisibility(View.GONE);
                takeVideoButton.setVisibility(View.GONE);
                videoUploadType = null;
            } else if (view == videoIcon) {
                pickVideo();
            } else if (view == recognitionTypeLayout) {
                RecognitionTypeActivity.launchForResult(301, this);
            } else if (view == selectRecognitionText) {
                RecognitionTypeActivity.launchForResult(301, this);
            } else if (view == rewardImage) {
                if (selectedRecognition != null && selectedRecognition.getReward() != null) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("EXTRA_REWARD_ID", selectedRecognition.getReward().getId());
                    bundle.putBoolean("EXTRA_REWARD_IS_FROM_MENU", true);
                    bundle.putBoolean("EXTRA_SHOW_CLAIM_BUTTON", false);
                    AppContentActivity.launch(HEPostRecognition.this, AppContentActivity.ScreenType.REWARD_DETAILS, bundle);
                }
            } else if (view == attachmentButton || view == attachButton) {


                // API levels above 32 open the attachment screen directly. API 30 to 32 first
                // request storage permission with code 10, which onPermissionGranted answers by
                // opening the same screen. Older versions use the MediaPicker document picker
                // inline, with docFiles preselected and maxAttachmentCount as the limit.
                int versionCode = Build.VERSION.SDK_INT;

                if (versionCode >= 30) {

                    if (versionCode > 32) {
                        openAttachmentPicker();
                    } else {
                        requestPermissions2(PermissionHelper.STORAGE_PERMISSIONS, 10);
                    }
                } else {

                    MediaPicker.pickDocumentsWithLimit(
                            this, true, false, false,
                            maxAttachmentCount, docFiles, 1.0, ThemeUtils.getThemeOverrides(this),
                            new MediaPicker.PickCallback() {
                                @Override
                                public void onResult(MediaPicker.MediaType type, ArrayList albumFile) {
                                    // A non-empty pick replaces the attachment list and its paths.
                                    // An empty pick hides the list and drops attachmentUploadType.
                                    if ((albumFile != null) && (!albumFile.isEmpty())) {
                                        docFiles.clear();
                                        attachmentUrls.clear();
                                        docFiles.addAll(albumFile);
                                        attachmentAdapter.notifyDataSetChanged();
                                        attachmentList.setVisibility(View.VISIBLE);
                                        attachmentTitle.setVisibility(View.VISIBLE);
                                        attachmentTitle.setText(getString(R.string.selected_attachments, docFiles.size()));
                                        // Posting the scroll defers it to a later message on the
                                        // main thread, after the visibility changes above.
                                        new Handler().post(new Runnable() {
                                            @Override
                                            public void run() {
                                                scrollView.scrollTo(0, attachmentTitle.getTop());
                                            }
                                        });
                                        // Without subscribeOn, the action runs on the subscribing
                                        // thread. Each DocFile's getAuthor() value is collected
                                        // into attachmentUrls, which becomes the attachment type's
                                        // urls.
                                        Completable.fromAction((new Action() {
                                            @Override
                                            public void run() throws Exception {

                                                attachmentUploadType = new UploadMediaType(UploadType.CONTENT, UploadType.ATTACHMENT, getString(R.string.attachment));
                                                for (DocFile docFile : docFiles) {
                                                    attachmentUrls.add(docFile.getAuthor());
                                                }

                                                attachmentUploadType.setUrls(attachmentUrls);
                                            }
                                        }))
                                                .observeOn(AndroidSchedulers.mainThread())
                                                .subscribe(new CompletableObserver() {
                                                    @Override
                                                    public void onSubscribe(Disposable d) {
                                                    }

                                                    @Override
                                                    public void onComplete() {

                                                    }

                                                    @Override
                                                    public void onError(Throwable e) {
                                                        logException(e);
                                                    }
                                                });
                                    } else {

                                        attachmentList.setVisibility(View.GONE);
                                        attachmentTitle.setVisibility(View.GONE);
                                        attachmentUploadType = null;
                                    }
                                    // The picker-open flag is cleared on both the result path and
                                    // the error path.
                                    NewPreferenceHelper.isPickerOpen = false;
                                }

                                @Override
                                public void onError(String error) {
                                    NewPreferenceHelper.isPickerOpen = false;
                                }
                            }
                    );
                }

            }
        } catch (Exception e) {
            logException(e);
        }
    }

    /**
     * setLayoutEnabled(false) runs before init. When the intent has EXTRA_TITLE, it replaces the
     * default title. Any exception is logged and skips the remaining steps.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            LocaleHelper.applyLocale(this, NewPreferenceHelper.getLanguage(this));
            maxImageCount = NewPreferenceHelper.getConfig(this).getLimits().getMaxImageCount();
            maxAttachmentCount=NewPreferenceHelper.getConfig(this).getLimits().getMaxAttachmentCount();
            String screenTitle = getIntent() != null && getIntent().hasExtra(Intent.EXTRA_TITLE)
                    ? getIntent().getStringExtra(Intent.EXTRA_TITLE)
                    : getString(R.string.give_recognition);
            setToolbarTitle(screenTitle);
            setLayoutEnabled(false);
            init();
            setOnBackPressed();
        } catch (Exception e) {

            logException(e);
        }
    }

    /**
     * Clears the toolbar's own menu before the default handling.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (toolbar != null && toolbar.getMenu() != null) {
            toolbar.getMenu().clear();
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Home goes through the back dispatcher, so the discard check in setOnBackPressed applies.
     * action_submit repeats the post button's counter reset and submit.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            if (item.getItemId() == android.R.id.home) {
                getOnBackPressedDispatcher().onBackPressed();
            } else if (item.getItemId() == R.id.action_submit) {
                if (LocaleHelper.isNetworkAvailable(this)) {
                    completedCount = 0;
                    uploadCount = 0;

                    submitRecognition();
                } else {
                    Toast.makeText(HEPostRecognition.this, getString(R.string.HE_CONNECTION_ERROR_MESSAGE), Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            logException(e);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * For the gallery type, mediaIds becomes the type's own id list. For attachments, one request
     * is built per media id, with docFiles read at the same index j. The path comes from the
     * DocFile's extension when set, which onAttachmentTextChanged fills with the typed name, and
     * otherwise from the last url segment: a url ending in /docs/plan.pdf gives plan.pdf.
     */
    public final void buildAttachmentRequests() {
        for (int i = 0; i < uploadTypes.size(); i++) {
            if (uploadTypes.get(i).getUploadType() == UploadType.MEDIA_GALLERY) {
                mediaIds.clear();
                mediaIds = uploadTypes.get(i).getMediaIds();
            } else if (uploadTypes.get(i).getUploadType() == UploadType.ATTACHMENT) {
                attachmentRequests.clear();
                for (int j = 0; j < uploadTypes.get(i).getMediaIds().size(); j++) {
                    AttachmentRequest request = new AttachmentRequest();
                    List<String> parts = Arrays.asList(uploadTypes.get(i).getUrls().get(j).split("/"));
                    if(docFiles!=null && !TextUtils.isEmpty(docFiles.get(j).getExtension()))
                    {
                        request.setPath(docFiles.get(j).getExtension());
                    }else {
                        request.setPath(parts.get(parts.size() - 1));
                    }

                    request.setMediaId(uploadTypes.get(i).getMediaIds().get(j));
                    attachmentRequests.add(request);
                }
            }
        }
    }

    /**
     * Starts one signed-URL request per pending type, in the order image, video, attachment,
     * description, gallery. uploadCount is raised before each call, so every start is counted
     * before any response is handled on the main thread. A type missing from uploadTypes gives
     * index -1 and is skipped without counting.
     */
    public final void uploadPendingFiles() {
        int index = -1;

        if (imageUploadType != null) {
            index = findUploadTypeIndex(imageUploadType.getUploadType().getValue());
            if (index >= 0) {
                try {

                    uploadCount += 1;
                    uploadFiles(index, imageUploadType.getUploadType().getValue());
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }

        if (videoUploadType != null) {
            index = findUploadTypeIndex(videoUploadType.getUploadType().getValue());
            if (index >= 0) {
                try {

                    uploadCount += 1;

                    uploadFiles(index, videoUploadType.getUploadType().getValue());
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }

        if (attachmentUploadType != null) {
            index = findUploadTypeIndex(attachmentUploadType.getUploadType().getValue());
            if (index >= 0) {
                try {
                    uploadCount += 1;

                    uploadFiles(index, attachmentUploadType.getUploadType().getValue());
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }

        if (descriptionUploadType != null) {
            index = findUploadTypeIndex(descriptionUploadType.getUploadType().getValue());
            if (index >= 0) {
                try {
                    uploadCount += 1;

                    uploadFiles(index, descriptionUploadType.getUploadType().getValue());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        if (imageList != null && imageList.size() > 0) {
            index = findUploadTypeIndex(mediaGalleryType.getUploadType().getValue());
            if (index >= 0) {
                try {
                    uploadCount += 1;

                    uploadFiles(index, mediaGalleryType.getUploadType().getValue());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // Copies the content behind a URI into app storage and returns the file path.
    public final String copyUriToFile(Uri uri, String folderName) {
        Cursor cursor = NewPreferenceHelper.appContext.getContentResolver()
                .query(uri, new String[]{"_display_name", "_size"}, null, null, null);
        // Exceptions from the query and the cursor reads happen before the try block and reach the
        // caller.
        int nameIndex = cursor.getColumnIndex("_display_name");
        int sizeIndex = cursor.getColumnIndex("_size");
        cursor.moveToFirst();
        // File.getName keeps only the last segment of the display name, so a/b/report.pdf gives
        // report.pdf.
        String name = new File(cursor.getString(nameIndex)).getName();
        Long.toString(cursor.getLong(sizeIndex));
        cursor.close();
        File file;
        // An empty folderName writes directly into the files directory; otherwise the subfolder is
        // created on first use. An existing file with the same name is overwritten, because
        // FileOutputStream truncates it.
        if (!folderName.equals("")) {
            File folder = new File(NewPreferenceHelper.appContext.getFilesDir() + "/" + folderName);
            if (!folder.exists()) {
                folder.mkdir();
            }
            file = new File(NewPreferenceHelper.appContext.getFilesDir() + "/" + folderName + "/" + name);
        } else {
            file = new File(NewPreferenceHelper.appContext.getFilesDir() + "/" + name);
        }
        try {
            InputStream inputStream = NewPreferenceHelper.appContext.getContentResolver().openInputStream(uri);
            FileOutputStream outputStream = new FileOutputStream(file);
            // Copies in 1 KB chunks until read returns -1. On any failure the partial file is
            // deleted and null is returned.
            byte[] buffer = new byte[1024];
            while (true) {
                int read = inputStream.read(buffer);
                if (read == -1) {
                    break;
                }
                outputStream.write(buffer, 0, read);
            }
            inputStream.close();
            outputStream.close();
        } catch (Exception e) {
            Log.e("Exception", "Copy failed", e);
            file.delete();
            return null;
        }
        return file.getPath();
    }

    /**
     * Deletes each recorded copy that still exists, then forgets every path, whether or not its
     * deletion succeeded.
     */
    public final void deleteTempFiles() {

        for (int i = 0; i < tempFiles.size(); i++) {
            File file = new File(tempFiles.get(i));
            if (file.exists()) {
                if (file.delete()) {

                    System.out.println("file Deleted :" + this.tempFiles.get(i));
                } else {
                    System.out.println("file not Deleted :" + this.tempFiles.get(i));
                }
            }
        }
        tempFiles.clear();

    }

    /**
     * Rebuilds uploadTypes from the pending image, video, description, attachment and gallery
     * types, then validates. Each failed check shows a message and empties uploadTypes again. The
     * recognition-type check runs before the points check, which reads selectedRecognition, and
     * closeButton clears the text and the template together.
     */
    public final void submitRecognition() throws Exception {

        if (recognitionConfig != null && recognitionConfig.isEnabled()) {
            completedUploads = 0;
            uploadTypes.clear();
            attachmentRequests.clear();

            if (imageUploadType != null) {
                uploadTypes.add(imageUploadType);
            }

            if (videoUploadType != null) {
                uploadTypes.add(videoUploadType);
            }

            if (descriptionUploadType != null) {
                uploadTypes.add(descriptionUploadType);
            }

            if (attachmentUploadType != null) {
                uploadTypes.add(attachmentUploadType);
            }

            if (imageList != null && imageList.size() > 0) {

                // The gallery urls come from selectedMedia paths, while the guard uses imageList.
                // updateMediaList copies selectedMedia into imageList, and onItemClick removes
                // from both, so the two lists hold the same items.
                mediaGalleryType = new UploadMediaType(UploadType.CONTENT, UploadType.MEDIA_GALLERY, getString(R.string.media));
                ArrayList<String> mediaUrls = new ArrayList<>();
                for (int i = 0; i < selectedMedia.size(); i++) {
                    mediaUrls.add(selectedMedia.get(i).getPath());
                    mediaGalleryType.setUrls(mediaUrls);
                }
                uploadTypes.add(mediaGalleryType);
            }

            if (selectedUsers.size() == 0) {
                Toast.makeText(activity, R.string.select_at_least_one_user, Toast.LENGTH_SHORT).show();
                uploadTypes.clear();
            } else if (TextUtils.isEmpty(recognitionTypeText.getText().toString().trim())) {
                Toast.makeText(activity, R.string.error_select_recognition, Toast.LENGTH_SHORT).show();
                uploadTypes.clear();
            } else if (recognitionConfig.getAvailablePoints() != null && (selectedRecognition.getPoints() * pickedUsers.size()) > recognitionConfig.getAvailablePoints()) {
                Toast.makeText(activity, getString(R.string.error_points), Toast.LENGTH_SHORT).show();
                uploadTypes.clear();
            } else if (description.trim().length() == 0) {
                String sb = getString(R.string.please) + " " +
                        getString(R.string.describe_what_was_done).toLowerCase();
                Toast.makeText(activity, sb, Toast.LENGTH_LONG).show();
                uploadTypes.clear();
            } else if (description.trim().length() >= 20000) {
                Toast.makeText(this, getString(R.string.description_Limit), Toast.LENGTH_LONG).show();
                uploadTypes.clear();
            } else {
                // With nothing to upload, the request is posted at once. Otherwise the signed-URL
                // phase starts, and posting waits for the upload callbacks.
                if (hasEnoughPoints) {

                    if (minimumSubmission != null && minimumSubmission <= 0)
                        LocaleHelper.showAlertDialog(HEPostRecognition.this, getResources().getString(R.string.error), getResources().getString(R.string.error_insufficient_submission), getString(R.string.ok), "");
                    else if (uploadTypes.isEmpty()) {
                        postContentWithOptions();
                    } else {
                        uploadPendingFiles();
                    }
                } else {
                    LocaleHelper.showAlertDialog(HEPostRecognition.this, getResources().getString(R.string.error), getResources().getString(R.string.error_insufficient_point), getString(R.string.ok), "");
                }
            }
        } else {
            LocaleHelper.showAlertDialog(HEPostRecognition.this, getResources().getString(R.string.error), getResources().getString(R.string.error_cannot_submit), getString(R.string.ok), "");
        }
    }

    public final Callable<ContentPostRequest> buildRequestCallable() {
        return () -> buildContentPostRequest();
    }

    /**
     * Returns the index of the first entry whose type value matches, ignoring case, or -1.
     */
    public final int findUploadTypeIndex(String uploadType) {
        for (int i = 0; i < uploadTypes.size(); i++) {
            if (uploadTypes.get(i).getUploadType().getValue().equalsIgnoreCase(uploadType)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Removes a gallery item from both imageList and selectedMedia, so the next submit and the
     * next picker launch see the same items, then rebuilds the adapter. An empty list hides the
     * gallery area. At exactly maxImageCount the add button stays hidden.
     */
    @Override
    public void onItemClick(int position, AlbumFile imageFile) {

        if (imageList != null && imageList.size() > 0) {
            imageList.remove(imageFile);
            selectedMedia.remove(imageFile);

            mediaAdapter = new AlbumContentAdapter(HEPostRecognition.this, imageList);
            mediaAdapter.notifyDataSetChanged();
            mediaRecyclerView.setAdapter(mediaAdapter);
        }

        if (imageList != null && imageList.size() == 0) {

            mediaRecyclerView.setVisibility(View.GONE);
            morePhotosLayout.setBackground(null);
            addMorePhotosText.setVisibility(View.GONE);

            btnAdd.setVisibility(View.GONE);
        } else {
            if(imageList != null && imageList.size() == maxImageCount) {
                btnAdd.setVisibility(View.GONE);
            } else{
                btnAdd.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * Removes the row's file and, when present at the same index, its path, keeping docFiles and
     * attachmentUrls aligned by position. Removing the last file also drops attachmentUploadType,
     * so no attachment upload is queued.
     */
    @Override
    public void onAttachmentRemoved(int position) {
        try {
            docFiles.remove(position);
            attachmentAdapter.notifyDataSetChanged();
            if (position < attachmentUrls.size()) {
                attachmentUrls.remove(position);
            }
            if (docFiles == null || docFiles.isEmpty()) {
                attachmentList.setVisibility(View.GONE);
                attachmentTitle.setVisibility(View.GONE);
                attachmentUploadType = null;
            } else {
                attachmentTitle.setText(getString(R.string.selected_attachments, docFiles.size()));
            }

        } catch (Exception exception) {
            logException(exception);
        }
    }

    /**
     * Clears the selected and enabled flags of the first category with the same id, compared with
     * ==, then refreshes the count label.
     */
    @Override
    public void onTagDelete(Category category, int position) {
        try {
            categoryChips.removeTag(category);
            for (int i = 0; i < categories.size(); i++) {
                if (categories.get(i).getId() == category.getId()) {
                    categories.get(i).setSelected(false);
                    categories.get(i).setEnabled(false);
                    break;
                }
            }
            updateCategoryLabel();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The typed name is stored through setExtension. buildAttachmentRequests and
     * applyAttachmentUploads later use it as the attachment path.
     */
    @Override
    public void onAttachmentTextChanged(String name, int position) {
        try {
            docFiles.get(position).setExtension(name);

        } catch (Exception ex) {
            logException(ex);
        }
    }

    /**
     * Marks the dialog cancelled and empties uploadTypes. By the time any apply callback checks,
     * completedUploads is at least 1, so it never matches a size of 0 and nothing is posted.
     */
    @Override
    public void onCancelled() {
        progressDialog.setUploadCancelled(true);
        uploadTypes.clear();
    }

    /**
     * Counts the finished type and routes its results to the matching apply method. Each apply
     * method updates fields on an IO thread, then on the main thread dismisses the dialog and
     * posts once completedUploads equals uploadTypes.size(). Example: with three types, the third
     * completion makes the count 3, and its callback posts.
     */
    @Override
    public void onUploadCompleted(UploadType uploadType, List<UploadedMedia> urls) {

        try {
            completedUploads += 1;
            if (uploadType == UploadType.IMAGE) {
                applyImageUploadIds(urls);
            } else if (uploadType == UploadType.VIDEO) {
                applyVideoUploadIds(urls);
            } else if (uploadType == UploadType.ATTACHMENT) {
                applyAttachmentUploads(urls);
            } else if (uploadType == UploadType.DESCRIPTION) {
                applyDescriptionUploads(urls);
            } else if (uploadType == UploadType.MEDIA_GALLERY) {
                applyMediaUploadIds(urls);
            }
        } catch (Exception e) {
            logException(e);
        }
    }

    /**
     * Keeps the id of the last uploaded item. An empty list leaves imageId as it was.
     */
    public final void applyImageUploadIds(final List<UploadedMedia> uploadedMedia) {
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                for (UploadedMedia media : uploadedMedia) {
                    imageId = media.getId();
                }
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onComplete() {

                        try {
                            if (completedUploads == uploadTypes.size()) {
                                progressDialog.dismiss();

                                postContentWithOptions();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        logException(e);
                    }
                });
    }

    /**
     * Keeps the id of the last uploaded video. An empty list leaves videoId unchanged.
     */
    public final void applyVideoUploadIds(final List<UploadedMedia> uploadedMedia) {

        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                for (UploadedMedia media : uploadedMedia) {
                    videoId = media.getId();
                }
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onComplete() {
                        try {
                            if (completedUploads == uploadTypes.size()) {
                                progressDialog.dismiss();

                                postContentWithOptions();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        logException(e);
                    }
                });
    }

    /**
     * Appends the uploaded ids only when their count equals the size of imageList. Otherwise
     * mediaIds is left unchanged.
     */
    public final void applyMediaUploadIds(final List<UploadedMedia> uploadedMedia) {

        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                if (imageList.size() == uploadedMedia.size()) {
                    for (int i = 0; i < uploadedMedia.size(); i++) {
                        mediaIds.add(uploadedMedia.get(i).getId());
                    }
                }
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onComplete() {
                        try {

                            if (completedUploads == uploadTypes.size()) {
                                progressDialog.dismiss();

                                postContentWithOptions();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        logException(e);
                    }
                });

    }

    /**
     * When the counts match, builds one request per attachment with its typed name as the path,
     * then pairs media ids by index. When the counts differ, nothing is added.
     */
    public final void applyAttachmentUploads(final List<UploadedMedia> uploadedMedia) {

        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                if (docFiles.size() == uploadedMedia.size()) {
                    for (int i = 0; i < docFiles.size(); i++) {
                        AttachmentRequest request = new AttachmentRequest();
                        request.setPath(docFiles.get(i).getExtension());

                        attachmentRequests.add(request);
                    }
                    for (int i = 0; i < uploadedMedia.size(); i++) {
                        attachmentRequests.get(i).setMediaId(uploadedMedia.get(i).getId());
                    }
                }
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onComplete() {
                        try {
                            if (completedUploads == uploadTypes.size()) {
                                progressDialog.dismiss();

                                postContentWithOptions();
                            }

                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        logException(e);
                    }
                });
    }

    /**
     * Swaps each local media reference in the HTML description for the uploaded URL, pairing by
     * index and trimming the text on each pass. The first entry of htmlTextUrls is replaced by the
     * first uploaded item's getUrl(). When the counts differ, the description is unchanged.
     */
    public final void applyDescriptionUploads(final List<UploadedMedia> uploadedMedia) {

        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {

                if (uploadedMedia.size() == htmlTextUrls.size())
                    for (int i = 0; i < htmlTextUrls.size(); i++) {
                        description = description.trim().replace(htmlTextUrls.get(i), uploadedMedia.get(i).getUrl());
                    }
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onComplete() {
                        try {
                            if (completedUploads == uploadTypes.size()) {
                                progressDialog.dismiss();
                                postContentWithOptions();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        logException(e);
                    }
                });
    }

    /**
     * Rebinds the template so the point total follows the current picks, then shows either the
     * list header or the pick prompt, depending on selectedUsers.
     */
    @Override
    public void onUserChanged(int position, UserData userData) {
        try {
            bindRecognition(selectedRecognition);
            if (selectedUsers.size() > 0) {
                pickUserTopLayout.setVisibility(View.VISIBLE);
                pickUserLayout.setVisibility(View.GONE);
            } else {
                pickUserTopLayout.setVisibility(View.GONE);
                pickUserLayout.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            logException(e);
        }
    }

    /**
     * Removes the user from selectedUsers, which after a picker result is the same list as
     * pickedUsers. It then refreshes the adapter and shows the empty state when no one is left.
     */
    @Override
    public void onUserRemoved(int position, UserData userData) {

        if (selectedUsers != null && selectedUsers.size() > 0) {
            selectedUsers.remove(userData);
        } else {
            pickUserLayout.setVisibility(View.VISIBLE);
        }
        if (selectedUsers == null || selectedUsers.size() <= 0) {
            showEmptyUserState();
        }
        userAdapter.notifyDataSetChanged();
        userList.setAdapter(userAdapter);

    }

    public final void showEmptyUserState() {

        pickUserLayout.setVisibility(View.VISIBLE);
        pickUserTopLayout.setVisibility(View.GONE);
    }

    @Override
    public void onFeedActionPlaceholder() {

    }


    /**
     * Lets the sender change the per-user points between 0 and the template's maximum. points
     * starts from the template value when it is 0, and otherwise keeps the last applied value.
     * count is a one-element array so the click listeners can change it. availablePoints must not
     * be null here, which the edit button listener, the only caller, ensures.
     */
    public final void openAddPointsDialog() {
        if (points == 0) points = selectedRecognition.getPoints();

        int users = pickedUsers.size();
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.addrewardpoint_new);


        TextView tvQuantity = dialog.findViewById(R.id.tvQuantity);

        final TextView tvErrorMessage = dialog.findViewById(R.id.tvErrorMessage);
        TextView tvAvailablePoints = dialog.findViewById(R.id.tvAvailable);
        LinearLayout llDeduction = dialog.findViewById(R.id.llDeduction);
        ImageView ivMinus = dialog.findViewById(R.id.ivMinus);
        ImageView ivPlus = dialog.findViewById(R.id.ivPlus);
        ImageView ivClose = dialog.findViewById(R.id.ivClose);
        LinearLayout llAvailable = dialog.findViewById(R.id.llAvailable);
        TextView tvDeductions = dialog.findViewById(R.id.tvDeduction);
        Button btnDone = dialog.findViewById(R.id.btnDone);
        ThemeUtils.applyButtonStyle(btnDone, ThemeUtils.getAccentColor(this), ThemeUtils.getTextColor(this));
        tvQuantity.setText(String.valueOf(points));
        final long[] count = {points};
        // With a known balance, the dialog shows it together with the cost: the points alone with
        // no users, or users times points. Example: 3 users at 4 points cost 12. With a balance of
        // -1, the available and deduction rows are hidden.
        if (availablePoints != -1) {
            tvAvailablePoints.setText(": " + availablePoints);

            long pointUsed;
            if (users == 0) {
                pointUsed = points;
                llDeduction.setVisibility(View.GONE);
                btnDone.setVisibility(View.VISIBLE);

            } else {
                pointUsed = users * points;
                if (availablePoints == -1) {
                    llDeduction.setVisibility(View.GONE);
                } else {
                    llDeduction.setVisibility(View.VISIBLE);
                }


                tvDeductions.setText("" + pointUsed);

            }

            if ((availablePoints != -1) && (pointUsed > availablePoints)) {
                tvErrorMessage.setVisibility(View.VISIBLE);
            } else {
                tvErrorMessage.setVisibility(View.GONE);
            }

        } else {
            llDeduction.setVisibility(View.GONE);
            llAvailable.setVisibility(View.GONE);
            if (availablePoints == -1) {
                tvErrorMessage.setVisibility(View.GONE);
            } else {
                tvErrorMessage.setVisibility(View.VISIBLE);
            }

        }


        int finalUsers = users;
        ivMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Minus lowers the count by 1, down to 0, when the balance is 0 or more or is -1.
                // Any other negative balance changes nothing.
                if (availablePoints >= 0 && (count[0] - 1 >= 0)) {
                    count[0] = count[0] - 1;
                    tvQuantity.setText(String.valueOf(count[0]));
                } else {
                    if (availablePoints == -1) {
                        if (count[0] - 1 >= 0) {
                            count[0] = count[0] - 1;
                            tvQuantity.setText(String.valueOf(count[0]));
                        }
                    }
                }
                try {
                    // After each step the cost is recomputed from the shown quantity, and Done is
                    // hidden while the cost exceeds a known balance. Example with 3 users and 20
                    // available: 7 gives 21 and hides Done, and 6 gives 18 and shows it.
                    int quantity = Integer.parseInt((String) tvQuantity.getText());
                    if (finalUsers != 0) {
                        int points = quantity * finalUsers;
                        if ((availablePoints != -1) && (points > availablePoints)) {
                            tvErrorMessage.setVisibility(View.VISIBLE);
                            btnDone.setVisibility(View.GONE);
                        } else {
                            tvErrorMessage.setVisibility(View.GONE);
                            btnDone.setVisibility(View.VISIBLE);
                        }

                        if (availablePoints == -1) {
                            llDeduction.setVisibility(View.GONE);
                        } else {
                            llDeduction.setVisibility(View.VISIBLE);
                        }
                        tvDeductions.setText(String.valueOf(points));
                    }
                    else {
                        if ((availablePoints != -1) && (quantity > availablePoints)) {
                            tvErrorMessage.setVisibility(View.VISIBLE);
                            btnDone.setVisibility(View.GONE);
                        } else {
                            tvErrorMessage.setVisibility(View.GONE);
                            btnDone.setVisibility(View.VISIBLE);
                        }
                    }

                } catch (Exception e) {
                    Utilities.Log(e);
                }
            }
        });

        ivPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Plus raises the count only while the result stays at or below
                // selectedRecognition.getMaxPoints().
                if (availablePoints >= 0 && (selectedRecognition.getMaxPoints() >= count[0] + 1)) {
                    count[0] = count[0] + 1;
                    tvQuantity.setText(String.valueOf(count[0]));
                } else {
                    if (availablePoints == -1) {
                        if (count[0] + 1 <= selectedRecognition.getMaxPoints()) {
                            count[0] = count[0] + 1;
                            tvQuantity.setText(String.valueOf(count[0]));
                        }
                    }
                }
                try {
                    int quantity = Integer.parseInt((String) tvQuantity.getText());
                    if (finalUsers != 0) {
                        int points = quantity * finalUsers;
                        if ((availablePoints != -1) && (points > availablePoints)) {
                            tvErrorMessage.setVisibility(View.VISIBLE);
                            btnDone.setVisibility(View.GONE);
                        } else {
                            tvErrorMessage.setVisibility(View.GONE);
                            btnDone.setVisibility(View.VISIBLE);
                        }
                        if (availablePoints == -1) {
                            llDeduction.setVisibility(View.GONE);
                        } else {
                            llDeduction.setVisibility(View.VISIBLE);
                        }
                        tvDeductions.setText(String.valueOf(points));
                    }
                    else {
                        if ((availablePoints != -1) && (quantity > availablePoints)) {
                            tvErrorMessage.setVisibility(View.VISIBLE);
                            btnDone.setVisibility(View.GONE);
                        } else {
                            tvErrorMessage.setVisibility(View.GONE);
                            btnDone.setVisibility(View.VISIBLE);
                        }

                    }

                } catch (Exception e) {
                    Utilities.Log(e);
                }
            }
        });

        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Done applies the shown quantity, which rebinds the template and recomputes
                // hasEnoughPoints.
                int point = Integer.parseInt((String) tvQuantity.getText());
                applyPoints(point);
                dialog.dismiss();
            }
        });
        ivClose.setOnClickListener(new DebouncedClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Closing without Done keeps the previous points but makes the private switch
                // clickable again, unless the template is private-only.
                makePrivateSwitch.setClickable(selectedRecognition == null || !selectedRecognition.isPrivateOnly());

            }
        }));


        dialog.show();
        dialog.getWindow().setLayout(Utilities.getWidth(this) - 100, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.getWindow().getDecorView().setBackground(ContextCompat.getDrawable(this, R.drawable.rounded_corner_for_dialog));
    }

    /**
     * Stores the value both in points and on the template, so the request and the totals use it. A
     * value of 0 makes the next dialog reload from the template, which now also holds 0.
     */
    public void applyPoints(long value) {
        try {
            points = value;
            selectedRecognition.setPoints(points);
            bindRecognition(selectedRecognition);
        } catch (Exception e) {
            logException(e);
        }
    }

    @Override
    public void setLoadingState(boolean isLoading) {

    }

    /**
     * Maps the ViewModel's loading state to setupLoaderHelper for LOADING and hideLoader for
     * LOADING_COMPLETED. Other states are ignored.
     */
    private void applyLoadingState(LoadingState2 loadingState2) throws Exception {
        switch (loadingState2) {
            case LOADING:
                setupLoaderHelper();
                break;
            case LOADING_COMPLETED:
                hideLoader();
                break;
            default:
                break;
        }
    }

    @Override
    public Class<ContentViewModel> getViewModelClass() {
        return ContentViewModel.class;
    }

    @Override
    public ViewModelProvider.Factory getViewModelFactory() {
        return null;
    }

    /**
     * Closes the screen, deleting temporary copies first, when no config has arrived or the config
     * is disabled.
     */
    @Override
    public void onDataReady() {
        if (recognitionConfig == null || !recognitionConfig.isEnabled()) {
            deleteTempFiles();
            finish();
        }
    }

    /**
     * Launched through the shared activityLauncher. handleActivityResult routes attachment results
     * under code 101.
     */
    public final void openAttachmentPicker() {
        Intent attachmentPickerIntent = new Intent(this, AttachmentSelectionHandlerListActivity.class);
        activityLauncher.launch(attachmentPickerIntent);
    }

    private void observeLoadingState() {
        viewModel.getLoadingStateLiveData().observe(this, new Observer<LoadingState2>() {
            @Override
            public void onChanged(LoadingState2 loadingState2) {
                try {
                    applyLoadingState(loadingState2);
                } catch (Exception e) {
                    logException(e);
                }
            }
        });
    }

    /**
     * Hides the soft keyboard for the focused view, if there is one. It runs before the rich-text
     * editor opens and after its result returns.
     */
    public void hideKeyboard() {
        try {
            if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                        .hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the picker-open flag for every result, then ignores anything that is not RESULT_OK.
     * The case comes from the activity_result_request_code extra in the returned intent. A missing
     * intent or extra gives 0, which matches no case.
     */
    public final void handleActivityResult(ActivityResult result) {
        NewPreferenceHelper.isPickerOpen = false;
        if (result.getResultCode() != RESULT_OK) return;

        try {
            int requestCode = 0;

            if (result.getData() != null) {
                requestCode = result.getData().getIntExtra("activity_result_request_code", 0);
            }


            switch (requestCode) {
                // A user pick replaces both lists with the returned list, or with empty lists when
                // none came back, then refreshes the user area.
                case 302:
                    if (result.getData() != null) {
                        ArrayList<UserData> resultData = result.getData().getParcelableArrayListExtra("extra_user_list");

                        if (resultData != null && resultData.size() > 0) {
                            pickedUsers = resultData;
                            selectedUsers = resultData;
                        } else {
                            pickedUsers = new ArrayList<>();
                            selectedUsers = new ArrayList<>();
                        }

                        refreshUserList();
                    }
                    break;
                // A returned template becomes selectedRecognition and is bound at once.
                case 301:
                    if (result.getData() != null) {
                        RecognitionTemplet data = result.getData().getParcelableExtra("extra_recognition_type");
                        selectedRecognition = data;
                        bindRecognition(selectedRecognition);
                    }
                    break;
                case 101:
                    handleAttachmentSelection((ArrayList<DocFile>) result.getData().getSerializableExtra("attachment_doc_list"));
                    break;
                case 501:

                    hideKeyboard();

                    // For rich-text results, the list of local media references defaults to empty,
                    // and a description upload type is kept only when that list is non-empty.
                    htmlTextUrls = new ArrayList<>();
                    if (result.getData().hasExtra("extra_html_text_url"))
                        htmlTextUrls = result.getData().getStringArrayListExtra("extra_html_text_url");

                    String htmlText;
                    htmlText = result.getData().getStringExtra("extra_html_text");
                    // &nbsp; is turned into a space before the emptiness test. Text made only of
                    // non-breaking spaces therefore counts as empty and clears the description.
                    if (!TextUtils.isEmpty(htmlText.replaceAll("&nbsp;", " ").trim())) {
                        description = htmlText;
                        setDescriptionText(htmlText);
                    } else {
                        description = "";
                        setDescriptionText("");
                    }
                    descriptionEditor.clearFocus();
                    if (!htmlTextUrls.isEmpty()) {
                        descriptionUploadType = new UploadMediaType(UploadType.CONTENT, UploadType.DESCRIPTION, getString(R.string.rich_text));
                        descriptionUploadType.setUrls(htmlTextUrls);
                    } else {
                        descriptionUploadType = null;
                    }
                    break;
            }
        } catch (Exception e) {
            logException(e);
        }
    }

    /**
     * Shows the picked files at once, then resolves each URI to a file path on an IO thread. A URI
     * without a direct path is copied into app storage. Those copies are added to tempFiles only
     * after the work completes.
     */
    public final void handleAttachmentSelection(ArrayList<DocFile> selectedFiles) {

        if ((selectedFiles != null) && (!selectedFiles.isEmpty())) {
            docFiles.clear();
            attachmentUrls.clear();
            docFiles.addAll(selectedFiles);
            attachmentAdapter.notifyDataSetChanged();
            attachmentList.setVisibility(View.VISIBLE);
            attachmentTitle.setVisibility(View.VISIBLE);
            attachmentTitle.setText(getString(R.string.selected_attachments, docFiles.size()));

            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    scrollView.scrollTo(0, attachmentTitle.getTop());
                }
            });

            // attachmentUploadType is cleared while the paths resolve, so a submit in that window
            // queues no attachment upload.
            attachmentUploadType = null;
            // resolvedPaths keeps the indexes of selectedFiles. A slot stays null when neither a
            // path nor a copy is available.
            final String[] resolvedPaths = new String[selectedFiles.size()];
            final ArrayList<String> copiedFiles = new ArrayList<>();
            Completable.fromAction((new Action() {
                @Override
                public void run() throws Exception {

                    if (selectedFiles != null) {
                        for (int i = 0; i < selectedFiles.size(); i++) {
                            String path = UriFileUtils.getPathFromUri(NewPreferenceHelper.appContext, selectedFiles.get(i).getUri());

                            if (path != null) {
                                resolvedPaths[i] = path;
                            } else {
                                String filePath = copyUriToFile(selectedFiles.get(i).getUri(), "northwind");
                                if (filePath != null) {
                                    copiedFiles.add(filePath);
                                    resolvedPaths[i] = filePath;
                                }
                            }
                        }
                    }
                }
            })).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new CompletableObserver() {
                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onComplete() {
                            tempFiles.addAll(copiedFiles);
                            attachmentUrls = new ArrayList<>();
                            for (int i = 0; i < resolvedPaths.length; i++) {
                                // Only files still in docFiles are kept, so a file removed while
                                // paths were resolving is left out. Example: with three picks
                                // where the second neither resolves nor copies, two urls remain.
                                if (resolvedPaths[i] != null && docFiles.contains(selectedFiles.get(i))) {
                                    attachmentUrls.add(resolvedPaths[i]);
                                }
                            }
                            if (!docFiles.isEmpty()) {
                                attachmentUploadType = new UploadMediaType(UploadType.CONTENT, UploadType.ATTACHMENT, getString(R.string.attachment));
                                attachmentUploadType.setUrls(attachmentUrls);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            logException(e);
                        }
                    });
        } else {

            attachmentList.setVisibility(View.GONE);
            attachmentTitle.setVisibility(View.GONE);
            attachmentUploadType = null;
        }
        NewPreferenceHelper.isPickerOpen = false;
    }

    @Override
    public boolean shouldShowToast() {
        return true;
    }

    /**
     * The screen closes directly, deleting temporary copies, only when the description is empty
     * and no attachment requests exist. Otherwise the discard dialog asks first.
     */
    private void setOnBackPressed() {
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (TextUtils.isEmpty(description) && (attachmentRequests == null || attachmentRequests.isEmpty())) {
                    deleteTempFiles();
                    finish();
                } else {
                    showDiscardDialog();
                }

            }
        });
    }

    /**
     * Clears the current picture before loading the new one, so the previous featured item is not
     * shown while the new one loads.
     */
    public final void resetAndLoadImage(String path, EventAspectRatioImage eventImageView) {
        if(eventImageView != null) {
            try{
                eventImageView.setImageDrawable(null);
                eventImageView.setImageBitmap(null);

            } catch(Exception e){
                e.printStackTrace();
            }
        }
        loadImage(this, path, eventImageView);
    }

    public void loadImage(Context context, String imageUrl, EventAspectRatioImage image) {
        try {
            CustomTarget<Bitmap> target = new CustomTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                    if (resource != null && image != null) {
                        image.setImageBitmap(resource);
                    }
                }

                @Override
                public void onLoadFailed(Drawable errorDrawable) {
                    try {
                        if (errorDrawable != null)
                            image.setImageDrawable(errorDrawable);
                        else
                            image.setVisibility(View.GONE);
                    } catch (Exception e) {
                        Utilities.Log(e);
                    }
                    super.onLoadFailed(errorDrawable);
                }

                @Override
                public void onLoadStarted(Drawable placeholder) {
                    super.onLoadStarted(placeholder);
                }

                @Override
                public void onLoadCleared(Drawable placeholder) {
                }
            };
            ImageLoader.getInstance().loadImage(context, imageUrl, image);
        } catch (Exception e) {
            Utilities.Log(e);
        }
    }

    /**
     * Code 10 comes from the attachment branch of onClick on API 30 to 32.
     */
    @Override
    public void onPermissionGranted(int requestCode) {

        if (requestCode == 10) {
            openAttachmentPicker();
        }
    }

    public final void showDiscardDialog() {
        Dialog dialog = new CommonAlertDialog(this, new AlertCallback() {
            @Override
            public void onPositiveClick() {

            }

            @Override
            public void onNegativeClick() {
                // onNegativeClick discards: temp copies are deleted and the screen closes.
                // onPositiveClick keeps the form open.
                deleteTempFiles();
                finish();
            }
        }, new CommonAlertModel(getString(R.string.discard), getString(R.string.discard_changes), getString(R.string.ok), getString(R.string.cancel)));
        dialog.getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_corner_for_dialog));
        dialog.show();
    }
}
