package com.cybenex.interactions.NewInteraction.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Map;

import com.cybenex.base.model.UserData;
import com.google.gson.Gson;
import com.cybenex.socialfeed.models.MediaData;

/**
 * A form (survey, quiz, poll or feedback) as GET forms/{id} describes it: what it is, the web
 * page that runs it when it has one, where it was opened from, and the reportee picker. It travels
 * between screens as "SURVEY_DATA_RESULT", parcelled as its JSON.
 */
public class InteractionDetailsModel implements Parcelable {

    private int id;
    private int type;
    private String title;
    private String description;
    private String url;
    private String webLink;
    private String origin;
    private String termId;
    private boolean isTestNotification;
    private Reportees reportees;
    private String resultKey;
    private String reference;
    private String infoMessage;
    private MediaData media;
    private UserData userData;
    private int selectedInteractionId;
    private int submissionCount;
    private int summaryCount;
    private int leaderboardCount;
    private boolean isBookmarked;
    private boolean bookmarkUpdating;
    private Boolean queryFlag;

    public InteractionDetailsModel() {
    }

    public static final Creator<InteractionDetailsModel> CREATOR = new Creator<InteractionDetailsModel>() {
        @Override
        public InteractionDetailsModel createFromParcel(Parcel in) {
            return new Gson().fromJson(in.readString(), InteractionDetailsModel.class);
        }

        @Override
        public InteractionDetailsModel[] newArray(int size) {
            return new InteractionDetailsModel[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(new Gson().toJson(this));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getWebLink() {
        return webLink;
    }

    public void setWebLink(String webLink) {
        this.webLink = webLink;
    }

    public String getOrigin() {
        return origin;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public String getTermId() {
        return termId;
    }

    public void setTermId(String termId) {
        this.termId = termId;
    }

    public boolean isTestNotification() {
        return isTestNotification;
    }

    public void setTestNotification(boolean isTestNotification) {
        this.isTestNotification = isTestNotification;
    }

    public Reportees getReportees() {
        return reportees;
    }

    public void setReportees(Reportees reportees) {
        this.reportees = reportees;
    }

    public String getResultKey() {
        return resultKey;
    }

    public void setResultKey(String resultKey) {
        this.resultKey = resultKey;
    }

    public String getReference() {
        return reference;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public String getInfoMessage() {
        return infoMessage;
    }

    public void setInfoMessage(String infoMessage) {
        this.infoMessage = infoMessage;
    }

    public MediaData getMedia() {
        return media;
    }

    public void setMedia(MediaData media) {
        this.media = media;
    }

    public UserData getUserData() {
        return userData;
    }

    public void setUserData(UserData userData) {
        this.userData = userData;
    }

    /** The person picked on the reportee screen: the survey is taken about them (its user). */
    public UserData getSelectedUser() {
        return userData;
    }

    public void setSelectedUser(UserData selectedUser) {
        this.userData = selectedUser;
    }

    public int getSelectedInteractionId() {
        return selectedInteractionId;
    }

    public void setSelectedInteractionId(int selectedInteractionId) {
        this.selectedInteractionId = selectedInteractionId;
    }

    public int getSubmissionCount() {
        return submissionCount;
    }

    public void setSubmissionCount(int submissionCount) {
        this.submissionCount = submissionCount;
    }

    public int getSummaryCount() {
        return summaryCount;
    }

    public void setSummaryCount(int summaryCount) {
        this.summaryCount = summaryCount;
    }

    public int getLeaderboardCount() {
        return leaderboardCount;
    }

    public void setLeaderboardCount(int leaderboardCount) {
        this.leaderboardCount = leaderboardCount;
    }

    public boolean isBookmarked() {
        return isBookmarked;
    }

    public void setBookmarked(boolean isBookmarked) {
        this.isBookmarked = isBookmarked;
    }

    public boolean isBookmarkUpdating() {
        return bookmarkUpdating;
    }

    public void setBookmarkUpdating(boolean bookmarkUpdating) {
        this.bookmarkUpdating = bookmarkUpdating;
    }

    public Boolean getQueryFlag() {
        return queryFlag;
    }

    public void setQueryFlag(Boolean queryFlag) {
        this.queryFlag = queryFlag;
    }

    /**
     * Whether the form first asks whom it is about.
     */
    public static class Reportees {

        private boolean isPickReportees;

        public boolean isPickReportees() {
            return isPickReportees;
        }
    }

    private LinkData linkData;
    private Map<String, String> sourceInfo;
    private ArrayList<AnswerSubmissionModel> responses;
    private String originTermId;
    private ArrayList<QuestionModel> questions;

    public LinkData getLinkData() {
        return linkData;
    }

    public Map<String, String> getSourceInfo() {
        return sourceInfo;
    }

    public void setSourceInfo(Map<String, String> sourceInfo) {
        this.sourceInfo = sourceInfo;
    }

    public ArrayList<AnswerSubmissionModel> getResponses() {
        return responses;
    }

    public void setResponses(ArrayList<AnswerSubmissionModel> responses) {
        this.responses = responses;
    }

    public String getOriginTermId() {
        return originTermId;
    }

    public ArrayList<QuestionModel> getQuestions() {
        return questions;
    }

    /** The deep link a survey was opened from, with its query parameters. */
    public static class LinkData {
        private Map<String, String> params;

        public Map<String, String> getParams() {
            return params;
        }
    }

    private SubmissionStatus submissionStatus;
    private DeepLinkLocation location;
    private VisibilitySettings visibilitySettings;

    public SubmissionStatus getSubmissionStatus() {
        return submissionStatus;
    }

    /** The survey's body, shown as HTML on the welcome screen. */
    public String getHtmlContent() {
        return getDescription();
    }

    public DeepLinkLocation getLocation() {
        return location;
    }

    public void setLocation(DeepLinkLocation location) {
        this.location = location;
    }

    /** The user a reportee survey is about. */
    public UserData getUser() {
        return getUserData();
    }

    public MediaData getImage() {
        return getMedia();
    }

    public VisibilitySettings getVisibilitySettings() {
        return visibilitySettings;
    }

    public int getInteractionId() {
        return getId();
    }

    public static class SubmissionStatus {
        private boolean submitted;

        public boolean isSubmitted() {
            return submitted;
        }
    }

    /** Where a deep link points: the survey's id or uuid and the link's query. */
    public static class DeepLinkLocation {
        private String id;
        private Map<String, String> type;

        public DeepLinkLocation(String id, Map<String, String> type) {
            this.id = id;
            this.type = type;
        }

        public String getId() {
            return id;
        }

        public Map<String, String> getType() {
            return type;
        }
    }

    public static class VisibilitySettings {
        private boolean hidden;

        public boolean isHidden() {
            return hidden;
        }
    }

    /** The url with one query parameter added; a null url stays null and a null value adds nothing. */
    public static String addQueryParameter(String url, String key, String value) {
        if (url == null || value == null) return url;
        return android.net.Uri.parse(url).buildUpon().appendQueryParameter(key, value).build().toString();
    }

    private SubmissionModel surveySubmission;

    /** The submission an approver opens with the survey. */
    public SubmissionModel getSurveySubmission() {
        return surveySubmission;
    }

    public SubmissionModel getSubmission() {
        return surveySubmission;
    }

    private String label;
    private String pollLink;
    private String assessmentLink;
    private String quizLink;
    private Settings settings;

    /** The bookmark flag, as the lists name it. */
    public boolean getBookmark() {
        return isBookmarked();
    }

    public void setBookmark(boolean bookmark) {
        setBookmarked(bookmark);
    }

    public String getLabel() {
        return label;
    }

    public String getPollLink() {
        return pollLink;
    }

    public String getAssessmentLink() {
        return assessmentLink;
    }

    public String getQuizLink() {
        return quizLink;
    }

    /** The link a share hands on: the item's url (AppHelper.shareItem reads getUrl). */
    public String getShareLink() {
        return url;
    }

    public void setShareLink(String shareLink) {
        this.url = shareLink;
    }

    public Settings getSettings() {
        return settings;
    }

    /** How the survey's submissions are shown: in tabs (all and mine) or only mine. */
    public static class Settings {
        private boolean submissionTabs;

        public boolean hasSubmissionTabs() {
            return submissionTabs;
        }

        private boolean detailEnabled;

        /** Whether the survey has a details page to open from the list. */
        public boolean isDetailEnabled() {
            return detailEnabled;
        }
    }

    private transient Submission featuredSubmission;

    /** The user's own answer, when the survey is opened from a featured card. */
    public void setSubmission(Submission submission) {
        this.featuredSubmission = submission;
    }

    public Submission getFeaturedSubmission() {
        return featuredSubmission;
    }

    /** No view binds the model itself: the screens read it when they open, so there is no one to tell. */
    public void notifyChanged() {
    }
}
