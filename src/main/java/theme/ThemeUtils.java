/*
 * Keeps one static cache of theme colours, parsed from the JSON that NewPreferenceHelper stores,
 * and paints views, buttons, toolbars and system bars with them. The cache loads lazily: any
 * colour read through colors() calls initTheme when nothing is loaded, so callers need no set-up
 * call first. resetTheme empties the cache, and the next read loads it again from the store.
 * Colour getters look up one named key, parse it with Color.parseColor and fall back along a chain
 * ending in gray or white. Most public methods are aliases that forward to one of a few working
 * methods.
 */
package theme;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.ColorUtils;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.widget.TextViewCompat;
import androidx.fragment.app.Fragment;

import com.cybenex.preferences.NewPreferenceHelper;
import com.cybenex.util.Utilities;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Locale;

/**
 * The app's theme: the tenant's colours (stored by NewPreferenceHelper.saveColorStyles as a JSON
 * object of colour names such as "app_toolbar_background_color" to "#rrggbb") and the helpers
 * that paint views, toolbars and bars with them.
 */
public final class ThemeUtils {

    /**
     * Keys of the stored JSON object; a key that is absent or unparsable makes its getter use the
     * fallback.
     */
    private static final String TOOLBAR_BACKGROUND = "app_toolbar_background_color";
    private static final String TOOLBAR_FOREGROUND = "app_toolbar_foreground_color";
    private static final String TAB_SELECTED_BACKGROUND = "app_tab_bar_selected_background_color";
    private static final String BUTTON_BACKGROUND = "app_button_background_color";
    private static final String BUTTON_FOREGROUND = "app_button_foreground_color";

    /**
     * Null means not loaded yet. It is read and written only inside synchronized methods:
     * initTheme, resetTheme and colors().
     */
    private static HashMap<String, String> colors;

    private ThemeUtils() {
    }

    /* ---------------------------------------------------------------- loading */

    /** Reads the stored colours; an empty store gives the default gray theme. */
    public static synchronized void initTheme(Context context) {
        // Stays null when the store is empty, when parsing throws, or when Gson returns null for a
        // JSON literal null.
        HashMap<String, String> loaded = null;
        String json = NewPreferenceHelper.getColorStyles(context);
        if (!TextUtils.isEmpty(json)) {
            try {
                // The anonymous TypeToken subclass keeps the generic type so Gson builds a
                // HashMap<String, String>. Gson's JsonSyntaxException is a RuntimeException, so
                // malformed JSON lands in the catch below.
                loaded = new Gson().fromJson(json, new TypeToken<HashMap<String, String>>() {
                }.getType());
            } catch (RuntimeException e) {
                Utilities.Log(e);
            }
        }
        // After initTheme the cache is never null, so colors() callers can call get directly. With
        // an empty map every getter returns its fallback; for example, getPrimaryColor gives
        // Utilities.DEFAULT_GRAY_COLOR.
        colors = loaded != null ? loaded : new HashMap<String, String>();
    }

    /**
     * Re-reads the store and replaces the cache, so colours saved since the last load take effect.
     */
    public static void applyTheme(Context context) {
        initTheme(context);
    }

    /**
     * Same reload as initTheme.
     */
    public static void refreshTheme(Context context) {
        initTheme(context);
    }

    /**
     * Same reload as initTheme.
     */
    public static void reloadTheme(Context context) {
        initTheme(context);
    }

    /** Forgets the loaded colours (sign-out); the next read loads them again. */
    public static synchronized void resetTheme() {
        // Only clears the cache; the store is not touched.
        colors = null;
    }

    private static synchronized HashMap<String, String> colors(Context context) {
        // Lazy load; the context is used only on this first load, and later calls ignore it.
        if (colors == null) {
            initTheme(context);
        }
        return colors;
    }

    /** A copy of the theme colours by name, e.g. "app_toolbar_background_color" to "#1e88e5". */
    public static HashMap<String, String> getThemeColors(Context context) {
        // Returns a HashMap copy, so a caller's edits never change the cached colours.
        return new HashMap<>(colors(context));
    }

    /**
     * Alias of getThemeColors; each of the methods down to getPickerWidget returns the same copy.
     */
    public static HashMap<String, String> getThemeConfig(Context context) {
        return getThemeColors(context);
    }

    public static HashMap<String, String> getAppTheme(Context context) {
        return getThemeColors(context);
    }

    public static HashMap<String, String> getThemeMap(Context context) {
        return getThemeColors(context);
    }

