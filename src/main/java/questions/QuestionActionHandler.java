/*
 * Drives the display of one question and its two user actions, delegating all rendering to a
 * QuestionScreen. bindAll asks the screen to render each part of the question in a fixed order.
 * openFile resolves the question's file URL and opens it in a PDF viewer or a web view. showMedia
 * opens the question's image or video in a drag-to-dismiss viewer that starts from a given view.
 * The question, its list position and the screen are fixed at construction.
 */
package questions;

import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.cybenex.dragtodismiss.DragToDismissActivity;
import com.cybenex.dragtodismiss.MediaData;
import com.cybenex.interactions.NewInteraction.models.QuestionModel;
import com.cybenex.pdfviewpager.activities.PDFViewPagerActivity;
import com.cybenex.util.Utilities;

import java.util.ArrayList;

import app.helpers.AppHelper;
import app.helpers.StringIds;
import questionview.QuestionScreen;

public class QuestionActionHandler {

    private QuestionModel question;
    private int position;
    private QuestionScreen view;
    private String label = "";

    public QuestionActionHandler(QuestionScreen questionScreen, QuestionModel model, int position) {
        this.question = model;
        this.view = questionScreen;
        this.position = position;
    }

    public void bindAll() {
        view.showTitle(question);
        view.showDescription(question);
        view.showImage(question);
        view.showOptions(question);
        view.showAnswer(question);
        view.showFooter(question);

    }

    /**
     * The link comes from Utilities.getFileUrl, and the raw file URL is used if that throws. A
     * null or empty link only shows a url_not_found toast.
     */
    public void openFile() {

        String link = "";
        try {
            link = Utilities.getFileUrl(question.getFile().getUrl());
        } catch (Exception e) {
            e.printStackTrace();
            link = question.getFile().getUrl();
        }

        if (link == null || link.length() <= 0) {
            Toast.makeText(view.getCurrentActivity(), view.getCurrentActivity().getString(StringIds.url_not_found), Toast.LENGTH_SHORT).show();
        } else {

            if (!link.startsWith("http://") && !link.startsWith("https://")) {

                link = "http://" + link;
            }

            // title is a single space, not an empty string, so the ternary below passes " " to the
            // web view as well.
            boolean showPdfViewer = Utilities.checkToShowPdfViewer(link);
            String title = " ";

            if (showPdfViewer) {
                PDFViewPagerActivity.startWithoutTitle(view.getCurrentActivity(),
                        link, title, true, false);

            } else {
                AppHelper.openWebView(view.getCurrentActivity(), link, TextUtils.isEmpty(title) ? "" : title, true, false);
            }
        }
    }

    /**
     * This does nothing for a null question or one with neither image nor video. A single
     * MediaData is built, and when both media are present the video's url and title overwrite the
     * image's, so the video is shown. Any exception from the launch is logged rather than
     * rethrown.
     */
    public void showMedia(View anchorView) {
        if (question != null && (question.getImage() != null || question.getVideo() != null)) {
            try {
                ArrayList<MediaData> mediaList = new ArrayList<>();
                MediaData mediaData = new MediaData();
                if (question.hasImage()) {
                    mediaData.setUrl(question.getImage().getUrl());
                    mediaData.setTitle(question.getImage().getName());
                }

                if (question.hasVideo()) {
                    mediaData.setVideo(true);
                    mediaData.setUrl(question.getVideo().getUrl());
                    mediaData.setVideoUrl(question.getVideo().getVideoUrl());
                    mediaData.setTitle(question.getVideo().getTitle());
                }
                mediaList.add(mediaData);
                DragToDismissActivity.startWithSharedView(view.getCurrentActivity(), mediaList, question.getId(), position, anchorView);
            } catch (Exception e) {
                Utilities.Log(e);
            }
        }
    }
}
