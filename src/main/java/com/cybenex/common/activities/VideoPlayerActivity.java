/*
 * Plays a single video, whose URL comes from the "extra_url" intent extra, with ExoPlayer in a
 * PlayerView. onCreate colours the status bar, reads the URL, builds a progressive media source
 * and creates a player that starts playing. onPause releases the player and saves its position and
 * playing flag in shared fields. onResume then builds a new player at that position, left paused
 * because wasPaused is set. Player state callbacks show or hide the loading indicator and the
 * controller.
 */
package com.cybenex.common.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

import com.google.android.exoplayer2.util.Util;

import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.cybenex.base.BaseActivity;

import app.helpers.IdRes;
import app.helpers.LayoutIds;

import java.util.HashMap;

import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.MediaSource;

import viewmodels.BlankViewModel;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;

import ui.support.DebouncedClickListener;


import theme.ThemeUtils;

public class VideoPlayerActivity extends BaseActivity<BlankViewModel> implements Player.EventListener {
    
    public TrackSelector trackSelector;
    public SimpleExoPlayer player;
    public PlayerView playerView;
    public MediaSource mediaSource;
    public ImageView backButton;
    
    public String videoUrl;
    public boolean playWhenReady;
    public long playbackPosition;
    public ProgressBar loadingIndicator;
    /**
     * Set on the first pause and never cleared, so every player rebuilt after that starts paused.
     */
    public boolean wasPaused = false;
    
    public static void launch(Context context, String videoUrl) throws Exception {
        Intent intent = new Intent(context, VideoPlayerActivity.class);
        intent.putExtra("extra_url", videoUrl);
        context.startActivity(intent);
    }
    
    @Override
    public int getLayoutResId() {
        return LayoutIds.activity_video_player_new;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        try {
            Window window = getWindow();
            // The status bar colour only takes effect when the translucent status flag is off and
            // the window draws the system bar backgrounds, hence both flag changes come first.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getToolbarBackgroundColor());
            setStatusBarColorCompat(getToolbarBackgroundColor());
            
            readVideoUrl();
            init();
            setOnBackPressed();
        } catch (Exception e) {
            logException(e);
        }
    }
    
    private void readVideoUrl() throws Exception {
        if (getIntent() != null) {
            videoUrl = getIntent().getStringExtra("extra_url");
        }
    }
    
