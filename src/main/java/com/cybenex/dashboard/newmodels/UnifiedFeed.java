package com.cybenex.dashboard.newmodels;

import android.content.Context;

import com.cybenex.content.new_models.Content;
import com.cybenex.interactions.NewInteraction.models.InteractionDetailsModel;
import com.cybenex.socialfeed.models.socialfeeddetails.SocialFeedDataModel;

public class UnifiedFeed {
    private InteractionDetailsModel survey;
    private InteractionDetailsModel surveyData;
    private InteractionDetailsModel surveyDetails;
    private String type;
    private int viewType;

    public InteractionDetailsModel getSurvey() {
        return survey;
    }

    public void setSurvey(InteractionDetailsModel survey) {
        this.survey = survey;
    }

    public InteractionDetailsModel getSurveyData() {
        return surveyData;
    }

    public void setSurveyData(InteractionDetailsModel surveyData) {
        this.surveyData = surveyData;
    }

    public InteractionDetailsModel getSurveyDetails() {
        return surveyDetails;
    }

    public void setSurveyDetails(InteractionDetailsModel surveyDetails) {
        this.surveyDetails = surveyDetails;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    /** The row as the server sends it: its data, read by type into the fields below (which the home tab's cache keeps). */
    private Object data;
    private Content content;
    private SocialFeedDataModel socialFeed;

    public Object getData() {
        return data;
    }

    public Content getContent() {
        return content;
    }

    /** The content, ready to show in the given screen. */
    public void setContent(Content content, Context activity) {
        this.content = content;
    }

    public SocialFeedDataModel getSocialFeed() {
        return socialFeed;
    }

    /** The social post, ready to show in the given screen. */
    public void setSocialFeed(Context activity, SocialFeedDataModel socialFeed) {
        this.socialFeed = socialFeed;
    }
}
