package device;

import android.content.Context;

import com.amazonaws.ivs.broadcast.BroadcastSession;
import com.amazonaws.ivs.broadcast.Device;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The cameras and microphones the broadcast SDK offers on this phone.
 */
public final class DeviceHelper {

    private DeviceHelper() {
    }

    /** Every camera and microphone. */
    public static List<Device.Descriptor> getDeviceList(Context context) {
        return Arrays.asList(BroadcastSession.listAvailableDevices(context));
    }

    public static List<Device.Descriptor> getCameraDescriptors(Context context) {
        return ofType(context, Device.Descriptor.DeviceType.CAMERA);
    }

    /** The microphones, among which the go-live screen picks its audio device. */
    public static List<Device.Descriptor> getDeviceDescriptors(Context context) {
        return ofType(context, Device.Descriptor.DeviceType.MICROPHONE);
    }

    private static List<Device.Descriptor> ofType(Context context, Device.Descriptor.DeviceType type) {
        List<Device.Descriptor> descriptors = new ArrayList<>();
        for (Device.Descriptor descriptor : getDeviceList(context)) {
            if (descriptor.type == type) {
                descriptors.add(descriptor);
            }
        }
        return descriptors;
    }
}
