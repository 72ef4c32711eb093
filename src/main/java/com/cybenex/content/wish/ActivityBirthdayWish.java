/*
 * Runs a full-screen celebration wish for one content item, themed by its content type (birthday,
 * anniversary, new hire, or a new-hire-styled fallback). onCreate calls bindViews, which looks up
 * the views, creates the sound objects, sizes the video view and registers the view model
 * observers. When content arrives, observeContent sets wishType, applies the theme, fills in the
 * texts and media, starts the type's sound and shows the intro views. A six-second timer then
 * swaps the intro for the gift view, mutes the sound and, for video content, starts the ExoPlayer.
 * The flags paused, soundEnabled, shownPending and replayed, together with playbackPosition,
 * coordinate the sound and video across pause, resume, replay and close.
 */
package com.cybenex.content.wish;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.ImageViewCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import res.AnimRes;
import app.helpers.ColorRes;
import app.helpers.DrawableRes;
import app.helpers.IdRes;
import app.helpers.LayoutIds;
import app.helpers.StringIds;
import app.upload.LoadingState2;
import app.wishes.viewmodel.ViewModelFactory;
import app.wishes.viewmodel.WishesViewModel;

import com.google.android.exoplayer2.util.Util;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.cybenex.base.BaseActivity;
import com.cybenex.dashboard.activities.RecognitionCommentsAndLikesActivity;
import com.cybenex.content.new_models.Content;
import com.cybenex.customview.EventAspectRatioImage;
import com.cybenex.customview.UserProfileImageView;
import com.cybenex.dashboard.activities.AppContentActivity;
import com.cybenex.dashboard.activities.RecognitionCommentsAndLikesActivity;
import com.cybenex.deeplinking.DeepLinkHelper;
import com.cybenex.rewards.new_models.RewardClaim;
import com.cybenex.util.Utilities;

import java.util.concurrent.TimeUnit;

import io.reactivex.disposables.Disposable;

import imaging.BitmapUtils;
import imaging.ImageLoader;

import com.google.android.exoplayer2.source.ProgressiveMediaSource;

import media.PlayerControlDispatcher;
import media.WishSoundPlayer;
import media.WishSoundState;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import androidx.appcompat.content.res.AppCompatResources;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Acts as its own ExoPlayer event listener, sound player listener and control dispatcher listener,
 * so player callbacks and the view click handling all run here on the activity instance.
 */
public class ActivityBirthdayWish extends BaseActivity<WishesViewModel> implements Player.EventListener, WishSoundPlayer.Listener, PlayerControlDispatcher.Listener {
    private RelativeLayout userLayout, userAnniversaryLayout;
    private ConstraintLayout parentLayout;
    private LinearLayout wishCountLayout;
    private ImageView leftImage, firstImage;
    private EventAspectRatioImage mediaImage;

    private ConstraintLayout mainLayout;
    private RelativeLayout mainLayout2;
    private ConstraintLayout messageLayout;
    private RelativeLayout giftLayout;

    private TextView titleText, titleText2, usernameText, wishText, pointsText, wishCountText, viewNowText;
    private AppCompatImageView closeButton, closeButton2, soundButton;
    private LottieAnimationView animationView;
    private ImageView waveImage;
    private UserProfileImageView userProfileImage, anniversaryUserProfileImage;

    /**
     * Created in startFadeInAnimations and set back to null in onPause and onDestroy after its
     * pending wave callback is removed.
     */
    private Handler handler;

    /**
     * The two sound objects are replaced together in bindViews and restartPlayback, and are muted
     * or unmuted together by the sound button and the reveal timer.
     */
    private WishSoundPlayer playbackController;
    private WishSoundState wishTimer;
    /**
     * Guards the video start in the reveal timer. It is cleared by onPause and by closing, and set
     * again by onResume and replay.
     */
    private Boolean soundEnabled = true;

    private PlayerView playerView;
    private SimpleExoPlayer player;
    private DataSource.Factory dataSourceFactory;
    private MediaSource mediaSource;

    private LinearLayout tvPointsLayout;
    private LinearLayout replayLayout;
    private TextView viewNowButton;
    private TextView wishCountButton;

    /**
     * isVideo is set by loadMedia and decides whether the reveal timer and onResume start the
     * video player.
     */
    private boolean hasMedia, isVideo;
    /**
     * Written by releasePlayer and used as the seek target each time the player is prepared, so
     * video resumes where it stopped.
     */
    private long playbackPosition;



    /**
     * Set by the replay click and cleared by the next release, which stores position 0.
     */
    private Boolean replayed = false;

    /**
     * Holds the pending six-second reveal timer so that onDestroy can dispose it before the
     * activity goes away.
     */
    private Disposable revealTimer;

    private TrackSelector trackSelector;

