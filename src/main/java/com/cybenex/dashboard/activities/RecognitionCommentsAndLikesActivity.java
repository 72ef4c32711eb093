/*
 * Shows the comments and likes for a single piece of recognition content as a two-tab pager under
 * a coloured toolbar. A caller packs its options into a Bundle, and start copies them into an
 * Intent with explicit defaults. onCreate then runs readIntent, setupToolbar, init and
 * setOnBackPressed in that order; each later step reads the public fields filled by the earlier
 * ones. init builds the tabs and wires page changes back to highlightTab. The back button, the
 * home item and the system back gesture all go through the back-press dispatcher, whose registered
 * callback finishes the screen.
 */
package com.cybenex.dashboard.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import app.recognition.TabPagerAdapter;
import app.comment.reply.CommentFragment;
import app.comment.reply.LikeFragment;
import com.google.android.material.tabs.TabLayout;
import com.cybenex.base.BaseActivity;
import com.cybenex.base.model.UserData;
import com.cybenex.content.new_models.Content;
import com.cybenex.customview.UserProfileImageView;
import com.cybenex.deeplinking.DeepLinkHelper;
import com.cybenex.preferences.NewPreferenceHelper;
import com.cybenex.socialfeed.models.socialfeeddetails.SocialFeedDataModel;
import com.cybenex.util.Utilities;

import java.util.HashMap;

import app.utils.ContentDateKeys;
import locale.LocaleHelper;
import app.helpers.IdRes;
import ui.support.DebouncedClickListener;
import app.helpers.ColorRes;
import app.helpers.IdRes;
import app.helpers.LayoutIds;
import app.helpers.StringIds;
import theme.ThemeUtils;
import app.comments.ApplicationViewModel2;

/**
 * Click handling for the toolbar back button and the action button is done by onClick, which the
 * toolbar wires up through DebouncedClickListener.
 */
public class RecognitionCommentsAndLikesActivity extends BaseActivity<ApplicationViewModel2> implements View.OnClickListener {

    public RelativeLayout rootLayout;
    public ViewPager viewPager;
    public TabLayout tabLayout;
    public TabPagerAdapter pagerAdapter;
    public ImageView backButton;
    /**
     * Boxed Integer that stays null when the launching Intent has no extras; init unboxes it when
     * building the fragment arguments.
     */
    public Integer contentId;
    public boolean isForComment;
    /**
     * canCommentOnContent is whether the user may post comments; canCommentFlag, read from
     * extra_can_view_comment, is whether the comments tab is shown at all. readIntent forces the
     * first to false whenever the second is false.
     */
    public boolean canCommentOnContent;
    public boolean canLike;
    public boolean isLiked;
    public boolean canCommentFlag;
    public int contentType;
    public int toolbarColor;
    public boolean titleClickEnabled;
    public Content content;
    public UserData user;
    /**
     * notificationCommentId and pageNumber are not used here beyond being handed to
     * CommentFragment unchanged.
     */
    public int notificationCommentId;
    public int pageNumber;
    public TextView actionButton;
    /**
     * Starts empty and is replaced by the user's profile image in setupToolbar, so setupToolbar
     * must run before init passes it to CommentFragment.
     */
    public String userImage = "";
    public String label;
    public String authorName;
    public String recognizedDate;
    /**
     * Stays null unless extra_from names a constant; onClick then takes neither navigation branch.
     */
    public ContentSource contentSource;


