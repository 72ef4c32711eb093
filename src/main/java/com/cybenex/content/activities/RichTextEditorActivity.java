/*
 * Opens a plain text editor filled with a string and hint from the caller, and returns the trimmed
 * text when done is pressed. launchEditor passes the text, the hint and request code 501 as
 * extras, and onCreate reads them and fills the EditText. The done menu item hides the keyboard
 * and puts the text and the echoed request code into an OK result. The home button finishes
 * without a result.
 */
package com.cybenex.content.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import androidx.lifecycle.ViewModelProvider;

import app.base.InteractionViewModel;
import app.helpers.IdRes;
import app.helpers.LayoutIds;
import res.MenuIds;
import androidx.activity.result.ActivityResultLauncher;
import locale.LocaleHelper;
import com.cybenex.base.BaseActivity;

@SuppressWarnings("ALL")
public class RichTextEditorActivity extends BaseActivity<InteractionViewModel> {

    public static String[] imageExtensions = {"jpg", "jpeg", "png", "gif", "JPG", "JPEG", "PNG", "GIF"};
    public String htmlText;
    public String hintText = "";
    public EditText editor;
    public int resultRequestCode = 0;

    /**
     * The request code is always 501, whichever launcher is passed; any failure is only printed.
     */
    public static void launchEditor(Activity activity, String htmlText, String hintText,
                                    ActivityResultLauncher<Intent> activityLauncher) {
        try {
            Intent intent = new Intent(activity, RichTextEditorActivity.class);
            intent.putExtra("extra_html_text", htmlText);
            intent.putExtra("extra_hint_text", hintText);
            intent.putExtra("activity_result_request_code", 501);
            activityLauncher.launch(intent);
        } catch (Exception err) {
            err.printStackTrace();
        }
    }

    private void readIntentExtras() {
        try {
            if (getIntent() != null) {
                htmlText = getIntent().getStringExtra("extra_html_text");
                hintText = getIntent().getStringExtra("extra_hint_text");
                resultRequestCode = getIntent().getIntExtra("activity_result_request_code", 0);
                // A missing or empty hint becomes "", so setHint always gets a non-null string.
                if (TextUtils.isEmpty(hintText)) {
                    hintText = "";
                }
            }
        } catch (Exception err) {
            err.printStackTrace();
        }
    }

    private void initViews() {
        editor = findViewById(IdRes.etDescription);
        // No line limit, so long text grows the editor instead of being cut off at a fixed number
        // of lines.
        editor.setMaxLines(Integer.MAX_VALUE);
        editor.setHint(hintText);

        // The string is set as plain characters, not parsed as HTML, so any markup is shown and
        // returned exactly as typed.
        if (!TextUtils.isEmpty(htmlText)) {
            setEditorText(htmlText);
        }
    }

    private void setEditorText(String htmlText) {
        editor.setText(htmlText);
        // Puts the cursor after the last character, so editing continues at the end.
        editor.setSelection(editor.getText().length());
    }

    @Override
    public int getLayoutResId() {
        return LayoutIds.activity_rich_text_editor;
    }


    @Override
    public void refreshData() {}

    @Override
    public void reconnectData() {
    }

    public final void submitText() throws Exception {
        // Leading and trailing whitespace is dropped, so an entry of only spaces returns "".
        returnResult(editor.getText().toString().trim());
    }

    @Override
    public Class<InteractionViewModel> getViewModelClass() {
        return InteractionViewModel.class;
    }

    @Override
    public ViewModelProvider.Factory getViewModelFactory() {
        return null;
    }

    public final void returnResult(String htmlText) {
        try {
            Intent intent = new Intent();
            intent.putExtra("extra_html_text", htmlText);
            intent.putExtra("activity_result_request_code", resultRequestCode);
            setResult(Activity.RESULT_OK, intent);
            // finishAfterTransition lets any shared-element exit transition run before the
            // activity closes.
            finishAfterTransition();
        } catch (Exception err) {
            err.printStackTrace();
        }
    }

    @Override
    public boolean shouldShowToast() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle("");
        readIntentExtras();
        initViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(MenuIds.menu_done, menu);
        // The menu resource holds two done items; only the one with id done is shown, and
        // onOptionsItemSelected handles only that one.
        menu.findItem(IdRes.action_done).setVisible(false);
        MenuItem miDone = menu.findItem(IdRes.done);
        miDone.setVisible(true);
        String title = miDone.getTitle().toString();
        if (title != null) {
            SpannableString spanString = new SpannableString(title);
            // Recolours the whole title with the toolbar foreground colour; the inclusive flags
            // also cover text inserted at either end.
            spanString.setSpan(new ForegroundColorSpan(getToolbarForegroundColor()), 0,
                    spanString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            miDone.setTitle(spanString);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            if (item.getItemId() == android.R.id.home) {
                // Finishing here sets no result, so the caller receives Activity.RESULT_CANCELED.
                finish();
            } else if (item.getItemId() == IdRes.done) {
                LocaleHelper.hideKeyboard(this);
                submitText();
            }
        } catch (Exception err) {
            logException(err);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPermissionGranted(int requestCode) {
    }

    @Override
    public void setLoadingState(boolean state) {
    }

    @Override
    public void onRetry() {
    }
}