    public static HashMap<String, String> getThemeOverrides(Context context) {
        return getThemeColors(context);
    }

    public static HashMap<String, String> getMediaPickerTheme(Context context) {
        return getThemeColors(context);
    }

    public static HashMap<String, String> getPickerWidget(Context context) {
        return getThemeColors(context);
    }

    /** The named colour, or the fallback when it is missing or not a colour. */
    private static int color(Context context, String name, int fallback) {
        // The stored string goes to Color.parseColor, which accepts "#RRGGBB", "#AARRGGBB" and a
        // few colour names.
        String value = colors(context).get(name);
        if (!TextUtils.isEmpty(value)) {
            try {
                // For example, "#1e88e5" gives 0xFF1E88E5, because a six-digit value is made fully
                // opaque.
                return Color.parseColor(value);
            } catch (IllegalArgumentException e) {
                // The raw string stays in the cache, so a bad value is logged again on every
                // lookup and the fallback is returned each time.
                Utilities.log("color parse issue", "Color: " + value);
            }
        }
        return fallback;
    }

    /* ---------------------------------------------------------------- colours */

    /** The tenant's brand colour (toolbar background); the default gray when none is set. */
    public static int getPrimaryColor(Context context) {
        // getHeaderColor through getButtonTintColor all forward here, so changing this lookup
        // changes every one of them.
        return color(context, TOOLBAR_BACKGROUND, Utilities.DEFAULT_GRAY_COLOR);
    }

    /** The brand colour, or -1 when the tenant set none. */
    public static int getThemeColor(Context context) {
        // Reads the same key as getPrimaryColor, but returns -1 instead of gray when the key is
        // missing or unparsable.
        return color(context, TOOLBAR_BACKGROUND, -1);
    }

    public static int getHeaderColor(Context context) {
        return getPrimaryColor(context);
    }

    public static int getToolbarColor(Context context) {
        return getPrimaryColor(context);
    }

    public static int getDefaultToolbarColor(Context context) {
        return getPrimaryColor(context);
    }

    public static int getStatusBarColor(Context context) {
        return getPrimaryColor(context);
    }

    public static int getBackgroundColor(Context context) {
        return getPrimaryColor(context);
    }

    public static int getTintColor(Context context) {
        return getPrimaryColor(context);
    }

    public static int getSwitchTintColor(Context context) {
        return getPrimaryColor(context);
    }

    public static int getCheckBoxColor(Context context) {
        return getPrimaryColor(context);
    }

    public static int getButtonTintColor(Context context) {
        return getPrimaryColor(context);
    }

    /** The colour drawn on the brand colour (toolbar foreground); white when none is set. */
    public static int getSecondaryColor(Context context) {
        // getPrimaryTextColor through getTextColor all forward here.
        return color(context, TOOLBAR_FOREGROUND, Color.WHITE);
    }

    public static int getPrimaryTextColor(Context context) {
        return getSecondaryColor(context);
    }

    public static int getOnPrimaryColor(Context context) {
        return getSecondaryColor(context);
    }

    public static int getThemeTextColor(Context context) {
        return getSecondaryColor(context);
    }

    public static int getHeaderTextColor(Context context) {
        return getSecondaryColor(context);
    }

    public static int getTextColor(Context context) {
        return getSecondaryColor(context);
    }

    /** The brand colour, or the colour drawn on it when the brand colour is too light for white. */
    public static int getContrastColor(Context context) {
        // Example: when Utilities.isTooCloseToWhiteButtonBg judges a brand colour such as
        // "#fafafa" too light, the toolbar foreground colour is returned instead.
        int primary = getPrimaryColor(context);
        return Utilities.isTooCloseToWhiteButtonBg(primary) ? getSecondaryColor(context) : primary;
    }

    /** The selected-tab colour, else the brand colour. */
    public static int getAccentColor(Context context) {
        // The fallback is computed before the lookup, so the brand colour is parsed even when the
        // selected-tab key is set.
        return color(context, TAB_SELECTED_BACKGROUND, getPrimaryColor(context));
    }

    public static int getButtonColor(Context context) {
        // Fallback chain: button background key, then toolbar background key, then default gray.
        return color(context, BUTTON_BACKGROUND, getPrimaryColor(context));
    }

    public static int getButtonBackground(Context context) {
        return getButtonColor(context);
    }

    public static int getButtonBackgroundColor(Context context) {
        return getButtonColor(context);
    }

