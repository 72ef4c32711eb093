/*
 * Lets the user create a chat group from a participant list passed in the launching intent, or
 * edit an existing group's name and image when group details are passed instead. onCreate reads
 * the extras, binds the views and observers, then prefills the form in edit mode. Save checks the
 * trimmed name and the network. It then either sends a JSON request through the view model at
 * once, or first uploads a picked image and sends the request once the upload callback supplies
 * its URL. View model results either return the new details to the caller or open the dashboard.
 */
package com.cybenex.hechat.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import app.chat.GroupCreateViewModel;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.cybenex.base.model.UserData;
import com.cybenex.common.view.MLRoundedImageView;
import com.cybenex.content.new_models.UploadMediaType;
import com.cybenex.content.new_models.UploadedMedia;
import com.cybenex.content.views.MediaUploadItemView;
import com.cybenex.content.views.RecognizedUserView;
import com.cybenex.dashboard.activities.DashboardActivity;
import com.cybenex.hechat.new_models.CreateGroupResult;
import com.cybenex.hechat.new_models.GroupDetailResult;
import com.cybenex.hechat.new_models.GroupDetails;
import com.cybenex.hemediapicker.album.AlbumFile;
import com.cybenex.preferences.NewPreferenceHelper;
import com.cybenex.util.Utilities;

import app.helpers.IdRes;
import app.helpers.LayoutIds;
import app.helpers.StringIds;
import app.comment.LoadingDialog;
import app.mediapicker.MediaPicker;

import chat.ui.BaseChatActivity;

import java.util.ArrayList;
import java.util.List;

import locale.LocaleHelper;
import theme.ThemeUtils;
import ui.support.DebouncedClickListener;

import org.json.JSONArray;
import org.json.JSONObject;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import media.UploadType;
import imaging.BitmapUtils;
import imaging.ImageLoader;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

public class CreateGroupActivity extends BaseChatActivity<GroupCreateViewModel> implements View.OnClickListener, MediaUploadItemView.OnMediaItemListener {
    /**
     * Non-null only when launched by launchEditGroup; it prefills the form and supplies the roomId
     * for the update request.
     */
    public GroupDetails groupDetails;
    /**
     * Non-empty only in create mode. Its presence, not groupDetails, decides between createGroup
     * and updateGroup at save time, and it also gates the participant count, the user list and the
     * history switch.
     */
    public ArrayList<UserData> participants;

    public RelativeLayout imageLayout;
    public MLRoundedImageView groupImageView;
    public RecognizedUserView userListView;
    public FloatingActionButton saveButton;
    public LoadingDialog progressDialog;
    public EditText groupNameInput;
    public TextView suggestionView, participantsView;
    public RelativeLayout historyLayout;
    public Switch historySwitch;

    /**
     * Passed in by launchEditGroup and echoed back unchanged in the result intent so the caller
     * can match the result; 0 when the extra is absent.
     */
    public int resultRequestCode = 0;

    /**
     * imageUrl stays empty until an upload finishes, and the JSON builders add an "image" key only
     * when it is non-empty. selectedImagePath is null until an image is picked; once set, it sends
     * save through the upload path.
     */
    public String imageUrl = "", selectedImagePath;

    /**
     * Holds the single upload entry built at save time; it is cleared before each save and on
     * cancel, and handed to the LoadingDialog.
     */
    public ArrayList<UploadMediaType> uploadMediaTypes;
    public UploadMediaType uploadMediaType;

