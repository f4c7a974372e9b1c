/*
 * Declares the apatch_path file name constant and a static inject method taking a Context.
 */
package com.elviro.annetconsultation.network;

import android.content.Context;

public class YuanAndfix {

    public static final String apatch_path = "out.apatch";

    public static void inject(Context context) {
    }

}
