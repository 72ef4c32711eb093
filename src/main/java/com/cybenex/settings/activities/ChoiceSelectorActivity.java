/*
 * Lets the user choose among a profile attribute's options and hands the attribute back to the
 * caller. launch packs the attribute, label, hint and request code 307 into an intent started
 * through an ActivityResultLauncher. onCreate applies the saved language, then readIntentExtras
 * fills the label, hint and options list before initViews builds the toolbar, list and hint from
 * them. The Done menu item and the toolbar's home button both finish with RESULT_OK, the attribute
 * read at launch and the request code.
 */
package com.cybenex.settings.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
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
import app.helpers.StringIds;

import edit.ChoiceSelectorAdapter;

import locale.LocaleHelper;

import theme.ThemeUtils;

public class ChoiceSelectorActivity extends
        BaseActivity<InteractionViewModel> implements ChoiceSelectorAdapter.OnItemSelectedListener {
    public Toolbar toolbar;
    public String label;
    public RecyclerView recyclerView;
    public TextView hintTextView;
    public ChoiceSelectorAdapter adapter;
    /**
     * Read from the launch intent and put back into every result.
     */
    public UserProfileAttribute selectedAttribute;
    /**
     * Options shown in the list; set to an empty list in onCreate and replaced only when the
     * attribute has a non-empty options list.
     */
    public ArrayList<UserProfileAttribute> attributes;
    public String hintText;
    /**
     * Echoed back in the result; stays 0 when the launch intent lacks it.
     */
    public int requestCode = 0;

    /**
     * The result comes back through launcher, and 307 is sent so that readIntentExtras can echo it
     * back.
     */
    public static void launch(
            Activity activity,
            UserProfileAttribute attribute,
            String label,
            String hintText,
            ActivityResultLauncher<Intent> launcher
    ) {
        Intent intent = new Intent(activity, ChoiceSelectorActivity.class);
        intent.putExtra("extra_user_profile_attribute", attribute);
        intent.putExtra("extra_label", label);
        intent.putExtra("extra_hint_text", hintText); // ✅ Pass hint
        intent.putExtra("activity_result_request_code", 307);
        launcher.launch(intent);
    }


    /**
     * Must run before initViews, which reads label, attributes and hintText. The attribute and
     * label are read only when their keys are present; a missing hint gives null, which later
     * hides the hint view.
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
                // An attribute with null or empty options keeps the empty list from onCreate, so
                // the adapter is never handed null.
                if (selectedAttribute != null && selectedAttribute.getOptions() != null && !selectedAttribute.getOptions().isEmpty())
                    attributes = selectedAttribute.getOptions();
                hintText = getIntent().getStringExtra("extra_hint_text");
            }
        }
    }

    private void initViews() {
        // ✅ Setup custom toolbar
        toolbar = findViewById(IdRes.app_bar);
        ThemeUtils.setupToolbar(this, toolbar, label);

        // ✅ Hint view
        hintTextView = findViewById(IdRes.tvHint);

        recyclerView = findViewById(IdRes.rvDropDown);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        adapter = new ChoiceSelectorAdapter(
                this,
                attributes,
                ThemeUtils.getPrimaryColor(this),
                ThemeUtils.getSecondaryColor(this),
                this
        );

        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // Needs hintTextView, which is looked up above, and hintText from readIntentExtras.
        updateHint();

    }

    @Override
    public int getLayoutResId() {
        return LayoutIds.activity_choice_selector;
    }

    @Override
    public void refreshData() {

    }

    @Override
    public void reconnectData() {

    }

    @Override
    public void onRetry() {

    }

    @Override
    public void setLoadingState(boolean isLoading) {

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
        // True only when there are options to show.
        return attributes != null && !attributes.isEmpty();
    }

    public final void updateHint() {
        // A null or empty hint hides the view entirely instead of leaving an empty line.
        if (!TextUtils.isEmpty(hintText)) {
            hintTextView.setVisibility(View.VISIBLE);
            hintTextView.setText(hintText);
        } else {
            hintTextView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            LocaleHelper.setLocale(ChoiceSelectorActivity.this, NewPreferenceHelper.getLanguage(ChoiceSelectorActivity.this));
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
    public boolean onCreateOptionsMenu(Menu item) {
        // Item id 1 is the Done action that onOptionsItemSelected matches.
        item.add(
                0,
                1,
                0,
                getResources().getString(StringIds.done)
        ).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(item);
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
    public void onPermissionGranted(int requestCode) {

    }

    @Override
    public void onAttributeSelected(UserProfileAttribute item, int position) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Done and the home button return the same result: RESULT_OK with the attribute read at
        // launch and the request code.
        if (item.getItemId() == 1) {
            Intent intent = new Intent();
            intent.putExtra("extra_user_profile_attribute", selectedAttribute);
            intent.putExtra("activity_result_request_code", requestCode);
            setResult(RESULT_OK, intent);
            finish();
        } else if (item.getItemId() == android.R.id.home) {
            Intent intent = new Intent();
            intent.putExtra("extra_user_profile_attribute", selectedAttribute);
            intent.putExtra("activity_result_request_code", requestCode);
            setResult(RESULT_OK, intent);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
