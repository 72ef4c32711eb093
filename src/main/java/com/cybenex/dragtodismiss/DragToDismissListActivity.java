/*
 * Shows a vertical list of media items for one person. launch opens it with the list, the person's
 * first name, a start index and a feed id. setupViews builds the RecyclerView with
 * MediaListAdapter, titles the toolbar, and wraps the list in a bounce over-scroll decorator whose
 * updates fade the toolbar and close the screen past a threshold. Tapping an item opens
 * DragToDismissActivity at that index with the item's view as the shared element. Back either
 * returns the list as a result or plays the reverse transition, depending on isPosted.
 */
package com.cybenex.dragtodismiss;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cybenex.base.BaseActivity;
import com.cybenex.preferences.NewPreferenceHelper;

import java.util.ArrayList;

import app.base.InteractionViewModel;
import locale.LocaleHelper;
import me.everything.android.ui.overscroll.IOverScrollDecor;
import me.everything.android.ui.overscroll.IOverScrollUpdateListener;
import me.everything.android.ui.overscroll.VerticalOverScrollBounceEffectDecorator;
import me.everything.android.ui.overscroll.adapters.RecyclerViewOverScrollDecorAdapter;
import app.helpers.IdRes;
import app.helpers.LayoutIds;
import app.helpers.StringIds;
import theme.ThemeUtils;

public class DragToDismissListActivity extends BaseActivity<InteractionViewModel> {

    public RecyclerView recyclerView;
    public ArrayList<MediaData> mediaList;
    public MediaListAdapter mediaAdapter;
    public LinearLayoutManager layoutManager;
    public Toolbar appBar;
    public IOverScrollDecor dismissHelper;
    public int position = -1;
    public int feedId;
    /**
     * True when the screen comes from launch, which always sets IS_POSTED; false when the extra is
     * missing. It changes both the title and how back closes the screen.
     */
    public boolean isPosted;
    public String firstName;

    /**
     * Every call sets IS_POSTED to true, so a screen started here closes with the reverse
     * transition rather than returning a result.
     */
    public static void launch(Activity context, ArrayList<MediaData> mediaList, int feedId, String firstName, int position, View view) {
        Intent intent = new Intent(context, DragToDismissListActivity.class);
        intent.putExtra("extra_param_result_key", mediaList);
        intent.putExtra("FIRST_NAME", firstName);
        intent.putExtra("POSITION", position);
        intent.putExtra("IS_POSTED", true);
        intent.putExtra("FEEDID", feedId);
        String transitionName = context.getString(StringIds.transition);

        // The content screen passes no view: the list then opens without a shared-element transition.
        Bundle options = view == null ? null : ActivityOptionsCompat.makeSceneTransitionAnimation(context, view, transitionName).toBundle();
        ActivityCompat.startActivity(context, intent, options);
    }

    /**
     * All fields are read only when the list extra is present; otherwise they keep their defaults:
     * null list and name, position -1, isPosted false and feedId 0.
     */
    private void readIntent() {
        if (getIntent() != null) {
            if (getIntent().hasExtra("extra_param_result_key")) {
                mediaList = getIntent().getParcelableArrayListExtra("extra_param_result_key");
                firstName = getIntent().getStringExtra("FIRST_NAME");
                position = getIntent().getIntExtra("POSITION", -1);
                isPosted = getIntent().getBooleanExtra("IS_POSTED", false);
                feedId = getIntent().getIntExtra("FEEDID", -1);
            }
        }
    }

