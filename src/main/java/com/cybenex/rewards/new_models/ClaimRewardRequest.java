/*
 * Body of a reward claim: the reward id, a quantity and a delivery address. Only the quantity has
 * a getter; the other two are write-only here.
 */
package com.cybenex.rewards.new_models;

public class ClaimRewardRequest {
    private int quantity;

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    private int rewardId;
    private com.cybenex.settings.models.AddressModel address;

    public void setRewardId(int rewardId) {
        this.rewardId = rewardId;
    }

    public void setAddress(com.cybenex.settings.models.AddressModel address) {
        this.address = address;
    }
}
