/*
 * Wraps an IVS MediaPlayer in a view model and turns its callbacks into LiveData that a playback
 * screen observes. The init block sets the locale, creates the player, seeds default labels and
 * attaches a listener. Once a positive duration arrives, the listener fills the duration fields
 * and starts a 500 ms poll on the main handler that keeps position and buffer values current. The
 * screen drives the player through the load, surface, seek, play, pause and quality methods, and
 * onCleared tears everything down. Separately, loadContent fetches content on an io thread and
 * delivers it on the main thread.
 */
package app.sheet

import android.app.Application
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import android.view.Surface
import androidx.lifecycle.MutableLiveData
import app.base.InteractionViewModel
import app.helpers.StringIds
import app.upload.ApiService
import app.upload.LoadingState2
import com.amazonaws.ivs.player.MediaPlayer
import com.amazonaws.ivs.player.Player
import com.cybenex.base.BaseModel
import com.cybenex.content.new_models.Content
import com.cybenex.preferences.NewPreferenceHelper
import io.reactivex.Observer
import java.time.Duration
import io.reactivex.disposables.Disposable
import locale.LocaleHelper
import playback.PlaybackState
import progress.ProgressState
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class PlayerViewModel(private val context: Application
) : InteractionViewModel(context) {

    fun loadContent(contentId: Int) {

        // A failed request becomes an empty Content instead of an error, so the observer sees
        // onNext rather than onError. mapping runs on the io thread because observeOn comes after
        // it.
        ApiService.getInstance()
            .joinEventForums(contentId, false)
            .doOnSubscribe { }
            .doOnComplete { surveyStatus.postValue(LoadingState2.LOADING_COMPLETED) }
            .map(::mapping)
            .onErrorReturn { Content() }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(contentObserver)
    }

    /**
     * Receives the loaded Content on the main thread; each callback body is empty.
     */
    private class ContentObserver : Observer<Content> {
        override fun onComplete() {
        }

        override fun onSubscribe(d: Disposable) {
        }

        override fun onNext(t: Content) {
        }


        override fun onError(e: Throwable) {
        }

    }

    /**
     * Unwraps the response envelope and returns its data unchanged.
     */
    fun mapping(result: BaseModel<Content>): Content {

        val content: Content = result.data

        return content
    }

    /**
     * Created in init; each use goes through ?. or !!, and onCleared releases it.
     */
    private var player: MediaPlayer? = null
    /**
     * Bound to the main looper so the position poll can set LiveData with .value, which must run
     * on the main thread.
     */
    private val mainHandler: Handler = Handler(Looper.getMainLooper())

    var subtitle: MutableLiveData<String> = MutableLiveData()
    val playerState: MutableLiveData<Player.State> = MutableLiveData()
    val playbackState: MutableLiveData<PlaybackState> = MutableLiveData()
    // loading is the inherited InteractionViewModel.getLoading() LiveData.
    val playbackSpeed: MutableLiveData<String> = MutableLiveData()
    val qualityLabel: MutableLiveData<String> = MutableLiveData()
    val durationText: MutableLiveData<String> = MutableLiveData()
    val resumePosition: MutableLiveData<Long> = MutableLiveData()
    val positionText: MutableLiveData<String> = MutableLiveData()
    val durationKnown: MutableLiveData<Boolean> = MutableLiveData()
    val showLoader: MutableLiveData<Boolean> = MutableLiveData()
    val controlsToggled: MutableLiveData<Boolean> = MutableLiveData()
    val controlsVisible: MutableLiveData<Boolean> = MutableLiveData()
    val playbackEnabled: MutableLiveData<Boolean> = MutableLiveData()
    val playerReady: MutableLiveData<Boolean> = MutableLiveData()

    val durationSeconds: MutableLiveData<Int> = MutableLiveData()
    val positionSeconds: MutableLiveData<Int> = MutableLiveData()
    val bufferedSeconds: MutableLiveData<Int> = MutableLiveData()

    val videoSize: MutableLiveData<Pair<Int, Int>> = MutableLiveData()
    /**
     * Holds the player error code as text and its message, set in onError.
     */
    val errorInfo: MutableLiveData<Pair<String, String>> = MutableLiveData()
    /**
     * Quality names sorted highest first with the localized auto entry, filled by
     * loadQualityOptions.
     */
    val qualityOptions: MutableLiveData<java.util.ArrayList<String>> = MutableLiveData()
    /** The stream the screen plays, whether it is live, and player failures (failed, error code). */
    val playbackUrl: MutableLiveData<String> = MutableLiveData()
    val isLive: MutableLiveData<Boolean> = MutableLiveData()
    /**
     * Set to (true, code) when the player reports an error.
     */
    val playerError: MutableLiveData<Pair<Boolean?, Int?>> = MutableLiveData()


    /**
     * Kept so onCleared can remove the same instance it added; stays null if no player existed at
     * attach time.
     */
    var playerListener: Player.Listener? = null

    /**
     * Polls the player every 500 ms, but only reschedules while loading is exactly false. A null
     * loading value, or true from the live branch of onDurationChanged, ends the loop after the
     * current pass.
     */
    private val positionUpdater = object : Runnable {
        override fun run() {
            positionText.value = player?.position?.let { formatTime(it) }
            positionSeconds.value = player?.position?.toInt()
            bufferedSeconds.value = player?.bufferedPosition?.toInt()
            if (loading.value == false) {
                mainHandler.postDelayed(this, 500)
            }
        }
    }

    init {

        LocaleHelper.setLocale( context, NewPreferenceHelper.getLanguage(context))

        // Order matters: attachPlayerListener needs the player to exist, or it leaves
        // playerListener null.
        createPlayer()
        initDefaults()
        attachPlayerListener()
    }

    private fun initDefaults() {
        // The label defaults are plain strings, while the quality list uses the localized auto
        // string from resources.
        playbackState.value = PlaybackState.PLAYING
        playbackSpeed.value = "1.0"
        qualityLabel.value = "Auto"
    }

    fun createPlayer() {
        player = MediaPlayer(context)
    }

    /**
     * The poll is stopped and the listener removed before release, so neither touches a released
     * player.
     */
    override fun onCleared() {
        mainHandler.removeCallbacks(positionUpdater)
        playerListener?.let { player?.removeListener(it) }
        player?.release()
        super.onCleared()
    }


    val progressState = MutableLiveData<ProgressState>()

    private val contentObserver = ContentObserver()


    fun loadStream(uri: Uri) {
        logMessage("Loading stream URI: $uri")
        player?.load(uri)
    }

    fun applySurface(surface: Surface?) {
        logMessage("Updating player surface: $surface")
        player?.setSurface(surface)
    }

    fun restorePosition() {
        logMessage("Starting playback")
        // Seeks only if a position was saved; with none the player keeps its current position.
        resumePosition.value?.let { player?.seekTo(it) }
    }

    fun startPlayback() {
        logMessage("Starting playback")
        player?.play()
    }

    fun pausePlayback() {
        logMessage("Pausing playback")
        player?.pause()
    }

    fun updatePosition(newPosition: Long) {
        logMessage("Updating player position: $newPosition")
        player?.seekTo(newPosition)
        // Reads the position right after the seek, so the text shows whatever the player reports
        // at that moment.
        positionText.value = player?.position?.let { formatTime(it) }
    }

    private fun attachPlayerListener() {

        // With a null player nothing is built and no listener is added.
        playerListener = player?.let {

            object : com.amazonaws.ivs.player.Player.Listener() {
                    override fun onStateChanged(state: com.amazonaws.ivs.player.Player.State) {
                        logMessage( "State changed: " + state)

                        playerState.value = state
                    }


                    override fun onVideoSizeChanged(width: Int, height: Int) {
                        logMessage( "Video size changed: $width $height")
                        videoSize.value = Pair(width, height)
                    }

                    override fun onQualityChanged(quality: com.amazonaws.ivs.player.Quality) {
                    }

                    /**
                     * Chooses the live or on-demand path from the player's own duration, not from
                     * the callback argument.
                     */
                    override fun onDurationChanged(duration: Long) {

                        logMessage( "Duration changed: $duration")

                        // A null or non-positive duration counts as live. Setting loading to true
                        // stops the position poll at its next pass.
                        if (player?.duration == null || player!!.duration <= 0) {
                            loading.value = true

                            durationKnown.value = false
                            showLoader.value = false
                            controlsToggled.value = false


                            //     post progress state
                            val durationValue = duration.toInt()

                            // With isLive fixed to true, isLoading is always true here. For any
                            // duration the state is ProgressState(durationValue, false, true).
                            val isLive = true
                            this@PlayerViewModel.isLive.value = isLive
                            val isLoading = !(durationValue > 0 && !isLive)
                            val progressState = ProgressState(durationValue, !isLoading, isLoading)

                            logMessage( "durationValue changed: ${formatTime(duration)}")
                            this@PlayerViewModel.progressState.postValue(progressState)
                            return
                        }

                        durationSeconds.value = duration.toInt()
                        loading.value = false
                        durationText.value = formatTime(duration)
                        // restorePosition later seeks to this value; a position already saved is kept.
                        resumePosition.value = resumePosition.value ?: player?.position
                        durationKnown.value = true
                        showLoader.value = false
                        // Runs the poll once at once; it then keeps rescheduling itself because
                        // loading was just set to false.
                        positionUpdater.run()


                        //     post progress state
                        val durationValue = duration.toInt()

                        // Same constructor as the live branch, with the two flags the other way
                        // round.
                        val progressState = ProgressState(durationValue, true, false)
                        isLive.value = false

                        this@PlayerViewModel.progressState.postValue(progressState)

                    }

                    override fun onError(exception: com.amazonaws.ivs.player.PlayerException) {
                        logMessage( "Error happened: $exception")

                        val mStatusCode = exception.code
                        val mDescription = exception.errorMessage
                        // The numeric code is stored as text beside the message for display.
                        errorInfo.value = Pair(mStatusCode.toString(), mDescription)
                        playerReady.value = false
                        playerError.value = Pair(true, mStatusCode)

                    }

                    override fun onRebuffering() {
                    }

                    override fun onSeekCompleted(position: Long) {
                    }

                    override fun onCue(cue: com.amazonaws.ivs.player.Cue) {
                        // Only text metadata cues are logged; other cue types are ignored.
                        if (cue is com.amazonaws.ivs.player.TextMetadataCue) {
                            logMessage( "Received Text Metadata: " + cue.text)
                        }
                    }

                    override fun onMetadata(data: String, buffer: java.nio.ByteBuffer) {
                        // Only plain-text metadata is decoded, as UTF-8; decoding moves the
                        // buffer's position to its end.
                        if ("text/plain" == data) {
                            logMessage( "Received Timed Metadata buffer: " + java.nio.charset.StandardCharsets.UTF_8.decode(buffer).toString())
                        }
                    }

                    override fun onAnalyticsEvent(key: String, value: String) {
                    }
                }
        }

        playerListener?.let { player?.addListener(it) }
    }

    // UTILITY
    fun formatTime(ms: Long): String {
        // Duration.seconds rounds down, so -1500 ms gives -2 seconds. The absolute value is then
        // formatted with a leading minus, giving "-00:02". Positive fractions are cut off: 1999 ms
        // gives "00:01".
        val duration = Duration.ofMillis(ms)
        val totalSeconds = Math.abs(duration.seconds);

        val h = totalSeconds / 3600
        val m = (totalSeconds % 3600) / 60;
        val s = totalSeconds % 60
        // Under an hour the minutes and seconds are zero-padded: 65000 ms gives "01:05". From an
        // hour up minutes and seconds are padded too: 3725000 ms gives "1:02:05".
        val text = if (h.toInt() == 0) String.format("%02d:%02d", m, s) else String.format("%d:%02d:%02d", h, m, s);

        return if (duration.isNegative) "-$text" else text;
    }

    /**
     * Both flags always receive the same value.
     */
    fun toggleControls(isVisible: Boolean) {
        logMessage( "Toggling controls: $isVisible")
        controlsVisible.value = isVisible
        controlsToggled.value = isVisible
    }


    fun configureLiveLatency() {
        // Jump back to the live edge when the player rebuffers.
        player?.setRebufferToLive(true);

        // Enable low-latency live playback.
        player?.setLiveLowLatencyEnabled(true);
    }

    /**
     * Hands bitrate choice back to the player and resets the label to the literal "Auto".
     */
    fun setAutoQuality() {


        player?.
        isAutoQualityMode = true

        qualityLabel.value = "Auto"


    }

    /**
     * A null player makes the !! below throw. The catch swallows that and any other exception, so
     * qualityOptions keeps its previous value.
     */
    fun loadQualityOptions() {
        try {

            val auto =  context.resources.getString(StringIds.auto)



            val selected: String? = player?.quality?.name

            val qualitySelected = player?.isAutoQualityMode == true && TextUtils.isEmpty(selected)

            val quality = ArrayList<String>()

            // Each player quality contributes its name; the localized auto entry is appended last.
            for (bitrate in player?.qualities!!) {
                quality.add(bitrate.name)
            }
            quality.add(auto)

            // Sort by the number in the name, highest first; Auto counts as 0
            val sortedQualities = quality.sortedWith(object : Comparator<String?> {
                override fun compare(first: String?, second: String?): Int {
                    // secondNumber is passed to compareValues before firstNumber, which gives a
                    // descending order. A null value counts as lower than any number, so
                    // such names sort after all numbered ones and after Auto.
                    val secondNumber =
                        if (second == context.resources.getString(StringIds.auto)) 0 else if (second != null) second.dropLast(
                            1
                        )?.takeWhile { it.isDigit() }?.toIntOrNull() else null
                    // dropLast(1) removes the final character and the leading digits are parsed.
                    // "720p" gives 720, "1080p60" gives 1080, and auto gives 0. So ["720p",
                    // "Auto", "1080p"] becomes ["1080p", "720p", "Auto"].
                    val firstNumber =
                        if (first == context.resources.getString(StringIds.auto)) 0 else if (first != null) first.dropLast(
                            1
                        )?.takeWhile { it.isDigit() }?.toIntOrNull() else null
                    return compareValues(secondNumber, firstNumber)
                }
            })

            // The sorted result is copied back into the same list that is then published.
            quality.clear()
            quality.addAll(sortedQualities)

            qualityOptions.value = quality

        } catch (error: Exception) {

        }
    }


    /**
     * Switches the player to a fixed quality by name, or back to auto mode.
     */
    fun selectQuality(name: String) {

        val auto =  context.resources.getString(StringIds.auto)



        // Any name that starts with the localized auto string, such as one with a suffix after it,
        // selects auto mode.
        if (name.startsWith(auto)) {
            setAutoQuality()
            return
        }

        // The first quality whose name matches, ignoring case, is applied. With no match nothing
        // changes, and a null player throws here.
        for (quality in player!!.qualities) {
            if (quality.name.equals(name, ignoreCase = true)) {
                Log.i("IVSPlayer", "Quality Selected: $quality")
                player!!.setQuality(quality)
                break
            }
        }
    }

}
