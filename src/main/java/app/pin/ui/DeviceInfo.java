/*
 * Static device descriptors: the model name, an OS version string such as "Android 9", and a key
 * made by joining the telephony device ID with the package name.
 */
package app.pin.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

@SuppressLint({"MissingPermission"})
public final class DeviceInfo {
    public static java.lang.String getModel() {
        new Build();
        return Build.MODEL;
    }

    public static java.lang.String getDeviceKey(android.content.Context context) {
        // If getDeviceId returns null, string concatenation yields the text "null" followed by the
        // package name.
        return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId() + context.getPackageName();
    }

    public static java.lang.String getOsVersion() {
        return "Android " + Build.VERSION.RELEASE;
    }
}
