/*
 * Runs a live-broadcast screen that reads the ingest server, stream key, label and content id from
 * the launching intent, binds the layout's views and reacts to a GoLiveViewModel through its
 * LiveData streams. Session state, network-test status, test progress, preview views, indicator
 * color, errors and disconnects each switch the visibility of the progress, control and permission
 * layouts. Taps reach onClick, which debounces them and sends mute, camera, flip, go-live and
 * network-test actions on to the view model. The start view calls startSession to connect,
 * CONNECTED reveals the bottom controls, and confirmStopOrExit, resetLiveUi and endSession stop or
 * release the session and restore the start controls. Lifecycle hooks keep a screen-state receiver
 * registered between onStart and onStop, and they end the session on destroy or when the screen is
 * not interactive at pause.
 */
package com.cybenex.ivs.golive

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import android.os.PowerManager
import android.text.TextUtils
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.widget.AppCompatButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import com.amazonaws.ivs.broadcast.BroadcastSession
import com.amazonaws.ivs.broadcast.BroadcastSessionTest
import com.amazonaws.ivs.broadcast.ImagePreviewView
import com.cybenex.base.BaseActivity
import com.cybenex.common.model.CommonAlertModel
import com.cybenex.ivs.golive.ivsmanager.SleepModeReceiver
import com.cybenex.preferences.NewPreferenceHelper
import callbacks.AlertCallback
import ui.support.DebouncedClickListener
import device.DeviceHelper
import app.filter.CommonAlertDialog
import listener.ClickListener
import permissions.PermissionHelper
import com.cybenex.R
import theme.ThemeUtils
import locale.LocaleHelper
import viewmodel.GoLiveViewModel
import viewmodel.GoLiveViewModelFactory

/**
 * Implements ClickListener so that the DebouncedClickListener wrappers made in bindClickListeners,
 * and the flip button's direct listener, all call back into onClick.
 */
class GoLiveActivity : BaseActivity<GoLiveViewModel>(),ClickListener {
    companion object {
        @JvmStatic
        fun launch(activity: Activity,label: String?, ingestServer: String?,streamKey:String?,contentId: Int?) {
            val intent = Intent(activity, GoLiveActivity::class.java)
            intent.putExtra("extra_label", label)
            intent.putExtra("ingest_server", ingestServer)
            intent.putExtra("stream_key", streamKey)
            intent.putExtra("extra_content_id", contentId)
            activity.startActivity(intent)
        }
    }
    private var isCaptureStarted = false
    private var isMuted = false
    /**
     * Holds the last argument given to setCameraEnabled, so true means the camera-off overlay is
     * showing and the camera button passes the negation to toggle it.
     */
    private var isCameraOff = false
    private lateinit var mainLayout: ConstraintLayout
    private lateinit var cameraOffSlotContainer:ConstraintLayout
    private lateinit var permissionsLayout: ConstraintLayout
    private lateinit var liveMainLayout: CoordinatorLayout
    private lateinit var startLiveProgressLayout: LinearLayout
    private lateinit var permissionsMainLayout: LinearLayout
    private lateinit var broadcastStartView: LinearLayout
    private lateinit var broadcastBottomSheet: LinearLayout
    private lateinit var previewView: LinearLayout
    private lateinit var bottomStartLiveLayout: LinearLayout
    private lateinit var testProgressBar: ProgressBar
    private lateinit var startLiveProgress: ProgressBar
    private lateinit var broadcastEndTextView: TextView
    private lateinit var cameraOffText: TextView
    private lateinit var liveEndedTitle: TextView
    private lateinit var broadcastCameraText: TextView
    private lateinit var testNetworkTitle: TextView
    private lateinit var startTesting: TextView
    private lateinit var permissionsDescription: TextView
    private lateinit var permissionsTitle: TextView
    private lateinit var broadcastFlipText: TextView
    private lateinit var broadcastMuteText: TextView
    private lateinit var broadcastFlip: ImageView
    private lateinit var liveIndicator: ImageView
    private lateinit var liveIcon: ImageView
    private lateinit var broadcastCamera: ImageView
    private lateinit var livePermissionIcon:ImageView
    private lateinit var broadcastMute: ImageView
    private lateinit var progressLiveIcon: ImageView
    private lateinit var broadcastGoLive: ImageView
    private lateinit var grantButton: AppCompatButton
    private lateinit var liveEndedButton: AppCompatButton
    /**
     * The last view emitted by previewViewLiveData; endSession sets it back to null.
     */
    private var previewImageView: ImagePreviewView? = null
    private var label: String = ""
    private var ingestServer: String = ""
    /**
     * Stays empty unless the intent carries the key, and an empty server or key makes
     * startStreaming show an error toast and startTest do nothing.
     */
    private var streamKey: String = ""
    private var contentId: Int = 0
    /**
     * selectCamera sets this to 0 or 1 and copies the same value into viewModel.cameraIndex.
     */
    private var cameraIndex = 1
    /**
     * Set to true in startSession before connecting and to false in resetLiveUi, and
     * confirmStopOrExit reads it to choose between a confirmation dialog and an immediate exit.
     */
    private var isStreamActive = false

