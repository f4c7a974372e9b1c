package com.elviro.annetconsultation.utils;

import android.content.Context;

import com.elviro.annetconsultation.util2.NetworkUtils2;

/**
 * The older name of {@link NetworkUtils2#isNetworkAvailable}.
 */
public class NetUtil {

    /** 是否连上了网络 */
    public static boolean checkNet(Context context) {
        return NetworkUtils2.isNetworkAvailable(context);
    }
}
