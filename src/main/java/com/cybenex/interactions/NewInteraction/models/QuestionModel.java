/*
 * Holds one survey question as Gson fills it from the form's JSON: its kind, limits, attached
 * media, answer options and the answer the user gives. Most getters return their field directly,
 * but getQuestionId and getQuestionType return the same id and type as getId and getType.
 * setSubmission and setAnswerSubmission both route to setAnswer, so all three write the one answer
 * field. Parcelling goes through Gson in both directions. Any field Gson can serialise therefore
 * survives the trip between screens without changes to writeToParcel or CREATOR.
 */
package com.cybenex.interactions.NewInteraction.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * One question of a survey, as the form carries it, with the answer the user gives on its page.
 * It travels to its page in the fragment arguments as a Parcelable (written as its JSON).
 */
public class QuestionModel implements Parcelable {
    private int id;
    private int type;
    private int subType;
    private int mediaType;
    private String title;
    private String question;
    private boolean mandatory;
    private boolean commentEnabled;
    private boolean commentAllowed;
    private int minSelections;
    private int maxSelections;
    /**
     * An Integer rather than an int, so it stays null when the JSON omits it, while the int fields
     * below fall back to 0. Unboxing it while null throws a NullPointerException.
     */
    private Integer referenceId;
    private int pageIndex;
    /**
     * The only numeric field with a setter, so the number shown on a page can be assigned after
     * parsing rather than taken from the JSON.
     */
    private int questionNumber;
    private int minValue;
    private int maxValue;
    private String minText;
    private String maxText;
    private Media image;
    private Media video;
    private Media file;
    private ArrayList<AnswerModel> answers;
    /**
     * Starts out as whatever the JSON carries (null if absent) and is replaced by the page through
     * any of the three setters below.
     */
    private AnswerSubmissionModel answer;
    /**
     * The graded flag that SurveyResultActivity reads to mark each question right or wrong. It is
     * false when absent.
     */
    private boolean correct;

    public QuestionModel() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getQuestionId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getQuestionType() {
        return type;
    }

    public int getSubType() {
        return subType;
    }

    public int getMediaType() {
        return mediaType;
    }

    public String getTitle() {
        return title;
    }

    public String getQuestion() {
        return question;
    }

    public boolean isMandatory() {
        return mandatory;
    }

    public void setMandatory(boolean mandatory) {
        this.mandatory = mandatory;
    }

    public boolean isCommentEnabled() {
        return commentEnabled;
    }

    public boolean isCommentAllowed() {
        return commentAllowed;
    }

    public int getMinSelections() {
        return minSelections;
    }

    public int getMaxSelections() {
        return maxSelections;
    }

    public Integer getReferenceId() {
        return referenceId;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public int getQuestionNumber() {
        return questionNumber;
    }

    public void setQuestionNumber(int questionNumber) {
        this.questionNumber = questionNumber;
    }

    public int getMinValue() {
        return minValue;
    }

    public int getMaxValue() {
        return maxValue;
    }

    public String getMinText() {
        return minText;
    }

    public String getMaxText() {
        return maxText;
    }

    public Media getImage() {
        return image;
    }

    public Media getVideo() {
        return video;
    }

    public Media getFile() {
        return file;
    }

    /**
     * Counts only the generic url field. An image that carries just imageUrl or thumbnailUrl does
     * not count as an image here.
     */
    public boolean hasImage() {
        return image != null && image.getUrl() != null;
    }

    /**
     * Unlike hasImage, this accepts either url or videoUrl. A video with either one set counts,
     * for example one with only videoUrl.
     */
    public boolean hasVideo() {
        return video != null && (video.getUrl() != null || video.getVideoUrl() != null);
    }

    public ArrayList<AnswerModel> getAnswers() {
        return answers;
    }

    public void setAnswers(ArrayList<AnswerModel> answers) {
        this.answers = answers;
    }

    /** The answer given on this question's page; the pages store it under three names. */
    public AnswerSubmissionModel getAnswer() {
        return answer;
    }

    public void setAnswer(AnswerSubmissionModel answer) {
        this.answer = answer;
    }

    public void setSubmission(AnswerSubmissionModel answer) {
        setAnswer(answer);
    }

    public void setAnswerSubmission(AnswerSubmissionModel answer) {
        setAnswer(answer);
    }

    public boolean isCorrect() {
        return correct;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The whole object, including the answer options, media and given answer, is written as
        // one JSON string. CREATOR reads that single string back.
        dest.writeString(new Gson().toJson(this));
    }

    public static final Creator<QuestionModel> CREATOR = new Creator<QuestionModel>() {
        @Override
        public QuestionModel createFromParcel(Parcel source) {
            return new Gson().fromJson(source.readString(), QuestionModel.class);
        }

        @Override
        public QuestionModel[] newArray(int size) {
            return new QuestionModel[size];
        }
    };

    /** An image, video or file attached to a question or to a submitted answer. */
    public static class Media {
        /**
         * Only url and videoUrl feed hasImage and hasVideo, and name and title supply the labels
         * on the question view. The other url fields are there for readers elsewhere.
         */
        private String url;
        private String name;
        private String title;
        private String videoUrl;
        private String imageUrl;
        private String audioUrl;
        private String fileUrl;
        private String thumbnailUrl;

        public String getUrl() {
            return url;
        }

        public String getName() {
            return name;
        }

        public String getTitle() {
            return title;
        }

        public String getVideoUrl() {
            return videoUrl;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public String getAudioUrl() {
            return audioUrl;
        }

        public String getFileUrl() {
            return fileUrl;
        }

        public String getThumbnailUrl() {
            return thumbnailUrl;
        }
    }
}
