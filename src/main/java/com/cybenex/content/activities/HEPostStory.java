/*
 * Collects a post's text and categories and, for admins, its settings and target displays, then
 * sends them all in one request. Picker screens report back through the result launchers, which
 * store their picks in fields that post() reads; nothing is sent until the post button is pressed.
 * For admins that button opens PublishDialog, whose onPublish records the publish choice and then
 * calls post(); other users post straight away. post() checks the text, builds a
 * ContentPostRequest, adds admin settings through addPostSettings, and submits it off the main
 * thread, closing the screen with RESULT_OK on success.
 */
package com.cybenex.content.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.lifecycle.ViewModelProvider;

import com.cybenex.R;
import com.cybenex.base.BaseActivity;
import com.cybenex.base.BaseModel;
import com.cybenex.content.adminOption.DisplayGroupActivity;
import com.cybenex.content.adminOption.PublishDialog;
import com.cybenex.content.adminOption.SubmitContentByAdmin;
import com.cybenex.content.new_models.Category;
import com.cybenex.content.new_models.Content;
import com.cybenex.content.new_models.ContentEmailPushNotification;
import com.cybenex.content.new_models.ContentPushNotification;
import com.cybenex.content.new_models.Request.ContentPostRequest;
import com.cybenex.deeplinking.DeepLinkHelper;
import com.cybenex.display.model.DisplayGroupModel;
import com.cybenex.preferences.NewPreferenceHelper;

import java.util.ArrayList;

import app.comments.CategoryViewModel;
import app.errors.ErrorDisplayType;
import app.errors.MessageException;
import app.errors.WrappedException;
import app.helpers.StringIds;
import app.upload.ApiService;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import viewmodels.BlankViewModel;

/**
 * Posts a piece of content (the "c-submit" action): its text and the categories picked on
 * CategoryListActivity, sent as POST content. A successful post closes the screen. A user allowed
 * to manage posts also sets the post up (SubmitContentByAdmin), picks the displays that show it
 * (DisplayGroupActivity) and publishes it now or later (PublishDialog); all of it goes with the post.
 */
public class HEPostStory extends BaseActivity<BlankViewModel> implements PublishDialog.PublishListener {

    public EditText postText;
    public TextView categoryView;
    /**
     * The current category picks; each category result replaces the whole list, and post() turns
     * it into the id list.
     */
    public ArrayList<Category> categories = new ArrayList<>();
    /** What SubmitContentByAdmin returned on its submit; null until then. */
    public Intent postSettings;
    /**
     * Displays picked for the post, sent as they are by addPostSettings.
     */
    public ArrayList<DisplayGroupModel> displayGroups = new ArrayList<>();
    /**
     * Stays true until PublishDialog reports otherwise; only admins' requests carry it.
     */
    public boolean publishNow = true;
    /** The hub's content categories, which the category list offers. */
    public ArrayList<Category> categoryList = new ArrayList<>();

