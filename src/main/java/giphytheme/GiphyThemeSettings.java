package giphytheme;

/**
 * The colour the GIF picker is themed with; the comment edit dialog sets it before opening the
 * picker. (The picker is the Giphy stand-in, which shows no GIFs to colour.)
 */
public final class GiphyThemeSettings {

    public static final GiphyThemeSettings INSTANCE = new GiphyThemeSettings();

    private int themeColor;

    private GiphyThemeSettings() {
    }

    public void setThemeColor(int themeColor) {
        this.themeColor = themeColor;
    }
}
