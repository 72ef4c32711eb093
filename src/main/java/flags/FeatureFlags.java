package flags;

/**
 * App-wide feature switches read by the screens.
 */
public class FeatureFlags {
    /** Whether the notifications screen loads rewards when it starts. */
    public static boolean rewardsEnabled = false;

    /** The home feed reads the unified feed (GET unifiedfeed) instead of feed/content. */
    public static boolean newFeedEnabled = true;

    /** The new-content poll asks about the unified feed under its second name (unifiedFeedV2). */
    public static boolean unifiedFeedV2Enabled = false;

    /** The content tab's search sends only the text and the page (no tab, filter or categories). */
    public static boolean contentSearchTextOnly = false;

    /** The recognition feed's first page also polls for new milestones. */
    public static boolean milestonePollEnabled = true;

    /** The recognition feed shows its sticky sort and filter header. */
    public static boolean sortHeaderEnabled = true;

    /** The own profile offers the birthday and anniversary privacy options. */
    public static boolean specialDatesEnabled = true;
}
