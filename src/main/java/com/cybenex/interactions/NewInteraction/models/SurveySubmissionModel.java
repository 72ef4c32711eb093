/*
 * Carries the answers of one survey submission together with the language, the time taken and an
 * optional user id.
 */
package com.cybenex.interactions.NewInteraction.models;

public class SurveySubmissionModel {
    private String language;
    private long timeTaken;

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public long getTimeTaken() {
        return timeTaken;
    }

    public void setTimeTaken(long timeTaken) {
        this.timeTaken = timeTaken;
    }

    /**
     * An Integer, so it stays null unless setUserId is called, whereas timeTaken defaults to 0.
     */
    private Integer userId;
    private java.util.ArrayList<AnswerSubmissionModel> answers;

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public java.util.ArrayList<AnswerSubmissionModel> getAnswers() {
        return answers;
    }

    public void setAnswers(java.util.ArrayList<AnswerSubmissionModel> answers) {
        this.answers = answers;
    }
}
