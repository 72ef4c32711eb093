/*
 * Screen where the signed-in user reviews and edits their profile: a header with avatar, name and
 * designation, and a RecyclerView of typed profile attributes. In onCreate it asks the view model
 * for countries and for the user profile. LiveData observers then fill the header and the shared
 * attributes list, which the adapter, the picker result handlers, the validators and the request
 * builder all read and change in place. Tapping a row opens an address, department, location,
 * user, dropdown or choice picker, and its result is written back into the matching attribute.
 * Saving first recomputes every attribute's valid flag and then checks the flags. With a newly
 * picked image it requests signed upload URLs and shows a loading dialog, and onUploadCompleted
 * adds the media ids before the update is sent; without one, the update is sent at once. A
 * successful update is stored, broadcast locally and ends the screen through closeScreen.
 */
package com.cybenex.settings.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResult;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.cybenex.base.BaseActivity;
import com.cybenex.base.BaseModel;
import com.cybenex.base.model.Department;
import com.cybenex.base.model.UserData;
import com.cybenex.content.new_models.UploadMediaType;
import com.cybenex.content.new_models.UploadedMedia;
import com.cybenex.content.views.MediaUploadItemView;
import com.cybenex.customview.UserProfileImageView;
import com.cybenex.dashboard.activities.AppContentActivity;
import com.cybenex.dragtodismiss.DragToDismissActivity;
import com.cybenex.dragtodismiss.MediaData;
import com.cybenex.hemediapicker.album.AlbumFile;
import com.cybenex.interactions.NewInteraction.activities.SearchDepartmentListActivity;
import com.cybenex.interactions.NewInteraction.activities.SearchLocationListActivity;
import com.cybenex.location.new_models.Location;
import com.cybenex.permission.activities.NotificationPermissionActivityNew;
import com.cybenex.preferences.NewPreferenceHelper;
import com.cybenex.settings.models.AddressModel;
import com.cybenex.settings.models.CountryCode;
import com.cybenex.settings.models.EditProfileAttribute;
import com.cybenex.settings.models.EditProfileRequestModel;
import com.cybenex.users.activities.UserListActivity;
import com.cybenex.users.newmodels.UserProfileAttribute;
import com.cybenex.util.Utilities;

import settings.profile.edit.ProfileAttributeAdapter;
import callbacks.ScreenCallback;
import app.helpers.AppHelper;
import app.helpers.IdRes;
import app.helpers.LayoutIds;
import res.MenuIds;
import app.helpers.StringIds;
import app.comment.LoadingDialog;
import disposables.DisposableRegistry;
import app.errors.ErrorDisplayType;
import app.errors.WrappedException;
import locale.LocaleHelper;
import helpers.ValidationUtils;
import picker.PickerHelper;
import imaging.BitmapUtils;
import ui.support.DebouncedClickListener;
import pi.SignedUrl;
import vf.SignedUrlRequest;
import app.mediapicker.MediaPicker;
import app.upload.ApiService;
import app.upload.LoadingState2;
import theme.ThemeUtils;
import media.UploadType;
import app.usergroups.ProfileViewModel;
import app.usergroups.ProfileViewModelFactory;

import androidx.core.app.NotificationManagerCompat;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.reactivex.functions.Function;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * Activity bound to ProfileViewModel. It is its own click listener for the avatar, the edit button
 * and the toolbar arrow, and the same instance is passed several times to the attribute adapter.
 * All edits stay in the attributes list until a save turns it into an EditProfileRequestModel.
 */
public class EditProfileInitialActivity extends BaseActivity<ProfileViewModel> implements View.OnClickListener, ProfileAttributeAdapter.AttributeClickListener, MediaUploadItemView.OnMediaItemListener, ScreenCallback, PickerHelper {

    public LinearLayout profilePicLayout;
    public UserProfileImageView profileImage;
    public FloatingActionButton editPicFab;
    public TextView toolbarTitle;
    public AppCompatButton startButton;
    public TextView completeProfileText;
    public RecyclerView attributesList;
    public LinearLayout topLayout;
    /**
     * Replaced by observeCountries once country codes arrive, so code that refreshes rows must go
     * through this field and not keep an older adapter.
     */
    public ProfileAttributeAdapter attributesAdapter;
    public TextView profileNameText;
    public TextView designationText;
    /**
     * Files returned by the media picker; only the first entry's path is used.
     */
    public ArrayList<AlbumFile> selectedAlbumFiles;
    /**
     * Editable attribute rows shown by the adapter. Picker results and validation change these
     * objects in place, and buildEditRequest reads them to build the update.
     */
    public ArrayList<UserProfileAttribute> attributes;
    /**
     * Clones of the attributes as last loaded from the server, refilled on each profile load.
     */
    public ArrayList<UserProfileAttribute> originalAttributes;
    /**
     * Null until the countries LiveData delivers a non-empty list; it is then passed to the
     * adapter and to the address editor.
     */
    public ArrayList<CountryCode> countryCodes;
    public UserData userData;
    /**
     * Image the avatar viewer opens: the server URL after a load, or the local path after a pick.
     * It starts empty, so tapping the avatar does nothing until one of them is set.
     */
    public String profileImageUrl = "";
    /**
     * Server image URL as loaded; a newly picked image does not change it.
     */
    public String initialImageUrl = "";
    /**
     * Local path of a freshly picked image. When it is non-empty, both save paths upload it before
     * the profile update is sent.
     */
    public String profileImagePath;
    public Toolbar toolbar;
    public ImageView toolbarNavigation;
    public NestedScrollView scrollView;
    /**
     * Screen width in density-independent pixels, used as the target width when a picked image is
     * decoded for preview.
     */
    public int screenWidthDp;
    /**
     * Last code passed to onCountryCodeChanged. Phone validation uses it, and it stays null until
     * a code is reported.
     */
    public String countryCode;
    /**
     * True when the screen was opened from the profile flow. It decides whether the toolbar arrow
     * is shown and how closeScreen ends the screen.
     */
    public boolean fromProfile;
    /**
     * Used by sendEditAction to announce a saved profile inside the app process.
     */
    public LocalBroadcastManager localBroadcastManager;
    /**
     * Created by showLoadingDialog and null before an upload gets that far, which is why
     * onCancelled checks it first.
     */
    public LoadingDialog loadingDialog;
    /**
     * Number of upload entries matched to their signed URLs. It is reset before each upload, and
     * onNext compares it with the size of uploadMediaTypes to decide when the loading dialog is
     * shown.
     */
    public int uploadedCount = 0;
    public int retryCount = 0;
    /**
     * Upload batches for the current save. saveProfileImage fills it with one entry,
     * uploadProfileMedia reads the paths of entry 0, and handleUploadedUrls attaches signed URLs
     * and media ids to the matched entry.
     */
    public ArrayList<UploadMediaType> uploadMediaTypes;
    /**
     * Media ids from completed uploads, stored as strings. buildEditRequest copies all of them
     * into every later request.
     */
    public ArrayList<String> uploadedMediaIds;
    /**
     * Registered as a field initialiser, so it exists before the activity starts, as the activity
     * result API requires. Only the address editor is launched with it.
     */
    public ActivityResultLauncher<Intent> addressResultLauncher = registerForActivityResult(
            new StartActivityForResult(),
            result -> {
               handleAddressResult(result);
            });
    /**
     * Shared by every picker: user, department, location, dropdown and choice. handlePickerResult
     * tells the results apart by the request code each picker puts back into its result data.
     */
    public ActivityResultLauncher<Intent> pickerResultLauncher = registerForActivityResult(
            new StartActivityForResult(),
            result -> {
                handlePickerResult(result);
            });

    /**
     * Opens this screen in one of two modes. From the profile flow it is started directly and
     * later ends itself. Otherwise it is started through the caller's launcher with request code
     * 103. closeScreen passes the same code to setResult after a successful edit, so the caller
     * can read IS_PROFILE_EDITED.
     */
    public static void launch(Activity context, boolean is_from_profile, ActivityResultLauncher<Intent> register_for_result) {

        if (is_from_profile) {
            Intent intent = new Intent(context, EditProfileInitialActivity.class);
            intent.putExtra("extra_is_from_profile", is_from_profile);
            context.startActivity(intent);
        } else {
            Intent intent = new Intent(context, EditProfileInitialActivity.class);
            intent.putExtra("extra_is_from_profile", is_from_profile);
            intent.putExtra("activity_result_request_code", 103);
            register_for_result.launch(intent);
        }
    }

