package com.cybenex.interactions.NewInteraction.models;

import java.util.ArrayList;
import java.util.List;

/**
 * The answer to one question as it is submitted. The picked local files stay on the device
 * (transient); their first path is uploaded and its url sent instead.
 */
public class AnswerSubmissionModel {
    private int questionId;
    private Integer referenceId;
    private String answerText;
    private String comment;
    private String value;
    private List<String> values;
    private List<Integer> answerIds;
    private List<Integer> optionIds;
    private List<Integer> userIds;
    private List<Integer> departmentIds;
    private List<Integer> locationIds;
    private List<Integer> selectedItems;
    private Integer selectedOption;
    private Integer rating;
    private String mediaUrl;
    private Integer mediaCount;
    private transient String mediaPath;
    private transient ArrayList<?> photoVideoFiles;
    private transient ArrayList<?> audioFiles;
    private transient ArrayList<?> docFiles;
    private transient ArrayList<?> mediaFiles;

    public int getQuestionId() {
        return questionId;
    }

    public void setQuestionId(int questionId) {
        this.questionId = questionId;
    }

    public Integer getReferenceId() {
        return referenceId;
    }

    public void setReferenceId(Integer referenceId) {
        this.referenceId = referenceId;
    }

    public String getAnswerText() {
        return answerText;
    }

    public void setAnswerText(String answerText) {
        this.answerText = answerText;
    }

    public String getTextAnswer() {
        return answerText;
    }

    public void setTextAnswer(String textAnswer) {
        setAnswerText(textAnswer);
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public List<String> getValues() {
        return values;
    }

    public List<Integer> getAnswerIds() {
        return answerIds;
    }

    public void setAnswerIds(List<Integer> answerIds) {
        this.answerIds = answerIds;
    }

    public List<Integer> getOptionIds() {
        return optionIds;
    }

    public void setOptionIds(List<Integer> optionIds) {
        this.optionIds = optionIds;
    }

    /** The picks of a MULTIPLE_CHOICE question, which is the pick-location kind: its location ids. */
    public List<Integer> getSelectedIds() {
        return locationIds;
    }

    /** The picks of a SINGLE_CHOICE question, which is the pick-user kind: its user ids. */
    public List<Integer> getChoiceIds() {
        return userIds;
    }

    public List<Integer> getUserIds() {
        return userIds;
    }

    public void setUserIds(List<Integer> userIds) {
        this.userIds = userIds;
    }

    public List<Integer> getDepartmentIds() {
        return departmentIds;
    }

    public void setDepartmentIds(List<Integer> departmentIds) {
        this.departmentIds = departmentIds;
    }

    public List<Integer> getLocationIds() {
        return locationIds;
    }

    public void setLocationIds(List<Integer> locationIds) {
        this.locationIds = locationIds;
    }

    public void setSelectedItems(List<Integer> selectedItems) {
        this.selectedItems = selectedItems;
    }

    public void setSelectedOption(Integer selectedOption) {
        this.selectedOption = selectedOption;
    }

    public void setRating(Integer rating) {
        this.rating = rating;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    /** An uploaded file's url: the answer's media now counts one file on the server. */
    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
        if (mediaUrl != null) mediaCount = 1;
    }

    /** The signature page's name for the drawn signature's local file: uploaded like a photo, not sent. */
    public void setSignatureUrl(String signatureUrl) {
        setMediaPath(signatureUrl);
    }

    public Integer getMediaCount() {
        return mediaCount;
    }

    public String getMediaPath() {
        return mediaPath;
    }

    /** A local file to upload: none of the answer's media is on the server yet (count 0). */
    public void setMediaPath(String mediaPath) {
        this.mediaPath = mediaPath;
        if (mediaPath != null) mediaCount = 0;
    }

    public void setFilePath(String filePath) {
        setMediaPath(filePath);
    }

    public void setPhotoVideoFiles(ArrayList<?> photoVideoFiles) {
        this.photoVideoFiles = photoVideoFiles;
    }

    public void setAudioFiles(ArrayList<?> audioFiles) {
        this.audioFiles = audioFiles;
    }

    public void setDocFiles(ArrayList<?> docFiles) {
        this.docFiles = docFiles;
    }

    public void setMediaFiles(ArrayList<?> mediaFiles) {
        this.mediaFiles = mediaFiles;
    }
}
