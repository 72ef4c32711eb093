/*
 * Serves either a list of leaderboards or a list of one board's activities, depending on which
 * constructor is used, and both fill the same row_leaderboard layout. Whether leaderboards is null
 * decides the mode, in getItemCount and in onBindViewHolder alike. Board rows show the name, an
 * optional description and avatar, and hide the points; a tap reports the board's id and model.
 * Activity rows show the name and, when points are enabled, the points, and get no tap handler.
 */
package adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cybenex.R;
import com.cybenex.base.model.LeaderboardModel;
import com.cybenex.users.newmodels.LeaderboardActivityWithPointsModel;

import java.util.ArrayList;

import imaging.ImageLoader;

/**
 * Rows of a leaderboard list (name, description, avatar; a tap opens the board), or rows of one
 * board's activities with their points (points shown only when enabled).
 */
public class LeaderboardAdapter extends RecyclerView.Adapter<LeaderboardAdapter.LeaderboardHolder> {

    public interface OnItemClickListener {
        void onItemClick(int leaderboardId, LeaderboardModel model);
    }

    public Context context;
    /**
     * Set only by the board constructor; a non-null value selects board mode.
     */
    public ArrayList<LeaderboardModel> leaderboards;
    public OnItemClickListener listener;
    /**
     * Set only by the activity constructor, and read only while leaderboards is null.
     */
    public ArrayList<LeaderboardActivityWithPointsModel> activities;
    public boolean pointsEnabled;

    public LeaderboardAdapter(Context context, ArrayList<LeaderboardModel> leaderboards, OnItemClickListener listener) {
        this.context = context;
        this.leaderboards = leaderboards;
        this.listener = listener;
    }

    public LeaderboardAdapter(Context context, ArrayList<LeaderboardActivityWithPointsModel> activities, Boolean pointsEnabled) {
        this.context = context;
        this.activities = activities;
        // A null Boolean counts as disabled.
        this.pointsEnabled = pointsEnabled != null && pointsEnabled;
    }

    @Override
    public int getItemCount() {
        // In activity mode the activity list must be non-null, since its size is read directly.
        return leaderboards != null ? leaderboards.size() : activities.size();
    }

    @NonNull
    @Override
    public LeaderboardHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new LeaderboardHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_leaderboard, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull LeaderboardHolder holder, int position) {
        if (leaderboards != null) {
            LeaderboardModel model = leaderboards.get(position);
            holder.name.setText(model.getName());
            holder.description.setText(model.getDescription());
            // An empty or null description hides that line.
            holder.description.setVisibility(TextUtils.isEmpty(model.getDescription()) ? View.GONE : View.VISIBLE);
            // Points belong to activity rows only.
            holder.points.setVisibility(View.GONE);
            // The avatar is shown and loaded only for a non-empty URL; otherwise it is hidden,
            // along with any picture a recycled row still holds.
            holder.avatar.setVisibility(TextUtils.isEmpty(model.getAvatar()) ? View.GONE : View.VISIBLE);
            if (!TextUtils.isEmpty(model.getAvatar())) {
                ImageLoader.loadImage(context, model.getAvatar(), holder.avatar);
            }
            // Reports the board's id next to the model, through the listener given to the board
            // constructor.
            holder.itemView.setOnClickListener(v -> listener.onItemClick(model.getId(), model));
        } else {
            LeaderboardActivityWithPointsModel activity = activities.get(position);
            holder.name.setText(activity.getName());
            holder.description.setVisibility(View.GONE);
            holder.avatar.setVisibility(View.GONE);
            // The points text is written even when hidden; pointsEnabled only sets its visibility.
            holder.points.setVisibility(pointsEnabled ? View.VISIBLE : View.GONE);
            holder.points.setText(String.valueOf(activity.getPoints()));
        }
    }

    public static class LeaderboardHolder extends RecyclerView.ViewHolder {
        final ImageView avatar;
        final TextView name;
        final TextView description;
        final TextView points;

        LeaderboardHolder(View view) {
            super(view);
            avatar = view.findViewById(R.id.ivAvatar);
            name = view.findViewById(R.id.tvName);
            description = view.findViewById(R.id.tvDescription);
            points = view.findViewById(R.id.tvPoints);
        }
    }
}
