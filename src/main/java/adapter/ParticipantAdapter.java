package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cybenex.base.model.UserData;
import com.cybenex.customview.UserProfileImageView;

import java.util.ArrayList;

import app.helpers.IdRes;
import app.helpers.LayoutIds;
import app.listeners.PositionCallback;

/**
 * The participants of a group chat: the first previewLimit of them until "view all" is tapped,
 * each with picture, name and admin mark. A tap reports the row's position.
 */
public class ParticipantAdapter extends RecyclerView.Adapter<ParticipantAdapter.ParticipantViewHolder> {

    private final ArrayList<UserData> participants;
    private final int previewLimit;
    private boolean showAll;
    private PositionCallback positionCallback;

    public ParticipantAdapter(ArrayList<UserData> participants, int previewLimit) {
        this.participants = participants;
        this.previewLimit = previewLimit;
    }

    public void setPositionCallback(PositionCallback positionCallback) {
        this.positionCallback = positionCallback;
    }

    public void setShowAll(boolean showAll) {
        this.showAll = showAll;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ParticipantViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ParticipantViewHolder(LayoutInflater.from(parent.getContext()).inflate(LayoutIds.row_participant, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ParticipantViewHolder holder, int position) {
        UserData user = participants.get(position);
        holder.image.setUserImage(user.getName(), user.getProfileImage());
        holder.name.setText(user.getName());
        holder.admin.setVisibility(user.isAdmin() ? View.VISIBLE : View.GONE);
        holder.online.setVisibility(user.isOnline() ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(v -> {
            if (positionCallback != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                positionCallback.onPositionEnd(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return participants == null ? 0 : showAll ? participants.size() : Math.min(previewLimit, participants.size());
    }

    static class ParticipantViewHolder extends RecyclerView.ViewHolder {
        final UserProfileImageView image;
        final TextView name;
        final TextView admin;
        final View online;

        ParticipantViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(IdRes.ivParticipantImage);
            name = itemView.findViewById(IdRes.tvParticipantName);
            admin = itemView.findViewById(IdRes.tvParticipantAdmin);
            online = itemView.findViewById(IdRes.vParticipantOnline);
        }
    }
}
