/*
 * Runs the admin settings screen for a post being submitted. The admin picks who sees the post
 * (segments, groups, users, departments, locations), sets the feed, sharing, like, comment and
 * download switches, can mark the post featured with a date and one picked media file, and sets
 * push and email notices. onCreate binds views and listeners in init, registers the back handler,
 * then reads the caller's Intent, which may carry a preselected featured file and a request code
 * to echo back. Every picker screen reports through the one activityResultLauncher, whose callback
 * replaces the matching target list and rebuilds its chips, and chip deletions trim those same
 * lists. Submitting validates in a fixed order, builds notification objects from whichever notice
 * views are visible, and returns everything as Intent extras with RESULT_OK; backing out also
 * returns RESULT_OK, but with data_fill_from_admin set to false.
 */
package com.cybenex.content.adminOption;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.lifecycle.ViewModelProvider;

import com.cybenex.base.BaseActivity;
import com.cybenex.base.model.Department;
import com.cybenex.base.model.UserData;
import com.cybenex.content.new_models.ContentEmailPushNotification;
import com.cybenex.content.new_models.ContentPushNotification;
import com.cybenex.content.new_models.PushNotificationLang;
import com.cybenex.hemediapicker.album.AlbumFile;
import com.cybenex.interactions.NewInteraction.activities.SearchDepartmentListActivity;
import com.cybenex.interactions.NewInteraction.activities.SearchLocationListActivity;
import com.cybenex.location.new_models.Location;
import com.cybenex.preferences.NewPreferenceHelper;
import com.cybenex.settings.activities.UserGroupListActivity;
import com.cybenex.users.activities.UserListActivity;
import com.cybenex.users.newmodels.UserProfileAttribute;
import com.cybenex.util.Utilities;

import app.helpers.DrawableRes;
import app.helpers.IdRes;
import app.helpers.LayoutIds;
import res.MenuIds;
import app.helpers.StringIds;
import app.helpers.StyleIds;
import app.mediapicker.MediaPicker;
import imaging.ImageLoader;
import locale.LocaleHelper;
import helpers.StorageHelper;
import theme.ThemeUtils;
import ui.support.DebouncedClickListener;

import java.util.ArrayList;
import java.util.Locale;

/**
 * After each non-empty pick result, the activity registers itself as the delete listener on that
 * target's chips view. The delete handlers below then keep the backing lists in step with the
 * chips that are shown.
 */
public class SubmitContentByAdmin extends BaseActivity<SegmentViewModel> implements UserSegmentChipView.OnTagDeleteListener {


    /**
     * Both pickers are read through getDateValue in submit, where an empty value means no date was
     * chosen; the featured date is required only while isFeatured is true.
     */
    public CustomDatePickerContent featuredDatePicker, expiryDatePicker;
    /**
     * Each settings view wraps a switch whose listener, set in init, mirrors its checked state
     * into one of the Boolean fields below; submit reads the fields, not the switches.
     */
    public CustomViewForSettingsContentAdmin showInHomeSettings, shareExternalSettings, disableLikeSettings, disableCommentSettings, featuredSettings, downloadAttachmentSettings;
    /**
     * Each target view exposes an edit text, a chips view and an add image; init wires all three
     * to open the same picker screen for that target.
     */
    public CustomViewForTarget userGroupTarget, userSegmentTarget, userTarget, locationTarget, departmentTarget;
    /**
     * The four notice views are shown or hidden together by the notiOptionLayout toggle, and
     * buildPushNotifications reads each one only while it is visible.
     */
    public CustomViewForContentPushNotiPublishAdmin pushNotiPublishView;
    public CustomViewForContentPushNotiReminderAdmin pushNotiReminderView, emailReminderView;
    public CustomViewForContentEmailPublishAdmin emailPublishView;
    /**
     * Switch listeners keep these flags in step with the switches, and submit copies them into
     * result extras. isFeatured starts as true here but is set to false in init before its
     * listener is attached, so the screen opens with featuring off.
     */
    public Boolean defaultEnabled = true, shareExternal = false, showInHome = true, isFeatured = true, disableComments = false, disableLike = false, canDownloadAttachment = false;
    public EditText canShareEditText;
    public TextView canShareLengthText;
    /**
     * The selection lists stay null until a picker returns a result, and each result replaces the
     * whole list. submit and hasTargets treat both null and empty as no targets of that kind.
     */
    public ArrayList<UserSegment> userSegments;
    public ArrayList<Location> locations;
    public ArrayList<Department> departments;
    public ArrayList<UserProfileAttribute> userGroups;
    /**
     * showFeaturedFile sets featuredFilePath only for files with orientation 1 or 3 and clears it
     * otherwise; uploadPath is set on the other branch and by showFeaturedMedia.
     */
    public String featuredFilePath, uploadPath;
    public TextView expiryDateLabel, targetingLabel, featuredText;
    public View divider1, divider2;
    public ArrayList<UserData> users;
    public LinearLayoutCompat picVideoLayout, picFeaturedLayout;
    public RelativeLayout featuredRelativeLayout;
    public RelativeLayout notiOptionLayout, targetingOptionLayout;
    /**
     * These track the two expand toggles in init; notiOptionExpanded also decides whether
     * validateInput checks the notice fields at all.
     */
    public Boolean notiOptionExpanded = false, targetingExpanded = false;
    public ImageView notiDropImage, playImage, crossImage, featuredImage;
    /**
     * Comes from the launching Intent or from the media picker, and is cleared by the cross image.
     * With featuring on, a null file blocks submit.
     */
    public AlbumFile featuredFile;
    /**
     * Read from the launching Intent in handleIntent, defaulting to 0, and echoed back in both the
     * submit and back results so the caller can tell which request this screen answered.
     */
    public int requestCode = 0;
    /**
     * Both notification objects are rebuilt from scratch on every successful submit by
     * buildPushNotifications.
     */
    public ContentPushNotification contentPushNotification;
    public ContentEmailPushNotification contentEmailPushNotification;


    @Override
    public int getLayoutResId() {
        return LayoutIds.layout_submitcontentbyadmin;
    }

    /**
     * These BaseActivity hooks do nothing on this screen: retry, refresh, permission grant,
     * reconnect and loading state all leave it unchanged.
     */
    @Override
    public void onRetry() {

    }

    @Override
    public void refreshData() {

    }

    @Override
    public void onPermissionGranted(int state) {

    }

    @Override
    public void reconnectData() {

    }

    @Override
    public void setLoadingState(boolean state) {

    }

    /**
     * BaseActivity creates the screen's view model from this class, using the factory returned
     * just below.
     */
    @Override
    public Class<SegmentViewModel> getViewModelClass() {
        return SegmentViewModel.class;
    }

    @Override
    public ViewModelProvider.Factory getViewModelFactory() {
        return null;
    }

    @Override
    public boolean shouldShowToast()
    {
        return false;
    }

    /**
     * Views on this screen use their own listeners set in init, so shared clicks are left to
     * BaseActivity.
     */
    @Override
    public void onClick(View view)
    {
        super.onClick(view);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The order matters: init must bind the views before handleIntent calls showFeaturedFile
        // on them. Any exception is only logged, which can leave the screen partly set up.
        super.onCreate(savedInstanceState);
        try {
            setLayoutEnabled(true);
            // The saved app language is applied before any getString call below, so the title and
            // labels use that locale.
            LocaleHelper.setLocale(this, NewPreferenceHelper.getAppLanguage(this));
            setToolbarTitle(getString(StringIds.Post_Setting));
            init();
            setOnBackPressed();
            handleIntent();

        } catch (Exception e) {
            logException(e);
        }
    }

