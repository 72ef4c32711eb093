package navigation;

/**
 * One tab of the bottom navigation: its id (the tab type: 0 home, 1 feed, 2 chat, ...), title,
 * icon and selected icon, and its position among the tabs. Stored as JSON between launches.
 */
public class NavigationItem {

    private final int itemId;
    private String title;
    private final int drawableRes;
    private final int activeDrawableRes;
    private int order;

    public NavigationItem(int itemId, String title, int drawableRes, int activeDrawableRes) {
        this.itemId = itemId;
        this.title = title;
        this.drawableRes = drawableRes;
        this.activeDrawableRes = activeDrawableRes;
    }

    public int getItemId() {
        return itemId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }
}
