package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cybenex.R;
import com.cybenex.rewards.new_models.Reward;

import java.util.ArrayList;

import imaging.ImageLoader;
import theme.ThemeUtils;

/**
 * Rows of rewards with a claim button. A null entry is the loading footer, added and removed with
 * addLoadingFooter/removeLoadingFooter.
 */
public class RewardListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface RewardClaimListener {
        void onRewardClaimClick(Reward reward, int position);

        void onRewardDetailsClick(Reward reward, int position);
    }

    private static final int TYPE_FOOTER = -1;
    private static final int TYPE_REWARD = 1;

    public Context context;
    public ArrayList<Reward> rewards;
    public RewardClaimListener listener;
    public boolean claimEnabled;

    public RewardListAdapter(Context context, ArrayList<Reward> rewards, RewardClaimListener listener, boolean claimEnabled) {
        this.context = context;
        this.rewards = rewards;
        this.listener = listener;
        this.claimEnabled = claimEnabled;
    }

    public void addLoadingFooter() {
        if (rewards.isEmpty() || rewards.get(rewards.size() - 1) != null) {
            rewards.add(null);
            notifyItemInserted(rewards.size() - 1);
        }
    }

    public void removeLoadingFooter() {
        if (!rewards.isEmpty() && rewards.get(rewards.size() - 1) == null) {
            rewards.remove(rewards.size() - 1);
            notifyItemRemoved(rewards.size());
        }
    }

    @Override
    public int getItemViewType(int position) {
        return rewards.get(position) == null ? TYPE_FOOTER : TYPE_REWARD;
    }

    @Override
    public int getItemCount() {
        return rewards.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_FOOTER) {
            return new RecyclerView.ViewHolder(inflater.inflate(R.layout.progress_item, parent, false)) {
            };
        }
        return new RewardHolder(inflater.inflate(R.layout.row_reward, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (!(holder instanceof RewardHolder)) {
            return;
        }
        RewardHolder rewardHolder = (RewardHolder) holder;
        Reward reward = rewards.get(position);
        rewardHolder.title.setText(reward.getTitle());
        rewardHolder.points.setText(reward.getPoints() + " " + context.getString(R.string.points));
        ImageLoader.loadImage(context, reward.getImageUrl(), rewardHolder.image);
        rewardHolder.claim.setVisibility(claimEnabled ? View.VISIBLE : View.GONE);
        ThemeUtils.applyButtonColors(rewardHolder.claim, ThemeUtils.getButtonBackgroundColor(context), ThemeUtils.getButtonTextColor(context));
        rewardHolder.claim.setOnClickListener(v -> listener.onRewardClaimClick(reward, rewardHolder.getAdapterPosition()));
        rewardHolder.itemView.setOnClickListener(v -> listener.onRewardDetailsClick(reward, rewardHolder.getAdapterPosition()));
    }

    static class RewardHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView title;
        final TextView points;
        final Button claim;

        RewardHolder(View view) {
            super(view);
            image = view.findViewById(R.id.ivReward);
            title = view.findViewById(R.id.tvTitle);
            points = view.findViewById(R.id.tvPoints);
            claim = view.findViewById(R.id.btnClaim);
        }
    }
}
