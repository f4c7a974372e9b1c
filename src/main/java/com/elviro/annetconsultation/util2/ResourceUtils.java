/*
 * Reads a string resource through the application instance, so callers need no Context.
 */
package com.elviro.annetconsultation.util2;

import com.elviro.annetconsultation.CCPApplication;

/**
 * 读取应用资源。
 */
public class ResourceUtils {

    public static String getString(int resId) {
        return CCPApplication.getInstance().getString(resId);
    }
}
