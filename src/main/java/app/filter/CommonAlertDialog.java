/*
 * Shows a title-less alert dialog built from a CommonAlertModel, with an optional title, a
 * description and up to two buttons. onCreate inflates the layout and sets the window width. It
 * then hides the title and any button whose text is empty, and passes non-empty button texts
 * through LocaleHelper.translate. Both buttons report to the AlertCallback given to the
 * constructor, and any click closes the dialog. The model is read only in onCreate, so changing it
 * after the dialog is created has no effect on what is shown.
 */
package app.filter;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import callbacks.AlertCallback;
import app.helpers.IdRes;
import app.helpers.LayoutIds;
import com.cybenex.common.model.CommonAlertModel;
import locale.LocaleHelper;

public class CommonAlertDialog extends Dialog implements View.OnClickListener {
    public Context context;
    public AlertCallback listener;
    public AppCompatButton positiveButton,negativeButton;
    public TextView titleView;
    public TextView descriptionView;
    public CommonAlertModel alertModel;

    /**
     * The listener and model must be non-null. onClick calls the listener, and onCreate calls
     * equalsIgnoreCase on the model's title and button texts, so those texts must be non-null too.
     */
    public CommonAlertDialog( Context context, AlertCallback listener, CommonAlertModel alertModel) {
        super(context);
        this.context = context;
        this.listener = listener;
        this.alertModel = alertModel;
    }

    /**
     * Scales by screen density. At density 3, 30 dp gives 90 px.
     */
    public final int dpToPx(int dp) {
        float density = getContext().getResources().getDisplayMetrics().density;
        return Math.round(dp * density);
    }

    /**
     * On a screen 1080 px wide at density 3, the width is 1080 − 2 × 90 = 900 px, and the height
     * wraps its content. If there is no window yet, nothing is changed.
     */
    public final void setDialogWidth() {
        Window window = getWindow();
        if (window != null) {
            int screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
            // The margin is in dp and is applied to each side.
            int margins = 30;
            int dialogWidth = screenWidth - (2 * dpToPx(margins));
            window.setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }
    @Override
    public void onClick(View v) {
        int id = v.getId();
        // A view that is neither button still closes the dialog without calling the listener.
        if (id == IdRes.btnOk) {
            listener.onPositiveClick();
            dismiss();
        }else if (id == IdRes.btnCancel) {
            listener.onNegativeClick();
            dismiss();
        }
        dismiss();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView, or it throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(LayoutIds.he_common_alert_dialogue);
        setDialogWidth();
        positiveButton=findViewById(IdRes.btnOk);
        negativeButton=findViewById(IdRes.btnCancel);
        titleView=findViewById(IdRes.tvTitle);
        descriptionView=findViewById(IdRes.tvDescription);
        // A hidden view still gets its text and click listener below.
        if(alertModel.getTitle().equalsIgnoreCase(""))titleView.setVisibility(View.GONE);
        if(alertModel.getPositiveButtonText().equalsIgnoreCase(""))positiveButton.setVisibility(View.GONE);
        if(alertModel.getNegativeButtonText().equalsIgnoreCase(""))negativeButton.setVisibility(View.GONE);
        titleView.setText(alertModel.getTitle());
        descriptionView.setText(alertModel.getDescription());
        // Only non-empty texts are translated. An empty text is set as is, on a button that is
        // already hidden.
        positiveButton.setText(!(alertModel.getPositiveButtonText().equalsIgnoreCase(""))? LocaleHelper.translate(alertModel.getPositiveButtonText()): alertModel.getPositiveButtonText() );
        negativeButton.setText(!(alertModel.getNegativeButtonText().equalsIgnoreCase(""))? LocaleHelper.translate(alertModel.getNegativeButtonText()): alertModel.getNegativeButtonText() );

        positiveButton.setOnClickListener(this);
        negativeButton.setOnClickListener(this);
    }
}
