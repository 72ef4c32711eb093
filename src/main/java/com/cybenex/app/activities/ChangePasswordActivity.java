/*
 * Lets the signed-in user change their password on a form with three profile text fields: current,
 * new and confirmation. onCreate applies the saved language and builds the views. It then attaches
 * a UserProfileAttribute to each field and observes the view model's loading, error and result
 * streams. Typing copies each field's text into its attribute, and losing focus validates that
 * field. Tapping confirm runs submit, which validates the fields, compares the entries and hands a
 * ChangePasswordRequestModel to the view model; a non-null result shows a success toast and closes
 * the screen.
 */
package com.cybenex.app.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import app.helpers.IdRes;
import app.helpers.LayoutIds;
import app.helpers.StringIds;
import app.upload.LoadingState2;
import app.viewmodel2.ChangePasswordViewModel;
import app.viewmodel2.ChangePasswordViewModelFactory;

import com.cybenex.app.model.ChangePasswordRequestModel;
import com.cybenex.base.BaseActivity;
import com.cybenex.base.BaseModel;
import com.cybenex.preferences.NewPreferenceHelper;
import com.cybenex.settings.views.CustomProfileEditText;
import com.cybenex.users.newmodels.UserProfileAttribute;

import theme.ThemeUtils;
import locale.LocaleHelper;

import ui.support.DebouncedClickListener;

public class ChangePasswordActivity extends BaseActivity<ChangePasswordViewModel> {


    /**
     * Each form field is paired with an attribute that holds its title, key, required flag and
     * latest typed value. The attributes stay null until setupAttributes runs.
     */
    public Button confirmButton;
    public CustomProfileEditText oldPasswordField;
    public UserProfileAttribute oldPasswordAttribute;
    public CustomProfileEditText newPasswordField;
    public UserProfileAttribute newPasswordAttribute;
    public CustomProfileEditText confirmPasswordField;
    public UserProfileAttribute confirmPasswordAttribute;

    /**
     * Launches the screen with no extras, so getIntent().getExtras() in getViewModelFactory is
     * null for screens opened this way.
     */
    public static void start(Activity activity) {
        Intent intent = new Intent(activity, ChangePasswordActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies the user's stored language before any string resources are read below.
        LocaleHelper.setLocale(this, NewPreferenceHelper.getSelectedLanguage(this));
        try {
            setToolbarTitle(getString(StringIds.change_password));
            // initViews must run before setupAttributes, which calls setData on the fields that
            // initViews looks up. The text watchers installed here use the attributes without a
            // null check, so they rely on setupAttributes having run before the user types.
            initViews();
            this.setupAttributes();
            observeLoadingState();
            observeErrors();
            observeSuccess();
        } catch (Exception e) {
            logException(e);
        }
    }

    @Override
    public int getLayoutResId() {
        return LayoutIds.activity_change_password;
    }

    @Override
    public void refreshData() {
    }

    @Override
    public void reconnectData() {
    }

    @Override
    public Class<ChangePasswordViewModel> getViewModelClass() {
        return ChangePasswordViewModel.class;
    }

    @Override
    public ViewModelProvider.Factory getViewModelFactory() {
        // Passes the application, this activity and the launch extras to the factory; the extras
        // may be null, as noted at start.
        return new ChangePasswordViewModelFactory(getApplication(), this, getIntent().getExtras());
    }

    private void initViews() {
        try {
            confirmButton = findViewById(IdRes.btConfirm);
            oldPasswordField = findViewById(IdRes.etOldPassword);
            newPasswordField = findViewById(IdRes.etNewPassword);
            confirmPasswordField = findViewById(IdRes.etConfirmPassword);
            // Clicks are handled by this activity's onClick through a debouncing wrapper.
            confirmButton.setOnClickListener(new DebouncedClickListener(this));
            oldPasswordField.getEditText().addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Clears any error left by an earlier validation as soon as the
                    // current-password text changes; the other two watchers only copy the text.
                    oldPasswordField.setError(null);

                    // Keeps the attribute's value in step with the field on every edit.
                    oldPasswordAttribute.setValue(s.toString());
                }
            });


