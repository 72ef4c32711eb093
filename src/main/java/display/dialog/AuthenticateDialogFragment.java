/*
 * Shows a dialog that collects a login token for one display and asks a DisplayListViewModel to
 * authenticate it, or to enable the display again when opened in re-login mode. newInstance packs
 * the display, an optional prefilled token and the re-login flag into arguments. onCreateView
 * reads them back and calls initViews, which wires the three buttons and registers four view-model
 * observers. Clicks send requests to the view model. The observers react by dismissing on an
 * AUTHENTICATED result, forwarding updated displays to the DisplayUpdateListener, toggling the
 * progress bar, or showing errors inline or through a confirmation dialog.
 */
package display.dialog;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.List;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.cybenex.common.model.CommonAlertModel;
import com.cybenex.display.model.DisplayListModel;
import com.cybenex.util.Utilities;

import callbacks.AlertCallback;

import app.filter.CommonAlertDialog;

import app.helpers.DrawableRes;
import app.helpers.IdRes;
import app.helpers.LayoutIds;
import app.helpers.StringIds;
import app.helpers.StyleIds;

import theme.ThemeUtils;

import app.hub.settings.DisplayListViewModel;

import app.upload.LoadingState2;

import locale.LocaleHelper;

import com.google.gson.annotations.SerializedName;

import ui.support.DebouncedClickListener;

/**
 * The fragment is its own click listener, so all three buttons, each wrapped in a
 * DebouncedClickListener, go through the one onClick that compares the clicked view by identity.
 */
public class AuthenticateDialogFragment extends DialogFragment implements View.OnClickListener {

    public View                  rootView;
    public TextView loginTokenText;
    /**
     * Defaults to empty so that initViews leaves the input blank when no token argument was given;
     * onCreateView overwrites it only with a non-null argument.
     */
    public String                token = "";
    public TextView titleText;
    public TextView errorMessageText;
    public DisplayListModel      display;
    public Button                authenticateButton;
    public Button reLoginButton;
    public Button                cancelButton;
    public EditText              loginTokenInput;
    /**
     * Read from the "isReLogin" argument; it decides whether the re-login row is shown and whether
     * LOADING_COMPLETED closes the dialog.
     */
    public Boolean               reLogin = false;
    public ProgressBar           progressBar;
    public DisplayListViewModel  viewModel;
    public LinearLayout reLoginLayout;
    /**
     * Stays null until setListener is called; observeDisplayUpdates checks for null,
     * observeAuthState does not.
     */
    public DisplayUpdateListener listener;

    /**
     * Needs rootView inflated and display read from arguments, since it dereferences both; a null
     * display throws at the title line, and the catch in onCreateView logs it and skips the rest
     * of the setup.
     */
    public void initViews() {
        loginTokenText = rootView.findViewById(IdRes.loginToken);
        titleText = rootView.findViewById(IdRes.title);
        errorMessageText = rootView.findViewById(IdRes.errorMessage);
        errorMessageText.setVisibility(View.GONE);
        SpannableStringBuilder authenticateDialogue = new SpannableStringBuilder();
        // The title is the authenticate string, a space, then the display name.
        titleText.setText(getContext().getResources().getString(
                StringIds.authenticate) + " " + display.getName().toString()  );
        progressBar = rootView.findViewById(IdRes.progress_bar);
        loginTokenInput = rootView.findViewById(IdRes.edtEnterLoginToken);
        if (!TextUtils.isEmpty(token)) {
            loginTokenInput.setText(token);
        }
        cancelButton = rootView.findViewById(IdRes.btnCancel);
        authenticateButton = rootView.findViewById(IdRes.btnAuthenticate);
        reLoginButton = rootView.findViewById(IdRes.btnReLogin);
        reLoginLayout = rootView.findViewById(IdRes.reloginLay);
        // The re-login row is visible only when the dialog was opened with reLogin true.
        reLoginLayout.setVisibility(reLogin ? View.VISIBLE : View.GONE);
        // The provider is scoped to this fragment, so the view model is created for this dialog
        // and not taken from the host activity.
        viewModel = new ViewModelProvider(this).get(
                DisplayListViewModel.class);
        authenticateButton.setOnClickListener(new DebouncedClickListener(this));
        reLoginButton.setOnClickListener(new DebouncedClickListener(this));
        cancelButton.setOnClickListener(new DebouncedClickListener(this));
        // Observers are registered only here, after viewModel is assigned; auth state and errors
        // use the fragment as lifecycle owner, loading and display updates use the view lifecycle
        // owner.
        observeAuthState();
        observeErrors();
        observeLoading();
        observeDisplayUpdates();
    }

