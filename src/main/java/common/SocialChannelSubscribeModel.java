package common;

/**
 * Body of a channel subscription request: whether the caller subscribes to the channel's posts.
 */
public class SocialChannelSubscribeModel {

    private boolean subscribe;

    public void setSubscribe(boolean subscribe) {
        this.subscribe = subscribe;
    }
}
