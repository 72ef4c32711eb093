package flags;

/**
 * App-wide feature switches read by the screens.
 */
public class FeatureFlags {
    /** Whether the notifications screen loads rewards when it starts. */
    public static boolean rewardsEnabled = false;
}
