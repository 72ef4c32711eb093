/*
 * Collects an access-key support request through six profile-style input fields, validates them
 * and passes them to the view model. onCreate finds the views, builds one UserProfileAttribute for
 * each field and attaches it, then observes the view model's loading, error and result LiveData.
 * Each field validates itself when it loses focus, but only once its attribute exists. The submit
 * button reaches onClick through a debounced listener, and onClick runs submitForm. submitForm
 * checks the fields in screen order, stops at the first failure, and otherwise sends a
 * RequestKeyModel. A successful result shows a toast and leaves through the back dispatcher.
 */
package com.cybenex.app.activities;

import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.cybenex.app.model.RequestKeyModel;
import com.cybenex.base.BaseActivity;
import com.cybenex.base.BaseModel;
import com.cybenex.preferences.NewPreferenceHelper;
import com.cybenex.settings.views.CustomProfileEditText;
import com.cybenex.users.newmodels.UserProfileAttribute;

import app.helpers.AppHelper;
import app.helpers.IdRes;
import app.helpers.LayoutIds;
import app.helpers.StringIds;
import ui.support.DebouncedClickListener;
import locale.LocaleHelper;
import app.upload.LoadingState2;
import theme.ThemeUtils;
import app.viewmodel2.RequestKeyViewModel;

public class RequestKeyActivity extends BaseActivity<RequestKeyViewModel> {

  /**
   * Field views are assigned in initViews. Each one is paired with the attribute of the same role
   * below, which supplies the key and label used when it validates.
   */
  public CustomProfileEditText fullNameField;
  public CustomProfileEditText companyField;
  public CustomProfileEditText emailField;
  public CustomProfileEditText phoneField;
  public CustomProfileEditText titleField;
  public CustomProfileEditText reasonField;

  /**
   * These stay null until setupProfileAttributes runs, which is why the focus listeners check for
   * null before validating.
   */
  public UserProfileAttribute fullNameAttribute;
  public UserProfileAttribute companyAttribute;
  public UserProfileAttribute emailAttribute;
  public UserProfileAttribute phoneAttribute;
  public UserProfileAttribute titleAttribute;
  public UserProfileAttribute reasonAttribute;

  public Button submitButton;

  @Override
  public boolean shouldShowToast() {
    return false;
  }

  /**
   * Left empty because the loader is driven by observeLoadingState instead.
   */
  @Override
  public void setLoadingState(boolean isLoading) {
  }

  @Override
  public void reconnectData() {
  }

  @Override
  public void refreshData() {
  }

  @Override
  public void onRetry() {
  }

  @Override
  public void onPermissionGranted(int requestCode) {

  }