    /**
     * Registers an enabled callback with an empty body, so a system back press is consumed and
     * does not finish the screen. In the shown code, only closeScreen finishes it.
     */
    private void setOnBackPressed() {

        // The callback is tied to this activity's lifecycle, so the dispatcher drops it when the
        // activity is destroyed.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
            }

        });
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            LocaleHelper.setLocale(this, NewPreferenceHelper.getLanguage(this));

            setOnBackPressed();

        } catch (Exception ex) {
            // A failure while setting the locale or the back handling is logged, and setup
            // continues below.
            logException(ex);
        }
        setLayoutEnabled(false);
        try {
            // Countries are requested before initViews, but the observer registered next cannot
            // fire yet, because LiveData delivers only once the activity is started. By then
            // initViews has set attributesList, which the observer needs to install its adapter.
            viewModel.loadCountries("");
            observeCountries();
            // Extras must be read before initViews, which hides the toolbar arrow when fromProfile
            // is true.
            readIntentExtras();
            initViews();
            // All observers are registered during onCreate, so the results of these loads are
            // delivered once the activity starts. This block shares one catch, so an exception in
            // any step skips every step after it.
            viewModel.loadUserProfile();
            setupColors();
            setupPlaceholder();
            observeLoadingState();
            observeUserDataError();
            observeUserError();
            observeUserData();
            observeUserProfile();


        } catch (Exception ex) {
            logException(ex);
        }

    }

    /**
     * Creates the shared lists, measures the screen, binds views and click listeners, and installs
     * the first adapter. countryCodes is still null at this point; observeCountries replaces the
     * adapter once codes arrive.
     */
    public void initViews() throws Exception {
        uploadMediaTypes = new ArrayList<>();
        uploadedMediaIds = new ArrayList<>();
        attributes = new ArrayList<>();
        originalAttributes = new ArrayList<>();
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);

        float scalingFactor = getResources().getDisplayMetrics().density;
        // Example: a screen 1080 px wide at density 2.75 gives 1080 / 2.75 = 392.7, which rounds
        // to 393.
        screenWidthDp = Math.round(displayMetrics.widthPixels / scalingFactor);

        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        toolbar = findViewById(IdRes.toolbar);
        toolbarTitle = findViewById(IdRes.tvToolbarTitle);
        toolbarNavigation = findViewById(IdRes.ivToolbarNavigation);
        scrollView = findViewById(IdRes.nestedScrollView);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        getSupportActionBar().hide();


        profilePicLayout = findViewById(IdRes.llProfilePic);
        profileImage = findViewById(IdRes.ivProfileImage);
        // The avatar, the edit button and the toolbar arrow all go to onClick, each through a
        // debouncing wrapper.
        profileImage.setOnClickListener(new DebouncedClickListener(this));
        profileNameText = findViewById(IdRes.tvProfileName);
        designationText = findViewById(IdRes.tvProfileDesignation);
        editPicFab = findViewById(IdRes.fabEditProfilePic);
        startButton = findViewById(IdRes.btnStart);
        topLayout = findViewById(IdRes.llTop);
        completeProfileText = findViewById(IdRes.tvCompleteYourProfile);
        editPicFab.setOnClickListener(new DebouncedClickListener(this));
        toolbarTitle = findViewById(IdRes.tvToolbarTitle);
        toolbarNavigation.setOnClickListener(new DebouncedClickListener(this));
        startButton.setOnClickListener(new DebouncedClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Valid flags must be recomputed before validateAttributes reads them. An invalid
                // form saves nothing, and the first bad row is scrolled into view.
                updateAttributeValidity();
                boolean isValid = validateAttributes();
                if (isValid) {
                    // With a picked image, the update waits for the upload to finish. Without one,
                    // the update is sent at once, or, if there are no attributes at all, the
                    // screen closes without reporting an edit.
                    if (profileImagePath != null && !profileImagePath.isEmpty()) {
                        try {
                            saveProfileImage();
                        } catch (Exception e) {
                            logException(e);
                        }

                    } else {
                        if (attributes != null && !attributes.isEmpty()) {
                            viewModel.updateProfile(buildEditRequest());
                        } else {
                            closeScreen(false);
                        }
                    }
                }


            }
        }));

        // In the profile flow the toolbar arrow is hidden.
        if (fromProfile) {
            toolbarNavigation.setVisibility(View.GONE);
        }
        attributesList = findViewById(IdRes.rvEditProfile);

        attributesList.setLayoutManager(new LinearLayoutManager(this));
        // The adapter gets the shared attributes list, still empty here, and countryCodes, still
        // null here.
        attributesAdapter = new ProfileAttributeAdapter(attributes, this, this, viewModel, this, this, countryCodes);
        attributesList.setAdapter(attributesAdapter);
        attributesAdapter.notifyDataSetChanged();

        ((TextView) findViewById(IdRes.tvTryAgain)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRetry();
            }
        });
    }

    /**
     * Reads extra_is_from_profile; if the extra is absent, fromProfile stays false.
     */
    private void readIntentExtras() {
        if (getIntent() != null && getIntent().getExtras() != null) {
            if (getIntent().getExtras().containsKey("extra_is_from_profile")) {
                fromProfile = getIntent().getExtras().getBoolean("extra_is_from_profile");
            }

        }
    }

    @Override
    public int getLayoutResId() {
        return LayoutIds.activity_initial_edit_profile;
    }

    @Override
    public void refreshData() {
        // no-op
    }

    @Override
    public void reconnectData() {
        // no-op
    }

    /**
     * Stores the reported code; updateAttributeValidity passes it to phone validation.
     */
    @Override
    public void onCountryCodeChanged(final String countryCode) {
        this.countryCode = countryCode;
    }

    @Override
    public Class<ProfileViewModel> getViewModelClass() {
        return ProfileViewModel.class;
    }

    @Override
    public ViewModelProvider.Factory getViewModelFactory() {
        // The factory receives the application, this activity and the launch extras.
        return new ProfileViewModelFactory(getApplication(), this, getIntent().getExtras());
    }

    public void setupPlaceholder() {
        // no-op
    }

    /**
     * Marks the loading dialog as cancelled, if one exists, then closes without reporting an edit.
     */
    @Override
    public void onCancelled() {
        if (loadingDialog != null) {
            loadingDialog.setCancelled(true);
        }
        closeScreen(false);
    }

    /**
     * Each returned media id is appended as a string to uploadedMediaIds, and then the update
     * request, which now carries those ids, is sent. An exception anywhere in this block is logged
     * and the update is not sent.
     */
    @Override
    public void onUploadCompleted(UploadType uploadType, List<UploadedMedia> uploadedMediaList) {
        try {
            loadingDialog.dismiss();

            loadingDialog.dismiss();
            for (UploadedMedia uploadedMedia : uploadedMediaList) {
                uploadedMediaIds.add(String.valueOf(uploadedMedia.getMediaId()));
            }
            viewModel.updateProfile(buildEditRequest());
        } catch (Exception e) {
            logException(e);
        }

    }

    /**
     * Scrolls the outer NestedScrollView so the given child row comes to the top. The target
     * offset is the list's y inside the scroll content plus the row's y inside the list; for
     * example, a list at 400 and a row at 250 give 650. If there is no child view at that index,
     * the exception is logged and the scroll position stays as it was.
     */
    public final void scrollToAttribute(int position) {
        try {

            float rowOffset = attributesList.getY() + attributesList.getChildAt(position).getY();


            scrollView.smoothScrollTo(0, (int) rowOffset);
        } catch (Exception e) {
            logException(e);
        }
    }

    /**
     * Method is used to open activity based on attribute type
     */
    @Override
    public void onAttributeClick(UserProfileAttribute attribute, int position) {
        if (attribute != null) {
            if (!TextUtils.isEmpty(attribute.getType())) {
                switch (attribute.getType()) {
                    // Address rows open the address editor with the country list and the
                    // attribute. An existing value is turned into an AddressModel by converting it
                    // to a Gson JSON tree, so that value must serialise as a JSON object. The
                    // result comes back through handleAddressResult.
                    case "ADDRESS":
                        if (!TextUtils.isEmpty(attribute.getKey())) {
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("extra_country_list", countryCodes);
                            bundle.putParcelable("extra_user_address_attribute", attribute);

                            if (attribute.getValue() != null) {
                                AddressModel addressModel = Utilities.getAddressModel((new com.google.gson.Gson().toJsonTree(attribute.getValue()).getAsJsonObject()));

                                bundle.putParcelable("extra_user_address_model", addressModel);

                            }
                            Intent intent = new Intent(EditProfileInitialActivity.this, AppContentActivity.class);
                            intent.putExtra("type_to_open_screen", AppContentActivity.ScreenType.EDIT_ADDRESS);
                            intent.putExtras(bundle);
                            addressResultLauncher.launch(intent);

                        }
                        break;

                    case "DROPDOWN":
                        if (!TextUtils.isEmpty(attribute.getKey())) {
                            Department department = null;
                            Location location = null;

                            // For department and location rows, the loop keeps the last option
                            // marked selected, and the picker opens with that one preselected; if
                            // none is selected, the plain launch is used. Codes 304 and 303 come
                            // back in the result and choose the branch in handlePickerResult.
                            if (attribute.getKey().equalsIgnoreCase("department")) {
                                if (attribute.getOptions() != null && !attribute.getOptions().isEmpty()) {
                                    for (UserProfileAttribute childAttribute : attribute.getOptions()) {
                                        if (childAttribute.isSelected()) {
                                            department = new Department();
                                            department.setId(childAttribute.getValueId());
                                            department.setSelected(true);
                                            if (!TextUtils.isEmpty(childAttribute.getLabel())) {
                                                department.setName(childAttribute.getLabel());
                                            }
                                        }
                                    }
                                }
                                if (department != null) {
                                    SearchDepartmentListActivity.launchWithSelection(this, SearchDepartmentListActivity.DisplayMode.PICK_SINGLE, attribute.getId(), department, attribute.getHint(), 304, pickerResultLauncher);
                                } else {
                                    SearchDepartmentListActivity.launch(this, SearchDepartmentListActivity.DisplayMode.PICK_SINGLE, attribute.getId(), attribute.getHint(), 304, pickerResultLauncher);
                                }
                            } else if (attribute.getKey().equalsIgnoreCase("location")) {
                                if (attribute.getOptions() != null && !attribute.getOptions().isEmpty()) {
                                    for (UserProfileAttribute childAttribute : attribute.getOptions()) {

                                        if (childAttribute.isSelected()) {
                                            location = new Location();
                                            location.setId(childAttribute.getValueId());
                                            location.setSelected(true);
                                            if (!TextUtils.isEmpty(childAttribute.getLabel())) {
                                                location.setName(childAttribute.getLabel());
                                            }
                                        }
                                    }
                                }
                                if (location != null) {
                                    SearchLocationListActivity.launchWithSelection(this, SearchLocationListActivity.DisplayMode.PICK_SINGLE, attribute.getId(), location, attribute.getHint(), 303, pickerResultLauncher);
                                } else {
                                    SearchLocationListActivity.launch(this, SearchLocationListActivity.DisplayMode.PICK_SINGLE, attribute.getHint(), attribute.getId(), 303, pickerResultLauncher);
                                }
                            } else if (AppHelper.isReportRole(attribute.getKey())) {
                                ArrayList<UserData> userDataList = new ArrayList<>();
                                if (attribute.getUser() != null) {
                                    userDataList.add(attribute.getUser());
                                }
                                Bundle bundle = new Bundle();
                                bundle.putString("extra_action", UserListActivity.ListMode.PICK.name());
                                bundle.putString("extra_label", getString(StringIds.pick_user));
                                bundle.putString("extra_hint_text", attribute.getHint());
                                bundle.putInt("extra_max_users", 1);
                                bundle.putInt("CONTENT_TYPE", 22);
                                bundle.putParcelableArrayList("extra_user_list", userDataList);
                                UserListActivity.launchForResult(this, bundle, 302, pickerResultLauncher);
                            } else {
                                // Any other dropdown key opens the generic single-choice selector.
                                DropDownSelectorActivity.launch(this, attribute, attribute.getLabel(), attribute.getHint(), pickerResultLauncher);
                            }

                        }
                        break;
                    case "CHOICE":
                        if (!TextUtils.isEmpty(attribute.getKey())) {
                            // The usergroup key has its own list screen; every other choice
                            // attribute opens the generic choice selector. A null attribute, or
                            // one with an empty type or an empty key, ignores the click, as does
                            // any type not listed here.
                            if (attribute.getKey().equalsIgnoreCase("usergroup")) {
                                UserGroupListActivity.launchForResult(this, attribute, attribute.getLabel(), attribute.getHint(), pickerResultLauncher);
                            } else {
                                ChoiceSelectorActivity.launch(this, attribute, attribute.getLabel(), attribute.getHint(), pickerResultLauncher);

                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Returns true only while a profile is held, whether it was loaded or rebuilt from
     * preferences.
     */
    @Override
    public boolean shouldShowToast() {
        return userData != null;
    }

    @Override
    public void onClick(View v) {
        // The picker callback keeps only the first file. Its path becomes profileImagePath, so the
        // next save uploads it, and profileImageUrl, so an avatar tap shows the local file. An
        // empty or null result leaves the previous pick as it was.
        if (v == editPicFab) {
            MediaPicker.pickImagesWithOptions(this, false, true,
                    false, false, ThemeUtils.getPrimaryColor(EditProfileInitialActivity.this), new MediaPicker.PickCallback() {
                        @Override
                        public void onResult(MediaPicker.MediaType type, ArrayList files) {
                            selectedAlbumFiles = new ArrayList<>();
                            selectedAlbumFiles = files;
                            if (selectedAlbumFiles != null && selectedAlbumFiles.size() > 0) {
                                profileImagePath = selectedAlbumFiles.get(0).getPath();
                                // The preview is decoded at screenWidthDp wide and at the avatar's
                                // current height, so that a large photo is not loaded at full
                                // size.
                                Bitmap bitmap = BitmapUtils.decodeSampled(profileImagePath, screenWidthDp, profileImage.getHeight());
                                profileImage.setImageBitmap(bitmap);
                                profileImageUrl = profileImagePath;
                            }
                        }

                        @Override
                        public void onError(String msg) {

                        }
                    });
        }
        if (v == profileImage) {
            if (profileImageUrl != null && profileImageUrl.length() > 0) {

                if (!TextUtils.isEmpty(profileImageUrl) && !profileImageUrl.contains("http") && !profileImageUrl.contains("https")) {
                    try {
                        String fileUri = Uri.fromFile(new File(profileImageUrl)).toString();

                        openImageViewer(fileUri);
                    } catch (Exception e) {
                        logException(e);
                    }
                } else {
                    try {

                        openImageViewer(profileImageUrl);
                    } catch (Exception e) {
                        logException(e);
                    }
                }
            }
        }
        if (v == toolbarNavigation) {
            getOnBackPressedDispatcher().onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The done item is added only once a profile with attributes is held. observeUserProfile
        // and observeUserDataError call invalidateOptionsMenu, so this method runs again after
        // loading.
        if (userData != null && attributes != null && !attributes.isEmpty()) {
            getMenuInflater().inflate(MenuIds.menu_done, menu);
            MenuItem menuItem = menu.findItem(IdRes.action_done);
            String title = menuItem.getTitle().toString();
            if (title != null) {
                SpannableString s = new SpannableString(title);
                // The span covers the whole title, which recolours it to the toolbar's foreground
                // colour.
                s.setSpan(new ForegroundColorSpan(getToolbarForegroundColor()), 0, s.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                menuItem.setTitle(s);
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        int id = item.getItemId();

        // Same save path as the start button, with two differences: an invalid form also shows a
        // toast, and the update is sent even when there are no attributes.
        if (id == IdRes.action_done) {
            updateAttributeValidity();
            boolean isValid = validateAttributes();
            if (isValid) {
                if (profileImagePath != null && !profileImagePath.isEmpty()) {
                    try {
                        saveProfileImage();
                    } catch (Exception e) {
                        logException(e);
                    }

                } else {
                    viewModel.updateProfile(buildEditRequest());
                }
            } else {
                Toast.makeText(EditProfileInitialActivity.this, getString(StringIds.enter_correct_info), Toast.LENGTH_SHORT).show();
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onScreenAction(int action) {
        // Only action code 6 raises the global preference and profile change flags.
        if (action == 6) {
            markPreferencesChanged();
        }
    }

    @Override
    public void onStateChanged(boolean state) {
    }

    /**
     * Fires after a successful update. The new user is stored in preferences and held, broadcast
     * locally with action 108, and then the screen closes, reporting an edit.
     */
    private void observeUserData() {
        viewModel.getUserDataLiveData().observe(this, new Observer<UserData>() {
            @Override
            public void onChanged(UserData userData) {
                try {
                    NewPreferenceHelper.saveUserData(EditProfileInitialActivity.this, userData);
                    EditProfileInitialActivity.this.userData = userData;
                    sendEditAction(userData, 108);
                    closeScreen(true);

                } catch (Exception e) {
                    logException(e);
                }
            }
        });
    }

    /**
     * When a non-empty country list arrives, it is copied, and a new adapter is built and
     * installed, because the codes are passed only through the adapter's constructor. An empty
     * list leaves countryCodes as it was.
     */
    private void observeCountries() {
        viewModel.getCountriesLiveData().observe(this, new Observer<List<CountryCode>>() {
            @Override
            public void onChanged(List<CountryCode> countries) {
                try {
                    if (countries.size() > 0) {
                        countryCodes = new ArrayList<>();
                        countryCodes.addAll(countries);
                        attributesAdapter = new ProfileAttributeAdapter(attributes, EditProfileInitialActivity.this, EditProfileInitialActivity.this, viewModel, EditProfileInitialActivity.this, EditProfileInitialActivity.this, countryCodes);
                        attributesList.setAdapter(attributesAdapter);
                        attributesAdapter.notifyDataSetChanged();
                    }

                } catch (Exception ex) {
                    logException(ex);
                }
            }
        });
    }

    /**
     * Sets both static change flags on the preference helper. A non-OK picker result resets
     * preferencesChanged in handlePickerResult.
     */
    private void markPreferencesChanged() {
        NewPreferenceHelper.preferencesChanged = true;
        NewPreferenceHelper.profileChanged = true;
    }

    /**
     * Handles the loaded profile: stores clones of its attributes in originalAttributes, fills in
     * missing name or designation fields from the user stored in preferences, then fills the
     * header and the list and rebuilds the menu. A null user is ignored.
     */
    private void observeUserProfile() {
        viewModel.getUpdatedUser().observe(this, new Observer<UserData>() {
            @Override
            public void onChanged(UserData user) {
                if (user != null) {
                    try {
                        userData = user;
                        if (userData.getProfileAttributes() != null && !userData.getProfileAttributes().isEmpty()) {
                            originalAttributes.clear();
                            for (UserProfileAttribute attribute : userData.getProfileAttributes()) {
                                try {
                                    // A clone that throws is logged and skipped, so the stored
                                    // clones can be fewer than the server's attributes.
                                    originalAttributes.add((UserProfileAttribute) attribute.clone());
                                } catch (CloneNotSupportedException e) {
                                    logException(e);
                                }
                            }
                        }
                        // A blank first name replaces both names with the stored ones, even when a
                        // last name was present.
                        if (TextUtils.isEmpty(userData.getFirstName())) {
                            UserData localUserData = NewPreferenceHelper.getUserData(EditProfileInitialActivity.this);
                            if (localUserData != null) {
                                userData.setFirstName(localUserData.getFirstName());
                                userData.setLastName(localUserData.getLastName());
                            }
                        }
                        if (TextUtils.isEmpty(userData.getDesignation())) {
                            UserData localUserData = NewPreferenceHelper.getUserData(EditProfileInitialActivity.this);
                            if (localUserData != null) {
                                userData.setDesignation(localUserData.getDesignation());
                            }
                        }
                        populateProfile();
                        invalidateOptionsMenu();
                    } catch (Exception e) {
                        logException(e);
                    }
                }
            }
        });
    }

    /**
     * Any error event closes the screen without reporting an edit.
     */
    private void observeUserError() {
        viewModel.getErrorEvent().observe(this, new Observer<Throwable>() {
            @Override
            public void onChanged(Throwable throwable) {
                closeScreen(false);
            }
        });
    }

    /**
     * Used when the profile cannot be loaded. If nothing is held yet, a UserData with only id,
     * names, designation and email is built from preferences so the header can still show. It has
     * no attributes, so the list stays empty and no done item is added. Once a profile is held,
     * errors on this stream are ignored.
     */
    private void observeUserDataError() {
        viewModel.getErrorState().observe(this, new Observer<Throwable>() {
            @Override
            public void onChanged(Throwable throwable) {
                try {

                    if (userData == null) {
                        UserData localUserData = NewPreferenceHelper.getUserData(EditProfileInitialActivity.this);
                        if (localUserData != null) {
                            userData = new UserData();
                            userData.setId(localUserData.getId());
                            userData.setFirstName(localUserData.getFirstName());
                            userData.setLastName(localUserData.getLastName());
                            userData.setDesignation(localUserData.getDesignation());
                            userData.setEmail(localUserData.getEmail());
                        }
                        populateProfile();
                        invalidateOptionsMenu();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * LOADING shows the base loader and LOADING_COMPLETED hides it; other states are ignored.
     */
    private void observeLoadingState() {
        viewModel.getLoadingState().observe(this, new Observer<LoadingState2>() {
            @Override
            public void onChanged(LoadingState2 loadingState) {
                if (loadingState != null) {
                    switch (loadingState) {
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
            }
        });


    }

    /**
     * The toolbar and the edit button's tint share the toolbar background colour; the start button
     * takes the theme's button colours.
     */
    private void setupColors() throws Exception {

        toolbar.setBackgroundColor(getToolbarBackgroundColor());
        editPicFab.setBackgroundTintList(ColorStateList.valueOf(getToolbarBackgroundColor()));
        ThemeUtils.applyButtonStyle(startButton, ThemeUtils.getButtonColor(this), ThemeUtils.getButtonTextColor(this));


    }

    /**
     * Builds the update from the user id, every uploaded media id and the attribute values. The
     * user id comes from the held profile, or from preferences when no profile is held. Each
     * attribute adds entries according to the type of its value, as the branches below show.
     */
    private EditProfileRequestModel buildEditRequest() {
        EditProfileRequestModel requestModel = new EditProfileRequestModel();
        if (userData == null) {
            requestModel.setUserId(NewPreferenceHelper.getUserId());
        } else {
            requestModel.setUserId(userData.getId());
        }

        if (uploadedMediaIds != null && !uploadedMediaIds.isEmpty()) {
            for (String mediaId : uploadedMediaIds) {
                requestModel.addMediaId(mediaId);
            }
        }

        ArrayList<EditProfileAttribute> dataList = new ArrayList<>();
        try {

            for (int i = 0; i < attributes.size(); i++) {
                // A list value gives one entry per element, with the same id and key; for example,
                // [3, 7] gives two entries with values 3 and 7. An empty list gives none.
                if (attributes.get(i).getValue() instanceof List) {
                    if (!((List) attributes.get(i).getValue()).isEmpty()) {
                        for (int j = 0; j < ((List) attributes.get(i).getValue()).size(); j++) {
                            EditProfileAttribute editProfileAttribute = new EditProfileAttribute();
                            editProfileAttribute.setId(attributes.get(i).getId());
                            editProfileAttribute.setKey(attributes.get(i).getKey());
                            editProfileAttribute.setValue(((List) attributes.get(i).getValue()).get(j));
                            dataList.add(editProfileAttribute);
                        }

                    }
                } else if (attributes.get(i).getValue() instanceof String || attributes.get(i).getValue() instanceof Integer || (AppHelper.isReportRole(attributes.get(i).getKey()) && attributes.get(i).getValue() == null)) {
                    EditProfileAttribute editProfileAttribute = new EditProfileAttribute();
                    editProfileAttribute.setId(attributes.get(i).getId());
                    editProfileAttribute.setKey(attributes.get(i).getKey());
                    editProfileAttribute.setValue(attributes.get(i).getValue());
                    editProfileAttribute.setNotApplicable(attributes.get(i).isNotApplicable());
                    dataList.add(editProfileAttribute);
                } else if (attributes.get(i).getValue() != null && attributes.get(i).getUser() != null) {
                    EditProfileAttribute editProfileAttribute = new EditProfileAttribute();
                    editProfileAttribute.setId(attributes.get(i).getId());
                    editProfileAttribute.setKey(attributes.get(i).getKey());
                    editProfileAttribute.setValue(attributes.get(i).getUser().getId());

                    dataList.add(editProfileAttribute);
                } else {
                    // An optional attribute with a null value sends an explicit null so that it is
                    // cleared. A required one with null, or any other value type without a user,
                    // adds nothing.
                    if (!attributes.get(i).isRequired() && attributes.get(i).getValue() == null) {
                        EditProfileAttribute editProfileAttribute = new EditProfileAttribute();
                        editProfileAttribute.setId(attributes.get(i).getId());
                        editProfileAttribute.setKey(attributes.get(i).getKey());
                        editProfileAttribute.setValue(null);
                        dataList.add(editProfileAttribute);
                    }
                }
            }

        } catch (Exception e) {
            logException(e);
        }
        // Attributes are set only when at least one entry was built. An exception in the loop
        // keeps the entries built before it.
        if (dataList.size() > 0) {
            requestModel.setAttributes(dataList);
        }
        return requestModel;
    }


    /**
     * Hides the empty state and requests the profile again; the result arrives through the same
     * observers.
     */
    @Override
    public void onRetry() {
        try {
            hideEmptyState();
            viewModel.loadUserProfile();
        } catch (final Exception ex) {
            logException(ex);
        }
    }

    /**
     * In the profile flow the screen always finishes. Before that, it opens the notification
     * permission screen if notifications are off; otherwise it opens the notification
     * configuration screen when the preference flag asks for it. Outside that flow, an edit
     * returns result code 103 with IS_PROFILE_EDITED set to true. Without an edit, the screen
     * finishes with no result set, which the caller sees as cancelled.
     */
    private void closeScreen(boolean isProfileEdited) {
        if (fromProfile) {
            if (!NotificationManagerCompat.from(this).areNotificationsEnabled()) {
                startActivity(new Intent(this, NotificationPermissionActivityNew.class));
            } else if (NewPreferenceHelper.openNotificationConfiguration) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("extra_is_from_flow", true);
                AppContentActivity.launch(this, AppContentActivity.ScreenType.NOTIFICATION_CONFIGURATION, bundle);
            }
            finish();
        } else if (isProfileEdited) {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("IS_PROFILE_EDITED", isProfileEdited);
            setResult(103, returnIntent);
            finish();


        } else {
            finish();
        }
    }

    /**
     * Sends a local broadcast, named extra_user_edit_action, carrying the user, the edited flag
     * and the action code. Failures are logged.
     */
    private void sendEditAction(UserData user, int action) {
        try {
            Intent intent = new Intent("extra_user_edit_action");
            intent.putExtra("extra_user", user);
            intent.putExtra("IS_PROFILE_EDITED", true);
            intent.putExtra("extra_user_edit_action", action);

            localBroadcastManager.sendBroadcast(intent);
        } catch (final Exception ex) {
            logException(ex);
        }
    }

    /**
     * Fills the header from userData and, when the profile has attributes, refills the shared list
     * in place, so the field keeps the same instance that was given to the adapter. Nothing
     * happens when userData is null.
     */
    private void populateProfile() {
        try {
            if (userData != null) {
                profilePicLayout.setVisibility(View.VISIBLE);
                // Both image URL fields are set only when the profile has an image. The shown name
                // is the first name plus the last name, or the first name alone. With an image but
                // no first name, the avatar gets a single space as its name.
                if (!TextUtils.isEmpty(userData.getProfileImageUrl())) {
                    String imageUrl = userData.getProfileImageUrl();
                    profileImageUrl = imageUrl;
                    initialImageUrl = imageUrl;
                    if (!TextUtils.isEmpty(userData.getFirstName())) {
                        if (!TextUtils.isEmpty(userData.getLastName())) {
                            profileNameText.setVisibility(View.VISIBLE);
                            profileNameText.setText(Utilities.getUserName(userData.getFirstName(), userData.getLastName()));
                            profileImage.setContentDescription(getString(StringIds.image_for) + Utilities.getUserName(userData.getFirstName(), userData.getLastName()));
                            profileImage.setUserImage(Utilities.getName(userData.getFirstName(), userData.getLastName()), imageUrl);
                        } else {
                            profileNameText.setVisibility(View.VISIBLE);
                            profileNameText.setText(Utilities.getUserName(userData.getFirstName(), ""));
                            profileImage.setContentDescription(getString(StringIds.image_for) + Utilities.getUserName(userData.getFirstName(), ""));
                            profileImage.setUserImage(Utilities.getName(userData.getFirstName(), ""), imageUrl);
                        }
                    } else {
                        if (!TextUtils.isEmpty(imageUrl)) {
                            profileImage.setUserImage(" ", imageUrl);
                        }
                    }

                } else {
                    if (!TextUtils.isEmpty(userData.getFirstName())) {
                        if (!TextUtils.isEmpty(userData.getLastName())) {
                            profileNameText.setVisibility(View.VISIBLE);
                            profileNameText.setText(Utilities.getUserName(userData.getFirstName(), userData.getLastName()));
                            profileImage.setContentDescription(getString(StringIds.image_for) + Utilities.getUserName(userData.getFirstName(), userData.getLastName()));
                            profileImage.setUserImage(Utilities.getName(userData.getFirstName(), userData.getLastName()), "");
                        } else {
                            profileImage.setContentDescription(getString(StringIds.image_for) + Utilities.getUserName(userData.getFirstName(), ""));
                            profileImage.setUserImage(Utilities.getName(userData.getFirstName(), ""), "");
                            profileNameText.setVisibility(View.VISIBLE);
                            profileNameText.setText(Utilities.getUserName(userData.getFirstName(), ""));
                        }

                    }
                    // With no image and both names empty, the name text is hidden.
                    if (TextUtils.isEmpty(userData.getFirstName()) && TextUtils.isEmpty(userData.getLastName())) {
                        profileNameText.setVisibility(View.GONE);
                    }
                }

                // The designation is shown only when it is non-empty.
                if (!TextUtils.isEmpty(userData.getDesignation())) {
                    designationText.setVisibility(View.VISIBLE);
                    designationText.setText(userData.getDesignation());
                } else {
                    designationText.setVisibility(View.GONE);
                }

                if (userData.getProfileAttributes() != null && !userData.getProfileAttributes().isEmpty()) {
                    // Attached rows are removed before the list is refilled and the adapter is
                    // notified of the change.
                    attributesList.getLayoutManager().removeAllViews();
                    attributes.clear();
                    attributes.addAll(userData.getProfileAttributes());
                    attributesAdapter.notifyDataSetChanged();
                }

            }


        } catch (Exception ex) {
            logException(ex);
        }
    }

    /**
     * Builds exactly one upload entry holding the single picked path, replacing any earlier entry
     * and its count, because uploadProfileMedia reads only index 0. The profile update waits for
     * onUploadCompleted.
     */
    private void saveProfileImage() throws Exception {
        // uploadMediaTypes is created in initViews; these checks only matter if this method runs
        // before that.
        if (uploadMediaTypes != null) {
            uploadMediaTypes.clear();
        }
        uploadedCount = 0;

        UploadMediaType uploadMediaType = new UploadMediaType(UploadType.USER, getString(StringIds.media));

        ArrayList<String> selectedImageList = new ArrayList<>();
        selectedImageList.add(profileImagePath);

        if (uploadMediaTypes != null) {
            if (!selectedImageList.isEmpty()) {

                uploadMediaType.setFilePaths(selectedImageList);
                uploadMediaTypes.add(uploadMediaType);

                uploadProfileMedia("");
            }
        }
    }

    /**
     * Reads the flags set by updateAttributeValidity, so it must run after it. It returns false at
     * the first invalid row and posts a scroll to that row on the list's message queue. Null rows
     * are skipped, an empty or null list passes, and any exception makes the form invalid.
     */
    private boolean validateAttributes() {
        try {

            if (attributes != null && !attributes.isEmpty()) {
                for (int i = 0; i < attributes.size(); i++) {
                    if (attributes.get(i) != null) {
                        if (!attributes.get(i).isValid()) {
                            if (attributesList != null) {
                                try {
                                    final int position = i;
                                    attributesList.post(() -> scrollToAttribute(position));
                                } catch (final Exception ex) {
                                    logException(ex);
                                }

                            }
                            return false;
                        }
                    }
                }
            }
            return true;
        } catch (final Exception ex) {
            logException(ex);
        }
        return false;
    }

    /**
     * Marks every attribute valid or invalid depending on its type, key, value and whether it is required.
     */
    private void updateAttributeValidity() {
        try {
            if (attributes != null && !attributes.isEmpty()) {
                for (int i = 0; i < attributes.size(); i++) {
                    UserProfileAttribute attribute = attributes.get(i);
                    if (!TextUtils.isEmpty(attribute.getType())) {
                        switch (attribute.getType()) {
                            // Each text key has its own check, applied to a non-empty value. An
                            // empty or null value is valid only when the attribute is optional;
                            // for example, an optional email with an empty value is valid, and a
                            // required one is not. A TEXT attribute with an empty key keeps its
                            // previous flag.
                            case "TEXT":
                                if (!TextUtils.isEmpty(attribute.getKey())) {
                                    switch (attribute.getKey()) {
                                        case "firstname":
                                            if (attribute.getValue() != null && !TextUtils.isEmpty(attribute.getValue().toString())) {
                                                attribute.setValid(ValidationUtils.isValidFirstName(attribute.getValue().toString()));
                                            } else {
                                                attribute.setValid(!attribute.isRequired());
                                            }
                                            break;
                                        case "lastname":
                                            if (attribute.getValue() != null && !TextUtils.isEmpty(attribute.getValue().toString())) {
                                                attribute.setValid(ValidationUtils.isValidLastName(attribute.getValue().toString()));
                                            } else {
                                                attribute.setValid(!attribute.isRequired());
                                            }
                                            break;
                                        case "email":
                                            if (attribute.getValue() != null && !TextUtils.isEmpty(attribute.getValue().toString())) {
                                                attribute.setValid(ValidationUtils.isValidEmail(attribute.getValue().toString()));
                                            } else {
                                                attribute.setValid(!attribute.isRequired());
                                            }
                                            break;
                                        case "employeeid":
                                        case "costcenter":
                                        case "preferredname":
                                        case "title":
                                        case "signupcode":
                                        case "division":
                                            if (attribute.getValue() != null && !TextUtils.isEmpty(attribute.getValue().toString())) {
                                                attribute.setValid(ValidationUtils.isValidText(attribute.getValue().toString()));
                                            } else {
                                                attribute.setValid(!attribute.isRequired());
                                            }
                                            break;
                                        default:
                                            if (attribute.getValue() != null && !TextUtils.isEmpty(attribute.getValue().toString())) {
                                                attribute.setValid(ValidationUtils.isValidText(attribute.getValue().toString()));
                                            } else {
                                                attribute.setValid(!attribute.isRequired());
                                            }
                                            break;
                                    }
                                }
                                break;
                            // Text area and date types, and a type literally named birthdate, only
                            // need to pass the generic text check.
                            case "TEXTAREA":
                            case "DATE":
                            case "birthdate":
                                if (attribute.getValue() != null && !TextUtils.isEmpty(attribute.getValue().toString())) {
                                    attribute.setValid(ValidationUtils.isValidText(attribute.getValue().toString()));
                                } else {
                                    attribute.setValid(!attribute.isRequired());
                                }
                                break;
                            // Phone numbers are checked against countryCode, the last code given
                            // to onCountryCodeChanged, which may still be null.
                            case "PHONE":
                                if (!TextUtils.isEmpty(attribute.getKey())) {
                                    if (attribute.getKey().equalsIgnoreCase("phone")) {
                                        if (attribute.getValue() != null && !TextUtils.isEmpty(attribute.getValue().toString())) {
                                            attribute.setValid(ValidationUtils.isValidPhone(getApplicationContext(), attribute.getValue().toString(), countryCode));
                                        } else {
                                            attribute.setValid(!attribute.isRequired());
                                        }
                                    } else {
                                        if (attribute.getValue() != null && !TextUtils.isEmpty(attribute.getValue().toString())) {
                                            attribute.setValid(ValidationUtils.isValidPhone(getApplicationContext(), attribute.getValue().toString(), countryCode));
                                        } else {
                                            attribute.setValid(!attribute.isRequired());
                                        }
                                    }
                                }
                                break;
                            case "RADIO":
                            case "DROPDOWN":
                                // A required single-choice row is valid if its value is an Integer
                                // other than the unset marker, if its value is backed by a user,
                                // or, for report roles, if it is marked not applicable. Optional
                                // rows are always valid.
                                if (attribute.isRequired()) {
                                    if (attribute.getValue() instanceof Integer) {
                                        // -1 means no option is chosen
                                        attribute.setValid(attribute.getValue() != Integer.valueOf(-1));
                                    } else if (attribute.getValue() != null && attribute.getUser() != null) {
                                        attribute.setValid(true);
                                    } else if (AppHelper.isReportRole(attribute.getKey())) {
                                        if (attribute.isNotApplicable()) {
                                            attribute.setValid(true);
                                            attribute.setNotApplicable(Boolean.TRUE);
                                        } else {
                                            attribute.setValid(false);
                                        }
                                    } else {
                                        attribute.setValid(false);
                                    }
                                } else {
                                    attribute.setValid(true);
                                }
                                break;
                            case "CHOICE":
                                // A required choice needs an ArrayList value with at least one
                                // item; optional choices are always valid.
                                if (attribute.isRequired()) {
                                    if (attribute.getValue() != null && attribute.getValue() instanceof ArrayList) {
                                        attribute.setValid(((ArrayList) attribute.getValue()).size() > 0);
                                    } else {
                                        attribute.setValid(false);
                                    }
                                } else {
                                    attribute.setValid(true);
                                }
                                break;
                            case "URL":
                                if (attribute.getValue() != null && !TextUtils.isEmpty(attribute.getValue().toString())) {
                                    attribute.setValid(ValidationUtils.isValidUrl(attribute.getValue().toString()));
                                } else {
                                    attribute.setValid(!attribute.isRequired());
                                }
                                break;
                            case "EMAIL":
                                if (attribute.getValue() != null && !TextUtils.isEmpty(attribute.getValue().toString())) {
                                    attribute.setValid(ValidationUtils.isValidEmail(attribute.getValue().toString()));
                                } else {
                                    attribute.setValid(!attribute.isRequired());
                                }
                                break;
                            case "BARCODE":
                                if (attribute.getValue() != null && !TextUtils.isEmpty(attribute.getValue().toString())) {
                                    attribute.setValid(ValidationUtils.isValidBarcode(attribute.getValue().toString()));
                                } else {
                                    attribute.setValid(!attribute.isRequired());
                                }
                                break;
                            // Types not listed keep whatever flag they had.
                            default:
                                break;
                        }
                    }
                    // Every row, checked or not, is refreshed with the row object as payload, so
                    // its error state can be drawn again.
                    attributesAdapter.notifyItemChanged(i, attributes.get(i));
                }
            }
        } catch (Exception e) {
            logException(e);
        }
    }

    /**
     * On RESULT_OK, finds the attribute with the returned id, stores the returned AddressModel as
     * its value and refreshes that row. Other result codes and a missing attribute extra change
     * nothing; exceptions are printed.
     */
    private void handleAddressResult(ActivityResult result) {
        if (result.getResultCode() == RESULT_OK) {
            try {

                Intent data = result.getData();
                if (data != null && data.getExtras().containsKey("extra_user_address_attribute")) {
                    UserProfileAttribute userProfileAttribute = data.getExtras().getParcelable("extra_user_address_attribute");
                    AddressModel addressModel = data.getExtras().getParcelable("extra_user_address_model");

                    for (int i = 0; i < attributes.size(); i++) {
                        if (attributes.get(i).getId() == userProfileAttribute.getId()) {
                            attributes.get(i).setValue(addressModel);
                            attributesAdapter.notifyItemChanged(i);
                            break;
                        }
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Every picker returns here. A non-OK result clears the global preferencesChanged flag and
     * nothing else, and a result with no data is ignored entirely.
     */
    private void handlePickerResult(ActivityResult result) {
        try {

            if (result.getData() != null) {
                Intent data = result.getData();
                // The request code comes from the result data and defaults to 0. A code that
                // matches no branch ends in the cancelled toast.
                int requestCode = data.getIntExtra("activity_result_request_code", 0);
                if (result.getResultCode() == RESULT_OK) {
                    switch (requestCode) {
                        // user picker
                        case 302:
                            if (result.getData() != null) {
                                // Every report-role attribute is updated from the first returned
                                // user. If that user is selected, the attribute gets one selected
                                // option labelled with the user's name, the user's id as its
                                // value, the user itself, and the not-applicable flag cleared.
                                // Otherwise its options, value, user and display value are
                                // cleared.
                                ArrayList<UserData> users = result.getData().getParcelableArrayListExtra("extra_user_list");

                                if (users != null && !users.isEmpty()) {

                                    for (int i = 0; i < attributes.size(); i++) {
                                        if (AppHelper.isReportRole(attributes.get(i).getKey())) {
                                            if (users.get(0).isSelected()) {
                                                ArrayList<UserProfileAttribute> children = new ArrayList<>();
                                                UserProfileAttribute childAttribute = new UserProfileAttribute();
                                                childAttribute.setSelected(true);
                                                childAttribute.setLabel(Utilities.getUserName(users.get(0).getFirstName(), users.get(0).getLastName()));

                                                childAttribute.setValueId(users.get(0).getId());

                                                children.add(childAttribute);
                                                if (attributes.get(i).getOptions() != null) {
                                                    attributes.get(i).getOptions().clear();
                                                }
                                                attributes.get(i).setOptions(children);
                                                attributes.get(i).setValid(true);
                                                attributes.get(i).setValue(users.get(0).getId());
                                                attributes.get(i).setUser(users.get(0));
                                                attributes.get(i).setNotApplicable(false);
                                                attributesAdapter.notifyItemChanged(i);
                                                attributesList.scrollToPosition(i);
                                            } else {
                                                attributes.get(i).setOptions(null);
                                                attributes.get(i).setValue(null);
                                                attributes.get(i).setUser(null);
                                                attributes.get(i).setDisplayValue(null);
                                                attributesAdapter.notifyItemChanged(i);
                                                attributesList.scrollToPosition(i);
                                            }
                                        }
                                    }
                                } else {
                                    // An empty or missing user list clears every report-role
                                    // attribute in the same way.
                                    for (int j = 0; j < attributes.size(); j++) {
                                        if (AppHelper.isReportRole(attributes.get(j).getKey())) {
                                            attributes.get(j).setOptions(null);
                                            attributes.get(j).setValue(null);
                                            attributes.get(j).setUser(null);
                                            attributes.get(j).setDisplayValue(null);
                                            attributesAdapter.notifyItemChanged(j);
                                            attributesList.scrollToPosition(j);
                                        }


                                    }
                                }
                            }
                            break;
                        // department picker
                        case 304:
                            if (result.getData() != null) {
                                ArrayList<Department> departments = result.getData().getParcelableArrayListExtra("extra_department_list");
                                // The attribute id comes back from the picker, defaulting to 0,
                                // and only the matching attribute changes. A selected first
                                // department becomes the only option and the value. An unselected
                                // one, or an empty list, clears the options, the value and the
                                // display value.
                                int attributeId = result.getData().getIntExtra("extra_department_selected_item_attribute_id", 0);

                                if (departments != null && !departments.isEmpty()) {

                                    for (int i = 0; i < attributes.size(); i++) {
                                        if (attributes.get(i).getId() == attributeId) {
                                            if (departments.get(0).isSelected()) {
                                                ArrayList<UserProfileAttribute> children = new ArrayList<>();
                                                UserProfileAttribute childAttribute = new UserProfileAttribute();
                                                childAttribute.setSelected(true);
                                                childAttribute.setLabel(departments.get(0).getName());
                                                childAttribute.setValueId(departments.get(0).getId());

                                                children.add(childAttribute);
                                                if (attributes.get(i).getOptions() != null) {
                                                    attributes.get(i).getOptions().clear();
                                                }
                                                attributes.get(i).setOptions(children);
                                                attributes.get(i).setValid(true);
                                                attributes.get(i).setValue(departments.get(0).getId());
                                                attributesAdapter.notifyItemChanged(i);
                                                attributesList.scrollToPosition(i);
                                            } else {
                                                attributes.get(i).setOptions(null);
                                                attributes.get(i).setValue(null);
                                                attributes.get(i).setDisplayValue(null);
                                                attributesAdapter.notifyItemChanged(i);
                                                attributesList.scrollToPosition(i);
                                            }
                                        }
                                    }
                                } else {
                                    for (int i = 0; i < attributes.size(); i++) {
                                        if (attributes.get(i).getId() == attributeId) {
                                            attributes.get(i).setOptions(null);
                                            attributes.get(i).setValue(null);
                                            attributes.get(i).setDisplayValue(null);
                                            attributesAdapter.notifyItemChanged(i);
                                            attributesList.scrollToPosition(i);
                                        }


                                    }
                                }
                            }
                            break;
                        // location picker
                        case 303:

                            if (result.getData() != null) {
                                ArrayList<Location> locations = result.getData().getParcelableArrayListExtra("extra_location_list");
                                // Same pattern as departments, except that deselecting empties the
                                // existing options list in place and keeps the display value,
                                // while an empty list sets the options to null.
                                int attributeId = result.getData().getIntExtra("extra_location_selected_item_attribute_id", 0);

                                if (locations != null && !locations.isEmpty()) {


                                    for (int i = 0; i < attributes.size(); i++) {
                                        if (attributes.get(i).getId() == attributeId) {
                                            if (locations.get(0).isSelected()) {
                                                ArrayList<UserProfileAttribute> children = new ArrayList<>();
                                                UserProfileAttribute childAttribute = new UserProfileAttribute();
                                                childAttribute.setSelected(true);
                                                childAttribute.setLabel(locations.get(0).getName());
                                                childAttribute.setValueId(locations.get(0).getId());

                                                children.add(childAttribute);
                                                if (attributes.get(i).getOptions() != null) {
                                                    attributes.get(i).getOptions().clear();
                                                }
                                                attributes.get(i).setValid(true);
                                                attributes.get(i).setOptions(children);
                                                attributes.get(i).setValue(locations.get(0).getId());
                                                attributesAdapter.notifyItemChanged(i);
                                                attributesList.scrollToPosition(i);
                                            } else {
                                                if (attributes.get(i).getOptions() != null) {
                                                    attributes.get(i).getOptions().clear();
                                                }
                                                attributes.get(i).setValue(null);
                                                attributesAdapter.notifyItemChanged(i);
                                                attributesList.scrollToPosition(i);
                                            }
                                        }
                                    }
                                } else {
                                    for (int i = 0; i < attributes.size(); i++) {
                                        if (attributes.get(i).getId() == attributeId) {
                                            attributes.get(i).setOptions(null);
                                            attributes.get(i).setValue(null);
                                            attributesAdapter.notifyItemChanged(i);
                                            attributesList.scrollToPosition(i);
                                        }


                                    }
                                }

                            }
                            break;

                        // multiple choice selector
                        case 307:
                            if (result.getData() != null) {

                                // The returned attribute replaces the local one. If it has
                                // options, its value becomes the list of selected option ids, and
                                // it is valid only when that list is non-empty; for example,
                                // options 2 and 5 selected give [2, 5]. Without options, its value
                                // and flag stay as returned.
                                UserProfileAttribute attribute = result.getData().getParcelableExtra("extra_user_profile_attribute");
                                if (attribute != null) {
                                    for (int i = 0; i < attributes.size(); i++) {
                                        if (attributes.get(i).getId() == attribute.getId()) {
                                            ArrayList<Integer> attributeIds = new ArrayList<>();
                                            if (attribute.getOptions() != null && !attribute.getOptions().isEmpty()) {
                                                for (UserProfileAttribute childAttribute : attribute.getOptions()) {
                                                    if (childAttribute.isSelected()) {
                                                        attributeIds.add(childAttribute.getValueId());
                                                    }
                                                }
                                                if (!attributeIds.isEmpty()) {
                                                    attribute.setValid(true);
                                                } else {
                                                    attribute.setValid(false);
                                                }
                                                attribute.setValue(attributeIds);
                                            }
                                            attributes.set(i, attribute);
                                            attributesAdapter.notifyItemChanged(i);
                                            attributesList.scrollToPosition(i);
                                        }
                                    }
                                }

                            }
                            break;
                        // single choice dropdown selector
                        case 306:
                            if (result.getData() != null) {

                                // The returned attribute replaces the local one. Its value becomes
                                // the id of the last selected option, and it is marked valid. With
                                // nothing selected, its value and flag stay as returned.
                                UserProfileAttribute attribute = result.getData().getParcelableExtra("extra_user_profile_attribute");
                                if (attribute != null) {
                                    for (int i = 0; i < attributes.size(); i++) {
                                        if (attributes.get(i).getId() == attribute.getId()) {
                                            if (attribute.getOptions() != null && !attribute.getOptions().isEmpty()) {
                                                for (UserProfileAttribute childAttribute : attribute.getOptions()) {
                                                    if (childAttribute.isSelected()) {
                                                        attribute.setValue(childAttribute.getValueId());
                                                        attribute.setValid(true);
                                                    }
                                                }
                                            }
                                            attributes.set(i, attribute);
                                            attributesAdapter.notifyItemChanged(i);
                                            attributesList.scrollToPosition(i);
                                        }
                                    }
                                }

                            }
                            break;
                        default:

                            Toast.makeText(this, getString(StringIds.cancelled), Toast.LENGTH_SHORT).show();

                            break;
                    }
                } else {
                    NewPreferenceHelper.preferencesChanged = false;

                }

            }
        } catch (Exception e) {
            logException(e);
        }
    }

    /**
     * Opens the full-screen viewer for one image, using the avatar as the shared view for the
     * transition. An empty path does nothing.
     */
    private void openImageViewer(String imagePath) {
        try {
            if (!TextUtils.isEmpty(imagePath)) {

                ArrayList<MediaData> mediaDataList = new ArrayList<>();
                MediaData mediaData = new MediaData();
                mediaData.setType(1);
                mediaData.setUrl(imagePath);
                mediaDataList.add(mediaData);

                DragToDismissActivity.startWithSharedView(this, mediaDataList, 1, 0, profileImage);
            }
        } catch (Exception e) {
            logException(e);
        }
    }

    /**
     * Requests signed upload URLs for the first upload entry. The caption, the entry's upload type
     * and each file's name are sent.
     */
    public void uploadProfileMedia(String caption) throws Exception {


        String[] strings = new String[uploadMediaTypes.get(0).getPaths().size()];
        for (int i = 0; i < uploadMediaTypes.get(0).getPaths().size(); i++) {

            // Only the text after the last slash is sent; for example, /storage/pics/me.jpg
            // becomes me.jpg, and a path with no slash is sent whole.
            List<String> items = Arrays.asList(uploadMediaTypes.get(0).getPaths().get(i).split("/"));
            if (items.size() > 0) {
                strings[i] = items.get(items.size() - 1);
            }
        }
        SignedUrlRequest mediaRequestBody = new SignedUrlRequest();
        mediaRequestBody.setCaption(caption);
        mediaRequestBody.setType(uploadMediaTypes.get(0).getUploadType().getValue());
        mediaRequestBody.setFileNames(Arrays.asList(strings));


        // The request runs on the io scheduler and is observed on the main thread. Its
        // subscription is added to DisposableRegistry.
        ApiService.getInstance().getSignedUrlList(mediaRequestBody)
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {

                    }
                })
                .doOnComplete(new Action() {
                    @Override
                    public void run() throws Exception {

                    }
                })
                .onErrorResumeNext(new Function<Throwable, io.reactivex.Observable<BaseModel<List<SignedUrl>>>>() {
                    @Override
                    public io.reactivex.Observable<BaseModel<List<SignedUrl>>> apply(Throwable throwable) throws Exception {

                        // Errors are wrapped with the toast display type before they reach
                        // onError, which passes them to handleError.
                        return io.reactivex.Observable.error(new WrappedException(throwable, ErrorDisplayType.ERROR_TOAST));
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.Observer<BaseModel<List<SignedUrl>>>() {
                    @Override
                    public void onSubscribe(final Disposable disposable) {

                        DisposableRegistry.add(disposable);
                    }

                    @Override
                    public void onNext(BaseModel<List<SignedUrl>> data) {
                        if (data != null) {
                            if (data.getData() != null) {
                                try {

                                    handleUploadedUrls(data.getData());

                                    // The loading dialog is shown only when every upload entry has
                                    // been matched. With the single entry built by
                                    // saveProfileImage, one match gives 1 == 1.
                                    if (uploadedCount == uploadMediaTypes.size()) {

                                        showLoadingDialog();
                                    }


                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                        e.printStackTrace();
                        handleError(e);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Creates a dialog over the current upload entries, which by now carry their signed URLs and
     * media ids, and shows it.
     */
    private void showLoadingDialog() {
        try {

            loadingDialog = new LoadingDialog(this, uploadMediaTypes);

        } catch (Exception e) {
            e.printStackTrace();
        }
        loadingDialog.show();
    }

    /**
     * Matches the returned URLs to an upload entry with as many paths as there are URLs. When the
     * match holds, that entry takes the signed URLs and media ids, uploadedCount goes up and the
     * search stops. Entries that do not match are left as they were.
     */
    private void handleUploadedUrls(List<SignedUrl> data) {
        for (int i = 0; i < uploadMediaTypes.size(); i++) {
            if (uploadMediaTypes.get(i).getPaths().size() == data.size()) {

                int validCount = 0;

                for (int j = 0; j < uploadMediaTypes.get(i).getPaths().size(); j++) {
                    String path = uploadMediaTypes.get(i).getPaths().get(j);

                    for (int k = 0; k < data.size(); k++) {

                        List<String> items = Arrays.asList(data.get(k).getFilePath().split("/"));

                        // For each path, every returned file path whose last segment appears in
                        // that path adds one. For example, the path /sdcard/me.jpg and the
                        // returned path uploads/x/me.jpg count 1 out of 1.
                        if (path.contains(items.get(items.size() - 1))) {
                            validCount++;
                        }
                    }
                }

                // The entry counts as matched only when the total of hits equals the number of
                // returned URLs.
                if (validCount == data.size()) {
                    uploadedCount++;
                    ArrayList<String> arrSignedUrl = new ArrayList<>();
                    ArrayList<String> arrMediaID = new ArrayList<>();

                    for (int j = 0; j < data.size(); j++) {
                        arrSignedUrl.add(data.get(j).getSignedUrl());
                        uploadMediaTypes.get(i).addSignedUrl(data.get(j).getSignedUrl());
                        uploadMediaTypes.get(i).addMediaId(data.get(j).getMediaId());
                    }

                    uploadMediaTypes.get(i).setSignedUrls(arrSignedUrl);

                    logErrorMessage("arrSignedUrl => " + arrSignedUrl);
                    logErrorMessage("arrMediaID => " + arrMediaID);


                    break;
                }
            }
        }

    }

    @Override
    public void onPermissionGranted(int requestCode) {
    }

    @Override
    public void setLoadingState(boolean isLoading) {
    }
}
