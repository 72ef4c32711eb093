/*
 * Builds an upload question screen that collects photos, videos, audio, documents or other media
 * through an upload media view. The question's subtype picks which of the view's lists is read and
 * which submission field receives it, and the first file's path becomes the submission's file
 * path. Next stores a submission when there are files or a comment, and blocks a mandatory
 * question that has neither. Skip and view teardown both stop the view's audio player. Setup runs
 * from onCreateView, and the fragment registers itself as navigation listener so that position
 * changes reach the upload view.
 */
package departmentsearch;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.helpers.LayoutIds;
import com.cybenex.hemediapicker.album.AlbumFile;
import com.cybenex.hemediapicker.album.AudioFile;
import com.cybenex.hemediapicker.album.DocFile;
import com.cybenex.interactions.NewInteraction.customview.InteractionUploadMediaView;
import com.cybenex.interactions.NewInteraction.models.AnswerSubmissionModel;
import com.cybenex.util.Utilities;
import app.questions.QuestionType;
import theme.ThemeUtils;
import ui.support.DebouncedClickListener;

import java.util.ArrayList;

public class UploadQuestionFragment extends BaseQuestionFragment implements BaseQuestionFragment.NavigationListener {

    /**
     * Inflated in setupUploadView. It stays null if setup fails, and the position and audio
     * helpers check for that.
     */
    public InteractionUploadMediaView uploadView;

    /**
     * Each Next press clears this and sets it only when that press finds files. It decides
     * whether the submission is stored.
     */
    public ArrayList<Object> selectedMedia;