    /**
     * Registered as a field initializer so the launcher exists before the activity is started,
     * which registerForActivityResult requires.
     */
    public ActivityResultLauncher<Intent> activityResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> handleActivityResult(result));

    // ==========================================
    //   LIFECYCLE
    // ==========================================

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: extras must be read before initViews, which checks participants, and
        // populateGroupDetails needs the views already bound. Any exception is only logged,
        // leaving the screen partly set up.
        try {
            // Default title for create mode; populateGroupDetails replaces it in edit mode.
            setToolbarTitle(getString(StringIds.new_group));

            readIntentExtras();
            initViews();

            populateGroupDetails();

            setOnBackPressed();

        } catch (Exception e) {
            logException(e);
        }
    }

    @Override
    public void onRetry() {

    }

    @Override
    public void setLoadingState(boolean needLoadNewData) {

    }

    @Override
    public boolean shouldShowToast() {
        return true;
    }

    @Override
    public void onPermissionGranted(int requestCode) {

    }

    // ==========================================
    //   INIT METHODES
    // ==========================================

    private void readIntentExtras() throws Exception {
        groupDetails = getIntent().getParcelableExtra("extra_group_info");
        participants = getIntent().getParcelableArrayListExtra("extra_user_list");
        resultRequestCode = getIntent().getIntExtra("activity_result_request_code", 0);
    }

    private void initViews() throws Exception {

        uploadMediaTypes = new ArrayList<>();

        imageLayout = findViewById(IdRes.rlImage);
        groupImageView = findViewById(IdRes.ivGroup);
        userListView = findViewById(IdRes.rvUserList);

        saveButton = findViewById(IdRes.fabSave);
        ThemeUtils.applyFabTheme(saveButton);
        groupNameInput = findViewById(IdRes.etGroupName);
        suggestionView = findViewById(IdRes.tvSuggestion);
        participantsView = findViewById(IdRes.tvParticipants);
        historyLayout = findViewById(IdRes.rl_group_history);
        historySwitch = findViewById(IdRes.switch_show_history);


        setupRecognizedUsers();
        updateParticipantsText();
        updateHistoryVisibility();

        // Both clickable views share onClick, which tells them apart by comparing the view
        // instance.
        imageLayout.setOnClickListener(new DebouncedClickListener(this));
        saveButton.setOnClickListener(new DebouncedClickListener(this));

        // Hides the save button while the trimmed name is empty, so a name of only spaces counts
        // as empty. Because setText also fires this watcher, the prefilled name in edit mode makes
        // the button visible.
        groupNameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(s.toString().trim())) {
                    saveButton.setVisibility(View.GONE);
                } else {
                    saveButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Each observer is registered once here, tied to this activity's lifecycle, so view model
        // results are delivered only while the activity is active.
        observeGroupDetailResult();
        observeCreateGroupResult();
        observeErrors();
        observeChatPermissionError();
    }

    public final void updateParticipantsText() throws Exception {
        if (participants != null && !participants.isEmpty()) {
            // The participant count is formatted into the chat_participants string; three users
            // give that string filled with 3.
            participantsView.setText(getString(StringIds.chat_participants, participants.size()));
        }
    }

    public final void updateHistoryVisibility() {
        // The history option is offered only when creating a group; its switch state is sent as
        // isHistoryEnabled.
        if (participants != null && !participants.isEmpty()) {
            historyLayout.setVisibility(View.VISIBLE);
        } else {
            historyLayout.setVisibility(View.GONE);
        }
    }

    public final void setupRecognizedUsers() throws Exception {
        if (participants != null && !participants.isEmpty()) {
            userListView.setRecognizedUserList(participants);
        }
    }

    // ==========================================
    //   HELPERS
    // ==========================================

    private void populateGroupDetails() throws Exception {
        if (groupDetails != null) {
            setToolbarTitle(getString(StringIds.Edit_group));

            groupNameInput.setText(groupDetails.getName());

            // Moves the cursor to the end of the prefilled name.
            groupNameInput.setSelection(groupNameInput.getText().length());

            // Target for the existing group image: a loaded bitmap is passed through
            // BitmapUtils.process before display, and a failed load hides the image view.
            CustomTarget<Bitmap> bitmapTarget = new CustomTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                    if (resource != null) {
                        groupImageView.setImageBitmap(BitmapUtils.process(resource));
                    }
                }

                @Override
                public void onLoadStarted(@Nullable Drawable placeholder) {

                }

                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {

                }

                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                    super.onLoadFailed(errorDrawable);
                    groupImageView.setVisibility(View.GONE);
                }
            };

            // Without a stored image URL, the image view stays hidden until the user picks one.
            if (!TextUtils.isEmpty(groupDetails.getImage())) {
                groupImageView.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().load(this, groupDetails.getImage(), bitmapTarget);
            } else {
                groupImageView.setVisibility(View.GONE);
            }
        }
    }

    @Nullable
    @Override
    public ViewModelProvider.Factory getViewModelFactory() {
        return null;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up button goes through the dispatcher so it reaches the same callback as
        // system back, which finishes the activity.
        if (android.R.id.home == item.getItemId()) {
            getOnBackPressedDispatcher().onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        try {
            if (v == imageLayout) {

                // Opens the image picker; only the first returned file is used.
                MediaPicker.pickImagesWithOptions(this, false, true,
                        false, false,
                        ThemeUtils.getDefaultToolbarColor(this), new MediaPicker.PickCallback<AlbumFile>() {
                            @Override
                            public void onResult(MediaPicker.MediaType type, ArrayList<AlbumFile> result) {

                                ArrayList<AlbumFile> userData = new ArrayList<>();
                                if (result != null && result.size() > 0) {
                                    String path = result.get(0).getPath();
                                    if (!TextUtils.isEmpty(path)) {
                                        groupImageView.setVisibility(View.VISIBLE);
                                        Uri userUri = Uri.parse(path);
                                        // Only a downsampled 75x75 preview is decoded for display;
                                        // the full path is kept in selectedImagePath for the later
                                        // upload.
                                        Bitmap userPictureBitmap = BitmapUtils.decodeSampled(userUri.getPath(), 75, 75);
                                        if (userPictureBitmap != null) {
                                            groupImageView.setImageBitmap(userPictureBitmap);
                                        }
                                        selectedImagePath = path;
                                    } else {
                                        // An empty path hides the image view but leaves any
                                        // earlier selected path in place.
                                        groupImageView.setVisibility(View.GONE);
                                    }
                                }
                            }

                            @Override
                            public void onError(String error) {

                            }
                        });
            } else if (v == saveButton) {
                // Checks run in order on the trimmed name: empty gives one toast and over 25
                // characters gives another. For example, "  Study group  " trims to 11 characters
                // and passes. Only then is network availability checked.
                if (groupNameInput.getText().toString().trim().length() == 0) {
                    Toast.makeText(this, getString(StringIds.enter_group_subject), Toast.LENGTH_SHORT).show();
                } else if (groupNameInput.getText().toString().trim().length() > 25) {
                    Toast.makeText(this, getString(StringIds.enter_group_subject_length_error), Toast.LENGTH_SHORT).show();
                } else if (!LocaleHelper.isNetworkAvailable(this)) {
                    Toast.makeText(this, getString(StringIds.HE_CONNECTION_ERROR_MESSAGE), Toast.LENGTH_SHORT).show();
                } else {

                    // With a picked image, nothing is sent yet. The create or update call happens
                    // in uploadSelectedImage once onUploadCompleted supplies the URL.
                    if (!TextUtils.isEmpty(selectedImagePath)) {

                        // Clickability is turned off to block a second save while the upload or
                        // request is in flight. It is restored by onCancelled or by an error
                        // posted from the view model.
                        saveButton.setClickable(false);
                        uploadMediaType = new UploadMediaType(UploadType.CHAT, getString(StringIds.images_title));
                        ArrayList<String> uploadPaths = new ArrayList<>();
                        uploadPaths.add(selectedImagePath);
                        uploadMediaType.setFilePaths(uploadPaths);
                        uploadMediaTypes.clear();
                        uploadMediaTypes.add(uploadMediaType);

                        // The dialog is built with this activity and the one-entry list; its
                        // outcome returns through onUploadCompleted or onCancelled.
                        progressDialog = new LoadingDialog(this, uploadMediaTypes);
                        progressDialog.show();

                    } else {
                        saveButton.setClickable(false);
                        // Same branch as in uploadSelectedImage: participants present means a new
                        // group, otherwise the existing group is updated.
                        if (participants != null && !participants.isEmpty()) {
                            viewModel.createGroup(buildCreateGroupJson(participants));
                        } else {
                            viewModel.updateGroup(buildEditGroupJson());
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void handleActivityResult(@NonNull ActivityResult result) {
        NewPreferenceHelper.isActivityResultPending = false;
        try {
            result.getResultCode();
        } catch (Exception ex) {
            logException(ex);
        }
    }

    /**
     * Builds the create request. For example, name " Team " with users whose ids are a and b and
     * history off gives {"name":"Team","participants":[a,b],"isHistoryEnabled":false}. An "image"
     * key is added when an upload has set imageUrl, and ids are sent in list order.
     */
    public final JSONObject buildCreateGroupJson(ArrayList<UserData> userDataList) throws Exception {
        JSONObject json = new JSONObject();
        json.put("name", groupNameInput.getText().toString().trim());
        if (!TextUtils.isEmpty(imageUrl)) {
            json.put("image", imageUrl);
        }
        JSONArray participants = new JSONArray();
        for (UserData userData : userDataList) {
            participants.put(userData.getUserId());
        }
        json.put("participants", participants);
        json.put("isHistoryEnabled", historySwitch.isChecked());
        return json;
    }

    /**
     * Builds the update request: roomId is always present, and only changed fields are added. The
     * name is added only when its trimmed form differs from the stored trimmed name, so "Team"
     * edited to "Team " sends no name. The image is added only after an upload.
     */
    public final JSONObject buildEditGroupJson() throws Exception {
        JSONObject json = new JSONObject();
        json.put("roomId", groupDetails.getRoomId());
        if (!groupDetails.getName().trim().equals(groupNameInput.getText().toString().trim())) {
            json.put("name", groupNameInput.getText().toString().trim());
        }
        if (!TextUtils.isEmpty(imageUrl)) {
            json.put("image", imageUrl);
        }

        return json;
    }

    private void setOnBackPressed() {
        // Back simply finishes without calling setResult, so a caller from launchEditGroup
        // receives a cancelled result.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                finish();
            }
        });
    }

    @Override
    public void onUploadCompleted(UploadType uploadType, List<UploadedMedia> uploadedMedia) {
        Utilities.e("onUpload", String.valueOf(uploadedMedia.size()));
        uploadSelectedImage(uploadedMedia);

    }

    @Override
    public void onCancelled() {
        try {
            // A cancelled upload re-enables save and empties the upload list so the next save
            // starts fresh. selectedImagePath is kept, so saving again repeats the upload.
            saveButton.setClickable(true);
            uploadMediaTypes.clear();
            progressDialog.setCancelled(true);
        } catch (Exception ex) {
            logException(ex);
        }
    }

    private void uploadSelectedImage(List<UploadedMedia> uploadedMedia) {
        // Reads the URLs on the io scheduler and runs the follow-up on the main thread, where the
        // dialog and views can be touched.
        Completable.fromAction(new Action() {
                    @Override
                    public void run() throws Exception {
                        // Each item's URL overwrites imageUrl, so with several items the last one
                        // wins; an empty list leaves imageUrl unchanged.
                        for (UploadedMedia _uploadedMedia : uploadedMedia) imageUrl = _uploadedMedia.getUrl();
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
                            // The dialog is dismissed before the request is sent; save stays
                            // unclickable until the view model posts a result or an error.
                            progressDialog.dismiss();
                            if (participants != null && !participants.isEmpty()) {
                                viewModel.createGroup(buildCreateGroupJson(participants));
                            } else {
                                viewModel.updateGroup(buildEditGroupJson());
                            }
                        } catch (Exception ex) {
                            logException(ex);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        progressDialog.dismiss();
                        logException(e);
                    }
                });
    }

    private void observeErrors() {
        viewModel.getErrorToast().observe(this, new Observer<Throwable>() {
            @Override
            public void onChanged(Throwable throwable) {
                // Re-enables save so the user can try again after a failed request.
                saveButton.setClickable(true);
                handleError(throwable);
            }
        });
    }

    private void observeChatPermissionError() {
        // The alert is shown whenever the view model posts to this stream; the Boolean value
        // itself is not read.
        viewModel.getGroupFailed().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean failed) {
                try {
                    LocaleHelper.showAlert(CreateGroupActivity.this, getResources().getString(StringIds.error),
                            CreateGroupActivity.this.getResources().getString(StringIds.error_chat_permission));
                } catch (Exception ex) {
                    logException(ex);
                }
            }
        });
    }

    public final void observeGroupDetailResult() {
        viewModel.getGroupDetail().observe(this, new Observer<GroupDetailResult>() {
            @Override
            public void onChanged(GroupDetailResult groupDetailResult) {
                try {
                    Intent intent = new Intent();
                    intent.putExtra("extra_group_info", groupDetailResult.getGroupDetails());
                    intent.putExtra("activity_result_request_code", resultRequestCode);
                    setResult(RESULT_OK, intent);
                    finish();
                } catch (Exception ex) {
                    logException(ex);
                }
            }
        });
    }

    public final void observeCreateGroupResult() {
        viewModel.getCreateGroupResult().observe(this, new Observer<CreateGroupResult>() {
            @Override
            public void onChanged(CreateGroupResult createGroupResult) {
                // The create flow ends by opening the dashboard. With CLEAR_TOP, if a dashboard
                // already runs in the task, the activities above it, this one included, are
                // removed.
                Intent intent = new Intent(CreateGroupActivity.this, DashboardActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
    }

    /**
     * Create-mode entry: only participants are passed, so groupDetails stays null, and no result
     * is expected.
     */
    public static void launchCreateGroup(Activity activity, ArrayList<UserData> participants) {
        Intent intent = new Intent(activity, CreateGroupActivity.class);
        intent.putParcelableArrayListExtra("extra_user_list", participants);
        activity.startActivity(intent);
    }

    /**
     * Edit-mode entry: launched through the caller's activityLauncher so that the RESULT_OK intent
     * from observeGroupDetailResult is delivered back to that caller.
     */
    public static void launchEditGroup(GroupDetailsActivity activity, GroupDetails groupDetails, int reqCode) {
        Intent intent = new Intent(activity, CreateGroupActivity.class);
        intent.putExtra("extra_group_info", groupDetails);
        intent.putExtra("activity_result_request_code", reqCode);
        activity.activityLauncher.launch(intent);
    }

    @Override
    public int getLayoutResId() {
        return LayoutIds.activity_create_group;
    }

    @Override
    public Class<GroupCreateViewModel> getViewModelClass() {
        return GroupCreateViewModel.class;
    }
}
