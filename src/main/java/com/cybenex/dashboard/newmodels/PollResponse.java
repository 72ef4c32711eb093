package com.cybenex.dashboard.newmodels;

/**
 * The answer to a poll: whether the feed and the chat are ready (nothing more to wait for).
 */
public class PollResponse {

    public static class Status {
        private boolean isReady;

        public boolean isReady() {
            return isReady;
        }
    }

    private Status feedStatus;
    private Status chatStatus;

    public Status getFeedStatus() {
        return feedStatus;
    }

    public Status getChatStatus() {
        return chatStatus;
    }

    /** What the social feed poll found: whether there are new posts, and how many. */
    public static class Data {
        private boolean newPosts;
        private int newPostCount;

        public boolean hasNewPosts() {
            return newPosts;
        }

        public int getNewPostCount() {
            return newPostCount;
        }
    }

    private Data data;

    public Data getData() {
        return data;
    }

    /** What the recognition or milestone poll found: new items (and how many), or changes to the shown ones. */
    public static class ItemPoll {
        private boolean newItems;
        private boolean changes;
        private int count;

        public boolean isNewItems() {
            return newItems;
        }

        public boolean hasChanges() {
            return changes;
        }

        public int getCount() {
            return count;
        }
    }

    private ItemPoll milestonePoll;
    private ItemPoll recognitionPoll;

    public ItemPoll getMilestonePoll() {
        return milestonePoll;
    }

    public ItemPoll getRecognitionPoll() {
        return recognitionPoll;
    }
}
