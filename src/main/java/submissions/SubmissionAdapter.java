/*
 * Binds a list of form submissions into a RecyclerView, where each non-null entry becomes a card
 * and each null entry becomes a loading row with a progress bar. A card shows the submitter's name
 * and avatar, the time since submission, a review-status badge, and one inflated row per question.
 * addLoadingItem and removeLoadingItem append or drop that trailing null on the shared list and
 * notify the adapter, which lets paging code show progress at the end of the list. For each
 * question, onBindViewHolder picks a layout from the question type and media type: an image, a
 * video thumbnail, an audio player, an attachment link, or text built from users, locations,
 * departments or getAnswerText. Taps go through openAttachment, playVideo, openFileUrl or the
 * profile opener, which start other screens from the held Activity. Exceptions are caught and
 * logged at several levels, so one bad question or submission leaves the rest bound.
 */
package submissions;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import app.helpers.AppHelper;
import com.cybenex.R;
import app.questions.QuestionType;
import jp.wasabeef.blurry.Blurry;
import com.cybenex.base.model.Department;
import com.cybenex.base.model.UserData;
import com.cybenex.common.activities.VideoPlayerActivity;
import com.cybenex.customview.ListAspectRatioImageViewWithFixedWidth;
import com.cybenex.customview.UserProfileImageView;
import com.cybenex.dragtodismiss.DragToDismissActivity;
import com.cybenex.dragtodismiss.MediaData;
import com.cybenex.hemediapicker.audioplayer.AudioPlayer;
import com.cybenex.interactions.NewInteraction.models.AnswerModel;
import com.cybenex.interactions.NewInteraction.models.QuestionModel;
import com.cybenex.interactions.NewInteraction.models.SubmissionModel;
import com.cybenex.location.new_models.Location;
import com.cybenex.pdfviewpager.activities.PDFViewPagerActivity;
import com.cybenex.preferences.NewPreferenceHelper;
import com.cybenex.util.Utilities;
import app.utils.ContentDateKeys;
import locale.LocaleHelper;
import androidx.core.content.ContextCompat;
import imaging.BitmapUtils;
import imaging.ImageLoader;
import com.bumptech.glide.request.target.CustomTarget;
import theme.ThemeUtils;
import com.bumptech.glide.request.transition.Transition;

import java.util.ArrayList;

import ui.support.DebouncedClickListener;

/**
 * The constructor stores the caller's list itself, so code elsewhere that adds or removes entries
 * in that list must follow with the matching notify call, as the loading-item methods here do.
 */
