/*
 * Asks for an access key, sends it to DomainViewModel, and on a DomainModel result moves on to the
 * login or public-content screen. An optional "demo:", "dev:", "qa:", "stage:" or "local:" prefix
 * on the key picks the server environment, with live as the default, and the text after the prefix
 * is what gets sent. A result stores the domain and marks the key valid; an error marks it invalid
 * and resets the domain. A language spinner on the same screen saves the chosen language and
 * restarts the activity with its original intent, which keeps any shared data passed in.
 */
package com.cybenex.app.activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import app.helpers.AppHelper;
import app.helpers.BoolIds;
import app.helpers.IdRes;
import app.helpers.LayoutIds;
import app.helpers.StringIds;
import app.upload.LoadingState2;
import app.viewmodel2.DomainViewModel;

import com.cybenex.app.model.DomainModel;
import com.cybenex.base.BaseActivity;
import com.cybenex.base.ShareIntentData;
import com.cybenex.preferences.NewPreferenceHelper;
import com.cybenex.publiccontent.activities.PublicContentActivity;
import com.cybenex.util.Utilities;

import java.util.Locale;

import theme.ThemeUtils;
import app.utils.ContentDateKeys;
import locale.LocaleHelper;

import adapters.LanguageAdapter;

import ui.support.DebouncedClickListener;

import utils.AppLocale;

import languages.Language2;

public class EnterKeyScreenActivity extends BaseActivity<DomainViewModel> {


    public EditText keyInput;
    public TextView submitView;
    public TextView versionTextView;
    public TextView versionTitleView;
    public TextView requestSupportView;
    public TextView supportTitleView;
    public TextView greetingStartView;
    public TextView greetingHelloView;

    public Spinner languageSpinner;
    public ImageView spinnerOpenerView;
    public String languageCode;
    public LanguageAdapter languageAdapter;

