/*
 * Reports a click with the item's position, model and action code.
 */
package callbacks;

public interface ItemClickListener {
    void onItemClick(int pos, Object model, int actionType);
}
