/*
 * Shows a modal question built from a CommonAlertModel: an optional title, a description with one
 * optionally bolded substring, and up to two buttons. onCreate inflates the layout, sizes the
 * window, hides parts whose text is empty, then styles, labels and wires the buttons. onClick
 * reports the choice through the AlertCallback and closes the dialog.
 */
package app.filter;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import callbacks.AlertCallback;
import locale.LocaleHelper;
import app.helpers.IdRes;
import app.helpers.LayoutIds;
import theme.ThemeUtils;
import com.cybenex.common.model.CommonAlertModel;

/**
 * This class is intend to create a CommonAlertDialog
 * which is a question and two buttons. take boolean ok or cancel(raise back callbacks based on which button click).
 *
 */
public class CommonAlertDialog2 extends Dialog implements View.OnClickListener {
	public CommonAlertModel alertModel;
	public AppCompatButton okButton, cancelButton;
	public Context context;
	public AlertCallback callback;
	public TextView titleText,descriptionText;
    /**
     * Converts dp to physical pixels by rounding dp times the display density; for example, 30 dp
     * at density 2.75 gives 82.5, which rounds to 83.
     */
    public final int dpToPx(int dp)
    {
        Resources r = getContext().getResources();
        return Math.round(dp * r.getDisplayMetrics().density);
    }

	/**
	 * @param context
	 *            Activity
	 * @param callback
	 *            AlertCallback
	 * @param model
	 *            CommonAlertModel
	 */
	public CommonAlertDialog2(Context context, AlertCallback callback,
                              CommonAlertModel model) {
		super(context);
		this.context = context;
		this.callback = callback;
		this.alertModel = model;
	}

	/**
	 * Makes the dialog as wide as the screen minus a 30 dp margin on each side, with height
	 * following the content. On a 1080 px screen at density 2.0 the width is 1080 - 2*60 = 960. It
	 * needs the window, so it runs after setContentView.
	 */
	public final void resizeWindow(){
		Window window = getWindow();
		if( window != null){
			int screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
			window.setLayout(screenWidth - 2 * dpToPx(30), ViewGroup.LayoutParams.WRAP_CONTENT);
		}
	}


	/**
	 * The cancel button gets the outlined theme style and the OK button the filled style with the
	 * theme text color; a button is skipped while its view has not been looked up yet.
	 */
	public void applyButtonStyles(){
		if(cancelButton!=null) {
			ThemeUtils.applyOutlinedStyle(cancelButton, ThemeUtils.getThemeColor(getContext()));
		}
		if(okButton!=null) {
			ThemeUtils.applyFilledStyle(okButton, ThemeUtils.getThemeColor(getContext()), ThemeUtils.getThemeTextColor(getContext()));
		}
	}
	@Override
	public void onClick(View v) {

		// Each button notifies the callback first and then closes. The dismiss after the branches
		// also closes the dialog for any other view routed here.
		if (v.getId() == IdRes.btnOk) {
			callback.onPositiveClick();
			dismiss();
		} else if (v.getId() == IdRes.btnCancel) {
			callback.onNegativeClick();
			dismiss();
		}
		dismiss();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(LayoutIds.new_he_common_alert_dialogue);
		resizeWindow();
		okButton = this.findViewById(IdRes.btnOk);
		cancelButton = this.findViewById(IdRes.btnCancel);
		titleText=findViewById(IdRes.tvTitle);
		descriptionText=findViewById(IdRes.tvDescription);
		// An empty title or button text removes that view with GONE instead of leaving blank
		// space; its text is still set below.
		if(alertModel.getTitle().equalsIgnoreCase("")){
			titleText.setVisibility(View.GONE);
		}
		if(alertModel.getPositiveButtonText().equalsIgnoreCase("")){
			okButton.setVisibility(View.GONE);
		}
		if(alertModel.getNegativeButtonText().equalsIgnoreCase("")){
			cancelButton.setVisibility(View.GONE);
		}
        applyButtonStyles();

		titleText.setText(alertModel.getTitle());
		if(!TextUtils.isEmpty(alertModel.getStringToBold())){
			// indexOf returns -1 when the bold text is absent, which makes setSpan throw; the
			// catch then shows the plain description. For the description "Delete Plan A?" and the
			// bold text "Plan A", the span covers 7 to 13.
			try{
				// Show the highlighted part of the message in bold black
				int startIndexOfOwnerName = alertModel.getDescription().indexOf(alertModel.getStringToBold());
				SpannableString spanStr = new SpannableString(alertModel.getDescription());
				ForegroundColorSpan blackSpan = new ForegroundColorSpan(Color.BLACK);
				spanStr.setSpan(new StyleSpan(Typeface.BOLD), startIndexOfOwnerName, startIndexOfOwnerName+(alertModel.getStringToBold().length()), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				spanStr.setSpan(blackSpan, startIndexOfOwnerName, startIndexOfOwnerName + (alertModel.getStringToBold().length()), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				descriptionText.setText(spanStr);
			}catch (Exception e){
				descriptionText.setText(alertModel.getDescription());
			}
		}else {
			descriptionText.setText(alertModel.getDescription());
		}
		// Non-empty labels go through LocaleHelper.formatLabel; an empty label is kept as it is,
		// since its button is already hidden.
		String positiveButtonname = !alertModel.getPositiveButtonText().equalsIgnoreCase("") ? LocaleHelper.formatLabel(
				alertModel.getPositiveButtonText()) : alertModel.getPositiveButtonText();
		okButton.setText(positiveButtonname);

		String negativeButtonname = !alertModel.getNegativeButtonText().equalsIgnoreCase("") ? LocaleHelper
				.formatLabel(alertModel.getNegativeButtonText()) : alertModel.getNegativeButtonText();
		cancelButton.setText(negativeButtonname);

		okButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
	}
}
