/*
 * Reads device identifiers: a Wi-Fi MAC address captured once in the constructor, the IMEI and
 * Android ID from system services, and a hashed device id built from the Android ID plus the build
 * serial. Latitude and longitude are fixed at zero, so their getters always return 0.0 as text.
 */
package com.elviro.annetconsultation.tools;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.elviro.annetconsultation.CCPApplication;
import com.elviro.annetconsultation.utils.StringUtil;

/**
 * <p>
 * 获取手机 相关数据
 */

public class PhoneAddressInfo {

    private final double dlatitude = 0.0; // 纬度
    private final double dlongitude = 0.0; // 经度
    /**
     * Stays empty when Wi-Fi is unavailable, reports no address, or the lookup throws.
     */
    private String strMacAddr = "";   //mac（唯一物理地址）

    public PhoneAddressInfo(Context context) {
        setMacAddress(context);
    }

    public String getDlatitude() {
        return dlatitude + "";
    }

    public String getDlongitude() {
        return dlongitude + "";
    }

    public String getMacAddress() {
        return strMacAddr;
    }

    private void setMacAddress(Context context) {
        try {
            WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = (wifi == null ? null : wifi.getConnectionInfo());
            if (wifiInfo != null && !StringUtil.StringisEmpty(wifiInfo.getMacAddress())) {
                strMacAddr = wifiInfo.getMacAddress();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 获取IMEI值
     *
     * @param context 上下文
     * @return IMEI值或者null
     */
    public static String getIMEI(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(
                Context.TELEPHONY_SERVICE);
        // The result comes straight from TelephonyManager.getDeviceId, which may be null on
        // devices without telephony.
        return telephonyManager.getDeviceId();
    }

    public static String getAndroidId() {
        return Settings.System.getString(
                CCPApplication.getInstance().getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    public static String getDeviceId(Context context) {
        // The result is the MD5-based id with an Android: prefix.
        String id="Android:";
        id = id + getDeviceIdByMD5(context);

        return id;
    }

    public static String getDeviceIdByMD5(Context context) {
        String androidID = Settings.Secure.getString(
                context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        // Concatenates the Android ID and Build.SERIAL before hashing; if getMD5 throws, the
        // unhashed concatenation is returned instead.
        String id = androidID + Build.SERIAL;

        try {
            id=  StringUtil.getMD5(id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return id;
    }


}
