// Stand-in for androidx.recyclerview:recyclerview-selection's SelectionTracker, which no registry
// here serves (Google's Maven only). Only the members the chat screens call: a tracker holds the
// keys selected so far.
package androidx.recyclerview.selection;

public class SelectionTracker<K> {

    private final Selection<K> selection = new Selection<>();

    public Selection<K> getSelection() {
        return selection;
    }

    public boolean hasSelection() {
        return selection.size() > 0;
    }

    public boolean isSelected(K key) {
        return selection.contains(key);
    }

    public boolean select(K key) {
        return selection.keys.add(key);
    }

    public boolean deselect(K key) {
        return selection.keys.remove(key);
    }

    public boolean clearSelection() {
        boolean had = hasSelection();
        selection.keys.clear();
        return had;
    }
}
