package com.cybenex.dashboard.newmodels;

/**
 * The unified feed part of a poll for new content.
 */
public class PollRequestUnifiedFeed {
}
