package com.cybenex.interactions.approvalflow.model;

import com.cybenex.interactions.NewInteraction.models.InteractionDetailsModel;

/**
 * An item waiting for (or past) my approval: the content or survey it is (id, type, title,
 * description, links, as an interaction) with its label, date, image and, for a survey, the
 * submission to review.
 */
public class ApprovalModel extends InteractionDetailsModel {
    private String createdDate;
    private String imageUrl;
    private String surveyUrl;
    private int submissionId;

    public String getCreatedDate() {
        return createdDate;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getSurveyUrl() {
        return surveyUrl;
    }

    public int getSubmissionId() {
        return submissionId;
    }

    private String comment;

    /** The rejected list names the type the content type, the url the survey link and the submission the delivery. */
    public int getContentType() {
        return getType();
    }

    public String getSurveyLink() {
        return surveyUrl;
    }

    public int getDeliveryId() {
        return submissionId;
    }

    public String getComment() {
        return comment;
    }
}
