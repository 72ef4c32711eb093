package com.cybenex.interactions.NewInteraction.models;

public class SubmissionModel {
    private SurveySubmissionApprovalVO approval;

    public SurveySubmissionApprovalVO getApproval() {
        return approval;
    }

    public void setApproval(SurveySubmissionApprovalVO approval) {
        this.approval = approval;
    }
}
