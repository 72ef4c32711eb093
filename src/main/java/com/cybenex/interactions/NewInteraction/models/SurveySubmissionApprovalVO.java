package com.cybenex.interactions.NewInteraction.models;

import com.cybenex.base.model.UserData;

/** The approval of a submission: whether it is active, its status (0 pending, 1 approved, 2 rejected) and who decided. */
public class SurveySubmissionApprovalVO {
    private Integer status = 0;
    private Boolean active;
    private UserData approver;

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Boolean isActive() {
        return active;
    }

    public UserData getApprover() {
        return approver;
    }
}
