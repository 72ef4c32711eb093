/*
 * Feeds a RecyclerView the earning activities in the given list; each row is inflated from
 * row_earn_points and shows the activity's name and its points as text.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cybenex.R;
import com.cybenex.dashboard.newmodels.ActivityModel;

import java.util.List;

/**
 * Rows of the "earn points" list: what a user does and the points it earns.
 */
public class ActivityAdapter extends RecyclerView.Adapter<ActivityAdapter.Holder> {

    private final Context context;
    /**
     * The caller's list is held by reference, so rows follow it once the caller notifies the
     * adapter of changes.
     */
    private final List<ActivityModel> activities;

    public ActivityAdapter(Context context, List<ActivityModel> activities) {
        this.context = context;
        this.activities = activities;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false: RecyclerView attaches the row itself, while the parent
        // still supplies the layout params.
        return new Holder(LayoutInflater.from(context).inflate(R.layout.row_earn_points, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        ActivityModel activity = activities.get(position);
        holder.name.setText(activity.getName());
        // String.valueOf turns the points into text; setText given a bare int would look it up as
        // a string resource id instead.
        holder.points.setText(String.valueOf(activity.getPoints()));
    }

    @Override
    public int getItemCount() {
        return activities.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView points;

        Holder(View view) {
            super(view);
            // The two text views are looked up once per holder, not on every bind.
            name = view.findViewById(R.id.tvActivityName);
            points = view.findViewById(R.id.tvActivityPoints);
        }
    }
}