    /**
     * The launchers are registered as field initializers so they exist before the activity starts,
     * as the result API requires. Only an OK result with data is used; if that result lacks the
     * list, the picks become an empty list.
     */
    public final ActivityResultLauncher<Intent> categoryLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> {
                if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
                    ArrayList<Category> picked = result.getData().getParcelableArrayListExtra("extra_category");
                    categories = picked != null ? picked : new ArrayList<>();
                    showCategories();
                }
            });

    public final ActivityResultLauncher<Intent> settingsLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> {
                // back hands on data_fill_from_admin=false: the earlier settings stay
                if (result.getData() != null && result.getData().getBooleanExtra("data_fill_from_admin", false)) {
                    // The whole returned intent is kept; addPostSettings reads its extras only
                    // when the post is sent.
                    postSettings = result.getData();
                }
            });

    public final ActivityResultLauncher<Intent> displayGroupLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> {
                // There is no result-code check here: any return replaces the picks, and a return
                // without data or without the list leaves none picked.
                ArrayList<DisplayGroupModel> picked = result.getData() != null ? result.getData().getParcelableArrayListExtra("display_group_list") : null;
                displayGroups = picked != null ? picked : new ArrayList<>();
                StringBuilder names = new StringBuilder();
                for (DisplayGroupModel group : displayGroups) {
                    // Names are joined with commas, e.g. picks A and B give "A, B"; with no picks
                    // the generic displays label is shown.
                    names.append(names.length() == 0 ? "" : ", ").append(group.getName());
                }
                ((TextView) findViewById(R.id.tvDisplayGroups)).setText(names.length() == 0 ? getString(StringIds.displays) : names.toString());
            });

    @Override
    public int getLayoutResId() {
        return R.layout.activity_hepost_story;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        postText = findViewById(R.id.etPostText);
        categoryView = findViewById(R.id.tvCategory);
        categoryView.setOnClickListener(this);
        findViewById(R.id.btnPost).setOnClickListener(this);
        // The settings and display rows are made visible and clickable here only for admins.
        if (NewPreferenceHelper.isAdmin) {
            for (int row : new int[]{R.id.tvPostSettings, R.id.tvDisplayGroups}) {
                findViewById(row).setVisibility(View.VISIBLE);
                findViewById(row).setOnClickListener(this);
            }
        }
        CategoryViewModel categoryViewModel = new ViewModelProvider(this).get(CategoryViewModel.class);
        // The list the category picker offers is copied from each emission and stays empty until
        // the first one arrives.
        categoryViewModel.getCategoriesLiveData().observe(this, list -> categoryList = new ArrayList<>(list));
        categoryViewModel.loadCategories(false);
    }

    @Override
    public void onClick(View view) {
        // super.onClick runs first; any exception from opening a screen or from posting is caught
        // and logged.
        super.onClick(view);
        try {
            if (view.getId() == R.id.tvCategory) {
                // Hands over the current picks together with the loaded category list.
                CategoryListActivity.startForResult(0, this, categories, categoryList, false);
            } else if (view.getId() == R.id.tvPostSettings) {
                settingsLauncher.launch(new Intent(this, SubmitContentByAdmin.class).putExtra("activity_result_request_code", 1));
            } else if (view.getId() == R.id.tvDisplayGroups) {
                displayGroupLauncher.launch(new Intent(this, DisplayGroupActivity.class).putParcelableArrayListExtra("display_group_list", displayGroups));
            } else if (view.getId() == R.id.btnPost && NewPreferenceHelper.isAdmin) {
                new PublishDialog(this).show();
            } else if (view.getId() == R.id.btnPost) {
                post();
            }
        } catch (Exception e) {
            logException(e);
        }
    }

    @Override
    public void onPublish(Boolean segments, Boolean isPublishNow) {
        // Only the publish-now choice is stored before posting.
        publishNow = isPublishNow;
        post();
    }

    /**
     * Shows the picked category names joined by commas, or the select-category prompt when none
     * are picked.
     */
    private void showCategories() {
        StringBuilder names = new StringBuilder();
        for (Category category : categories) {
            names.append(names.length() == 0 ? "" : ", ").append(category.getName());
        }
        categoryView.setText(names.length() == 0 ? getString(StringIds.select_category) : names.toString());
    }

    public final void post() {
        String text = postText.getText().toString().trim();
        // The text is trimmed first, so whitespace-only input counts as empty and is refused with
        // a toast before any request is made.
        if (TextUtils.isEmpty(text)) {
            handleError(new MessageException(getString(StringIds.post_text), ErrorDisplayType.ERROR_TOAST));
            return;
        }
        ContentPostRequest request = new ContentPostRequest();
        request.setContentType(DeepLinkHelper.ContentKind.General.getValue());
        request.setDescription(text);
        // Only category ids go into the request; with no picks an empty list is sent.
        ArrayList<Integer> categoryIds = new ArrayList<>();
        for (Category category : categories) {
            categoryIds.add(category.getId());
        }
        request.setCategoryIds(categoryIds);
        // Non-admin requests carry none of the admin fields, not even publishNow.
        if (NewPreferenceHelper.isAdmin) {
            addPostSettings(request);
        }
        ApiService.getInstance().submitContent(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseModel<Content>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // The loader starts with the subscription; onNext and onError each hide it
                        // again.
                        setupLoaderHelper();
                    }

                    @Override
                    public void onNext(BaseModel<Content> model) {
                        hideLoader();
                        // A response can arrive and still report failure; then the server's
                        // message is shown as an alert and the screen stays open for another try.
                        if (model.isSuccess()) {
                            Toast.makeText(HEPostStory.this, getString(StringIds.posted), Toast.LENGTH_SHORT).show();
                            // RESULT_OK tells the opening screen that a post was made.
                            setResult(Activity.RESULT_OK);
                            finish();
                        } else {
                            handleError(new MessageException(model.getMessage(), ErrorDisplayType.ERROR_ALERT));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        hideLoader();
                        // Network and parsing errors are wrapped and shown as an alert, and the
                        // typed text is kept.
                        handleError(new WrappedException(e, ErrorDisplayType.ERROR_ALERT));
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * The admin's choices: publish now or later, the displays, and what SubmitContentByAdmin returned
     * (its featured media is not uploaded from here).
     */
    private void addPostSettings(ContentPostRequest request) {
        // publishNow and displayGroups go in even when no settings came back from
        // SubmitContentByAdmin.
        request.setPublishNow(publishNow);
        request.setDisplayGroups(displayGroups);
        Intent settings = postSettings;
        if (settings == null) {
            // Without a settings result, the remaining fields stay as ContentPostRequest leaves
            // them.
            return;
        }
        request.setFeatured(settings.getBooleanExtra("is_featured", false));
        request.setFeaturedUntil(settings.getStringExtra("featured_duartion"));
        request.setExpiryDate(settings.getStringExtra("expiry_duartion"));
        request.setLikeDisabled(settings.getBooleanExtra("disable_like", false));
        request.setCommentDisabled(settings.getBooleanExtra("disable_comments", false));
        // Defaults differ by key: home-feed display defaults to true and every other flag here to
        // false, while absent strings and lists arrive as null.
        request.setShowInHomeFeed(settings.getBooleanExtra("show_homefeed", true));
        request.setExternalShareAllowed(settings.getBooleanExtra("share_external", false));
        request.setExternalShareText(settings.getStringExtra("external_share_text"));
        request.setAttachmentDownloadable(settings.getBooleanExtra("can_downloadAttachment", false));
        // A missing notification extra gives null, which the cast lets through.
        request.setPushNotification((ContentPushNotification) settings.getSerializableExtra("content_push_noti"));
        request.setEmailNotification((ContentEmailPushNotification) settings.getSerializableExtra("content_email_noti"));
        request.setUserSegments(settings.getParcelableArrayListExtra("usersegment_content_list"));
        request.setUserGroups(settings.getParcelableArrayListExtra("Usergroup_list"));
        request.setUsers(settings.getParcelableArrayListExtra("user_groups")); // the picked users, under this key
        request.setLocations(settings.getParcelableArrayListExtra("location_content_list"));
        request.setDepartments(settings.getParcelableArrayListExtra("department_content_list"));
    }

    /**
     * The base activity's hooks from here on have no work on this screen.
     */
    @Override
    public void refreshData() {
    }

    @Override
    public void reconnectData() {
    }

    @Override
    public Class<BlankViewModel> getViewModelClass() {
        return BlankViewModel.class;
    }

    @Override
    public ViewModelProvider.Factory getViewModelFactory() {
        return null;
    }

    @Override
    public void setLoadingState(boolean isLoading) {
    }

    @Override
    public boolean shouldShowToast() {
        return true;
    }

    @Override
    public void onRetry() {
    }

    @Override
    public void onPermissionGranted(int requestCode) {
    }
}
