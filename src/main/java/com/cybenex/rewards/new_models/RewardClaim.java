/*
 * Read-only description of a claimed reward: its ids, names, image, links, brand, category, date,
 * points and flags such as gift card, redeemed, Tango and milestone. No field has a setter, so
 * values come only from code that writes the fields directly; otherwise they keep the defaults
 * null, 0 and false.
 */
package com.cybenex.rewards.new_models;

public class RewardClaim {
    /**
     * The reward this claim is for, kept apart from the claim's own id below.
     */
    private int rewardId;
    private String rewardName;
    private RewardImage rewardImage;
    private String rewardUrl;
    private boolean giftCard;
    private boolean redeemed;

    public int getRewardId() {
        return rewardId;
    }

    public String getRewardName() {
        return rewardName;
    }

    public RewardImage getRewardImage() {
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

    /** The reward's picture and its width-to-height ratio. */
    public static class RewardImage {
        private String url;
        /**
         * A Double, so it can be null when no ratio is given; unboxing it without a check would
         * throw.
         */
        private Double aspectRatio;

        public String getUrl() {
            return url;
        }

        public Double getAspectRatio() {
            return aspectRatio;
        }
    }

    private int id;
    private String url;
    private boolean tangoReward;
    private String brandName;
    private String description;

    /** The claim's own id, which the claimed-reward screens open. */
    public int getId() {
        return id;
    }

    /** Where a Tango reward is redeemed. */
    public String getUrl() {
        return url;
    }

    public boolean isTangoReward() {
        return tangoReward;
    }

    public String getBrandName() {
        return brandName;
    }

    public String getDescription() {
        return description;
    }

    private boolean milestone;
    private String category;

    /** A milestone reward is claimed on its milestone screen. */
    public boolean isMilestone() {
        return milestone;
    }

    public String getCategory() {
        return category;
    }

    private String claimedDate;
    /**
     * A plain int, so it reads 0 when never filled in.
     */
    private int points;

    public String getClaimedDate() {
        return claimedDate;
    }

    public int getPoints() {
        return points;
    }
}
