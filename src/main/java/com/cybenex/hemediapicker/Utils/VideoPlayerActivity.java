/*
 * Full-screen activity that streams one video from a URL given in its launch intent, with optional
 * mute. start() puts the URL and mute flag into the intent; onCreate reads them, and init() builds
 * the views, track selector and one progressive media source. Each time the screen is shown
 * (onStart and onResume), onShown() either builds a new player through preparePlayer or prepares
 * the existing one again. onPause and onDestroy release the player after saving its position in
 * playbackPosition, so the next show resumes from there. As the player's event listener, the
 * activity shows a loading spinner while buffering and the playback controls otherwise.
 */
package com.cybenex.hemediapicker.Utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

import com.google.android.exoplayer2.util.Util;

import com.cybenex.R;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;

import ui.support.DebouncedClickListener;

import com.google.android.exoplayer2.source.ProgressiveMediaSource;

import app.helpers.IdRes;
import app.helpers.LayoutIds;

import utils.AppLocale;

import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.MediaSource;

public class VideoPlayerActivity extends AppCompatActivity implements Player.EventListener {


    /**
     * The live player. It is null after releasePlayer, and onShown treats null as the signal to
     * build a new one.
     */
    public SimpleExoPlayer player;
    public String url;

    /**
     * Position in milliseconds. releasePlayer saves it, and every later prepare seeks to it; it is
     * 0 on first show.
     */
    public long playbackPosition;

    public ProgressBar progressBar;
    public ImageView backButton;
    public PlayerView playerView;
    public TrackSelector trackSelector;
    public MediaSource mediaSource;
    /**
     * Applied as volume 0 only when a player is built. It stays false unless the intent extra is
     * true.
     */
    public boolean mute=false;


    /**
     * Intent extra keys used by both start() and readIntentExtras, so both sides must use the same
     * keys.
     */
    public static String extraUrl = "extra_url";
    public static String extraIsMute = "extra_ismute";


    /**
     * Needs url set first, because the media source is parsed from it here and reused by every
     * later prepare. The back button closes the activity, with repeat taps filtered by
     * DebouncedClickListener.
     */
    private void init() throws Exception {


        backButton = findViewById(IdRes.ivBack);
        progressBar = findViewById(R.id.pbLoading);
        playerView = findViewById(IdRes.ep_video_view);
        trackSelector = new DefaultTrackSelector();
        DefaultDataSourceFactory dataSourceFactory =
                new DefaultDataSourceFactory(this , Util.getUserAgent(this, "simpleAudioApp"));

         // This one media source is shared by every player instance the activity creates over its
         // lifetime.
         mediaSource = new ProgressiveMediaSource
                .Factory(dataSourceFactory)

                .createMediaSource(Uri.parse(url));
         backButton.setOnClickListener(new DebouncedClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {

                 finish();
             }
         }));
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        AppLocale.apply(this);
        setContentView(LayoutIds.activity_video_player_new);
        try
        {


            // Hides the status bar so the video fills the screen.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

            // Extras must be read before init(), which builds the media source from url.
            readIntentExtras();
            init();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
    /**
     * Releasing here frees the player while the screen is hidden; the position survives in
     * playbackPosition for the next onShown.
     */
    @Override
    public void onPause() {
        super.onPause();

        try {
            releasePlayer();
        } catch (Exception e) {

        }

    }
    @Override
    public void onResume() {
        super.onResume();
        try {
            onShown();
        } catch (Exception e) {

        }
    }
    /**
     * Both onStart and onResume call onShown. On a fresh launch, onStart builds the player and
     * onResume then prepares it again and seeks to playbackPosition. After a pause the player is
     * null, so onResume builds a new one.
     */
    @Override
    public void onStart() {
        super.onStart();
        try {
            onShown();
        } catch (Exception e) {

        }
    }

    /**
     * With no player, builds and starts one. Otherwise it prepares the existing player again with
     * the shared media source, seeks to the saved position and starts playback.
     */
    private void onShown() throws Exception {
        if (player == null)
            preparePlayer(true);
        else {
            player.prepare(mediaSource);
            player.seekTo(playbackPosition);
            player.setPlayWhenReady(true);
        }
    }

    /**
     * The creation path attaches the player to the view, the media source, the saved position,
     * this listener and the mute setting. If a player already exists, it only changes
     * playWhenReady.
     */
    private void preparePlayer(boolean playWhenReady) throws Exception {
        if (player == null) {
            player =  new SimpleExoPlayer.Builder(this).setTrackSelector(trackSelector).build();
            playerView.setPlayer(player);
            player.prepare(mediaSource);
            player.seekTo(playbackPosition);
            player.addListener(this);
            player.setPlayWhenReady(playWhenReady);
            if(mute){
                player.setVolume(0);
            }

        } else
            player.setPlayWhenReady(playWhenReady);
    }

    /**
     * Entry point for callers. isMute true makes each player this activity builds play at volume
     * 0.
     */
    public static void start(Context context, String url, boolean isMute) throws Exception {
        Intent intent = new Intent(context, VideoPlayerActivity.class);
        intent.putExtra(extraUrl, url);
        intent.putExtra(extraIsMute, isMute);
        context.startActivity(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            releasePlayer();
        } catch (Exception e) {

        }

    }

    /**
     * The position is read before release, since it cannot be taken from a released player. The
     * field is then nulled so onShown rebuilds.
     */
    private void releasePlayer() throws Exception {
        if (player != null) {
            playbackPosition = player.getCurrentPosition();
            player.release();
            player = null;

        }
    }


    /**
     * Each field changes only when its extra is present: url keeps its value without a URL extra,
     * and mute can only turn true.
     */
    private void readIntentExtras() throws Exception {
        if (getIntent() != null) {
            if (getIntent().getStringExtra(extraUrl) != null) url = getIntent().getStringExtra(extraUrl);
            if (getIntent().getBooleanExtra(extraIsMute,false) == true) mute = getIntent().getBooleanExtra(extraIsMute,false);
        }
    }


    @Override
    public void onPlaybackSuppressionReasonChanged(int playbackSuppressionReason) {

    }

    @Override
    public void onLoadingChanged(boolean isLoading) {

    }






    /**
     * The controller is hidden while the spinner shows, and every other listed state brings the
     * controller back.
     */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // the loader is shown only while buffering, every other known state hides it
        switch (playbackState) {
            case Player.STATE_BUFFERING:
                progressBar.setVisibility(View.VISIBLE);
                playerView.hideController();
                break;
            case Player.STATE_ENDED:

                progressBar.setVisibility(View.GONE);
                playerView.showController();
                break;
            case Player.STATE_IDLE:

                progressBar.setVisibility(View.GONE);
                playerView.showController();
                break;

            case Player.STATE_READY:
                progressBar.setVisibility(View.GONE);
                playerView.showController();
                break;
            case 5:
                progressBar.setVisibility(View.GONE);
                playerView.showController();
                break;
        }
    }


    @Override
    public void onRepeatModeChanged(int repeatMode) {

    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
        // Forwards to the interface's default implementation.
        Player.EventListener.super.onShuffleModeEnabledChanged(shuffleModeEnabled);
    }

    @Override
    public void onIsPlayingChanged(boolean isPlaying) {

    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

    }

    @Override
    public void onSeekProcessed() {

    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

    }

    @Override
    public void onTimelineChanged(Timeline timeline, int reason) {
        Player.EventListener.super.onTimelineChanged(timeline, reason);
    }

    @Override
    public void onPositionDiscontinuity(int reason) {
        Player.EventListener.super.onPositionDiscontinuity(reason);
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {

    }
}
