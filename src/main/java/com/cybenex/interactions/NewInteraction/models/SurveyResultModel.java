/*
 * Holds what comes back after a survey is submitted: a message, the survey id, points and reward,
 * graded questions and flags for which result sections to show. It reaches SurveyResultActivity as
 * the "submission_result" intent extra, parcelled as one Gson JSON string. That screen walks
 * resultData's questions and reads each one's correct flag.
 */
package com.cybenex.interactions.NewInteraction.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.cybenex.rewards.new_models.RewardClaim;
import com.google.gson.Gson;

import java.util.ArrayList;

public class SurveyResultModel implements Parcelable {
    private String message;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    private int surveyId;
    /**
     * Any of these nested objects is null when the JSON omits it. For that reason
     * SurveyResultActivity checks resultData and its question list before looping.
     */
    private Outcome outcome;
    private ResultData resultData;
    private Sections sections;

    public int getSurveyId() {
        return surveyId;
    }

    public Outcome getOutcome() {
        return outcome;
    }

    public ResultData getResultData() {
        return resultData;
    }

    public Sections getSections() {
        return sections;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the nested outcome, result data and sections inside the same JSON string. They
        // come back only as far as Gson can rebuild them.
        dest.writeString(new Gson().toJson(this));
    }

    public static final Creator<SurveyResultModel> CREATOR = new Creator<SurveyResultModel>() {
        @Override
        public SurveyResultModel createFromParcel(Parcel source) {
            return new Gson().fromJson(source.readString(), SurveyResultModel.class);
        }

        @Override
        public SurveyResultModel[] newArray(int size) {
            return new SurveyResultModel[size];
        }
    };

    /** Points and reward the submission earned. */
    public static class Outcome {
        private int points;
        private RewardClaim rewardClaim;

        public int getPoints() {
            return points;
        }

        public RewardClaim getRewardClaim() {
            return rewardClaim;
        }
    }

    /** The graded questions of a quiz. */
    public static class ResultData {
        private ArrayList<QuestionModel> questions;

        public ArrayList<QuestionModel> getQuestions() {
            return questions;
        }
    }

    /** Which result sections the thank-you screen shows. */
    public static class Sections {
        /**
         * Declared as Object, so Gson fills the entries with its generic maps, lists, strings,
         * Double numbers and booleans. A reader must cast each entry itself.
         */
        private ArrayList<Object> items;
        /**
         * Each visibility flag is false when the JSON leaves it out, so a missing flag hides its
         * section.
         */
        private boolean leaderboardVisible;
        private boolean submissionVisible;
        private boolean summaryVisible;

        public ArrayList<Object> getItems() {
            return items;
        }

        public boolean isLeaderboardVisible() {
            return leaderboardVisible;
        }

        public boolean isSubmissionVisible() {
            return submissionVisible;
        }

        public boolean isSummaryVisible() {
            return summaryVisible;
        }
    }
}