  /**
   * Must run before setupProfileAttributes, which calls setData on these views. Any exception here
   * is logged, so the fields assigned after the failing line stay null.
   */
  private void initViews() {
    try {
      submitButton = findViewById(IdRes.btSubmit);
      fullNameField = findViewById(IdRes.etFullName);
      companyField = findViewById(IdRes.etCompany);
      emailField = findViewById(IdRes.etEmail);
      phoneField = findViewById(IdRes.etPhone);
      titleField = findViewById(IdRes.etTitle);
      reasonField = findViewById(IdRes.etTellUsWhy);
      // Every focus change updates the field's visual state. Validation runs only on focus loss,
      // so the user sees an error when leaving a field rather than while typing.
      fullNameField.getEditText().setOnFocusChangeListener(new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
          fullNameField.updateFocusState(hasFocus);
          if (hasFocus == false && fullNameAttribute != null) {
            fullNameField.validate(fullNameField.getEditText(), fullNameAttribute.getKey(), fullNameAttribute.getLabel());
          }
        }
      });
      companyField.getEditText().setOnFocusChangeListener(new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
          companyField.updateFocusState(hasFocus);
          if (hasFocus == false && companyAttribute != null) {
            companyField.validate(companyField.getEditText(), companyAttribute.getKey(), companyAttribute.getLabel());
          }
        }
      });
      emailField.getEditText().setOnFocusChangeListener(new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
          emailField.updateFocusState(hasFocus);
          if (hasFocus == false && emailAttribute != null) {
            emailField.validate(emailField.getEditText(), emailAttribute.getKey(), emailAttribute.getLabel());
          }
        }
      });
      phoneField.getEditText().setOnFocusChangeListener(new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
          phoneField.updateFocusState(hasFocus);
          if (hasFocus == false && phoneAttribute != null) {
            phoneField.validate(phoneField.getEditText(), phoneAttribute.getKey(), phoneAttribute.getLabel());
          }
        }
      });
      titleField.getEditText().setOnFocusChangeListener(new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
          titleField.updateFocusState(hasFocus);
          if (hasFocus == false && titleAttribute != null) {
            titleField.validate(titleField.getEditText(), titleAttribute.getKey(), titleAttribute.getLabel());
          }
        }
      });
      reasonField.getEditText().setOnFocusChangeListener(new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
          reasonField.updateFocusState(hasFocus);
          if (hasFocus == false && reasonAttribute != null) {
            // Unlike the other fields, this passes the reason string resource as the label,
            // because reasonAttribute is never given a label. Only its hint is set.
            reasonField.validate(reasonField.getEditText(), reasonAttribute.getKey(), getString(StringIds.reason));
          }
        }
      });

      // The activity itself is the click target, so debounced taps arrive at onClick below.
      submitButton.setOnClickListener(new DebouncedClickListener(this));

    } catch (Exception e) {
      logException(e);
    }
  }

  private void observeErrors() {

    // Every error emitted by the view model goes to the base class's handleError.
    viewModel.getError().observe(RequestKeyActivity.this, new Observer<Throwable>() {
      @Override
      public void onChanged(@Nullable Throwable throwable) {
        handleError(throwable);
      }
    });
  }

  private void observeLoadingState() {
    viewModel.getLoadingState().observe(RequestKeyActivity.this, new Observer<LoadingState2>() {
      @Override
      public void onChanged(@Nullable LoadingState2 loadingState2) {
        // A null state, or any state other than these two, is ignored. LOADING shows the loader
        // and LOADING_COMPLETED hides it.
        if (loadingState2 != null) {
          switch (loadingState2) {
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
   * All six attributes are required and editable, with ids 1 to 6 in screen order. The keys set
   * here are the same literals that submitForm passes to validate. Only
   * Resources.NotFoundException is caught here, so any other exception propagates to the catch in
   * onCreate.
   */
  private void setupProfileAttributes() {
    try {
      fullNameAttribute = new UserProfileAttribute();
      fullNameAttribute.setId(1);
      fullNameAttribute.setRequired(true);
      fullNameAttribute.setType("TEXT");
      fullNameAttribute.setLabel(getString(StringIds.full_name));
      fullNameAttribute.setKey("fullName");
      fullNameAttribute.setEditable(true);

      fullNameField.setData(fullNameAttribute);

      companyAttribute = new UserProfileAttribute();
      companyAttribute.setId(2);
      companyAttribute.setRequired(true);
      companyAttribute.setType("TEXT");
      companyAttribute.setLabel(getString(StringIds.company));
      // The company field uses the key "preferredname", and submitForm repeats that same literal.
      companyAttribute.setKey("preferredname");
      companyAttribute.setEditable(true);

      companyField.setData(companyAttribute);

      emailAttribute = new UserProfileAttribute();
      emailAttribute.setId(3);
      emailAttribute.setRequired(true);
      emailAttribute.setLabel(getString(StringIds.email_new));
      emailAttribute.setType("TEXT");
      emailAttribute.setKey("email");
      emailAttribute.setEditable(true);

      emailField.setData(emailAttribute);

      phoneAttribute = new UserProfileAttribute();
      phoneAttribute.setId(4);
      phoneAttribute.setRequired(true);
      phoneAttribute.setLabel(getString(StringIds.phone));
      phoneAttribute.setType("PHONE");
      phoneAttribute.setKey("phone");
      phoneAttribute.setEditable(true);

      phoneField.setData(phoneAttribute);

      titleAttribute = new UserProfileAttribute();
      titleAttribute.setId(5);
      titleAttribute.setRequired(true);
      titleAttribute.setLabel(getResources().getString(StringIds.title));
      titleAttribute.setType("TEXT");
      titleAttribute.setKey("title");
      titleAttribute.setEditable(true);

      titleField.setData(titleAttribute);

      reasonAttribute = new UserProfileAttribute();
      reasonAttribute.setId(6);
      reasonAttribute.setRequired(true);
      // The reason attribute is the only one of type TEXTAREA and has no label. A hint is built
      // for it below.
      reasonAttribute.setType("TEXTAREA");
      reasonAttribute.setKey("reason_for_access_code");
      reasonAttribute.setEditable(true);

      reasonField.setData(reasonAttribute);
      // The asterisk is appended to the question text and then coloured red by highlightText. For
      // example, a question "Why?" becomes the hint "Why?*" with only the "*" in red.
      String asteriskReason = "*";
      String reason = getString(StringIds.access_code_question_new) + asteriskReason;

      reasonField.getEditText().setHint(ThemeUtils.highlightText(reason, asteriskReason, Color.RED));

    } catch (Resources.NotFoundException e) {
      logException(e);
    }
  }

  /**
   * The callback is created enabled, so it handles every back event sent through the dispatcher
   * and finishes the activity. That includes the toolbar home button and the success path, which
   * both call onBackPressed.
   */
  private void setOnBackPressed() {
    getOnBackPressedDispatcher().addCallback(RequestKeyActivity.this, new OnBackPressedCallback(true) {
      @Override
      public void handleOnBackPressed() {
        RequestKeyActivity.this.finish();
      }
    });
  }

  @Override
  public int getLayoutResId() {
    return LayoutIds.activity_request_key;
  }

  @Override
  public Class<RequestKeyViewModel> getViewModelClass() {
    return RequestKeyViewModel.class;
  }

  @Nullable
  @Override
  public ViewModelProvider.Factory getViewModelFactory() {
    // Returning null supplies no custom factory for the view model.
    return null;
  }

  public final void observeSupportResponse() {
    viewModel.getResult().observe(this, new Observer<BaseModel>() {
      @Override
      public void onChanged(BaseModel baseModel) {
        // Only a non-null result whose isSuccess is true acts here. Any other result leaves the
        // screen as it is.
        if (baseModel != null && baseModel.isSuccess()) {
          Toast.makeText(RequestKeyActivity.this, getString(StringIds.request_support_success), Toast.LENGTH_LONG).show();
          // Going through the dispatcher reaches the callback from setOnBackPressed, which
          // finishes the activity.
          getOnBackPressedDispatcher().onBackPressed();
        }
      }
    });
  }

  /**
   * Shows one shared invalid-input toast on the first field that fails, in the order full name,
   * company, email, phone, title, reason. If the attributes were never built, getLabel throws, and
   * the exception is logged without submitting.
   */
  public final void submitForm() {
    try {
      if (!fullNameField.validate(fullNameField.getEditText(), "fullName", fullNameAttribute.getLabel())) {
        Toast.makeText(RequestKeyActivity.this, getString(StringIds.access_code_invalid_message), Toast.LENGTH_LONG).show();
        return;
      }
      if (!companyField.validate(companyField.getEditText(), "preferredname", companyAttribute.getLabel())) {
        Toast.makeText(RequestKeyActivity.this, getString(StringIds.access_code_invalid_message), Toast.LENGTH_LONG).show();
        return;
      }
      if (!emailField.validate(emailField.getEditText(), "email", emailAttribute.getLabel())) {
        Toast.makeText(RequestKeyActivity.this, getString(StringIds.access_code_invalid_message), Toast.LENGTH_LONG).show();
        return;
      }
      if (!phoneField.validate(phoneField.getEditText(), "phone", phoneAttribute.getLabel())) {
        Toast.makeText(RequestKeyActivity.this, getString(StringIds.access_code_invalid_message), Toast.LENGTH_LONG).show();
        return;
      }
      if (!titleField.validate(titleField.getEditText(), "title", titleAttribute.getLabel())) {
        Toast.makeText(RequestKeyActivity.this, getString(StringIds.access_code_invalid_message), Toast.LENGTH_LONG).show();
        return;
      }
      if (!reasonField.validate(reasonField.getEditText(), "reason_for_access_code", getString(StringIds.reason))) {
        Toast.makeText(RequestKeyActivity.this, getString(StringIds.access_code_invalid_message), Toast.LENGTH_LONG).show();
        return;
      }
      RequestKeyModel requestKeyModel = new RequestKeyModel();
      requestKeyModel.setFullName(fullNameField.getText());
      requestKeyModel.setCompany(companyField.getText());
      requestKeyModel.setEmail(emailField.getText());
      requestKeyModel.setReason(reasonField.getText());
      requestKeyModel.setTitle(titleField.getText());
      requestKeyModel.setPhone(phoneField.getText());
      // The app name comes from a static preference field. When it is empty,
      // ThemeUtils.loadAppName is called first and the field is read again, so the model receives
      // whatever value that call leaves behind.
      if (!TextUtils.isEmpty(NewPreferenceHelper.appName)) {
        requestKeyModel.setAppName(NewPreferenceHelper.appName);
      } else {
        ThemeUtils.loadAppName(this);
        requestKeyModel.setAppName(NewPreferenceHelper.appName);
      }
      // The OS version comes from Build.VERSION.RELEASE, and the platform is always the literal
      // "Android".
      requestKeyModel.setOsVersion(Build.VERSION.RELEASE);
      requestKeyModel.setPlatform("Android");
      // The environment is switched to LIVE before requestKey is called, so this order must be
      // kept.
      AppHelper.switchEnvironment(AppHelper.Environment.LIVE, this);

      viewModel.requestKey(requestKeyModel);
    } catch (Exception e) {
      logException(e);
    }
  }

  @Override
  public void onClick(View view) {
    // The base handler always runs first. Only the submit button leads on to submitForm.
    super.onClick(view);
    if (view == submitButton) {
      submitForm();
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The locale is applied after super.onCreate, using the saved language. The back callback is
    // registered outside the try, so it is in place even if view setup fails.
    LocaleHelper.setLocale(this, NewPreferenceHelper.getLanguage(this));
    setOnBackPressed();
    try {
      setToolbarTitle(getString(StringIds.contact_support));
      // This order matters: views are found first, then attributes are attached to them, then the
      // observers are registered.
      initViews();

      setupProfileAttributes();

      observeLoadingState();
      observeErrors();
      observeSupportResponse();
    } catch (Exception e) {
      logException(e);
    }

  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int itemId = item.getItemId();
    // The toolbar home button is treated like back. The super call still runs and its result is
    // returned for every item.
    if (itemId == android.R.id.home) {
      getOnBackPressedDispatcher().onBackPressed();
    }
    return super.onOptionsItemSelected(item);
  }
}
