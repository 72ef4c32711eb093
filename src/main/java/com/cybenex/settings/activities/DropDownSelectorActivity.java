/*
 * Lets the user pick one option of a profile attribute from a list and returns as soon as a row is
 * picked. launch sends the attribute, label, hint and request code 306 through an
 * ActivityResultLauncher. onCreate applies the saved language, then readIntentExtras fills the
 * fields before initViews builds the toolbar, list and hint. onAttributeSelected, called back by
 * the adapter, updates the list, clears the other selections and finishes with RESULT_OK; the home
 * button also finishes with RESULT_OK and the same extras.
 */
package com.cybenex.settings.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.activity.result.ActivityResultLauncher;

import com.cybenex.base.BaseActivity;
import com.cybenex.preferences.NewPreferenceHelper;
import com.cybenex.users.newmodels.UserProfileAttribute;

import app.base.InteractionViewModel;

import java.util.ArrayList;

import app.helpers.IdRes;
import app.helpers.LayoutIds;

import edit.DropDownSelectorAdapter;

import locale.LocaleHelper;

import theme.ThemeUtils;

public class DropDownSelectorActivity extends
        BaseActivity<InteractionViewModel> implements DropDownSelectorAdapter.OnItemSelectedListener {
    public Toolbar toolbar;
    public String label;
    public TextView hintTextView;
    public RecyclerView recyclerView;
    public DropDownSelectorAdapter adapter;
    /**
     * Read from the launch intent and put back into the result however the screen closes.
     */
    public UserProfileAttribute selectedAttribute;
    /**
     * Starts as an empty list in onCreate and is replaced only when the attribute has a non-empty
     * options list.
     */
    public ArrayList<UserProfileAttribute> attributes;
    public String hintText;
    /**
     * Echoed back in the result; stays 0 when the launch intent lacks it.
     */
    public int requestCode = 0;

    /**
     * Sends 306 as the request code, which readIntentExtras reads back and each result returns.
     */
    public static void launch(
            Activity activity,
            UserProfileAttribute attribute,
            String label,
            String hintText,
            ActivityResultLauncher<Intent> launcher
    ) {
        Intent intent = new Intent(activity, DropDownSelectorActivity.class);
        intent.putExtra("extra_user_profile_attribute", attribute);
        intent.putExtra("extra_label", label);
        intent.putExtra("extra_hint_text", hintText); // ✅ Pass hint
        intent.putExtra("activity_result_request_code", 306);
        launcher.launch(intent);
    }

    /**
     * Must run before initViews, which uses label, attributes and hintText; the attribute and
     * label are read only when their keys are present.
     */
    private void readIntentExtras() {
        if (getIntent() != null) {
            requestCode = getIntent().getIntExtra("activity_result_request_code", 0);
            if (getIntent().getExtras() != null) {

                if (getIntent().getExtras().containsKey("extra_user_profile_attribute")) {
                    selectedAttribute = getIntent().getParcelableExtra("extra_user_profile_attribute");
                }
                if (getIntent().getExtras().containsKey("extra_label")) {
                    label = getIntent().getStringExtra("extra_label");
                }
                if (selectedAttribute != null && selectedAttribute.getOptions() != null && !selectedAttribute.getOptions().isEmpty())
                    attributes = selectedAttribute.getOptions();
                hintText = getIntent().getStringExtra("extra_hint_text");
            }
        }
    }


    /**
     * Needs hintTextView from initViews; a null or empty hint hides the view.
     */
    private void updateHint() {
        if (!TextUtils.isEmpty(hintText)) {
            hintTextView.setVisibility(View.VISIBLE);
            hintTextView.setText(hintText);
        } else {
            hintTextView.setVisibility(View.GONE);
        }
    }

    private void initViews() {
        toolbar = findViewById(IdRes.app_bar);
        hintTextView = findViewById(IdRes.tvHint);
        ThemeUtils.setupToolbar(this, toolbar, label);
        recyclerView = findViewById(IdRes.rvDropDown);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // This activity is the adapter's selection listener, so a tap on a row arrives in
        // onAttributeSelected.
        adapter = new DropDownSelectorAdapter(
                this,
                attributes,
                this
        );
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        updateHint();

    }

    @Override
    public int getLayoutResId() {
        return LayoutIds.activity_dropdown_selector;
    }

    @Override
    public void onRetry() {

    }

    @Override
    public void setLoadingState(boolean isLoading) {
    }

    @Override
    public void refreshData() {

    }

    @Override
    public void reconnectData() {

    }

    /**
     * position must index into attributes, since set throws otherwise. For example, with options
     * whose ids are 1, 2 and 3, picking id 2 at position 1 stores the picked item at index 1 and
     * clears the flag on ids 1 and 3.
     */
    @Override
    public void onAttributeSelected(UserProfileAttribute item, int position) {

        // ✅ Update adapter list
        attributes.set(position, item);

        // ✅ Deselect all other options
        for (UserProfileAttribute attr : attributes) {
            // Options are compared by id, so any entry sharing the picked id keeps its flag.
            if (attr.getId() != item.getId()) {
                attr.setSelected(false);
            }
        }

        // ✅ Return the updated attribute
        Intent intent = new Intent();
        // The result carries selectedAttribute as read at launch, together with the request code,
        // and the screen then closes.
        intent.putExtra("extra_user_profile_attribute", selectedAttribute);
        intent.putExtra("activity_result_request_code", requestCode);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public Class<InteractionViewModel> getViewModelClass() {
        return InteractionViewModel.class;
    }

    @Override
    public ViewModelProvider.Factory getViewModelFactory() {
        return null;
    }

    @Override
    public boolean shouldShowToast() {
        return attributes != null && !attributes.isEmpty();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            LocaleHelper.setLocale(DropDownSelectorActivity.this, NewPreferenceHelper.getLanguage(DropDownSelectorActivity.this));
        } catch (Exception ex) {
            logException(ex);
        }
        // Gives the adapter a list even when the intent brings no options.
        attributes = new ArrayList<>();
        // A failure while reading extras or building views is logged, and the screen stays as far
        // as it got.
        try {
            readIntentExtras();
            initViews();
        } catch (Exception e) {
            logException(e);
        }
    }

    @Override
    public void onPermissionGranted(int requestCode) {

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
    public boolean onOptionsItemSelected(MenuItem item) {
        // Leaving through the toolbar also reports RESULT_OK with the same extras, so the result
        // code alone does not tell it apart from a pick.
        if (item.getItemId() == android.R.id.home) {
            Intent intent = new Intent();
            intent.putExtra("extra_user_profile_attribute", selectedAttribute);
            intent.putExtra("activity_result_request_code", requestCode);
            setResult(RESULT_OK, intent);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