public class SubmissionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * A null entry is the loading placeholder; getItemViewType, addLoadingItem and
     * removeLoadingItem all rely on this.
     */
    private ArrayList<SubmissionModel> submissions;
    /**
     * Used for inflating rows, reading strings and drawables, and as the context for every screen
     * these rows open.
     */
    private Activity activity;

    public SubmissionAdapter(Activity activity, ArrayList<SubmissionModel> submissions) {
        this.activity = activity;
        this.submissions = submissions;
    }

    @Override
    public long getItemId(int index) {
        // The id is the adapter position, so it changes whenever entries are inserted or removed
        // ahead of a row and does not identify a submission.
        return index;
    }


    // 2 = loading placeholder (null item), 1 = submission row
    @Override
    public int getItemViewType(int position) {
        if (submissions.get(position) == null)
            return 2;
        return 1;
    }

    @Override
    public int getItemCount() {
        return submissions.size();
    }

    /**
     * Only delegates to RecyclerView.Adapter and adds no behaviour of its own.
     */
    @Override
    public void setHasStableIds(boolean hasStableIds) {
        super.setHasStableIds(hasStableIds);
    }

    /**
     * Type 2 inflates the progress row and any other type inflates the submission card. If
     * inflation throws, the exception is printed and null is returned, which is why
     * onBindViewHolder checks for a null holder first.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        try {
            if (viewType == 2) {
                // Passing the parent with attachToRoot false gives the row its layout params while
                // leaving the attaching to RecyclerView.
                View view = inflater.inflate(R.layout.progress_item, parent, false);
                return new ProgressViewHolder(view);
            }
            View view = inflater.inflate(R.layout.he_individual_submission_row, parent, false);
            return new SubmissionViewHolder(view);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Fills a recycled card from the submission at this position. Every field is reset or
     * overwritten, because the holder may still show another submission's data. Question rows are
     * rebuilt from scratch on every bind rather than reused.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holderRecycler, int position) {
        // Guards against the null holder that onCreateViewHolder returns when inflation fails.
        if (holderRecycler == null)
            return;
        try {
            // The type stored on the holder decides the cast, so a progress holder is never cast
            // to SubmissionViewHolder.
            if (holderRecycler.getItemViewType() != 2) {
                SubmissionViewHolder holder = (SubmissionViewHolder) holderRecycler;
                SubmissionModel model = submissions.get(position);
                try {
                    // The elapsed-time text is appended straight after the "submitted" string, so
                    // any spacing between them has to come from those strings.
                    String time = ContentDateKeys.getTimeElapsed(NewPreferenceHelper.instance, model.getSubmittedDate());
                    holder.timeElapsed.setText(activity.getString(R.string.submitted) + time);
                    holder.timeElapsed.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                    // On failure only the text is cleared; the view keeps whatever visibility it
                    // had from an earlier bind.
                    holder.timeElapsed.setText("");
                }
                // Hidden first, so the badge shows only when the review, its id and its status are
                // all non-null and the status is 0, 1 or 2.
                holder.status.setVisibility(View.GONE);
                if (model.getReview() != null) {
                    if (model.getReview().getId() != null) {
                        if (model.getReview().getStatus() != null) {
                            // Status 0 shows the pending badge, 2 the rejected badge and 1 the
                            // approved badge, each with its own background drawable.
                            if (model.getReview().getStatus() == 0) {
                                holder.status.setVisibility(View.VISIBLE);
                                holder.status.setText(activity.getResources().getString(R.string.pending));
                                holder.status.setBackground(activity.getResources().getDrawable(R.drawable.bluecurved));
                            } else if (model.getReview().getStatus() == 2) {
                                holder.status.setVisibility(View.VISIBLE);
                                holder.status.setText(activity.getResources().getString(R.string.rejected));
                                holder.status.setBackground(activity.getResources().getDrawable(R.drawable.yellowcurved));
                            } else if (model.getReview().getStatus() == 1) {
                                holder.status.setVisibility(View.VISIBLE);
                                holder.status.setText(activity.getResources().getString(R.string.approved));
                                holder.status.setBackground(activity.getResources().getDrawable(R.drawable.new_points_drawable));
                            } else {
                                // Any other status value leaves the badge hidden.
                                holder.status.setVisibility(View.GONE);
                            }
                        }
                    }
                }

                // Name and avatar are cleared before filling, so a submission with no user, or
                // with a null first name, shows blank instead of a recycled name.
                holder.username.setText("");
                holder.userImage.setUserImage("", null);
                if (model.getUser() != null) {
                    // With both names present they are used for the text and for the avatar's
                    // fallback name.
                    if (model.getUser().getFirstName() != null && model.getUser().getLastName() != null) {
                        holder.username.setText(Utilities.getUserName(model.getUser().getFirstName(), model.getUser().getLastName()));
                        String avatarUrl = model.getUser().getProfileImage();
                        holder.userImage.setUserImage(Utilities.getName(model.getUser().getFirstName(), model.getUser().getLastName()), avatarUrl);
                    }
                    else if (model.getUser().getFirstName() != null) {
                        // With only a first name, the text uses an empty last name, while the
                        // avatar call still passes getLastName(), which is null on this path.
                        holder.username.setText(Utilities.getUserName(model.getUser().getFirstName(), ""));
                        String avatarUrl = model.getUser().getProfileImage();
                        holder.userImage.setUserImage(Utilities.getName(model.getUser().getFirstName(), model.getUser().getLastName()), avatarUrl);
                    }
                }

                // A null or empty question list goes to the else branch below, which only clears
                // the container.
                if (model.getQuestions() != null && model.getQuestions().size() > 0) {
                    // Old rows are removed before adding new ones, because the container is reused
                    // across binds.
                    holder.questionsContainer.removeAllViews();

                    for (int i = 0; i < model.getQuestions().size(); i++) {
                        // Inflated with no parent, so layout attributes on the row's root are not
                        // applied; addView below gives it the container's default params.
                        View itemView = LayoutInflater.from(activity).inflate(R.layout.component_question_answers, null, false);
                        ProgressBar progressBar = itemView.findViewById(R.id.pbLoader);
                        progressBar.getIndeterminateDrawable().setColorFilter(0xFFCC0000, android.graphics.PorterDuff.Mode.MULTIPLY);
                        TextView tvQuestion = itemView.findViewById(R.id.tvQuestion);
                        View viewSeperator = itemView.findViewById(R.id.viewSeperator);
                        TextView tvQuestionHint = itemView.findViewById(R.id.tvQuestionHint);
                        TextView tvAnswers = itemView.findViewById(R.id.tvAnswers);
                        RelativeLayout rlQuestionMedia = itemView.findViewById(R.id.rlQuestionMedia);
                        LinearLayout llComment = itemView.findViewById(R.id.llComment);
                        TextView tvCommentLabel = itemView.findViewById(R.id.tvCommentLabel);
                        TextView tvComment = itemView.findViewById(R.id.tvComment);
                        final ListAspectRatioImageViewWithFixedWidth ivQueImage = itemView.findViewById(R.id.ivQueImage);

                        ImageView ivExpand = itemView.findViewById(R.id.ivExpand);
                        ivExpand.setVisibility(View.GONE);
                        ImageView playButton = itemView.findViewById(R.id.playButton);
                        try {
                            AudioPlayer audioPlayer = itemView.findViewById(R.id.audioPlayer);
                            LinearLayout llAttachment = itemView.findViewById(R.id.llAttachment);
                            ImageView ivAttachment = itemView.findViewById(R.id.ivAttachment);
                            TextView tvAttachment = itemView.findViewById(R.id.tvAttachment);
                            // Listeners and texts are cleared before this question's branch sets
                            // only the ones it needs.
                            llAttachment.setOnClickListener(null);
                            ivQueImage.setOnClickListener(null);
                            playButton.setOnClickListener(null);
                            tvAnswers.setText("");
                            tvComment.setText("");

                            // Each question is shown with a "Q. " prefix in front of its text.
                            tvQuestion.setText( "Q. "+model.getQuestions().get(i).getQuestion());
                            ArrayList<AnswerModel> answerList = model.getQuestions().get(i).getAnswers();

                            // Only the first answer's comment is shown; comments on later answers
                            // are ignored.
                            if (answerList != null && answerList.size() > 0) {
                                if (answerList.get(0) != null) {
                                    if (!TextUtils.isEmpty(answerList.get(0).getComment())) {
                                        llComment.setVisibility(View.VISIBLE);
                                        // Adds a colon to the label's current text; this runs once
                                        // per row, and each row is freshly inflated.
                                        tvCommentLabel.setText(tvCommentLabel.getText() + ":");
                                        tvComment.setText(answerList.get(0).getComment());
                                    } else {
                                        llComment.setVisibility(View.GONE);
                                    }
                                } else {
                                    llComment.setVisibility(View.GONE);
                                }
                            } else {
                                llComment.setVisibility(View.GONE);
                            }

                            // Every media branch reads getAnswers().get(0).getMedia(). A question
                            // with no answers or no media throws, and the catch below then skips
                            // that question alone: it is not added and later ones still are.
                            if (model.getQuestions().get(i).getType() == QuestionType.PHOTO || (model.getQuestions().get(i).getType() == QuestionType.MEDIA && model.getQuestions().get(i).getMediaType() == QuestionType.IMAGE)) {
                                //picture view
                                tvAnswers.setVisibility(View.GONE);
                                // Photo questions, and media questions whose media type is image,
                                // show the image area and hide the play button, audio player and
                                // attachment row.
                                rlQuestionMedia.setVisibility(View.VISIBLE);
                                ivQueImage.setVisibility(View.VISIBLE);
                                ivExpand.setVisibility(View.GONE);
                                playButton.setVisibility(View.GONE);
                                audioPlayer.setVisibility(View.GONE);
                                llAttachment.setVisibility(View.GONE);
                                // Captured here so the click listener opens the same URL that the
                                // loader fetches below.
                                final String url = model.getQuestions().get(i).getAnswers().get(0).getMedia().getImageUrl();
                                // The Glide target's callbacks show the progress bar when loading
                                // starts and hide it when a bitmap arrives or the load fails.
                                CustomTarget target = new CustomTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                        // When a bitmap arrives, it is shown at once and the
                                        // progress bar is hidden. Blurry then blurs a processed
                                        // copy in the background and swaps the blurred result into
                                        // the same view.
                                        if (resource != null) {
                                            try {
                                                ivQueImage.setImageBitmap(resource);
                                                progressBar.setVisibility(View.GONE);
                                                // Blurry is configured with a radius of 10 and a
                                                // sampling of 8; the context comes from the item
                                                // view, not the Activity.
                                                Blurry.with(holderRecycler.itemView.getContext()).async().radius(10).sampling(8).from(BitmapUtils.process(resource)).into(ivQueImage);
                                            } catch (Exception ex) {
                                                Utilities.Log(ex);
                                            }
                                        }
                                    }

                                    // Left empty, so a cleared load leaves whatever bitmap the
                                    // view last showed.
                                    @Override
                                    public void onLoadCleared(Drawable placeholder) {
                                    }

                                    @Override
                                    public void onLoadStarted(Drawable placeholder) {
                                        super.onLoadStarted(placeholder);
                                        progressBar.setVisibility(View.VISIBLE);
                                    }

                                    @Override
                                    public void onLoadFailed(Drawable placeholder) {
                                        super.onLoadFailed(placeholder);
                                        progressBar.setVisibility(View.GONE);
                                    }
                                };
                                // The fetched image is delivered to the target above instead of
                                // straight into the view, so the blur step can run on it.
                                ImageLoader.getInstance().load(holderRecycler.itemView.getContext(), model.getQuestions().get(i).getAnswers().get(0).getMedia().getImageUrl(), target);
                                // Tapping the image opens it through openAttachment, using the URL
                                // captured above.
                                ivQueImage.setOnClickListener(new DebouncedClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        try {
                                            openAttachment(url, ivQueImage);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }));

                            } else if (model.getQuestions().get(i).getType() == QuestionType.MEDIA && model.getQuestions().get(i).getMediaType() == QuestionType.VIDEO) {
                                // Video questions reuse the image view for a thumbnail and show
                                // the play button over it.
                                tvAnswers.setVisibility(View.GONE);
                                //video view
                                rlQuestionMedia.setVisibility(View.VISIBLE);
                                ivQueImage.setVisibility(View.VISIBLE);
                                playButton.setVisibility(View.VISIBLE);
                                ivExpand.setVisibility(View.GONE);
                                audioPlayer.setVisibility(View.GONE);
                                llAttachment.setVisibility(View.GONE);

                                CustomTarget target = new CustomTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                        if (resource != null) {
                                            // Unlike the photo branch, the processed bitmap is
                                            // shown directly, with no blur.
                                            ivQueImage.setImageBitmap(BitmapUtils.process(resource));
                                            progressBar.setVisibility(View.GONE);
                                        }
                                    }

                                    @Override
                                    public void onLoadCleared(Drawable placeholder) {
                                    }

                                    @Override
                                    public void onLoadStarted(Drawable placeholder) {
                                        super.onLoadStarted(placeholder);
                                        progressBar.setVisibility(View.VISIBLE);
                                    }

                                    @Override
                                    public void onLoadFailed(Drawable placeholder) {
                                        super.onLoadFailed(placeholder);
                                        progressBar.setVisibility(View.GONE);
                                    }
                                };
                                // The thumbnail URL is loaded when it is non-empty; otherwise the
                                // video URL itself is handed to the image loader.
                                ImageLoader.getInstance().load(holderRecycler.itemView.getContext(), !TextUtils.isEmpty(model.getQuestions().get(i).getAnswers().get(0).getMedia().getThumbnailUrl()) ? model.getQuestions().get(i).getAnswers().get(0).getMedia().getThumbnailUrl() : model.getQuestions().get(i).getAnswers().get(0).getMedia().getVideoUrl(), target);
                                // Both the thumbnail and the play button launch playback of this
                                // video URL.
                                final String url = model.getQuestions().get(i).getAnswers().get(0).getMedia().getVideoUrl();
                                ivQueImage.setOnClickListener(new DebouncedClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        try {
                                            playVideo(url);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }));

                                playButton.setOnClickListener(new DebouncedClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        try {
                                            playVideo(url);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }));
                            } else if (model.getQuestions().get(i).getType() == QuestionType.MEDIA && model.getQuestions().get(i).getMediaType() == QuestionType.AUDIO) {
                                //audio view
                                tvAnswers.setVisibility(View.GONE);
                                // Audio questions hide the image area and the text, and configure
                                // only the audio player.
                                rlQuestionMedia.setVisibility(View.GONE);
                                ivQueImage.setVisibility(View.GONE);
                                playButton.setVisibility(View.GONE);
                                ivExpand.setVisibility(View.GONE);
                                audioPlayer.setVisibility(View.VISIBLE);
                                llAttachment.setVisibility(View.GONE);
                                // The same audio URL is passed to both setters, and the player is
                                // told to show its audio dialog.
                                audioPlayer.setUrl(model.getQuestions().get(i).getAnswers().get(0).getMedia().getAudioUrl());
                                audioPlayer.setAudioUrl(model.getQuestions().get(i).getAnswers().get(0).getMedia().getAudioUrl());
                                audioPlayer.setShowAudioDialog(true);
                            } else if (model.getQuestions().get(i).getType() == QuestionType.MEDIA && model.getQuestions().get(i).getMediaType() == QuestionType.ATTACHMENT) {
                                //attachment view
                                tvAnswers.setVisibility(View.GONE);
                                // Attachment questions show a row with a type icon, and a tap
                                // opens the file through openFileUrl.
                                rlQuestionMedia.setVisibility(View.GONE);
                                ivQueImage.setVisibility(View.GONE);
                                playButton.setVisibility(View.GONE);
                                ivExpand.setVisibility(View.GONE);
                                audioPlayer.setVisibility(View.GONE);
                                llAttachment.setVisibility(View.VISIBLE);
                                // The default document icon stays if resolving the URL or its
                                // extension throws; in that case no click listener is set either.
                                Drawable attachmentIcon = ContextCompat.getDrawable(activity, R.drawable.ic_doc);
                                try {
                                    // The normalised URL is captured for the click handler, and
                                    // the extension is read from the same normalised form.
                                    final String url = Utilities.getFileUrl(model.getQuestions().get(i).getAnswers().get(0).getMedia().getFileUrl());
                                    String extension = Utilities.getFileExtension(Utilities.getFileUrl(model.getQuestions().get(i).getAnswers().get(0).getMedia().getFileUrl()));
                                    // The extension picks the icon: pdf gets the PDF icon, png,
                                    // jpg and jpeg get the image icon, and anything else keeps the
                                    // document icon.
                                    if (extension.equalsIgnoreCase("pdf")) {
                                        attachmentIcon = ContextCompat.getDrawable(activity, R.drawable.ic_pdf);
                                    } else if (extension.equalsIgnoreCase("png") || extension.equalsIgnoreCase("jpg") || extension.equalsIgnoreCase("jpeg")) {
                                        attachmentIcon = ContextCompat.getDrawable(activity, R.drawable.ic_image);
                                    } else {
                                        attachmentIcon = ContextCompat.getDrawable(activity, R.drawable.ic_doc);
                                    }

                                    // openFileUrl normalises the URL again and decides on the
                                    // viewer at tap time.
                                    llAttachment.setOnClickListener(new DebouncedClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            openFileUrl(url, llAttachment);
                                        }
                                    }));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // Runs after the inner try, so an icon is set even when URL
                                // handling failed.
                                ivAttachment.setImageDrawable(attachmentIcon);

                            } else if (model.getQuestions().get(i).getType() == QuestionType.USER) {
                                // User questions list the users in the first answer as numbered
                                // lines in the answer text.
                                rlQuestionMedia.setVisibility(View.GONE);
                                ivQueImage.setVisibility(View.GONE);
                                playButton.setVisibility(View.GONE);
                                ivExpand.setVisibility(View.GONE);
                                audioPlayer.setVisibility(View.GONE);
                                llAttachment.setVisibility(View.GONE);
                                tvAnswers.setVisibility(View.VISIBLE);
                                // Each part of this check guards the next call, so a missing
                                // answer or an empty user list leaves the text empty instead of
                                // throwing.
                                if (answerList != null && answerList.size() > 0 && answerList.get(0) != null && answerList.get(0).getUsers() != null && answerList.get(0).getUsers().size() > 0) {
                                    ArrayList<UserData> userList = answerList.get(0).getUsers();
                                    // Every name but the last gets a trailing newline, so two
                                    // users give "1. <name>\n2. <name>" with no blank line at the
                                    // end.
                                    for (int k = 0; k < userList.size(); k++) {
                                        if (k == userList.size() - 1)
                                            tvAnswers.append((k + 1) + ". " + Utilities.getUserName(userList.get(k).getFirstName(), userList.get(k).getLastName()));
                                        else
                                            tvAnswers.append((k + 1) + ". " + Utilities.getUserName(userList.get(k).getFirstName(), userList.get(k).getLastName()) + "\n");
                                    }
                                }
                            } else if (model.getQuestions().get(i).getType() == QuestionType.LOCATION) {
                                // Location questions list location names from the first answer,
                                // using the same numbered format.
                                rlQuestionMedia.setVisibility(View.GONE);
                                ivQueImage.setVisibility(View.GONE);
                                playButton.setVisibility(View.GONE);
                                ivExpand.setVisibility(View.GONE);
                                audioPlayer.setVisibility(View.GONE);
                                llAttachment.setVisibility(View.GONE);
                                tvAnswers.setVisibility(View.VISIBLE);
                                if (answerList != null && answerList.size() > 0 && answerList.get(0) != null && answerList.get(0).getLocations() != null && answerList.get(0).getLocations().size() > 0) {
                                    ArrayList<Location> locationList = answerList.get(0).getLocations();
                                    for (int k = 0; k < locationList.size(); k++) {
                                        if (k == locationList.size() - 1)
                                            tvAnswers.append((k + 1) + ". " + locationList.get(k).getName());
                                        else
                                            tvAnswers.append((k + 1) + ". " + locationList.get(k).getName() + "\n");
                                    }
                                }
                            } else if (model.getQuestions().get(i).getType() == QuestionType.DEPARTMENT) {
                                // Department questions list department names from the first
                                // answer, using the same numbered format.
                                rlQuestionMedia.setVisibility(View.GONE);
                                ivQueImage.setVisibility(View.GONE);
                                playButton.setVisibility(View.GONE);
                                ivExpand.setVisibility(View.GONE);
                                audioPlayer.setVisibility(View.GONE);
                                llAttachment.setVisibility(View.GONE);
                                tvAnswers.setVisibility(View.VISIBLE);
                                if (answerList != null && answerList.size() > 0 && answerList.get(0) != null && answerList.get(0).getDepartments() != null && answerList.get(0).getDepartments().size() > 0) {
                                    ArrayList<Department> departmentArrayList = answerList.get(0).getDepartments();
                                    for (int k = 0; k < departmentArrayList.size(); k++) {
                                        if (k == departmentArrayList.size() - 1)
                                            tvAnswers.append((k + 1) + ". " + departmentArrayList.get(k).getName());
                                        else
                                            tvAnswers.append((k + 1) + ". " + departmentArrayList.get(k).getName() + "\n");
                                    }
                                }
                            } else {
                                // Any other question type shows all of its answers as text, one
                                // per line, through getAnswerText.
                                rlQuestionMedia.setVisibility(View.GONE);
                                ivQueImage.setVisibility(View.GONE);
                                playButton.setVisibility(View.GONE);
                                ivExpand.setVisibility(View.GONE);
                                audioPlayer.setVisibility(View.GONE);
                                llAttachment.setVisibility(View.GONE);
                                tvAnswers.setVisibility(View.VISIBLE);
                                // Adds 5 pixels to the current extra line spacing and keeps the
                                // multiplier.
                                tvAnswers.setLineSpacing(tvAnswers.getLineSpacingExtra() + 5, tvAnswers.getLineSpacingMultiplier());
                                if (answerList != null && answerList.size() > 0) {

                                    // Unlike the list types above, every answer is shown, not only
                                    // the first; for three answers the text is answer1, newline,
                                    // answer2, newline, answer3.
                                    for (int k = 0; k < answerList.size(); k++) {
                                        if (k == answerList.size() - 1)
                                            tvAnswers.append(getAnswerText(answerList.get(k)));
                                        else
                                            tvAnswers.append(getAnswerText(answerList.get(k)) + "\n");
                                    }
                                }
                            }

                            // The separator is hidden only under the last question, so rows are
                            // divided but the card does not end with a line.
                            if (i == model.getQuestions().size() - 1) {
                                viewSeperator.setVisibility(View.GONE);
                            } else {
                                viewSeperator.setVisibility(View.VISIBLE);
                            }
                            // Runs only when the whole branch above succeeded; a row whose media
                            // handling threw is never added.
                            holder.questionsContainer.addView(itemView);
                        } catch (Exception e) {
                            Utilities.Log(e);
                            // Continuing here skips only this question's row.
                            continue;
                        }
                    }
                } else {
                    // With no questions, any rows left from a recycled bind are cleared.
                    try {
                        holder.questionsContainer.removeAllViews();
                    } catch (Exception e) {
                        Utilities.Log(e);
                        // Returning here skips the user-row click listener for this bind.
                        return;
                    }
                }

                try {
                    // A fresh listener is set on every bind; it captures this position's model, so
                    // a recycled card opens the profile of the submission it now shows.
                    holder.userRow.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The user is checked at tap time, and a null user makes the tap do
                            // nothing.
                            if (model.getUser() != null)
                                AppHelper.openUserProfile(activity, model.getUser().getUserId(), model.getUser().getProfileImage(), false, model.getUser());

                        }
                    });
                } catch (Exception e) {
                    Utilities.Log(e);
                }

            } else {
                ((ProgressViewHolder) holderRecycler).progressBar.setVisibility(View.VISIBLE);
            }


        } catch (Exception e) {
            Utilities.Log(e);
        }
    }

    /**
     * Picks the first non-empty form of an answer: the date formatting of the answer, then the
     * date-time formatting with the true flag, then the raw answer text, then the answer's value.
     * It returns an empty string when all four are empty.
     */
    private String getAnswerText(AnswerModel answerModel) {
        String answer = "";
        // Each formatter is called once for the check and again for the result, so both calls must
        // return the same thing for the same input.
        if (ContentDateKeys.formatDate(answerModel.getAnswer()) != null && !ContentDateKeys.formatDate(answerModel.getAnswer()).equalsIgnoreCase(""))
            answer = ContentDateKeys.formatDate(answerModel.getAnswer());
        else if (ContentDateKeys.formatDateTime(answerModel.getAnswer(), true) != null && !ContentDateKeys.formatDateTime(answerModel.getAnswer(), true).equalsIgnoreCase(""))
            answer = ContentDateKeys.formatDateTime(answerModel.getAnswer(), true);
        else if (!TextUtils.isEmpty(answerModel.getAnswer()))
            answer = answerModel.getAnswer();
        else if (!TextUtils.isEmpty(answerModel.getValue()))
            answer = answerModel.getValue();
        // Never null; a null raw answer and a null value both fall through to the empty string.
        return answer;
    }

    /**
     * Caches the card's views once per holder, so onBindViewHolder does not look them up again on
     * every bind.
     */
    public static class SubmissionViewHolder extends RecyclerView.ViewHolder {

        public TextView username;
        public TextView timeElapsed;
        public UserProfileImageView userImage;
        public LinearLayout questionsContainer;
        public RelativeLayout userRow;
        public TextView status;

        public SubmissionViewHolder(View itemView) {
            super(itemView);
            username = itemView.findViewById(R.id.tvUsername);
            timeElapsed = itemView.findViewById(R.id.tvTimeElapsed);
            status = itemView.findViewById(R.id.status);
            userImage = itemView.findViewById(R.id.ivUser);
            // Raises the avatar above its siblings in the layout, so views declared after it do
            // not cover it.
            userImage.bringToFront();
            questionsContainer = itemView.findViewById(R.id.llQuestions);
            userRow = itemView.findViewById(R.id.rlUser);

        }
    }

    /**
     * Holds the progress bar for the null placeholder row and tints it once when the holder is
     * created.
     */
    public static class ProgressViewHolder extends RecyclerView.ViewHolder {

        public ProgressBar progressBar;

        public ProgressViewHolder(View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.progressBar);
            // A theme colour of -1 falls back to a colour resource; both are applied with SRC_IN,
            // which replaces the drawable's colour with the tint.
            if (ThemeUtils.getThemeColor(itemView.getContext()) != -1) {
                progressBar.getIndeterminateDrawable().setColorFilter(ThemeUtils.getThemeColor(itemView.getContext()), android.graphics.PorterDuff.Mode.SRC_IN);

            } else {
                progressBar.getIndeterminateDrawable().setColorFilter(progressBar.getContext().getResources().getColor(R.color.social_feed_username_color), android.graphics.PorterDuff.Mode.SRC_IN);
            }
        }
    }

    /**
     * Opens an attachment URL: PDFs go to the PDF viewer, png, jpg, jpeg and gif go to the
     * drag-to-dismiss image viewer, and everything else goes to the web view. An empty URL shows a
     * "not found" toast. All exceptions are logged and never reach the caller.
     */
    private void openFileUrl(String url, View view) {
        try {
            // The URL is normalised through getFileUrl before checking, so the same value is also
            // tested for being empty.
            url = Utilities.getFileUrl(url);
            if (url != null && url.length() > 0) {
                // Add http if no protocol provided
                if (!url.startsWith("http://") && !url.startsWith("https://")) {
                    url = "http://" + url;
                }

                Utilities.e("Url", url);

                // The PDF check runs before the extension check, so anything this test accepts
                // never reaches the image or web branches.
                if (Utilities.checkToShowPdfViewer(url)) {
                    PDFViewPagerActivity.startWithoutTitle(activity, Utilities.extractUrlForAttachment(url, url), "", true, false);

                } else {
                    String extension = Utilities.getFileExtension(url);
                    // Images open in DragToDismissActivity, everything else in the web view
                    if (extension.equalsIgnoreCase("png") || extension.equalsIgnoreCase("jpg") || extension.equalsIgnoreCase("jpeg") || extension.equalsIgnoreCase("gif")) {
                        try {
                            ArrayList<MediaData> files = new ArrayList<>();
                            MediaData data = new MediaData();
                            // The same value 17 is passed as the media type and as the viewer's
                            // mode argument; the view passed in is the tapped attachment row.
                            data.setType(17);
                            data.setUrl(url);
                            files.add(data);
                            DragToDismissActivity.startWithDownload(activity, files, 17, -1, view, false);
                        } catch (Exception e) {
                            Utilities.Log(e);
                        }
                    } else {
                        // The third argument is true here, while openAttachment passes false for
                        // its web view.
                        AppHelper.openWebView(activity, url, "", true, false);
                    }
                }
            } else {
                // Reached when getFileUrl returns null or an empty string.
                Toast.makeText(activity, activity.getString(R.string.url_not_found), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Utilities.Log(e);
        }
    }

    /**
     * Opens a tapped image URL: tel: URLs go to the dialer, image extensions go to the
     * drag-to-dismiss viewer, and other non-empty URLs go to the web view. An empty or null URL
     * does nothing. Failures are printed and not rethrown, so the caller's catch gets nothing from
     * here.
     */
    private void openAttachment(String url, View view) throws Exception {
        try {
            // tel: is excluded first, because dialing handles those URLs below and they should not
            // get an extension lookup.
            if (!TextUtils.isEmpty(url) && !url.startsWith("tel:")) {
                String extension = Utilities.getFileExtension(Utilities.getFileUrl(url));
                if (extension.equalsIgnoreCase("png") || extension.equalsIgnoreCase("jpg") || extension.equalsIgnoreCase("jpeg") || extension.equalsIgnoreCase("gif")) {
                    try {
                        ArrayList<MediaData> files = new ArrayList<>();
                        MediaData data = new MediaData();
                        // Here the media type and mode are -1, unlike the 17 that openFileUrl
                        // passes.
                        data.setType(-1);
                        data.setUrl(url);
                        files.add(data);
                        DragToDismissActivity.startWithDownload(activity, files, -1, -1, view, false);
                    } catch (Exception e) {
                        Utilities.Log(e);
                    }
                } else {
                    // The URL is passed as it is, with no scheme added, unlike openFileUrl.
                    AppHelper.openWebView(activity, url, "", false, false);
                }
            } else if (!TextUtils.isEmpty(url) && url.startsWith("tel:")) {
                // ACTION_DIAL opens the dialer with the number filled in and does not place the
                // call itself.
                Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                activity.startActivity(dialIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the video player screen for the URL, and any exception from the launch is only
     * printed.
     */
    private void playVideo(String url) throws Exception {
        try {
            VideoPlayerActivity.launch(activity, url);
        } catch (Exception e) {
            try {
                e.printStackTrace();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    /**
     * Removes the trailing placeholder if there is one; a null list, an empty list or a non-null
     * last entry leaves the list as it was.
     */
    public void removeLoadingItem() {
        if (submissions != null && !submissions.isEmpty()) {
            int position = submissions.size() - 1;
            SubmissionModel item = submissions.get(position);
            if (item == null) {
                submissions.remove(position);
                // After the removal, size() equals the removed index: with 5 entries and a null at
                // index 4, the list drops to 4 and index 4 is reported.
                notifyItemRemoved(submissions.size());
            }
        }
    }

    /**
     * Appends one null placeholder. The last-entry check stops a second placeholder from being
     * added when this is called twice before removeLoadingItem.
     */
    public void addLoadingItem() {
        // An empty or null list gets no placeholder, so a first page that is still loading shows
        // no progress row from this method.
        if (submissions != null && submissions.size() > 0) {
            if (submissions.get(submissions.size() - 1) != null) {
                submissions.add(null);
                // The insert is reported at the last index, which is the placeholder's position.
                notifyItemInserted(submissions.size() - 1);
            }
        }
    }
}
