/*
 * Shows whether the app may post notifications and opens the system's notification settings page
 * for this app. newInstance stores the from-flow flag in the fragment's argument Bundle, and
 * onViewCreated reads it back. onViewCreated also finds stateText, which onResume then fills. The
 * state text is written in onResume rather than once at creation, so it is current each time the
 * screen resumes.
 */
package app.notifications;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NotificationManagerCompat;

import com.cybenex.R;

import app.base.BaseFragment2;
import app.base.InteractionViewModel;
import theme.ThemeUtils;

/**
 * The notification configuration screen (ScreenType NOTIFICATION_CONFIGURATION): tells whether
 * the app may notify and leads to the system's notification settings of the app. "extra_is_from_flow"
 * marks a visit from the sign-up flow.
 */
public class NotificationConfigurationFragment extends BaseFragment2<InteractionViewModel> {
    public boolean isFromFlow;
    public TextView stateText;

    /**
     * The flag goes through the argument Bundle rather than a field, because Android keeps
     * fragment arguments when it re-creates the fragment.
     */
    public static NotificationConfigurationFragment newInstance(boolean isFromFlow) {
        NotificationConfigurationFragment fragment = new NotificationConfigurationFragment();
        Bundle args = new Bundle();
        args.putBoolean("extra_is_from_flow", isFromFlow);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_notification_configuration;
    }

    @Override
    public Class<InteractionViewModel> getViewModelClass() {
        return InteractionViewModel.class;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The flag is false when the fragment has no arguments, for example when it was made
        // without newInstance.
        isFromFlow = getArguments() != null && getArguments().getBoolean("extra_is_from_flow");
        Toolbar toolbar = view.findViewById(R.id.app_bar);
        ThemeUtils.setupToolbar(requireActivity(), toolbar, getString(R.string.configure_notification), true);
        stateText = view.findViewById(R.id.tvNotificationState);
        view.findViewById(R.id.btnNotificationSettings).setOnClickListener(v -> {
            // This settings action needs EXTRA_APP_PACKAGE to know which app's notification page
            // to open.
            Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, requireContext().getPackageName());
            startActivity(intent);
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-read on return from the system settings.
        boolean enabled = NotificationManagerCompat.from(requireContext()).areNotificationsEnabled();
        // When notifications are enabled, the text shows the configure_notification string.
        // Otherwise it shows the enable_notification_message string.
        stateText.setText(enabled ? getString(R.string.configure_notification) : getString(R.string.enable_notification_message));
    }
}
