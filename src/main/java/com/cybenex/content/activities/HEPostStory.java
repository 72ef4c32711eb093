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
import com.cybenex.content.new_models.Category;
import com.cybenex.content.new_models.Content;
import com.cybenex.content.new_models.Request.ContentPostRequest;
import com.cybenex.deeplinking.DeepLinkHelper;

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
 * CategoryListActivity, sent as POST content. A successful post closes the screen.
 */
public class HEPostStory extends BaseActivity<BlankViewModel> {

    public EditText postText;
    public TextView categoryView;
    public ArrayList<Category> categories = new ArrayList<>();
    /** The hub's content categories, which the category list offers. */
    public ArrayList<Category> categoryList = new ArrayList<>();

    public final ActivityResultLauncher<Intent> categoryLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> {
                if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
                    ArrayList<Category> picked = result.getData().getParcelableArrayListExtra("extra_category");
                    categories = picked != null ? picked : new ArrayList<>();
                    showCategories();
                }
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
        CategoryViewModel categoryViewModel = new ViewModelProvider(this).get(CategoryViewModel.class);
        categoryViewModel.getCategoriesLiveData().observe(this, list -> categoryList = new ArrayList<>(list));
        categoryViewModel.loadCategories(false);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        try {
            if (view.getId() == R.id.tvCategory) {
                CategoryListActivity.startForResult(0, this, categories, categoryList, false);
            } else if (view.getId() == R.id.btnPost) {
                post();
            }
        } catch (Exception e) {
            logException(e);
        }
    }

    private void showCategories() {
        StringBuilder names = new StringBuilder();
        for (Category category : categories) {
            names.append(names.length() == 0 ? "" : ", ").append(category.getName());
        }
        categoryView.setText(names.length() == 0 ? getString(StringIds.select_category) : names.toString());
    }

    public final void post() {
        String text = postText.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            handleError(new MessageException(getString(StringIds.post_text), ErrorDisplayType.ERROR_TOAST));
            return;
        }
        ContentPostRequest request = new ContentPostRequest();
        request.setContentType(DeepLinkHelper.ContentKind.General.getValue());
        request.setDescription(text);
        ArrayList<Integer> categoryIds = new ArrayList<>();
        for (Category category : categories) {
            categoryIds.add(category.getId());
        }
        request.setCategoryIds(categoryIds);
        ApiService.getInstance().submitContent(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseModel<Content>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        setupLoaderHelper();
                    }

                    @Override
                    public void onNext(BaseModel<Content> model) {
                        hideLoader();
                        if (model.isSuccess()) {
                            Toast.makeText(HEPostStory.this, getString(StringIds.posted), Toast.LENGTH_SHORT).show();
                            setResult(Activity.RESULT_OK);
                            finish();
                        } else {
                            handleError(new MessageException(model.getMessage(), ErrorDisplayType.ERROR_ALERT));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        hideLoader();
                        handleError(new WrappedException(e, ErrorDisplayType.ERROR_ALERT));
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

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
