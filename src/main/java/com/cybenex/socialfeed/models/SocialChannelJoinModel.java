package com.cybenex.socialfeed.models;

public class SocialChannelJoinModel {
}