    /**
     * Copies only known keys from the caller's Bundle into a new Intent, so unrecognised keys are
     * dropped. The parcelable content, user, toolbar colour, milestone name and recognised date
     * are copied only when present.
     */
    public static void start(Activity activity, Bundle bundle) throws Exception {
        Intent intent = new Intent(activity, RecognitionCommentsAndLikesActivity.class);
        if (bundle.containsKey("extra_content")) {
            Content content = bundle.getParcelable("extra_content");
            intent.putExtra("extra_content", content);
        }

        intent.putExtra("extra_is_liked", bundle.getBoolean("extra_is_liked"));
        intent.putExtra("extra_id", bundle.getInt("extra_id"));
        // Missing values get explicit defaults here. For example, an absent
        // notification_comment_id is sent as -1, so the 0 default in readIntent applies only when
        // the Intent did not come from start.
        intent.putExtra("notification_comment_id", bundle.getInt("notification_comment_id", -1));
        intent.putExtra("page_number", bundle.getInt("page_number", -1));
        intent.putExtra("extra_is_for_comment", bundle.getBoolean("extra_is_for_comment"));
        intent.putExtra("extra_from", bundle.getString("extra_from"));

        // Each permission flag is always written, defaulting to false, so readIntent never sees it
        // missing when launched through start.
        if (bundle.containsKey("extra_can_comment")) {
            intent.putExtra("extra_can_comment", bundle.getBoolean("extra_can_comment"));
        } else {
            intent.putExtra("extra_can_comment", false);
        }

        if (bundle.containsKey("extra_can_like")) {
            intent.putExtra("extra_can_like", bundle.getBoolean("extra_can_like"));
        } else {
            intent.putExtra("extra_can_like", false);
        }
        if (bundle.containsKey("extra_can_view_comment")) {
            intent.putExtra("extra_can_view_comment", bundle.getBoolean("extra_can_view_comment"));
        } else {
            intent.putExtra("extra_can_view_comment", false);
        }
        // CONTENT_TYPE defaults to -1, which matches no celebration type in setupToolbar.
        if (bundle.containsKey("CONTENT_TYPE")) {
            intent.putExtra("CONTENT_TYPE", bundle.getInt("CONTENT_TYPE", -1));
        } else {
            intent.putExtra("CONTENT_TYPE", -1);
        }
        if (bundle.containsKey("extra_milestone_name")) {
            intent.putExtra("extra_milestone_name", bundle.getString("extra_milestone_name"));
        }

        intent.putExtra("extra_label", bundle.getString("extra_label"));
        intent.putExtra("extra_title_click_enable", bundle.getBoolean("extra_title_click_enable", false));
        if (bundle.containsKey("extra_user")) {
            UserData user = bundle.getParcelable("extra_user");
            intent.putExtra("extra_user", user);
        }
        if (bundle.containsKey("extra_toolbar_color")) {
            intent.putExtra("extra_toolbar_color", bundle.getInt("extra_toolbar_color"));
        }
        if (bundle.containsKey("extra_recognized_date")) {
            intent.putExtra("extra_recognized_date", bundle.getString("extra_recognized_date"));
        }
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Any exception from the four setup steps is logged and the remaining steps are skipped.
        // For example, a bad theme colour string thrown in readIntent leaves the toolbar and tabs
        // unset.
        super.onCreate(savedInstanceState);
        try {
            LocaleHelper.setLocale(this, NewPreferenceHelper.getLanguage(this));
            readIntent();
            setupToolbar();

            init();
            setOnBackPressed();
        } catch (Exception e) {
            logException(e);
        }

    }

    private void readIntent() {


        // Without extras, every field keeps its Java default and contentId stays null.
        if (getIntent().getExtras() != null) {
            contentId = getIntent().getIntExtra("extra_id", -1);
            isForComment = getIntent().getBooleanExtra("extra_is_for_comment", false);
            canCommentOnContent = getIntent().getBooleanExtra("extra_can_comment", false);
            canLike = getIntent().getBooleanExtra("extra_can_like", false);
            isLiked = getIntent().getBooleanExtra("extra_is_liked", false);
            notificationCommentId = getIntent().getIntExtra("notification_comment_id", 0);
            pageNumber = getIntent().getIntExtra("page_number", 0);
            canCommentFlag = getIntent().getBooleanExtra("extra_can_view_comment", false);
            contentType = getIntent().getIntExtra("CONTENT_TYPE", -1);
            titleClickEnabled = getIntent().getBooleanExtra("extra_title_click_enable", false);
            content = getIntent().getParcelableExtra("extra_content");
            user = getIntent().getParcelableExtra("extra_user");
            // The blue default applies only when the Intent has no toolbar colour, and it can
            // still be replaced below by a theme colour.
            toolbarColor = getIntent().getIntExtra("extra_toolbar_color", getResources().getColor(ColorRes.blue_default));

            // Hiding comments also removes the ability to post them, regardless of
            // extra_can_comment.
            if (!canCommentFlag) {
                canCommentOnContent = false;
            }
            label = getIntent().getStringExtra("extra_label");

            // authorName stays null when there is no content or author, and that null is passed to
            // CommentFragment.
            if (content != null) {
                if (content.getAuthor() != null) {
                    authorName = content.getAuthor().getFirstName() + " " + content.getAuthor().getLastName();
                }
            }

            String from = getIntent().getStringExtra("extra_from");
            recognizedDate = getIntent().getStringExtra("extra_recognized_date");



            if (!TextUtils.isEmpty(from)) {
                // Enum.valueOf throws IllegalArgumentException for any string other than CONTENT
                // or FEED; onCreate catches it.
                contentSource = ContentSource.valueOf(from);
            }

            // Theme colours configured for the app override the passed toolbar colour
            HashMap<String, String> themeColors = ThemeUtils.getThemeColors(this);
            if (themeColors != null) {

                if (themeColors.containsKey("app_toolbar_background_color")) {
                    String color = themeColors.get("app_toolbar_background_color");
                    // Color.parseColor accepts forms such as #RRGGBB or #AARRGGBB and throws for
                    // anything else, so a malformed theme value aborts setup.
                    toolbarColor = Color.parseColor(color);
                }

                themeColors.containsKey("app_toolbar_foreground_color");
            }
        }

    }


