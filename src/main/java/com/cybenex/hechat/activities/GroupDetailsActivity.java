/*
 * Runs the details screen for one chat group. It reads the group's message from the launching
 * intent and asks the view model for group info. Each GroupDetails it receives sets the name,
 * image, participant list, history switch and the leave or delete button. While resumed, it polls
 * the participants' online state every 60 seconds and refetches group info when a message event
 * arrives or the network returns. Admin actions and leave/delete are sent to the view model as
 * JSON bodies. Remove, leave, delete and remove-admin first open one confirmation dialog, which
 * reads the shared fields pendingAction, selectedIndex and selectedUserId set just before it
 * opens. Picker and edit results come back through one launcher callback that routes on a request
 * code carried in the result intent.
 */
package com.cybenex.hechat.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapter.ParticipantAdapter;

import callbacks.AlertCallback;

import chat.ui.BaseChatActivity;

import ui.support.ClickGate;
import ui.support.DebouncedClickListener;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.cybenex.base.model.UserData;
import com.cybenex.common.model.CommonAlertModel;
import com.cybenex.customview.AspectRatioImageViewWithFixedWidth;
import com.cybenex.dashboard.activities.AppContentActivity;
import com.cybenex.dashboard.activities.DashboardActivity;
import com.cybenex.dragtodismiss.DragToDismissActivity;
import com.cybenex.dragtodismiss.MediaData;
import com.cybenex.hechat.models.ActiveUser;
import com.cybenex.hechat.new_models.GroupDetails;
import com.cybenex.hechat.new_models.Message;
import com.cybenex.hechat.new_models.MessageHistory;
import com.cybenex.preferences.NewPreferenceHelper;
import com.cybenex.users.activities.UserListActivity;
import com.cybenex.util.Utilities;

import androidx.core.content.ContextCompat;

import connectivity.ConnectivityHelper;

import app.filter.CommonAlertDialog;

import locale.LocaleHelper;

import imaging.BitmapUtils;
import imaging.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.listeners.PositionCallback;

import org.json.JSONArray;
import org.json.JSONObject;

import app.helpers.ColorRes;
import app.helpers.DrawableRes;
import app.helpers.IdRes;
import app.helpers.LayoutIds;
import res.MenuIds;
import app.helpers.ResPlurals;
import app.helpers.StringIds;
import app.helpers.StyleIds;

import app.chat.GroupManageViewModel;

public class GroupDetailsActivity extends BaseChatActivity<GroupManageViewModel> implements View.OnClickListener, PositionCallback, ConnectivityHelper.ConnectionListener {

    private RelativeLayout historyLayout, userLayout,mediaLayout;
    private AspectRatioImageViewWithFixedWidth groupImage;
    private Toolbar toolbar;
    private CollapsingToolbarLayout collapsingToolbar;
    private TextView participantCount, exitGroupButton, viewAllButton;
    private ImageView searchButton, addUserButton;
    private RecyclerView participantsView;
    private ParticipantAdapter participantAdapter;
    private ProgressBar loader;
    private Switch historySwitch;
    /**
     * Confirmation text for the exit button, chosen by updateExitButton together with
     * isDeleteGroup so the two always match.
     */
    private String confirmMessage;
    private GroupDetails groupDetails;
    /**
     * True when the group has exactly one member; the exit button then asks to delete the group
     * instead of leaving it.
     */
    private boolean isDeleteGroup;
    /**
     * Same list object that the participant adapters are built on, so it is cleared and refilled
     * in place rather than replaced; the polling task also reads user ids from it.
     */
    private ArrayList<UserData> participants;
    private ArrayList<Integer> userIds;
    private ArrayList<Integer> pendingIds;
    /**
     * Participants shown before the "view all" button appears; with 6 members and
     * showingAllParticipants false the button is visible, with 5 it is hidden.
     */
    private final int previewLimit = 5;
    /**
     * Parcelable read from the "extra_para_message" extra; its room id keys every group fetch and
     * the connectivity helper's current room, so onResume and init dereference it without a check.
     */
    private Message message;
    /**
     * Kept so onPause and startPeriodicRefresh can remove the pending post from handler; the
     * runnable reposts itself, so removal is the only way the chain stops.
     */
    private Runnable refreshTask;
    /**
     * Bound to the main looper, so the polling runnable and the view model calls it makes run on
     * the UI thread.
     */
    private Handler handler;
    /**
     * Index into groupDetails.getUsers() of the participant picked in the dialog;
     * buildMakeAdminJson reads the id at this index, so it must be set before that call.
     */
    private int selectedIndex = -1;
    /**
     * User id that a pending confirmed action targets; -1 until one is chosen.
     */
    private int selectedUserId = -1;
    /**
     * Set only when an edited-group result (201) arrives; the back handler then returns RESULT_OK
     * with the current name and image.
     */
    private boolean hasEditedGroup = false;
    /**
     * Taken from the current user's entry in the latest group info; it decides whether the
     * add-user button, history switch and participant action dialog are offered, and which request
     * a confirmation sends.
     */
    private boolean isAdmin = false;
    /**
     * Assigned just before showConfirmDialog, which reads it once for the dialog title and again
     * on the worker thread when the user confirms.
     */
    private int pendingAction = -1; // 0 = Remove User, 1 = Exit Group, 2 = Delete Group, 3 = Remove Admin
    /**
     * Read from the "activity_result_request_code" extra (0 when absent) and echoed back in the
     * back-press result so the caller can route it.
     */
    public int requestCode = 0;

