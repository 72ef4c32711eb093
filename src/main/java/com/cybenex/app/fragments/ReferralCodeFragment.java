/*
 * Shows the stored user's referral code and lets them share or copy it. When the view is created,
 * the fragment finds its views, applies theme colours, asks the view model to load the referral,
 * and then subscribes to loading, error and referral updates. Each referral that arrives is cached
 * as JSON in preferences, stamped with the stored user name, and bound into the toolbar, the code
 * text and the share button. Tapping the share button or the code text builds the same message
 * from the cached referral and logs the same analytics event.
 */
package com.cybenex.app.fragments;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProvider;

import com.google.gson.Gson;
import com.cybenex.app.model.AppReferral;
import com.cybenex.preferences.NewPreferenceHelper;

import analytics.AnalyticsViewModel;

import app.base.BaseFragment2;

import app.helpers.AppHelper;
import app.helpers.IdRes;
import app.helpers.LayoutIds;
import app.helpers.StringIds;

import app.errors.ErrorDisplayType;
import app.errors.MessageException;

import ui.support.DebouncedClickListener;

import theme.ThemeUtils;

import locale.LocaleHelper;

import app.viewmodel2.ReferralViewModel;
import app.viewmodel2.ReferralViewModelFactory;

public class ReferralCodeFragment extends BaseFragment2<ReferralViewModel> {
    public AnalyticsViewModel analyticsViewModel;
    public View rootView;
    /**
     * Latest referral from the view model. It stays null until the first non-null result arrives,
     * and the share, copy and bind paths do nothing while it is null.
     */
    public AppReferral referral;
    public Toolbar toolbar;
    public RelativeLayout referBannerLayout;
    public TextView referBannerTitle;
    public TextView referBannerDescription;
    public AppCompatButton shareButton;
    public ImageView referBannerIcon;
    public TextView referCodeText;
    public TextView referCodeTitle;

    private void initViews() {
        toolbar = rootView.findViewById(IdRes.app_bar);
        // The toolbar starts with an empty title, and bindReferral replaces it once a referral
        // with a non-empty title arrives.
        ThemeUtils.setupToolbar(requireActivity(), toolbar, "", true);
        referCodeText = rootView.findViewById(IdRes.tvReferralCode);
        referBannerLayout = rootView.findViewById(IdRes.rlReferBanner);
        shareButton = rootView.findViewById(IdRes.btnReferShareCode);
        referBannerIcon = rootView.findViewById(IdRes.ivReferBannerIcon);
        // Both clickable views send taps through a debounced wrapper to this fragment's onClick,
        // which tells them apart by reference.
        shareButton.setOnClickListener(new DebouncedClickListener(this));
        referCodeText.setOnClickListener(new DebouncedClickListener(this));
        referCodeText.setTextColor(ThemeUtils.getPrimaryColor(requireActivity()));
        referBannerTitle = rootView.findViewById(IdRes.tvReferBannerTitle);
        referBannerDescription = rootView.findViewById(IdRes.tvReferBannerDescription);
        referCodeTitle = rootView.findViewById(IdRes.tvTitleReferCode);
        // This view model is scoped to the fragment and must exist before any tap, because onClick
        // and copyReferralToClipboard use it without a null check.
        analyticsViewModel = new ViewModelProvider(this).get(AnalyticsViewModel.class);
    }

    public static ReferralCodeFragment newInstance() {
        return new ReferralCodeFragment();
    }

    private void observeErrors() {
        // Observers are tied to the view lifecycle, so they stop when the view is destroyed and
        // are registered again when onViewCreated runs.
        viewModel.getError().observe(getViewLifecycleOwner(), throwable -> showError(throwable));
    }

    private void observeLoadingState() {
        viewModel.getLoadingState().observe(getViewLifecycleOwner(), loadingState -> {
            if (loadingState != null) {
                // Any state other than these two is ignored and leaves the loading indicator as it
                // is.
                switch (loadingState) {
                    case LOADING:
                        showLoading();
                        break;
                    case LOADING_COMPLETED:
                        hideLoading();
                        break;
                }
            }
        });
    }

    @Override
    public void onRequestResult(int requestCode) {

    }

