/*
 * Shows the users posted by the view model's message readers stream for the message whose id
 * arrives in the launching intent. init binds a RecyclerView to an adapter that shares the
 * participants list, registers the observers, then starts the fetch. Each result replaces the
 * list's contents and refreshes the adapter. onRetry and refreshData clear the list and fetch
 * again for the same id.
 */
package com.cybenex.hechat.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.chat.MessageInfoViewModel;

import com.cybenex.base.BaseActivity;
import com.cybenex.base.model.UserData;

import java.util.ArrayList;
import java.util.List;

import app.helpers.IdRes;
import app.helpers.LayoutIds;
import app.helpers.StringIds;

import adapters.UserListAdapter;
import theme.ThemeUtils;

public class MessageInfoActivity extends BaseActivity<MessageInfoViewModel> implements UserListAdapter.Listener{

    public RecyclerView recyclerView;

    /**
     * Shared by reference with userAdapter, so it is changed in place and never reassigned; the
     * adapter has to be notified after each change.
     */
    public ArrayList<UserData> participants;
    public UserListAdapter userAdapter;

    /**
     * Null when the intent lacks the extra; passed unchanged to every fetch.
     */
    public String messageId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setToolbarTitle(getString(StringIds.title_message_info));

            setLayoutEnabled(false);

            readIntentExtras();
            init();

            setOnBackPressed();

        } catch (Exception e) {
            logException(e);
        }
    }

    @Override
    public void onRetry() {
        // The list is cleared before refetching so stale rows are not shown while loading.
        participants.clear();
        viewModel.fetchMessageInfo(messageId);

    }

    @Override
    public boolean shouldShowToast() {
        // True only when at least one reader is listed.
        return participants != null && !participants.isEmpty();
    }

    @Override
    public void setLoadingState(boolean needLoadNewData) {

    }

    @Override
    public void onPermissionGranted(int requestCode) {

    }

    // ==========================================
    //   INIT METHODES
    // ==========================================

    private void readIntentExtras() {
        // Guards against a missing intent; messageId then stays null.
        if (getIntent() != null) {
            messageId = getIntent().getStringExtra("extra_message_id");
        }
    }

    private void init() throws Exception {

        recyclerView = findViewById(IdRes.rvUserList);

        participants = new ArrayList<>();
        // The adapter receives the same list instance that the observer later refills.
        userAdapter = new UserListAdapter(this, participants, ThemeUtils.getToolbarColor(this), ThemeUtils.getStatusBarColor(this), true);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(userAdapter);

        // The observers are registered before the first fetch so that its result is not missed.
        observeParticipants();
        observeErrors();

        viewModel.fetchMessageInfo(messageId);
    }

    @Nullable
    @Override
    public ViewModelProvider.Factory getViewModelFactory() {
        return null;
    }

    // ==========================================
    //   HELPERS
    // ==========================================

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (android.R.id.home == item.getItemId()) {
            getOnBackPressedDispatcher().onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }


    private void setOnBackPressed() {
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                finish();
            }
        });
    }

    private void observeErrors() {
        viewModel.getErrorLiveData().observe(this, new Observer<Throwable>() {
            @Override
            public void onChanged(Throwable throwable) {
                handleError(throwable);
            }
        });
    }

    public final void observeParticipants() {
        viewModel.getMessageReaders().observe(this, new Observer<List<UserData>>() {
            @Override
            public void onChanged(List<UserData> userData) {
                try {
                    hideEmptyState();
                    // Replaces the list with the latest readers, including a cached value re-delivered after recreation.
                    participants.clear();
                    participants.addAll(userData);
                    // The whole list is redrawn because its contents were replaced in place rather
                    // than row by row.
                    userAdapter.notifyDataSetChanged();
                } catch (Exception ex) {
                    logException(ex);
                }
            }
        });
    }

    // ==========================================
    //   UserListAdapter PUBLIC METHODES
    // ==========================================

    @Override
    public void onUserClicked(int position, UserData userData) {

    }

    @Override
    public void onUserLongClicked(int position, UserData userData) {

    }

    /**
     * Starts the screen for one message id without expecting a result.
     */
    public static void launch(Activity activity, String messageId) {
        Intent intent = new Intent(activity, MessageInfoActivity.class);
        intent.putExtra("extra_message_id", messageId);
        activity.startActivity(intent);
    }

    @Override
    public void refreshData() {
        // Same clear-then-fetch sequence as onRetry, for the id read at creation.
        participants.clear();
        viewModel.fetchMessageInfo(messageId);
    }

    @Override
    public void reconnectData() {

    }

    @Override
    public int getLayoutResId() {
        return LayoutIds.activity_message_info;
    }

    @Override
    public Class<MessageInfoViewModel> getViewModelClass() {
        return MessageInfoViewModel.class;
    }
}