    private void init() throws Exception {
        backButton = findViewById(IdRes.ivBack);
        HashMap<String, String> colors = ThemeUtils.getThemeColors(this);
        if (colors != null) {
            // The back button is tinted only when the theme map has this key; a colour string that
            // Color.parseColor cannot read throws, and onCreate logs the exception.
            if (colors.containsKey("app_toolbar_foreground_color"))
                backButton.setColorFilter(Color.parseColor(colors.get("app_toolbar_foreground_color")), PorterDuff.Mode.SRC_IN);
        }
        
        loadingIndicator = findViewById(IdRes.pbLoading);
        playerView = findViewById(IdRes.ep_video_view);
        trackSelector = new DefaultTrackSelector();
        DefaultDataSourceFactory mediaDataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, "simpleAudioApp"));
        ProgressiveMediaSource.Factory mediaSourceFactory = new ProgressiveMediaSource.Factory(mediaDataSourceFactory);
        // The media source is built once from the URL and reused each time the player is created
        // again after a pause.
        mediaSource = mediaSourceFactory.createMediaSource(Uri.parse(videoUrl));
        // On first creation both player and wasPaused are unset, so this goes through
        // preparePlayer(true) and playback starts on its own.
        onShown();
        backButton.setOnClickListener(new DebouncedClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routed through the dispatcher so the callback registered in setOnBackPressed()
                // finishes the activity.
                getOnBackPressedDispatcher().onBackPressed();
            }
        }));
    }
    
    private void setOnBackPressed() {
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                finish();
            }
        });
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // If onPause already released the player, player is null and this does nothing.
            releasePlayer();
        } catch (Exception e) {
            logException(e);
        }
        
    }
    
    @Override
    public void onPause() {
        super.onPause();
        try {
            // Releasing stores the position and playing flag first, so onResume can rebuild the
            // player where it stopped.
            releasePlayer();
            wasPaused = true;
        } catch (Exception e) {
            logException(e);
        }
        
    }
    
    public final void onShown() throws Exception {
        
        // Example: paused at 42000 ms, then resumed. player is null and wasPaused is true, so
        // preparePlayer(false) builds a player, seeks it to 42000 and leaves it paused.
        if (null == player) {
            if (wasPaused)
                preparePlayer(false);
            else
                preparePlayer(true);
        } else {
            // An existing player is prepared again from the same source, sought to the saved
            // position and always set to play, whatever the saved flag says.
            player.prepare(mediaSource);
            player.seekTo(playbackPosition);
            player.setPlayWhenReady(true);
        }
    }
    
    @Override
    public void onResume() {
        super.onResume();
        try {
            // On first creation wasPaused is false, which keeps onResume from building a second
            // player after onCreate already made one.
            if (wasPaused) {
                onShown();
            }
        } catch (Exception e) {
            logException(e);
        }
    }
    
    public final void preparePlayer(boolean playWhenReady) throws Exception {
        
        if (player == null) {
            
            player = new SimpleExoPlayer.Builder(this).setTrackSelector(trackSelector).build();
            // With repeat off, the player reaches STATE_ENDED at the end of the video instead of
            // looping.
            player.setRepeatMode(Player.REPEAT_MODE_OFF);
            playerView.setPlayer(player);
            player.prepare(mediaSource);
            // playbackPosition is 0 on first launch and otherwise holds the position saved by
            // releasePlayer().
            player.seekTo(playbackPosition);
            // Adding the activity as listener drives onPlayerStateChanged, which controls the
            // loading indicator and controller.
            player.addListener(this);
            player.setPlayWhenReady(playWhenReady);
        } else {
            player.setPlayWhenReady(playWhenReady);
        }
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These are the values releasePlayer() last captured; before any release they are false
        // and 0.
        outState.putBoolean("isVideoPlaying", playWhenReady);
        outState.putLong("currentPosition", playbackPosition);
    }
    
    @Override
    public void onRestoreInstanceState(final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The saved position is applied only to a player that already exists and is not copied
        // into playbackPosition. After a recreation, onCreate has built the player by the time
        // this runs, so it seeks there.
        long currentPosition = savedInstanceState.getLong("currentPosition");
        playWhenReady = savedInstanceState.getBoolean("isVideoPlaying");
        if (player != null) {
            player.seekTo(currentPosition);
            player.setPlayWhenReady(playWhenReady);
        }
    }
    
    public final void releasePlayer() throws Exception {
        if (player != null) {
            // The position and playing state must be read before release(), since the player is
            // unusable afterwards; nulling it makes later calls skip this block.
            playbackPosition = player.getCurrentPosition();
            playWhenReady = player.isPlaying();
            
            player.release();
            player = null;
        }
    }
    
    @Override
    public void onTimelineChanged(Timeline timeline, @Nullable Object manifest, int reason) {
    
    }
    
    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
    
    }
    
    @Override
    public void onLoadingChanged(boolean isLoading) {
    }
    
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // playback states 1 to 5 as reported by the player
        switch (playbackState) {
            // Only STATE_BUFFERING shows the loading indicator and calls hideController(). Every
            // other listed state hides it and calls showController().
            case Player.STATE_IDLE:
                loadingIndicator.setVisibility(View.GONE);
                playerView.showController();
                break;
            case Player.STATE_BUFFERING:
                loadingIndicator.setVisibility(View.VISIBLE);
                playerView.hideController();
                break;
            
            case Player.STATE_READY:
                loadingIndicator.setVisibility(View.GONE);
                playerView.showController();
                break;
            case Player.STATE_ENDED:
                loadingIndicator.setVisibility(View.GONE);
                playerView.showController();
                break;
            case 5:
                Log.e("video_ended", "Video Player Finish video");
                
                loadingIndicator.setVisibility(View.GONE);
                playerView.showController();
                break;
        }
    }
    
    @Override
    public void onRepeatModeChanged(int repeatMode) {
    
    }
    
    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
    
    }
    
    @Override
    public void onPlayerError(ExoPlaybackException error) {
    
    }
    
    @Override
    public void onPositionDiscontinuity(int reason) {
    
    }
    
    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
    
    }
    
    @Override
    public void onSeekProcessed() {
    
    }
    
    @Override
    public void refreshData() {
    
    }
    
    @Override
    public void reconnectData() {
    
    }
    
    @Override
    public void onRetry() {
    
    }
    
    @Override
    public void setLoadingState(boolean isLoading) {
    
    }
    
    @Override
    public void onPermissionGranted(int requestCode) {
    
    }
    
    @Override
    public Class<BlankViewModel> getViewModelClass() {
        return BlankViewModel.class;
    }
    
    @Nullable
    @Override
    public ViewModelProvider.Factory getViewModelFactory() {
        return null;
    }
    
    @Override
    public boolean shouldShowToast() {
        return false;
    }
}