    public static int getButtonTextColor(Context context) {
        // Fallback chain: button foreground key, then toolbar foreground key, then white.
        return color(context, BUTTON_FOREGROUND, getSecondaryColor(context));
    }

    /** The colour with its alpha scaled by factor, e.g. (0xFF000000, 0.5f) gives 0x80000000. */
    public static int adjustAlpha(int color, float factor) {
        // Rounding, not truncation: 255 * 0.5f = 127.5, which rounds to 128 (0x80). Red, green and
        // blue are kept unchanged.
        int alpha = Math.round(Color.alpha(color) * factor);
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }

    public static int withAlpha(int color, float factor) {
        return adjustAlpha(color, factor);
    }

    /** Same red, green and blue; alpha is ignored. */
    public static boolean colorsMatch(int first, int second) {
        // The 0xFFFFFF mask drops the alpha byte, so 0x80FF0000 and 0xFFFF0000 match.
        return (first & 0xFFFFFF) == (second & 0xFFFFFF);
    }

    /* ---------------------------------------------------------------- text */

    /** The text with every occurrence of part drawn in color, e.g. the "*" of a required label. */
    public static SpannableString highlightText(String text, String part, int color) {
        // A null text gives an empty spannable with no spans instead of throwing.
        SpannableString spannable = new SpannableString(text == null ? "" : text);
        if (!TextUtils.isEmpty(text) && !TextUtils.isEmpty(part)) {
            // Each search restarts at the end of the previous match, so matches never overlap: in
            // "aaa" with part "aa", only positions 0 to 2 are coloured.
            int start = text.indexOf(part);
            while (start >= 0) {
                // EXCLUSIVE_EXCLUSIVE means text inserted right at either edge of a span does not
                // take the colour.
                spannable.setSpan(new ForegroundColorSpan(color), start, start + part.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                start = text.indexOf(part, start + part.length());
            }
        }
        return spannable;
    }

    public static SpannableString highlight(String text, String part, int color) {
        return highlightText(text, part, color);
    }

    public static SpannableString colorText(String text, String part, int color) {
        return highlightText(text, part, color);
    }

    /**
     * Sets only the text colour, like applyTextStyle; compound drawables keep their own colours.
     */
    public static void applyTextColor(TextView textView, int color) {
        textView.setTextColor(color);
    }

    public static void applyTextStyle(TextView textView, int color) {
        textView.setTextColor(color);
    }

    /** Text and its drawables in one colour. */
    public static void applyTextTint(TextView textView, int color) {
        textView.setTextColor(color);
        // The compat call tints all four compound drawables (start, top, end, bottom) together,
        // across API levels.
        TextViewCompat.setCompoundDrawableTintList(textView, ColorStateList.valueOf(color));
    }

    public static void applyIconTint(TextView textView, int color) {
        applyTextTint(textView, color);
    }

    public static void setTintColor(TextView textView, int color) {
        applyTextTint(textView, color);
    }

    public static Typeface loadTypeface(Context context, String assetPath) {
        try {
            // Any runtime failure while creating the typeface, such as a missing asset path, is
            // logged and the plain default typeface is returned.
            return Typeface.createFromAsset(context.getAssets(), assetPath);
        } catch (RuntimeException e) {
            Utilities.Log(e);
            return Typeface.DEFAULT;
        }
    }

    public static boolean isGif(String path) {
        // The check ignores case, so "photo.GIF" counts. Locale.ENGLISH keeps lower-casing
        // independent of the device language.
        return path != null && path.toLowerCase(Locale.ENGLISH).endsWith(".gif");
    }

    /* ---------------------------------------------------------------- buttons and views */

    /** A filled button: background in one colour, text and icon in the other. */
    public static void applyButtonColors(TextView button, int backgroundColor, int textColor) {
        // A background tint leaves the view's existing background drawable in place and colours
        // it; the background is not replaced.
        ViewCompat.setBackgroundTintList(button, ColorStateList.valueOf(backgroundColor));
        button.setTextColor(textColor);
        // Only a MaterialButton gets an icon tint; a plain TextView's compound drawables keep
        // their colour.
        if (button instanceof MaterialButton) {
            ((MaterialButton) button).setIconTint(ColorStateList.valueOf(textColor));
        }
    }

    /**
     * This alias and the others through applyTint(TextView, int, int) behave exactly like
     * applyButtonColors.
     */
    public static void applyButtonStyle(TextView button, int backgroundColor, int textColor) {
        applyButtonColors(button, backgroundColor, textColor);
    }

    public static void applyButtonTheme(TextView button, int backgroundColor, int textColor) {
        applyButtonColors(button, backgroundColor, textColor);
    }

    public static void applyFilledStyle(TextView button, int backgroundColor, int textColor) {
        applyButtonColors(button, backgroundColor, textColor);
    }

    public static void setFilledButtonColors(TextView button, int backgroundColor, int textColor) {
        applyButtonColors(button, backgroundColor, textColor);
    }

    public static void styleButton(TextView button, int backgroundColor, int textColor) {
        applyButtonColors(button, backgroundColor, textColor);
    }

    public static void styleFilledButton(TextView button, int backgroundColor, int textColor) {
        applyButtonColors(button, backgroundColor, textColor);
    }

    public static void stylePrimaryButton(TextView button, int backgroundColor, int textColor) {
        applyButtonColors(button, backgroundColor, textColor);
    }

    public static void tintButton(TextView button, int backgroundColor, int textColor) {
        applyButtonColors(button, backgroundColor, textColor);
    }

    public static void applyButtonTint(TextView button, int backgroundColor, int textColor) {
        applyButtonColors(button, backgroundColor, textColor);
    }

    public static void applyTint(TextView button, int backgroundColor, int textColor) {
        applyButtonColors(button, backgroundColor, textColor);
    }

    /** An outlined button: no fill, outline and text in the colour. */
    public static void applyOutlinedStyle(TextView button, int color) {
        button.setTextColor(color);
        if (button instanceof MaterialButton) {
            MaterialButton materialButton = (MaterialButton) button;
            // A transparent tint removes the fill but keeps the MaterialButton's own shape and
            // ripple.
            materialButton.setBackgroundTintList(ColorStateList.valueOf(Color.TRANSPARENT));
            materialButton.setStrokeColor(ColorStateList.valueOf(color));
            // A stroke width the layout already set is kept; only a button with no stroke gets
            // 1dp.
            if (materialButton.getStrokeWidth() == 0) {
                materialButton.setStrokeWidth(Utilities.dpToPx(1, button.getResources()));
            }
            materialButton.setIconTint(ColorStateList.valueOf(color));
        } else {
            // Any other TextView gets a new background: transparent fill, 1dp outline in the
            // colour, and 4dp corners.
            GradientDrawable outline = new GradientDrawable();
            outline.setColor(Color.TRANSPARENT);
            outline.setStroke(Utilities.dpToPx(1, button.getResources()), color);
            outline.setCornerRadius(Utilities.dpToPx(4, button.getResources()));
            // The tint is cleared first so that a tint set earlier, for example by
            // applyButtonColors, is not applied to the new outline drawable.
            ViewCompat.setBackgroundTintList(button, null);
            button.setBackground(outline);
        }
    }

    /**
     * setOutlineButtonColor, styleOutlineButton and styleSecondaryButton all forward to
     * applyOutlinedStyle.
     */
    public static void setOutlineButtonColor(TextView button, int color) {
        applyOutlinedStyle(button, color);
    }

    public static void styleOutlineButton(TextView button, int color) {
        applyOutlinedStyle(button, color);
    }

    public static void styleSecondaryButton(TextView button, int color) {
        applyOutlinedStyle(button, color);
    }

    /**
     * Tints a view with the colour: an image's picture, a progress bar's progress, anything else
     * its background.
     */
    public static void applyTint(View view, int color) {
        // The type checks run in order. A FloatingActionButton is an ImageView, so it gets a
        // colour filter on its image here, not a background tint.
        if (view instanceof ImageView) {
            ((ImageView) view).setColorFilter(color);
        } else if (view instanceof ProgressBar) {
            ((ProgressBar) view).setIndeterminateTintList(ColorStateList.valueOf(color));
            ((ProgressBar) view).setProgressTintList(ColorStateList.valueOf(color));
        } else {
            // Every other view, buttons included, gets its background tinted.
            ViewCompat.setBackgroundTintList(view, ColorStateList.valueOf(color));
        }
    }

    /**
     * Unlike applyTint(View, int), this always tints the background, even for an ImageView or a
     * ProgressBar.
     */
    public static void applyBackgroundTint(View view, int color) {
        ViewCompat.setBackgroundTintList(view, ColorStateList.valueOf(color));
    }

    public static void setBackgroundTint(View view, int color) {
        applyBackgroundTint(view, color);
    }

    /**
     * applyButtonColor, applyButtonTint(View, int), setButtonColor and tintButton(View, int) all
     * forward to applyBackgroundTint.
     */
    public static void applyButtonColor(View button, int color) {
        applyBackgroundTint(button, color);
    }

    public static void applyButtonTint(View button, int color) {
        applyBackgroundTint(button, color);
    }

    public static void setButtonColor(View button, int color) {
        applyBackgroundTint(button, color);
    }

    public static void tintButton(View button, int color) {
        applyBackgroundTint(button, color);
    }

    public static void applyBackgroundColor(View view, int color) {
        // Replaces the background drawable with a plain colour, so its shape and ripple are lost;
        // the tint methods above keep them.
        view.setBackgroundColor(color);
    }

    /** A fill with an outline of the given width. */
    public static void applyBackground(View view, int fillColor, int strokeColor, int strokeWidth) {
        // Square corners. strokeWidth goes straight to setStroke in pixels, unlike the dp sizes
        // used elsewhere in this class.
        GradientDrawable background = new GradientDrawable();
        background.setColor(fillColor);
        background.setStroke(strokeWidth, strokeColor);
        view.setBackground(background);
    }

    /** A fill with an outline and rounded corners. */
    public static void applyRoundedBackground(View view, int fillColor, int strokeColor, int strokeWidth) {
        GradientDrawable background = new GradientDrawable();
        background.setColor(fillColor);
        background.setStroke(strokeWidth, strokeColor);
        // Same as applyBackground, except for an 8dp corner radius converted through the view's
        // resources.
        background.setCornerRadius(Utilities.dpToPx(8, view.getResources()));
        view.setBackground(background);
    }

    /** The brand colour behind the button, the colour on the brand colour for its icon. */
    public static void applyFabTheme(FloatingActionButton fab) {
        // Colours are read through the button's own context, which loads the theme if it is not
        // cached yet.
        fab.setBackgroundTintList(ColorStateList.valueOf(getPrimaryColor(fab.getContext())));
        fab.setImageTintList(ColorStateList.valueOf(getSecondaryColor(fab.getContext())));
    }

    public static void prepareFab(FloatingActionButton fab) {
        applyFabTheme(fab);
    }

    /* ---------------------------------------------------------------- bars and toolbars */

    public static void setStatusBarColor(Activity activity, int color) {
        // Sets the colour on the activity's window directly; no stored theme colour is read.
        activity.getWindow().setStatusBarColor(color);
    }

    /**
     * Unlike applyTheme(Context), this reads no stored colours and only sets the status bar.
     */
    public static void applyTheme(Activity activity, int statusBarColor) {
        setStatusBarColor(activity, statusBarColor);
    }

    public static void setNavigationBarColor(Activity activity, int color) {
        activity.getWindow().setNavigationBarColor(color);
    }

    /** Dark status bar icons for a light bar (true) or light ones (false); true once applied. */
    public static boolean setStatusBarDarkFont(Activity activity, boolean darkFont) {
        // Passing true asks for dark icons, which suit a light bar; false asks for light icons.
        WindowCompat.getInsetsController(activity.getWindow(), activity.getWindow().getDecorView())
                .setAppearanceLightStatusBars(darkFont);
        // Returns true on every call that reaches here.
        return true;
    }

    /** The toolbar in the theme colours, with a title and, if asked, a back arrow. */
    public static void setupToolbar(Activity activity, Toolbar toolbar, String title, boolean showBack) {
        // Both colours are read once, and the background is reused for the status bar at the end,
        // so the bar matches the toolbar.
        int background = getPrimaryColor(activity);
        int foreground = getSecondaryColor(activity);
        toolbar.setBackgroundColor(background);
        toolbar.setTitleTextColor(foreground);
        toolbar.setSubtitleTextColor(foreground);
        // A null title becomes an empty string, both here and for the action bar below.
        toolbar.setTitle(title == null ? "" : title);
        if (activity instanceof AppCompatActivity) {
            AppCompatActivity appCompatActivity = (AppCompatActivity) activity;
            // The toolbar must become the support action bar before getSupportActionBar can return
            // it. The title is then set again on the action bar.
            appCompatActivity.setSupportActionBar(toolbar);
            ActionBar actionBar = appCompatActivity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle(title == null ? "" : title);
                // Turns the back arrow on or off to match showBack.
                actionBar.setDisplayHomeAsUpEnabled(showBack);
            }
        }
        if (showBack) {
            // Only when showBack is true do toolbar arrow clicks go to the activity's
            // onBackPressed.
            toolbar.setNavigationOnClickListener(v -> activity.onBackPressed());
        }
        // The icon is read after setDisplayHomeAsUpEnabled, so the arrow that call just added gets
        // tinted too.
        Drawable navigationIcon = toolbar.getNavigationIcon();
        if (navigationIcon != null) {
            // mutate() gives this toolbar its own drawable state, so the tint does not reach other
            // places that load the same drawable.
            navigationIcon = DrawableCompat.wrap(navigationIcon.mutate());
            DrawableCompat.setTint(navigationIcon, foreground);
            toolbar.setNavigationIcon(navigationIcon);
        }
        Drawable overflowIcon = toolbar.getOverflowIcon();
        if (overflowIcon != null) {
            // The overflow icon is tinted in place, because the wrapped drawable is not set back
            // on the toolbar.
            DrawableCompat.setTint(DrawableCompat.wrap(overflowIcon.mutate()), foreground);
        }
        setStatusBarColor(activity, background);
    }

