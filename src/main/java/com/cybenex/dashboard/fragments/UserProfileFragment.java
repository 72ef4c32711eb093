/*
 * Shows a user's profile: a collapsing header, a list of profile attributes, shortcut rows to
 * related screens, and birthday and anniversary switches on the viewer's own profile when that
 * feature is on. onCreate reads a user id or deep-link data from the arguments; onViewCreated
 * builds the views, registers LiveData observers and calls refreshProfile, and the profile
 * observer passes loaded data to bindUserData. A second ProfileViewModel sends switch updates and
 * clears canEdit while one loads, blocking back navigation and switch requests. Taps on rows,
 * attributes and menu items open other screens, the dialer, mail, chat, an image viewer, or the
 * barcode and flag dialogs.
 */
package com.cybenex.dashboard.fragments;

import app.base.BaseFragment2;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.google.android.material.appbar.AppBarLayout;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonSyntaxException;
import com.google.zxing.BarcodeFormat;
import com.cybenex.base.model.UserData;
import com.cybenex.customview.AlphabetImageView;
import com.cybenex.dashboard.activities.AppContentActivity;
import com.cybenex.dashboard.customviews.CustomProfileOptionsView;
import com.cybenex.dashboard.customviews.SwitchCustomProfileOptionsView;
import com.cybenex.dashboard.newmodels.apppermissionmodels.AppPermissions;
import com.cybenex.deeplinking.DeepLinkData;
import com.cybenex.dragtodismiss.DragToDismissActivity;
import com.cybenex.dragtodismiss.MediaData;
import com.cybenex.hechat.activities.ChatNewActivity;
import com.cybenex.hechat.new_models.Message;
import com.cybenex.preferences.NewPreferenceHelper;
import com.cybenex.settings.activities.EditProfileInitialActivity;
import com.cybenex.settings.models.EditProfileRequestModel;
import com.cybenex.users.newmodels.UserProfileAttribute;
import com.cybenex.util.Utilities;
import com.journeyapps.barcodescanner.BarcodeEncoder;

import app.chat.ChatListViewModel;
import app.comment.FlagDialog;
import flags.FlagType;
import app.utils.LinkChecker;
import locale.LocaleHelper;
import app.listeners.IndexedCallback;
import posts.PostsFragment;
import app.comment.reply.UserRecognitionsFragment;
import app.helpers.AppHelper;
import com.cybenex.R;
import theme.ThemeUtils;
import ui.support.DebouncedClickListener;
import usergroups.ProfileScreens;
import app.viewmodels.ProfileViewModel;
import app.viewmodels.ProfileViewModelFactory;

import adapters.AttributesAdapter;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.concurrent.Callable;
import androidx.core.util.Pair;

/**
 * This one instance serves every listener interface it declares: AppBarLayout offsets drive the
 * header and toolbar-title fades, and every clickable view forwards through a
 * DebouncedClickListener to onClick. The attributes adapter calls onAttributeClick,
 * IndexedCallback arrives at onItemUpdated, FlagDialog calls onFlagSubmitted, and the switch views
 * call onBirthdayChanged and onAnniversaryChanged.
 */
