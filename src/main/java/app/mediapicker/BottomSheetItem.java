/*
 * Mutable holder for one bottom-sheet entry: an icon resource id, a display title, and the key
 * that BottomSheetAdapter hands to its click listener.
 */
package app.mediapicker;

public class BottomSheetItem
{
    private  int iconRes;
    private String title;
    private String key;

    public int getIconRes()
    {
        return iconRes;
    }

    public String getTitle()
    {
        return title;
    }

    public String getKey()
    {
        return key;
    }


    public void setIconRes (int iconRes)
    {
        this.iconRes = iconRes;
    }

    public void setTitle (String title)
    {
        this.title = title;
    }

    public void setKey (String key)
    {
        this.key = key;
    }
}