    /**
     * These static accessors take the activity and return one of its fields. The anonymous
     * listeners and the result callback reach state through them, so each call reads the field's
     * current value, including a list that a later result has replaced.
     */
    public static int getRequestCode(SubmitContentByAdmin submitContentByAdmin) {
        return submitContentByAdmin.requestCode;
    }

    public static EditText getCanShareEditText(SubmitContentByAdmin submitContentByAdmin) {
        return submitContentByAdmin.canShareEditText;
    }

    public static CustomViewForContentEmailPublishAdmin getEmailPublishView(SubmitContentByAdmin submitContentByAdmin) {
        return submitContentByAdmin.emailPublishView;
    }

    public static CustomViewForContentPushNotiReminderAdmin getEmailReminderView(SubmitContentByAdmin submitContentByAdmin) {
        return submitContentByAdmin.emailReminderView;
    }


    public static CustomDatePickerContent getFeaturedDatePicker(SubmitContentByAdmin submitContentByAdmin) {
        return submitContentByAdmin.featuredDatePicker;
    }

    public static LinearLayoutCompat getPicVideoLayout(SubmitContentByAdmin submitContentByAdmin) {
        return submitContentByAdmin.picVideoLayout;
    }

    public static LinearLayoutCompat getPicFeaturedLayout(SubmitContentByAdmin submitContentByAdmin) {
        return submitContentByAdmin.picFeaturedLayout;
    }

    public static AlbumFile getFeaturedFile(SubmitContentByAdmin submitContentByAdmin) {
        return submitContentByAdmin.featuredFile;
    }

    public static CustomViewForContentPushNotiPublishAdmin getPushNotiPublishView(SubmitContentByAdmin submitContentByAdmin) {
        return submitContentByAdmin.pushNotiPublishView;
    }

    public static CustomViewForContentPushNotiReminderAdmin getPushNotiReminderView(SubmitContentByAdmin submitContentByAdmin) {
        return submitContentByAdmin.pushNotiReminderView;
    }

    public static RelativeLayout getFeaturedRelativeLayout(SubmitContentByAdmin submitContentByAdmin) {
        return submitContentByAdmin.featuredRelativeLayout;
    }

    public static CustomViewForTarget getDepartmentTarget(SubmitContentByAdmin submitContentByAdmin) {
        return submitContentByAdmin.departmentTarget;
    }

    public static CustomViewForTarget getLocationTarget(SubmitContentByAdmin submitContentByAdmin) {
        return submitContentByAdmin.locationTarget;
    }

    public static CustomViewForTarget getUserTarget(SubmitContentByAdmin submitContentByAdmin) {
        return submitContentByAdmin.userTarget;
    }

    public static ArrayList getDepartments(SubmitContentByAdmin submitContentByAdmin) {
        return submitContentByAdmin.departments;
    }

    public static ArrayList getLocations(SubmitContentByAdmin submitContentByAdmin) {
        return submitContentByAdmin.locations;
    }

    public static ArrayList getUsers(SubmitContentByAdmin submitContentByAdmin) {
        return submitContentByAdmin.users;
    }

    public static ArrayList getUserGroups(SubmitContentByAdmin submitContentByAdmin) {
        return submitContentByAdmin.userGroups;
    }

    public static ArrayList getUserSegments(SubmitContentByAdmin submitContentByAdmin) {
        return submitContentByAdmin.userSegments;
    }

    public static TextView getCanShareLengthText(SubmitContentByAdmin submitContentByAdmin) {
        return submitContentByAdmin.canShareLengthText;
    }

    public static CustomViewForTarget getUserGroupTarget(SubmitContentByAdmin submitContentByAdmin) {
        return submitContentByAdmin.userGroupTarget;
    }

    public static CustomViewForTarget getUserSegmentTarget(SubmitContentByAdmin submitContentByAdmin) {
        return submitContentByAdmin.userSegmentTarget;
    }

