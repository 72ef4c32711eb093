/*
 * Plays a live stream or an event's recordings. It reads a title, a URL and a content item from
 * the arguments, binds the views and ties them to a PlayerViewModel, whose LiveData (player state,
 * video size, position, buffering, quality options, errors) drive the UI. Each Player.State is
 * turned into a PlaybackState, a status label and view visibility. While recordingCount is
 * negative (live mode), a five-second timer clicks the refresh button to reload the stream, and
 * the controls hide themselves after ten seconds. Every click goes through onClick by way of
 * DebouncedClickListener. onViewCreated must set the arguments before bindViews, and bind the
 * views before it sets up the recordings.
 */
package app.sheet

import android.content.Context
import android.content.IntentFilter
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import android.media.AudioManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import android.text.TextUtils
import android.util.Log
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.base.BaseFragment2
import app.utils.ContentDateKeys
import locale.LocaleHelper
import app.playback.CoroutineUtils
import playback.PlaybackState
import app.recordings.RecordingsAdapter
import com.cybenex.R
import progress.ProgressState
import theme.ThemeUtils
import app.volume.VolumeChangeListener
import com.amazonaws.ivs.player.Player
import com.cybenex.content.new_models.Content
import com.cybenex.ivs.newWatchLiveScreen.audiomanager.VolumeChangeReceiver
import com.cybenex.util.Utilities
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import ui.support.DebouncedClickListener

/**
 * Passes the drawing surface to the view model (SurfaceHolder.Callback) and receives the chosen
 * quality (ResolutionSheet), volume changes for the mute icons (VolumeChangeListener) and the
 * picked recording (RecordingsAdapter).
 */
