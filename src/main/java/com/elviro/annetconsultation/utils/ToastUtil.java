/*
 * Shows toast messages from any thread by posting the work to a Handler on the main looper, where
 * a shared lock guards the static toast references. CharSequence messages, with an optional icon,
 * go through BaseToast and replace the shared toast each time. String-resource messages reuse the
 * shared toast if one exists. showAnnetMessage keeps a separately styled top banner behind a weak
 * reference and reuses it while it is still reachable.
 */
package com.elviro.annetconsultation.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.elviro.annetconsultation.CCPApplication;
import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.tools.CommandTools;
import com.elviro.annetconsultation.view.BaseToast;
import com.elviro.annetconsultation.util2.ScreenUtils;

import java.lang.ref.WeakReference;

/**
 * 弹窗管理
 */
public class ToastUtil {

    /**
     * Bound to the main looper, so callers on any thread can post toast work.
     */
    private final static Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Holds the last toast made by either showMessage path. The resource-id path reuses it, and
     * the CharSequence path overwrites it.
     */
    private static Toast toast = null;
    private static final Object synObj = new Object();

    public static void showMessage(String msg) {
        showMessage(msg, Toast.LENGTH_SHORT);
    }

    /**
     * The int is shown as its decimal text, not looked up as a resource, so 5 shows "5". Compare
     * showMessage(int, int), which treats the int as a resource id.
     */
    public static void showMessage(int msg) {
        showMessage("" + msg, Toast.LENGTH_SHORT);
    }

    public static void showMessage(final CharSequence msg, int len) {
        showMessage(msg, -1, len);
    }

    public static void showImgMessage(final CharSequence msg, int imgScr) {
        showMessage(msg, imgScr, Toast.LENGTH_LONG);
    }

    public static void showErrMessage(final CharSequence msg) {
        showMessage(msg, R.drawable.ic_close, Toast.LENGTH_LONG);
    }

    public static void showSuccessMessage(final CharSequence msg) {
        showMessage(msg, R.drawable.ico_right, Toast.LENGTH_LONG);
    }

    public static void showMessage(final CharSequence msg, int imgScr, int len) {
        // Null or empty messages are logged and dropped before anything is posted. Only a String
        // equal to "" counts as empty, so an empty StringBuilder passes this check.
        if (msg == null || msg.equals("")) {
            LogUtil.info(ToastUtil.class, " response message is null.");
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (synObj) {
                    Context context = CCPApplication.getInstance().getApplicationContext();
                    // A new toast is built on every call and replaces the shared reference.
                    toast = BaseToast.makeText(context, msg, imgScr, len);
                    toast.show();
                }
            }
        });
    }

    /**
     * msg is a string resource id here, and it is not checked. An existing shared toast, possibly
     * a BaseToast from the other path, gets its text and duration updated instead of being
     * rebuilt.
     */
    public static void showMessage(final int msg, int len) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (synObj) {
                    if (toast != null) {
                        toast.setText(msg);
                        toast.setDuration(len);
                    } else {
                        Context context = CCPApplication.getInstance().getApplicationContext();
                        toast = Toast.makeText(context, msg, len);
                    }
                    toast.show();
                }
            }
        });
    }

    /**
     * Weak reference, so the banner can be reclaimed. Once it is cleared, the next call builds a
     * new one.
     */
    private static WeakReference<Toast> annetToastReference;
    public static void showAnnetMessage(final String msg) {
        handler.post(() -> {
            synchronized (synObj) {
                Toast annetToast = annetToastReference == null ? null : annetToastReference.get();
                if (annetToast == null) {
                    Context context = CCPApplication.getInstance().getApplicationContext();
                    // 12dp of vertical padding is converted to pixels. The banner spans the screen
                    // width, on a translucent black background with white text, and sits at the
                    // top 44dp down.
                    int padding = CommandTools.dip2px(12.0F);
                    TextView v = new TextView(context);
                    v.setBackgroundColor(0x8A000000);
                    v.setText(msg);
                    v.setGravity(Gravity.CENTER);
                    v.setTextColor(0xFFFFFFFF);
                    v.setPadding(0, padding, 0, padding);
                    v.setWidth(ScreenUtils.getScreenWidth(context));
                    Toast toast = new Toast(context);
                    toast.setDuration(Toast.LENGTH_SHORT);
                    toast.setView(v);
                    toast.setGravity(Gravity.TOP, 0, CommandTools.dip2px(44.0F));
                    annetToastReference = new WeakReference<>(toast);
                    annetToast = toast;
                } else {
                    // On reuse, only the text changes, and only when the toast's view is a
                    // TextView.
                    View view = annetToast.getView();
                    if (view instanceof TextView) {
                        TextView v = (TextView) view;
                        v.setText(msg);
                    }
                }
                annetToast.show();
            }
        });
    }
}