    /**
     * Registered as a field initializer, before the activity reaches STARTED, as the Activity
     * Result API requires; every result goes to onActivityResultReceived.
     */
    final ActivityResultLauncher<Intent> activityLauncher =
        registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onActivityResultReceived);

    /**
     * Stays true once "view all" is tapped, so later refreshes keep the full list and leave the
     * button hidden.
     */
    private boolean showingAllParticipants = false;

    /**
     * The handler is created here so it exists before onCreate and before any polling post.
     */
    public GroupDetailsActivity() {
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // readIntentExtras must run before init, because init fetches with message.getRoomId().
        // Any exception along the way is logged and onCreate still returns.
        super.onCreate(savedInstanceState);
        try {
            setLayoutEnabled(false);
            readIntentExtras();
            init();
            setOnBackPressed();
        } catch (Exception e) {
            logException(e);
        }
    }

    @Override
    public void onResume() {
        // Registers this screen and its room with the connectivity helper, refetches group info
        // and restarts polling. startPeriodicRefresh removes the runnable that init already
        // posted, so on first launch only one chain survives.
        super.onResume();
        ConnectivityHelper.getInstance(getApplication()).setListener(this);
        ConnectivityHelper.getInstance(getApplication()).setCurrentRoomId(message.getRoomId());
        viewModel.fetchGroupInfo(message.getRoomId());
        startPeriodicRefresh();
    }

    @Override
    public void onPause() {
        // Reverses onResume: drops the listener, clears the current room id and stops polling
        // until the next resume.
        super.onPause();
        ConnectivityHelper.getInstance(getApplication()).setListener(null);
        ConnectivityHelper.getInstance(getApplication()).setCurrentRoomId("");
        handler.removeCallbacks(refreshTask);
    }

    /**
     * The null check covers only the message read; requestCode falls back to 0 when the extra is
     * missing.
     */
    private void readIntentExtras() throws Exception {
        if (getIntent() != null)
            message = getIntent().getParcelableExtra("extra_para_message");
        requestCode = getIntent().getIntExtra("activity_result_request_code", 0);
    }

    private void setOnBackPressed() {
        // Enabled from construction, so it handles every back press, including those dispatched by
        // observeErrors and by the home menu item.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // Without an edit, finish leaves the result at its default, RESULT_CANCELED, so
                // the caller sees no change.
                if (hasEditedGroup) {
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("GROUP_NAME", groupDetails.getName());
                    resultIntent.putExtra("GROUP_IMAGE", groupDetails.getImageUrl());
                    resultIntent.putExtra("activity_result_request_code", requestCode);
                    setResult(RESULT_OK, resultIntent);
                }
                finish(); // Close the current activity
            }
        });
    }

    /**
     * Connection state changes need no UI work here; refetching happens in onNetworkAvailable and
     * onMessageReceived.
     */
    @Override
    public void onConnected() {

    }

    @Override
    public void onDisconnected() {

    }

    /**
     * The parameter shadows the field, hence this.message; any message event causes a fresh group
     * info fetch for this room.
     */
    @Override
    public void onMessageReceived(MessageHistory message) {
        viewModel.fetchGroupInfo(this.message.getRoomId());
    }

    @Override
    public void onNetworkAvailable() {
        super.onNetworkAvailable();
        // Refetches after connectivity returns so the screen catches up on anything missed
        // offline.
        viewModel.fetchGroupInfo(message.getRoomId());
    }

    @Override
    public void onNetworkLost() {
        super.onNetworkLost();
    }

    @Override
    public int getLayoutResId() {
        return LayoutIds.activity_group_detail;
    }

    /**
     * Views are looked up and the adapter is bound before any observer is attached, because the
     * observers write to those views. The first fetch is the last step.
     */
    private void init() throws Exception {
        participants = new ArrayList<>();
        userIds = new ArrayList<>();
        pendingIds = new ArrayList<>();
        loader = findViewById(IdRes.pbLoader);
        groupImage = findViewById(IdRes.ivImage);
        collapsingToolbar = findViewById(IdRes.toolbar_layout);
        toolbar = findViewById(IdRes.app_bar);
        exitGroupButton = findViewById(IdRes.tvExitGroup);
        viewAllButton = findViewById(IdRes.tv_view_all_participants);
        userLayout = findViewById(IdRes.rlUser);
        searchButton = findViewById(IdRes.ivSearch);
        addUserButton = findViewById(IdRes.ivUser);
        participantsView = findViewById(IdRes.rvParticipants);
        participantCount = findViewById(IdRes.tvParticipant);
        mediaLayout = findViewById(IdRes.rl_group_media);
        LinearLayoutManager participantsViewLayoutManager = new LinearLayoutManager(this);
        // The adapter receives the participants list object itself, so updateParticipants can
        // refill it and call notifyDataSetChanged.
        participantAdapter = new ParticipantAdapter(participants, previewLimit);
        participantAdapter.setPositionCallback(this);
        participantsView.setLayoutManager(participantsViewLayoutManager);
        participantsView.setAdapter(participantAdapter);
        historyLayout = findViewById(IdRes.rl_group_history);
        historySwitch = findViewById(IdRes.switch_show_history);
        setupToolbar();
        // Every clickable view routes to this activity's onClick, which tells them apart by view
        // identity.
        addUserButton.setOnClickListener(new DebouncedClickListener(this));
        searchButton.setOnClickListener(new DebouncedClickListener(this));
        exitGroupButton.setOnClickListener(new DebouncedClickListener(this));
        mediaLayout.setOnClickListener(new DebouncedClickListener(this));
        groupImage.setOnClickListener(new DebouncedClickListener(this));
        viewAllButton.setOnClickListener(new DebouncedClickListener(this));
        observeGroupDetails();
        observeGroupUpdate();
        observeErrors();
        observeGroupDelete();
        observeGroupLeave();
        observePermissionError();
        startPeriodicRefresh();
        observeActiveUsers();
        viewModel.fetchGroupInfo(message.getRoomId());
    }

    // Polls the online state of the participants every minute
    private void startPeriodicRefresh() {
        // Removing the previous runnable keeps repeated calls (init, then each onResume) from
        // stacking several polling chains.
        if (refreshTask != null) {
            handler.removeCallbacks(refreshTask);
        }
        // Each tick collects the ids of all participants and asks for their online state. With no
        // participants it skips the request but still reschedules, so polling keeps running until
        // removeCallbacks.
        refreshTask = new Runnable() {
            public void run() {
                List<Integer> ids = new ArrayList<>();
                if (participants != null && !participants.isEmpty()) {
                    for (int i = 0; i < participants.size(); i++)
                        ids.add(participants.get(i).getUserId());
                    viewModel.fetchOnlineUsers(ids);
                }
                // 60000 ms, so one request per minute after the first tick.
                handler.postDelayed(this, 60000);
            }

        };
        // post runs the first tick on the next main-loop pass, not after a delay.
        handler.post(refreshTask);
    }

    @Override
    public ViewModelProvider.Factory getViewModelFactory() {
        return null;
    }

    @Override
    public Class<GroupManageViewModel> getViewModelClass() {
        return GroupManageViewModel.class;
    }

    private void observeActiveUsers() {
        // Builds a map from userId to online flag, then updates each participant found in it.
        // Participants missing from the response keep their previous state.
        viewModel.getOnlineUsersLiveData().observe(this, activeUsers -> {
            Map<Integer, Boolean> statusMap = new HashMap<>();
            for (ActiveUser user : activeUsers) {
                statusMap.put(user.getUserId(), user.isOnline());
            }

            for (UserData user : participants) {
                Boolean isOnline = statusMap.get(user.getUserId());
                if (isOnline != null)
                    user.setOnline(isOnline);
            }
            // A new adapter is made on every emission over the same list; the field is replaced so
            // a later "view all" tap acts on the adapter actually attached.
            participantAdapter = new ParticipantAdapter(participants, previewLimit);
            participantAdapter.setPositionCallback(this);
            // Example: 8 participants and showingAllParticipants false shows the button and leaves
            // the adapter's mode as constructed; 4 participants, or any count after "view all",
            // calls setShowAll(true) and hides the button.
            if (participants.size() > previewLimit && !showingAllParticipants)
                viewAllButton.setVisibility(View.VISIBLE);
            else {
                participantAdapter.setShowAll(true);
                viewAllButton.setVisibility(View.GONE);
            }
            participantsView.setAdapter(participantAdapter);
        });
    }

    private void observeErrors() {
        // Any error from the view model closes the screen through the back dispatcher, which still
        // returns the edit result when hasEditedGroup is set.
        viewModel.getErrorLiveData().observe(this, throwable -> {
            getOnBackPressedDispatcher().onBackPressed();
        });
    }

    private void observeGroupDetails() {
        // Hides the loader, stores the new details, then scans the members for the current user.
        // The scan stops at the first match; if the user is not found, isAdmin keeps its previous
        // value. applyGroupDetails runs after this because the add-user button and history switch
        // read isAdmin.
        viewModel.getGroupInfoLiveData().observe(this, it -> {
            try {
                hideLoader();
                groupDetails = it;
                for (UserData user : groupDetails.getUsers())
                    if (NewPreferenceHelper.getCurrentUserId() == user.getUserId()) {
                        isAdmin = user.isAdmin();
                        break;
                    }
                applyGroupDetails(groupDetails);
            } catch (Exception e) {
                logException(e);
            }
        });
    }

    private void observePermissionError() {
        // The emitted value is ignored; every emission shows the same permission error alert.
        viewModel.getAdminStatusLiveData().observe(this, it -> {
            try {
                LocaleHelper.showAlert(this,
                        getResources().getString(StringIds.error),
                        getResources().getString(StringIds.error_chat_permission));
            } catch (Exception e) {
                logException(e);
            }
        });
    }

    private void observeGroupUpdate() {
        // A members-added result refreshes only the participant list and the exit button; title,
        // image, admin flag and history switch are left as they were.
        viewModel.getGroupAddedLiveData().observe(this, it -> {
            try {
                groupDetails = it;
                updateParticipants(groupDetails);
                updateExitButton(groupDetails);
            } catch (Exception e) {
                logException(e);
            }
        });
    }

    /**
     * Callers must set isAdmin first, because updateAddUserButton and updateHistorySwitch read it.
     * The media entry is shown only once group info has arrived.
     */
    private void applyGroupDetails(GroupDetails it) throws Exception {
        updateParticipants(it);
        loadGroupImage(it);
        updateTitle(it);
        updateAddUserButton(it);
        updateExitButton(it);
        updateHistorySwitch(it);
        mediaLayout.setVisibility(View.VISIBLE);
    }

    private void setupToolbar() throws Exception {
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The navigation icon exists here because home-as-up was just enabled on the action bar.
        toolbar.getNavigationIcon().setColorFilter(getToolbarForegroundColor(), PorterDuff.Mode.SRC_IN);
        collapsingToolbar.setExpandedTitleTextAppearance(StyleIds.ExpandedAppBar);
        collapsingToolbar.setCollapsedTitleTextAppearance(StyleIds.CollapsedAppBar);
        collapsingToolbar.setContentScrimColor(getToolbarBackgroundColor());
        collapsingToolbar.setStatusBarScrimColor(getToolbarBackgroundColor());
        collapsingToolbar.setCollapsedTitleTextColor(getToolbarForegroundColor());
        collapsingToolbar.setExpandedTitleColor(getToolbarForegroundColor());
    }

    private void updateAddUserButton(GroupDetails it) throws Exception {
        // Visibility depends only on isAdmin from the last group info.
        if (isAdmin) {
            addUserButton.setVisibility(View.VISIBLE);
        } else
            addUserButton.setVisibility(View.GONE);
    }

    private void updateExitButton(GroupDetails it) throws Exception {
        // One remaining member turns the button into delete, so 1 member gives delete and 2 give
        // leave. Either way the button is made visible.
        if (it.getUsers().size() == 1) {
            isDeleteGroup = true;
            exitGroupButton.setCompoundDrawablesWithIntrinsicBounds(DrawableRes.ic_delete_group, 0, 0, 0);
            confirmMessage = getResources().getString(StringIds.delete_group_confirmation);
            exitGroupButton.setText(getString(StringIds.delete_group));
        } else {
            isDeleteGroup = false;
            exitGroupButton.setCompoundDrawablesWithIntrinsicBounds(DrawableRes.ic_exit_group, 0, 0, 0);
            confirmMessage = getResources().getString(StringIds.leave_group_confirmation);
            exitGroupButton.setText(getString(StringIds.leave_group));
        }
        exitGroupButton.setVisibility(View.VISIBLE);
    }

    private void loadGroupImage(GroupDetails it) throws Exception {
        // A non-empty URL loads the image into a custom target; otherwise the image is hidden and
        // the toolbar takes the plain background and foreground colors.
        if (it != null && !TextUtils.isEmpty(it.getImageUrl())) {
            groupImage.setVisibility(View.VISIBLE);

            CustomTarget<Bitmap> customTarget = new CustomTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                    if (resource != null) {
                        groupImage.setImageBitmap(BitmapUtils.process(resource));
                        loader.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                    super.onLoadFailed(errorDrawable);
                    loader.setVisibility(View.GONE);
                }

                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {
                }

                @Override
                public void onLoadStarted(@Nullable Drawable placeholder) {
                    super.onLoadStarted(placeholder);
                    // The loader is shown while the image loads and hidden again on success or on
                    // failure.
                    loader.setVisibility(View.VISIBLE);
                }
            };

            ImageLoader.getInstance().load(this, it.getImageUrl(), customTarget);
        } else {
            groupImage.setVisibility(View.GONE);
            toolbar.setBackgroundColor(getToolbarBackgroundColor());
            toolbar.setTitleTextColor(getToolbarForegroundColor());
        }
    }

    private void updateHistorySwitch(GroupDetails it) {
        if (isAdmin) {
            historyLayout.setVisibility(View.VISIBLE);
            // The listener is detached before setChecked so that setting the state from server
            // data does not send an update request, then reattached for user toggles.
            historySwitch.setOnCheckedChangeListener(null);
            // Only the value 1 counts as enabled; any other value leaves the switch off.
            if (it.getHistoryEnabled() == 1) {
                historySwitch.setChecked(true);
            } else
                historySwitch.setChecked(false);
            historySwitch.setOnCheckedChangeListener((view, isEnabled) -> {
                // The local model is updated before the request because buildHistoryJson reads
                // groupDetails; a toggle to on stores 1 and sends true.
                groupDetails.setHistoryEnabled(isEnabled ? 1 : 0);
                try {
                    viewModel.updateGroup(buildHistoryJson());
                } catch (Exception e) {
                    // Any failure while building or sending is rethrown unchecked from inside the
                    // switch listener.
                    throw new RuntimeException(e);
                }
            });
        } else
            historyLayout.setVisibility(View.GONE);
    }

    /**
     * Example body: {"roomId": <room id of message>, "isHistoryEnabled": true} when
     * getHistoryEnabled() is 1. The room id comes from message, not from groupDetails.
     */
    private JSONObject buildHistoryJson() throws Exception {
        JSONObject json = new JSONObject();
        json.put("roomId", message.getRoomId());
        json.put("isHistoryEnabled", groupDetails.getHistoryEnabled() == 1);
        return json;
    }

    private void updateTitle(GroupDetails it) throws Exception {
        if (it != null) {
            // With an image, the collapsing toolbar draws the title over it and the toolbar
            // background is made fully transparent. Without one, the title goes on the plain
            // toolbar.
            if (!TextUtils.isEmpty(it.getImageUrl())) {
                collapsingToolbar.setTitle(it.getName());
                collapsingToolbar.setTitleEnabled(true);
                if (toolbar.getBackground() != null)
                    toolbar.getBackground().setAlpha(0);
            } else {
                collapsingToolbar.setTitleEnabled(false);
                toolbar.setTitle(it.getName());
                toolbar.setTitleTextColor(getToolbarForegroundColor());
            }
        }
    }

    private void updateParticipants(GroupDetails it) throws Exception {
        // A null or empty user list leaves the count, the list and the button exactly as they
        // were.
        if (it.getUsers() != null && !it.getUsers().isEmpty()) {
            // The size is passed twice: once to pick the plural form and once as the format
            // argument, so 3 users yields the plural string with 3.
            participantCount.setText(getResources().getQuantityString(ResPlurals.chat_group_participant, it.getUsers().size(), it.getUsers().size()));
            participantCount.setVisibility(View.VISIBLE);
            participants.clear();
            participants.addAll(it.getUsers());
            if (participants.size() > previewLimit && !showingAllParticipants)
                viewAllButton.setVisibility(View.VISIBLE);
            else
                viewAllButton.setVisibility(View.GONE);
            // The whole list was replaced, so a full refresh is signalled rather than per-item
            // changes.
            participantAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPositionStart(int position) {

    }

    @Override
    public void onPositionEnd(int position) {
        Bundle bundle = new Bundle();
        // Position indexes groupDetails.getUsers(), which lines up with the adapter because
        // updateParticipants copies that list in the same order.
        bundle.putInt("extra_user_id", groupDetails.getUsers().get(position).getUserId());
        bundle.putBoolean("EXTRA_IS_SHOW_MESSAGE_BUTTON", false);
        // An admin tapping another member gets the action dialog; a non-admin, or an admin tapping
        // their own row, goes straight to the profile screen.
        if (isAdmin && NewPreferenceHelper.getCurrentUserId() != groupDetails.getUsers().get(position).getUserId())
            showParticipantDialog(position, bundle);
        else
            AppContentActivity.launchWithFlags(this, Intent.FLAG_ACTIVITY_NEW_TASK, AppContentActivity.ScreenType.USER_DETAILS, bundle);
    }

    @Override
    public void onRetry() {
        viewModel.fetchGroupInfo(message.getRoomId());
    }

    private void showParticipantDialog(int position, Bundle bundle) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The content view is passed only so the root's layout params resolve; false keeps the
        // inflated view unattached until the dialog takes it.
        View dialogView = LayoutInflater.from(this).inflate(
                LayoutIds.dialog_group_details,
                findViewById(android.R.id.content),
                false
        );
        final TextView viewProfile, makeAdmin, removeUser;
        viewProfile = dialogView.findViewById(IdRes.tv_profile);
        makeAdmin = dialogView.findViewById(IdRes.tv_admin);
        removeUser = dialogView.findViewById(IdRes.tv_remove_user);
        builder.setView(dialogView);
        AlertDialog alertDialog = builder.create();
        viewProfile.setText(getString(StringIds.group_detail_view_profile, groupDetails.getUsers().get(position).getName()));
        removeUser.setText(getString(StringIds.group_detail_remove_user, groupDetails.getUsers().get(position).getName()));
        // The admin option toggles: a current admin is offered removal in dark red, anyone else
        // promotion in dark blue.
        if (groupDetails.getUsers().get(position).isAdmin()) {
            makeAdmin.setText(getString(StringIds.group_detail_remove_admin));
            makeAdmin.setTextColor(ContextCompat.getColor(this, ColorRes.dark_red));
        } else {
            makeAdmin.setText(getString(StringIds.group_detail_make_admin));
            makeAdmin.setTextColor(ContextCompat.getColor(this, ColorRes.dark_blue));
        }
        viewProfile.setOnClickListener(view -> {
            alertDialog.cancel();
            AppContentActivity.launchWithFlags(this, Intent.FLAG_ACTIVITY_NEW_TASK, AppContentActivity.ScreenType.USER_DETAILS, bundle);
        });
        makeAdmin.setOnClickListener(view -> {
            alertDialog.cancel();
            // Removing admin rights goes through confirmation with pendingAction 3 and
            // selectedUserId. Granting them is sent at once, after selectedIndex is set for
            // buildMakeAdminJson.
            if (groupDetails.getUsers().get(position).isAdmin()) {
                selectedIndex = position;
                selectedUserId = groupDetails.getUsers().get(position).getUserId();
                pendingAction = 3;
                showConfirmDialog(getString(StringIds.group_detail_remove_admin_confirmation, groupDetails.getUsers().get(position).getName()));
            } else {
                try {
                    selectedIndex = position;
                    viewModel.makeAdmin(buildMakeAdminJson(groupDetails.getUsers()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Stores both index and user id and sets pendingAction 0, so the confirmation's worker
        // thread builds a remove-users body for that member.
        removeUser.setOnClickListener(view -> {
            alertDialog.cancel();
            selectedIndex = position;
            selectedUserId = groupDetails.getUsers().get(position).getUserId();
            pendingAction = 0;
            showConfirmDialog(getString(StringIds.remove) + " " + groupDetails.getUsers().get(position).getName() + "?");
        });
        // A transparent window background lets the dialog layout's own shape show instead of the
        // default frame.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.show();
    }

    @Override
    public boolean shouldShowToast() {
        // True once at least one participant has been loaded.
        return participants != null && !participants.isEmpty();
    }

    private void showParticipantLimitDialog() {
        // Both callbacks are empty, so this dialog only informs the user; it has a single OK label
        // and an empty negative label.
        Dialog dialog = new CommonAlertDialog(this, new AlertCallback() {
            @Override
            public void onNegativeClick() {

            }

            @Override
            public void onPositiveClick() {

            }
        }, new CommonAlertModel(getString(StringIds.alert), getString(StringIds.group_detail_participant_limit_text), getString(StringIds.ok), ""));

        dialog.getWindow().setBackgroundDrawable(getResources().getDrawable(DrawableRes.rounded_corner_for_dialog));
        dialog.show();
    }

    /**
     * Leave and delete bodies carry only the room id taken from the current groupDetails.
     */
    private JSONObject buildRoomJson() throws Exception {
        JSONObject roomData = new JSONObject();
        roomData.put("roomId", groupDetails.getRoomId());
        return roomData;
    }

    /**
     * Produces {"roomId": ..., "makeAdmin": [id]}, where id is the user at selectedIndex in the
     * current groupDetails.
     */
    private JSONObject buildMakeAdminJson(ArrayList<UserData> users) throws Exception {
        JSONObject roomData = new JSONObject();
        roomData.put("roomId", groupDetails.getRoomId());
        JSONArray array = new JSONArray();
        array.put(groupDetails.getUsers().get(selectedIndex).getUserId());
        roomData.put("makeAdmin", array);
        return roomData;
    }

    /**
     * Request body revoking admin rights from the single user with selectedUserId.
     */
    private JSONObject buildRemoveAdminJson() throws Exception {
        JSONObject removeAdminData = new JSONObject();
        removeAdminData.put("roomId", groupDetails.getRoomId());
        JSONArray array = new JSONArray();
        array.put(selectedUserId);
        removeAdminData.put("removeAdmin", array);
        return removeAdminData;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(MenuIds.menu_group_edit, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both actions run through ClickGate.tryRun; super's return value is returned whether or
        // not the action ran.
        ClickGate.getInstance().tryRun(() -> {
            int id = item.getItemId();
            if (id == android.R.id.home) {
                getOnBackPressedDispatcher().onBackPressed();
            } else if (id == IdRes.action_edit_group) {
                // 201 is the code onActivityResultReceived matches to take the edited group back.
                CreateGroupActivity.launchEditGroup(this, groupDetails, 201);
            }
        });
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        try {
            if (view == addUserButton) {
                // Only an exact count of 300 shows the limit dialog; for example, 299 members open
                // the picker with a maximum of 300 and a total of 299.
                if (groupDetails.getUsers().size() == 300)
                    showParticipantLimitDialog();
                else {
                    Bundle bundle = new Bundle();
                    bundle.putString("extra_label", getString(StringIds.pick_user));
                    bundle.putString("extra_action", UserListActivity.ListMode.PICK.name());
                    bundle.putInt("extra_max_users", 300);
                    bundle.putInt("CONTENT_TYPE", 1);
                    // The picker receives the current members and the code 302, which
                    // onActivityResultReceived reads from the result intent to add the chosen
                    // users.
                    bundle.putParcelableArrayList("extra_user_list", participants);
                    bundle.putInt("extra_total_users", groupDetails.getUsers().size());
                    UserListActivity.launchForResultWithTotal(
                        this,
                        bundle,
                        302,
                        activityLauncher
                    );
                }
            } else if (view == searchButton) {
                Bundle bundle = new Bundle();
                // The search screen gets the admin flag, the full group object and the participant
                // list, so it can offer the same member actions.
                bundle.putBoolean("isAdmin", isAdmin);
                bundle.putParcelable("extra_group_info", groupDetails);
                bundle.putParcelableArrayList("extra_user_list", participants);
                GroupParticipantSearchActivity.Companion.launch(this, bundle);
            } else if (view == exitGroupButton) {
                // isDeleteGroup and confirmMessage were set together by updateExitButton, so the
                // action code (2 delete, 1 leave) always matches the text shown.
                if (isDeleteGroup) {
                    pendingAction = 2;
                    showConfirmDialog(confirmMessage);
                } else {
                    pendingAction = 1;
                    showConfirmDialog(confirmMessage);
                }
            } else if (groupImage == view) {
                // Wraps the group image URL as a one-item media list and opens the viewer with a
                // shared-element transition from groupImage.
                ArrayList<MediaData> mediaForDragToDismiss = new ArrayList<>();
                MediaData data = new MediaData();
                data.setType(1);
                data.setUrl(groupDetails.getImageUrl());
                mediaForDragToDismiss.add(data);
                DragToDismissActivity.startWithSharedView(this, mediaForDragToDismiss, 1, 0, groupImage);
            } else if (view == viewAllButton) {
                // The flag is set before the adapter switch so later observer rebuilds keep
                // showing every participant.
                showingAllParticipants = true;
                participantAdapter.setShowAll(true);
                viewAllButton.setVisibility(View.GONE);
            } else if (view == mediaLayout) {
                // groupDetails is null until the first group info arrives, so taps before then do
                // nothing.
                if (groupDetails != null) {
                    Intent intent = new Intent(this, ChatMediaActivity.class);
                    intent.putExtra("extra_room_type", "group");
                    intent.putExtra("extra_chat_room_id", groupDetails.getRoomId());
                    intent.putExtra("extra_group_name", groupDetails.getName());
                    intent.putExtra("extra_group_image", groupDetails.getImageUrl());
                    startActivity(intent);
                }
            }
        } catch (Exception e) {
            logException(e);
        }
    }

    private void onActivityResultReceived(ActivityResult result) {
        try {
            if (result.getResultCode() == RESULT_OK) {
                // The code comes from the result intent rather than from the launch, so a result
                // without data falls to 0 and is ignored.
                int reqCode = 0;
                if (result.getData() != null) {
                    reqCode = result.getData().getIntExtra("activity_result_request_code", 0);
                }
                switch (reqCode) {
                    case 201:
                        // getData() cannot be null here, because reqCode only becomes 201 when the
                        // data intent carried it. The edited copy replaces groupDetails and
                        // refreshes image and title, and hasEditedGroup makes back return it.
                        groupDetails = result.getData().getParcelableExtra("extra_group_info");
                        loadGroupImage(groupDetails);
                        updateTitle(groupDetails);
                        hasEditedGroup = true;
                        break;

                    case 302:
                        if (result.getData() != null) {
                            ArrayList<UserData> users =
                                result.getData().getParcelableArrayListExtra("extra_user_list");
                            // An empty or missing selection sends nothing; otherwise all picked
                            // ids go in one add request.
                            if (users != null && !users.isEmpty()) {
                                Utilities.logDebug("UpdateParticipant",String.valueOf(users.size()));
                                viewModel.addParticipant(buildAddUsersJson(users));
                            }
                        }
                        break;

                    default:
                        break;
                }
            }
        } catch (Exception e) {
            logException(e);
        }
    }

    /**
     * Example: picked users with ids 7 and 9 give {"roomId": ..., "addUsers": [7, 9]}.
     */
    private JSONObject buildAddUsersJson(ArrayList<UserData> users) throws Exception {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("roomId", groupDetails.getRoomId());
        JSONArray jsonArray = new JSONArray();
        for (UserData userData : users) {
            jsonArray.put(userData.getUserId());
        }
        jsonObject.put("addUsers", jsonArray);
        return jsonObject;
    }

    /**
     * Request body removing the single user with selectedUserId.
     */
    private JSONObject buildRemoveUsersJson() throws Exception {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("roomId", groupDetails.getRoomId());
        JSONArray jsonArray = new JSONArray();
        jsonArray.put(selectedUserId);
        jsonObject.put("removeUsers", jsonArray);
        return jsonObject;
    }

    /**
     * The title follows pendingAction: 0 and 3 share the remove label, 1 gives leave, 2 gives
     * delete. The title also serves as the positive button label.
     */
    private void showConfirmDialog(String message) {
        try {
            String title;
            if (pendingAction == 0)
                title = getString(StringIds.remove);
            else if (pendingAction == 1)
                title = getString(StringIds.leave);
            else if (pendingAction == 2)
                title = getString(StringIds.delete);
            else
                title = getString(StringIds.remove);

            CommonAlertDialog dialog = new CommonAlertDialog(this, new AlertCallback() {
                @Override
                public void onNegativeClick() {
                }

                @Override
                public void onPositiveClick() {
                    // The request is built and sent on a new thread. The builders read
                    // groupDetails when the thread runs, not when the dialog was opened.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // A non-admin always sends a leave request, whatever pendingAction
                                // holds. For an admin, 0, 1 and 2 pick remove, leave and delete,
                                // and any other value sends remove-admin.
                                if (isAdmin) {
                                    if (pendingAction == 0) {
                                        viewModel.removeParticipant(buildRemoveUsersJson());
                                    } else if (pendingAction == 1) {
                                        viewModel.leaveGroup(buildRoomJson());
                                    } else if (pendingAction == 2) {
                                        viewModel.deleteGroup(buildRoomJson());
                                    } else {
                                        viewModel.removeAdmin(buildRemoveAdminJson());
                                    }
                                } else {
                                    viewModel.leaveGroup(buildRoomJson());
                                }
                            } catch (Exception e) {
                                logException(e);
                            }
                        }
                    }).start();
                }
            }, new CommonAlertModel(title, message, title, getString(StringIds.cancel)));

            dialog.getWindow()
                .setBackgroundDrawable(getResources().getDrawable(DrawableRes.rounded_corner_for_dialog));
            dialog.show();
        } catch (Exception e) {
            logException(e);
        }
    }

    private void observeGroupDelete() {
        // Only a result reporting the group as deleted leaves the screen; any other result is
        // ignored.
        viewModel.getDeleteGroupLiveData().observe(this, it -> {
            try {
                if (it.isDeleted())
                    goToDashboard();
            } catch (Exception e) {
                logException(e);
            }
        });
    }

    private void observeGroupLeave() {
        // Likewise, the screen moves on only when the result reports the user has left.
        viewModel.getLeaveGroupLiveData().observe(this, it -> {
            try {
                if (it.isLeft())
                    goToDashboard();
            } catch (Exception e) {
                logException(e);
            }
        });
    }

    /**
     * CLEAR_TOP closes activities above an existing dashboard in its task, and this screen then
     * finishes itself, so back does not return to a group the user no longer belongs to.
     */
    private void goToDashboard() throws Exception {
        Intent intent = new Intent(this, DashboardActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    public void setLoadingState(boolean isLoading) {
    }

    @Override
    public void onPermissionGranted(int requestCode) {
    }

}
