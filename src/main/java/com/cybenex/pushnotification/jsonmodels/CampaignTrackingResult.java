package com.cybenex.pushnotification.jsonmodels;

public class CampaignTrackingResult {
}
