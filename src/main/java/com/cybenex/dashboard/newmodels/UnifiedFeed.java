package com.cybenex.dashboard.newmodels;

import com.cybenex.interactions.NewInteraction.models.InteractionDetailsModel;

public class UnifiedFeed {
    private InteractionDetailsModel survey;
    private InteractionDetailsModel surveyData;
    private InteractionDetailsModel surveyDetails;
    private int type;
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

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }
}