    public static void setupToolbar(Activity activity, Toolbar toolbar, String title) {
        // Back arrow shown by default; setupToolbarWithTitle and applyToolbarStyle(Activity,
        // Toolbar, String) do the same.
        setupToolbar(activity, toolbar, title, true);
    }

    /** A dashboard tab's toolbar: no back arrow while it shows as a tab (position 0 or more). */
    public static void setupToolbar(Fragment fragment, Toolbar toolbar, String title, int tabPosition) {
        if (fragment.getActivity() != null) {
            // A negative tabPosition shows the back arrow: -1 shows it, while 0 or 2 hides it. A
            // fragment with no activity is left unchanged.
            setupToolbar(fragment.getActivity(), toolbar, title, tabPosition < 0);
        }
    }

    public static void setupToolbarWithTitle(Activity activity, Toolbar toolbar, String title) {
        setupToolbar(activity, toolbar, title, true);
    }

    public static void setUpToolbar(Activity activity, Toolbar toolbar, String title, String subtitle, boolean showBack) {
        setupToolbar(activity, toolbar, title, showBack);
        // Runs after setupToolbar, so the subtitle colour is already set. An empty subtitle is
        // cleared by passing null.
        toolbar.setSubtitle(TextUtils.isEmpty(subtitle) ? null : subtitle);
    }