    private void setupUploadView() {
        try {

            LayoutInflater inflater = (LayoutInflater) getActivity().
                    getSystemService( Context.LAYOUT_INFLATER_SERVICE );

            // Position changes from the base fragment are forwarded to onPositionChanged, which
            // ignores them until uploadView exists.
            setNavigationListener(this::onPositionChanged);

            uploadView = (InteractionUploadMediaView)inflater.inflate(LayoutIds.fragment_question_upload, null);
            uploadView.setSubType(viewModel.getQuestion().getSubType());


            uploadView.initView();

            // When the primary colour is judged too close to the white button background, the
            // secondary colour styles the view instead.
            if (Utilities.isTooCloseToWhiteButtonBg(ThemeUtils.getPrimaryColor(getContext()))) {

            
                uploadView.setStylingToView(ThemeUtils.getSecondaryColor(getContext()));
            } else {
            
                uploadView.setStylingToView(ThemeUtils.getPrimaryColor(getContext()));
            }

            uploadView.setBaseFragment(this);

            questionContainer.addView(uploadView, 0);


            skipButton.setOnClickListener(new DebouncedClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (actionListener != null) {

                        // stop media
                        stopAudioPlayer();

                        // Both the upload view's audio player and the question's own audio are
                        // stopped before the skip is reported.
                        questionView.stopAudio();
                        actionListener.onQuestionSkipped();
                    }
                }
            }));


            nextButton.setOnClickListener(new DebouncedClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    AnswerSubmissionModel submissionModel = new AnswerSubmissionModel();
                    submissionModel.setQuestionId(viewModel.getQuestion().getQuestionId());
                    selectedMedia = null;

                    if (viewModel.getQuestion().isCommentEnabled()) {
                        if (!TextUtils.isEmpty(getCommentText())) {
                            submissionModel.setComment(getCommentText());
                        }
                    }

                    // PHOTO and VIDEO fill photoVideoFiles, AUDIO fills audioFiles and DOCUMENT
                    // fills docFiles. Any other subtype fills the generic mediaFiles, read from
                    // the same getMedia list as photos.
                    if (viewModel.getQuestion().getSubType() == QuestionType.PHOTO || viewModel.getQuestion().getSubType() == QuestionType.VIDEO) {
                        ArrayList<AlbumFile> media = uploadView.getMedia();
                        if (media != null && media.size() > 0) {
                            selectedMedia = new ArrayList<>(media);
                            submissionModel.setPhotoVideoFiles(media);

                            // Only the first file's path goes into filePath; the full list is set
                            // alongside it.
                            AlbumFile albumFile = media.get(0);
                            submissionModel.setFilePath(albumFile.getPath());
                        }

                    } else if (viewModel.getQuestion().getSubType() == QuestionType.AUDIO) {
                        ArrayList<AudioFile> media = uploadView.getAudio();
                        if (media != null && media.size() > 0) {
                            // A copy goes into selectedMedia, so later changes to the view's list
                            // do not change the count checked below.
                            selectedMedia = new ArrayList<>(media);
                            submissionModel.setAudioFiles(media);

                            AudioFile audioFile = media.get(0);
                            submissionModel.setFilePath(audioFile.getPath());
                        }

                    } else if (viewModel.getQuestion().getSubType() == QuestionType.DOCUMENT) {
                        ArrayList<DocFile> media = uploadView.getAttachment();

                        if (media != null && media.size() > 0) {
                            selectedMedia = new ArrayList<>(media);
                            submissionModel.setDocFiles(media);

                            DocFile docFile = media.get(0);
                            submissionModel.setFilePath(docFile.getPath());
                        }


                    } else {
                        ArrayList<AlbumFile> media = uploadView.getMedia();
                        if (media != null && media.size() > 0) {
                            selectedMedia = new ArrayList<>(media);
                            submissionModel.setMediaFiles(media);

                            AlbumFile albumFile = media.get(0);
                            submissionModel.setFilePath(albumFile.getPath());
                        }
                    }


                    // Files alone make the submission stored here. Without files, a comment keeps
                    // the submission; with neither, it becomes null. Example: a mandatory DOCUMENT
                    // question with no attachment and the comment "hi" keeps the comment-only
                    // submission and advances.
                    if (selectedMedia != null && selectedMedia.size() > 0) {
                        viewModel.getQuestion().setSubmission(submissionModel);
                    } else if (TextUtils.isEmpty(submissionModel.getComment())) {
                        submissionModel = null;
                    }


                    if (viewModel.getQuestion().isMandatory()) {

                        // A mandatory question with neither files nor a comment returns here
                        // before any audio is stopped, so playback continues under the alert.
                        if (submissionModel == null) { // prevent skipping mandatory questions
                            showMandatoryAlert();
                            return;
                        } else {
                            viewModel.getQuestion().setSubmission(submissionModel);
                        }

                    } else {
                        // An optional question always reaches setSubmission, which is passed null
                        // when there was nothing to submit.
                        viewModel.getQuestion().setSubmission(submissionModel);
                    }

                    // stop media
                    stopAudioPlayer();

                    questionView.stopAudio();

                    advanceQuestion();
                }
            }));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    
    public static UploadQuestionFragment newInstance(Bundle bundle) {
        UploadQuestionFragment fragment = new UploadQuestionFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onPositionChanged(int position) {
        // Reached through the navigation listener; positions that arrive before setup has finished
        // are dropped.
        if (uploadView != null) {
            uploadView.updatePosition(position);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Setup runs only after the base view exists. Any failure is printed and the base view is
        // still returned.
        View view = super.onCreateView(inflater, container, savedInstanceState);

        try {
            setupUploadView();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            // Stops the player when the view is torn down; errors are logged rather than thrown.
            if (uploadView != null && uploadView.getAudioPlayer() != null) {
                uploadView.getAudioPlayer().stop();
            }
        } catch (Exception e) {
            Utilities.Log(e);
        }
    }


    /**
     * The same stop as in onDestroyView, used by skip and next. A null view or player does
     * nothing, and exceptions are logged.
     */
    public final void stopAudioPlayer() {
        try {
            if (uploadView != null && uploadView.getAudioPlayer() != null) {
                uploadView.getAudioPlayer().stop();
            }
        } catch (Exception e) {
            Utilities.Log(e);
        }
    }
}