    /**
     * Shared content received under "extra_param_result_key". It is forwarded unchanged to the
     * next screen and stays null when none was sent.
     */
    public ShareIntentData shareIntentData = null;
    /**
     * Saves the picked language, then finishes and relaunches this screen with its original intent
     * so the views are rebuilt in the new language. The original intent still carries the
     * shared-data extra. This listener is attached only after a delay; see setupLanguageSpinner.
     */
    public final AdapterView.OnItemSelectedListener languageSelectedListener = new AdapterView.OnItemSelectedListener() {
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            Language2 language = (Language2) parent.getItemAtPosition(position);
            EnterKeyScreenActivity.this.applyLanguage(language.getCode());
            EnterKeyScreenActivity.this.finish();
            EnterKeyScreenActivity.this.startActivity(EnterKeyScreenActivity.this.getIntent());
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {


            // Keeps the soft keyboard hidden when the screen opens.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            ThemeUtils.applyTheme(this);


            // Applies a language code from Utilities; loadLanguagePreference also sets the locale,
            // from the saved preference or from the device locale.
            LocaleHelper.setLocale(this, Utilities.getLanguageCode(this));
            shareIntentData = getIntent().getParcelableExtra("extra_param_result_key");
            initViews();
            observeKeyError();
            observeLoadingState();
            observeDomain();


        } catch (Exception e) {
            logException(e);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The spinner is rebuilt on every resume, which also reselects the current language.
        setupLanguageSpinner();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public int getLayoutResId() {
        // Loading the language preference happens inside this callback, so languageCode is set
        // whenever the base class asks for the layout.
        loadLanguagePreference();
        return LayoutIds.activity_enter_key_screen;
    }

    @Override
    public void refreshData() {
    }

    @Override
    public void reconnectData() {
    }

    @Override
    public Class<DomainViewModel> getViewModelClass() {
        return DomainViewModel.class;
    }

    @Override
    public ViewModelProvider.Factory getViewModelFactory() {
        return null;
    }

    private void initViews() {
        greetingHelloView = findViewById(IdRes.tvGreetHello);
        greetingStartView = findViewById(IdRes.tvGreetStart);
        keyInput = findViewById(IdRes.etKey);
        submitView = findViewById(IdRes.tvSubmit);
        supportTitleView = findViewById(IdRes.tvSupportTitle);
        requestSupportView = findViewById(IdRes.tvRequestSupport);
        versionTitleView = findViewById(IdRes.tvVersionTitle);
        versionTextView = findViewById(IdRes.tvVersionText);
        greetingHelloView.setOnClickListener(new DebouncedClickListener(this));
        greetingStartView.setOnClickListener(new DebouncedClickListener(this));
        keyInput.setOnClickListener(new DebouncedClickListener(this));
        submitView.setOnClickListener(new DebouncedClickListener(this));
        supportTitleView.setOnClickListener(new DebouncedClickListener(this));
        requestSupportView.setOnClickListener(new DebouncedClickListener(this));
        versionTitleView.setOnClickListener(new DebouncedClickListener(this));
        versionTextView.setOnClickListener(new DebouncedClickListener(this));
        languageSpinner = findViewById(IdRes.spinner_language);
        spinnerOpenerView = findViewById(IdRes.ivSpinnerOpener);
        spinnerOpenerView.setOnClickListener(new DebouncedClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    /*Auto open the spinner dropdown*/
                    EnterKeyScreenActivity.this.languageSpinner.performClick();
                } catch (Exception e) {
                    logException(e);
                }
            }
        }));

        // Appends a full stop to the start greeting only when the layout gave it text.
        if (!TextUtils.isEmpty(greetingStartView.getText())) {
            greetingStartView.setText(greetingStartView.getText() + ".");
        }

        versionTitleView.setText(getString(StringIds.version) + ": ");

        try {
            // Shows the version as the name followed by the code in brackets, for example
            // "2.4.0-(37)". If the package lookup fails, the error is logged and the view keeps
            // its layout text.
            versionTextView.setText(this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName + "-(" + this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode + ")");
        } catch (PackageManager.NameNotFoundException e) {
            logException(e);
        }
        // The keyboard's Done action submits the same way the submit view does. Other actions
        // return false, so default handling continues.
        keyInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    submitKey();
                    return true;
                }
                return false;
            }
        });

        // Sets the submit listener again, with the same kind of wrapper used above.
        submitView.setOnClickListener(new DebouncedClickListener(EnterKeyScreenActivity.this));
    }

    /**
     * Scans every Language2 code in order with a case-sensitive match. Returns false when none
     * equals langCode, including when langCode is null.
     */
    public static boolean isSupportedLanguage(String langCode) {
        Language2[] languages = Language2.values();
        int count = languages.length;

        for (int index = 0; index < count; ++index) {
            Language2 language = languages[index];
            if (language.getCode().equals(langCode)) {
                return true;
            }
        }

        return false;
    }

    private void observeKeyError() {
        viewModel.getError().observe(this, new Observer<Throwable>() {
            @Override
            public void onChanged(@Nullable Throwable error) {
                try {
                    handleError(error);
                    // A failed lookup marks the entered key invalid and resets the stored domain,
                    // after the base class has handled the error.
                    NewPreferenceHelper.putBoolean(EnterKeyScreenActivity.this, "is_entered_app_key_is_valid_key", false);
                    AppHelper.resetDomain(EnterKeyScreenActivity.this);
                } catch (Exception e) {
                    logException(e);
                }
            }
        });
    }

    private void observeLoadingState() {
        viewModel.getLoadingState().observe(this, new Observer<LoadingState2>() {
            @Override
            public void onChanged(@Nullable final LoadingState2 loadingState) {
                if (loadingState != null) {
                    try {
                        switch (loadingState) {
                            case LOADING: {
                                setupLoaderHelper();
                                break;
                            }

                            case LOADING_COMPLETED: {
                                hideLoader();
                                break;
                            }
                        }
                    } catch (Exception e) {
                        logException(e);
                    }
                }
            }

        });
    }

    public final void observeDomain() {
        viewModel.getResult().observe(this, new Observer<DomainModel>() {
            @Override
            public void onChanged(@Nullable DomainModel domainModel) {
                if (domainModel != null) {
                    try {
                        // Stores the domain and marks the key valid before choosing the next
                        // screen. That screen is PublicContentActivity when the showPublicContent
                        // flag resource is true, and LoginActivity otherwise. This screen finishes
                        // after starting it.
                        AppHelper.applyDomainModel(EnterKeyScreenActivity.this, domainModel);
                        NewPreferenceHelper.putBoolean(EnterKeyScreenActivity.this, "is_entered_app_key_is_valid_key", true);
                        Intent nextIntent = new Intent(EnterKeyScreenActivity.this, LoginActivity.class);
                        if (getResources().getBoolean(BoolIds.showPublicContent)) {
                            nextIntent = new Intent(EnterKeyScreenActivity.this, PublicContentActivity.class);
                        }

                        if (shareIntentData != null) {
                            nextIntent.putExtra("extra_param_result_key", shareIntentData);
                        }

                        EnterKeyScreenActivity.this.startActivity(nextIntent);
                        EnterKeyScreenActivity.this.finish();
                    } catch (Exception e) {
                        logException(e);
                    }
                }
            }
        });
    }

    public final void submitKey() {
        Utilities.hideSoftKeyboard(this);

        try {
            String key = EnterKeyScreenActivity.this.keyInput.getText().toString().trim();
            if (!TextUtils.isEmpty(key)) {
                // Prefixes are compared in upper case, so "Dev:abc" selects DEV. A key that
                // matches no prefix, such as "abc123", selects LIVE.
                if (key.trim().toUpperCase().startsWith("demo:".toUpperCase())) {
                    AppHelper.switchEnvironment(AppHelper.Environment.DEMO, EnterKeyScreenActivity.this);
                } else if (key.toUpperCase().startsWith("dev:".toUpperCase())) {
                    AppHelper.switchEnvironment(AppHelper.Environment.DEV, EnterKeyScreenActivity.this);
                } else if (key.toUpperCase().startsWith("qa:".toUpperCase())) {
                    AppHelper.switchEnvironment(AppHelper.Environment.QA, EnterKeyScreenActivity.this);
                } else if (key.toUpperCase().startsWith("stage:".toUpperCase())) {
                    AppHelper.switchEnvironment(AppHelper.Environment.STAGE, EnterKeyScreenActivity.this);
                } else if (key.toUpperCase().startsWith("local:".toUpperCase())) {
                    AppHelper.switchEnvironment(AppHelper.Environment.LOCAL, EnterKeyScreenActivity.this);
                } else {
                    AppHelper.switchEnvironment(AppHelper.Environment.LIVE, EnterKeyScreenActivity.this);
                }

                // The greedy pattern removes everything up to and including the last colon:
                // "dev:abc" becomes "abc" and "x:y:z" becomes "z", while a key without a colon is
                // unchanged. So "foo:bar" selects LIVE but is sent as "bar".
                key = key.replaceFirst("(.*):", "");
                EnterKeyScreenActivity.this.viewModel.execute(key.trim());
            } else {
                // Empty or whitespace-only input shows a toast and sends nothing.
                Toast.makeText(EnterKeyScreenActivity.this, EnterKeyScreenActivity.this.getString(StringIds.enter_valid_access_code), Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            logException(e);
        }
    }

    /**
     * Uses the saved language when there is one. Otherwise it takes the current locale's language
     * if Language2 supports it, or "en" if not. For Chinese it appends the locale's script, so a
     * locale with script Hant yields "zh-Hant". That fallback is applied to the application
     * context and is not written to preferences.
     */
    public final void loadLanguagePreference() {
        try {
            this.languageCode = NewPreferenceHelper.getSelectedLanguage(this);
            if (!TextUtils.isEmpty(this.languageCode)) {
                LocaleHelper.setLocale(EnterKeyScreenActivity.this, this.languageCode);
            } else {
                Locale locale = ContentDateKeys.getCurrentLocale();
                this.languageCode = locale.getLanguage();
                if (isSupportedLanguage(locale.getLanguage())) {
                    this.languageCode = locale.getLanguage();
                } else {
                    this.languageCode = "en";
                }

                if (this.languageCode.equalsIgnoreCase("zh")) {
                    this.languageCode = this.languageCode + "-" + locale.getScript();
                }

                LocaleHelper.setLocale(getApplicationContext(), this.languageCode);
            }
        } catch (Exception e) {
            logException(e);
        }
    }

    public final void setupLanguageSpinner() {
        try {
            // A fresh adapter lists every Language2 value each time.
            languageAdapter = new LanguageAdapter(this, LayoutIds.language_item_layout, Language2.values());
            languageSpinner.setAdapter(languageAdapter);
            // The listener is removed while the current language is selected and reattached after
            // one second. This keeps the selection event from that programmatic setSelection from
            // calling applyLanguage and restarting the screen.
            languageSpinner.setOnItemSelectedListener(null);
            selectCurrentLanguage();
            languageSpinner.postDelayed(new Runnable() {
                @Override
                public void run() {
                    EnterKeyScreenActivity.this.languageSpinner.setOnItemSelectedListener(languageSelectedListener);
                }
            }, 1000L);
        } catch (Exception e) {
            logException(e);
        }
    }

    /**
     * Stores the choice in preferences with "en" as the default language. It also mirrors the code
     * into two static fields for code that reads them directly.
     */
    public final void applyLanguage(String langCode) {
        try {
            NewPreferenceHelper.setDefaultLanguage(EnterKeyScreenActivity.this, "en");
            NewPreferenceHelper.setSelectedLanguage(EnterKeyScreenActivity.this, langCode);
            NewPreferenceHelper.currentLanguage = langCode;
            AppLocale.language = langCode;
        } catch (Exception e) {
            logException(e);
        }
    }

    public final void selectCurrentLanguage() {
        // If languageCode maps to no item in the adapter, the position is -1 and the spinner keeps
        // its default selection. The false argument skips the selection animation.
        int position = languageAdapter.getPosition(Language2.fromCode(languageCode));
        if (position != -1) {
            languageSpinner.setSelection(position, false);
            languageAdapter.setSelectedPosition(position);
        }
    }

    @Override
    public boolean shouldShowToast() {
        return true;
    }

    @Override
    public void onRetry() {
    }

    @Override
    public void onPermissionGranted(int result) {
    }

    @Override
    public void setLoadingState(boolean isLoading) {
    }

    @Override
    public void onClick(View view) {
        try {
            // The base handler runs first. Then the submit view sends the key and the support link
            // opens RequestKeyActivity. Other registered views, such as the greetings and the
            // version texts, get only the base handling.
            super.onClick(view);
            if (view == submitView) {
                submitKey();
            } else if (view == requestSupportView) {
                startActivity(new Intent(this, RequestKeyActivity.class));
            }
        } catch (Exception e) {
            logException(e);
        }
    }
}
