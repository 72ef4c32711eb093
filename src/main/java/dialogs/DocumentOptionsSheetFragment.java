/*
 * Builds the sheet in code, with no layout file. newInstance stores the arguments, setCallback
 * supplies the receiver, and onCreateView reads the document and adds one clickable text row per
 * option. A tap closes the sheet first and only then reports the option number and the document,
 * so the sheet also closes when no callback is set.
 */
package dialogs;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cybenex.R;
import com.cybenex.contentdocument.models.DocumentListModel;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import adapter.ContentDocumentAdapter;
import app.helpers.StringIds;

/**
 * Bottom sheet with a document's options, the document handed in as "extra_param_result_key":
 * download (option 1) or open (option 2). The pick goes to the callback and closes the sheet.
 */
public class DocumentOptionsSheetFragment extends BottomSheetDialogFragment {

    public static final int OPTION_DOWNLOAD = 1;
    public static final int OPTION_OPEN = 2;

    /**
     * Held only in memory, not in the arguments. A sheet the system rebuilds has no callback until
     * setCallback is called again, and until then its taps just close it.
     */
    private ContentDocumentAdapter.Listener callback;

    public static DocumentOptionsSheetFragment newInstance(Bundle arguments) {
        DocumentOptionsSheetFragment fragment = new DocumentOptionsSheetFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    public void setCallback(ContentDocumentAdapter.Listener callback) {
        this.callback = callback;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // requireArguments throws when no bundle was set. A bundle without this key yields null,
        // which is passed to the callback as it is.
        DocumentListModel document = requireArguments().getParcelable("extra_param_result_key");
        LinearLayout options = new LinearLayout(requireContext());
        options.setOrientation(LinearLayout.VERTICAL);
        options.addView(option(getString(R.string.download), OPTION_DOWNLOAD, document));
        options.addView(option(getString(StringIds.open), OPTION_OPEN, document));
        return options;
    }

    private TextView option(String label, int option, DocumentListModel document) {
        TextView view = new TextView(requireContext());
        // 16 dp in pixels, e.g. 32 at density 2.0.
        int padding = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                getResources().getDisplayMetrics()));
        view.setPadding(padding, padding, padding, padding);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        view.setText(label);
        view.setOnClickListener(v -> {
            dismiss();
            if (callback != null) {
                callback.onOptionSelected(option, document);
            }
        });
        return view;
    }
}