    /**
     * Must run after readIntentExtras because setToolbarTitle uses label, and before
     * applyThemeColors and observePresenter, which touch these lateinit views. permissionsLayout
     * is not bound here; onPermissionGranted assigns it.
     */
    private fun bindViews() {
        mainLayout = findViewById(R.id.mainLay)
        cameraOffSlotContainer = findViewById(R.id.camera_off_slot_container)
        liveMainLayout = findViewById(R.id.live_main_lay)
        startLiveProgressLayout = findViewById(R.id.broardcast_testing_lay)
        permissionsMainLayout = findViewById(R.id.permissions_main_lay)
        broadcastStartView = findViewById(R.id.broadcast_start_view)
        broadcastBottomSheet = findViewById(R.id.golive_bottom_control_lay)
        previewView = findViewById(R.id.previewView)
        bottomStartLiveLayout = findViewById(R.id.golive_bottom_lay)
        testProgressBar = findViewById(R.id.test_progress)
        startLiveProgress = findViewById(R.id.startLiveProgress)
        broadcastEndTextView = findViewById(R.id.broadcast_end_textview)
        cameraOffText = findViewById(R.id.camera_off_text)
        liveEndedTitle = findViewById(R.id.live_ended_title)
        broadcastCameraText = findViewById(R.id.broadcast_camera_text)
        testNetworkTitle = findViewById(R.id.testNetworkTitle)
        startTesting = findViewById(R.id.startTesting)
        permissionsDescription = findViewById(R.id.permissions_des)
        permissionsTitle = findViewById(R.id.permissions_title)
        broadcastFlipText = findViewById(R.id.broadcast_flip_text)
        broadcastMuteText = findViewById(R.id.broadcast_mute_text)
        broadcastFlip = findViewById(R.id.broadcast_flip)
        liveIndicator = findViewById(R.id.liveIndicator)
        liveIcon = findViewById(R.id.liveIcon)
        broadcastCamera = findViewById(R.id.broadcast_camera)
        livePermissionIcon = findViewById(R.id.livePermissionIcon)
        broadcastMute = findViewById(R.id.broadcast_mute)
        progressLiveIcon = findViewById(R.id.progressliveIcon)
        broadcastGoLive = findViewById(R.id.broadcast_go_live)
        grantButton = findViewById(R.id.grantBtn)
        liveEndedButton = findViewById(R.id.live_endedBtn)
        setToolbarTitle(label)
        // Both selection helpers compare the first descriptor with the view model's current
        // selection, so they depend on the view model already existing at this point.
        selectCamera()
        selectDefaultDeviceType()

        bindClickListeners()
    }

    private fun observeState() {
        viewModel?.stateLiveData?.observe(this) { state ->
            onBroadcastStateChanged(state)
        }
    }

