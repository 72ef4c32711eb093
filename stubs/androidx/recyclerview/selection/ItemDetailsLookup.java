// Stand-in for recyclerview-selection's ItemDetailsLookup (not served here; see SelectionTracker):
// maps a touch to the row under it and that row's key.
package androidx.recyclerview.selection;

import android.view.MotionEvent;

public abstract class ItemDetailsLookup<K> {

    public abstract ItemDetails<K> getItemDetails(MotionEvent e);

    public abstract static class ItemDetails<K> {

        public abstract int getPosition();

        public abstract K getSelectionKey();

        public boolean inSelectionHotspot(MotionEvent e) {
            return false;
        }

        public boolean inDragRegion(MotionEvent e) {
            return false;
        }
    }
}