class NewWatchLiveFragment : BaseFragment2<PlayerViewModel>(), SurfaceHolder.Callback,
    ResolutionSheet.OptionSelectedListener, VolumeChangeListener, RecordingsAdapter.OptionListListener {
    private var recordingsAdapter: RecordingsAdapter? = null
    private lateinit var playerControls: ConstraintLayout
    private lateinit var watchLiveDescLayout: ConstraintLayout
    private lateinit var mainLayout: ConstraintLayout
    private lateinit var watchLiveMain: RelativeLayout
    private lateinit var recordingsLayout: ConstraintLayout
    private lateinit var recordingsList: RecyclerView
    private lateinit var appBar: Toolbar
    private lateinit var statusText: TextView
    private lateinit var settingsButton: ImageView
    private lateinit var qualityText: TextView
    private lateinit var eventDateText: TextView
    private lateinit var watchLiveTitle: TextView
    private lateinit var watchLiveDescription: TextView
    private lateinit var durationText: TextView
    private lateinit var progressText: TextView
    private lateinit var playerRoot: FrameLayout
    private lateinit var qualitySheet: LinearLayout
    private lateinit var playButtonView: ImageView
    private lateinit var liveIcon: ImageView
    private lateinit var watchLiveProgress: ProgressBar
    private lateinit var refreshButton: AppCompatButton
    private lateinit var surfaceView: SurfaceView
    private lateinit var seekBar: SeekBar
    /**
     * Set to true when a recording is picked and cleared by showControls. While it is true,
     * onBackRequested does nothing, and the home button with more than one recording stays on
     * screen instead of leaving.
     */
    var isReloading: Boolean = false
        private set
    lateinit var mTitle: String
    lateinit var playbackUrl: String
    lateinit var content: Content
    /**
     * -1 means live mode. onViewCreated sets it to the number of recordings only for an ended
     * event that has a first recording URL. A negative value enables auto-hide and the refresh
     * timer, a value of 1 leaves the screen on ENDED, and any positive value enables the offline
     * toast.
     */
    var recordingCount: Int = -1
        private set
    private var backCallback: OnBackPressedCallback? = null
    /**
     * Registered in onResume and unregistered in onPause. onResume replaces it first, so the
     * instance unregistered is the one most recently registered.
     */
    private var volumeChangeReceiver = VolumeChangeReceiver(this)
    private lateinit var muteItem: MenuItem
    private lateinit var unmuteItem: MenuItem
    private var qualityDialog: ResolutionSheet? = null
    private var refreshDisposable: Disposable? = null
    /**
     * Main-thread handler that runs the delayed hide of the controls; showControls and
     * scheduleHideControls remove pending posts from it.
     */
    private val handler = Handler(Looper.getMainLooper())

    // Hides the player controls and the app bar when no recording list is shown
    private val hideControlsRunnable = Runnable {
        // Checked when the runnable fires rather than when it is posted, so in recordings mode a
        // scheduled hide runs but changes nothing.
        if (recordingCount < 0) {
            CoroutineUtils.launchOnMain {
                Log.d("AmazonIVS", "Hiding controls")
                playerControls.setVisibility(View.GONE)
                appBar.setVisibility(View.GONE)
            }
        }
    }

    /**
     * Any emission on playerError hides the video layout and spinner and brings back the controls;
     * the pair's values are never read. The toast is shown only in recordings mode and only when
     * there is no network.
     */
    fun observeConnectionState() {
        viewModel?.playerError?.observe(viewLifecycleOwner, object : Observer<Pair<Boolean?, Int?>?> {
            override fun onChanged(booleanIntegerPair: Pair<Boolean?, Int?>?) {
                mainLayout.setVisibility(View.GONE)
                watchLiveProgress.setVisibility(View.GONE)

                showControls()

                if (recordingCount > 0 && !LocaleHelper.isNetworkAvailable(activity)) {
                    Toast.makeText(
                        context,
                        resources.getString(R.string.connection_issue),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        })
    }

    /**
     * Each emission opens a new ResolutionSheet with the current quality label marked as selected.
     * The lambda reads the LiveData's value again instead of using its argument. The choice comes
     * back through onOptionSelected, and loadQualityOptions from the settings button is what
     * triggers an emission.
     */
    fun observeQualityList() {
        viewModel?.qualityOptions?.observe(viewLifecycleOwner, Observer { _ ->
            val qualities = viewModel?.qualityOptions!!.value
            val args = Bundle()
            qualityDialog = ResolutionSheet.newInstance(
                args, qualities,
                qualityText.getText().toString()
            )
            qualityDialog?.setListener(this)
            qualityDialog?.show(requireActivity().supportFragmentManager, ResolutionSheet::class.java.getName())
        })
    }

    /**
     * Disables the callback before asking the activity to go back, because the dispatcher would
     * otherwise route the back press to this same callback again. Back presses are ignored while a
     * recording is reloading.
     */
    private fun onBackRequested() {
        if (activity != null && !isReloading) {
            backCallback?.isEnabled = false
            requireActivity().onBackPressed()
        }
    }

    /**
     * Each read builds a new receiver bound to this fragment.
     */
    private val volumeReceiver: VolumeChangeReceiver
        get() = VolumeChangeReceiver(this)

    /**
     * Both dates are formatted as "hh:mm aaa, EEE, d MMM, yyyy" and split on commas. With this
     * pattern the first piece is the time of day, for example "07:30 PM". The two first pieces are
     * compared to choose between a short and a full "from … to …" text.
     */
    private fun updateEventDate() {
        if (content != null) {
            eventDateText.setVisibility(View.VISIBLE)
            // The !! throws if formatDate returns null for the start date.
            val startTime: String = ContentDateKeys.formatDate(
                content.startDate,
                "hh:mm aaa, EEE, d MMM, yyyy"
            )!!
            val dateArr: Array<String> =
                startTime.split(",".toRegex()).toTypedArray()
            // For a start of "07:30 PM, Fri, 3 May, …" this piece is "07:30 PM".
            val startDate = dateArr.first()
            if (!TextUtils.isEmpty(content.endDate)) {
                val endTime: String = ContentDateKeys.formatDate(
                    content.endDate,
                    "hh:mm aaa, EEE, d MMM, yyyy"
                )!!
                val endDateArr: Array<String> =
                    endTime.split(",".toRegex()).toTypedArray()
                val endDate = endDateArr.first()
                // The comparison ignores case. When the pieces match, the "from" line shows only
                // that piece and the "to" line shows the full end string; trimIndent strips the
                // shared indent and leaves two lines.
                if (startDate.equals(endDate, ignoreCase = true)) {
                    eventDateText.setText(
                        """
            ${requireContext().getString(R.string.only_form)}${dateArr[0]}
            ${requireContext().getString(R.string.only_to)}${endTime}
            """.trimIndent()
                    )
                } else {
                    eventDateText.setText(
                        """
            ${requireContext().getString(R.string.only_form)}${startTime}
            ${requireContext().getString(R.string.only_to)}${endTime}
            """.trimIndent()
                    )
                }
            } else {
                // With no end date, only the full start string is shown, with no labels.
                eventDateText.setText(startTime)
            }
        }
    }

    /**
     * Every lookup reads rootView, so onViewCreated must assign it first; the !! turns a missing
     * id into an immediate exception. All observers use viewLifecycleOwner, so they stop when the
     * view is destroyed. loadContent runs only after the observers it may feed are registered.
     */
    private fun bindViews() {
        playerControls = rootView.findViewById(R.id.player_controls)!!
        watchLiveDescLayout = rootView.findViewById(R.id.watchlivedeslay)!!
        mainLayout = rootView.findViewById(R.id.mainLay)!!
        watchLiveMain = rootView.findViewById(R.id.watchLiveMain)!!
        recordingsLayout = rootView.findViewById(R.id.recordingslay)!!
        recordingsList = rootView.findViewById(R.id.rvRecordingList)!!
        appBar = rootView.findViewById(R.id.app_bar)!!
        statusText = rootView.findViewById(R.id.status_text)!!
        settingsButton = rootView.findViewById(R.id.settings)!!
        qualityText = rootView.findViewById(R.id.quality)!!
        eventDateText = rootView.findViewById(R.id.tvEventDate)!!
        watchLiveTitle = rootView.findViewById(R.id.watchLive_title)!!
        watchLiveDescription = rootView.findViewById(R.id.watchLive_des)!!
        durationText = rootView.findViewById(R.id.tv_duration_text)!!
        progressText = rootView.findViewById(R.id.tv_progress_text)!!
        playerRoot = rootView.findViewById(R.id.player_root)!!
        qualitySheet = rootView.findViewById(R.id.quality_sheet)!!
        playButtonView = rootView.findViewById(R.id.play_button_view)!!
        liveIcon = rootView.findViewById(R.id.liveIcon)!!
        watchLiveProgress = rootView.findViewById(R.id.watchLiveProgress)!!
        refreshButton = rootView.findViewById(R.id.RefreshBtn)!!
        surfaceView = rootView.findViewById(R.id.surface_view)!!
        seekBar = rootView.findViewById(R.id.seek_bar)!!
        setToolbarTitle(mTitle)
        toolbar.setNavigationOnClickListener { view -> onNavigationClick(view) }
        surfaceView.getHolder().addCallback(this)
        refreshButton.setOnClickListener(DebouncedClickListener(this))

        // Pushes the argument URL into the view model. setValue on LiveData must run on the main
        // thread, which holds here.
        viewModel?.playbackUrl?.value = playbackUrl
        viewModel?.playerState?.observe(viewLifecycleOwner, playbackState)
        // Each pair is (width, height) and resizes the surface to fit its container.
        viewModel?.videoSize?.observe(viewLifecycleOwner) { integerIntegerPair ->
            resizeSurface(
                surfaceView,
                integerIntegerPair.first, integerIntegerPair.second
            )
        }
        viewModel?.positionText?.observe(viewLifecycleOwner) { text -> progressText.setText(text) }
        viewModel?.durationText?.observe(viewLifecycleOwner) { text -> durationText.setText(text) }
        // The !! throws if a null position is posted; the same holds for buffered seconds below.
        viewModel?.positionSeconds?.observe(viewLifecycleOwner) { progress -> seekBar.setProgress(progress!!) }
        viewModel?.bufferedSeconds
            ?.observe(viewLifecycleOwner) { progress -> seekBar.setSecondaryProgress(progress!!) }
        // Sets the seek bar range and whether the seek controls show at all.
        viewModel?.progressState?.observe(viewLifecycleOwner, Observer<ProgressState> { info -> onProgressUpdated(info) })
        viewModel?.loadContent(content.id)
        // Feeds playbackEnabled from the PlaybackState that the player-state observer writes, so
        // every state change below also updates it.
        viewModel?.playbackState?.observe(viewLifecycleOwner, Observer<PlaybackState> { playbackState ->
            onPlayingStateChanged(
                playbackState
            )
        })
        observeQualityList()
        observeConnectionState()
    }

    private fun onNavigationClick(view: View?) {
        onBackRequested()
    }

    /**
     * Builds a new Observer on each read; it is read only once, in bindViews. It converts each IVS
     * Player.State into loader, PlaybackState, status-label and layout changes.
     */
    private val playbackState: Observer<Player.State>
        get() = Observer { state: Player.State? ->
            when (state) {
                Player.State.BUFFERING -> {
                    watchLiveProgress.visibility = View.GONE
                    viewModel?.showLoader?.value = true
                    // Buffering counts as playing, so the play button and playbackEnabled stay in the
                    // playing state.
                    viewModel?.playbackState?.value = PlaybackState.PLAYING
                    statusText.background = context?.resources?.getDrawable(R.drawable.yellowcurved)
                    statusText.setTextColor(Color.WHITE)
                    statusText.text = getString(R.string.buffering)
                }

                // IDLE and READY both report PAUSED; READY also shows the main video layout.
                Player.State.IDLE -> {
                    viewModel?.showLoader?.value = false
                    viewModel?.playbackState?.value = PlaybackState.PAUSED
                    statusText.background = context?.resources?.getDrawable(R.drawable.yellowcurved)
                    statusText.setTextColor(Color.WHITE)
                    statusText.text = getString(R.string.paused)
                }

                Player.State.READY -> {
                    mainLayout.setVisibility(View.VISIBLE)
                    viewModel?.showLoader?.value = false
                    viewModel?.playbackState?.value = PlaybackState.PAUSED
                    statusText.background = context?.resources?.getDrawable(R.drawable.yellowcurved)
                    statusText.setTextColor(Color.WHITE)
                    statusText.text = getString(R.string.paused)
                }

                // The stream ended: the controls come back and the video hides. In live mode the
                // refresh timer is restarted, so a stopped live stream is reloaded five seconds
                // later, and it is rescheduled each time it ends again until PLAYING cancels it.
                Player.State.ENDED -> {
                    watchLiveProgress.visibility = View.GONE
                    showControls()
                    mainLayout.setVisibility(View.GONE)

                    viewModel?.showLoader?.value = false
                    viewModel?.playbackState?.value = PlaybackState.PAUSED
                    statusText.background = context?.resources?.getDrawable(R.drawable.yellowcurved)
                    statusText.setTextColor(Color.WHITE)
                    statusText.text = getString(R.string.ended)

                    if (recordingCount < 0) {
                        scheduleRefresh()
                    }

                    // Resets both the label and the view model to the localized "auto" quality
                    // before any reload.
                    qualityText.text = context?.resources?.getString(R.string.auto)
                    viewModel?.selectQuality(qualityText.text.toString())
                    // muteItem and unmuteItem are assigned in onCreateOptionsMenu; reaching this
                    // line before that throws for an uninitialized lateinit.
                    muteItem.setVisible(false)
                    unmuteItem.setVisible(false)

                    setProgressVisibility(View.GONE)
                    // A single recording has no list to go back to, so the screen is left when it
                    // ends.
                    if (recordingCount == 1) requireActivity().onBackPressed()
                }

                // The mute icons follow the music stream volume: a volume of 0 counts as muted and
                // shows the unmute item. Cancelling the refresh timer stops the live-mode reload
                // loop once playback succeeds.
                Player.State.PLAYING -> {
                    val audioManager = context?.getSystemService(Context.AUDIO_SERVICE) as AudioManager
                    if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) > 0) {
                        setMuteItems(false)
                    } else {
                        setMuteItems(true)
                    }
                    cancelRefresh()
                    watchLiveProgress.visibility = View.GONE
                    mainLayout.setVisibility(View.VISIBLE)

                    viewModel?.showLoader?.value = false
                    viewModel?.playbackState?.value = PlaybackState.PLAYING
                    statusText.setTextColor(
                        if (viewModel?.isLive?.value != null && viewModel?.isLive?.value == true) Color.WHITE else Color.WHITE
                    )
                    statusText.background = context?.resources?.getDrawable(R.drawable.circle_red)
                    // Shows the live label only when isLive is true; false or unset both show the
                    // VOD label.
                    statusText.text = if (viewModel?.isLive?.value != null) {
                        if (viewModel?.isLive!!.value == true) {
                            getString(R.string.live_status)
                        } else {
                            getString(R.string.vod_status)
                        }
                    } else {
                        getString(R.string.vod_status)
                    }
                }

                else -> {
                    BaseFragment2.logInfo("playerState : Ignored")
                }
            }
        }

    /**
     * The seek controls show only for non-live progress. A duration of 0 leaves the previous max
     * unchanged. Null or live progress hides the seek controls, and setProgressVisibility then
     * shows the status label.
     */
    private fun onProgressUpdated(info: ProgressState?) {
        if (info != null && !info.isLive) {
            if (info.duration != 0) {
                seekBar.setMax(info.duration)
            }
            setProgressVisibility(View.VISIBLE)
        } else {
            setProgressVisibility(View.GONE)
        }
    }

    /**
     * Playback counts as enabled only in PLAYING; BUFFERING also qualifies because the state
     * observer writes PLAYING for it.
     */
    private fun onPlayingStateChanged(state: PlaybackState?) {
        viewModel?.playbackEnabled?.value = state == PlaybackState.PLAYING
    }

    /**
     * Pauses the player and stops listening for volume changes until onResume.
     */
    override fun onPause() {
        super.onPause()
        viewModel?.pausePlayback()
        requireActivity().unregisterReceiver(volumeChangeReceiver)
    }

    override fun onResume() {
        super.onResume()
        // Resumes playback and registers a new volume receiver each time the fragment returns to
        // the foreground.
        viewModel?.startPlayback()
        // Action of the system broadcast sent when a stream volume changes.
        val intentFilter = IntentFilter("android.media.VOLUME_CHANGED_ACTION")
        volumeChangeReceiver = this.volumeReceiver
        requireActivity().registerReceiver(volumeChangeReceiver, intentFilter)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        rootView = view
        // Keeps the display on while this activity's window shows the player.
        requireActivity().window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // Registered with viewLifecycleOwner, so the dispatcher drops it when the view is
        // destroyed.
        backCallback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                onBackRequested()
            }
        }
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, backCallback!!)
        // Casting to String? and then calling toString turns a missing argument into the text
        // "null", not null; the same holds for the URL.
        mTitle = (requireArguments().getString("extra_label") as String?).toString()
        playbackUrl = (requireArguments().getString("extra_url") as String?).toString()
        val parcelable: Parcelable? = requireArguments().getParcelable("extra_content")
        // The !! throws if "extra_content" is absent.
        content = parcelable!! as Content
        // bindViews reads rootView, mTitle, playbackUrl and content, so all four must be set
        // first. The recordings block below needs the bound views.
        bindViews()
        // Recordings mode needs an end date, an ended event and a non-empty first recording URL;
        // otherwise recordingCount stays -1 and the screen runs in live mode.
        val empty = TextUtils.isEmpty(content.endDate)
        if (!empty) {
            val ended: Boolean = ContentDateKeys.isEventEnded(content.endDate)
            // An ended event with recordings shows the recordings instead of the live description
            if (ended && !TextUtils.isEmpty(content.getRecordingUrl(0))) {
                // For example, three recordings give recordingCount 3 and a list; one recording
                // skips the list and starts playing.
                recordingCount = content.recordings.items.size
                watchLiveDescLayout.setVisibility(View.GONE)
                recordingsLayout.setVisibility(View.VISIBLE)
                if (content.recordings.items.size == 1) {
                    // Picks the only recording automatically after 200 ms; postDelayed on the view
                    // runs it on the main thread.
                    watchLiveDescLayout.postDelayed({
                        onRecordingSelected(0, content.getRecordingUrl(0))
                    }, 200L)
                } else {
                    watchLiveDescLayout.setVisibility(View.GONE)
                    recordingsLayout.setVisibility(View.VISIBLE)
                    // The adapter calls back into onRecordingSelected when a row is picked.
                    recordingsAdapter = RecordingsAdapter(this, content.recordings.items, playbackUrl)
                    val layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
                    recordingsList.setLayoutManager(layoutManager)
                    recordingsList.setAdapter(recordingsAdapter)
                    recordingsAdapter!!.notifyDataSetChanged()
                }
            }
        }
        // Enables onCreateOptionsMenu, which is where the mute items are assigned.
        setHasOptionsMenu(true)
        updateEventDate()
        setupSeekBar()
        setupPlayButton()
        statusText.setOnClickListener(DebouncedClickListener(this))
        settingsButton.setOnClickListener(DebouncedClickListener(this))
        // In live mode this schedules a refresh click five seconds later unless PLAYING cancels it
        // first; in recordings mode it does nothing.
        scheduleRefresh()
        updateTheme()
    }

    /**
     * Same rule as in PLAYING: any volume above 0 shows the mute item.
     */
    override fun onVolumeChanged(volume: Int) {
        if (volume > 0) {
            setMuteItems(false)
        } else {
            setMuteItems(true)
        }
    }

    override fun isFullScreen(): Boolean {
        return false
    }

    /**
     * A null name leaves the quality unchanged but still hides the sheet; position is not used.
     */
    override fun onOptionSelected(position: Int, name: String?) {
        if (name != null) {
            viewModel?.selectQuality(name)
            qualityText.text = name
        }

        qualitySheet.visibility = View.GONE
    }

    /**
     * Switches playbackUrl to the recording, so a later refresh reloads this recording and not the
     * original URL. A null url is ignored. isReloading makes back presses and the home button stay
     * on screen.
     */
    override fun onRecordingSelected(position: Int, url: String?) {
        if (url != null) {
            isReloading = true
            playbackUrl = url
            watchLiveProgress.visibility = View.VISIBLE
            viewModel?.loadStream(Uri.parse(playbackUrl))
            viewModel?.startPlayback()
            scheduleHideControls()
        }
    }

    /**
     * Any exception ends the theming early and is swallowed, so the colours after the failing call
     * are not applied. Both branches tint the refresh button; only a near-white primary colour
     * also recolours its text.
     */
    override fun updateTheme() {
        try {
            playerRoot.setBackgroundColor(ThemeUtils.getBackgroundColor(context))
            watchLiveMain.setBackgroundColor(ThemeUtils.getBackgroundColor(context))
            eventDateText.setTextColor(ThemeUtils.getTextColor(context))
            watchLiveTitle.setTextColor(ThemeUtils.getTextColor(context))
            watchLiveDescription.setTextColor(ThemeUtils.getTextColor(context))
            if (Utilities.isTooCloseToWhiteButtonBg(ThemeUtils.getPrimaryColor(context))) {
                ThemeUtils.tintButton(refreshButton, ThemeUtils.getTextColor(context))
                refreshButton.setTextColor(ThemeUtils.getTextColor(context))
            } else {
                ThemeUtils.tintButton(refreshButton, ThemeUtils.getTextColor(context))
            }
            val drawable: Drawable = liveIcon.getDrawable()
            drawable.setColorFilter(PorterDuffColorFilter(ThemeUtils.getTextColor(context), PorterDuff.Mode.SRC_IN))
        } catch (e: Exception) {
        }
    }

    /**
     * Cancels any pending auto-hide, clears isReloading and closes an open quality sheet, so the
     * controls stay visible until a hide is scheduled again.
     */
    fun showControls() {
        isReloading = false
        handler.removeCallbacks(hideControlsRunnable)
        playerControls.setVisibility(View.VISIBLE)
        appBar.setVisibility(View.VISIBLE)
        if (qualityDialog != null) {
            qualityDialog?.dismiss()
        }
    }

    /**
     * Removing first keeps at most one hide pending, so each call restarts the ten-second
     * countdown. Calls at 0 s and 4 s hide the controls at 14 s, and only in live mode.
     */
    fun scheduleHideControls() {
        handler.removeCallbacks(hideControlsRunnable)
        handler.postDelayed(hideControlsRunnable, 10000L)
    }

    /**
     * true means audio is muted: the unmute item shows and the mute item hides.
     */
    fun setMuteItems(muted: Boolean) {
        muteItem.setVisible(!muted)
        unmuteItem.setVisible(muted)
    }

    fun onSettingsClicked() {
        viewModel?.loadQualityOptions()
    }

    /**
     * A one-shot five-second timer, delivered on the main thread. Cancelling first keeps at most
     * one pending. When it fires it clicks the refresh button, so it runs the refresh branch of
     * onClick. It is never started in recordings mode.
     */
    fun scheduleRefresh() {
        try {
            if (this.recordingCount < 0) {
                cancelRefresh()
                refreshDisposable = Observable.timer(
                    5L,
                    TimeUnit.SECONDS
                ).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe { _ ->
                        refreshButton.performClick()
                    }
            }
        } catch (e: Exception) {
            handleException(e)
        }
    }

    /**
     * Does nothing when no timer is pending; clearing the field lets scheduleRefresh tell whether
     * one exists.
     */
    fun cancelRefresh() {
        try {
            if (refreshDisposable != null && !refreshDisposable!!.isDisposed) {
                refreshDisposable!!.dispose()
                refreshDisposable = null
            }
        } catch (e: Exception) {
            handleException(e)
        }
    }

    /**
     * Used by the home button while a recording is reloading: it shows the controls, which clears
     * isReloading, and pauses the player while staying on this screen.
     */
    fun handleBackPress() {
        if (isReloading) {
            showControls()
            viewModel?.pausePlayback()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_watch_live_new
    }

    override fun getViewModelClass(): Class<PlayerViewModel> {
        return PlayerViewModel::class.java
    }

    /**
     * The factory receives the application, the activity and the fragment arguments.
     */
    override fun getViewModelFactory(): ViewModelProvider.Factory {
        return ResolutionViewModelFactory(requireActivity().application, activity, arguments)
    }

    override fun onLoadData() {
    }

    override fun onPageSelected(position: Int) {
    }

    /**
     * Inflates into the fragment's own toolbar rather than the menu passed in. It clears the
     * toolbar first so that repeated calls do not duplicate items, and it assigns the mute items
     * that the state and volume callbacks later use.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        if (toolbar != null) {
            if (toolbar.getMenu() != null) {
                toolbar.getMenu().clear()
            }

            toolbar.inflateMenu(R.menu.menu_live)
            val menuActions: Menu? = toolbar.getMenu()

            if (menuActions != null) {
                muteItem = menuActions.findItem(R.id.action_mute)
                unmuteItem = menuActions.findItem(R.id.action_unmute)

                applyTheme(menuActions)
            }
        }
        super.onCreateOptionsMenu(menu, inflater)
    }

    /**
     * Fits the video inside its parent while keeping its aspect ratio. Example: a 1080×1920
     * container with 1920×1080 video gives a ratio of 0.5625 and a proportional height of 607.5,
     * so the surface becomes 1080×607. A 1920×1080 container gives a proportional height of 1080,
     * which is not less than the container height, so the width is 1080/0.5625 = 1920.
     */
    private fun resizeSurface(video: SurfaceView, videoWidth: Int, videoHeight: Int) {
        val container = video.getParent() as View
        val containerWidth = container.getWidth()
        val containerHeight = container.getHeight()
        val aspectRatio = videoHeight.toFloat() / videoWidth
        val proportionalHeight = containerWidth * aspectRatio
        val width: Int
        val height: Int

        if (containerHeight > proportionalHeight) {
            width = containerWidth
            height = proportionalHeight.toInt()
        } else {
            width = (containerHeight / aspectRatio).toInt()
            height = containerHeight
        }

        val layoutParams: ViewGroup.LayoutParams = video.getLayoutParams()
        layoutParams.width = width
        layoutParams.height = height

        video.setLayoutParams(layoutParams)
    }

    /**
     * Every debounced click lands here, after the base class handles it first.
     */
    override fun onClick(view: View?) {
        super.onClick(view)
        if (view == settingsButton) {
            onSettingsClicked()
        } else if (view == playerRoot) {
            Log.d("AmazonIVS", "Player screen clicked")
            // When the controls are visible, only the view model is told to hide them. When they
            // are hidden, they are shown again and the ten-second hide countdown restarts.
            when (playerControls.getVisibility()) {
                View.VISIBLE -> viewModel?.toggleControls(false)
                View.GONE -> {
                    viewModel?.toggleControls(true)
                    scheduleHideControls()

                    showControls()
                }
            }
        } else if (view == statusText) {
            viewModel?.configureLiveLatency()
        } else if (view == playButtonView) {
            // Toggles between playing and paused from the current PlaybackState and swaps the icon
            // to the action now available.
            val currentState = viewModel?.playbackState?.value
            if (currentState == PlaybackState.PLAYING) {
                viewModel?.playbackState?.value = PlaybackState.PAUSED
                viewModel?.pausePlayback()
                playButtonView.setImageDrawable(context?.resources?.getDrawable(R.drawable.ivs_video_play))
            } else {
                viewModel?.playbackState?.value = PlaybackState.PLAYING
                viewModel?.startPlayback()
                playButtonView.setImageDrawable(context?.resources?.getDrawable(R.drawable.ivs_video_pause))
            }
        } else if (view == refreshButton) {
            // With no network the click does nothing. Otherwise the quality resets to auto, the
            // current playbackUrl reloads (which may be a picked recording) and the hide countdown
            // restarts.
            if (LocaleHelper.isNetworkAvailable(context)) {
                watchLiveProgress.visibility = View.VISIBLE
                qualityText.text = context?.resources?.getString(R.string.auto)
                viewModel?.selectQuality(qualityText.text.toString())
                viewModel?.loadStream(Uri.parse(playbackUrl))
                viewModel?.startPlayback()
                scheduleHideControls()
            }
        }
    }

    override fun surfaceChanged(
        holder: SurfaceHolder,
        format: Int,
        width: Int,
        height: Int
    ) {
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        // Hands the new surface to the player through the view model.
        viewModel?.applySurface(holder.getSurface())
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        // Detaches the player from the surface that is going away.
        viewModel?.applySurface(null)
    }

    /**
     * Also starts the first ten-second hide countdown.
     */
    fun setupPlayButton() {
        playButtonView.setOnClickListener(DebouncedClickListener(this))
        scheduleHideControls()
    }

    fun setupSeekBar() {
        // Posting runs onLayoutReady after the surface is laid out, so its container has real
        // dimensions.
        surfaceView.post { onLayoutReady() }
        surfaceView.getHolder().addCallback(this)
        playerRoot.setOnClickListener(DebouncedClickListener(this))
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            // Programmatic setProgress from the position observer also lands here, so while the
            // position advances the hide countdown keeps restarting. Only user drags seek the
            // player.
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                onUserSeek()
                if (fromUser) {
                    viewModel?.updatePosition(progress.toLong())
                }
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }
        })
    }

    /**
     * Uses the last known video size, which is also needed after rotation; it does nothing if no
     * size has been reported yet.
     */
    private fun onLayoutReady() {
        val width: Int? = viewModel?.videoSize?.value?.first
        val height: Int? = viewModel?.videoSize?.value?.second
        Log.d("AmazonIVS", "On rotation player layout params changed $width $height")

        if (width != null && height != null) {
            resizeSurface(surfaceView, width, height)
        }
    }

    private fun onUserSeek() {
        scheduleHideControls()
    }

    /**
     * The status label is shown exactly when the seek controls are hidden, and hidden when they
     * are shown.
     */
    fun setProgressVisibility(i: Int) {
        seekBar.setVisibility(i)
        progressText.setVisibility(i)
        durationText.setVisibility(i)

        if (i == View.VISIBLE) {
            statusText.visibility = View.GONE
        } else {
            statusText.visibility = View.VISIBLE
        }
    }

    /**
     * The home button stays on screen only while reloading with more than one recording; otherwise
     * it leaves. Mute and unmute change the volume through AudioManager with the system volume UI.
     * Every branch still falls through to the base handler.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val amanager: AudioManager =
            context?.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        if (item.getItemId() == android.R.id.home) {
            if (isReloading && recordingCount > 1) {
                handleBackPress()
                return true
            } else {
                requireActivity().onBackPressed()
            }
        } else if (item == muteItem) {
            setMuteItems(true)
            amanager.adjustVolume(
                AudioManager.ADJUST_MUTE,
                AudioManager.FLAG_SHOW_UI
            )
        } else if (item == unmuteItem) {
            setMuteItems(false)
            amanager.adjustVolume(
                AudioManager.ADJUST_UNMUTE,
                AudioManager.FLAG_SHOW_UI
            )
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Exceptions are swallowed, which covers surfaceView never having been bound.
     */
    override fun onDestroy() {
        super.onDestroy()
        try {
            surfaceView.getHolder().removeCallback(this)
        } catch (e: Exception) {
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops a pending timer from clicking the refresh button of a destroyed view.
        cancelRefresh()
    }

    companion object {
        @JvmStatic
        fun newInstance(args: Bundle?): NewWatchLiveFragment {
            val fragment = NewWatchLiveFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
