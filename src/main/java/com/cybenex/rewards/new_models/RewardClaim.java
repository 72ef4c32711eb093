package com.cybenex.rewards.new_models;

public class RewardClaim {
    private int rewardId;
    private String rewardName;
    private String rewardImage;
    private String rewardUrl;
    private boolean giftCard;
    private boolean redeemed;

    public int getRewardId() {
        return rewardId;
    }

    public String getRewardName() {
        return rewardName;
    }

    public String getRewardImage() {
        return rewardImage;
    }

    public String getRewardUrl() {
        return rewardUrl;
    }

    public boolean isGiftCard() {
        return giftCard;
    }

    public boolean isRedeemed() {
        return redeemed;
    }
}
