package com.cybenex.dashboard.newmodels;

/**
 * The recognition part of a poll for new content.
 */
public class PollRequestRecognition {
}
