package flags;

/**
 * App-wide feature switches read by the screens.
 */
public class FeatureFlags {
    /** Whether the notifications screen loads rewards when it starts. */
    public static boolean rewardsEnabled = false;

    /** The content tab's search sends only the text and the page (no tab, filter or categories). */
    public static boolean contentSearchTextOnly = false;

    /** The recognition feed's first page also polls for new milestones. */
    public static boolean milestonePollEnabled = true;

    /** The own profile offers the birthday and anniversary privacy options. */
    public static boolean specialDatesEnabled = true;
}