public class UserProfileFragment extends BaseFragment2<ProfileViewModel>
        implements AppBarLayout.OnOffsetChangedListener,
        View.OnClickListener, IndexedCallback, AttributesAdapter.Listener, FlagDialog.Listener,
        SwitchCustomProfileOptionsView.OptionChangeListener {

    public AlphabetImageView profileImage;
    public CustomProfileOptionsView postsOptions;
    public CustomProfileOptionsView recognitionsOptions;
    public CustomProfileOptionsView barcodeOptions;
    public CustomProfileOptionsView chartOptions;
    public CustomProfileOptionsView documentsOptions;
    public View rootView;
    public int contentWidth = 480;
    public int itemSize = 335;
    /**
     * True while the collapsed toolbar shows the user's name; updateToolbarTitle flips it only
     * when the 0.6 threshold is crossed, so the fade and margin change run once per crossing
     * instead of on every offset callback.
     */
    public boolean titleVisible = false;
    public ImageView backButton;
    public RecyclerView userDetailsRecycler;
    public AttributesAdapter attributesAdapter;
    /**
     * The same list instance is given to the AttributesAdapter in initViews; bindUserData clears
     * and refills it in place and then calls refresh, so assigning a new list to this field would
     * leave the adapter showing the old one.
     */
    public ArrayList<UserProfileAttribute> attributes;
    public UserData userData;
    public TextView profileName, profileDesignation, toolbarTitle;
    public Toolbar toolbar;
    public AppBarLayout appBarLayout;
    /**
     * Starts true because the header starts expanded; updateHeaderAnimation uses it so the title
     * container fades only when the 0.3 threshold is crossed.
     */
    public boolean avatarVisible = true;
    public LinearLayout titleContainer;
    /**
     * Read from the extra_user_id argument in onCreate and 0 when that argument is missing, as on
     * deep-link opens; refreshProfile sends no request for 0 unless deep-link data is present.
     */
    public int userId;
    /**
     * Set by onAttributeClick just before generateBarcode; barcodeCallable reads its value on an
     * io thread and barcodeObserver reads its label for the dialog title.
     */
    public UserProfileAttribute barcodeAttribute;
    public boolean profileEdited = false;
    /**
     * Both are set in onCreate only when the arguments hold extra_deep_link_data, and
     * refreshProfile prefers them over userId.
     */
    public boolean fromDeepLink;
    public DeepLinkData deepLinkData;
    public OnBackPressedCallback backPressedCallback;
    /**
     * A second view model, from a different package than the base fragment's ProfileViewModel
     * type, used only for birthday and anniversary updates and for the loading state that toggles
     * canEdit and the switch toggles.
     */
    public app.usergroups.ProfileViewModel profileViewModel;
    public AppCompatButton messageButton;
    public LinearLayout designationLayout;
    /**
     * Scoped to this fragment; requestRoom is called from the message button, and its rooms and
     * status LiveData are handled by observeRooms and observeChatPermission.
     */
    public ChatListViewModel chatViewModel;
    /**
     * canEdit is false while an app.usergroups.ProfileViewModel update is loading. It blocks back navigation
     * and the switch updates.
     */
    public boolean canEdit = true;
    public SwitchCustomProfileOptionsView birthdayOptions;
    public SwitchCustomProfileOptionsView anniversaryOptions;

    /**
     * Registered in a field initializer, so registration happens while the fragment is
     * constructed, before it is created, which AndroidX requires; every result goes to
     * onEditProfileResult.
     */
    public ActivityResultLauncher<Intent> editProfileLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(),
                    result -> {
                        onEditProfileResult(result);
                    }
            );

    /**
     * Builds arguments for opening a profile by id. putInt unboxes the Integer, so a null userId
     * throws NullPointerException here. onCreate takes userId from extra_user_id, and with no
     * extra_deep_link_data in the bundle the profile loads by id.
     */
    public static UserProfileFragment newInstance(Activity activity, Integer userId, boolean fromDeepLink) {
        UserProfileFragment fragment = new UserProfileFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("extra_user_id", userId);
        bundle.putBoolean("EXTRA_IS_SHOW_MESSAGE_BUTTON", true);
        bundle.putBoolean("ExtraParamsDeepLink", !fromDeepLink);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Wraps a caller-built bundle as is; onAttributeClick uses it for report-role users. onCreate
     * looks for extra_user_id and, for deep links, extra_deep_link_data together with
     * is_from_deep_link.
     */
    public static UserProfileFragment newInstanceFromBundle(Bundle bundle) {
        UserProfileFragment fragment = new UserProfileFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Stores the deep-link data with is_from_deep_link set to true and no user id, so onCreate
     * leaves userId at 0 and refreshProfile loads through the deep link's URL and extras map.
     */
    public static UserProfileFragment newInstanceFromDeepLink(DeepLinkData deepLinkData) throws Exception {
        UserProfileFragment fragment = new UserProfileFragment();

        Bundle bundle = new Bundle();
        bundle.putParcelable("extra_deep_link_data", deepLinkData);
        bundle.putBoolean("is_from_deep_link", true);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Needs the views found by initViews, so onViewCreated calls it right after. Toolbar, app bar
     * and designation backgrounds take the theme background color; name, designation and toolbar
     * title take the theme text color.
     */
    private void applyThemeColors() throws Exception {
        toolbar.setBackgroundColor(getThemeBackgroundColor());

        appBarLayout.setBackgroundColor(getThemeBackgroundColor());

        profileDesignation.setBackgroundColor(getThemeBackgroundColor());

        profileName.setTextColor(getThemeTextColor());
        profileDesignation.setTextColor(getThemeTextColor());

        toolbarTitle.setTextColor(getThemeTextColor());

        // Back button tint
        Drawable drawable = DrawableCompat.wrap(backButton.getDrawable());
        // mutate gives the wrapped drawable its own state, so the tint does not spread to other
        // views sharing the same back-icon drawable from resources.
        DrawableCompat.setTint(drawable.mutate(), getThemeTextColor());
        backButton.setImageDrawable(drawable);
    }

    /**
     * Finds and wires every view the other methods use and creates profileViewModel and
     * chatViewModel, so it must run before applyThemeColors and the observe methods. The
     * attributes list is created first because the adapter keeps that instance. The app bar and
     * avatar start hidden and are shown only by observeUserData once a profile with attributes
     * arrives.
     */
    private void initViews() throws Exception {

        attributes = new ArrayList<>();

        toolbar = rootView.findViewById(R.id.toolbar);
        messageButton = rootView.findViewById(R.id.btnMessage);
        designationLayout = rootView.findViewById(R.id.llDesignation);
        ThemeUtils.applyToolbarStyle(getActivity(), toolbar);
        toolbarTitle = rootView.findViewById(R.id.tvToolbarTitle);
        titleContainer = rootView.findViewById(R.id.ll_title_container);
        appBarLayout = rootView.findViewById(R.id.appbar_layout);
        backButton = rootView.findViewById(R.id.ivNavigationBack);
        appBarLayout.addOnOffsetChangedListener(this);
        appBarLayout.setEnabled(true);
        appBarLayout.setActivated(true);
        appBarLayout.setVisibility(View.GONE);
        designationLayout.setBackgroundColor(getThemeBackgroundColor());

        profileImage = rootView.findViewById(R.id.ivProfileImage);
        profileImage.setOval(true);
        // bringToFront moves the avatar to the top of its parent's drawing order; the layout
        // request on the parent that follows makes the reordering take effect.
        profileImage.bringToFront();
        ((View) profileImage.getParent()).requestLayout();
        profileImage.setOnClickListener(new DebouncedClickListener(this));
        profileImage.setVisibility(View.GONE);

        userDetailsRecycler = rootView.findViewById(R.id.rvUserDetails);
        userDetailsRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        attributesAdapter = new AttributesAdapter(attributes, getActivity(), this);
        userDetailsRecycler.setAdapter(attributesAdapter);
        attributesAdapter.refresh();

        postsOptions = rootView.findViewById(R.id.llPosts);
        barcodeOptions = rootView.findViewById(R.id.llBarcode);
        chartOptions = rootView.findViewById(R.id.llChart);
        documentsOptions = rootView.findViewById(R.id.llDocuments);
        recognitionsOptions = rootView.findViewById(R.id.llRecognitions);
        profileName = rootView.findViewById(R.id.tvProfileName);
        profileDesignation = rootView.findViewById(R.id.tvProfileDesignation);
        toolbarTitle = rootView.findViewById(R.id.tvToolbarTitle);
        anniversaryOptions = rootView.findViewById(R.id.llAnniversary);
        birthdayOptions = rootView.findViewById(R.id.llBirthday);
        // Restyles the barcode row's error text into a blue, start-aligned subtitle that shows the
        // barcode_preview string set below. Any failure, such as a ClassCastException when its
        // parent does not use LinearLayout params, is only logged so the rest of initViews still
        // runs.
        try {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) barcodeOptions.getErrorTextView().getLayoutParams();
            layoutParams.setMargins(0, layoutParams.topMargin, layoutParams.rightMargin, layoutParams.bottomMargin);
            layoutParams.setMarginStart(0);
            barcodeOptions.getErrorTextView().setLayoutParams(layoutParams);
            // From API 23 the single-argument setTextAppearance is used; older releases only have
            // the form that also takes a Context.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                barcodeOptions.getTitleTextView().setTextAppearance(R.style.Style_Base_SubBody);
            } else {
                barcodeOptions.getTitleTextView().setTextAppearance(getActivity(), R.style.Style_Base_SubBody);
            }
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                barcodeOptions.getErrorTextView().setTextAppearance(R.style.Style_Base_Body);
            } else {
                barcodeOptions.getErrorTextView().setTextAppearance(getActivity(), R.style.Style_Base_Body);
            }
            barcodeOptions.getErrorTextView().setTextColor(getResources().getColor(R.color.color_blue));
            barcodeOptions.getErrorTextView().setVisibility(View.VISIBLE);
        } catch (Exception ex) {
            Utilities.Log(ex);
        }
        barcodeOptions.setErrorMessage(getString(R.string.barcode_preview));
        // chatViewModel uses the default factory with this fragment as owner; profileViewModel is
        // built through its factory from the application and the activity, so the fragment must be
        // attached here.
        chatViewModel = new ViewModelProvider(this).get(ChatListViewModel.class);
        profileViewModel = new ViewModelProvider(this, new app.usergroups.ProfileViewModelFactory(
                getActivity().getApplication(), getActivity())
        ).get(app.usergroups.ProfileViewModel.class);
        postsOptions.setOnClickListener(new DebouncedClickListener(this));
        barcodeOptions.setOnClickListener(new DebouncedClickListener(this));
        chartOptions.setOnClickListener(new DebouncedClickListener(this));
        documentsOptions.setOnClickListener(new DebouncedClickListener(this));
        recognitionsOptions.setOnClickListener(new DebouncedClickListener(this));
        backButton.setOnClickListener(new DebouncedClickListener(this));
        messageButton.setOnClickListener(new DebouncedClickListener(this));
        // Starts the toolbar title with the 25 dp start margin of the expanded state, matching
        // titleVisible being false.
        setTitleMargin(false);
        TextView tvTryAgain = rootView.findViewById(R.id.tvTryAgain);

        tvTryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRetry();
            }
        });
    }

    /**
     * Reacts only when the returned Intent carries activity_result_request_code 101, the code
     * onOptionsItemSelected puts on the launch intent, and IS_PROFILE_EDITED is true; a cancelled
     * result without data does nothing. The refresh then reloads the profile so bindUserData
     * rebinds the edited values.
     */
    private void onEditProfileResult(ActivityResult result) {
        try {
            if (result.getData() != null &&
                    result.getData().getIntExtra("activity_result_request_code", 0) == 101) {
                if (result.getData() != null) {
                    profileEdited = result.getData().getBooleanExtra("IS_PROFILE_EDITED", false);
                    if (profileEdited) {
                        refreshProfile(); // Call API to refresh profile
                    }
                }
            }
        } catch (Exception ex) {
            handleException(ex);
        }
    }

    /**
     * On a load error the header is hidden, collapsed and disabled before showError, and the
     * options menu is turned off so no profile actions appear without data.
     */
    private void observeUserError() {
        viewModel.getErrorLiveData().observe(getViewLifecycleOwner(), error -> {
            getProfileImage(UserProfileFragment.this).setVisibility(View.GONE);
            getAppBarLayout(this).setVisibility(View.GONE);
            getAppBarLayout(this).setExpanded(false);
            getAppBarLayout(this).setEnabled(false);
            showError(error);
            setHasOptionsMenu(false);
        });
    }

    /**
     * Each emission of the chat status shows the chat-permission error alert; any exception while
     * building it goes through reportPermissionError to handleException.
     */
    private void observeChatPermission() {
        chatViewModel.getStatus().observe(getViewLifecycleOwner(), hasPermission -> {
            try {
                LocaleHelper.showAlert(getActivity(), getResources().getString(R.string.error), getResources().getString(R.string.error_chat_permission));
            } catch (Exception ex) {
                reportPermissionError(this, ex);
            }
        });
    }

    /**
     * When a room list arrives after requestRoom, an individual-room Message is built from the
     * first room's id and the shown user's id, names and email, and ChatNewActivity opens with it.
     * Nothing happens if no user is bound; an empty list throws inside the try and reaches
     * reportChatError.
     */
    private void observeRooms() {
        chatViewModel.getRooms().observe(getViewLifecycleOwner(), room -> {
            try {
                if (getUserData(UserProfileFragment.this) != null) {
                    Message message = new Message();
                    message.setRoomId(room.get(0).getId());
                    message.setRoomType("individual");
                    message.setUserId(getUserData(UserProfileFragment.this).getId());
                    message.setUserName(getUserData(UserProfileFragment.this).getName());
                    message.setLastName(getUserData(UserProfileFragment.this).getLastName());
                    message.setEmail(getUserData(UserProfileFragment.this).getEmail());
                    ChatNewActivity.Companion.start(getActivity(), message, null);
                }
            } catch (Exception ex) {
                reportChatError(this, ex);
            }
        });
    }

    /**
     * Null states and values other than LOADING and LOADING_COMPLETED are ignored; the base view
     * model's states only toggle the loading display.
     */
    private void observeLoadingStates() {
        viewModel.getLoadingStateLiveData().observe(getViewLifecycleOwner(), loadingState2 -> {
            if (loadingState2 != null) {
                switch (loadingState2) {
                    case LOADING:
                        showLoadingBar(this);
                        break;

                    case LOADING_COMPLETED:
                        hideLoadingBar(this);
                        break;
                }
            }
        });

        profileViewModel.getLoadingState().observe(getViewLifecycleOwner(), loadingState2 -> {
            if (loadingState2 != null) {
                switch (loadingState2) {
                    case LOADING:
                        // While a profileViewModel update is in flight both switch toggles also
                        // stop responding; LOADING_COMPLETED re-enables them before restoring
                        // canEdit, so the back callback, the back button and the switch handlers
                        // work again only after the update ends.
                        setCanEdit(this, false);
                        getAnniversaryOptions(this).setToggleClickable(false);
                        getBirthdayOptions(this).setToggleClickable(false);
                        showLoadingContent(this);
                        break;

                    case LOADING_COMPLETED:
                        hideLoadingContent(this);
                        getAnniversaryOptions(this).setToggleClickable(true);
                        getBirthdayOptions(this).setToggleClickable(true);
                        setCanEdit(this, true);
                        break;
                }
            }
        });
    }

    /**
     * Any non-null profile enables the options menu, but the header is shown and bindUserData runs
     * only when the profile has at least one attribute; that check also gives bindUserData the
     * non-null attribute list its loop needs. Exceptions from binding go to reportProfileError.
     */
    private void observeUserData() {
        viewModel.getProfileLiveData().observe(getViewLifecycleOwner(), userData -> {
            if (userData != null) {
                try {
                    setHasOptionsMenu(true);
                    if (userData.getProfileAttributes() != null && !userData.getProfileAttributes().isEmpty()) {
                        getAppBarLayout(this).setExpanded(true);
                        getAppBarLayout(this).setEnabled(true);
                        getAppBarLayout(this).setVisibility(View.VISIBLE);
                        getProfileImage(this).setVisibility(View.VISIBLE); // Show Image
                        bindUser(this, userData);
                    }
                } catch (Exception ex) {
                    reportProfileError(this, ex);
                }
            }
        });
    }

    /**
     * Dispatches on the item's runtime type. A UserProfileAttribute has its JSON value turned into
     * a Gson tree and its id field read, e.g. a value with id 42 opens
     * ProfileScreens.profileScreen(42, …) labelled with the posts row title. A String that
     * LinkChecker accepts as a link goes to openEmail, any other String to openDialer; other types
     * are ignored.
     */
    @Override
    public void onItemUpdated(int idIndex, Object item) {
        if (item instanceof UserProfileAttribute) {
            try {
                Gson gson = new Gson();
                JsonElement jsonElement = gson.toJsonTree(((UserProfileAttribute) item).getJsonValue());
                int idValue = jsonElement.getAsJsonObject().get("id").getAsInt();
                ArrayList<Pair<View, String>> pairs = new ArrayList<>();
                screenOpener.openScreen(ProfileScreens.profileScreen(idValue, postsOptions.getTitleText()), pairs);
            } catch (JsonSyntaxException ex) {
                handleException(ex);
            }
        } else if (item instanceof String && LinkChecker.isLink((String) item)) {
            if (getActivity() != null) {
                LocaleHelper.openEmail(getActivity(), (String) item);
            }
        } else if (item instanceof String) {
            if (getActivity() != null) {
                LocaleHelper.openDialer(getActivity(), (String) item);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Every value from the user observable is taken as a finished flag request: a success toast
     * shows and the flagged state is copied onto the bound user, so a later flag menu tap shows
     * the already-flagged toast instead of the dialog.
     */
    public final void observeFlagResult() {
        viewModel.getUserDataObservable().observe(getViewLifecycleOwner(), user -> {
            Toast.makeText(getActivity(),
                            getContext().getResources().getString(R.string.success_flag_user),
                            Toast.LENGTH_SHORT)
                    .show();
            getUserData(UserProfileFragment.this).setFlagged(user.isFlagged());
        });
    }

    /**
     * Throwables posted to the alert LiveData are shown through the base fragment's showError.
     */
    public final void observeErrors() {
        viewModel.getAlertLiveData().observe(getViewLifecycleOwner(), throwable -> {
            showError(throwable);
        });
    }

    /**
     * Rebinds the whole screen for one user, in order: store the user, rebuild the menu, empty the
     * attribute list, set the switches, row titles and message button, name and avatar, row
     * visibility from stored permissions, designation, and finally the filtered attributes. A null
     * user changes nothing. Callers must pass a user whose attribute list is non-null, as
     * observeUserData does.
     */
    public final void bindUserData(UserData user) {
        if (user != null) {
            userData = user;

            // Runs after userData is set, since onCreateOptionsMenu decides from userData which
            // items show.
            getActivity().invalidateOptionsMenu(); // To update menu wth correct data

            if (attributes != null) {
                attributes.clear();
            }

            configurePrivateOptions(user);
            // The shown user is the viewer when its id equals the current user id from
            // preferences. Own rows read R.string.your directly followed by the row string, with
            // no separator added here, and the message button is hidden.
            if (userData.getId() == NewPreferenceHelper.getCurrentUserId(getActivity())) {
                messageButton.setVisibility(View.GONE);
                postsOptions.setTitle(getString(R.string.your) + getString(R.string.post));
                chartOptions.setTitle(getString(R.string.your) + getString(R.string.chart));
                recognitionsOptions.setTitle(getString(R.string.your) + getString(R.string.recognition_small));
                documentsOptions.setTitle(getString(R.string.your_documents));
            } else {
                // Other users' rows are titled with Utilities.getUserName of the first name, or of
                // the full name when the first name is empty, followed by "'s " and the row
                // string.
                String posttitle;
                if (!TextUtils.isEmpty(user.getFirstName())) {
                    posttitle = Utilities.getUserName(user.getFirstName(),
                            "");
                } else {
                    posttitle = Utilities.getUserName(user.getName(),
                            "");
                }
                postsOptions.setTitle(posttitle + "'s " +
                        getString(R.string.post));
                chartOptions.setTitle(posttitle + "'s " +
                        getString(R.string.chart));
                recognitionsOptions.setTitle(posttitle + "'s " +
                        getString(R.string.recognition_small));
                documentsOptions.setTitle(posttitle + "'s " +
                        getString(R.string.documents));
                // The message button shows, tinted with the accent color, only for users that
                // AppHelper.isOtherUserEligible accepts.
                if (AppHelper.isOtherUserEligible(getActivity(), userData)) {
                    messageButton.setVisibility(View.VISIBLE);
                    ThemeUtils.applyTint(messageButton, ThemeUtils.getAccentColor(getActivity()));
                } else {
                    messageButton.setVisibility(View.GONE);
                }
            }

            // The header name prefers the first name over name and adds the last name when
            // present; when both first name and name are empty, the name text, content description
            // and avatar letters keep their earlier values. The letter avatar is set in every
            // branch, image URL or not.
            if (!TextUtils.isEmpty(user.getFirstName())) {
                if (!TextUtils.isEmpty(user.getLastName())) {
                    profileName.setText(Utilities.getUserName(user.getFirstName(),
                            user.getLastName()));
                    profileImage.setContentDescription(getString(R.string.image_for) + Utilities.getUserName(user.getFirstName(),
                            user.getLastName()));

                    if (!TextUtils.isEmpty(user.getProfileImage())) {
                        profileImage.setLetterToolbar(Utilities.getName(user.getFirstName(),
                                user.getLastName()));
                    } else {
                        profileImage.setLetterToolbar(Utilities.getName(user.getFirstName(),
                                user.getLastName()));
                    }
                } else {
                    profileName.setText(Utilities.getUserName(user.getFirstName(),
                            ""));
                    profileImage.setContentDescription(getString(R.string.image_for) + Utilities.getUserName(user.getFirstName(),
                            ""));
                    if (!TextUtils.isEmpty(user.getProfileImage())) {
                        profileImage.setLetterToolbar(Utilities.getName(user.getFirstName(),
                                ""));
                    } else {
                        profileImage.setLetterToolbar(Utilities.getName(user.getFirstName(),
                                ""));
                    }
                }
            } else if (!TextUtils.isEmpty(user.getName())) {
                if (!TextUtils.isEmpty(user.getLastName())) {
                    profileName.setText(Utilities.getUserName(user.getName(),
                            user.getLastName()));
                    profileImage.setContentDescription(getString(R.string.image_for) + Utilities.getUserName(user.getName(),
                            user.getLastName()));
                    if (!TextUtils.isEmpty(user.getProfileImage())) {
                        profileImage.setLetterToolbar(Utilities.getName(user.getName(),
                                user.getLastName()));
                    } else {
                        profileImage.setLetterToolbar(Utilities.getName(user.getName(),
                                user.getLastName()));
                    }
                } else {
                    profileName.setText(Utilities.getUserName(user.getName(),
                            ""));
                    profileImage.setContentDescription(getString(R.string.image_for) + Utilities.getUserName(user.getName(),
                            ""));
                    if (!TextUtils.isEmpty(user.getProfileImage())) {
                        profileImage.setLetterToolbar(Utilities.getName(user.getName(),
                                ""));
                    } else {
                        profileImage.setLetterToolbar(Utilities.getName(user.getName(),
                                ""));
                    }
                }
            }

            // The pending Glide request on the avatar is cleared first so an earlier load cannot
            // land after this one. The bitmap is cached in memory and on disk at immediate
            // priority, and setResource puts it straight on the avatar, replacing the letter
            // drawable.
            if (!TextUtils.isEmpty(user.getProfileImage())) {
                Glide.with(profileImage.getContext()).clear(profileImage);
                Glide.with(getActivity()).asBitmap()
                        .load(user.getProfileImage())
                        .skipMemoryCache(false)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .priority(com.bumptech.glide.Priority.IMMEDIATE)
                        .into(new BitmapImageViewTarget(profileImage) {
                            @Override
                            public void setResource(Bitmap resource) {
                                getProfileImage(UserProfileFragment.this).setImageBitmap(resource);
                            }
                        });
            } else {
                Glide.with(profileImage.getContext()).clear(profileImage);
                Glide.with(getActivity()).asBitmap()
                        .load("")
                        .skipMemoryCache(false)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .priority(com.bumptech.glide.Priority.IMMEDIATE)
                        .into(new BitmapImageViewTarget(profileImage) {
                            @Override
                            public void setResource(Bitmap resource) {
                                getProfileImage(UserProfileFragment.this).setImageBitmap(resource);
                            }
                        });
            }

            // Row visibility comes from the JSON saved under app_dynamic_options, parsed into
            // AppPermissions. When it is empty or parses to null, the posts, recognitions and
            // documents rows are hidden; chart is only set, to visible, after a successful parse.
            // A parse exception is printed and leaves all rows as they were.
            try {
                String appPermissions = NewPreferenceHelper.getPreferenceString(
                        getActivity(),
                        "app_dynamic_options");

                if (!TextUtils.isEmpty(appPermissions)) {
                    AppPermissions appDynamicOptions = new Gson().fromJson(appPermissions, AppPermissions.class);
                    if (appDynamicOptions != null) {
                        chartOptions.setVisibility(View.VISIBLE);
                        // On the viewer's own profile posts need the posts or content-hub feature
                        // plus either the posts or the people permission, recognitions need their
                        // feature and permission, and documents only the content-hub feature.
                        if (userData.getId() == NewPreferenceHelper.getCurrentUserId(getActivity())) {
                            if (AppHelper.isPostsEnabled(getActivity()) || AppHelper.isContentHubEnabled(getActivity())) {
                                if ((appDynamicOptions.getPostsPermission() != null && appDynamicOptions.getPostsPermission().isEnabled())
                                        || (appDynamicOptions.getPeoplePermission() != null && appDynamicOptions.getPeoplePermission().isEnabled())) {
                                    postsOptions.setVisibility(View.VISIBLE);
                                } else {
                                    postsOptions.setVisibility(View.GONE);
                                }
                            } else {
                                postsOptions.setVisibility(View.GONE);
                            }

                            if (AppHelper.isRecognitionFeatureEnabled(getActivity())) {
                                if (appDynamicOptions.getRecognitionPermission() != null && appDynamicOptions.getRecognitionPermission().isEnabled()) {
                                    recognitionsOptions.setVisibility(View.VISIBLE);
                                } else {
                                    recognitionsOptions.setVisibility(View.GONE);
                                }
                            } else {
                                recognitionsOptions.setVisibility(View.GONE);
                            }

                            if (AppHelper.isContentHubEnabled(getActivity())) {
                                documentsOptions.setVisibility(View.VISIBLE);
                            } else {
                                documentsOptions.setVisibility(View.GONE);
                            }
                        } else {
                            if (AppHelper.isPostsEnabled(getActivity()) || AppHelper.isContentHubEnabled(getActivity())) {
                                // For other users each permission must also be allowed by that
                                // user's own visibility flags. && binds tighter than ||, so the
                                // posts row shows for (posts permission and posts visible) or
                                // (people permission and people visible); e.g. posts hidden by the
                                // user but people permission on and people visible still shows it.
                                if ((appDynamicOptions.getPostsPermission() != null && appDynamicOptions.getPostsPermission().isEnabled()) &&
                                        (userData.getPermissions() != null && userData.getPermissions().isPostsVisible())
                                        || (appDynamicOptions.getPeoplePermission() != null && appDynamicOptions.getPeoplePermission().isEnabled()) &&
                                        (userData.getPermissions() != null && userData.getPermissions().isPeopleVisible())
                                ) {
                                    postsOptions.setVisibility(View.VISIBLE);
                                } else {
                                    postsOptions.setVisibility(View.GONE);
                                }
                            } else {
                                postsOptions.setVisibility(View.GONE);
                            }

                            if (AppHelper.isRecognitionFeatureEnabled(getActivity())) {
                                if ((appDynamicOptions.getRecognitionPermission() != null && appDynamicOptions.getRecognitionPermission().isEnabled())
                                        && (userData.getPermissions() != null && userData.getPermissions().isRecognitionVisible())) {
                                    recognitionsOptions.setVisibility(View.VISIBLE);
                                } else {
                                    recognitionsOptions.setVisibility(View.GONE);
                                }
                            } else {
                                recognitionsOptions.setVisibility(View.GONE);
                            }

                            if (AppHelper.isContentHubEnabled(getActivity())) {
                                documentsOptions.setVisibility(View.VISIBLE);
                            } else {
                                documentsOptions.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        postsOptions.setVisibility(View.GONE);
                        recognitionsOptions.setVisibility(View.GONE);
                        documentsOptions.setVisibility(View.GONE);
                    }
                } else {
                    postsOptions.setVisibility(View.GONE);
                    recognitionsOptions.setVisibility(View.GONE);
                    documentsOptions.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // An empty designation hides the line instead of leaving a blank row under the name.
            if (!TextUtils.isEmpty(user.getDesignation())) {
                profileDesignation.setVisibility(View.VISIBLE);
                profileDesignation.setText(user.getDesignation());
            } else {
                profileDesignation.setVisibility(View.GONE);
            }

            // user.getProfileAttributes() must be non-null here; the observer checks it before binding.
            // firstname, lastname and title are skipped because the header already shows them.
            // Each entry needs a non-null key and type.
            for (UserProfileAttribute entry : user.getProfileAttributes()) {
                if (!entry.getKey().equals("firstname") &&
                        !entry.getKey().equals("lastname") &&
                        !entry.getKey().equals("title")) {

                    // An attribute is listed when its value is non-empty; an ADDRESS attribute
                    // with an empty value is still listed if it carries a JSON value. A PHONE
                    // attribute with an empty value, for instance, is dropped.
                    if (!TextUtils.isEmpty(entry.getValue())) {
                        this.attributes.add(entry);
                    } else if (entry.getType().equals("ADDRESS") && entry.getJsonValue() != null) {
                        this.attributes.add(entry);
                    }
                }
            }

            // The adapter is refreshed only after the list is fully rebuilt, pairing with the
            // clear done at the start of the method.
            attributesAdapter.refresh();
        }
    }

    /**
     * The birthday and anniversary switches appear only on the viewer's own profile when
     * AppHelper.isSpecialDatesFeatureEnabled; a null Boolean from the user shows as off. Passing
     * this as listener routes changes to onBirthdayChanged and onAnniversaryChanged, and each view
     * is tagged with its SwitchCustomProfileOptionsView constant.
     */
    public void configurePrivateOptions(UserData user) {
        if (AppHelper.isSpecialDatesFeatureEnabled(getActivity()) &&
                (user.getId() == NewPreferenceHelper.getCurrentUserId(getActivity()))) {
            birthdayOptions.setVisibility(View.VISIBLE);
            anniversaryOptions.setVisibility(View.VISIBLE);
            anniversaryOptions.setOptions(
                    user.getAnniversary() != null
                            && user.getAnniversary(), this);
            birthdayOptions.setOptions(
                    user.getBirthday() != null && user.getBirthday(), this);
            birthdayOptions.setTag(SwitchCustomProfileOptionsView.TAG_BIRTHDAY);
            anniversaryOptions.setTag(SwitchCustomProfileOptionsView.TAG_ANNIVERSARY);
        } else {
            birthdayOptions.setVisibility(View.GONE);
            anniversaryOptions.setVisibility(View.GONE);
        }
    }

    /**
     * The callback starts enabled and swallows back presses while canEdit is false. When editing
     * is allowed it disables itself before re-dispatching, so the dispatcher skips it and passes
     * the press on instead of calling it again. Tying it to the view lifecycle owner removes it
     * when the view is destroyed.
     */
    public void setupBackPressCallback() {
        backPressedCallback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (getCanEdit(UserProfileFragment.this)) {
                    getBackPressedCallback(UserProfileFragment.this).setEnabled(false);
                    requireActivity().getOnBackPressedDispatcher().onBackPressed();
                }
            }
        };
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), backPressedCallback);
    }

    /**
     * Registers the same callback again on each resume so it is once more the most recently added
     * one, which the dispatcher consults first. getViewLifecycleOwner needs the view, which exists
     * while the fragment is resumed. Re-adding does not change whether the callback is enabled.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (backPressedCallback != null) {
            requireActivity().getOnBackPressedDispatcher().addCallback(
                    getViewLifecycleOwner(),
                    backPressedCallback
            );
        }
    }

    public void onProfileLoaded() {
    }

    @Override
    public void onSetupListeners() {
    }

    /**
     * Opens the full-screen viewer for the avatar only when a profile image URL exists; with no
     * user or an empty URL the tap does nothing. The single MediaData entry and the arguments 1
     * and 0 are passed as they are, with the avatar as the shared view.
     */
    public final void openImageViewer() {
        try {
            if (userData != null &&
                    !TextUtils.isEmpty(userData.getProfileImage())) { // Handle empty profile image
                ArrayList<MediaData> imageMediaDataList = new ArrayList<>();
                MediaData mediaData = new MediaData();
                mediaData.setType(1);
                mediaData.setUrl(userData.getProfileImage());
                imageMediaDataList.add(mediaData);
                DragToDismissActivity.startWithSharedView(getActivity(), imageMediaDataList, 1, 0, profileImage);
            }
        } catch (Exception ex) {
            handleException(ex);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Two separate try blocks let view setup run even if locale, size or back-callback setup
        // fails. initViews must come first because applyThemeColors and the observers use its
        // views and view models. Observers use getViewLifecycleOwner, so each stops with the view
        // and a recreated view registers fresh ones.
        try {
            LocaleHelper.setLocale(getActivity(), NewPreferenceHelper.getLanguage(getActivity()));
            // For example, on a 1080 px wide screen where LocaleHelper.toPixels(60) returns 180,
            // contentWidth is 900 and itemSize 900 / 5 = 180.
            contentWidth = Utilities.GetDeviceWidth(getActivity()) - LocaleHelper.toPixels(60, getActivity());
            itemSize = contentWidth / 5; // Item size is 1/5th of the content width
            setupBackPressCallback();
        } catch (Exception ex) {
            handleException(ex);
        }

        rootView = view;
        try {
            initViews();
            applyThemeColors();
            observeLoadingStates();
            observeUserError();
            observeUserData();
            observeRooms();
            observeChatPermission();
            observeFlagResult();
            observeErrors();
            refreshProfile();
            onProfileLoaded();
        } catch (Exception ex) {
            handleException(ex);
        }
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // offsetFraction runs from 0 when expanded to 1 when fully collapsed. With a scroll range
        // of 400 and an offset of -150 it is 0.375: the title container fades out (0.3 threshold)
        // but the toolbar name stays hidden (0.6). A zero scroll range gives 0 / 0f, which is NaN;
        // every comparison with NaN is false, so that case is treated as expanded.
        int scrollRange = appBarLayout.getTotalScrollRange();
        float offsetFraction = Math.abs(verticalOffset) / (float) scrollRange;

        // Handle title container animation
        updateHeaderAnimation(offsetFraction);

        // Handle toolbar title
        updateToolbarTitle(offsetFraction);
    }

    /**
     * Fades the title container out at 0.3 or more and back in below it; avatarVisible makes each
     * fade run once per crossing, so scrolling on one side of the threshold starts no new
     * animations.
     */
    public final void updateHeaderAnimation(float offsetFraction) {
        if (offsetFraction >= 0.3f) {
            // Collapsed - hide title container if not already hidden
            if (avatarVisible) {
                fadeView(titleContainer, 200, View.INVISIBLE);
                avatarVisible = false;
            }
        } else {
            // Expanded - show title container if not already shown
            if (!avatarVisible) {
                fadeView(titleContainer, 200, View.VISIBLE);
                avatarVisible = true;
            }
        }
    }

    /**
     * finalVisibility only picks the direction: VISIBLE fades from alpha 0 to 1, any other value
     * from 1 to 0. The view's visibility property is not changed; fillAfter keeps the end alpha
     * once the duration ends.
     */
    public static void fadeView(final View view, long duration, int finalVisibility) {
        Animation fadeAnimation;
        if (finalVisibility == View.VISIBLE) {
            fadeAnimation = new AlphaAnimation(0f, 1f); // Fade in
        } else {
            fadeAnimation = new AlphaAnimation(1f, 0f); // Fade out
        }

        fadeAnimation.setDuration(duration);
        fadeAnimation.setFillAfter(true);
        view.startAnimation(fadeAnimation);
    }

    public final void updateToolbarTitle(float offsetFraction) {
        // Show title when collapsed
        if (offsetFraction >= 0.6f) {
            // At 0.6 or more the toolbar title fades in with the user's name, first name or else
            // name plus last name, and the 55 dp start margin. Falling back below 0.6 sets the
            // generic profile string and the 25 dp margin; the second fadeView replaces the
            // fade-out on the same view, so the generic title fades in rather than disappearing.
            if (!titleVisible) {
                fadeView(toolbarTitle, 200, View.VISIBLE);
                setTitleMargin(true);
                if (userData != null) {
                    toolbarTitle.setText(Utilities.getUserName(userData.getFirstName() != null && !TextUtils.isEmpty(userData.getFirstName())?userData.getFirstName():userData.getName(),userData.getLastName()));

                }
                toolbarTitle.setTextAppearance(getActivity(), R.style.Style_Base_Header);
                toolbarTitle.setTextColor(getThemeTextColor());
                titleVisible = true;
            }
        } else {
            if (titleVisible) {
                fadeView(toolbarTitle, 200, View.INVISIBLE);
                // Reset to default title
                setTitleMargin(false);
                toolbarTitle.setText(getString(R.string.profile));
                toolbarTitle.setTextAppearance(getActivity(), R.style.Style_Base_Header);
                toolbarTitle.setTextColor(getThemeTextColor());
                fadeView(toolbarTitle, 200, View.VISIBLE);
                titleVisible = false;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // All clickable views share this listener, so the branch is chosen by identity. Rows open
        // their screens with the bound user's id and the row's title as label. The back button
        // follows the same rule as the back callback and does nothing while canEdit is false. The
        // message button sends requestRoom, whose room list is handled by observeRooms.
        if (v == profileImage) {
            openImageViewer();
        } else if (v == postsOptions) {
            if (userData != null) {
                ArrayList<Pair<View, String>> pairs = new ArrayList<>();
                Bundle args = new Bundle();
                args.putString("extra_user_name", userData.getName());
                args.putString("extra_label", postsOptions.getTitleText());
                args.putInt("extra_user_id", userData.getId());
                screenOpener.openScreen(PostsFragment.newInstance(args), pairs);
            }
        } else if (v == chartOptions) {
            ArrayList<Pair<View, String>> pairs = new ArrayList<>();
            Bundle args = new Bundle();
            args.putString("extra_label", chartOptions.getTitleText());
            args.putInt("extra_user_id", userData.getId());
            screenOpener.openScreen(OrgChartFragment.newInstance(args), pairs);
        } else if (v == documentsOptions) {
            if (userData != null) {
                Bundle args = new Bundle();
                args.putString("extra_user_name", userData.getName());
                args.putString("extra_label", documentsOptions.getTitleText());
                args.putInt("extra_user_id", userData.getId());
                AppContentActivity.launch(getActivity(), AppContentActivity.ScreenType.CONTENT_DOCUMENT, args);
            }
        } else if (v == recognitionsOptions) {
            if (userData != null) {
                openContentFilter();
            }
        } else if (v == backButton) {
            try {
                if (canEdit) {
                    backPressedCallback.setEnabled(false);
                    requireActivity().getOnBackPressedDispatcher().onBackPressed();
                }
            } catch (Exception ex) {
                handleException(ex);
            }
        } else if (v == messageButton) {
            try {
                chatViewModel.requestRoom(buildUserIdPayload(userData));
            } catch (Exception ex) {
                handleException(ex);
            }
        }
    }

    /**
     * Wraps the single id in an array, e.g. id 57 gives {"userId":[57]}.
     */
    private JSONObject buildUserIdPayload(com.cybenex.base.model.UserData userData) throws Exception {
        JSONObject payload = new JSONObject();
        org.json.JSONArray userIds = new org.json.JSONArray();
        userIds.put(userData.getId());
        payload.put("userId", userIds);
        return payload;
    }

    @Override
    public void onAttributeClick(UserProfileAttribute attribute, int position) {
        // Handle attribute click based on type
        if (attribute != null) {
            try {
                // Checks run in order: email by key, phone by type or key, location by key, report
                // roles by AppHelper.isReportRole, and BARCODE by type last. Email opens only when
                // the userId argument differs from the logged-in user id, and userId is 0 for
                // deep-link opens. A location opens the profile screen for the id in its JSON
                // value with the attribute value as label. A null type reaching the last check
                // throws into the outer catch.
                if (!TextUtils.isEmpty(attribute.getKey()) && attribute.getKey().equalsIgnoreCase("email")) {
                    if (userId != NewPreferenceHelper.getLoggedInUserId()) {
                        // call email intent
                        if (!TextUtils.isEmpty(attribute.getValue())) {
                            LocaleHelper.openEmail(getActivity(), attribute.getValue());
                        }
                    }
                } else if ((!TextUtils.isEmpty(attribute.getType()) && attribute.getType().equalsIgnoreCase("PHONE")) ||
                        (!TextUtils.isEmpty(attribute.getKey()) && attribute.getKey().equalsIgnoreCase("phone"))) {
                    // Call phone dialer
                    if (!TextUtils.isEmpty(attribute.getValue())) {
                        LocaleHelper.openDialer(getActivity(), attribute.getValue());
                    }
                } else if ((!TextUtils.isEmpty(attribute.getKey()) && attribute.getKey().equalsIgnoreCase("location"))) {
                    // Call location
                    if (!TextUtils.isEmpty(attribute.getValue())) {
                        try {
                            Gson gson = new Gson();
                            JsonElement jsonElement = gson.toJsonTree(attribute.getJsonValue());
                            int idValue = jsonElement.getAsJsonObject().get("id").getAsInt();

                            ArrayList<Pair<View, String>> pairs = new ArrayList<>();
                            screenOpener.openScreen(ProfileScreens.profileScreen(idValue, attribute.getValue()), pairs);

                        } catch (JsonSyntaxException ex) {
                            handleException(ex);
                        }
                    }
                } else if (AppHelper.isReportRole(attribute.getKey())) {
                    // Opens another instance of this fragment for the attribute's user, built from
                    // a bundle with extra_user_id, so that screen loads by id.
                    if (attribute.getUser() != null) {
                        ArrayList<Pair<View, String>> pairs = new ArrayList<>();
                        Bundle args = new Bundle();
                        args.putInt("extra_user_id", attribute.getUser().getId());
                        args.putBoolean("EXTRA_IS_SHOW_MESSAGE_BUTTON", false);
                        args.putBoolean("ExtraParamsDeepLink", true);
                        screenOpener.openScreen(UserProfileFragment.newInstanceFromBundle(args), pairs);
                    }
                } else if (attribute.getType().equals("BARCODE")) {
                    barcodeAttribute = attribute;
                    generateBarcode();
                }
            } catch (Exception ex) {
                handleException(ex);
            }
        }
    }

    /**
     * True once bindUserData has stored a user; onRetry reloads only while it is false.
     */
    @Override
    public boolean hasContent() {
        return userData != null;
    }

    @Override
    public void onDestroy() {
        // clear disposes pending barcode subscriptions so an encode finishing after destruction
        // shows no dialog; the composite stays usable afterwards.
        barcodeDisposables.clear();
        super.onDestroy();
    }

    public final void refreshProfile() {
        // Deep-link data wins over userId: it loads with the deep link's URL and extras map,
        // otherwise with the id as a string and an empty map. With no deep link and userId 0 no
        // request is made. Results reach the observers registered in onViewCreated.
        if (fromDeepLink && deepLinkData != null) {
            viewModel.loadProfile(0, deepLinkData.getUrl(), deepLinkData.getExtrasMap()); // Request fresh data
        } else if (userId != 0) {
            viewModel.loadProfile(0, String.valueOf(userId), new java.util.HashMap<>()); // Request fresh data
        }
    }

    public final void generateBarcode() {
        // Encodes on an io thread and delivers on the main thread to the shared barcodeObserver;
        // nothing runs while barcodeAttribute is null.
        if (barcodeAttribute != null) {
            Single.fromCallable(barcodeCallable)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(barcodeObserver);
        }
    }

    /**
     * Encodes the current barcode attribute's value as a CODE_128 bitmap of 2000 by 400 pixels.
     * Encoding failures are logged and give null instead of throwing.
     */
    public Callable<Bitmap> barcodeCallable = new Callable<Bitmap>() {
        @Override
        public Bitmap call() throws Exception {
            try {
                BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
                return barcodeEncoder.encodeBitmap(getBarcodeAttribute(UserProfileFragment.this).getValue(),
                        BarcodeFormat.CODE_128, 2000, 400);
            } catch (Exception ex) {
                Utilities.Log(ex);
                return null;
            }
        }
    };

    /**
     * Holds each barcode subscription handed over in onSubscribe so onDestroy can dispose them
     * all.
     */
    private final CompositeDisposable barcodeDisposables = new CompositeDisposable();

    /**
     * One observer instance serves every generateBarcode call; each onSubscribe adds its
     * Disposable to barcodeDisposables. onSuccess builds a new BarcodeDialog titled with the
     * attribute's label, stores it in barcodeDialog and shows it. onError only logs, so a failed
     * encode shows nothing to the user.
     */
    public SingleObserver<Bitmap> barcodeObserver = new SingleObserver<Bitmap>() {
        @Override
        public void onSubscribe(Disposable d) {
            Log.d("TAG", "onSubscribe called on " + Thread.currentThread().getName());
            barcodeDisposables.add(d);
        }

        @Override
        public void onSuccess(Bitmap barcodeBitmap) {
            Log.d("TAG", "onSuccess called on " + Thread.currentThread().getName());
            if (barcodeBitmap != null) {
                barcodeDialog = new BarcodeDialog(getActivity(), barcodeBitmap,
                        getBarcodeAttribute(UserProfileFragment.this).getLabel());
                if (barcodeDialog != null && barcodeDialog.isShowing()) {
                    barcodeDialog.dismiss();
                }
                barcodeDialog.show();
            }
        }

        @Override
        public void onError(Throwable e) {
            Log.d("TAG", "onError called on " + Thread.currentThread().getName());
        }
    };

    /**
     * Inner class, so it is built only from an instance of this fragment. It is not cancelable, so
     * back presses and outside taps leave it open and only the close button dismisses it. The
     * transparent window background lets the layout's own background show.
     */
    public class BarcodeDialog extends Dialog {
        public ImageView barcodeImage;
        public TextView titleText;
        public ImageView closeButton;

        public BarcodeDialog(Context context, Bitmap barcodeBitmap, String barcode) {
            super(context);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.dialog_profile_barcode);
            setCancelable(false);
            barcodeImage = findViewById(R.id.iv_bitmap);
            titleText = findViewById(R.id.tv_title);
            closeButton = findViewById(R.id.btn_close);
            try {
                barcodeImage.setImageBitmap(barcodeBitmap);
            } catch (Exception ex) {
                Utilities.Log(ex);
            }
            titleText.setText(barcode);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            Window window = getWindow();
            if (window != null) {
                // The dialog takes 84% of the screen width, e.g. 1080 px gives 1080 - 172.8 =
                // 907.2, cast to 907; its height wraps the content.
                double width = Utilities.getScreenWidth();
                window.setLayout((int) (width - (width * .16)), ViewGroup.LayoutParams.WRAP_CONTENT);
            } else {
                final WindowManager.LayoutParams windowManagerParams = window.getAttributes();
                windowManagerParams.gravity = Gravity.CENTER;
                window.setAttributes(windowManagerParams);
            }
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    /**
     * Last barcode dialog created by barcodeObserver; each successful encode replaces it with a
     * new one.
     */
    public BarcodeDialog barcodeDialog;

    /**
     * true is passed while the collapsed toolbar shows the user's name and gives a 55 dp start
     * margin; false gives 25 dp. Both keep WRAP_CONTENT width, MATCH_PARENT height, weight 16 and
     * a 10 dp end margin, and new LinearLayout params replace the old ones on each call.
     */
    public void setTitleMargin(boolean isEditing) {
        if (isEditing) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, 16.0f);
            params.setMargins(Utilities.dpToPx(55, getResources()), Utilities.dpToPx(0, getResources()), Utilities.dpToPx(10, getResources()), Utilities.dpToPx(0, getResources()));
            toolbarTitle.setLayoutParams(params);

        } else {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, 16.0f);
            params.setMargins(Utilities.dpToPx(25, getResources()), Utilities.dpToPx(0, getResources()), Utilities.dpToPx(10, getResources()), Utilities.dpToPx(0, getResources()));
            toolbarTitle.setLayoutParams(params);
        }
    }

    @Override
    public void onLoadData() throws Exception {
    }

    @Override
    public void onUpdateData() throws Exception {
    }

    /**
     * Reads userData without a null check, so callers must have a bound user; onClick checks
     * first. The recognitions screen gets the user id under the content-filter key and the row
     * title as label.
     */
    public final void openContentFilter() {
        Bundle args = new Bundle();
        args.putInt("extra_content_filter_userid", userData.getId());
        args.putString("extra_user_name", userData.getName());
        args.putString("extra_label", recognitionsOptions.getTitleText());

        ArrayList<Pair<View, String>> pairs = new ArrayList<>();
        screenOpener.openScreen(UserRecognitionsFragment.newInstance(args), pairs);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Runs on hide and show transactions. When shown again and the toolbar menu has no visible
        // items, the menu is rebuilt by calling onCreateOptionsMenu directly with the toolbar's
        // menu. A reload starts only if the base view model is in an error state.
        super.onHiddenChanged(hidden);

        if (!hidden) {
            try {
                if (( getActivity() != null) && ( toolbar != null)) {
                    if (( toolbar.getMenu() == null) || ( toolbar.getMenu() != null && !toolbar.getMenu().hasVisibleItems())) {
                        try {
                            getActivity().invalidateOptionsMenu();
                            onCreateOptionsMenu( toolbar.getMenu(),  getActivity().getMenuInflater());
                        } catch (Exception ex) {
                            handleException(ex);
                        }
                    }
                }

                if (viewModel.hasErrorState()) {
                    refreshProfile(); // Fetch new content
                }

            } catch (Exception ex) {
                handleException(ex);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The passed menu is ignored; items live in the toolbar's own menu, which is cleared
        // before inflating so repeated calls do not duplicate entries. Without a bound user every
        // item is hidden. Icons are mutated before tinting so each filter stays on that drawable:
        // the overflow icon takes the theme text color, the rest black.
        if (toolbar != null) {
            if (toolbar.getMenu() != null) {
                toolbar.getMenu().clear();
            }
            toolbar.inflateMenu(R.menu.menu_profile_edit);
            Menu toolbarMenu = toolbar.getMenu();
            if (toolbarMenu != null) {
                if (userData != null) {

                    Drawable drawableDotMenu = toolbarMenu.findItem(R.id.action_menu).getIcon();
                    drawableDotMenu.mutate();
                    drawableDotMenu.setColorFilter(getThemeTextColor(), android.graphics.PorterDuff.Mode.SRC_IN);

                    Drawable drawableEditIcon = toolbarMenu.findItem(R.id.action_edit_profile).getIcon();
                    drawableEditIcon.mutate();
                    drawableEditIcon.setColorFilter(getResources().getColor(R.color.black), android.graphics.PorterDuff.Mode.SRC_IN);

                    Drawable drawableShareIcon = toolbarMenu.findItem(R.id.action_internal_share_profile).getIcon();
                    drawableShareIcon.mutate();
                    drawableShareIcon.setColorFilter(getResources().getColor(R.color.black), android.graphics.PorterDuff.Mode.SRC_IN);

                    Drawable drawableFlagIcon = toolbarMenu.findItem(R.id.action_flag_profile).getIcon();
                    drawableFlagIcon.mutate();
                    drawableFlagIcon.setColorFilter(getResources().getColor(R.color.black), android.graphics.PorterDuff.Mode.SRC_IN);

                    // Own profile shows edit and hides flag. For others, flag shows and edit
                    // hides, except when the logged-in user's name equals "Demo" ignoring case,
                    // which hides the overflow, edit and flag. If the logged-in user cannot be
                    // read, flag shows.
                    if (userData.getId() == NewPreferenceHelper.getCurrentUserId(getActivity())) {
                        toolbarMenu.findItem(R.id.action_edit_profile).setVisible(true);
                        toolbarMenu.findItem(R.id.action_flag_profile).setVisible(false);
                    } else {
                        UserData user = null;
                        try {
                            user = NewPreferenceHelper.getLoggedInUser(getActivity());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (user != null) {
                            if (user.getName().equalsIgnoreCase("Demo")) {
                                toolbarMenu.findItem(R.id.action_menu).setVisible(false);
                                toolbarMenu.findItem(R.id.action_edit_profile).setVisible(false);
                                toolbarMenu.findItem(R.id.action_flag_profile).setVisible(false);
                            } else {
                                toolbarMenu.findItem(R.id.action_menu).setVisible(true);
                                toolbarMenu.findItem(R.id.action_edit_profile).setVisible(false);
                                toolbarMenu.findItem(R.id.action_flag_profile).setVisible(true);
                            }
                        } else {
                            toolbarMenu.findItem(R.id.action_menu).setVisible(true);
                            toolbarMenu.findItem(R.id.action_edit_profile).setVisible(false);
                            toolbarMenu.findItem(R.id.action_flag_profile).setVisible(true);
                        }
                    }


                    // Share visibility follows AppHelper.canShare for own and other profiles
                    // alike.
                    if (AppHelper.canShare(getActivity())) {
                        toolbarMenu.findItem(R.id.action_internal_share_profile).setVisible(true);
                    } else {
                        toolbarMenu.findItem(R.id.action_internal_share_profile).setVisible(false);

                    }
                } else {
                    toolbarMenu.findItem(R.id.action_menu).setVisible(false);
                    toolbarMenu.findItem(R.id.action_edit_profile).setVisible(false);
                    toolbarMenu.findItem(R.id.action_internal_share_profile).setVisible(false);
                    toolbarMenu.findItem(R.id.action_flag_profile).setVisible(false);
                }
            }
        }
    }

    @Override
    public void onPageSelected(int index) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Edit launches EditProfileInitialActivity with request code 101, which
        // onEditProfileResult checks. Flag shows a toast if the bound user is already flagged,
        // otherwise a user FlagDialog whose listener is this fragment, leading to onFlagSubmitted.
        // The super result is returned for every item.
        int id = item.getItemId();
        if (id == R.id.action_edit_profile) {
            Intent editProfileIntent = new Intent(getActivity(), EditProfileInitialActivity.class);
            editProfileIntent.putExtra("activity_result_request_code", 101);
            editProfileLauncher.launch(editProfileIntent);
        } else if (id == R.id.action_internal_share_profile) {
            try {
                AppHelper.shareItem(getActivity(), userData);
            } catch (Exception ex) {
                handleException(ex);
            }
        } else if (id == R.id.action_flag_profile) {
            if (userData.isFlagged()) {
                Toast.makeText(getActivity(),
                                getActivity().getResources().getString(R.string.user_already_flagged),
                                Toast.LENGTH_SHORT)
                        .show();
            } else {
                FlagDialog flagDialog = FlagDialog.newInstance(FlagType.USER);
                flagDialog.setListener(this);
                flagDialog.show(getActivity().getSupportFragmentManager(), FlagDialog.class.getName());
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onFlagSubmitted(String flagReason) throws Exception {
        // Flags the bound user, or the userId argument when none is bound; a success arrives
        // through observeFlagResult. The 3 is passed as is.
        viewModel.flagContent(userData != null ? userData.getId() : userId, flagReason, 3);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_profile;
    }

    @Override
    public Class<ProfileViewModel> getViewModelClass() {
        return ProfileViewModel.class;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setHasOptionsMenu lets onCreateOptionsMenu run. userId defaults to 0 when missing.
        // Deep-link fields are read only when extra_deep_link_data exists; fromDeepLink is false
        // if is_from_deep_link is absent, and refreshProfile then falls back to userId.
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        if (getArguments() != null) {
            userId = getArguments().getInt("extra_user_id");
            if (getArguments().containsKey("extra_deep_link_data")) {
                fromDeepLink = getArguments().getBoolean("is_from_deep_link");
                deepLinkData = getArguments().getParcelable("extra_deep_link_data");
            }
        }
    }
    @Override
    public ViewModelProvider.Factory getViewModelFactory() {
        // Builds the factory from the application and the activity, so the fragment must be
        // attached when it is called.
        return new ProfileViewModelFactory(getActivity().getApplication(), getActivity());
    }

    @Override
    public void onRetry() {
        // Retries only while nothing is bound and userId is not -1; userId is 0, not -1, when no
        // id argument was given, so deep-link opens also retry. clearError runs before the reload.
        if (userId != -1 && !hasContent()) {  // Check data present
            clearError(); // Reset toolbar and progress
            refreshProfile(); // Fetch new content
        }
    }

    @Override
    public void onAnniversaryChanged(boolean anniversary) {
        // Sends the new anniversary value for userId through profileViewModel only while canEdit
        // is true; during a running update the change is dropped and the switch is not reset here.
        EditProfileRequestModel editProfileRequestModel = new EditProfileRequestModel();
        editProfileRequestModel.setUserId(userId);
        editProfileRequestModel.setAnniversary(anniversary);
        if (canEdit) {
            profileViewModel.updateProfile(editProfileRequestModel);
        }
    }

    /**
     * These static accessors only read or write the fields, or forward to instance methods, for
     * use from lambdas and inner classes. Both loading pairs map to showLoading and hideLoading.
     */
    public static AppBarLayout getAppBarLayout(UserProfileFragment fragment) {
        return fragment.appBarLayout;
    }

    public static boolean getCanEdit(UserProfileFragment fragment) {
        return fragment.canEdit;
    }

    public static AlphabetImageView getProfileImage(UserProfileFragment fragment) {
        return fragment.profileImage;
    }

    public static SwitchCustomProfileOptionsView getAnniversaryOptions(UserProfileFragment fragment) {
        return fragment.anniversaryOptions;
    }

    public static SwitchCustomProfileOptionsView getBirthdayOptions(UserProfileFragment fragment) {
        return fragment.birthdayOptions;
    }

    public static UserProfileAttribute getBarcodeAttribute(UserProfileFragment fragment) {
        return fragment.barcodeAttribute;
    }

    public static UserData getUserData(UserProfileFragment fragment) {
        return fragment.userData;
    }

    public static OnBackPressedCallback getBackPressedCallback(UserProfileFragment fragment) {
        return fragment.backPressedCallback;
    }

    public static void setCanEdit(UserProfileFragment fragment, boolean canEdit) {
        fragment.canEdit = canEdit;
    }

    public static void bindUser(UserProfileFragment fragment, UserData userData) {
        fragment.bindUserData(userData);
    }

    public static void showLoadingBar(UserProfileFragment fragment) {
        fragment.showLoading();
    }

    public static void hideLoadingBar(UserProfileFragment fragment) {
        fragment.hideLoading();
    }

    public static void showLoadingContent(UserProfileFragment fragment) {
        fragment.showLoading();
    }

    public static void hideLoadingContent(UserProfileFragment fragment) {
        fragment.hideLoading();
    }

    public static void reportProfileError(UserProfileFragment fragment, Throwable ex) {
        fragment.handleException(ex);
    }

    public static void reportChatError(UserProfileFragment fragment, Throwable ex) {
        fragment.handleException(ex);
    }

    public static void reportPermissionError(UserProfileFragment fragment, Throwable ex) {
        fragment.handleException(ex);
    }

    @Override
    public void onBirthdayChanged(boolean birthday) {
        // Same flow as onAnniversaryChanged, carrying the birthday flag instead.
        EditProfileRequestModel editProfileRequestModel = new EditProfileRequestModel();
        editProfileRequestModel.setUserId(userId);
        editProfileRequestModel.setBirthday(birthday);
        if (canEdit) {
            profileViewModel.updateProfile(editProfileRequestModel);
        }
    }
}
