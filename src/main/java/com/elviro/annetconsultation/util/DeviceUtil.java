package com.elviro.annetconsultation.util;

import android.content.Context;

import com.elviro.annetconsultation.tools.PhoneAddressInfo;

/**
 * The device's id sent with sign-in and token refresh ("Android:" and an MD5 of the Android id and
 * serial); {@link PhoneAddressInfo} works it out.
 */
public class DeviceUtil {

    public static String getDeviceId(Context context) {
        return PhoneAddressInfo.getDeviceId(context);
    }

    /** The same id: the server matches the refresh against the device that signed in. */
    public static String getDeviceInfo(Context context) {
        return getDeviceId(context);
    }
}
