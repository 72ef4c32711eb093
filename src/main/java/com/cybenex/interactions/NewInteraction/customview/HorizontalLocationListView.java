package com.cybenex.interactions.NewInteraction.customview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cybenex.location.new_models.Location;
import com.cybenex.util.Utilities;

import java.util.List;

import dashboard.adapters.LocationAdapter;

/**
 * The selected locations in a horizontal row of chips; a chip's close icon hands the location to
 * the screen, which takes it out of its selection and binds the list again.
 */
public class HorizontalLocationListView extends RecyclerView implements LocationAdapter.LocationListener {
    public List<Location> locations;
    public LocationAdapter adapter;
    public submissions.LocationAdapter.Listener listener;

    public HorizontalLocationListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
    }

    public void bindLocations(List<Location> locations, submissions.LocationAdapter.Listener listener) {
        this.locations = locations;
        this.listener = listener;
        adapter = new LocationAdapter(this, locations);
        setAdapter(adapter);
        try {
            // Shows the last chosen location.
            scrollToPosition(adapter.getItemCount() - 1);
        } catch (Exception e) {
            Utilities.Log(e);
        }
    }

    @Override
    public void onLocationRemoved(int position, Location location) {
        if (listener != null) {
            listener.onSelectedItemRemoved(position, location);
        }
    }
}
