/*
 * Binds each recognized user into a card with image, name, title, a message button, a retry button
 * and one text row per profile attribute. The listener is set after construction through
 * setListener. Every callback is skipped while it is null, so taps before then do nothing. Each
 * callback reads the card's adapter position at tap time, so it matches the card's current place.
 * Attribute rows are rebuilt on every bind from the user's attribute list.
 */
package app.recognition;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cybenex.R;
import com.cybenex.base.model.UserData;
import com.cybenex.customview.UserProfileImageView;
import com.cybenex.users.newmodels.UserProfileAttribute;
import com.cybenex.util.Utilities;

import java.util.ArrayList;

/**
 * One profile card per recognized user: image, name, title, a message button and the profile's
 * attributes (each tappable). A card whose profile failed to load offers a retry instead.
 */
public class RecognizedUsersPagerAdapter extends RecyclerView.Adapter<RecognizedUsersPagerAdapter.CardViewHolder> {

    public interface OnProfileAttributeClickListener {
        /** The message button of the card at this position. */
        void onUserSelected(int position);

        void onProfileAttributeClick(UserProfileAttribute attribute, int position);

        /** The retry of a card whose profile failed to load. */
        void onPageRefresh(int position);
    }

    private final ArrayList<UserData> users;
    private final Context context;
    private OnProfileAttributeClickListener listener;

    public RecognizedUsersPagerAdapter(ArrayList<UserData> users, Context context) {
        this.users = users;
        this.context = context;
    }

    public void setListener(OnProfileAttributeClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // A null users list counts as zero cards, so onBindViewHolder is never reached with it.
        return users == null ? 0 : users.size();
    }

    @NonNull
    @Override
    public CardViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new CardViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recognized_user_card, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull CardViewHolder holder, int position) {
        UserData user = users.get(position);
        String name = Utilities.getUserName(user.getFirstName(), user.getLastName());
        // The image URL wins, and getProfileImage() is used only when getImageUrl() is empty or
        // null.
        holder.image.setUserImage(name, TextUtils.isEmpty(user.getImageUrl()) ? user.getProfileImage() : user.getImageUrl());
        holder.name.setText(name);
        holder.title.setText(user.getTitle());
        // The title view is collapsed when there is no title, so it takes no space on the card.
        holder.title.setVisibility(TextUtils.isEmpty(user.getTitle()) ? View.GONE : View.VISIBLE);
        holder.message.setOnClickListener(v -> {
            if (listener != null) listener.onUserSelected(holder.getAdapterPosition());
        });
        // The retry button shows only for a user whose hasError() is true, and it is hidden again
        // when the holder is rebound to a user without an error.
        holder.retry.setVisibility(user.hasError() ? View.VISIBLE : View.GONE);
        holder.retry.setOnClickListener(v -> {
            if (listener != null) listener.onPageRefresh(holder.getAdapterPosition());
        });
        // Holders are recycled, so rows left from the user bound before are removed first; without
        // this, attribute rows would pile up across cards.
        holder.attributes.removeAllViews();
        if (user.getProfileAttributes() != null) {
            for (UserProfileAttribute attribute : user.getProfileAttributes()) {
                // refresh() runs before getDisplayValue() is read, so the empty check and the row
                // text both use the value as it stands after that call.
                attribute.refresh();
                // An attribute with no display value gets no row at all, so no empty row appears
                // and no tap target exists for it.
                if (TextUtils.isEmpty(attribute.getDisplayValue())) continue;
                TextView row = new TextView(context);
                String label = TextUtils.isEmpty(attribute.getLabel()) ? attribute.getTitle() : attribute.getLabel();
                // The label falls back to the title. A label "Team" with value "Design" gives
                // "Team: Design". With neither label nor title, the row shows just "Design".
                row.setText(TextUtils.isEmpty(label) ? attribute.getDisplayValue() : label + ": " + attribute.getDisplayValue());
                // These paddings are raw pixels, not density-scaled units.
                row.setPadding(0, 8, 0, 8);
                row.setOnClickListener(v -> {
                    // Each row's lambda captures its own attribute, so a tap reports the attribute
                    // that row shows.
                    if (listener != null) listener.onProfileAttributeClick(attribute, holder.getAdapterPosition());
                });
                holder.attributes.addView(row);
            }
        }
    }

    public static class CardViewHolder extends RecyclerView.ViewHolder {
        final UserProfileImageView image;
        final TextView name;
        final TextView title;
        final Button message;
        final Button retry;
        final LinearLayout attributes;

        CardViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.ivCardProfileImage);
            name = view.findViewById(R.id.txtCardName);
            title = view.findViewById(R.id.txtCardTitle);
            message = view.findViewById(R.id.btnCardMessage);
            retry = view.findViewById(R.id.btnCardRetry);
            attributes = view.findViewById(R.id.llCardAttributes);
        }
    }
}
