package viewmodel;

import android.app.Application;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;

import com.amazonaws.ivs.broadcast.BroadcastException;
import com.amazonaws.ivs.broadcast.BroadcastSession;
import com.amazonaws.ivs.broadcast.BroadcastSessionTest;
import com.amazonaws.ivs.broadcast.Device;
import com.amazonaws.ivs.broadcast.ImagePreviewView;

import java.util.List;

import app.base.InteractionViewModel;
import app.upload.ApiService;
import device.DeviceHelper;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import kotlin.Pair;

/**
 * The go-live screen's broadcast session: its camera and microphone, preview, connection to the
 * ingest server, the network test, and telling the server that the live content started.
 */
public class GoLiveViewModel extends InteractionViewModel {

    public final MutableLiveData<BroadcastSession.State> stateLiveData = new MutableLiveData<>();
    public final MutableLiveData<BroadcastSessionTest.Status> testStatusLiveData = new MutableLiveData<>();
    /** The network test's progress, 0 to 100. */
    public final MutableLiveData<Integer> progressLiveData = new MutableLiveData<>();
    public final MutableLiveData<ImagePreviewView> previewViewLiveData = new MutableLiveData<>();
    public final MutableLiveData<Boolean> previewClearedLiveData = new MutableLiveData<>();
    /** The live indicator's colour: red while connected, yellow while connecting, else grey. */
    public final MutableLiveData<Integer> indicatorColorLiveData = new MutableLiveData<>();
    public final MutableLiveData<Boolean> cameraSizeLiveData = new MutableLiveData<>();
    public final MutableLiveData<Boolean> microphoneSizeLiveData = new MutableLiveData<>();
    /** Title and message of a session error. */
    public final MutableLiveData<Pair<String, String>> errorLiveData = new MutableLiveData<>();
    public final MutableLiveData<Boolean> disconnectLiveData = new MutableLiveData<>();

    private BroadcastSession session;
    private BroadcastSessionTest sessionTest;
    private BroadcastSession.State state = BroadcastSession.State.INVALID;
    private ImagePreviewView previewHolder;
    private int cameraIndex;
    private Device.Descriptor selectedCamera;
    private Device.Descriptor selectedDeviceDescriptor;
    private boolean testing;
    private int cameraCount = -1;
    private int microphoneCount = -1;

    private final BroadcastSession.Listener sessionListener = new BroadcastSession.Listener() {
        @Override
        public void onStateChanged(BroadcastSession.State newState) {
            state = newState;
            stateLiveData.postValue(newState);
            indicatorColorLiveData.postValue(newState == BroadcastSession.State.CONNECTED ? Color.RED
                    : newState == BroadcastSession.State.CONNECTING ? Color.YELLOW : Color.GRAY);
            if (newState == BroadcastSession.State.DISCONNECTED) {
                disconnectLiveData.postValue(true);
            }
        }

        @Override
        public void onError(BroadcastException exception) {
            errorLiveData.postValue(new Pair<>("Broadcast error", String.valueOf(exception.getMessage())));
        }
    };

    public GoLiveViewModel(Application application) {
        super(application);
    }

    public BroadcastSession getBroadcastSession() {
        return session;
    }

    public boolean isStreaming() {
        return state == BroadcastSession.State.CONNECTED;
    }

    /**
     * Makes a new session when there is none or the last one was released, attaches the selected
     * camera and microphone, shows its preview, then runs the callback.
     */
    public void startBroadcastSession(Runnable callback) {
        if (session == null || !session.isReady()) {
            Context context = getApplication();
            updateDeviceCounts(context);
            session = new BroadcastSession(context, sessionListener, new Device.Descriptor[0]);
            state = BroadcastSession.State.INVALID;
            if (selectedCamera == null) {
                setCameraIndex(cameraIndex);
            }
            if (selectedCamera != null) {
                session.attachDevice(selectedCamera);
            }
            if (selectedDeviceDescriptor != null) {
                session.attachDevice(selectedDeviceDescriptor);
            }
            previewHolder = session.getPreviewView();
            previewViewLiveData.postValue(previewHolder);
        }
        callback.run();
    }