    /**
     * Fills the custom app bar from the user and content type, then colours the app bar, the
     * interaction panel and the status bar with toolbarColor. The back icon is tinted with the
     * foreground colour.
     */
    private void setupToolbar() throws Exception {
        toolbar = findViewById(IdRes.app_bar);

        RelativeLayout rlInteractionDetails = toolbar.findViewById(IdRes.rlInteractionDetails);
        TextView tvTitle = toolbar.findViewById(IdRes.tvTitle);
        TextView tvAnniversary = toolbar.findViewById(IdRes.tvAnniversary);
        UserProfileImageView ivUserImage = toolbar.findViewById(IdRes.ivUser);

        // When there is no user, the title and avatar keep their layout defaults and userImage
        // stays empty.
        if (user != null) {
            userImage = user.getProfileImage();
            ivUserImage.setUserImage(Utilities.getName(user.getFirstName(), user.getLastName()), user.getProfileImage());
            tvTitle.setText(Utilities.getUserName(user.getFirstName(), user.getLastName()));
            tvTitle.setTextColor(getToolbarForegroundColor());
        }

        // The subtitle is chosen in this order: anniversary (needs a user with non-zero years),
        // then birthday, then a non-empty milestone name; otherwise it is hidden. An anniversary
        // type whose user has 0 years falls through to the milestone check.
        if (contentType == DeepLinkHelper.CelebrationType.Anniversary.getValue() && user != null && user.getAnniversaryYears() != 0) {
            tvAnniversary.setVisibility(View.VISIBLE);
            tvAnniversary.setText(Utilities.getAnniversaryString(user.getAnniversaryYears(), getResources().getString(StringIds.anniversary)));
        } else if (contentType == DeepLinkHelper.CelebrationType.Birthday.getValue()) {
            tvAnniversary.setVisibility(View.VISIBLE);
            tvAnniversary.setText(getResources().getString(StringIds.birthday));
        } else if (!TextUtils.isEmpty(getIntent().getStringExtra("extra_milestone_name"))) {
            tvAnniversary.setVisibility(View.VISIBLE);
            tvAnniversary.setText(getIntent().getStringExtra("extra_milestone_name"));
        } else {
            tvAnniversary.setVisibility(View.GONE);
        }

        rlInteractionDetails.setVisibility(View.VISIBLE);
        toolbar.setBackgroundColor(toolbarColor);
        rlInteractionDetails.setBackgroundColor(toolbarColor);

        backButton = toolbar.findViewById(IdRes.ivBack);

        backButton.setColorFilter(getToolbarForegroundColor());
        backButton.setOnClickListener(new DebouncedClickListener(this));

        // The light-status-bar flag, which makes status icons dark, exists only from API 23.
        // setSystemUiVisibility replaces all existing UI flags with this one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        getWindow().setStatusBarColor(toolbarColor);
    }


    /**
     * Static entry point used by the page-change listener to reach the private highlightTab on a
     * given instance.
     */
    public static void selectTab(RecognitionCommentsAndLikesActivity activity, int position) {
        activity.highlightTab(position);
    }

    // Dims the labels of all tabs except the one at the given position
    private void highlightTab(int position) {
        try {

            for (int i = 0; i < tabLayout.getTabCount(); i++) {

                // The TabLayout's first child is the tab strip, and each tab view is expected to
                // have its label TextView at index 1. A different tab layout makes the casts fail,
                // and the exception is only logged.
                LinearLayout tabView = (LinearLayout) ((ViewGroup) tabLayout.getChildAt(0)).getChildAt(i);

                TextView textView = (TextView) tabView.getChildAt(1);
                if (i == position) {
                    textView.setAlpha(1);
                } else {
                    textView.setAlpha(0.6f);
                }
            }
        } catch (Exception e) {
            Utilities.Log(e);
        }

    }

    /**
     * Builds the pager from the permission flags: the comments tab is added first when
     * canCommentFlag is true, then the likes tab when canLike is true. With both present, index 0
     * is comments and index 1 is likes.
     */
    private void init() throws Exception {
        rootLayout = findViewById(IdRes.rlMain);


        viewPager = findViewById(IdRes.viewPager);
        tabLayout = findViewById(IdRes.tabLayout);

        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());

        Bundle args = new Bundle();
        // Unboxing contentId here throws if it was never read from the Intent.
        args.putInt("argument_id", contentId);
        args.putInt("extra_milestone_type", contentType);
        args.putBoolean("extra_can_like", canLike);
        args.putBoolean("extra_is_liked", isLiked);
        args.putParcelable("extra_user", user);

