package overlay;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cybenex.R;
import com.cybenex.ahbottomnavigation.AHBottomNavigation;
import com.cybenex.preferences.NewPreferenceHelper;

import java.util.ArrayList;
import java.util.List;

import navigation.NavigationItem;

/**
 * Coach marks: shows tips one after the other in an overlay layout of the screen, each with its
 * target's title and message; a tap moves to the next, Skip ends the chain. Every tip shown is
 * remembered under its key so that it shows once.
 */
public class OverlayTipHelper {

    public interface DismissListener {
        void onDismiss();
    }

    /** True while a chain of tips covers the screen. */
    public static boolean tipsShowing;

    /** The tab tips of the dashboard by tab type (1 feed, 2 chat, 3 recognition, 4 notifications). */
    private static final String[] TAB_KEYS = {null, "overlay_menu_social", "overlay_menu_chat",
            "overlay_menu_recognition", "overlay_menu_notification"};

    public static boolean isShown(Context context, String key) {
        return NewPreferenceHelper.getBoolean(context, key);
    }

    public static void setShown(String key, boolean shown) {
        NewPreferenceHelper.putBoolean(NewPreferenceHelper.appContext, key, shown);
    }

    /** Whether a dashboard tab tip is still to be shown. */
    public static boolean isTipPending(Context context) {
        for (String key : TAB_KEYS) {
            if (key != null && !isShown(context, key)) {
                return true;
            }
        }
        return false;
    }

    /** Tips for the tabs of the bar that have not been shown, in the dashboard's overlay layout. */
    public static void showTips(Activity activity, AHBottomNavigation bar, DismissListener listener) {
        List<OverlayTip> tips = new ArrayList<>();
        for (NavigationItem item : bar.getItems()) {
            int type = item.getItemId();
            if (type > 0 && type < TAB_KEYS.length) {
                OverlayTip tip = new OverlayTip();
                tip.setTitle(item.getTitle());
                tip.setMessage(activity.getString(R.string.overlay_menu_msg, item.getTitle()));
                tip.setKey(TAB_KEYS[type]);
                tip.setShown(isShown(activity, TAB_KEYS[type]));
                tip.setTargetView(bar);
                tips.add(tip);
            }
        }
        show(activity, tips, R.id.targetLayout, 0, listener);
    }

    /**
     * Shows the tips not yet shown (null entries are skipped) in the layout targetLayoutId. The
     * screen's own skipId button ends the chain when it has one; else a Skip button is added.
     */
    public static void show(Activity activity, List<OverlayTip> tips, int targetLayoutId, int skipId, final DismissListener listener) {
        final List<OverlayTip> pending = new ArrayList<>();
        for (OverlayTip tip : tips) {
            if (tip != null && !tip.isShown()) {
                pending.add(tip);
            }
        }
        final ViewGroup layout = activity.findViewById(targetLayoutId);
        if (pending.isEmpty() || layout == null) {
            listener.onDismiss();
            return;
        }
        tipsShowing = true;
        final LinearLayout panel = new LinearLayout(activity);
        panel.setOrientation(LinearLayout.VERTICAL);
        final TextView text = new TextView(activity);
        panel.addView(text);
        View skip = skipId != 0 ? activity.findViewById(skipId) : null;
        if (skip == null) {
            Button button = new Button(activity);
            button.setText(R.string.overlay_skip);
            panel.addView(button);
            skip = button;
        }
        layout.addView(panel);
        layout.setVisibility(View.VISIBLE);
        final Runnable dismiss = () -> {
            for (OverlayTip tip : pending) {
                setShown(tip.getKey(), true);
            }
            layout.removeView(panel);
            layout.setVisibility(View.GONE);
            tipsShowing = false;
            listener.onDismiss();
        };
        skip.setOnClickListener(v -> dismiss.run());
        text.setOnClickListener(v -> {
            setShown(pending.remove(0).getKey(), true);
            if (pending.isEmpty()) {
                dismiss.run();
            } else {
                showTip(text, pending.get(0));
            }
        });
        showTip(text, pending.get(0));
    }

    private static void showTip(TextView text, OverlayTip tip) {
        text.setText(tip.getTitle() == null || tip.getTitle().isEmpty() ? tip.getMessage() : tip.getTitle() + "\n" + tip.getMessage());
    }
}