    private void setupViews() {
        RelativeLayout root = findViewById(IdRes.root);
        // A transition group makes the root animate as one unit in activity transitions rather
        // than child by child.
        root.setTransitionGroup(true);
        layoutManager = new LinearLayoutManager(this);

        mediaAdapter = new MediaListAdapter(this, mediaList, isPosted);

        Toolbar toolbar = findViewById(IdRes.app_bar);
        appBar = toolbar;
        // Posted lists use the user_Post string formatted with the first name; otherwise the bare
        // first name is the title.
        if (isPosted)
            ThemeUtils.setupToolbar(this, toolbar, getString(StringIds.user_Post, firstName), true);
        else {
            ThemeUtils.setupToolbar(this, toolbar, firstName, true);
        }
        ThemeUtils.setStatusBarColor(this, getToolbarBackgroundColor());
        recyclerView = findViewById(IdRes.rvMedia);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(mediaAdapter);
        // Jumps to the start index without animation when one was given.
        if (position != -1)
            recyclerView.scrollToPosition(position);


        // Callback that allows neither moving nor swiping; it only drives the over-scroll effect
        ItemTouchHelper.Callback callback = new ItemTouchHelper.Callback() {
            @Override
            public int getMovementFlags(@NonNull RecyclerView rv, @NonNull RecyclerView.ViewHolder vh) {
                return 0;
            }

            @Override
            public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {

            }
        };
        // The decorator adds a vertical bounce over-scroll to the RecyclerView; the callback above
        // is passed to its adapter together with the list.
        dismissHelper = new VerticalOverScrollBounceEffectDecorator(new RecyclerViewOverScrollDecorAdapter(recyclerView, callback));

        // Over-scrolling fades the toolbar and closes the screen past a threshold
        dismissHelper.setOverScrollUpdateListener(new IOverScrollUpdateListener() {
            @Override
            public void onOverScrollUpdate(IOverScrollDecor dismissHelper, int direction, float progress) {
                // Alpha falls linearly with progress, e.g. progress 40 gives 0.6 and 100 gives 0;
                // once the absolute progress passes 180 the screen closes, so a pull in either
                // direction can dismiss it.
                appBar.setAlpha(1 - (progress / 100f));
                if (Math.abs(progress) > 180) {
                    supportFinishAfterTransition();
                }
            }
        });
        mediaAdapter.setOnItemClickListener(new MediaListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(MediaData image, int position) {

                // The holder's itemView becomes the shared element, and the full list plus feedId
                // are passed on so the pager can swipe to other items.
                RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(position);
                DragToDismissActivity.startWithSharedView(DragToDismissListActivity.this, mediaList, feedId, position, viewHolder.itemView);
            }

            @Override
            public void onItemSelected(int position) {

            }
        });
    }

    private void setOnBackPressed() {
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // Unposted media lists are handed back to the caller
                if (!isPosted) {
                    // RESULT_OK with the list under UPDATED_MEDIA_LIST, then a plain finish
                    // without the return transition.
                    Intent intent = new Intent();
                    intent.putExtra("UPDATED_MEDIA_LIST", mediaList);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    supportFinishAfterTransition();
                }
            }
        });
    }


    @Override
    public int getLayoutResId() {
        return LayoutIds.activity_drag_to_dismiss_list;
    }

    @Override
    public void refreshData() {

    }

    @Override
    public void reconnectData() {

    }

    @Override
    public Class<InteractionViewModel> getViewModelClass() {
        return InteractionViewModel.class;
    }

    @Nullable
    @Override
    public ViewModelProvider.Factory getViewModelFactory() {
        return null;
    }

    @Override
    public void onPermissionGranted(int requestCode) {

    }

    @Override
    public void onRetry() {

    }

    @Override
    public void setLoadingState(boolean isLoading) {

    }

    @Override
    public boolean shouldShowToast() {
        return true;
    }

    /**
     * readIntent runs before setupViews, since the adapter, the title and the scroll position
     * depend on its fields; an exception is logged and the remaining steps are skipped.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            Activity activity = this;
            LocaleHelper.applyLocale(activity, NewPreferenceHelper.getLanguage(activity));
            readIntent();
            setLayoutEnabled(false);
            setupViews();
            setOnBackPressed();

        } catch (Exception e) {
            logException(e);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home is routed through the dispatcher, so it follows the same isPosted choice as the
        // back button.
        if (item.getItemId() == android.R.id.home) {
            getOnBackPressedDispatcher().onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

}
