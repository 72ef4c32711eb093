package com.cybenex.dashboard.newmodels;

/**
 * The social feed part of a poll for new content.
 */
public class PollRequestSocialFeed {
}
