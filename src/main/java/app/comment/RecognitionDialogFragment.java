/*
 * Shows a recognition template in a dialog with its image, title and caption, plus a
 * points-and-reward panel whose layout depends on which of points, reward object and reward type
 * the template carries. The template travels in the fragment arguments, so onCreate can restore it
 * along with the host activity and, when that activity implements RecognitionActionListener, the
 * listener. onCreateView inflates the layout and calls bindViews, which looks up the views, routes
 * clicks to onClick and then fills everything through populateViews. onClick dismisses on close or
 * submit, telling the listener on submit, and opens the reward details screen when the reward
 * panel is tapped.
 */
package app.comment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.cybenex.content.new_models.RecognitionTemplet;
import com.cybenex.customview.EventAspectRatioImage;
import com.cybenex.dashboard.activities.AppContentActivity;
import com.cybenex.util.Utilities;

import app.helpers.DrawableRes;
import app.helpers.IdRes;
import app.helpers.LayoutIds;
import app.helpers.StringIds;

import imaging.ImageLoader;

import theme.ThemeUtils;

import ui.support.DebouncedClickListener;
import androidx.core.content.ContextCompat;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

/**
 * The fragment is its own click handler: onClick tells close, submit and the reward panel apart by
 * comparing the clicked view with the fields filled in bindViews.
 */