        LikeFragment likeFragment = LikeFragment.newInstance(args);

        CommentFragment commentsFragment;

        if (canCommentFlag) {
            // The trailing null fills CommentFragment's last parameter. MilestoneKind.MILESTONE's
            // code is passed alongside the content type read from CONTENT_TYPE.
            commentsFragment = CommentFragment.newInstance(contentId, canCommentOnContent, canCommentFlag, canLike, user, CommentFragment.MilestoneKind.MILESTONE.getCode(), contentType, label, userImage, authorName, notificationCommentId, pageNumber, content, null);
            pagerAdapter.addFragment(commentsFragment, getString(StringIds.comments));
        } else {
            // With no comments tab the tab strip is hidden, and the pager shows at most the likes
            // page.
            tabLayout.setVisibility(View.GONE);
        }


        if (canLike) {
            // The likes tab title depends on the recognition date: one label when isToday reports
            // it is today, another for any other day, including a null date.
            if (ContentDateKeys.isToday(recognizedDate)) {
                pagerAdapter.addFragment(likeFragment, getString(StringIds.celebrating));
            } else {
                pagerAdapter.addFragment(likeFragment, getString(StringIds.celebrated));
            }
        } else {
            tabLayout.setVisibility(View.GONE);
        }


        viewPager.setAdapter(pagerAdapter);
        // Binding to the pager creates one tab per adapter page, using the titles given to
        // addFragment.
        tabLayout.setupWithViewPager(viewPager);


        tabLayout.setBackgroundColor(toolbarColor);
        // Selected and unselected tab text use the same colour, so the selected tab is marked only
        // by the alpha set in highlightTab.
        tabLayout.setTabTextColors(getToolbarForegroundColor(), getToolbarForegroundColor());
        tabLayout.setSelectedTabIndicatorColor(getToolbarForegroundColor());
        // Opening for comments selects page 0; otherwise page 1 is selected, which is the likes
        // page when both tabs exist.
        if (isForComment) {
            viewPager.setCurrentItem(0);
            highlightTab(0);
        } else {
            viewPager.setCurrentItem(1);
            highlightTab(1);
        }
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // Keeps label dimming in step when the user swipes or taps a tab, since initial
                // selection only highlights once.
                selectTab(RecognitionCommentsAndLikesActivity.this, position);

            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    private void setOnBackPressed() {
        // The callback is registered enabled and tied to this activity's lifecycle, so back
        // presses finish the screen without any further handling.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
                    @Override
                    public void handleOnBackPressed() {

                        finish();
                    }
                });
    }

    @Override
    public int getLayoutResId() {
        return LayoutIds.activity_recognition_comment_likes;
    }

    @Override
    public void onPermissionGranted(int requestCode) {

    }

    @Override
    public void reconnectData() {

    }

    @Override
    public void onRetry() {

    }


    @Override
    public void refreshData() {
    }

    @Override
    public Class<ApplicationViewModel2> getViewModelClass() {
        return ApplicationViewModel2.class;
    }

    @Override
    public ViewModelProvider.Factory getViewModelFactory() {
        return null;
    }

    @Override
    public boolean shouldShowToast() {
        return false;
    }

    @Override
    public void setLoadingState(boolean isLoading) {

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            // The home item goes through the dispatcher, like the back button, so both reach the
            // same registered callback; super is still called afterwards.
            getOnBackPressedDispatcher().onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        // The superclass click handling runs first for every view, before the back and action
        // checks.
        super.onClick(view);

        if (view == backButton) {
            getOnBackPressedDispatcher().onBackPressed();
        } else if (view == actionButton) {

            // Only a CONTENT source with non-null content opens content details, passing the whole
            // Content. In both branches this screen finishes after launching, so back does not
            // return to it.
            if (contentSource == ContentSource.CONTENT) {
                if (content != null) {
                    Bundle args = new Bundle();
                    args.putParcelable("extra_content", content);
                    AppContentActivity.launch(RecognitionCommentsAndLikesActivity.this, AppContentActivity.ScreenType.CONTENT_DETAILS, args);
                    finish();
                }
            } else if (contentSource == ContentSource.FEED) {
                // For feed items only the id is set on an otherwise empty model, so the details
                // screen receives no other feed data from here.
                SocialFeedDataModel model = new SocialFeedDataModel();
                model.setId(contentId);
                Bundle args = new Bundle();
                args.putParcelable("extra_social_feed", model);
                AppContentActivity.launch(RecognitionCommentsAndLikesActivity.this, AppContentActivity.ScreenType.SOCIAL_FEED_DETAILS, args);

                finish();
            }

        }
    }

    /**
     * Constant names must match the extra_from string exactly, because readIntent maps it with
     * valueOf.
     */
    public enum ContentSource {
        CONTENT, FEED
    }

}