    /**
     * Binds every view, sets required-field labels, initial switch states and titles, and attaches
     * all listeners. The switch and toggle listeners change only fields and visibility, while the
     * target and media listeners launch other screens whose results arrive through
     * activityResultLauncher.
     */
    private void init() throws Exception {
        divider1 = findViewById(IdRes.divider1);
        divider2 = findViewById(IdRes.divider2);

        targetingLabel = findViewById(IdRes.targeting);
        String targeting = getString(StringIds.visibility);
        // highlightText colours the appended asterisk red, which marks the targeting section as
        // required; the featured date and media labels below use the same pattern.
        targetingLabel.setText(ThemeUtils.highlightText(targeting + "*", "*", Color.RED));
        featuredDatePicker = findViewById(IdRes.featuredDate);
        picVideoLayout = findViewById(IdRes.llFeaturePicVideo);
        featuredDatePicker.expirationFlag = true;
        expiryDatePicker = findViewById(IdRes.expiryDate);
        expiryDatePicker.expirationFlag = true;
        String featureDate = getString(StringIds.featured_until);
        featuredDatePicker.getTvLabel().setText(ThemeUtils.highlightText(featureDate + "*", "*", Color.RED));

        picFeaturedLayout = findViewById(IdRes.llPickFeaturedMedia);
        featuredText = findViewById(IdRes.tvFeatured);
        featuredRelativeLayout = findViewById(IdRes.rlFeatured);
        playImage = findViewById(IdRes.ivImagePlay);
        crossImage = findViewById(IdRes.ivImageCross);
        featuredImage = findViewById(IdRes.featuredImg);
        String recentPicAttachText = getString(StringIds.attach_picture_video);
        featuredText.setText(ThemeUtils.highlightText(recentPicAttachText + "*", "*", Color.RED));

        featuredSettings = findViewById(IdRes.Featured);
        featuredSettings.setTitle(getString(StringIds.featured));
        featuredSettings.getTvLabel().setTextAppearance(this, StyleIds.Style_Base_Content_Title);
        // The switch is unchecked before its listener is attached, and isFeatured is set to false
        // by hand to match the unchecked state.
        featuredSettings.setChecboxSelected(false);
        isFeatured = false;
        // Turning featuring on reveals the featured date picker and the media layout; turning it
        // off hides them and clears isFeatured, so submit skips the featured date and file checks.
        featuredSettings.getSettingsSwitch().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    getFeaturedDatePicker(SubmitContentByAdmin.this).setVisibility(View.VISIBLE);
                    getPicVideoLayout(SubmitContentByAdmin.this).setVisibility(View.VISIBLE);
                    isFeatured = true;
                } else {
                    getFeaturedDatePicker(SubmitContentByAdmin.this).setVisibility(View.GONE);
                    getPicVideoLayout(SubmitContentByAdmin.this).setVisibility(View.GONE);
                    isFeatured = false;
                }
            }
        });

        expiryDateLabel = findViewById(IdRes.tvexpiryDate);
        expiryDateLabel.setText(getString(StringIds.date));
        String expiration = getString(StringIds.expiration);
        expiryDatePicker.getTvLabel().setText(expiration);

        // The five target views start with whatever visibility the layout gives them; the
        // targeting toggle below then shows or hides all of them together.
        userSegmentTarget = findViewById(IdRes.userSegment);
        userGroupTarget = findViewById(IdRes.selectUsergroup);
        userTarget = findViewById(IdRes.selectUser);
        departmentTarget = findViewById(IdRes.selectDepartment);
        locationTarget = findViewById(IdRes.selectLocation);

        notiOptionLayout = findViewById(IdRes.rlNotiOption);
        targetingOptionLayout = findViewById(IdRes.rlTargetingOption);

        notiDropImage = findViewById(IdRes.img_noti_drop);
        pushNotiPublishView = findViewById(IdRes.pushNotiPublish);
        pushNotiReminderView = findViewById(IdRes.pushNotiReminder);
        emailReminderView = findViewById(IdRes.emailReminder);
        emailPublishView = findViewById(IdRes.emailPublish);

        disableLikeSettings = findViewById(IdRes.disableLike);
        // Mirrors the switch into disableLike, which submit returns under the disable_like extra.
        disableLikeSettings.getSettingsSwitch().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    disableLike = true;
                } else {
                    disableLike = false;
                }
            }
        });


        disableCommentSettings = findViewById(IdRes.disableComment);
        // Mirrors the switch into disableComments, returned as disable_comments.
        disableCommentSettings.getSettingsSwitch().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    disableComments = true;
                } else {
                    disableComments = false;
                }
            }
        });


        showInHomeSettings = findViewById(IdRes.showInHome);
        // The switch is checked before its listener is attached, so it matches the showInHome
        // field default of true without going through the listener.
        showInHomeSettings.setChecboxSelected(true);
        showInHomeSettings.getSettingsSwitch().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                if (isChecked) {
                    showInHome = true;
                } else {
                    showInHome = false;
                }
            }
        });

        shareExternalSettings = findViewById(IdRes.shareExternal);

        canShareEditText = findViewById(IdRes.canShareEditText);   //Can Share External Text
        canShareLengthText = findViewById(IdRes.tvCanShareLength);

        // The share text box and its counter stay hidden until the external share switch is turned
        // on; validateInput checks this text only while shareExternal is true.
        canShareEditText.setVisibility(View.GONE);
        canShareLengthText.setVisibility(View.GONE);
        canShareEditText.setBackgroundResource(DrawableRes.bg_gray_border);

        // Shows the share text and its length label and sets shareExternal when checked, and hides
        // both and clears it when unchecked. Text already typed stays in the box but is only
        // returned while sharing is on.
        shareExternalSettings.getSettingsSwitch().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    getCanShareEditText(SubmitContentByAdmin.this).setVisibility(View.VISIBLE);
                    getCanShareLengthText(SubmitContentByAdmin.this).setVisibility(View.VISIBLE);
                    shareExternal = true;
                } else {
                    getCanShareEditText(SubmitContentByAdmin.this).setVisibility(View.GONE);
                    getCanShareLengthText(SubmitContentByAdmin.this).setVisibility(View.GONE);
                    shareExternal = false;
                }
            }
        });


        // On every edit the length label is refreshed from the full current text through
        // LocaleHelper.updateCharacterCount; the 500-character limit itself is enforced only in
        // validateInput.
        canShareEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                LocaleHelper.updateCharacterCount(getApplicationContext(),s.toString(), getCanShareLengthText(SubmitContentByAdmin.this));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        downloadAttachmentSettings = findViewById(IdRes.canDownloadAttachment);   //Can Allow attachment Download
        // Mirrors the switch into canDownloadAttachment, returned as can_downloadAttachment.
        downloadAttachmentSettings.getSettingsSwitch().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    canDownloadAttachment = true;
                } else {
                    canDownloadAttachment = false;
                }
            }
        });

        // Each tap flips targetingExpanded and sets all five target views to VISIBLE or GONE
        // together. Hiding them does not clear any chosen lists, so hidden selections still count
        // in submit.
        targetingOptionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!targetingExpanded) {
                    targetingExpanded = true;
                    getUserSegmentTarget(SubmitContentByAdmin.this).setVisibility(View.VISIBLE);
                    getUserGroupTarget(SubmitContentByAdmin.this).setVisibility(View.VISIBLE);
                    getUserTarget(SubmitContentByAdmin.this).setVisibility(View.VISIBLE);
                    getDepartmentTarget(SubmitContentByAdmin.this).setVisibility(View.VISIBLE);
                    getLocationTarget(SubmitContentByAdmin.this).setVisibility(View.VISIBLE);

                } else {
                    targetingExpanded = false;
                    getUserSegmentTarget(SubmitContentByAdmin.this).setVisibility(View.GONE);
                    getUserGroupTarget(SubmitContentByAdmin.this).setVisibility(View.GONE);
                    getUserTarget(SubmitContentByAdmin.this).setVisibility(View.GONE);
                    getDepartmentTarget(SubmitContentByAdmin.this).setVisibility(View.GONE);
                    getLocationTarget(SubmitContentByAdmin.this).setVisibility(View.GONE);
                }
            }
        });

        // Each tap flips notiOptionExpanded and shows or hides all four notice views together.
        // Because no other line here sets their visibility, collapsing the section makes
        // buildPushNotifications skip every notice and makes validateInput skip the notice checks.
        notiOptionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!notiOptionExpanded) {
                    notiOptionExpanded = true;
                    getPushNotiPublishView(SubmitContentByAdmin.this).setVisibility(View.VISIBLE);
                    getPushNotiReminderView(SubmitContentByAdmin.this).setVisibility(View.VISIBLE);
                    getEmailPublishView(SubmitContentByAdmin.this).setVisibility(View.VISIBLE);
                    getEmailReminderView(SubmitContentByAdmin.this).setVisibility(View.VISIBLE);

                } else {
                    notiOptionExpanded = false;
                    getPushNotiPublishView(SubmitContentByAdmin.this).setVisibility(View.GONE);
                    getPushNotiReminderView(SubmitContentByAdmin.this).setVisibility(View.GONE);
                    getEmailPublishView(SubmitContentByAdmin.this).setVisibility(View.GONE);
                    getEmailReminderView(SubmitContentByAdmin.this).setVisibility(View.GONE);

                }
            }
        });

        userSegmentTarget.setTitle(getString(StringIds.select_user_segment));
        userGroupTarget.setTitle(getString(StringIds.select_user_groups));
        // These titles are built by joining two strings with a space, for example the select
        // string followed by the users string.
        userTarget.setTitle(getString(StringIds.select) + " " + getString(StringIds.title_users));
        departmentTarget.setTitle(getString(StringIds.select) + " " + getString(StringIds.departments));
        locationTarget.setTitle(getString(StringIds.select) + " " + getString(StringIds.locations));

        disableLikeSettings.setTitle(getString(StringIds.disable_like_for_post));
        disableCommentSettings.setTitle(getString(StringIds.Disable_comments_for_this_post));
        showInHomeSettings.setTitle(getString(StringIds.Show_in_Home_Feed));
        shareExternalSettings.setTitle(getString(StringIds.Can_share_Externally));
        downloadAttachmentSettings.setTitle(getString(StringIds.Can_Download_Attachment));
        pushNotiPublishView.setNotiPublishTitle(getString(StringIds.push_noti_publish));
        pushNotiReminderView.setNotiPublishTitle(getString(StringIds.push_noti_reminder));
        emailPublishView.setNotiPublishTitle(getString(StringIds.email_on_publish));
        emailReminderView.setNotiPublishTitle(getString(StringIds.emailreminder));

        // The edit text, chips view and add image each open UserGroupListActivity with the current
        // groups, so the picker can start from the existing selection. The result comes back under
        // user_groups; the request code extra is only passed along, because the callback chooses
        // its branch by extra key.
        userGroupTarget.getEdtTextView().setOnClickListener(new DebouncedClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(SubmitContentByAdmin.this, UserGroupListActivity.class);
                i.putParcelableArrayListExtra("user_groups", getUserGroups(SubmitContentByAdmin.this));
                i.putExtra("activity_result_request_code", 1);
                activityResultLauncher.launch(i);
            }
        }));

        userGroupTarget.getChipsView().setOnClickListener(new DebouncedClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(SubmitContentByAdmin.this, UserGroupListActivity.class);
                i.putParcelableArrayListExtra("user_groups", getUserGroups(SubmitContentByAdmin.this));
                i.putExtra("activity_result_request_code", 1);
                activityResultLauncher.launch(i);
            }
        }));
        userGroupTarget.getAddImgView().setOnClickListener(new DebouncedClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(SubmitContentByAdmin.this, UserGroupListActivity.class);
                i.putParcelableArrayListExtra("user_groups", getUserGroups(SubmitContentByAdmin.this));
                i.putExtra("activity_result_request_code", 1);
                activityResultLauncher.launch(i);
            }
        }));

        // The three user segment views each launch UserSegmentActivity with the current segments;
        // the result is recognised in the callback by its user_segment extra.
        userSegmentTarget.getEdtTextView().setOnClickListener(new DebouncedClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(SubmitContentByAdmin.this, UserSegmentActivity.class);
                i.putParcelableArrayListExtra("user_segment", getUserSegments(SubmitContentByAdmin.this));
                i.putExtra("activity_result_request_code", 1);
                activityResultLauncher.launch(i);
            }
        }));

        userSegmentTarget.getChipsView().setOnClickListener(new DebouncedClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(SubmitContentByAdmin.this, UserSegmentActivity.class);
                i.putParcelableArrayListExtra("user_segment", getUserSegments(SubmitContentByAdmin.this));
                i.putExtra("activity_result_request_code", 1);
                activityResultLauncher.launch(i);
            }
        }));
        userSegmentTarget.getAddImgView().setOnClickListener(new DebouncedClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(SubmitContentByAdmin.this, UserSegmentActivity.class);
                i.putParcelableArrayListExtra("user_segment", getUserSegments(SubmitContentByAdmin.this));
                i.putExtra("activity_result_request_code", 1);
                activityResultLauncher.launch(i);
            }
        }));


        // The three location views open the location search in PICK mode with the current
        // locations. Integer.MAX_VALUE as the maximum leaves no practical cap on how many can be
        // chosen, and the result is recognised by its extra_location_list extra.
        locationTarget.getEdtTextView().setOnClickListener(new DebouncedClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(SubmitContentByAdmin.this, SearchLocationListActivity.class);
                i.putExtra("extra_action", SearchLocationListActivity.DisplayMode.PICK.name());
                i.putParcelableArrayListExtra("extra_location_list", getLocations(SubmitContentByAdmin.this));
                i.putExtra("extra_label", getString(StringIds.select) + " " + getString(StringIds.location));
                i.putExtra("extra_max_locations", Integer.MAX_VALUE);
                i.putExtra("activity_result_request_code", 303);
                activityResultLauncher.launch(i);
            }
        }));
        locationTarget.getChipsView().setOnClickListener(new DebouncedClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(SubmitContentByAdmin.this, SearchLocationListActivity.class);
                i.putExtra("extra_action", SearchLocationListActivity.DisplayMode.PICK.name());
                i.putParcelableArrayListExtra("extra_location_list", getLocations(SubmitContentByAdmin.this));
                i.putExtra("extra_label", getString(StringIds.select) + " " + getString(StringIds.location));
                i.putExtra("extra_max_locations", Integer.MAX_VALUE);
                i.putExtra("activity_result_request_code", 303);
                activityResultLauncher.launch(i);
            }
        }));
        locationTarget.getAddImgView().setOnClickListener(new DebouncedClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(SubmitContentByAdmin.this, SearchLocationListActivity.class);
                i.putExtra("extra_action", SearchLocationListActivity.DisplayMode.PICK.name());
                i.putParcelableArrayListExtra("extra_location_list", getLocations(SubmitContentByAdmin.this));
                i.putExtra("extra_label", getString(StringIds.select) + " " + getString(StringIds.location));
                i.putExtra("extra_max_locations", Integer.MAX_VALUE);
                i.putExtra("activity_result_request_code", 303);
                activityResultLauncher.launch(i);
            }
        }));

        // The three department views mirror the location launchers, passing the current
        // departments and an uncapped maximum; the result is recognised by its
        // extra_department_list extra.
        departmentTarget.getEdtTextView().setOnClickListener(new DebouncedClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(SubmitContentByAdmin.this, SearchDepartmentListActivity.class);
                i.putExtra("extra_action", SearchDepartmentListActivity.DisplayMode.PICK.name());
                i.putParcelableArrayListExtra("extra_department_list", getDepartments(SubmitContentByAdmin.this));
                i.putExtra("extra_label", getString(StringIds.select) + " " + getString(StringIds.departments));
                i.putExtra("extra_max_departments", Integer.MAX_VALUE);
                i.putExtra("activity_result_request_code", 304);
                activityResultLauncher.launch(i);

            }
        }));
        departmentTarget.getChipsView().setOnClickListener(new DebouncedClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(SubmitContentByAdmin.this, SearchDepartmentListActivity.class);
                i.putExtra("extra_action", SearchDepartmentListActivity.DisplayMode.PICK.name());
                i.putParcelableArrayListExtra("extra_department_list", getDepartments(SubmitContentByAdmin.this));
                i.putExtra("extra_label", getString(StringIds.select) + " " + getString(StringIds.departments));
                i.putExtra("extra_max_departments", Integer.MAX_VALUE);
                i.putExtra("activity_result_request_code", 304);
                activityResultLauncher.launch(i);

            }
        }));
        departmentTarget.getAddImgView().setOnClickListener(new DebouncedClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(SubmitContentByAdmin.this, SearchDepartmentListActivity.class);
                i.putExtra("extra_action", SearchDepartmentListActivity.DisplayMode.PICK.name());
                i.putParcelableArrayListExtra("extra_department_list", getDepartments(SubmitContentByAdmin.this));
                i.putExtra("extra_label", getString(StringIds.select) + " " + getString(StringIds.departments));
                i.putExtra("extra_max_departments", Integer.MAX_VALUE);
                i.putExtra("activity_result_request_code", 304);
                activityResultLauncher.launch(i);

            }
        }));

        // The three user views pass their options in a Bundle through
        // UserListActivity.launchForResult with this screen's launcher. The picked users come back
        // under extra_user_list, which the callback checks after the segment and group keys.
        userTarget.getEdtTextView().setOnClickListener(new DebouncedClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle b = new Bundle();
                b.putString("extra_label", getString(StringIds.search_user_to_tag));
                b.putString("extra_action", UserListActivity.ListMode.PICK.name());
                b.putInt("CONTENT_TYPE", 15);
                b.putParcelableArrayList("extra_user_list", getUsers(SubmitContentByAdmin.this));
                UserListActivity.launchForResult(SubmitContentByAdmin.this, b, 302, activityResultLauncher);
            }
        }));

        userTarget.getChipsView().setOnClickListener(new DebouncedClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle b = new Bundle();
                b.putString("extra_label", getString(StringIds.search_user_to_tag));
                b.putString("extra_action", UserListActivity.ListMode.PICK.name());
                b.putInt("CONTENT_TYPE", 15);
                b.putParcelableArrayList("extra_user_list", getUsers(SubmitContentByAdmin.this));
                UserListActivity.launchForResult(SubmitContentByAdmin.this, b, 302, activityResultLauncher);
            }
        }));

        userTarget.getAddImgView().setOnClickListener(new DebouncedClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Bundle b = new Bundle();
                b.putString("extra_label", getString(StringIds.search_user_to_tag));
                b.putString("extra_action", UserListActivity.ListMode.PICK.name());
                b.putInt("CONTENT_TYPE", 15);
                b.putParcelableArrayList("extra_user_list", getUsers(SubmitContentByAdmin.this));
                UserListActivity.launchForResult(SubmitContentByAdmin.this, b, 302, activityResultLauncher);
            }
        }));


        // Removing the featured media swaps the preview back to the pick layout and nulls
        // featuredFile, so with featuring on, submit will stop at the featured-file check until a
        // new file is picked.
        crossImage.setOnClickListener(new DebouncedClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getFeaturedRelativeLayout(SubmitContentByAdmin.this).setVisibility(View.GONE);
                getPicFeaturedLayout(SubmitContentByAdmin.this).setVisibility(View.VISIBLE);
                featuredFile = null;
            }
        }));


        // Opens the media picker with a limit argument of 1 and an empty starting selection. Only
        // the first returned item is kept and shown; an empty or null result leaves any current
        // file unchanged, and picker errors are ignored.
        picFeaturedLayout.setOnClickListener(new DebouncedClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    MediaPicker.pickImagesAndVideosWithLimit(SubmitContentByAdmin.this, true, false, true, 1, new ArrayList<AlbumFile>(), ThemeUtils.getMediaPickerTheme(SubmitContentByAdmin.this), new MediaPicker.PickCallback() {
                        @Override
                        public void onResult(MediaPicker.MediaType type, ArrayList mediaList) {
                            try {

                                if (mediaList != null && mediaList.size() > 0) {
                                    featuredFile = (AlbumFile) mediaList.get(0);
                                    showFeaturedFile(getFeaturedFile(SubmitContentByAdmin.this));
                                }
                            } catch (Exception e) {
                                logException(e);
                            }
                        }

                        @Override
                        public void onError(String error) {
                        }
                    });
                } catch (Exception e) {
                    logException(e);
                }
            }
        }));


    }

    /**
     * Shows the play overlay and loads the preview from featuredFile, which showFeaturedFile has
     * just set, and records the file's path in uploadPath.
     */
    private void showFeaturedMedia(AlbumFile file) {
        uploadPath = file.getPath();
        playImage.setVisibility(View.VISIBLE);
        ImageLoader.loadImage(SubmitContentByAdmin.this, featuredFile.getPath(), featuredImage);

    }

    /**
     * The back button, and the toolbar home button through onOptionsItemSelected, both return
     * RESULT_OK with data_fill_from_admin false and the echoed request code. The caller must
     * therefore use that flag rather than the result code to tell a cancel apart from a
     * submission.
     */
    private void setOnBackPressed() {
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                Intent data = new Intent();
                data.putExtra("data_fill_from_admin", false);
                data.putExtra("activity_result_request_code", getRequestCode(SubmitContentByAdmin.this));
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        });
    }

    /**
     * Removes the chip at the given position and the matching segment from the list;
     * ArrayList.remove drops the first element equal to it. When the last segment goes, the chips
     * view is hidden and the plain text field comes back. The four delete handlers below follow
     * the same steps for their own lists.
     */
    @Override
    public void onTagDelete(UserSegment segment, int position) {
        try {
            getUserSegmentTarget(SubmitContentByAdmin.this).getChipsView().removeTag(position, segment);
            getUserSegments(this).remove(segment);
            if (getUserSegments(this).size() == 0) {
                getUserSegmentTarget(this).getChipsView().setVisibility(View.GONE);
                getUserSegmentTarget(this).setTextView(true);
            }
        } catch (Exception e) {
            logException(e);
        }
    }

    @Override
    public void onLocationDelete(Location location, int position) {
        try {
            getLocationTarget(SubmitContentByAdmin.this).getChipsView().removeLocation(position, location);
            getLocations(this).remove(location);
            if (getLocations(this).size() == 0) {
                getLocationTarget(this).getChipsView().setVisibility(View.GONE);
                getLocationTarget(this).setTextView(true);
            }

        } catch (Exception e) {
            logException(e);
        }
    }

    @Override
    public void onDepartmentDelete(Department department, int position) {
        try {
            getDepartmentTarget(SubmitContentByAdmin.this).getChipsView().removeDepartment(position, department);
            getDepartments(this).remove(department);
            if (getDepartments(this).size() == 0) {
                getDepartmentTarget(this).getChipsView().setVisibility(View.GONE);
                getDepartmentTarget(this).setTextView(true);
            }
        } catch (Exception e) {
            logException(e);
        }
    }

    @Override
    public void onUserDataDelete(UserData data, int position) {
        try {
            getUserTarget(SubmitContentByAdmin.this).getChipsView().removeUserData(position, data);
            getUsers(this).remove(data);
            if (getUsers(this).size() == 0) {
                getUserTarget(this).getChipsView().setVisibility(View.GONE);
                getUserTarget(this).setTextView(true);
            }
        } catch (Exception e) {
            logException(e);
        }
    }

    @Override
    public void onAttributeDelete(UserProfileAttribute attribute, int position) {
        try {

            getUserGroupTarget(SubmitContentByAdmin.this).getChipsView().removeAttribute(position, attribute);
            getUserGroups(this).remove(attribute);
            if (getUserGroups(this).size() == 0) {
                getUserGroupTarget(this).getChipsView().setVisibility(View.GONE);
                getUserGroupTarget(this).setTextView(true);
            }

        } catch (Exception e) {
            logException(e);
        }

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is inflated into the toolbar rather than into the passed menu. The toolbar menu
        // is cleared first so that repeated calls do not add the submit item twice.
        if (toolbar != null) {
            if (toolbar.getMenu() != null) {
                toolbar.getMenu().clear();
            }
            toolbar.inflateMenu(MenuIds.menu_submitcontent_admin);
            if (toolbar.getMenu() != null) {
                tintMenuIcons(toolbar.getMenu());
            }

        }
        return super.onCreateOptionsMenu(menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            // Home goes through the back dispatcher so it returns the same cancel result as the
            // back button; the submit item runs validation and, if it passes, finishes with the
            // collected settings.
            if (item.getItemId() == android.R.id.home) {
                getOnBackPressedDispatcher().onBackPressed();
            } else if (item.getItemId() == IdRes.action_submit) {
                submit();
            }

        } catch (Exception e) {
            logException(e);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Checks run in this order and stop at the first failure, each shown as a long toast: featured
     * date, featured file, targets all null, no non-empty target list, then validateInput. Only
     * when every check passes are the notifications built, the extras filled and the activity
     * finished with RESULT_OK.
     */
    public void submit() {
        String setError;

        Intent i = new Intent();
        // Both featured checks apply only while isFeatured is true; with featuring off, an empty
        // date or a missing file does not block submit.
        if (isFeatured && getFeaturedDatePicker(this).getDateValue().equals("")) {
            setError = getString(StringIds.enter_feature_date);
            Toast.makeText(SubmitContentByAdmin.this, setError, Toast.LENGTH_LONG).show();
            getFeaturedDatePicker(this).requestFocus();
        } else if (isFeatured && getFeaturedFile(SubmitContentByAdmin.this) == null) {
            setError = getString(StringIds.info_featured_image);
            Toast.makeText(SubmitContentByAdmin.this, setError, Toast.LENGTH_LONG).show();
            getPicFeaturedLayout(SubmitContentByAdmin.this).requestFocus();
        } else if ((users == null) && (userSegments == null) && (userGroups == null) && (departments == null) && (locations == null)) {
            setError = getString(StringIds.please_select_targeting);
            Toast.makeText(SubmitContentByAdmin.this, setError, Toast.LENGTH_LONG).show();

        } else if (!hasTargets()) {
            setError = getString(StringIds.please_select_targeting);
            Toast.makeText(SubmitContentByAdmin.this, setError, Toast.LENGTH_LONG).show();

        } else {

            setError = validateInput();
            // An empty string from validateInput means everything passed; any other value is the
            // error text to show.
            if (!setError.equalsIgnoreCase("")) {
                Toast.makeText(SubmitContentByAdmin.this, setError, Toast.LENGTH_LONG).show();
            } else {

                // Built before the extras are filled, so the two notification objects reflect the
                // notice views as they are at submit time.
                buildPushNotifications();
                i.putExtra("content_push_noti", contentPushNotification);
                i.putExtra("content_email_noti", contentEmailPushNotification);
                // Each optional date, file and list is added only when it is present and
                // non-empty, so the caller must allow for these keys being absent.
                if (expiryDatePicker.getDateValue() != null && !TextUtils.isEmpty(expiryDatePicker.getDateValue())) {
                    i.putExtra("expiry_duartion", expiryDatePicker.getDateValue());
                }
                if (featuredDatePicker.getDateValue() != null && !TextUtils.isEmpty(featuredDatePicker.getDateValue())) {
                    i.putExtra("featured_duartion", featuredDatePicker.getDateValue());
                }
                if (featuredFile != null) {
                    i.putExtra("extra_param_result_key", featuredFile);
                }
                if (userSegments != null && userSegments.size() > 0) {
                    i.putParcelableArrayListExtra("usersegment_content_list", userSegments);
                }
                if (locations != null && locations.size() > 0) {
                    i.putParcelableArrayListExtra("location_content_list", locations);
                }
                if (departments != null && departments.size() > 0) {
                    i.putParcelableArrayListExtra("department_content_list", departments);
                }

                if (userGroups != null && userGroups.size() > 0) {
                    i.putParcelableArrayListExtra("Usergroup_list", userGroups);
                }
                if (users != null && users.size() > 0) {
                    // The picked users go out under the user_groups key, while the user groups go
                    // out under Usergroup_list; the caller reads them by these exact keys.
                    i.putParcelableArrayListExtra("user_groups", users);
                }
                // The share text is added only while sharing is on and the text is non-empty;
                // validateInput has already rejected empty text in that case.
                if (shareExternal) {
                    String shareText = canShareEditText.getText().toString();
                    if (!TextUtils.isEmpty(shareText)) {
                        i.putExtra("external_share_text", shareText);
                    }
                }

                // The flags are always added, whatever their values, along with
                // data_fill_from_admin true to mark a completed submission.
                i.putExtra("disable_like", disableLike);
                i.putExtra("disable_comments", disableComments);
                i.putExtra("show_homefeed", showInHome);
                i.putExtra("is_featured", isFeatured);
                i.putExtra("share_external", shareExternal);
                i.putExtra("can_downloadAttachment", canDownloadAttachment);
                i.putExtra("data_fill_from_admin", true);
                i.putExtra("activity_result_request_code", requestCode);
                setResult(Activity.RESULT_OK, i);        //to pass data using a setResult of activity result
                finish();
            }
        }


    }

    /**
     * Builds one push and one email notification object. For each, the publish part is set when
     * both the outer view and its inner message layout are visible, and the reminder part when the
     * outer view and its llOptions layout are visible. A message entry tagged with the current
     * language is added only when its text is non-empty.
     */
    public final void buildPushNotifications()
    {
        contentPushNotification = new ContentPushNotification();
        if(getPushNotiPublishView(this).getVisibility() == View.VISIBLE && getPushNotiPublishView(this).notiPublishMsgLayout.getVisibility() == View.VISIBLE)
        {
            if(!getPushNotiPublishView(this).getEtNotiPublishMsgText().equalsIgnoreCase(""))
            {
                ArrayList<PushNotificationLang> langPushNotificationList = new ArrayList<>();
                PushNotificationLang langPushNoti = new PushNotificationLang();
                // The language tag is built from NewPreferenceHelper.currentLanguage through
                // Locale.toString, and the same tag is used for the push and email entries.
                langPushNoti.setLanguage(new Locale(NewPreferenceHelper.currentLanguage).toString());
                langPushNoti.setMessage(getPushNotiPublishView(this).getEtNotiPublishMsgText());
                langPushNotificationList.add(langPushNoti);
                contentPushNotification.setLangList(langPushNotificationList);
            }
            // Send on publish is set whenever the publish message layout is visible, even if the
            // message was empty and no language entry was added; validateInput normally rejects
            // that case first.
            contentPushNotification.setSendOnPublish(true);
        }

        // The reminder is turned on with its type and date from the reminder view only when the
        // options are showing; otherwise sendReminder is set to false explicitly.
        if(getPushNotiReminderView(this).getVisibility() == View.VISIBLE && getPushNotiReminderView(this).llOptions.getVisibility() == View.VISIBLE)
        {
            contentPushNotification.setSendReminder(true);
            contentPushNotification.setReminderType(getPushNotiReminderView(this).getReminderType());
            contentPushNotification.setReminderDate(getPushNotiReminderView(this).getSendReminderDate());
        }
        else
        {
            contentPushNotification.setSendReminder(false);
        }


        contentEmailPushNotification = new ContentEmailPushNotification();
        if(getEmailPublishView(this).getVisibility() == View.VISIBLE && getEmailPublishView(this).emailPublishMsgLayout.getVisibility() == View.VISIBLE)
        {
            // The email entry needs both a message and a subject; if either one is empty, no
            // language list is set, but send on publish is still marked below.
            if(!getEmailPublishView(this).getEmailMessageText().equalsIgnoreCase("") && !getEmailPublishView(this).getEmailSubjectText().equalsIgnoreCase(""))
            {
                ArrayList<PushNotificationLang> langEmailPushNotificationList = new ArrayList<>();
                // This local PushNotificationLang hides the field of the same name, so the lines
                // that follow use this. to reach the ContentEmailPushNotification field. Removing
                // this. from them would act on the local entry instead.
                PushNotificationLang contentEmailPushNotification = new PushNotificationLang();
                contentEmailPushNotification.setLanguage(new Locale(NewPreferenceHelper.currentLanguage).toString());
                contentEmailPushNotification.setMessage(getEmailPublishView(this).getEmailMessageText());
                contentEmailPushNotification.setSubject(getEmailPublishView(this).getEmailSubjectText());
                langEmailPushNotificationList.add(contentEmailPushNotification);
                this.contentEmailPushNotification.setLangList(langEmailPushNotificationList);
            }
            this.contentEmailPushNotification.setSendOnPublish(true);
        }

        // The email reminder follows the same visible-options rule as the push reminder, with
        // sendReminder set to false explicitly when it does not apply.
        if(getEmailReminderView(this).getVisibility() == View.VISIBLE && getEmailReminderView(this).llOptions.getVisibility() == View.VISIBLE)
        {
            this.contentEmailPushNotification.setSendReminder(true);
            this.contentEmailPushNotification.setReminderType(getEmailReminderView(this).getReminderType());
            this.contentEmailPushNotification.setReminderDate(getEmailReminderView(this).getSendReminderDate());
        }
        else
        {
            this.contentEmailPushNotification.setSendReminder(false);
        }

    }

    /**
     * Returns the first error message found, or an empty string if none. The notice checks run
     * only while the notice section is expanded, and each one only when its message layout is
     * visible. Emptiness is tested on the raw text, while length limits count the trimmed text: a
     * push message of 1003 characters that ends in 3 spaces trims to 1000 and passes.
     */
    public final String validateInput() {

        if (notiOptionExpanded) {
            if (pushNotiPublishView.notiPublishMsgLayout.getVisibility() == View.VISIBLE) {
                if (pushNotiPublishView.getEtNotiPublishMsgText().equalsIgnoreCase("")) {
                    return this.getString(StringIds.enter_noti_message);
                } else if (pushNotiPublishView.getEtNotiPublishMsgText().toString().trim().length() > 1000) {
                    return this.getString(StringIds.error_length, getString(StringIds.conf_noti_messages), 1000);
                }

            }

            // The email publish checks run in this order: subject empty, subject over 250, message
            // empty, message over 5000. Only the first failure is reported.
            if (emailPublishView.emailPublishMsgLayout.getVisibility() == View.VISIBLE) {
                if (emailPublishView.getEmailSubjectText().equalsIgnoreCase("")) {
                    return this.getString(StringIds.enter_email_subject);
                } else if (emailPublishView.getEmailSubjectText().toString().trim().length() > 250) {
                    return this.getString(StringIds.error_length, getString(StringIds.subject), 250);
                } else if (emailPublishView.getEmailMessageText().equalsIgnoreCase("")) {
                    return this.getString(StringIds.enter_email_message);
                } else if (emailPublishView.getEmailMessageText().toString().trim().length() > 5000) {
                    return this.getString(StringIds.error_length, getString(StringIds.message), 5000);
                }
            }
        }

        // Share text is checked whenever external sharing is on, even with the notice section
        // collapsed, with a limit of 500 trimmed characters.
        if (shareExternal) {

            if (canShareEditText.getText().toString().equalsIgnoreCase("")) {
                return this.getString(StringIds.enter_share_text);
            } else if (canShareEditText.getText().toString().trim().length() > 500) {
                return this.getString(StringIds.error_length, getString(StringIds.share_text), 500);
            }
        }


        return "";
    }

    /**
     * True as soon as any one of the five lists is non-null and non-empty; the order of the checks
     * does not change the result.
     */
    public final Boolean hasTargets() {
        if (users != null && users.size() > 0) {
            return true;
        } else if (userSegments != null && userSegments.size() > 0) {
            return true;
        } else if (userGroups != null && userGroups.size() > 0) {
            return true;
        } else if (departments != null && departments.size() > 0) {
            return true;
        } else if (locations != null && locations.size() > 0) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * Reads the request code to echo back and any preselected featured file. Without a file, the
     * pick layout is shown and the preview is hidden, so the screen always starts in one of the
     * two states; with no Intent at all, both keep their layout defaults.
     */
    private void handleIntent() throws Exception {
        if (getIntent() != null) {
            requestCode = getIntent().getIntExtra("activity_result_request_code", 0);
            if (getIntent().hasExtra("extra_param_result_key")) {
                featuredFile = getIntent().getParcelableExtra("extra_param_result_key");
                showFeaturedFile(featuredFile);
            } else {
                getPicFeaturedLayout(this).setVisibility(View.VISIBLE);
                getFeaturedRelativeLayout(this).setVisibility(View.GONE);
            }
        }

    }

    /**
     * Switches the featured area to preview mode and shows the cross image. Orientation values 1
     * and 3 load the file straight into featuredImage and log its size; any other value clears
     * featuredFilePath and goes through showFeaturedMedia. A null file shows the pick layout again
     * instead.
     */
    public final void showFeaturedFile(AlbumFile file) {
        if (file != null) {
            try {
                getPicFeaturedLayout(this).setVisibility(View.GONE);
                getFeaturedRelativeLayout(this).setVisibility(View.VISIBLE);
                featuredImage.setVisibility(View.VISIBLE);
                crossImage.setVisibility(View.VISIBLE);
                if ((file.getOrientation() == 1 || file.getOrientation() == 3)) {
                    featuredFilePath = file.getPath();
                    ImageLoader.loadImage(SubmitContentByAdmin.this, file.getPath(), featuredImage);
                    Utilities.e("FileSize", String.valueOf(StorageHelper.getFileSize(featuredFilePath)));
                } else {
                    featuredFilePath = null;
                    uploadPath = file.getPath();
                    showFeaturedMedia(file);
                }
            } catch (Exception e) {
                logException(e);
            }
        } else {
            getPicFeaturedLayout(this).setVisibility(View.VISIBLE);
            getFeaturedRelativeLayout(this).setVisibility(View.GONE);
        }
    }

    /**
     * Registered in a field initializer, which runs while the activity is constructed, before it
     * is started, as registerForActivityResult requires. All target pickers share this launcher,
     * and the callback picks its branch by which extra the result carries, checked in this fixed
     * order: user_segment, user_groups, extra_user_list, extra_location_list,
     * extra_department_list.
     */
    public ActivityResultLauncher<Intent> activityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {

            // Results that are not RESULT_OK, or that come back without data, leave every
            // selection as it was.
            if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
                if (result.getData().hasExtra("user_segment")) {
                    userSegments = new ArrayList<UserSegment>();
                    // The returned list replaces the previous selection entirely, so segments the
                    // picker dropped vanish from the chips and from submit.
                    userSegments = result.getData().getParcelableArrayListExtra("user_segment");
                    if ((getUserSegments(SubmitContentByAdmin.this).size()) > 0) {
                        getUserSegmentTarget(SubmitContentByAdmin.this).getChipsView().setVisibility(View.VISIBLE);
                        getUserSegmentTarget(SubmitContentByAdmin.this).setTextView(false);

                        // The chips are cleared and then rebuilt from the new list, then the
                        // delete listener is set so that chip removals update userSegments.
                        getUserSegmentTarget(SubmitContentByAdmin.this).getChipsView().clearTags();

                        for (int i = 0; i < (getUserSegments(SubmitContentByAdmin.this).size()); i++) {

                            getUserSegmentTarget(SubmitContentByAdmin.this).getChipsView().addTag((UserSegment) getUserSegments(SubmitContentByAdmin.this).get(i));

                            getUserSegmentTarget(SubmitContentByAdmin.this).getChipsView().populateTagChips();
                        }
                        getUserSegmentTarget(SubmitContentByAdmin.this).getChipsView().setOnTagDeleteListener(SubmitContentByAdmin.this);
                        getUserSegmentTarget(SubmitContentByAdmin.this).getChipsView().setBackgroundResource(DrawableRes.bg_gray_border);

                    } else {
                        getUserSegmentTarget(SubmitContentByAdmin.this).getChipsView().clearTags();
                        getUserSegmentTarget(SubmitContentByAdmin.this).getChipsView().setVisibility(View.GONE);
                        getUserSegmentTarget(SubmitContentByAdmin.this).setTextView(true);
                    }
                } else if (result.getData().hasExtra("user_groups")) {
                    // Follows the same replace, clear and rebuild steps as the segment branch,
                    // using the attribute methods of the group chips view.
                    userGroups = new ArrayList<UserProfileAttribute>();
                    userGroups = result.getData().getParcelableArrayListExtra("user_groups");
                    if ((getUserGroups(SubmitContentByAdmin.this).size()) > 0) {
                        getUserGroupTarget(SubmitContentByAdmin.this).getChipsView().setVisibility(View.VISIBLE);
                        getUserGroupTarget(SubmitContentByAdmin.this).setTextView(false);

                        getUserGroupTarget(SubmitContentByAdmin.this).getChipsView().clearAttributes();

                        for (int i = 0; i < (getUserGroups(SubmitContentByAdmin.this).size()); i++) {

                            getUserGroupTarget(SubmitContentByAdmin.this).getChipsView().addAttribute((UserProfileAttribute) getUserGroups(SubmitContentByAdmin.this).get(i));

                            getUserGroupTarget(SubmitContentByAdmin.this).getChipsView().populateAttributeChips();
                        }
                        getUserGroupTarget(SubmitContentByAdmin.this).getChipsView().setOnTagDeleteListener(SubmitContentByAdmin.this);
                        getUserGroupTarget(SubmitContentByAdmin.this).getChipsView().setBackgroundResource(DrawableRes.bg_gray_border);

                    } else {
                        getUserGroupTarget(SubmitContentByAdmin.this).getChipsView().clearAttributes();
                        getUserGroupTarget(SubmitContentByAdmin.this).getChipsView().setVisibility(View.GONE);
                        getUserGroupTarget(SubmitContentByAdmin.this).setTextView(true);
                    }

                } else if (result.getData().hasExtra("extra_user_list")) {
                    // Follows the same steps for picked users, rebuilding the chips through the
                    // user data methods.
                    users = new ArrayList<UserData>();
                    users = result.getData().getParcelableArrayListExtra("extra_user_list");
                    if ((getUsers(SubmitContentByAdmin.this).size()) > 0) {
                        getUserTarget(SubmitContentByAdmin.this).getChipsView().setVisibility(View.VISIBLE);
                        getUserTarget(SubmitContentByAdmin.this).setTextView(false);

                        getUserTarget(SubmitContentByAdmin.this).getChipsView().clearUserData();

                        for (int i = 0; i < getUsers(SubmitContentByAdmin.this).size(); i++) {

                            getUserTarget(SubmitContentByAdmin.this).getChipsView().addUserData((UserData) getUsers(SubmitContentByAdmin.this).get(i));
                            getUserTarget(SubmitContentByAdmin.this).getChipsView().populateUserDataChips();
                        }
                        getUserTarget(SubmitContentByAdmin.this).getChipsView().setOnTagDeleteListener(SubmitContentByAdmin.this);
                        getUserTarget(SubmitContentByAdmin.this).getChipsView().setBackgroundResource(DrawableRes.bg_gray_border);
                    } else {
                        getUserTarget(SubmitContentByAdmin.this).getChipsView().clearUserData();
                        getUserTarget(SubmitContentByAdmin.this).getChipsView().setVisibility(View.GONE);
                        getUserTarget(SubmitContentByAdmin.this).setTextView(true);
                    }
                } else if (result.getData().hasExtra("extra_location_list")) {
                    locations = new ArrayList<Location>();
                    // This branch alone also checks the returned list for null before reading its
                    // size; a null list takes the else branch and clears the location chips.
                    locations = result.getData().getParcelableArrayListExtra("extra_location_list");
                    if ((getLocations(SubmitContentByAdmin.this) != null) && ((getLocations(SubmitContentByAdmin.this).size()) > 0)) {
                        getLocationTarget(SubmitContentByAdmin.this).getChipsView().setVisibility(View.VISIBLE);
                        getLocationTarget(SubmitContentByAdmin.this).setTextView(false);

                        getLocationTarget(SubmitContentByAdmin.this).getChipsView().clearLocations();

                        for (int i = 0; i < (getLocations(SubmitContentByAdmin.this).size()); i++) {

                            getLocationTarget(SubmitContentByAdmin.this).getChipsView().addLocation((Location) getLocations(SubmitContentByAdmin.this).get(i));
                            getLocationTarget(SubmitContentByAdmin.this).getChipsView().populateLocationChips();
                        }
                        getLocationTarget(SubmitContentByAdmin.this).getChipsView().setOnTagDeleteListener(SubmitContentByAdmin.this);
                        getLocationTarget(SubmitContentByAdmin.this).getChipsView().setBackgroundResource(DrawableRes.bg_gray_border);

                    } else {
                        getLocationTarget(SubmitContentByAdmin.this).getChipsView().clearLocations();
                        getLocationTarget(SubmitContentByAdmin.this).getChipsView().setVisibility(View.GONE);
                        getLocationTarget(SubmitContentByAdmin.this).setTextView(true);
                    }
                } else if (result.getData().hasExtra("extra_department_list")) {
                    departments = new ArrayList<Department>();
                    // Follows the same steps for departments, rebuilding the chips through the
                    // department methods.
                    departments = result.getData().getParcelableArrayListExtra("extra_department_list");
                    if ((getDepartments(SubmitContentByAdmin.this).size()) > 0) {
                        getDepartmentTarget(SubmitContentByAdmin.this).getChipsView().setVisibility(View.VISIBLE);
                        getDepartmentTarget(SubmitContentByAdmin.this).setTextView(false);

                        getDepartmentTarget(SubmitContentByAdmin.this).getChipsView().clearDepartments();

                        for (int i = 0; i < (getDepartments(SubmitContentByAdmin.this).size()); i++) {

                            getDepartmentTarget(SubmitContentByAdmin.this).getChipsView().addDepartment((Department) getDepartments(SubmitContentByAdmin.this).get(i));
                            getDepartmentTarget(SubmitContentByAdmin.this).getChipsView().populateDepartmentChips();
                        }
                        getDepartmentTarget(SubmitContentByAdmin.this).getChipsView().setOnTagDeleteListener(SubmitContentByAdmin.this);
                        getDepartmentTarget(SubmitContentByAdmin.this).getChipsView().setBackgroundResource(DrawableRes.bg_gray_border);

                    } else {
                        getDepartmentTarget(SubmitContentByAdmin.this).getChipsView().clearDepartments();
                        getDepartmentTarget(SubmitContentByAdmin.this).getChipsView().setVisibility(View.GONE);
                        getDepartmentTarget(SubmitContentByAdmin.this).setTextView(true);
                    }
                }
            }

        }

    });


}