    public void observeAuthState() {
        viewModel.getDisplayDetails()
                .observe(this, new Observer<DisplayListModel>() {
                    @Override
                    public void onChanged(DisplayListModel displayModel) {
                        try {
                            // Acts only on a non-null model with a non-zero id whose status is
                            // exactly "AUTHENTICATED"; any other result keeps the dialog open.
                            if (displayModel != null && displayModel.getId() != 0 && displayModel.getStatus()
                                    .equals("AUTHENTICATED")) {
                                // setListener must be called before a result arrives. With no
                                // listener this call throws, the catch prints it, and dismiss() is not
                                // reached.
                                listener.applyDisplay(displayModel);
                                dismiss();
                            }
                        } catch (Exception e) {
                            // Exceptions from the listener or from a null status are printed and
                            // swallowed, so the dialog stays on screen.
                            e.printStackTrace();
                        }
                    }
                });
    }

    public void observeDisplayUpdates() {
        viewModel.getUpdatedDisplays()
                .observe(getViewLifecycleOwner(), new Observer<List<DisplayListModel>>() {
                    @Override
                    public void onChanged(List<DisplayListModel> displays) {
                        try {
                            // Only the first display of the list is forwarded; a null or empty
                            // list, or a missing listener, is ignored.
                            if (displays != null && !displays.isEmpty() && listener != null) {
                                listener.applyDisplay(displays.get(0));
                            }
                        } catch (Exception e) {
                            // Unlike observeAuthState, an exception from applyDisplay is rethrown
                            // unchecked here.
                            throw new RuntimeException(e);
                        }
                    }
                });
    }

    public void observeErrors() {
        viewModel.getErrors()
                .observe(this, new Observer<Throwable>() {
                    @Override
                    public void onChanged(Throwable throwable) {
                        // LocaleHelper turns the throwable's cause into a string array; the first
                        // entry is compared with the error code and the third entry is the text
                        // that is shown.
                        String[] errorMessages = LocaleHelper.getErrorMessages(getContext(), throwable.getCause());
                        // Error code 105 asks for confirmation instead of showing the message inline
                        if (errorMessages[0].equalsIgnoreCase(String.valueOf(105))) {
                            showConfirmDialog(errorMessages[2]);
                        } else {
                            // The inline message stays until the next authenticate click with a
                            // non-empty token clears it.
                            errorMessageText.setVisibility(View.VISIBLE);
                            errorMessageText.setText(errorMessages[2]);
                        }
                    }
                });
    }

    public void observeLoading() {
        viewModel.getLoadingState()
                .observe(getViewLifecycleOwner(), new Observer<LoadingState2>() {
                    @Override
                    public void onChanged(LoadingState2 loadingState) {
                        try {
                            if (loadingState != null) {
                                // States other than LOADING and LOADING_COMPLETED leave the
                                // progress bar unchanged.
                                switch (loadingState) {
                                    case LOADING:
                                        progressBar.setVisibility(View.VISIBLE);
                                        break;
                                    case LOADING_COMPLETED:
                                        progressBar.setVisibility(View.GONE);
                                        // In re-login mode the dialog closes when loading
                                        // completes; otherwise it stays open until
                                        // observeAuthState sees AUTHENTICATED.
                                        if (reLogin) {
                                            dismiss();
                                        }
                                        break;
                                }
                            }
                        } catch (Exception e) {
                            Utilities.Log(e);
                        }
                    }
                });
    }

    /**
     * applyDisplay may throw; observeAuthState prints the exception, observeDisplayUpdates
     * rethrows it.
     */
    public interface DisplayUpdateListener {
        void applyDisplay(DisplayListModel display) throws Exception;
    }

    public void setListener(DisplayUpdateListener listener) {
        this.listener = listener;
    }

    /**
     * The null checks let this run even when initViews stopped early. Cancel is drawn as an
     * outline in the theme color, and is switched to a filled button when
     * Utilities.isTooCloseToWhiteButtonBg returns true for that color.
     */
    public void applyButtonColors() {
        if (cancelButton != null) {
            ThemeUtils.setOutlineButtonColor(cancelButton, ThemeUtils.getThemeColor(getContext()));
            if (Utilities.isTooCloseToWhiteButtonBg(ThemeUtils.getThemeColor(getContext()))) {
                ThemeUtils.setFilledButtonColors(cancelButton, ThemeUtils.getThemeColor(getContext()),
                        ThemeUtils.getThemeTextColor(getContext()));
            }
        }
        if (authenticateButton != null) {
            ThemeUtils.setFilledButtonColors(authenticateButton, ThemeUtils.getThemeColor(getContext()),
                    ThemeUtils.getThemeTextColor(getContext()));
        }
        if (reLoginButton != null) {
            ThemeUtils.setFilledButtonColors(reLoginButton, ThemeUtils.getThemeColor(getContext()),
                    ThemeUtils.getThemeTextColor(getContext()));
        }
    }