            newPasswordField.getEditText().addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    newPasswordAttribute.setValue(s.toString());

                }
            });

            confirmPasswordField.getEditText().addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }


                @Override
                public void afterTextChanged(Editable s) {
                    confirmPasswordAttribute.setValue(s.toString());

                }
            });


            // When a field loses focus, it is validated against its attribute's required flag,
            // with its title as the label. The null check skips validation if focus changes before
            // setupAttributes has created the attribute. updateFocusState runs on both gaining and
            // losing focus.
            oldPasswordField.getEditText().setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    oldPasswordField.updateFocusState(hasFocus);

                    if (hasFocus == false) {
                        //On focus loss
                        if (oldPasswordAttribute != null) {
                            oldPasswordField.validate(oldPasswordField.getEditText(),
                                    oldPasswordAttribute.isRequired(), getString(StringIds.old_password));
                        }

                    }
                }
            });
            newPasswordField.getEditText().setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    newPasswordField.updateFocusState(hasFocus);

                    if (hasFocus == false) {
                        //On focus loss
                        if (newPasswordAttribute != null) {
                            newPasswordField.validate(newPasswordField.getEditText(),
                                    newPasswordAttribute.isRequired(), getString(StringIds.new_password));

                        }

                    }
                }
            });
            confirmPasswordField.getEditText().setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    confirmPasswordField.updateFocusState(hasFocus);

                    if (hasFocus == false) {
                        //On focus loss
                        if (confirmPasswordAttribute != null) {
                            confirmPasswordField.validate(confirmPasswordField.getEditText(),
                                    confirmPasswordAttribute.isRequired(), getString(StringIds.confirm_password));
                        }

                    }
                }
            });

            // Tints the confirm button with the theme's primary and secondary colours.
            ThemeUtils.styleButton(confirmButton,  ThemeUtils.getPrimaryColor(this), ThemeUtils.getSecondaryColor(this));

        } catch (Exception e) {
            logException(e);
        }

    }

    /**
     * Builds the three attributes with ids 1 to 3, all editable, required and of type TEXT, and
     * binds each one to its field. The keys current_password, password and confirm_password
     * identify the fields, while submit builds the request from the field text.
     */
    public final void setupAttributes() {
        try {
            oldPasswordAttribute = new UserProfileAttribute();
            oldPasswordAttribute.setId(1);
            oldPasswordAttribute.setEditable(true);
            oldPasswordAttribute.setFieldType("TEXT");
            oldPasswordAttribute.setTitle(getString(StringIds.old_password));
            oldPasswordAttribute.setKey("current_password");
            oldPasswordAttribute.setRequired(true);
            oldPasswordField.setData(oldPasswordAttribute);

            newPasswordAttribute = new UserProfileAttribute();
            newPasswordAttribute.setId(2);
            newPasswordAttribute.setEditable(true);
            newPasswordAttribute.setFieldType("TEXT");
            newPasswordAttribute.setTitle(getString(StringIds.new_password));
            newPasswordAttribute.setKey("password");
            newPasswordAttribute.setRequired(true);
            newPasswordField.setData(newPasswordAttribute);

            confirmPasswordAttribute = new UserProfileAttribute();
            confirmPasswordAttribute.setId(3);
            confirmPasswordAttribute.setEditable(true);
            confirmPasswordAttribute.setFieldType("TEXT");
            confirmPasswordAttribute.setTitle(getString(StringIds.confirm_password));
            confirmPasswordAttribute.setKey("confirm_password");
            confirmPasswordAttribute.setRequired(true);
            confirmPasswordField.setData(confirmPasswordAttribute);
        } catch (Exception e) {
            logException(e);
        }

    }

    /**
     * Hands each error posted by the view model to the base class's handleError.
     */
    private void observeErrors() {
        viewModel.getError().observe(this, new Observer<Throwable>() {
            @Override
            public void onChanged(@Nullable Throwable error) {
                ChangePasswordActivity.this.handleError(error);
            }
        });
    }

    /**
     * Shows the loader on LOADING and hides it on LOADING_COMPLETED; null and any other state are
     * ignored.
     */
    private void observeLoadingState() {
        viewModel.getLoadingState().observe(this, new Observer<LoadingState2>() {
            @Override
            public void onChanged(@Nullable final LoadingState2 loadingState) {
                if (loadingState != null) {
                    switch (loadingState) {
                        case LOADING:
                            setupLoaderHelper();
                            break;

                        case LOADING_COMPLETED:
                            hideLoader();
                            break;
                    }
                }
            }
        });
    }

    /**
     * Any non-null result counts as success: a long toast confirms the update and finish closes
     * the screen. Null results are ignored.
     */
    public final void observeSuccess() {
        viewModel.getResult().observe(this, new Observer<BaseModel>() {
            @Override
            public void onChanged(@Nullable BaseModel result) {
                if (result != null) {
                    try {
                        Toast.makeText(ChangePasswordActivity.this, getString(StringIds.password_update_success), Toast.LENGTH_LONG).show();
                        finish();
                    } catch (Exception e) {
                        logException(e);
                    }

                }
            }
        });
    }

    /**
     * The first three calls validate every field unconditionally, so each field can show its own
     * error. The condition then repeats them with && and goes on only if all three pass, stopping
     * at the first failure.
     */
    public final void submit() {
        try {
            validateField(oldPasswordField, oldPasswordAttribute, getString(StringIds.old_password_lowercase));
            validateField(newPasswordField, newPasswordAttribute, getString(StringIds.new_password_lowercase));
            validateField(confirmPasswordField, confirmPasswordAttribute, getString(StringIds.confirm_password_lowercase));
            if (validateField(oldPasswordField, oldPasswordAttribute, getString(StringIds.old_password_lowercase))
                    && validateField(newPasswordField, newPasswordAttribute, getString(StringIds.new_password_lowercase))
                    && validateField(confirmPasswordField, confirmPasswordAttribute, getString(StringIds.confirm_password_lowercase))) {

                // The same-password toast is shown only when new and confirmation match and the
                // current password equals the confirmation; for example, old, new and confirmation
                // all "abc1" land here.
                if (newPasswordField.getEditText().getText().toString().equals(confirmPasswordField.getEditText().getText().toString())
                        && oldPasswordField.getEditText().getText().toString().equals(confirmPasswordField.getEditText().getText().toString())) {
                    Toast.makeText(this, getString(StringIds.old_and_new_password_should_not_be_same), Toast.LENGTH_LONG).show();


                } else {

                    // With old "abc1" and both new and confirmation "xyz9", the request is built
                    // and executed. With new "xyz9" and confirmation "xyz8", the texts differ and
                    // the toast below is shown instead. Nothing is sent unless the two match.
                    if (newPasswordField.getEditText().getText().toString().equals(confirmPasswordField.getEditText().getText().toString())) {
                        ChangePasswordRequestModel model = new ChangePasswordRequestModel();
                        model.setOldPassword(oldPasswordField.getText());
                        model.setNewPassword(newPasswordField.getText());
                        model.setConfirmPassword(confirmPasswordField.getText());
                        viewModel.execute(model);

                    } else {
                        Toast.makeText(this, getString(StringIds.old_and_new_password_should_be_same), Toast.LENGTH_LONG).show();

                    }
                }
            }
        } catch (Exception e) {
            logException(e);
        }

    }

    /**
     * Delegates to the field's own validate, passing the attribute's required flag and a label for
     * messages, and returns whether the field passed. The attribute must be non-null.
     */
    public final boolean validateField(CustomProfileEditText customProfileEditText,
                                  UserProfileAttribute userProfileAttribute,
                                  String fieldTag) {
        return customProfileEditText.validate(customProfileEditText.getEditText(),
                userProfileAttribute.isRequired(), fieldTag);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRetry() {

    }

    @Override
    public void onPermissionGranted(int requestCode) {

    }

    @Override
    public void onClick(View view) {
        // Submits only for the confirm button, then lets the base class handle the click as well.
        if (view == confirmButton) {
            submit();
        }
        super.onClick(view);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The toolbar's up arrow closes the screen; the item is still passed to the base
        // implementation.
        if (menuItem.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(menuItem);
    }


    @Override
    public void setLoadingState(boolean isLoading) {

    }

    @Override
    public boolean shouldShowToast() {
        return true;
    }
}
