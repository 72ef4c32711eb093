package com.cybenex.dashboard.newmodels;

/**
 * One poll for new content: what each feed last showed, so the server can tell what is new.
 */
public class PollRequest {

    private PollRequestMileStone mileStone;
    private PollRequestRecognition recognition;
    private PollRequestUnifiedFeed unifiedFeed;
    private PollRequestUnifiedFeed unifiedFeedV2;
    private PollRequestSocialFeed socialFeed;

    public void setMileStone(PollRequestMileStone mileStone) {
        this.mileStone = mileStone;
    }

    public void setRecognition(PollRequestRecognition recognition) {
        this.recognition = recognition;
    }

    public void setUnifiedFeed(PollRequestUnifiedFeed unifiedFeed) {
        this.unifiedFeed = unifiedFeed;
    }

    public void setUnifiedFeedV2(PollRequestUnifiedFeed unifiedFeedV2) {
        this.unifiedFeedV2 = unifiedFeedV2;
    }

    public void setSocialFeed(PollRequestSocialFeed socialFeed) {
        this.socialFeed = socialFeed;
    }
}
