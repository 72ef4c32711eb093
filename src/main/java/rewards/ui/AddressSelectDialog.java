/*
 * Bottom sheet that lets the user pick one address for a reward claim from lists passed in its
 * arguments. onCreateView inflates the layout, then initViews reads the preselected index, the
 * attribute and address lists and the quantity from the arguments. It then wires the back and
 * close buttons and, when both lists are non-empty, attaches an AddressAdapter with this dialog as
 * its selection listener. Choosing a row reports that row's attribute with the stored quantity to
 * AddressClaimListener and dismisses the sheet. setListener must have been called before a row is
 * tapped, since onAttributeSelected uses the listener directly.
 */
package rewards.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.cybenex.settings.models.AddressModel;
import com.cybenex.users.newmodels.UserProfileAttribute;
import com.cybenex.util.Utilities;

import java.util.ArrayList;

import app.helpers.IdRes;
import app.helpers.LayoutIds;
import app.helpers.StyleIds;

import ui.support.DebouncedClickListener;

public class AddressSelectDialog extends BottomSheetDialogFragment implements View.OnClickListener, AddressAdapter.OnAddressSelectedListener {
    public AppCompatImageView closeButton;
    public AppCompatImageView backButton;
    public View dividerTransparent;
    /**
     * Starts empty so the emptiness checks in initViews still work when the arguments lack this
     * list.
     */
    public ArrayList<UserProfileAttribute> attributes = new ArrayList<>();
    public Boolean pendingFlag = false;
    public View divider;
    public View dividerBottom;
    public View rootView;
    public LinearLayoutManager layoutManager;
    public RecyclerView recyclerView;
    public AddressClaimListener listener;
    /**
     * selectedIndex of -1 means no row is preselected; quantity stays 1 when the arguments carry
     * none, and it is only passed through, never changed here.
     */
    public int selectedIndex = -1, quantity = 1;
    public ArrayList<AddressModel> addresses = new ArrayList<>();

    /**
     * Values are read from the arguments later, in initViews, and not in this factory.
     */
    public static AddressSelectDialog newInstance(Bundle args) {
        AddressSelectDialog f = new AddressSelectDialog();
        f.setArguments(args);
        return f;
    }

    private void initViews() throws Exception {
        // A failure while reading arguments is logged, and the defaults or the values read so far
        // are kept, so the views below are still wired.
        try {
            if (getArguments() != null) {
                if (getArguments().containsKey("extra_id")) {
                    selectedIndex = getArguments().getInt("extra_id");
                }
                if (getArguments().containsKey("extra_user_address_attribute_list")) {
                    // The list read here is the same reference later handed to the adapter.
                    attributes = getArguments().getParcelableArrayList("extra_user_address_attribute_list");
                }
                if (getArguments().containsKey("extra_user_address_list")) {
                    addresses = getArguments().getParcelableArrayList("extra_user_address_list");
                }
                if (getArguments().containsKey("extra_user_quantity")) {
                    quantity = getArguments().getInt("extra_user_quantity");
                }
            }
        } catch (Exception e) {
            Utilities.Log(e);
        }

        closeButton = rootView.findViewById(IdRes.ivClose);
        dividerTransparent = rootView.findViewById(IdRes.dividerTranperent);
        recyclerView = rootView.findViewById(IdRes.rvAddress);
        backButton = rootView.findViewById(IdRes.ivBack);
        divider = rootView.findViewById(IdRes.divider);
        dividerBottom = rootView.findViewById(IdRes.dividerBottom);


        // Both buttons are handled by this dialog, wrapped in DebouncedClickListener; onClick
        // tells them apart by comparing the view with each field.
        backButton.setOnClickListener(new DebouncedClickListener(AddressSelectDialog.this));
        closeButton.setOnClickListener(new DebouncedClickListener(AddressSelectDialog.this));

        // With either list empty no adapter is attached, so the list stays blank and only the
        // buttons respond.
        if (!addresses.isEmpty() && !attributes.isEmpty()) {


            layoutManager = new LinearLayoutManager(getContext());
            recyclerView.setLayoutManager(layoutManager);
            // The adapter receives the same selectedIndex, so the preselected row appears checked.
            AddressAdapter mAdapter = new AddressAdapter(selectedIndex, getContext(), addresses, attributes, this);
            //Linear Layout Manager

            new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);

            recyclerView.setAdapter(mAdapter);
        }

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style is set in onCreate, before the dialog and its view are created, so the bottom
        // sheet uses it.
        setStyle(STYLE_NORMAL, StyleIds.BottomSheetDialogStyle);
    }

    /**
     * Receives the chosen attribute and the quantity from the arguments; the attribute is null
     * when the sheet is closed with no preselected row.
     */
    public interface AddressClaimListener {
        void onAddressClaimed(UserProfileAttribute attribute, int quantity);
    }

    public void setListener(AddressClaimListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(
                LayoutIds.address_list_bottom_dialog, container, false);

        try {
            // initViews reads rootView, so it must run after the inflate above; its failures are
            // logged and the inflated view is still returned.
            initViews();
        } catch (Exception e) {
            Utilities.Log(e);
        }
        return rootView;
    }


    @Override
    public void onClick(View v) {
        if (v == backButton) {
            // The back button only switches the header to its close state; it does not dismiss.
            backButton.setVisibility(View.GONE);
            closeButton.setVisibility(View.VISIBLE);
            divider.setVisibility(View.GONE);
            dividerBottom.setVisibility(View.VISIBLE);
            dividerTransparent.setVisibility(View.GONE);
        } else if (v == closeButton) {
            // Closing reports to the listener only when there are attributes and a listener is
            // set; otherwise it just dismisses.
            if (attributes != null && !attributes.isEmpty() && listener != null) {

                if (selectedIndex != -1) {
                    // With extra_id 1, closing reports attributes.get(1) and the quantity, just as
                    // if that row had been tapped.
                    listener.onAddressClaimed(attributes.get(selectedIndex), quantity);
                } else {
                    listener.onAddressClaimed(null, quantity);
                }
            }
            dismiss();
        }
    }

    @Override
    public void onAttributeSelected(UserProfileAttribute attribute) {
        // A row tap reports at once with no confirm step, and the sheet closes right after.
        listener.onAddressClaimed(attribute, quantity);
        dismiss();
    }
}
