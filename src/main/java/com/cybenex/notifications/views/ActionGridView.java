/*
 * Rebuilds a two-column grid of equal-width buttons, one for each campaign action that carries an
 * item. A button's label is picked from the action's items in one order, and a tap is routed by
 * the first non-null item in another order. Each tap goes to whichever of the two listeners is
 * set, or to both. setActions can be called again at any time, because it clears the old buttons
 * first. It hides the grid when no button was added.
 */
package com.cybenex.notifications.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.GridLayout;

import com.cybenex.R;
import com.cybenex.app.model.AppReferral;
import com.cybenex.dashboard.newmodels.menumodels.AppMenu;
import com.cybenex.dashboard.newmodels.notificationmodels.ARScan;
import com.cybenex.dashboard.newmodels.notificationmodels.NotificationCampaignAction;
import com.cybenex.dashboard.newmodels.notificationmodels.Weblink;
import com.cybenex.socialfeed.models.FeedVideoItem;

import java.util.List;

import theme.ThemeUtils;

/**
 * The actions of a campaign (scan, web link, video, app referral, app menu) as a grid of buttons.
 * A tap hands the action's data to the listener: an ActionListener (a host activity) or an
 * OnActionListener (the notifications list).
 */
public class ActionGridView extends GridLayout {

    /** Implemented by the activity that hosts a campaign's details. */
    public interface ActionListener {
        void onScanAction(ARScan item);

        void openWebLink(Weblink item);

        void playVideo(FeedVideoItem item);

        void openReferral(AppReferral referral);

        void openMenuItem(AppMenu item);
    }

    /** Implemented by the notifications list. */
    public interface OnActionListener {
        void onReferralClicked(AppReferral appReferral);

        void onWebLinkClicked(Weblink weblink);

        void onScanClicked(ARScan arScan);

        void onVideoClicked(FeedVideoItem videoItem);

        void onAppMenuClicked(AppMenu appMenu);
    }

    /**
     * Either, both or neither may be set. dispatch checks each one for null, so a tap with neither
     * set does nothing.
     */
    private ActionListener actionListener;
    private OnActionListener onActionListener;

    public ActionGridView(Context context) {
        super(context);
        // Both constructors fix two columns. Together with the per-button weights in setActions,
        // each button takes half a row.
        setColumnCount(2);
    }

    public ActionGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setColumnCount(2);
    }

    public void setActionListener(ActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public void setOnActionListener(OnActionListener onActionListener) {
        this.onActionListener = onActionListener;
    }

    /** One button per action whose data was read (see NotificationDetailsViewModel). */
    public void setActions(List<NotificationCampaignAction> actions) {
        // Old buttons go first so that repeated calls don't stack. A null list returns before the
        // visibility update, so the view keeps whatever visibility it had.
        removeAllViews();
        if (actions == null) {
            return;
        }
        for (NotificationCampaignAction action : actions) {
            // An action with none of the five items would have nothing to dispatch, so it gets no
            // button.
            if (action == null || !hasData(action)) {
                continue;
            }
            Button button = new Button(getContext());
            button.setText(labelOf(action));
            ThemeUtils.applyButtonColors(button, ThemeUtils.getButtonBackgroundColor(getContext()), ThemeUtils.getButtonTextColor(getContext()));
            // The lambda captures this iteration's action, so each button dispatches its own.
            button.setOnClickListener(v -> dispatch(action));
            // Weight 1 on the column spec plus width 0 lets GridLayout share the row width between
            // the children. With three actions, the third button starts a second row in the first
            // column.
            GridLayout.LayoutParams params = new GridLayout.LayoutParams(GridLayout.spec(GridLayout.UNDEFINED, 1f), GridLayout.spec(GridLayout.UNDEFINED, 1f));
            params.width = 0;
            addView(button, params);
        }
        // GONE when the list was empty or every action was skipped.
        setVisibility(getChildCount() > 0 ? VISIBLE : GONE);
    }

    /**
     * True when at least one of the five items is present.
     */
    private static boolean hasData(NotificationCampaignAction action) {
        return action.getArScan() != null || action.getWeblink() != null || action.getVideo() != null
                || action.getAppReferral() != null || action.getAppMenu() != null;
    }

    /**
     * Titles are looked up in the order web link, referral, menu, video. An action whose only item
     * is a scan has no title and shows the generic open label. An action with a web link whose
     * title is empty also gets the open label, even if it has a video, because the web link branch
     * wins.
     */
    private String labelOf(NotificationCampaignAction action) {
        String title = null;
        if (action.getWeblink() != null) {
            title = action.getWeblink().getTitle();
        } else if (action.getAppReferral() != null) {
            title = action.getAppReferral().getTitle();
        } else if (action.getAppMenu() != null) {
            title = action.getAppMenu().getTitle();
        } else if (action.getVideo() != null) {
            title = getContext().getString(R.string.video_title);
        }
        return TextUtils.isEmpty(title) ? getContext().getString(R.string.open) : title;
    }

    /**
     * The order here is scan, web link, video, referral, menu, which differs from labelOf. An
     * action with both a scan and a web link is labelled with the link's title, but a tap goes to
     * the scan handlers.
     */
    private void dispatch(NotificationCampaignAction action) {
        if (action.getArScan() != null) {
            if (actionListener != null) actionListener.onScanAction(action.getArScan());
            if (onActionListener != null) onActionListener.onScanClicked(action.getArScan());
        } else if (action.getWeblink() != null) {
            if (actionListener != null) actionListener.openWebLink(action.getWeblink());
            if (onActionListener != null) onActionListener.onWebLinkClicked(action.getWeblink());
        } else if (action.getVideo() != null) {
            if (actionListener != null) actionListener.playVideo(action.getVideo());
            if (onActionListener != null) onActionListener.onVideoClicked(action.getVideo());
        } else if (action.getAppReferral() != null) {
            if (actionListener != null) actionListener.openReferral(action.getAppReferral());
            if (onActionListener != null) onActionListener.onReferralClicked(action.getAppReferral());
        } else if (action.getAppMenu() != null) {
            if (actionListener != null) actionListener.openMenuItem(action.getAppMenu());
            if (onActionListener != null) onActionListener.onAppMenuClicked(action.getAppMenu());
        }
    }
}