    /**
     * CONNECTING shows the progress layout, CONNECTED swaps it for the bottom controls, ERROR runs
     * the full resetLiveUi path, and any other state, null included, changes nothing.
     */
    private fun onBroadcastStateChanged(state: BroadcastSession.State?) {
        when (state) {
            BroadcastSession.State.CONNECTING -> {
                startLiveProgressLayout.visibility = View.VISIBLE
            }

            BroadcastSession.State.CONNECTED -> {
                startLiveProgressLayout.visibility = View.GONE
                broadcastBottomSheet.visibility = View.VISIBLE
            }

            BroadcastSession.State.ERROR -> {
                resetLiveUi()
            }

            else -> {}
        }
    }

    private fun observeTestStatus() {
        viewModel?.testStatusLiveData?.observe(this) { status ->
            onTestStatusChanged(status)
        }
    }


    /**
     * Built once with the activity and then replaced by a new instance in every onStart, just
     * before it is registered.
     */
    private var sleepModeReceiver = SleepModeReceiver(this)

    /**
     * SUCCESS makes the same layout swap as a CONNECTED session, while ERROR only shows a toast
     * and leaves the layouts as they are; other values, null included, are ignored.
     */
    private fun onTestStatusChanged(status: BroadcastSessionTest.Status?) {
        when (status) {
            BroadcastSessionTest.Status.SUCCESS -> {
                Toast.makeText(this, "SUCCESS", Toast.LENGTH_SHORT).show()
                startLiveProgressLayout.visibility = View.GONE
                broadcastBottomSheet.visibility = View.VISIBLE
            }

            BroadcastSessionTest.Status.ERROR -> {
                Toast.makeText(this, "ERROR", Toast.LENGTH_SHORT).show()
            }

            else -> {}
        }
    }

    /**
     * Reads lateinit views, so it has to follow bindViews; every tint comes from ThemeUtils'
     * primary color except the main background.
     */
    private fun applyThemeColors() {
        startLiveProgress.progressTintList = ColorStateList.valueOf(Color.WHITE)
        ThemeUtils.applyTint(grantButton,ThemeUtils.getPrimaryColor(applicationContext))
        ThemeUtils.applyTint(liveEndedButton,ThemeUtils.getPrimaryColor(applicationContext))
        cameraOffText.setTextColor(ThemeUtils.getPrimaryColor(applicationContext))
        liveEndedTitle.setTextColor(ThemeUtils.getPrimaryColor(applicationContext))
        testNetworkTitle.setTextColor(ThemeUtils.getPrimaryColor(applicationContext))
        startTesting.setTextColor(ThemeUtils.getPrimaryColor(applicationContext))
        permissionsDescription.setTextColor(ThemeUtils.getPrimaryColor(applicationContext))
        permissionsTitle.setTextColor(ThemeUtils.getPrimaryColor(applicationContext))
        mainLayout.setBackgroundColor(ThemeUtils.getBackgroundColor(applicationContext))
        liveIcon.drawable.setColorFilter(
            PorterDuffColorFilter(
                ThemeUtils.getPrimaryColor(applicationContext),
                PorterDuff.Mode.SRC_IN
            )
        )
        livePermissionIcon.drawable.setColorFilter(
            PorterDuffColorFilter(
                ThemeUtils.getPrimaryColor(applicationContext),
                PorterDuff.Mode.SRC_IN
            )
        )

        // mutate() gives the progress bar its own drawable state, so the color filter set next
        // does not reach other users of the same drawable resource.
        val progressDrawable = testProgressBar.progressDrawable.mutate()

// Create the color filter to apply by color code
        progressDrawable.colorFilter = PorterDuffColorFilter(ThemeUtils.getPrimaryColor(applicationContext), PorterDuff.Mode.SRC_IN)

// Set the drawable to the ProgressBar
        testProgressBar.progressDrawable =progressDrawable
    }

