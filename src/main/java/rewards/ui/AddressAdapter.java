/*
 * Shows a list of addresses as RecyclerView rows, each with a label, the formatted address text
 * and a radio button. Two parallel lists feed the rows: addresses supplies the text for each
 * position, and attributes supplies the label and the object reported when a row is chosen.
 * getItemCount counts only addresses, so attributes must hold at least as many entries. A tap on a
 * row or on its radio button passes the attribute at that position to OnAddressSelectedListener.
 * The adapter never changes selectedIndex itself; it only checks the row whose position equals the
 * index it was given.
 */
package rewards.ui;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cybenex.settings.models.AddressModel;
import com.cybenex.users.newmodels.UserProfileAttribute;
import com.cybenex.util.Utilities;

import java.util.ArrayList;

import app.helpers.IdRes;
import app.helpers.LayoutIds;
import app.helpers.StringIds;

public class AddressAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Source of the address text for each row; its size alone sets the item count.
     */
    public ArrayList<AddressModel> addresses;
    /**
     * Indexed in parallel with addresses: entry i gives the label of row i and the value reported
     * when row i is tapped.
     */
    public ArrayList<UserProfileAttribute> attributes;
    public Activity activity;
    public OnAddressSelectedListener listener;
    /**
     * Position of the checked row; the default of -1 matches no position, so every radio button
     * starts unchecked.
     */
    public int selectedIndex = -1;

    /**
     * Initialize the dataset of the Adapter
     *
     * @param context   where the onCreateViewHolder(ViewGroup, int) will be
     *                  called
     */
    public AddressAdapter(
            int idx,
            Context context,
            ArrayList<AddressModel> addresses,
            ArrayList<UserProfileAttribute> attrs,
            OnAddressSelectedListener listener
    ) {
        // The context must be an Activity; any other Context type makes this cast throw
        // ClassCastException.
        this.activity = (Activity) context;
        this.addresses = addresses;
        this.selectedIndex = idx;
        this.attributes = attrs;
        this.listener = listener;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Create a new view, which defines the UI of the list item
        View itemView = LayoutInflater.from(activity).inflate(LayoutIds.item_address_list, parent, false);
        return new AddressViewHolder(itemView);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder != null) {
            // Any exception while binding is printed and leaves the row partly bound instead of
            // ending the list. For example, attributes shorter than addresses throws
            // IndexOutOfBoundsException at the label step.
            try {
                AddressViewHolder addressViewHolder = (AddressViewHolder) holder;
                AddressModel address = addresses.get(position);
                if (address != null) {
                    // An address whose formatted text is empty stays in the row and shows the
                    // invalid-address message instead.
                    if (!TextUtils.isEmpty(Utilities.getFullAddressString(address))) {
                        addressViewHolder.addressView.setVisibility(View.VISIBLE);
                        addressViewHolder.addressView.setText(Utilities.getFullAddressString(address));
                    } else {
                        addressViewHolder.addressView.setText(addressViewHolder.addressView.getContext().getString(StringIds.invalid_address));
                    }
                } else {
                    // A null entry hides the text view, so the message set on the next line is not
                    // seen.
                    addressViewHolder.addressView.setVisibility(View.GONE);
                    addressViewHolder.addressView.setText(addressViewHolder.addressView.getContext().getString(StringIds.invalid_address));

                }
                // The label comes from attributes at the same position, not from the address
                // itself.
                addressViewHolder.labelView.setText(attributes.get(position).getLabel());
                // The listener keeps the position it was bound with, and the radio button below
                // reports the same attribute.
                addressViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onAttributeSelected(attributes.get(position));
                    }
                });

                // The row at selectedIndex is checked; every other row is unchecked.
                if (selectedIndex == position) {
                    addressViewHolder.radioButton.setChecked(true);
                } else {
                    addressViewHolder.radioButton.setChecked(false);
                }
                addressViewHolder.radioButton.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                listener.onAttributeSelected(attributes.get(position));
                            }
                        }
                );
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // Return the size of the addresses list (invoked by the layout manager)
    @Override
    public int getItemCount() {
        // Rows come only from addresses; binding then reads attributes at every one of these
        // positions.
        return addresses.size();
    }

    /**
     * Looks up the three child views once per inflated row, so rebinding does not search the
     * layout again.
     */
    public class AddressViewHolder extends RecyclerView.ViewHolder {
        public TextView addressView, labelView;
        public RadioButton radioButton;

        public AddressViewHolder(View itemView) {
            super(itemView);
            labelView = itemView.findViewById(IdRes.tvAddressLabel);
            addressView = itemView.findViewById(IdRes.addressValue);
            radioButton = itemView.findViewById(IdRes.radioButton);
        }
    }

    /**
     * Receives the attribute of the tapped row, not its AddressModel.
     */
    public interface OnAddressSelectedListener {
        void onAttributeSelected(UserProfileAttribute attribute);
    }
}
