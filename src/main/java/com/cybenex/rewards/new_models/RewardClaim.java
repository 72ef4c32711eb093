package com.cybenex.rewards.new_models;

public class RewardClaim {
}