    /**
     * The three keys must match those read in onCreateView; reLogin must not be null, because
     * putBoolean unboxes it.
     */
    public static AuthenticateDialogFragment newInstance(
            DisplayListModel display, String token, Boolean reLogin) {
        AuthenticateDialogFragment fragment = new AuthenticateDialogFragment();
        Bundle args = new Bundle();
        args.putParcelable("display_list", display);
        args.putString("TOKEN", token);
        args.putBoolean("isReLogin", reLogin);
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Shown for error code 105. Accepting resends the token currently typed, trimmed, with
     * showWarning false, where the first request from onClick sends true.
     */
    public final void showConfirmDialog(String message) {
        Dialog dialog = new CommonAlertDialog(getActivity(),
                new AlertCallback() {
                    @Override
                    public void onNegativeClick() {
                        // getDialog() is this fragment's dialog, so declining closes the
                        // authenticate dialog itself.
                        getDialog().dismiss();
                    }

                    @Override
                    public void onPositiveClick() {
                        LoginTokenRequest loginTokenRequest = new LoginTokenRequest();
                        loginTokenRequest.setLoginToken(
                                loginTokenInput.getText().toString().trim());
                        loginTokenRequest.setShowWarning(false);
                        viewModel.authenticateDisplay(display.getId(),
                                loginTokenRequest);
                    }
                }, new CommonAlertModel(getString(StringIds.album_confirm),
                message,
                getString(StringIds.yes),
                getString(StringIds.no))
        );
        dialog.getWindow()
                .setBackgroundDrawable(
                        getResources().getDrawable(DrawableRes.rounded_corner_for_dialog));
        dialog.show();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, StyleIds.DialogStyle);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(LayoutIds.dialog_authenticate_display,
                container, false);
        // Any exception during window setup, argument reading or initViews is logged, and the
        // inflated view is still returned even if partly wired.
        try {
            getDialog().getWindow()
                    .setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            getDialog().getWindow().setLayout(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            display = getArguments().getParcelable("display_list");
            if (getArguments().getString("TOKEN") != null) {
                token = getArguments().getString("TOKEN");
            }
            // getBoolean returns false when the key is absent.
            reLogin = getArguments().getBoolean("isReLogin");
            initViews();
            applyButtonColors();
        } catch (Exception ex) {
            Utilities.Log(ex);
        }

        return rootView;
    }

    @Override
    public void onClick(View view) {
        if (view == authenticateButton) {
            // The check uses the raw text while the request sends the trimmed text, so input of
            // only spaces passes the check and is sent as an empty token.
            if (!TextUtils.isEmpty(loginTokenInput.getText().toString())) {
                errorMessageText.setVisibility(View.GONE);
                errorMessageText.setText("");
                LoginTokenRequest loginTokenRequest = new LoginTokenRequest();
                loginTokenRequest.setLoginToken(
                        loginTokenInput.getText().toString().trim());
                // The first attempt asks for warnings; a warning comes back as error 105 and leads
                // to showConfirmDialog.
                loginTokenRequest.setShowWarning(true);
                viewModel.authenticateDisplay(display.getId(), loginTokenRequest);
            } else {
                errorMessageText.setVisibility(View.VISIBLE);
                errorMessageText.setText(getContext().getString(StringIds.enter_login_code));
            }

        } else if (view == reLoginButton) {
            // Re-login sends the whole display model to enableDisplay; its completion is handled
            // in observeLoading.
            viewModel.enableDisplay(display);
        } else if (view == cancelButton) {
            getDialog().dismiss();
        }
    }


    /**
     * Request body for authenticateDisplay; Gson writes the fields under the names given in
     * SerializedName, and the values are set only through the two setters.
     */
    public class LoginTokenRequest {
        @SerializedName("loginToken")
        private String loginToken;

        public void setLoginToken(String loginToken) {
            this.loginToken = loginToken;
        }

        @SerializedName("showWarning")
        private Boolean showWarning;

        public void setShowWarning(Boolean showWarning) {
            this.showWarning = showWarning;
        }
    }

}