    private fun setOnBackPressed() {
        // The callback is created enabled, so every back press, including the toolbar home button
        // through onBackPressed, goes to confirmStopOrExit.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                confirmStopOrExit()
            }
        })
    }

    /**
     * While a stream is active, the dialog's positive button runs resetLiveUi and the negative
     * button does nothing. With no active stream, the session is released and the activity
     * finishes at once.
     */
    private fun confirmStopOrExit() {
        if (isStreamActive) {
            val dialog = CommonAlertDialog(this@GoLiveActivity, object : AlertCallback {
                override fun onNegativeClick() {

                }

                override fun onPositiveClick() {
                    resetLiveUi()
                }
            }, CommonAlertModel(
                resources.getString(R.string.alert),
                resources.getString(R.string.dialog_live_stream_end),
                getString(R.string.yes),
                getString(R.string.cancel)
            ))
            val window = dialog.window
            window!!.setBackgroundDrawable(resources.getDrawable(R.drawable.rounded_corner_for_dialog))
            dialog.show()
        } else {
            endSession()
            finish()
        }
    }

    /**
     * Runs 500 ms after onPermissionGranted hides the permission layout.
     */
    private fun onPermissionsDelayDone() {
        startStreaming()
    }

    /**
     * Switches the controls to the "end live" state with tag "live" before it checks anything.
     * Empty credentials then lead only to an error toast. Missing camera or audio permission
     * triggers a new request; otherwise the broadcast session starts.
     */
    private fun startStreaming() {
        bottomStartLiveLayout.visibility = View.VISIBLE
        broadcastEndTextView.text = resources.getString(R.string.end_live)
        broadcastEndTextView.tag = "live"
        broadcastGoLive.setImageDrawable(
            ContextCompat.getDrawable(
                applicationContext,
                R.drawable.ic_close_live
            )
        )
        if (streamKey.isNotEmpty() && ingestServer.isNotEmpty()) {
            if (!hasPermissions()) {
                PermissionHelper.requestPermissions(this)
            } else {
                startStreamingWithCallback(ingestServer, streamKey)
            }
        } else {
            Toast.makeText(this, getString(R.string.error), Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Both CAMERA and RECORD_AUDIO must be granted; if either is missing, startStreaming asks for
     * permissions again.
     */
    private fun hasPermissions(): Boolean {
        return hasCameraPermission() && hasAudioPermission()
    }

    /**
     * liveMainLayout is shown only when the view model's startBroadcastSession invokes the
     * callback.
     */
    private fun startStreamingWithCallback(ingestServer: String, streamKey: String) {
        startSessionWithCallback {
            liveMainLayout.visibility = View.VISIBLE
        }
    }

    private fun startSessionWithCallback(callback: () -> Unit) {
        Log.d("AmazonIVS", "Session started. Capture started: $isCaptureStarted")
        viewModel?.startBroadcastSession { callback() }
    }

    /**
     * The flag is set before connect, so a back press while the session is still connecting
     * already asks for confirmation.
     */
    private fun startSession(ingestServer: String?, streamKey: String?) {
        isStreamActive = true
        Log.d("AmazonIVS", "Starting session")
        viewModel?.connect(ingestServer, streamKey)
    }

    /**
     * Hides the progress and control layouts, restores the "start" label, tag "go_live" and the
     * play icon, then ends a streaming session or only stops an idle one. An exception from any
     * step is swallowed, and the steps after it are skipped.
     */
    private fun resetLiveUi() {
        try {
            startLiveProgressLayout.visibility = View.GONE
            broadcastBottomSheet.visibility = View.GONE
            broadcastEndTextView.text = resources.getString(R.string.start)
            broadcastEndTextView.tag = "go_live"
            broadcastGoLive.setImageDrawable(
                ContextCompat.getDrawable(
                    applicationContext,
                    R.drawable.ic_play_white_outline
                )
            )
            if (viewModel?.isStreaming() == true) {
                endSession()
            } else {
                viewModel?.getBroadcastSession()?.stop()

            }
            // One second later resetGoLiveButton calls startStreaming, which switches the label
            // back to "end live" and starts a new session if the credentials and permissions allow
            // it.
            broadcastGoLive.postDelayed({ resetGoLiveButton() }, 1000)
            isStreamActive = false

        } catch (_: Exception) {
        }
    }

    /**
     * Runs from the delayed post in resetLiveUi.
     */
    private fun resetGoLiveButton() {
        startStreaming()
        progressLiveIcon.visibility = View.GONE
    }

    private fun hasCameraPermission(): Boolean {
        return ContextCompat.checkSelfPermission(
            this,
            Manifest.permission.CAMERA
        ) == PackageManager.PERMISSION_GRANTED
    }

    private fun hasAudioPermission(): Boolean {
        return ContextCompat.checkSelfPermission(
            this,
            Manifest.permission.RECORD_AUDIO
        ) == PackageManager.PERMISSION_GRANTED
    }


    /**
     * Sets the initial tag "go_live" and registers every view-model observer with this activity as
     * lifecycle owner. Each preview view is added to previewView; previews are removed only by
     * previewClearedLiveData, endSession or turning the camera off.
     */
    private fun observePresenter() {
        broadcastEndTextView.tag = "go_live"
        // Each emitted preview view is appended; views are removed only by previewClearedLiveData,
        // endSession or turning the camera off.
        viewModel?.previewViewLiveData?.observe(this) { view: ImagePreviewView? ->
            Log.d("AmazonIVS", "Texture view changed: $view")
            previewView.addView(view)
            previewImageView = view
        }
        viewModel?.previewClearedLiveData?.observe(this) { success: Boolean ->
            Log.d("AmazonIVS", "Texture view cleared")
            if (success) {
                previewView.removeAllViews()
            }
        }
        viewModel?.indicatorColorLiveData?.observe(this) { color: Int ->
            Log.d("AmazonIVS", "Indicator color changed")
            // The color int is passed on as its decimal string, for example pure red 0xFFFF0000
            // becomes "-65536".
            BaseActivity.lastIndicatorColor(color.toString())
            liveIndicator.setBackgroundColor(color)
        }
        viewModel?.cameraSizeLiveData?.observe(this) { updated: Boolean ->
            if (updated) {
                Log.d("AmazonIVS", "Available camera size changed")
            }
        }
        viewModel?.microphoneSizeLiveData?.observe(this) { updated: Boolean ->
            if (updated) {
                Log.d("AmazonIVS", "Available microphone size changed")
            }
        }
        // The title and message only go to the log. The user sees a generic toast, and the start
        // controls come back in place of the progress layout.
        viewModel?.errorLiveData?.observe(this) { error: Pair<String, String> ->
            val title = error.first
            val message = error.second
            Log.d("AmazonIVS", "Error dialog is shown: $title, $message")
            bottomStartLiveLayout.visibility = View.VISIBLE
            startLiveProgressLayout.visibility = View.GONE
            Toast.makeText(
                this, (resources.getString(R.string.something_went_wrong)),
                Toast.LENGTH_SHORT
            ).show()
        }
        viewModel?.disconnectLiveData?.observe(this) { disconnect: Boolean ->
            Log.d("AmazonIVS", "Disconnect happened")
            // A false value is ignored. While streaming, the session is only stopped and kept;
            // otherwise it is released through endSession.
            if (disconnect) {
                if (viewModel?.isStreaming() == true) {
                    stopSession()
                } else {
                    endSession()
                }
            }
        }

    }

    /**
     * Time of the last accepted click, in wall-clock milliseconds; onClick compares against it.
     */
    private var lastClickTime = 0L
    private val clickDebounceMillis = 500L

    /**
     * A click counts only when more than 500 ms have passed since the last accepted one. For
     * example, clicks at 1000, 1400 and 1501 ms: 1400 is ignored (difference 400), and 1501 is
     * accepted (difference 501) because it is measured from 1000; a gap of exactly 500 is ignored.
     */
    override fun onClick(v: View) {
        val now = System.currentTimeMillis()
        if (now - lastClickTime > clickDebounceMillis) {
            lastClickTime = now
            super.onClick(v)
            if (v === broadcastMute) {
                setMuted(!isMuted)
            } else if (v === broadcastStartView) {
                // Without a network only a toast appears. With one, the start controls are swapped
                // for the progress layout, the session connects, and then startContent is given
                // the content id.
                if (LocaleHelper.isNetworkAvailable(this)) {
                    bottomStartLiveLayout.visibility = View.GONE
                    startLiveProgressLayout.visibility = View.VISIBLE
                    startSession(ingestServer, streamKey)
                    viewModel?.startContent(contentId)
                } else {
                    Toast.makeText(
                        this,
                        resources.getString(R.string.connection_issue),
                        Toast.LENGTH_SHORT
                    )
                        .show()
                }
            } else if (v === broadcastCamera) {
                // Passing true turns the camera off, so the negation of isCameraOff toggles it.
                setCameraEnabled(!isCameraOff)
            } else if (v === broadcastFlip) {
                selectCamera()
            } else if (v === broadcastGoLive) {
                confirmStopOrExit()
            } else if (v === liveEndedButton) {
                startStreaming()
            } else if (v === startLiveProgress) {
                startLiveProgressLayout.visibility = View.GONE
            } else if (v === grantButton) {
                PermissionHelper.requestPermissions(this)
            } else if (v === startTesting) {
                startTest()
            }
        }
    }

    /**
     * With more than one entry in getDeviceList, index 1 is picked when the current camera is the
     * first camera descriptor; in every other case, a single device or no view model included,
     * index 0 is picked. For example, two devices with descriptor 0 selected give index 1.
     * Indexing [0] relies on getCameraDescriptors being non-empty whenever getDeviceList has more
     * than one entry.
     */
    private fun selectCamera() {
        if (DeviceHelper.getDeviceList(this).size > 1) {
            val firstCameraDeviceId =
                DeviceHelper.getCameraDescriptors(this)[0].deviceId
            val currentDeviceId =
                viewModel?.selectedCamera?.deviceId
            if (firstCameraDeviceId == currentDeviceId) {
                cameraIndex = 1
                viewModel?.cameraIndex = 1
                return
            }
        }
        cameraIndex = 0
        viewModel?.cameraIndex = 0
    }

    /**
     * Same choice as selectCamera, made on descriptor types: type 1 when the current descriptor's
     * type matches the first descriptor's type, and otherwise 0.
     */
    private fun selectDefaultDeviceType() {
        if (DeviceHelper.getDeviceList(this).size > 1) {
            val firstDeviceType =
                DeviceHelper.getDeviceDescriptors(this)[0].type
            val currentDeviceType =
                viewModel?.selectedDeviceDescriptor?.type
            if (firstDeviceType == currentDeviceType) {
                viewModel?.setDeviceType(1)
                return
            }
        }
        viewModel?.setDeviceType(0)
    }

    /**
     * Each view gets its own DebouncedClickListener around this activity, and onClick applies its
     * own 500 ms window on top of that.
     */
    private fun bindClickListeners() {
        broadcastStartView.setOnClickListener(DebouncedClickListener(this))
        grantButton.setOnClickListener(DebouncedClickListener(this))
        broadcastMute.setOnClickListener(DebouncedClickListener(this))
        broadcastFlip.setOnClickListener(DebouncedClickListener(this))
        broadcastCamera.setOnClickListener(DebouncedClickListener(this))
        broadcastGoLive.setOnClickListener(DebouncedClickListener(this))
        startTesting.setOnClickListener(DebouncedClickListener(this))
        liveEndedButton.setOnClickListener(DebouncedClickListener(this))
    }

    /**
     * Does nothing unless both the server and the key are non-empty. Results come back through
     * testStatusLiveData and progressLiveData.
     */
    private fun startTest() {
        if (!TextUtils.isEmpty(ingestServer) && !TextUtils.isEmpty(streamKey)) {
            viewModel?.setTesting(true)
            permissionsMainLayout.visibility = View.GONE
            viewModel?.runTest(this.ingestServer, this.streamKey, this@GoLiveActivity)
        }
    }

    /**
     * Calls setMuted with its default false, so the microphone is unmuted and the button shows the
     * "mute" label.
     */
    private fun resetMute() {
        setMuted()
    }

    /**
     * The parameter shadows the field. The icon and label are updated first (muted shows
     * "unmute"), then the view model is told, and the field is stored last.
     */
    private fun setMuted(isMuted: Boolean = false) {

        if (isMuted) {
            broadcastMute.setImageDrawable(
                ContextCompat.getDrawable(
                    applicationContext,
                    R.drawable.ic_mice_mute
                )
            )
            broadcastMuteText.text = resources.getString(R.string.unmute)
        } else {
            broadcastMute.setImageDrawable(
                ContextCompat.getDrawable(
                    applicationContext,
                    R.drawable.ic_mice
                )
            )
            broadcastMuteText.text = resources.getString(R.string.mute)
        }

        viewModel?.setMicMuted(isMuted)
        this.isMuted = isMuted
    }

    /**
     * A true argument means the camera goes off: the overlay shows, the preview views are removed,
     * and the flip button turns grey and loses its listener so the camera cannot be flipped. False
     * restores the white flip button with this activity as its direct listener.
     */
    private fun setCameraEnabled(isEnabled: Boolean) {
        // The filters below are set on this drawable object, the one the flip button is already
        // showing.
        val flipBtnColor = broadcastFlip.drawable
        if (isEnabled) {
            broadcastCamera.setImageDrawable(
                ContextCompat.getDrawable(
                    applicationContext,
                    R.drawable.pause_video_mute
                )
            )
            broadcastFlipText.setTextColor(getColor(R.color.grey))
            cameraOffSlotContainer.visibility = View.VISIBLE
            broadcastCameraText.text =
                (resources.getString(R.string.camera_on))
            previewView.removeAllViews()
            flipBtnColor.colorFilter =
                PorterDuffColorFilter(resources.getColor(R.color.grey), PorterDuff.Mode.SRC_IN)
            broadcastFlip.setOnClickListener(null)
        } else {
            broadcastCamera.setImageDrawable(
                ContextCompat.getDrawable(
                    applicationContext,
                    R.drawable.ic_live_camera
                )
            )
            broadcastFlipText.setTextColor(getColor(R.color.white))
            broadcastFlip.setOnClickListener(this)
            flipBtnColor.colorFilter =
                PorterDuffColorFilter(
                    resources.getColor(R.color.white),
                    PorterDuff.Mode.SRC_IN
                )
            cameraOffSlotContainer.visibility = View.GONE
            broadcastCameraText.text =
                (resources.getString(R.string.camera_off))
        }

        viewModel?.setCameraMuted(isEnabled)
        this.isCameraOff = isEnabled
    }

    /**
     * Unlike endSession, this only stops the session; the preview and the session object stay in
     * place.
     */
    private fun stopSession() {
        Log.d("AmazonIVS", "Session stopped")
        isCaptureStarted = false
        viewModel?.getBroadcastSession()?.stop()
    }

    /**
     * Called from the exit path, resetLiveUi, disconnects, onPause with the screen off, and
     * onDestroy. It clears the preview, releases the session, drops the preview holder and resets
     * mute to false.
     */
    private fun endSession() {
        Log.d("AmazonIVS", "Session ended")
        isCaptureStarted = false
        previewView.removeAllViews()
        previewImageView = null
        viewModel?.getBroadcastSession()?.release()
        viewModel?.setPreviewHolder(null)
        resetMute()
    }

    /**
     * Only keys that are present overwrite the defaults; a null string becomes empty, and a
     * content id with no value reads back as 0.
     */
    private fun readIntentExtras() {
        if ((intent == null) || (intent.extras == null)) return

        if (intent.extras!!.containsKey("extra_label")) {
            label = intent.extras!!.getString("extra_label")
                .orEmpty()
        }
        if (intent.extras!!.containsKey("ingest_server")) {
            ingestServer = intent.extras!!.getString("ingest_server")
                .orEmpty()
        }
        if (intent.extras!!.containsKey("stream_key")) {
            streamKey = intent.extras!!.getString("stream_key")
                .orEmpty()
        }
        if (intent.extras!!.containsKey("extra_content_id")) {
            contentId = intent.extras!!.getInt("extra_content_id")
        }
    }

    /**
     * The extras are read before bindViews, so the toolbar title is set from the passed
     * label.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps the screen on for as long as this window is showing.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        LocaleHelper.setLocale(this, NewPreferenceHelper.getLanguage(this))
        // A grant reported to onPermissionGranted with request code 11 continues into
        // startStreaming after a short delay.
        PermissionHelper.requestPermissions(this)
        readIntentExtras()
        bindViews()
        setOnBackPressed()
        // The observers are registered after bindViews because their callbacks write to the
        // lateinit views.
        observePresenter()
        observeTestStatus()
        observeProgress()
        observeState()
        applyThemeColors()
    }

    override fun onDestroy() {
        super.onDestroy()
        endSession()
    }

    /**
     * The home button goes through onBackPressed to the dispatcher callback registered in
     * setOnBackPressed.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * A pause with the screen still interactive keeps the broadcast running; only a pause with the
     * screen off or asleep ends the session.
     */
    override fun onPause() {
        super.onPause()
        if (!(getSystemService(POWER_SERVICE) as PowerManager).isInteractive) {
            endSession()
        }
    }

    /**
     * Listens for screen off, screen on and user-present broadcasts with a new receiver each time;
     * onStop unregisters it, so the two calls stay paired.
     */
    override fun onStart() {
        super.onStart()
        val screenStateFilter = IntentFilter(Intent.ACTION_SCREEN_OFF)
        screenStateFilter.addAction(Intent.ACTION_USER_PRESENT)
        screenStateFilter.addAction(Intent.ACTION_SCREEN_ON)
        screenStateFilter.addAction(Intent.ACTION_USER_PRESENT)
        sleepModeReceiver = SleepModeReceiver(this)
        registerReceiver(sleepModeReceiver, screenStateFilter)
    }

    override fun onStop() {
        super.onStop()
        unregisterReceiver(sleepModeReceiver)
    }

    /**
     * This hook, onRetry, reconnectData and setLoadingState are left empty on this screen.
     */
    override fun refreshData() {
    }

    override fun getViewModelClass(): Class<GoLiveViewModel> {
        return GoLiveViewModel::class.java
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_go_live
    }

    override fun onRetry() {
    }

    override fun reconnectData() {
    }

    override fun setLoadingState(loading: Boolean) {
    }

    override fun shouldShowToast(): Boolean {
        return false
    }


    /**
     * Only request code 11 is handled. The permission layout is found here, hidden, and 500 ms
     * later onPermissionsDelayDone starts streaming.
     */
    override fun onPermissionGranted(requestCode: Int) {
        if (requestCode == 11) {
            permissionsLayout = findViewById(R.id.permissions_lay)
            permissionsLayout.visibility = View.GONE
            permissionsLayout.postDelayed(
                { onPermissionsDelayDone() },
                500
            )
        }
    }

    /**
     * The view model factory gets the application, this activity and the raw intent extras.
     */
    override fun getViewModelFactory(): ViewModelProvider.Factory {
        return GoLiveViewModelFactory(application, this, intent.extras)
    }

    private fun observeProgress() {
        viewModel?.progressLiveData?.observe(this) { progress -> updateTestProgress(progress) }
    }

    /**
     * Expects a non-null progress value from progressLiveData.
     */
    private fun updateTestProgress(progress: Int?) {
        testProgressBar.progress = progress!!
    }

    /**
     * Only a regained connection is handled: resetLiveUi stops or ends the session, and one second
     * later startStreaming runs again. A lost connection is ignored here.
     */
    override fun onConnectionChanged(isConnected: Boolean) {
        if (isConnected) resetLiveUi()
    }
}
