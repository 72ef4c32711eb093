/*
 * Shows a bottom sheet that lists resolution names and reports the one the user taps. newInstance
 * stores the names and the current selection in the argument bundle. onCreateView reads them back,
 * inflates the layout and wires up the list through initViews. A tap arrives in onOptionSelected,
 * which forwards the position and name to the listener set by setListener and then closes the
 * sheet.
 */
package app.sheet;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.cybenex.util.Utilities;

import java.util.ArrayList;

import app.helpers.IdRes;
import app.helpers.LayoutIds;
import app.helpers.StyleIds;
import options.OptionListAdapter;
import ui.support.DebouncedClickListener;

public class ResolutionSheet extends BottomSheetDialogFragment implements OptionListAdapter.OptionListListener {
    public View rootView;
    public RecyclerView optionList;
    public TextView titleView;

    public OptionListAdapter optionAdapter;
    public ArrayList<String> names;
    public String selectedName;
    public OptionSelectedListener listener;
    public ImageView dismissButton;


    public interface OptionSelectedListener {

        void onOptionSelected(int position, String name);
    }

    public ResolutionSheet() {

    }
    /**
     * Writes into the caller's bundle rather than a new one, so that same Bundle object becomes
     * the fragment's arguments.
     */
    public static ResolutionSheet newInstance(Bundle args, ArrayList<String> list, String selectedName) {
        ResolutionSheet fragment = new ResolutionSheet();
        args.putStringArrayList("names", list);
        args.putString("selectedName", selectedName);
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Needs rootView inflated and names and selectedName read first; onCreateView calls it only after both.
     */
    private void initViews() throws Exception {
        dismissButton = rootView.findViewById(IdRes.ivDismiss);
        titleView = rootView.findViewById(IdRes.bottomSheetTitle);
        titleView.setText("Resolution Settings");
        optionList = rootView.findViewById(IdRes.quality_option_list);
        // The sheet itself is handed to the adapter as its OptionListListener.
        optionAdapter = new OptionListAdapter(this, names, selectedName);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        optionList.setLayoutManager(layoutManager);
        optionList.setAdapter(optionAdapter);
        dismissButton.setOnClickListener(new DebouncedClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        }));
    }

    @Override
    public void onOptionSelected(int position, String name) {
        // setListener must be called before the user can pick an option. With no listener set,
        // this call throws before dismiss runs.
        listener.onOptionSelected(position, name);
        dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle is applied in onCreate because DialogFragment reads the style when it builds
        // its dialog, which happens after onCreate.
        setStyle(STYLE_NO_FRAME, StyleIds.BottomSheetDialogStyle);
    }

    public void setListener(OptionSelectedListener listener) {
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(LayoutIds.listner_bottomsheet, container, false);

        // A sheet created without newInstance has null arguments, so these reads throw. The
        // exception is logged, and the inflated view is still returned without its list wired up.
        try {
            names = getArguments().getStringArrayList("names");
            selectedName = getArguments().getString("selectedName");
            initViews();
        }
        catch (Exception e) {
            Utilities.Log(e);
        }
        return rootView;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
    }
}
