package submissions;

import com.cybenex.location.new_models.Location;

import java.util.List;

/** The locations picked so far: one row each with the name and a remove button. */
public class LocationListAdapter extends PickedListAdapter<Location> {

    public interface LocationItemListener {

        void onLocationRemoved(int position, Location location);
    }

    private final LocationItemListener listener;

    public LocationListAdapter(LocationItemListener listener, List<Location> items) {
        super(items);
        this.listener = listener;
    }

    @Override
    String nameOf(Location location) {
        return location.getName();
    }

    @Override
    void onRemoved(int position, Location location) {
        if (listener != null) listener.onLocationRemoved(position, location);
    }
}
