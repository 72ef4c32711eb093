package submissions;

import com.cybenex.location.new_models.Location;

/** What the location pick screens hear from their rows besides a tap. */
public final class LocationListeners {

    private LocationListeners() {
    }

    /** The user asked for the details of a location. */
    public interface OnInfoClickListener {
        void onInfoClick(int position, Location location);
    }
}
