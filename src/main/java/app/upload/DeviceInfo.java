package app.upload;

import android.os.Build;

import com.cybenex.preferences.NewPreferenceHelper;

/**
 * What the server is told about this device: its type, id, model and the app version.
 */
public class DeviceInfo {

    public static String getDeviceType() {
        return "android";
    }

    public static String getDeviceId() {
        return NewPreferenceHelper.deviceId;
    }

    public static String getModelType() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static String getAppVersion() {
        return NewPreferenceHelper.appVersionName;
    }

    public static String getSessionId() {
        return NewPreferenceHelper.getSessionId();
    }

    /** This phone in one line: its type and model. */
    public static String getInfo() {
        return getDeviceType() + " " + getModelType();
    }
}
