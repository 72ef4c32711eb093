/*
 * Shows a full-screen greeting chosen by the hour of day, followed by the user's name, fades it
 * in, and closes itself after a delay. onCreate applies the stored language and calls
 * showGreeting. showGreeting decides whether text is shown, binds the views, applies theme colors
 * and builds the message. showGreetingMessage loads an optional background image, starts the fade
 * and schedules finish on the UI thread. The view fields are only assigned inside showGreeting, so
 * applyToolbarColors and showGreetingMessage depend on running after that binding.
 */
package com.cybenex.app.activities;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import app.base.InteractionViewModel;
import app.helpers.AppHelper;
import app.helpers.ColorRes;
import app.helpers.IdRes;
import app.helpers.LayoutIds;
import app.helpers.StringIds;

import com.cybenex.base.BaseActivity;
import com.cybenex.preferences.NewPreferenceHelper;
import com.cybenex.util.Utilities;

import androidx.core.content.ContextCompat;

import java.util.Calendar;
import java.util.HashMap;
import java.util.TimeZone;

import imaging.ImageLoader;

import theme.ThemeUtils;

import locale.LocaleHelper;

/**
 * Class to display the Greeting Text Messages.
 */
public class GreetingActivity extends BaseActivity<InteractionViewModel> {

    public RelativeLayout greetingLayout;
    public TextView greetingText;
    public ImageView backgroundImage;
    public TimeZone timeZone;
    /**
     * Starts true. An intent extra or, when the extra is absent, the stored preference replaces it
     * before the message is shown.
     */
    public boolean showGreetingText = true;
    public String timeZoneId;


    @Override
    public int getLayoutResId() {
        return LayoutIds.activity_greeting;
    }

    @Override
    public void refreshData() {

    }

    @Override
    public void reconnectData() {

    }

    @Override
    public Class<InteractionViewModel> getViewModelClass() {
        return InteractionViewModel.class;
    }

    @Nullable
    @Override
    public ViewModelProvider.Factory getViewModelFactory() {
        return null;
    }


    @Override
    public void onPermissionGranted(int requestCode) {

    }

    @Override
    public void onRetry() {

    }

    @Override
    public void setLoadingState(boolean bLoading) {

    }

    /**
     * When the extra is missing, getBooleanExtra falls back to true. showGreeting then replaces
     * that default with the stored preference.
     */
    private void readIntentExtras() {

        if (getIntent() != null) {
            showGreetingText =
                    getIntent().getBooleanExtra("extra_show_greeting_text", true);
        }
    }

    /**
     * Missing theme keys, or a null map, give 0, and 0 means the color is left unchanged. A color
     * string that parses to 0 is skipped in the same way. If the background color fails to parse,
     * the exception jumps to the catch, so the font color is not applied either.
     */
    public final void applyToolbarColors() {
        try {
            HashMap<String, String> themeSettings = ThemeUtils.getThemeColors(this);
            int toolbarBackgroundColor =
                    themeSettings != null && themeSettings.containsKey("app_toolbar_background_color") ?
                    Color.parseColor(themeSettings.get("app_toolbar_background_color")) :
                    0;

            int toolbarFontColor = themeSettings != null && themeSettings.containsKey(
                    "app_toolbar_foreground_color") ?
                    Color.parseColor(themeSettings.get("app_toolbar_foreground_color")) :
                    0;

            if (toolbarBackgroundColor != 0) {
                greetingLayout.setBackgroundColor(toolbarBackgroundColor);
            }

            if (toolbarFontColor != 0) {
                greetingText.setTextColor(toolbarFontColor);
            }

        } catch (Exception e) {
            logException(e);
        }
    }

    private void showGreeting() {

        // This must run before the message is chosen, because it sets showGreetingText. A missing
        // extra leaves the choice to the stored preference read below.
        readIntentExtras();

        Calendar calendar = Calendar.getInstance();
        timeZone = calendar.getTimeZone();
        timeZoneId = timeZone.getID();
        // Copies the device time zone id into a static on NewPreferenceHelper, where other code
        // can read it.
        NewPreferenceHelper.timeZoneId = timeZoneId;
        String greetingImage = NewPreferenceHelper.getGreetingImage(this);
        // The preference is read only when the extra is absent. An explicit false in the extra
        // still wins over the stored setting.
        if (getIntent() == null || !getIntent().hasExtra("extra_show_greeting_text")) {
            showGreetingText = NewPreferenceHelper.shouldShowGreetingText(this);
        }

        greetingLayout = findViewById(IdRes.rlGreetings);
        greetingText = findViewById(IdRes.tvGreetings);
        backgroundImage = findViewById(IdRes.ivGreetings);
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/notosans_regular.ttf");
        greetingText.setTypeface(tf);

        // Must come after the findViewById calls above, because it writes to greetingLayout and
        // greetingText.
        applyToolbarColors();

        int currentHour = calendar.get(Calendar.HOUR_OF_DAY);

        Utilities.v("Greetings Hour", currentHour + "");
        // Hours run on a 24-hour clock. Hours 5 to 11 give morning, 12 to 16 give afternoon, and
        // 17 and 18 give evening. Everything else, 19 through 4, falls back to hello. For example,
        // hour 18 gives evening and hour 19 gives hello.
        String greetingMessage = currentHour >= 5 && currentHour < 12 ? getString(StringIds.good_morning) :
                currentHour >= 12 && currentHour < 17 ? getString(StringIds.good_afternoon) :
                        currentHour >= 17 && currentHour < 19 ?
                                getString(StringIds.good_evening) : getString(StringIds.hello);
        greetingMessage =
                greetingMessage + "\n" + AppHelper.getCurrentUserName(this);

        if (showGreetingText) {
            showGreetingMessage(greetingMessage, greetingImage);
        } else {
            // Hiding the text still runs the image load, the fade and the timed close, so the
            // screen still appears and dismisses itself.
            showGreetingMessage("", greetingImage);
        }

    }

    public final void showGreetingMessage(final String greetingMessage, String greetingImage) {

        // With an image, the text gets a translucent dark backing and white color. This overrides
        // any toolbar font color applied earlier.
        if (!TextUtils.isEmpty(greetingImage)) {
            greetingText.setBackgroundColor(ContextCompat.getColor(this, ColorRes.transparent_black_greetings));
            greetingText.setTextColor(ContextCompat.getColor(this, ColorRes.white));
            ImageLoader.getInstance().loadImage(this, greetingImage, backgroundImage);
        }

        // The fade goes from invisible to opaque over 3 seconds. Since the close comes at 5
        // seconds, the text stays fully visible for about 2 seconds.
        final AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(3000);
        greetingText.setText(greetingMessage);
        greetingText.startAnimation(animation);
        // Sleeps off the UI thread so the screen stays responsive. finish must be posted back with
        // runOnUiThread. If the sleep is interrupted, the exception is printed and finish is never
        // called.
        Thread thread = new Thread() {

            @Override
            public void run() {
                try {
                    Thread.sleep(5000L);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        thread.start();
    }

    @Override
    public boolean shouldShowToast() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies the stored language before showGreeting looks up the greeting strings.
        LocaleHelper.setLocale(this, NewPreferenceHelper.getLanguage(this));
        showGreeting();
        // Runs as soon as the greeting is started. Because finish is deferred, the flag is
        // recorded while the screen is still showing.
        NewPreferenceHelper.setGreetingShown(this);
    }
}