public class RecognitionDialogFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Must be non-null before onCreateView runs, because every populate method reads it directly;
     * set by the two-argument constructor and replaced in onCreate by the parcelled copy from the
     * arguments.
     */
    public RecognitionTemplet templet;
    /**
     * Used for the close icon tint, the point label strings and launching the reward screen;
     * onCreate replaces it with requireActivity().
     */
    public Activity activity;
    public View rootView;
    public EventAspectRatioImage recognitionImage;
    public TextView titleView, captionView;
    public RelativeLayout rewardAndPointLayout;
    public TextView pointsView, pointsLabelView, rewardTitleView;
    public ImageView closeView, rewardImage;
    public Button submitButton;
    public FrameLayout pointContainer, rewardContainer;
    public View centerView;
    /**
     * Stays null unless the host activity implements RecognitionActionListener, both here and in
     * onCreate.
     */
    public RecognitionActionListener listener;

    /** The system recreates the dialog (rotation, process restore) through this constructor. */
    public RecognitionDialogFragment() {
    }

    /**
     * Besides setting the fields, the template is put in the arguments under
     * extra_recognition_type so that a fragment rebuilt through the empty constructor can read it
     * back in onCreate.
     */
    public RecognitionDialogFragment(Activity activity, RecognitionTemplet templet) {
        this.activity = activity;
        this.templet = templet;
        Bundle arguments = new Bundle();
        arguments.putParcelable("extra_recognition_type", templet);
        setArguments(arguments);
        if (activity instanceof RecognitionActionListener) {
            this.listener = (RecognitionActionListener) activity;
        }
    }


    /**
     * The aspect ratio from the template's image size is set on the view before the load starts;
     * with an empty or null URL the image view is removed from the layout with GONE.
     */
    private void updateRecognitionImage(){

        if(!TextUtils.isEmpty(templet.getImageUrl())){

            recognitionImage.setVisibility(View.VISIBLE);
            recognitionImage.setAspectRatio(templet.getImageSize().getAspectRatio());
            loadImage(templet.getImageUrl(), recognitionImage);
        }else{
            recognitionImage.setVisibility(View.GONE);

        }
    }


    private void setTitle(){
        titleView.setText(templet.getTitle());
    }

    public static RecognitionDialogFragment newInstance(Activity activity, RecognitionTemplet templet) {
        return new RecognitionDialogFragment(activity, templet);
    }

    /**
     * Needs rootView already inflated, since every lookup goes through it. An exception here
     * reaches onCreateView, which logs it and still returns the view.
     */
    private void bindViews() throws Exception {

        recognitionImage = rootView.findViewById(IdRes.ivRecognitionType);
        titleView = rootView.findViewById(IdRes.tvTitle);
        captionView = rootView.findViewById(IdRes.tvCaption);
        rewardAndPointLayout = rootView.findViewById(IdRes.rlRewardAndPoint);
        // Lets a caption longer than the view's visible lines scroll inside the TextView.
        captionView.setMovementMethod(new ScrollingMovementMethod());
        pointsView = rootView.findViewById(IdRes.tvPoint);
        pointsLabelView = rootView.findViewById(IdRes.mTvPointLabel);
        rewardTitleView = rootView.findViewById(IdRes.tvRewardTitle);
        pointContainer = rootView.findViewById(IdRes.rlPoint);
        rewardContainer = rootView.findViewById(IdRes.rlReward);
        centerView = rootView.findViewById(IdRes.centerView);
        closeView = rootView.findViewById(IdRes.ivClose);
        submitButton = rootView.findViewById(IdRes.btnSubmit);
        rewardImage = rootView.findViewById(IdRes.ivReward);

        // MULTIPLY tints the close icon with the theme's primary colour.
        closeView.setColorFilter(ThemeUtils.getPrimaryColor(activity), PorterDuff.Mode.MULTIPLY);
        // All three clickable views go through DebouncedClickListener to this fragment's onClick.
        closeView.setOnClickListener(new DebouncedClickListener(this));
        submitButton.setOnClickListener(new DebouncedClickListener(this));
        rewardContainer.setOnClickListener(new DebouncedClickListener(this));

        ThemeUtils.styleButton(submitButton, ThemeUtils.getPrimaryColor(getContext()), ThemeUtils.getSecondaryColor(getContext()));

        // Runs last so every field the populate methods touch is already bound.
        populateViews();

    }

    /**
     * The old drawable and bitmap are cleared before the new load starts; an exception while
     * clearing is printed and the load still goes ahead.
     */
    private void loadImage(String url, EventAspectRatioImage imageView) {
        try {
            if (imageView != null) {
                imageView.setImageDrawable(null);

                imageView.setImageBitmap(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        loadImageInto(getContext(), url, imageView);

    }

    /**
     * Image, title, caption and then the reward panel; each step reads templet and its bound views
     * only.
     */
    private void populateViews() throws Exception {
        updateRecognitionImage();
        setTitle();
        setCaption();
        updateRewardSection();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The window is 50 narrower than the value from Utilities.getWidth, for example 1080 gives
        // 1030, and its height wraps the content.
        dialog.getWindow().setLayout(Utilities.getWidth(getActivity()) - 50, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A transparent window background leaves the rounded-corner drawable on the decor view as
        // the visible frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().getDecorView().setBackground(ContextCompat.getDrawable(getActivity(), DrawableRes.rounded_corner_for_dialog));
        return dialog;
    }

    /**
     * The caption is shown and filled only when it is non-empty; otherwise the view keeps the
     * visibility it has in the layout.
     */
    public final void setCaption() {
        // set caption text


        if (!TextUtils.isEmpty(templet.getCaption())) {
            captionView.setVisibility(View.VISIBLE);
            captionView.setText(templet.getCaption());

        }
    }

    /**
     * update points and reward section depending on template data
     */
    public final void updateRewardSection() {
        // Made visible first, so only the final else hides the whole panel.
        rewardAndPointLayout.setVisibility(View.VISIBLE);
        //  if points is not 0 and template contain reward it will show points and reward section.
        if (templet.getPoints() != 0 && templet.getReward() != null) {
            pointContainer.setVisibility(View.VISIBLE);
            rewardContainer.setVisibility(View.VISIBLE);
            centerView.setVisibility(View.VISIBLE);

            // update points
            pointsView.setText(String.valueOf(templet.getPoints()));
            // exactly 1 uses the singular label, any other value the plural one
            if (templet.getPoints() == 1) {
                pointsLabelView.setText(activity.getString(StringIds.point));
            } else {
                pointsLabelView.setText(activity.getString(StringIds.points));
            }

            // set background image according to data
            if (!TextUtils.isEmpty(templet.getReward().getImageUrl())) {

                // With a reward image, the title is capped at two lines and placed at the bottom
                // of the frame; without one it gets up to four centred lines.
                ImageLoader.getInstance().loadImage(getContext(), templet.getReward().getImageUrl(), rewardImage);
                rewardTitleView.setMaxLines(2);
                rewardTitleView.setEllipsize(TextUtils.TruncateAt.END);
                rewardTitleView.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                // Layout params are rebuilt each time because the same title view switches between
                // bottom and centre placement across branches.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT
                );
                params.gravity = Gravity.BOTTOM;
                rewardTitleView.setLayoutParams(params);
            } else {
                // Clearing the image stops an earlier reward picture from staying behind the
                // centred text.
                rewardImage.setImageDrawable(null);
                rewardTitleView.setMaxLines(4);
                rewardTitleView.setGravity(Gravity.CENTER);
                rewardTitleView.setEllipsize(TextUtils.TruncateAt.END);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT
                );
                params.gravity = Gravity.CENTER;
                rewardTitleView.setLayoutParams(params);

            }

            // set reward text
            if (!TextUtils.isEmpty(templet.getReward().getTitle())) {
                // When the reward has no title, the template's own title is used instead.
                rewardTitleView.setText(templet.getReward().getTitle());
            } else {
                rewardTitleView.setText(templet.getTitle());
            }


// if template contains points and a type 2 reward it will show points and the reward text
        } else if ((templet.getPoints() != 0) && (templet.getRewardType() == 2)) {
            // Reached only when there is no reward object, because non-zero points with a reward
            // object already took the first branch; the text comes from getRewardText.
            pointContainer.setVisibility(View.VISIBLE);
            rewardContainer.setVisibility(View.VISIBLE);
            centerView.setVisibility(View.VISIBLE);
            // update points
            pointsView.setText(String.valueOf(templet.getPoints()));
            // exactly 1 uses the singular label, any other value the plural one
            if (templet.getPoints() == 1) {
                pointsLabelView.setText(activity.getString(StringIds.point));
            } else {
                pointsLabelView.setText(activity.getString(StringIds.points));
            }
            rewardImage.setImageDrawable(null);
            rewardTitleView.setMaxLines(4);
            rewardTitleView.setGravity(Gravity.CENTER);
            rewardTitleView.setEllipsize(TextUtils.TruncateAt.END);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT
            );
            params.gravity = Gravity.CENTER;
            rewardTitleView.setLayoutParams(params);
            rewardTitleView.setText(templet.getRewardText());

        } else if ((templet.getRewardType() == 2) && (templet.getPoints() == 0)) {
            // Points are zero here and a reward object may still exist; type 2 wins, so no reward
            // image is loaded and the text comes from getRewardText. centerView keeps its layout
            // visibility in this branch.
            rewardContainer.setVisibility(View.VISIBLE);
            pointContainer.setVisibility(View.GONE);
            rewardImage.setImageDrawable(null);
            rewardTitleView.setMaxLines(4);
            rewardTitleView.setGravity(Gravity.CENTER);
            rewardTitleView.setEllipsize(TextUtils.TruncateAt.END);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT
            );
            params.gravity = Gravity.CENTER;
            rewardTitleView.setLayoutParams(params);
            rewardTitleView.setText(templet.getRewardText());
            pointContainer.setVisibility(View.GONE);

        } else if (templet.getPoints() != 0 && templet.getReward() == null) {
            // Points only: the reward frame is hidden and the point count and label are filled the
            // same way as above.
            pointContainer.setVisibility(View.VISIBLE);
            rewardContainer.setVisibility(View.GONE);
            // update points
            pointsView.setText(String.valueOf(templet.getPoints()));
            // exactly 1 uses the singular label, any other value the plural one
            if (templet.getPoints() == 1) {
                pointsLabelView.setText(activity.getString(StringIds.point));
            } else {
                pointsLabelView.setText(activity.getString(StringIds.points));
            }
            rewardContainer.setVisibility(View.GONE);

        } else if ((templet.getReward() != null) && (templet.getPoints() == 0)) {
            // Reward object with zero points and a reward type other than 2.
            rewardContainer.setVisibility(View.VISIBLE);

            if (!TextUtils.isEmpty(templet.getReward().getImageUrl())) {

                ImageLoader.getInstance().loadImage(getContext(), templet.getReward().getImageUrl(), rewardImage);
                rewardTitleView.setMaxLines(2);
                rewardTitleView.setEllipsize(TextUtils.TruncateAt.END);
                rewardTitleView.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);

                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT
                );
                params.gravity = Gravity.BOTTOM;
                rewardTitleView.setLayoutParams(params);
                pointContainer.setVisibility(View.GONE);

            } else {
                // Without an image URL the image view is hidden rather than cleared, and the title
                // keeps the lines, gravity and params it already had.
                rewardImage.setVisibility(View.GONE);


            }
            pointContainer.setVisibility(View.GONE);
            // set reward text
            if (!TextUtils.isEmpty(templet.getReward().getTitle())) {
                rewardTitleView.setText(templet.getReward().getTitle());
            } else {
                rewardTitleView.setText(templet.getTitle());
            }


        } else {
            // if both will be null then hide points and reward layout
            rewardAndPointLayout.setVisibility(View.GONE);
        }
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated dialog gets its template from the arguments, and its activity and listener
        // from its host.
        activity = requireActivity();
        // requireArguments throws if the fragment has no arguments, so the empty constructor must
        // be paired with arguments that hold the template under this key.
        templet = requireArguments().getParcelable("extra_recognition_type");
        if (activity instanceof RecognitionActionListener) {
            listener = (RecognitionActionListener) activity;
        }
    }

    /**
     * Starting the load goes through ImageLoader; an exception thrown while starting it is logged
     * and not passed to the caller.
     */
    public void loadImageInto(Context context, String imageUrl, EventAspectRatioImage imageView) {
        try {

            // this target is built but never handed to the loader
            CustomTarget<Bitmap> bitmapTarget = new CustomTarget<Bitmap>() {
                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {
                }

                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                    if (resource != null) {
                        if (imageView != null)
                            imageView.setImageBitmap(resource);
                    }
                }

                @Override
                public void onLoadStarted(@Nullable Drawable placeholder) {
                    super.onLoadStarted(placeholder);
                }

                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                    // Shows the error drawable when one is supplied and hides the view otherwise.
                    try {
                        if (errorDrawable != null)
                            imageView.setImageDrawable(errorDrawable);
                        else
                            imageView.setVisibility(View.GONE);
                    } catch (Exception ae) {
                        Utilities.Log(ae);
                    }
                    super.onLoadFailed(errorDrawable);
                }
            };


            ImageLoader.getInstance().loadImage(context, imageUrl, imageView);

        } catch (Exception ex) {
            Utilities.Log(ex);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container; the dialog attaches the returned view
        // itself.
        rootView = inflater.inflate(LayoutIds.dialog_recognition_type, container, false);

        // A binding failure is logged, so the dialog still opens with whatever views were set up
        // before the exception.
        try {
            bindViews();
        } catch (Exception ex) {
            Utilities.Log(ex);
        }
        return rootView;
    }

    @Override
    public void onClick(View view) {
        if (view == closeView) {
            dismiss();
        } else if (view == submitButton) {
            // dismiss() runs before the listener is told about the submit.
            dismiss();
            // Needs a non-null listener, which is set only when the host activity implements
            // RecognitionActionListener.
            listener.onRecognitionSubmit(templet);
        } else if (view == rewardContainer) {
            // With a reward object, opens the reward details screen for its id, passing true for
            // EXTRA_REWARD_IS_FROM_MENU and false for EXTRA_SHOW_CLAIM_BUTTON; a tap does nothing
            // when the panel is shown without a reward object, as in the non-zero points, type 2
            // branch.
            if (templet != null && templet.getReward() != null) {
                Bundle bundle = new Bundle();
                bundle.putInt("EXTRA_REWARD_ID", templet.getReward().getId());
                bundle.putBoolean("EXTRA_REWARD_IS_FROM_MENU", true);
                bundle.putBoolean("EXTRA_SHOW_CLAIM_BUTTON", false);
                AppContentActivity.launch(activity, AppContentActivity.ScreenType.REWARD_DETAILS, bundle);
            }
        }


    }

    /**
     * Listener which get notified and handle Recognition action that can be triggered from dialog such as submit
     */
    public interface RecognitionActionListener {
        /**
         * Receives the template that was displayed, after the dialog has been dismissed.
         */
        void onRecognitionSubmit(RecognitionTemplet templet);
    }
}
