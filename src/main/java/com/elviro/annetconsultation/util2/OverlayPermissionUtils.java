/*
 * Reports whether the app may draw overlay windows. On Android 6.0 and later it asks
 * Settings.canDrawOverlays; on older versions it calls AppOpsManager.checkOp through reflection
 * with this app's uid and package name.
 */
package com.elviro.annetconsultation.util2;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Binder;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.RequiresApi;

import java.lang.reflect.Method;

public class OverlayPermissionUtils {

    public  static boolean canDrawOverlays(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.canDrawOverlays(context);
        } else {
            return checkOverlayOp(context);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    static boolean checkOverlayOp(Context context) {
        // Any failure leaves the result false, including a missing method or an unavailable
        // service, so the check falls back to denying.
        boolean ret = false;
        try {
            AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            Method dispatchMethod = AppOpsManager.class.getMethod("checkOp", new Class[]{int.class, int.class, String.class});
            //AppOpsManager.OP_SYSTEM_ALERT_WINDOW = 24
            Object result = dispatchMethod.invoke(manager, new Object[]{24, Binder.getCallingUid(), context.getApplicationContext().getPackageName()});
            // Only MODE_ALLOWED counts; every other mode gives false.
            ret = (Integer) result == AppOpsManager.MODE_ALLOWED;
        } catch (Exception ex) {

        }
        return ret;
    }

}