    /**
     * paused is set in onPause and cleared in onResume, and it blocks resumePlaybackController
     * from starting sound. shownPending is set in onPause so that onResume can restart video.
     */
    private boolean paused, shownPending;

    /**
     * Stays -1 until content arrives. A value matching none of the celebration types falls into
     * the new-hire branches for colours and images.
     */
    private int wishType = -1;

    /**
     * Posted 1600 ms after the fade-ins begin. Despite the field name, it shows the wave and
     * rotates it.
     */
    private Runnable hideWaveRunnable = ()-> rotateWave();

    /**
     * Makes the wave visible and rotates it from 0 to 15 degrees around its centre over 3 s.
     * setFillAfter keeps it at the final angle, and any further queued copies of the runnable are
     * dropped.
     */
    private void rotateWave() {
        waveImage.clearAnimation();
        waveImage.setVisibility(View.VISIBLE);
        Animation rotate = new RotateAnimation(0, 15, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(3000);
        rotate.setFillAfter(true);
        waveImage.startAnimation(rotate);
        handler.removeCallbacks(hideWaveRunnable);
    }

    /**
     * Sends each error the view model publishes to the base class handleError while this activity
     * is at least started.
     */
    private void observeErrors(){
        viewModel.getErrorLiveData().observe(this, new Observer<Throwable>() {
            @Override
            public void onChanged(Throwable throwable) {
                handleError(throwable);
            }
        });
    }

    /**
     * Shows the loader on LOADING and hides it on LOADING_COMPLETED. Every other state leaves the
     * loader as it is.
     */
    private void observeLoadingState(){
        viewModel.getResultLiveData().observe(this, new Observer<LoadingState2>() {
            @Override
            public void onChanged(LoadingState2 loadingState) {
                switch (loadingState){
                    case LOADING:
                        setupLoaderHelper();
                        break;
                    case LOADING_COMPLETED:
                        hideLoader();
                        break;
                    default:break;
                }
            }
        });
    }

    /**
     * Runs from onCreate and again from onNewIntent. Each run creates fresh sound objects and
     * registers the three observers again, which is why onNewIntent removes the old observers
     * first. playerView must already be found when setupPlayerSize runs.
     */
    private void bindViews() {
        userLayout = findViewById(IdRes.rlUser);
        parentLayout = findViewById(IdRes.rlParent);
        userAnniversaryLayout = findViewById(IdRes.rlUserAnniversary);
        leftImage = findViewById(IdRes.ivBelow);
        wishCountLayout = findViewById(IdRes.llWishCount);
        firstImage = findViewById(IdRes.ivFirst);
        mediaImage = findViewById(IdRes.ivMedia);
        messageLayout = findViewById(IdRes.rlMessage);
        giftLayout = findViewById(IdRes.rlGift);
        titleText = findViewById(IdRes.tvTitle);
        titleText2 = findViewById(IdRes.tvTitle2);
        usernameText = findViewById(IdRes.tvUsername);
        waveImage = findViewById(IdRes.wave);
        wishText = findViewById(IdRes.tvWish);
        wishCountText = findViewById(IdRes.tvWishcount);
        viewNowText = findViewById(IdRes.tvViewnow);
        closeButton = findViewById(IdRes.ivClose);
        closeButton2 = findViewById(IdRes.ivClose2);
        soundButton = findViewById(IdRes.ivSound);
        pointsText = findViewById(IdRes.tvPoints);
        tvPointsLayout = findViewById(IdRes.llTvPoints);
        mainLayout = findViewById(IdRes.rlMain);
        mainLayout2 = findViewById(IdRes.rlMain2);
        tvPointsLayout.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        closeButton2.setOnClickListener(this);
        soundButton.setOnClickListener(this);
        soundButton.setVisibility(View.VISIBLE);
        animationView = findViewById(IdRes.animationView);
        userProfileImage = findViewById(IdRes.ivUserProfile);
        userProfileImage.setShape(3);
        trackSelector = new DefaultTrackSelector();
        playerView = findViewById(IdRes.ep_video_view);
        anniversaryUserProfileImage = findViewById(IdRes.ivUserProfileAniiversary);
        anniversaryUserProfileImage.setShape(3);
        // The same view as viewNowText. onClick compares clicks against this reference.
        viewNowButton=findViewById(IdRes.tvViewnow);
        wishCountButton=findViewById(IdRes.tvWishcount);
        viewNowButton.setOnClickListener(this);
        replayLayout = findViewById(IdRes.llReplay);
        replayLayout.setOnClickListener(this);

        // Used later by loadMedia to build the progressive media source for video content.
        dataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, "simpleAudioApp"));
        playbackController = new WishSoundPlayer(this);
        wishTimer = new WishSoundState();
        setupPlayerSize();
        observeLoadingState();
        observeErrors();
        observeContent();
    }

    private void loadMediaImage(String imageUrl) {
        loadImage(imageUrl);
    }

    private void preparePlayback() throws Exception {
        preparePlayer(true);
    }

    /**
     * Starts the current type's sound unless the activity is paused, so content that arrives while
     * paused stays silent until onResume.
     */
    private void resumePlaybackController() {
        if (playbackController != null && !paused) {
            playbackController.play(wishType);
        }
    }

    /**
     * Replaces both sound objects with new, unmuted instances and starts the type's sound. Replay
     * uses this to undo the mute applied by the reveal timer.
     */
    private void restartPlayback(){
        playbackController = new WishSoundPlayer(this);
        wishTimer = new WishSoundState();
        playbackController.unmute();
        wishTimer.unmute();
        if(playbackController != null){
            playbackController.play(wishType);
        }
    }

    /**
     * Makes the video 70% of the width from Utilities.getWidth, minus 10 dp, at 16:9. Example:
     * width 1080 px at density 3 gives 756 − 30 = 726 px wide and 726*9/16 = 408 px high, using
     * integer division. The cast needs playerView's parent to be a RelativeLayout.
     */
    private void setupPlayerSize() {
        int videoWidth = (int)(Utilities.getWidth(this)*0.7)- (int) Utilities.convertDpToPx(this, 10f);
        int videoHeight = videoWidth*9/16;
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) playerView.getLayoutParams();
        layoutParams.height = videoHeight;
        layoutParams.width = videoWidth;
        playerView.setLayoutParams(layoutParams);
    }

    /**
     * The content supplies both the visibility constant and the text.
     */
    private void setWishText(Content content) throws Exception {
        wishText.setVisibility(content.getWishVisibility());
        wishText.setText(content.getWishMessage());
    }

    /**
     * Both profile views are filled with the first user's name and image, whatever the wish type.
     */
    private void bindUserImages(Content content) throws Exception {
        if(content.getUsers() != null && !content.getUsers().isEmpty() && content.getUsers().get(0) != null){
            userProfileImage.setUserImage(Utilities.getName(content.getUsers().get(0).getFirstName(), content.getUsers().get(0).getLastName()), content.getUsers().get(0).getProfileImage());
        }

        anniversaryUserProfileImage.setUserImage(Utilities.getName(content.getUsers().get(0).getFirstName(), content.getUsers().get(0).getLastName()), content.getUsers().get(0).getProfileImage());
    }

    /**
     * The ExoPlayer callbacks left empty here need no handling on this screen.
     */
    @Override
    public void onSeekProcessed(){

    }

    @Override
    public void onTimelineChanged(Timeline timeline, int reason){
        Player.EventListener.super.onTimelineChanged(timeline, reason);
    }

    @Override
    public void refreshData(){
        //nothing to do
    }

    @Override
    public void onRetry(){

    }

    @Override
    public void setLoadingState(boolean isLoading){
        //nothing to do
    }

    /**
     * Picks one of three displays. Video is chosen when the video URL is non-empty, but the source
     * is built from the stream URL, and it is only stored here for preparePlayer to play after the
     * reveal. Otherwise a non-empty media URL shows the media image at its aspect ratio. With
     * neither, a square type-specific drawable is shown. Errors are logged here, so the later bind
     * steps in observeContent still run.
     */
    private void loadMedia(Content content) throws Exception {
        try{
            if (content.getVideo()!=null && !TextUtils.isEmpty(content.getVideo().getVideoUrl())){
                MediaSource videoSource = new ProgressiveMediaSource.Factory(dataSourceFactory)
                        .createMediaSource(Uri.parse(content.getVideo().getStreamUrl()));
                mediaSource = videoSource;
                hasMedia = true;
                isVideo = true;
                playerView.setVisibility(View.VISIBLE);
                playerView.bringToFront();
            }else if(!TextUtils.isEmpty(content.getMediaUrl())){
                hasMedia = true;
                isVideo = false;
                mediaImage.setVisibility(View.VISIBLE);
                mediaImage.setAspectRatio(content.getMedia().getAspectRatio());
                loadMediaImage(content.getMedia().getImageUrl());
            }else{
                mediaImage.setVisibility(View.VISIBLE);
                mediaImage.setAspectRatio(1.0);
                if(wishType==DeepLinkHelper.CelebrationType.Birthday.getValue()) {
                    mediaImage.setImageDrawable(getResources().getDrawable(DrawableRes.birthday_2));
                } else if(wishType==DeepLinkHelper.CelebrationType.Anniversary.getValue()) {
                    mediaImage.setImageDrawable(getResources().getDrawable(DrawableRes.anniversaryimg));
                }else if(wishType==DeepLinkHelper.CelebrationType.NEW_HIRE.getValue()){
                    mediaImage.setImageDrawable(getResources().getDrawable(DrawableRes.wish_new_hire));
                }else{
                    mediaImage.setImageDrawable(getResources().getDrawable(DrawableRes.wish_new_hire));
                }
            }
        }catch (Exception e){
            logException(e);
        }
    }

    /**
     * Builds the player only when none exists: it attaches the player, prepares the stored source,
     * seeks to the saved position, adds listeners and hides the controls. When a player already
     * exists, only playWhenReady changes, with no new prepare or seek.
     */
    private void preparePlayer(boolean playWhenReady) throws Exception {
        if (player == null) {
            player = new SimpleExoPlayer.Builder(this).setTrackSelector(trackSelector).build();
            playerView.setPlayer(player);
            player.prepare(mediaSource);
            player.seekTo(playbackPosition);
            player.addListener(this);
            playerView.setControlDispatcher(new PlayerControlDispatcher(this));
            player.setPlayWhenReady(playWhenReady);
            playerView.hideController();
        } else {
            player.setPlayWhenReady(playWhenReady);
        }
    }

    /**
     * Saves the position, or 0 after a replay, before releasing. Setting the field to null makes
     * the next preparePlayer build a new player.
     */
    private void releasePlayer() throws Exception {
        if (player != null) {
            // After a replay the saved position is forced to 0 so the next prepare starts from the
            // beginning. The flag is then cleared, so later releases keep the current position.
            if(replayed){
                playbackPosition = 0;
                replayed = false;
            }else{
                playbackPosition = player.getCurrentPosition();
            }
            playerView.getPlayer().release();
            player.release();
            playerView.getPlayer().release();
            player = null;
        }
    }

    @Override
    public int getLayoutResId(){
        return LayoutIds.activity_birthday_wish_new;
    }

    /**
     * Adds FLAG_ACTIVITY_NEW_TASK on API 23 and lower and on API 28 and higher. On API 24 to 27
     * the intent starts with no added flags.
     */
    public static void start(Context context, Bundle bundle) throws Exception{
        Intent intent = new Intent(context, ActivityBirthdayWish.class);
        intent.putExtras(bundle);
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M ||
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Restarts video when the gift view is showing again. onPause nulls the player, so after a
     * pause this usually builds a new one. An existing player is prepared again from the saved
     * position.
     */
    private void onShown() throws Exception {
        if (player==null){
            preparePlayer(true);
        }else{
            player.prepare(mediaSource);
            player.seekTo(playbackPosition);
            player.setPlayWhenReady(true);
        }
    }

    /**
     * Errors from bindViews are logged rather than thrown, so the activity still opens.
     */
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        if (getSupportActionBar()!=null)
            getSupportActionBar().hide();
        try{
            bindViews();
        }catch (Exception ex){
            logException(ex);
        }
    }

    /**
     * Passes the new extras to the view model and rebinds, so a second wish delivered to a running
     * instance replaces the first.
     */
    @Override
    public void onNewIntent(Intent intent){
        super.onNewIntent(intent);
        setIntent(intent);
        if (viewModel!=null){
            viewModel.readArguments(intent.getExtras());
            try{
                // Earlier LiveData observers are removed before bindViews registers them again and
                // creates new sound objects.
                viewModel.getContentLiveData().removeObservers(this);
                viewModel.getResultLiveData().removeObservers(this);
                viewModel.getErrorLiveData().removeObservers(this);
                bindViews();
            }catch (Exception e){
                logException(e);
            }
        }

    }

    /**
     * Shows the intro views: message, title, first image and animation. The gift views are hidden.
     * The timer waits on the io scheduler and delivers on the main thread because the callback
     * changes views. Each call starts a new timer and stores its Disposable in revealTimer.
     */
    private void showRevealViews() {
        messageLayout.setVisibility(View.VISIBLE);
        titleText.setVisibility(View.VISIBLE);
        firstImage.setVisibility(View.VISIBLE);
        giftLayout.setVisibility(View.GONE);
        waveImage.setVisibility(View.GONE);
        mainLayout2.setVisibility(View.GONE);
        titleText2.setVisibility(View.GONE);
        animationView.setVisibility(View.VISIBLE);
        // After six seconds the intro gives way to the gift view
        Single.timer(6, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Long>() {
                    @Override
                    public void onSubscribe(Disposable d){
                        revealTimer = d;
                    }

                    // Switches to the gift view and mutes both sound objects. It hides the sound
                    // button because muting here cannot be undone from the button, then starts the
                    // staggered fade-ins.
                    @Override
                    public void onSuccess(Long aLong){
                        messageLayout.setVisibility(View.GONE);
                        titleText.setVisibility(View.GONE);
                        firstImage.setVisibility(View.GONE);
                        giftLayout.setVisibility(View.VISIBLE);
                        mainLayout2.setVisibility(View.VISIBLE);
                        titleText2.setVisibility(View.VISIBLE);
                        animationView.setVisibility(View.GONE);
                        if (playbackController!=null){
                            playbackController.mute();
                        }
                        if (wishTimer!=null){
                            wishTimer.mute();
                        }
                        soundButton.setVisibility(View.GONE);
                        startFadeInAnimations();
                        // soundEnabled is cleared by onPause and by closing, so a timer that fires
                        // after either of those does not start video. Replay and onResume set it
                        // back to true.
                        if(isVideo && soundEnabled){
                            try{
                                preparePlayback();
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e){

                    }
                });
    }

    /**
     * Sets the same title on both title views because the intro shows titleText and the gift view
     * shows titleText2.
     */
    private void setRecipientNames(Content content) throws Exception {
        usernameText.setText(Utilities.getUserName(content.getUsers().get(0).getFirstName(), content.getUsers().get(0).getLastName()));
        titleText.setText(content.getTitle());
        titleText2.setText(content.getTitle());
    }

    /**
     * Removes the wave callback and disposes the reveal timer before releasing the player, so
     * neither touches views after destruction.
     */
    @Override
    public void onDestroy(){
        try{
            if (handler!=null){
                handler.removeCallbacks(hideWaveRunnable);
                handler = null;
            }
            if (revealTimer != null) {
                revealTimer.dispose();
            }
            playbackController = null;
            wishTimer = null;
            releasePlayer();
        }catch (Exception e){
            logException(e);
        }
        super.onDestroy();
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason){

    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections){

    }

    @Override
    public Class<WishesViewModel> getViewModelClass(){
        return WishesViewModel.class;
    }

    /**
     * Builds the view model from the launch extras. Later intents reach it through readArguments
     * in onNewIntent.
     */
    @Override
    public ViewModelProvider.Factory getViewModelFactory(){
        return new ViewModelFactory(this.getApplication(), this.getIntent().getExtras());
    }

    /**
     * Pauses the wish sound while the video player is loading and resumes the type's sound when
     * loading stops.
     */
    @Override
    public void onIsLoadingChanged(boolean isLoading){
        try{
            if (isLoading){
                Utilities.e("playerState", "Play");
                playbackController.pause();
            }else{
                Utilities.e("playerState", "Pause");
                playbackController.resume(wishType);
            }
        }catch (Exception e){
            logException(e);
        }

    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled){

    }

    @Override
    public void onPlayerError(ExoPlaybackException error){

    }

    @Override
    public boolean shouldShowToast(){
        return false;
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters){

    }

    /**
     * Forwards to the interface defaults, keeping their behaviour for these events.
     */
    @Override
    public void onIsPlayingChanged(boolean isLoading){
        Player.EventListener.super.onIsPlayingChanged(isLoading);
    }

    @Override
    public void onPlaybackSuppressionReasonChanged(int state){
        Player.EventListener.super.onPlaybackSuppressionReasonChanged(state);
    }

    @Override
    public void onPositionDiscontinuity(int state){

    }


    /**
     * Flags are set before the player is released. releasePlayer stores the position that onShown
     * uses later, and clearing soundEnabled keeps a reveal timer that is still pending from
     * starting video in the background.
     */
    @Override
    public void onPause(){
        super.onPause();
        try{
            if (handler!=null){
                handler.removeCallbacks(hideWaveRunnable);
                handler = null;
            }
            paused = true;
            soundEnabled = false;
            shownPending = true;
            releasePlayer();
            playbackController.pause();
        }catch(Exception e){
            logException(e);
        }
    }

    @Override
    public void onPermissionGranted(int requestCode){

    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int i){

    }

    /**
     * The sound resumes only when onPause ran first, so the first resume after creation leaves
     * sound to observeContent.
     */
    @Override
    public void onResume(){
        super.onResume();
        try{
            if(paused) {
                paused = false;
                // Each type resumes with its own sound; any other type passes the Anniversary value.
                if(wishType==DeepLinkHelper.CelebrationType.Birthday.getValue()) {
                    playbackController.resume(DeepLinkHelper.CelebrationType.Birthday.getValue());
                }else if(wishType==DeepLinkHelper.CelebrationType.Anniversary.getValue()) {
                    playbackController.resume(DeepLinkHelper.CelebrationType.Anniversary.getValue());
                }else if(wishType==DeepLinkHelper.CelebrationType.NEW_HIRE.getValue()){
                    playbackController.resume(DeepLinkHelper.CelebrationType.NEW_HIRE.getValue());
                }else{
                    playbackController.resume(DeepLinkHelper.CelebrationType.Anniversary.getValue());
                }
            }
            // A resume during the intro lets the reveal timer start the video again.
            soundEnabled = true;
            // shownPending is set only in onPause and is never cleared in this class. After the
            // first pause, each resume runs onShown once video content has reached the gift view.
            if(shownPending && isVideo && giftLayout.getVisibility() == View.VISIBLE) {
                onShown();
            }
        }catch (Exception e){
            logException(e);
        }
    }

    @Override
    public void onStop(){
        super.onStop();
    }

    /**
     * Dispatches on the clicked view. Errors in any branch are logged and leave the screen open.
     */
    @Override
    public void onClick(View v){
        try{
            if (v == closeButton || v == closeButton2) {
                // Releasing before finish stores the position and stops video at once. Clearing
                // soundEnabled stops a timer that is still pending from preparing the player.
                releasePlayer();
                soundEnabled = false;
                finish();
            } else if (v == soundButton) {
                // The mute state of playbackController alone decides the toggle. wishTimer is set
                // to match, and the icon shows the new state.
                if (playbackController.isMuted()) {
                    soundButton.setImageResource(DrawableRes.ic_sound_on);
                    playbackController.unmute();
                    wishTimer.unmute();
                } else {
                    soundButton.setImageResource(DrawableRes.ic_sound_off);
                    playbackController.mute();
                    wishTimer.mute();
                }
            }
            else if (v == viewNowButton){
                try{
                    // Opens comments and likes for the current content. The extras carry its id,
                    // permissions, like state, title, first user, date and the content itself,
                    // plus the wish type and toolbar colour.
                    Bundle bundle = new Bundle();
                    bundle.putInt("extra_id", viewModel.getCurrentContent().getId());
                    bundle.putBoolean("extra_is_for_comment", true);
                    bundle.putBoolean("extra_can_comment", viewModel.getCurrentContent().getPermissions().canComment());
                    bundle.putBoolean("extra_can_like", viewModel.getCurrentContent().getPermissions().canLike());
                    bundle.putBoolean("extra_can_view_comment", true);
                    bundle.putBoolean("extra_is_liked", viewModel.getCurrentContent().isLiked());
                    bundle.putString("extra_from", RecognitionCommentsAndLikesActivity.ContentSource.CONTENT.name());
                    bundle.putString("extra_label", viewModel.getCurrentContent().getTitle());
                    bundle.putParcelable("extra_user",viewModel.getCurrentContent().getUsers().get(0));
                    bundle.putInt("CONTENT_TYPE", wishType);
                    bundle.putInt("extra_toolbar_color",getResources().getColor(ColorRes.birthday));
                    bundle.putString("extra_recognized_date", viewModel.getCurrentContent().getRecognizedDate());
                    bundle.putParcelable("extra_content", viewModel.getCurrentContent());
                    RecognitionCommentsAndLikesActivity.start(this, bundle);
                }catch (Exception e){
                    logException(e);
                }
            }
            else if (v == tvPointsLayout) {
                // Does nothing without a reward claim. A redeemed tango reward shows a toast, an
                // unredeemed one opens the tango reward screen with the claim's URL, and any other
                // claim opens the claimed reward details.
                if(viewModel.getCurrentContent().getRewardClaim()!=null) {
                    RewardClaim claim = viewModel.getCurrentContent().getRewardClaim();
                    if(viewModel.getCurrentContent().getRewardClaim().isTangoReward()){
                        if(viewModel.getCurrentContent().getRewardClaim().isRedeemed()){
                            Toast.makeText(ActivityBirthdayWish.this, getResources().getString(StringIds.error_redeemed_tango_reward), Toast.LENGTH_SHORT).show();
                        }else{
                            Bundle bundle = new Bundle();
                            bundle.putInt("extra_id", claim.getId());
                            bundle.putString("extra_url", claim.getUrl());
                            AppContentActivity.launch(this, AppContentActivity.ScreenType.TANGO_REWARD, bundle);
                        }
                    }else{
                        Bundle bundle = new Bundle();
                        bundle.putInt("EXTRA_REWARD_ID", claim.getId());
                        bundle.putBoolean("EXTRA_REWARD_IS_FROM_MENU", false);
                        bundle.putBoolean("EXTRA_SHOW_CLAIM_BUTTON", false);
                        AppContentActivity.launch(this, AppContentActivity.ScreenType.CLAIMED_REWARD_DETAILS, bundle);
                    }
                }
            }else if(v == replayLayout){
                // replayed must be set before releasePlayer so that the saved position becomes 0.
                // Then the sound restarts, the button returns to sound-on, and the intro and its
                // six-second timer run again.
                replayed = true;
                releasePlayer();
                restartPlayback();
                soundEnabled = true;
                soundButton.setVisibility(View.VISIBLE);
                soundButton.setImageResource(DrawableRes.ic_sound_on);
                showRevealViews();
            }
        }catch (Exception e){
            logException(e);
        }
    }

    @Override
    public void onRepeatModeChanged(int repeatMode){

    }

    @Override
    public void onLoadingChanged(boolean isLoading){

    }

    /**
     * Hides the sound button when the sound player reports completion, since there is nothing left
     * to mute.
     */
    @Override
    public void onComplete(){
        soundButton.setVisibility(View.GONE);
    }

    /**
     * Starts a fade-in on the media, points, wish count and replay views, offset by 800, 1600,
     * 2400 and 3200 ms. The wave runnable is posted at 1600 ms on a new main-thread handler, which
     * onPause and onDestroy clear.
     */
    public void startFadeInAnimations() {
        int ids[] = {IdRes.rlMedia,IdRes.llTvPoints, IdRes.llWishCount, IdRes.llReplay };
        for(int i=1;i<=4;i++){
            Animation fadeInAnimation = AnimationUtils.loadAnimation(this, AnimRes.fadein);
            fadeInAnimation.setStartOffset(i*800);
            findViewById(ids[i-1]).startAnimation(fadeInAnimation);
        }
        handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(hideWaveRunnable,1600);

    }

    /**
     * Sets the status bar to the type's colour, using the new-hire colour for unknown types. On
     * API 23 and higher, the light-status-bar flag switches the bar to dark icons.
     */
    private void applyStatusBarColor() throws Exception{
        if(wishType==DeepLinkHelper.CelebrationType.Birthday.getValue()) {
            getWindow().setStatusBarColor(getResources().getColor(ColorRes.wish_birthday));
        }else if(wishType==DeepLinkHelper.CelebrationType.Anniversary.getValue()) {
            getWindow().setStatusBarColor(getResources().getColor(ColorRes.wish_aniversary));
        }else if(wishType==DeepLinkHelper.CelebrationType.NEW_HIRE.getValue()) {
            getWindow().setStatusBarColor(getResources().getColor(ColorRes.wish_new_hire));
        }else{
            getWindow().setStatusBarColor(getResources().getColor(ColorRes.wish_new_hire));
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    /**
     * Tints the wave and colours the three backgrounds by type. Birthday shows userLayout with the
     * gifts image, while every other type shows userAnniversaryLayout with its own image and
     * center-crop scaling. Unknown types get the new-hire look.
     */
    private void applyThemeColors() throws Exception{
        if (wishType==DeepLinkHelper.CelebrationType.Birthday.getValue()){
            ColorStateList cl = AppCompatResources.getColorStateList(this, ColorRes.wish_birthday_wave);
            ImageViewCompat.setImageTintList(waveImage, cl);
            mainLayout.setBackgroundColor(getResources().getColor(ColorRes.wish_birthday));
            mainLayout2.setBackgroundColor(getResources().getColor(ColorRes.wish_birthday));
            parentLayout.setBackgroundColor(getResources().getColor(ColorRes.wish_birthday));
            userLayout.setVisibility(View.VISIBLE);
            userAnniversaryLayout.setVisibility(View.GONE);
            leftImage.setScaleType(ImageView.ScaleType.CENTER);
            leftImage.setScaleType(ImageView.ScaleType.CENTER);
            leftImage.setImageDrawable(getDrawable(DrawableRes.ic_gifts_new));
            firstImage.setImageDrawable(getDrawable(DrawableRes.ic_gifts_new));
        }else if(wishType==DeepLinkHelper.CelebrationType.Anniversary.getValue()){
            ColorStateList cl = AppCompatResources.getColorStateList(this, ColorRes.wish_aniversary_wave);
            ImageViewCompat.setImageTintList(waveImage, cl);
            mainLayout.setBackgroundColor(getResources().getColor(ColorRes.wish_aniversary));
            mainLayout2.setBackgroundColor(getResources().getColor(ColorRes.wish_aniversary));
            parentLayout.setBackgroundColor(getResources().getColor(ColorRes.wish_aniversary));
            userLayout.setVisibility(View.GONE);
            userAnniversaryLayout.setVisibility(View.VISIBLE);
            leftImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            firstImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            firstImage.setImageDrawable(getDrawable(DrawableRes.ic_anniversary_new));
            leftImage.setImageDrawable(getDrawable(DrawableRes.ic_anniversary_new));
        }else if(wishType==DeepLinkHelper.CelebrationType.NEW_HIRE.getValue()){
            ColorStateList cl = AppCompatResources.getColorStateList(this, ColorRes.wish_new_hire_wave);
            ImageViewCompat.setImageTintList(waveImage, cl);
            mainLayout.setBackgroundColor(getResources().getColor(ColorRes.wish_new_hire));
            mainLayout2.setBackgroundColor(getResources().getColor(ColorRes.wish_new_hire));
            parentLayout.setBackgroundColor(getResources().getColor(ColorRes.wish_new_hire));
            userLayout.setVisibility(View.GONE);
            userAnniversaryLayout.setVisibility(View.VISIBLE);
            leftImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            firstImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            firstImage.setImageDrawable(getDrawable(DrawableRes.ic_new_hire));
            leftImage.setImageDrawable(getDrawable(DrawableRes.ic_new_hire));
        }else{
            ColorStateList cl = AppCompatResources.getColorStateList(this, ColorRes.wish_new_hire_wave);
            ImageViewCompat.setImageTintList(waveImage, cl);
            mainLayout.setBackgroundColor(getResources().getColor(ColorRes.wish_new_hire));
            mainLayout2.setBackgroundColor(getResources().getColor(ColorRes.wish_new_hire));
            parentLayout.setBackgroundColor(getResources().getColor(ColorRes.wish_new_hire));
            userLayout.setVisibility(View.GONE);
            userAnniversaryLayout.setVisibility(View.VISIBLE);
            leftImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            firstImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            firstImage.setImageDrawable(getDrawable(DrawableRes.ic_new_hire));
            leftImage.setImageDrawable(getDrawable(DrawableRes.ic_new_hire));
        }
    }

    /**
     * Shows the count only when it is positive. Example: 3 gives you_have + "3" + " " + wishes +
     * "!", while 1 adds no space before the wish string. Zero or a negative count hides the row.
     */
    private void bindWishCount(Content content) {
        if (content.getWishCount() > 0) {
            wishCountLayout.setVisibility(View.VISIBLE);
            int wishCount = content.getWishCount();
            if(wishCount ==1){
               wishCountText.setText(getResources().getString(StringIds.you_have)  + String.valueOf(wishCount) + getResources().getString(StringIds.wish) + "!");
            }else{
                wishCountText.setText(getResources().getString(StringIds.you_have)  + String.valueOf(wishCount) + " " + getResources().getString(StringIds.wishes) + "!");
            }
        } else {
            wishCountLayout.setVisibility(View.GONE);
        }
    }

    /**
     * A reward claim takes precedence: a tango claim shows the brand in the received message, any
     * other claim shows its description. Otherwise a non-zero points value, including a negative
     * one, shows the points message. If neither applies, the row is hidden.
     */
    private void bindRewardPoints(Content content){
        if(content.getRewardClaim() != null) {
            tvPointsLayout.setVisibility(View.VISIBLE);
            if (content.getRewardClaim().isTangoReward()){
                String brandName = content.getRewardClaim().getBrandName();
               String text = getResources().getString(StringIds.received_tango_reward, brandName);
                pointsText.setText(text);
        }else {
                pointsText.setText(content.getRewardClaim().getDescription());
            }
        }else if(content.getPoints() != 0){
            tvPointsLayout.setVisibility(View.VISIBLE);
            String text = getResources().getString(StringIds.only_received_points, content.getPoints());
            pointsText.setText(text);
        }else{
            tvPointsLayout.setVisibility(View.GONE);
        }

    }

    @Override
    public void reconnectData(){

    }

    /**
     * Loads the URL as a bitmap into a Glide CustomTarget, runs it through BitmapUtils.process and
     * sets the result on mediaImage. Failures are logged and the view keeps its current image.
     */
    public void loadImage(String imageUrl) {
        try {
            CustomTarget<Bitmap> image = new CustomTarget<Bitmap>() {
                @Override public void onLoadCleared(Drawable placeholder) {

                }

                @Override
                public void onResourceReady(android.graphics.Bitmap resource,
                              Transition<? super Bitmap> transition) {
                    try {
                        if(resource!=null){
                            android.graphics.Bitmap bitmap = null;
                            bitmap = BitmapUtils.process(resource);
                            mediaImage.setImageBitmap(bitmap);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }

                @Override public void onLoadFailed(Drawable errorDrawable) {
                    super.onLoadFailed(errorDrawable);
                }

                @Override public void onLoadStarted(Drawable placeholder) {
                    super.onLoadStarted(placeholder);
                }
            };

            ImageLoader.getInstance().load(this, imageUrl, image);
        } catch (Exception e) {
            Utilities.Log(e);
        }
    }

    /**
     * wishType must be set first, because the theme, status bar, default media, sound and reveal
     * steps all read it. The sound starts before showRevealViews begins the six-second timer. An
     * exception in any step skips the steps after it and is logged.
     */
    private void observeContent() {
        viewModel.getContentLiveData().observe(this, new Observer<Content>() {
            @Override
            public void onChanged(Content content) {
                try {
                    wishType = content.getContentType();
                    applyThemeColors();
                    setRecipientNames(content);
                    bindUserImages(content);
                    applyStatusBarColor();
                    loadMedia(content);
                    setWishText(content);
                    bindRewardPoints(content);
                    resumePlaybackController();
                    showRevealViews();
                    bindWishCount(content);
                }catch (Exception e){
                    logException(e);
                }
            }
        });
    }
}
