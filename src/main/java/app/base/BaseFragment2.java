package app.base;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.cybenex.base.BaseActivity;
import com.cybenex.util.Utilities;

import callbacks.PageCallbacks;

import java.util.List;

import theme.ThemeUtils;

/**
 * Base of the app's fragments: inflates getLayoutId() into rootView, creates the view model of
 * getViewModelClass() (through getViewModelFactory() when it gives one) and hands loading and
 * error display to the hosting BaseActivity. The hooks below do nothing unless a screen needs them.
 */
public abstract class BaseFragment2<V extends ViewModel> extends Fragment implements View.OnClickListener, PageCallbacks {

    /**
     * Pushes a screen onto the host's navigation, with the views shared into it.
     */
    public interface ScreenOpener {
        void openScreen(Fragment fragment, List<Pair<View, String>> sharedElements);
    }

    public V viewModel;
    public View rootView;
    public ScreenOpener screenOpener;

    public abstract int getLayoutId();

    public abstract Class<V> getViewModelClass();

    public ViewModelProvider.Factory getViewModelFactory() {
        return null;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof ScreenOpener) {
            screenOpener = (ScreenOpener) context;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(getLayoutId(), container, false);
            View bar = rootView.findViewById(app.helpers.IdRes.app_bar);
            if (toolbar == null && bar instanceof androidx.appcompat.widget.Toolbar) {
                toolbar = (androidx.appcompat.widget.Toolbar) bar;
            }
        }
        if (viewModel == null) {
            ViewModelProvider.Factory factory = getViewModelFactory();
            viewModel = factory == null ? new ViewModelProvider(this).get(getViewModelClass())
                    : new ViewModelProvider(this, factory).get(getViewModelClass());
        }
        return rootView;
    }

    /**
     * True once the screen shows data, so a failure need not replace it with an error view.
     */
    public boolean hasContent() {
        return false;
    }

    public void onRetry() throws Exception {
    }

    public void onReload() {
    }

    /** The screen's own toolbar: its layout's app_bar when that is an appcompat Toolbar. */
    public androidx.appcompat.widget.Toolbar toolbar;

    @Override
    public void onStart() {
        super.onStart();
        try {
            onScreenStart();
        } catch (Exception e) {
            handleException(e);
        }
    }

    /** The screen has its data to show: the host's empty or error state goes away. */
    public void showContent() {
        clearError();
    }

    /** Asks the host activity for the notification permission. */
    public void enableNotifications() {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity<?>) getActivity()).requestPermissions2(permissions.PermissionHelper.NOTIFICATION_PERMISSIONS, REQUEST_NOTIFICATIONS);
        }
    }

    /** The request code of enableNotifications' permission request. */
    public static final int REQUEST_NOTIFICATIONS = 212;

    /** Loads the screen's data again from the network. */
    public void reloadContent() {
        onReload();
    }

    /** The screen's list has its items: the page callbacks' onLoadFinished. */
    public void notifyContentsLoaded() {
        onLoadFinished();
    }

    /**
     * The result of a permission or screen this fragment asked for.
     */
    public void onRequestResult(int requestCode) {
    }

    /**
     * The main and the second button of the screen's own prompt.
     */
    public void onPrimaryAction() throws Exception {
    }

    public void onSecondaryAction() throws Exception {
    }

    /**
     * Re-applies the hub's colours after they changed.
     */
    public void updateTheme() {
    }

    public void scrollToTop() {
    }

    @Override
    public void onPageSelected(int pos) {
    }

    @Override
    public void onLoadFinished() {
    }

    @Override
    public void onClick(View view) {
    }

    public void showLoading() {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity<?>) getActivity()).setupLoaderHelper();
        }
    }

    public void hideLoading() {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity<?>) getActivity()).hideLoader();
        }
    }

    public void showCircularLoading() {
        showLoading();
    }

    public void hideCircularLoading() {
        hideLoading();
    }

    /**
     * Shows the error the way the host activity shows its own: toast, alert or empty state.
     */
    public void showError(Throwable error) {
        if (error != null && getActivity() instanceof BaseActivity) {
            ((BaseActivity<?>) getActivity()).handleError(error);
        }
    }

    public void clearError() {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity<?>) getActivity()).hideEmptyState();
        }
    }

    public void handleException(Exception e) {
        logInfo(e.getMessage());
    }

    public static void logInfo(String message) {
        Utilities.e("Solve this Exception", TextUtils.isEmpty(message) ? "Exception occur" : message);
    }

    public int getThemeBackgroundColor() {
        return ThemeUtils.getPrimaryColor(requireContext());
    }

    public int getThemeTextColor() {
        return ThemeUtils.getPrimaryTextColor(requireContext());
    }

    public int[] getRefreshColors() {
        return new int[]{getThemeBackgroundColor()};
    }

    public int getRefreshBackgroundColor() {
        return Color.WHITE;
    }

    /** Hooks of screens that load or refresh their data and react to failures; empty by default. */
    public boolean shouldRetainViewModel() {
        return false;
    }

    public void onLoadData() throws Exception {
    }

    public void onUpdateData() throws Exception {
    }

    public void onSetupListeners() {
    }

    public void onNetworkError(int statusCode) {
    }

    /** The server no longer accepts the session: the host activity signs the user out. */
    public void onSessionExpired() {
        if (getActivity() instanceof BaseActivity) {
            try {
                ((BaseActivity<?>) getActivity()).handleUnauthorized();
            } catch (Exception e) {
                handleException(e);
            }
        }
    }

    /** Titles the host activity's toolbar. */
    public void setToolbarTitle(String title) {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity<?>) getActivity()).setToolbarTitle(title);
        }
    }

    public int getAccentColor() {
        return ThemeUtils.getAccentColor(requireContext());
    }

    public void showMessage(String message) {
        android.widget.Toast.makeText(requireContext(), message, android.widget.Toast.LENGTH_SHORT).show();
    }

    /** Reads the screen's arguments; nothing by default. */
    public void readArguments(Bundle args) {
    }

    /** A failure that reached a stream's error callback. */
    public void handleException(Throwable e) {
        logInfo(e.getMessage());
    }

    /** The screen's progress bar, for screens that show their own. */
    public android.widget.ProgressBar progressBar;

    /** The screen's toolbar (app_bar), where its layout has one. */
    public androidx.appcompat.widget.Toolbar getToolbar() {
        return rootView != null ? rootView.findViewById(app.helpers.IdRes.app_bar) : null;
    }

    /** Tints the icons of the screen's own menu as the host activity tints its menus. */
    public void applyTheme(android.view.Menu menu) {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity<?>) getActivity()).tintMenuIcons(menu);
        }
    }

    /**
     * The user came back to this tab of the dashboard.
     */
    public void onReturnToTab() throws Exception {
    }

    /** The text asking to allow a permission in the settings, worded as the host activity words it. */
    public int getSettingsPermissionMessage(int requestCode) {
        if (getActivity() instanceof BaseActivity) {
            return ((BaseActivity<?>) getActivity()).getSettingsPermissionMessage(requestCode);
        }
        return app.helpers.StringIds.runtime_permissions_txt;
    }

    /** Shows the host activity's empty state; clearError hides it again. */
    public void showEmptyState() {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity<?>) getActivity()).showEmptyStateLoading();
        }
    }

    /**
     * Before the screen loads its data, and after it is left: hooks for screens that set up or
     * release something of their own.
     */
    public void onPrepare() throws Exception {
    }

    public void onCleanup() throws Exception {
    }

    /**
     * The action button of the screen's empty state was tapped.
     */
    public void onEmptyAction() {
    }

    /** True while the screen must not start a load of its own (e.g. a parent drives it). */
    public boolean isLoadingDisabled() {
        return false;
    }

    /** The network is back after the screen went offline. */
    public void onConnectionRestored() throws Exception {
    }

    /** The screen became the one the user sees. */
    public void onScreenStart() throws Exception {
    }

    /** Asks the host activity for permissions; the answer comes back through its onPermissionGranted. */
    public void askPermissions(String[] permissions, int requestCode) {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity<?>) getActivity()).requestPermissions2(permissions, requestCode);
        }
    }

    /** List screens: drops what the screen shows (a new search starts). */
    public void clearContent() {
    }

    /** List screens: whether another page can be loaded. */
    public boolean hasMore() {
        return false;
    }

    /** List screens with selection: the number of selected items changed. */
    public void onSelectionChanged(int selectedCount) {
    }

    /** The screen's results go away while a new load runs (the host's error or empty state too). */
    public void hideResults() {
        clearError();
    }

    /** List screens: whether the screen loads its list page by page. */
    public boolean getSupportsPaging() {
        return false;
    }

    /** Hands the screen's arguments to readArguments before its view and view model are made. */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readArguments(getArguments());
    }
}