    @Override
    public void onSecondaryAction() throws Exception {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public Class<ReferralViewModel> getViewModelClass() {
        return ReferralViewModel.class;
    }

    @Override
    public ViewModelProvider.Factory getViewModelFactory() {
        // The factory receives the application, the activity and this fragment's arguments.
        return new ReferralViewModelFactory(requireActivity().getApplication(), requireActivity(), getArguments());
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        // The saved language is applied before any views or strings are looked up, so the text
        // resolves in that language.
        LocaleHelper.applyLocale(requireActivity(), NewPreferenceHelper.getLanguage(requireActivity()));
        rootView = view;
        try {
            initViews();
            updateTheme();
            // Loading is requested before the observers below subscribe. This order works only if
            // the view model keeps its latest values for late observers, as LiveData does.
            viewModel.loadReferral();
            observeLoadingState();
            observeErrors();
            observeReferral();
        } catch (Exception e) {
            // An exception at any step skips the remaining steps. For example, if initViews
            // throws, no observers are registered.
            handleException(e);
        }
    }

    @Override
    public void onRetry() {

    }

    @Override
    public boolean hasContent() {
        // Always true, whether or not a referral has loaded.
        return true;
    }

    @Override
    public void onPrimaryAction() throws Exception {

    }

    /**
     * Does nothing while referral is null. A valid referral fills in the title and the code only
     * where they are non-empty, and it always reveals the share button. Exceptions are printed
     * rather than shown to the user.
     */
    private void bindReferral() {
        try {
            if (referral != null) {
                if (referral.isValid()) {
                    if (!TextUtils.isEmpty(referral.getTitle())) {
                        ThemeUtils.setupToolbar(requireActivity(), toolbar, referral.getTitle(), true);
                    }
                    if (!TextUtils.isEmpty(referral.getReferralCode())) {
                        referCodeText.setText(referral.getReferralCode());
                    }
                    shareButton.setVisibility(View.VISIBLE);
                } else {
                    // An invalid referral closes this screen through back navigation and then
                    // tells the user with a long toast.
                    if (requireActivity() != null)
                        requireActivity().onBackPressed();
                    Toast.makeText(requireActivity(), getString(StringIds.data_not_valid), Toast.LENGTH_LONG).show();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void updateTheme() {
        try {
            // Each view is null-checked, so any view that initViews has not yet found is skipped
            // rather than causing a failure.
            if (referBannerLayout != null) {
                referBannerLayout.setBackgroundColor(getThemeBackgroundColor());
            }
            if (shareButton != null) {
                ThemeUtils.applyButtonColors(shareButton, ThemeUtils.getPrimaryColor(requireActivity()), ThemeUtils.getSecondaryColor(requireActivity()));
            }
            if (referBannerIcon != null) {
                referBannerIcon.setColorFilter(ThemeUtils.getPrimaryColor(requireActivity()));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setHasOptionsMenu(true);
    }

    @Override
    public int getLayoutId() {
        return LayoutIds.activity_referral_code;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        try {
            if (v == shareButton) {
                // A share tap before any referral has loaded is ignored.
                if (referral != null) {
                    AppHelper.shareText(requireActivity(), buildShareText(requireActivity()));
                    analyticsViewModel.trackEvent(null, "app-share");
                }
            } else if (v == referCodeText && referral != null) {
                copyReferralToClipboard();
            }
        } catch (Exception e) {
            handleException(e);
        }
    }

    /**
     * Copies the full share message, not only the code, logs the same "app-share" event as
     * sharing, and confirms with a short toast. The clip label is left empty.
     */
    public final void copyReferralToClipboard() {
        try {
            ClipboardManager clipboard = (ClipboardManager) requireActivity().getSystemService(requireActivity().CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("", buildShareText(requireActivity()));
            clipboard.setPrimaryClip(clip);

            analyticsViewModel.trackEvent(null, "app-share");

            Toast.makeText(requireActivity(), getResources().getString(StringIds.copied), Toast.LENGTH_SHORT).show();
        } catch (Exception ex) {
            handleException(ex);
        }
    }

    /**
     * Requires a non-null referral; both callers check this first. For example, a share message
     * "Join" gives "Join", two newlines, then the share_description string formatted with the
     * share URL as its first argument and the code as its second.
     */
    public final String buildShareText(Context context) {
        return referral.getShareMessage() + "\n\n" + context.getString(StringIds.share_description, referral.getShareUrl(), referral.getReferralCode());
    }

    /**
     * For each non-null result, the previous "app_referral" entry is removed and the referral is
     * rewritten as Gson JSON. The JSON is written before setUserName runs, so the cached copy does
     * not include the name stamped afterwards.
     */
    public final void observeReferral() {
        viewModel.getReferral().observe(getViewLifecycleOwner(), result -> {
            if (result != null) {
                try {
                    referral = result;
                    NewPreferenceHelper.remove(requireActivity(), "app_referral");
                    String json = new Gson().toJson(referral);
                    NewPreferenceHelper.putString(requireActivity(), "app_referral", json);
                    // If there is no stored user, or the user has an empty name, an error alert is
                    // shown. Binding still goes ahead in both cases.
                    if (requireActivity() != null && NewPreferenceHelper.getUser(requireActivity()) != null) {
                        if (!TextUtils.isEmpty(NewPreferenceHelper.getUser(requireActivity()).getUserName())) {
                            referral.setUserName(NewPreferenceHelper.getUser(requireActivity()).getUserName());
                        } else {
                            showError(new MessageException(getResources().getString(StringIds.something_went_wrong), ErrorDisplayType.ERROR_ALERT));
                        }
                    } else {
                        showError(new MessageException(getResources().getString(StringIds.something_went_wrong), ErrorDisplayType.ERROR_ALERT));
                    }
                    bindReferral();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
