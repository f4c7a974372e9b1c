/*
 * Holds shared constants: two background-location tags, a float weight table, and coordinate-type
 * names, of which "bd09ll" is the value LocationService passes to setCoorType.
 */
package com.elviro.annetconsultation.utils.baidu;

public class Utils {
    public static final int RECEIVE_TAG = 1;//收治时后台定位标记
    public static final int DIAGNOSTIC_TAG = 2;//诊中时后台定位标记
    public static float[] EARTH_WEIGHT = {0.1f, 0.2f, 0.4f, 0.6f, 0.8f};
    public static final String CoorType_BD09LL = "bd09ll";

    public static final String CoorType_BD09MC = "bd09";

    public static final String CoorType_GCJ02 = "gcj02";
}