    /** Starts broadcasting to the ingest server with the stream key. */
    public void connect(String ingestServer, String streamKey) {
        if (session == null || !session.isReady()) {
            startBroadcastSession(() -> { });
        }
        session.start(ingestServer, streamKey);
    }

    /** Tells the server that the live content is starting. */
    public void startContent(int contentId) {
        ApiService.getInstance().startContent(contentId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> { }, error -> logMessage("startContent failed: " + error.getMessage()));
    }

    public int getCameraIndex() {
        return cameraIndex;
    }

    /** Selects the camera at this index (the first one when there is no such index). */
    public void setCameraIndex(int cameraIndex) {
        this.cameraIndex = cameraIndex;
        Device.Descriptor camera = pick(DeviceHelper.getCameraDescriptors(getApplication()), cameraIndex);
        if (session != null && session.isReady() && camera != selectedCamera) {
            if (selectedCamera != null) {
                session.detachDevice(selectedCamera);
            }
            if (camera != null) {
                session.attachDevice(camera);
            }
        }
        selectedCamera = camera;
    }

    public Device.Descriptor getSelectedCamera() {
        return selectedCamera;
    }

    public Device.Descriptor getSelectedDeviceDescriptor() {
        return selectedDeviceDescriptor;
    }

    /** Selects the microphone at this index (the first one when there is no such index). */
    public void setDeviceType(int index) {
        selectedDeviceDescriptor = pick(DeviceHelper.getDeviceDescriptors(getApplication()), index);
    }

    public void setTesting(boolean testing) {
        this.testing = testing;
    }

    /** Runs the network test against the ingest server and reports its progress and status. */
    public void runTest(String ingestServer, String streamKey, Context context) {
        if (session == null || !session.isReady()) {
            startBroadcastSession(() -> { });
        }
        sessionTest = session.recommendedVideoSettings(ingestServer, streamKey, result -> {
            progressLiveData.postValue((int) (result.progress * 100));
            testStatusLiveData.postValue(result.status);
            if (result.status == BroadcastSessionTest.Status.SUCCESS || result.status == BroadcastSessionTest.Status.ERROR) {
                testing = false;
            }
        });
    }

    /** Detaches the microphone while muted, attaches it again when unmuted. */
    public void setMicMuted(boolean muted) {
        if (session == null || !session.isReady() || selectedDeviceDescriptor == null) {
            return;
        }
        if (muted) {
            session.detachDevice(selectedDeviceDescriptor);
        } else {
            session.attachDevice(selectedDeviceDescriptor);
        }
    }

    /** Detaches the camera and clears the preview while muted; attaching it shows the preview again. */
    public void setCameraMuted(boolean muted) {
        if (session == null || !session.isReady()) {
            return;
        }
        if (muted) {
            if (selectedCamera != null) {
                session.detachDevice(selectedCamera);
            }
            previewClearedLiveData.postValue(true);
        } else {
            if (selectedCamera != null) {
                session.attachDevice(selectedCamera);
            }
            previewHolder = session.getPreviewView();
            previewViewLiveData.postValue(previewHolder);
        }
    }

    public void setPreviewHolder(ImagePreviewView previewHolder) {
        this.previewHolder = previewHolder;
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        if (sessionTest != null) {
            sessionTest.cancel();
        }
        if (session != null) {
            session.release();
        }
    }

    /** Reports a change in how many cameras or microphones the phone offers. */
    private void updateDeviceCounts(Context context) {
        int cameras = DeviceHelper.getCameraDescriptors(context).size();
        int microphones = DeviceHelper.getDeviceDescriptors(context).size();
        if (cameraCount != -1 && cameras != cameraCount) {
            cameraSizeLiveData.postValue(true);
        }
        if (microphoneCount != -1 && microphones != microphoneCount) {
            microphoneSizeLiveData.postValue(true);
        }
        cameraCount = cameras;
        microphoneCount = microphones;
    }

    private static Device.Descriptor pick(List<Device.Descriptor> descriptors, int index) {
        if (descriptors.isEmpty()) {
            return null;
        }
        return index >= 0 && index < descriptors.size() ? descriptors.get(index) : descriptors.get(0);
    }
}
