/*
 * Holds one stored survey submission: its id, submitter, submitted date, review badge, approval
 * and the questions with their answers. Like the other models, it parcels itself as a single Gson
 * JSON string. The nested Review, approval and question list therefore travel inside that one
 * string with no extra parcel code.
 */
package com.cybenex.interactions.NewInteraction.models;

import com.cybenex.base.model.UserData;

import java.util.ArrayList;

public class SubmissionModel implements android.os.Parcelable {
    /**
     * Kept apart from review, so a submission can carry both an approval record and a review
     * badge, each with its own status.
     */
    private SurveySubmissionApprovalVO approval;

    public SurveySubmissionApprovalVO getApproval() {
        return approval;
    }

    public void setApproval(SurveySubmissionApprovalVO approval) {
        this.approval = approval;
    }

    private int id;
    private UserData user;
    /**
     * Kept as the raw string from the JSON; nothing here parses it into a date.
     */
    private String submittedDate;
    private Review review;
    private ArrayList<QuestionModel> questions;

    public int getId() {
        return id;
    }

    public UserData getUser() {
        return user;
    }

    public String getSubmittedDate() {
        return submittedDate;
    }

    public Review getReview() {
        return review;
    }

    public ArrayList<QuestionModel> getQuestions() {
        return questions;
    }

    /** The review badge of a submission: its id and status (0 pending, 1 approved, 2 rejected). */
    public static class Review {
        /**
         * Both are Integers, so they are null when the JSON lacks them. Comparing getStatus() to
         * an int while it is null throws a NullPointerException on unboxing.
         */
        private Integer id;
        private Integer status;

        public Integer getId() {
            return id;
        }

        public Integer getStatus() {
            return status;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(android.os.Parcel dest, int flags) {
        dest.writeString(new com.google.gson.Gson().toJson(this));
    }

    public static final Creator<SubmissionModel> CREATOR = new Creator<SubmissionModel>() {
        @Override
        public SubmissionModel createFromParcel(android.os.Parcel source) {
            return new com.google.gson.Gson().fromJson(source.readString(), SubmissionModel.class);
        }

        @Override
        public SubmissionModel[] newArray(int size) {
            return new SubmissionModel[size];
        }
    };
}
