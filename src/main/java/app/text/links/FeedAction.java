package app.text.links;

/**
 * What a tapped link in a feed text stands for: a hashtag or a mention.
 */
public enum FeedAction {
    MODE_HASHTAG,
    MODE_MENTION
}
