package com.cybenex.base.model;

public class SocialChannelDataModel {
}