    public static void applyToolbarStyle(Activity activity, Toolbar toolbar, String title) {
        setupToolbar(activity, toolbar, title, true);
    }

    /** Theme colours and back arrow, keeping the toolbar's own title. */
    public static void applyToolbarStyle(Activity activity, Toolbar toolbar) {
        // Re-applies the toolbar's current title; a null title becomes an empty string.
        setupToolbar(activity, toolbar, toolbar.getTitle() == null ? "" : toolbar.getTitle().toString(), true);
    }

    public static void setToolbarTitle(Activity activity, Toolbar toolbar, String title) {
        // Changes only the title and its colour; the background, the status bar and the arrow stay
        // as they are.
        toolbar.setTitle(title == null ? "" : title);
        toolbar.setTitleTextColor(getSecondaryColor(activity));
        // Keeps the action bar title in step when the toolbar is the activity's support action
        // bar.
        if (activity instanceof AppCompatActivity && ((AppCompatActivity) activity).getSupportActionBar() != null) {
            ((AppCompatActivity) activity).getSupportActionBar().setTitle(title == null ? "" : title);
        }
    }

    /* ---------------------------------------------------------------- app identity */

    /** Fills NewPreferenceHelper.appName from the app's label. */
    public static void loadAppName(Context context) {
        // Overwrites the static field on every call.
        NewPreferenceHelper.appName = Utilities.getAppName(context);
    }

    /** Fills NewPreferenceHelper.deviceId from the device. */
    public static void initDeviceId(Context context) {
        // Copies NewPreferenceHelper.getDeviceId into its static field; each call overwrites it.
        NewPreferenceHelper.deviceId = NewPreferenceHelper.getDeviceId(context);
    }

    /** A dashboard tab's toolbar set up again after the signed-in user's profile changed. */
    public static void updateToolbarUser(Fragment fragment, Toolbar toolbar, String title, int tabPosition, com.cybenex.base.model.UserData user) {
        // The user argument is not read; the result is the same as setupToolbar(fragment, toolbar,
        // title, tabPosition).
        setupToolbar(fragment, toolbar, title, tabPosition);
    }
}
