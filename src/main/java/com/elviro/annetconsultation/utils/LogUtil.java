/*
 * Static logging facade over android.util.Log that prefixes every message with the caller's file,
 * line and method, appends each entry to a per-day text file under the app's files directory, and
 * turns Volley errors into logged text plus a toast. Every public method ends in llog, which
 * checks the isShowLog switch, reads the caller from the stack, writes the entry to the file and
 * then routes it to Log by level. The static initializer opens the shared append stream on first
 * use of the class and writes a version header when it creates the day's file. Tag and Class
 * arguments are ignored; the logcat tag is always the caller's file name.
 */
package com.elviro.annetconsultation.utils;

import android.os.Build;
import android.util.Log;

import com.android.volley.VolleyError;
import com.elviro.annetconsultation.CCPApplication;
import com.elviro.annetconsultation.R;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Android Log封装
 * DEBUG:如果要在发布产品时关闭日志输出，可通过 LogUtil.init(false);的形式
 * 或者 LogUtil.init(BuildConfig.DEBUG);
 */


public class LogUtil {

    /**
     * Master switch read by llog; when false, neither logcat nor the log file receives anything.
     */
    private static boolean isShowLog = true;

    /**
     * Text logged by the no-argument v(), d(), i(), w() and e() methods; only the two-argument
     * init changes it.
     */
    private static String defaultMsg = "";

    public static void init(boolean isShowLog) {
        LogUtil.isShowLog = isShowLog;
    }

    /**
     * Besides the switch, sets the text that the no-argument level methods log.
     */
    public static void init(boolean isShowLog, String defaultMsg) {
        LogUtil.isShowLog = isShowLog;
        LogUtil.defaultMsg = defaultMsg;
    }

    /*********************************
     * Android Log的五个静态常量
     *********************************/
    public static final int V = 0x1;
    /**
     * Levels run from 1 to 5 and are only compared in llog's switch; they are not passed to
     * android.util.Log as priorities.
     */
    public static final int D = 0x2;
    public static final int I = 0x3;
    public static final int W = 0x4;
    public static final int E = 0x5;


    /**
     * verbose
     */
    public static void v() {
        llog(V, defaultMsg);
    }

    public static void v(Object obj) {
        llog(V, obj);
    }

    /**
     * The tag is ignored here and in the other tag overloads; logcat uses the caller's file name
     * instead.
     */
    public static void v(String tag, Object obj) {
        llog(V, obj);
    }


    /**
     * debug
     */
    public static void d() {
        llog(D, defaultMsg);
    }

    public static void d(Object obj) {
        llog(D, obj);
    }

    public static void d(String tag, Object obj) {
        llog(D, obj);
    }


    /**
     * info
     */
    public static void i() {
        llog(I, defaultMsg);
    }

    public static void i(Object obj) {
        llog(I, obj);
    }

    /**
     * Unlike the other tag overloads, this one takes a String message, so a non-String object
     * binds to i(Object) with its one argument.
     */
    public static void i(String tag, String obj) {
        llog(I, obj);
    }


    /**
     * warn
     */
    public static void w() {
        llog(W, defaultMsg);
    }

    public static void w(Object obj) {
        llog(W, obj);
    }

    public static void w(String tag, Object obj) {
        llog(W, obj);
    }


    /**
     * error
     */
    public static void e() {
        llog(E, defaultMsg);
    }

    public static void e(Object obj) {
        llog(E, obj);
    }

    public static void e(String tag, Object obj) {
        llog(E, obj);
    }


    /**
     * 分类输出
     *
     * @param type 日志等级
     * @param obj  需要打印的Object
     */
    public static void llog(int type, Object obj) {
        // A direct llog call has one fewer wrapper frame on the stack, so frame 4 then names the
        // caller's caller.
        if (!isShowLog) return;        // 如果没有打开开关，则不执行任何操作

        StackTraceElement[] stackTraceElement = Thread.currentThread().getStackTrace();// 当前线程调用栈

        int index = 4; // 调用日志方法的外部调用者所在的栈帧
        String className = stackTraceElement[index].getFileName();  // 调用者所在的文件名
        String methodName = stackTraceElement[index].getMethodName(); // 调用者的方法名
        int lineNumber = stackTraceElement[index].getLineNumber(); // 调用语句所在的行数

        // Capitalises only the first letter, e.g. "onCreate" becomes "OnCreate", giving a prefix
        // like "[ (MainActivity.java:42)#OnCreate ] ".
        methodName = methodName.substring(0, 1).toUpperCase() + methodName.substring(1);

        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("[ (").append(className)
                .append(":").append(lineNumber).append(")#").append(methodName).append(" ] ");

        // A null object logs the placeholder text, while an object whose toString() returns null
        // leaves only the prefix.
        String printString = "Log with null Object";
        if (obj != null) {
            printString = obj.toString();
        }
        if (printString != null) {
            stringBuilder.append(printString);
        }

        String resultString = stringBuilder.toString();

        // The file gets the entry before logcat and at every level, so a type outside 1 to 5 still
        // reaches the file even though no switch case matches.
        writeLog2File(resultString);

        switch (type) {
            case V:
                Log.v(className, resultString);
                break;
            case D:
                Log.d(className, resultString);
                break;
            case I:
                Log.i(className, resultString);
                break;
            case W:
                Log.w(className, resultString);
                break;
            case E:
                Log.e(className, resultString);
                break;
        }
    }


    /**
     * Append stream shared by every writeLog2File call; it stays null if the static initializer
     * failed or has not yet opened it.
     */
    private static FileOutputStream outputStream;


    static {
        // Runs on first use of LogUtil and needs CCPApplication's instance to exist; any exception
        // leaves outputStream null so later logs reach logcat only.
        try {
            // 记录日志初始化
            File baseDir = CCPApplication.getInstance().getFilesDir();
            String appPath = baseDir.getAbsolutePath() + File.separator + "MedicalApp" + File.separator + "log" + File.separator;
            File logDir = new File(appPath);
            if (!logDir.exists()) {
                boolean mkdirs = logDir.mkdirs();
                String msg = "目录不存在，创建" + (mkdirs ? "成功" : "失败");
                // outputStream is still null at this point, so this message goes to logcat but not
                // to the file.
                info(LogUtil.class, msg);
            }
            String dayTime = TimeUtil.getDayTime(System.currentTimeMillis()); // 取当前时间为文件命名
            String logPath = appPath + dayTime + ".txt";
            File logFile = new File(logPath);
            // For a new day file the stream is opened before the header is logged, so the header
            // becomes the file's first entry; the stream is then closed and reopened below.
            if (!logFile.exists()) {
                File file = new File(new File(appPath), dayTime + ".txt");
                outputStream = new FileOutputStream(file, true);

                String versionName = StringUtil.getVersionName(CCPApplication.getInstance());
                String versionCode = StringUtil.getVersionCode(CCPApplication.getInstance());

                String sdkVersion = Build.VERSION.SDK;
                String release = Build.VERSION.RELEASE;

                String deviceMsg = "版本信息：versionName=" + versionName + "  code =" + versionCode + " 系统版本：" + sdkVersion + "," + release + "\n\n\n";// 获取设备信息
                info(LogUtil.class, deviceMsg);
                outputStream.close();
            }

            // Reached in both cases; the file is opened in append mode so earlier entries from the
            // same day are kept.
            File file = new File(new File(appPath), dayTime + ".txt");
            outputStream = new FileOutputStream(file, true);

        } catch (Exception e) {
            e.printStackTrace();
            info(LogUtil.class, e);
        }


    }


    /**
     * 输出到文件
     *
     * @param msg 日志
     */
    private static synchronized void writeLog2File(String msg) {
        // Synchronized so entries from different threads do not interleave; each entry is a
        // timestamp line and a message line, both CRLF-terminated, flushed at once.
        String secTime = TimeUtil.getSecTime(System.currentTimeMillis());


        // Skips file output when the stream could not be opened; the caller still sends the entry
        // to logcat.
        if (outputStream == null) return;


        try {

            outputStream.write(secTime.getBytes());
            outputStream.write("\r\n".getBytes());
            outputStream.write(msg.getBytes());
            outputStream.write("\r\n".getBytes());

            outputStream.flush();
        } catch (Exception e) {
            // Write failures are printed only, so logging carries on without the file entry.
            e.printStackTrace();
        }
    }


    public static void info(Exception ex) {
        // A null exception logs nothing; a null message reaches llog as null and logs "Log with
        // null Object".
        if (null == ex) return;
        llog(I, ex.getMessage());
    }

    /**
     * Joins with a trailing comma, e.g. info("a", "b", "c") logs "a,b,c,". One argument binds to
     * info(String) and two to info(String, String), so only zero or three or more strings reach
     * this method.
     */
    public static void info(String... msg) {
        StringBuilder builder = new StringBuilder();
        for (String ms : msg) {
            builder.append(ms).append(",");
        }
        llog(I, builder.toString());
    }

    /**
     * The leading newline puts the message on its own line below the caller prefix.
     */
    public static void infoLn(String msg) {
        llog(I, "\n" + msg);
    }

    public static void info(String msg) {
        llog(I, msg);
    }

    /**
     * Logs two lines, e.g. ("E1", "timeout") gives "错误代码：E1" then "错误描述：timeout".
     */
    public static void info(String error_code, String error_desc) {
        llog(I, "错误代码：" + error_code + "\n" + "错误描述：" + error_desc);
    }

    public static void info(int error_code, String error_desc) {
        llog(I, "错误代码：" + error_code + "\n" + "错误描述：" + error_desc);
    }

    public static void info(Class clazz, String msg) {
        llog(I, msg);
    }

    /**
     * Logs the message and the cause on two lines; either may print as "null".
     */
    public static void info(Class clazz, Exception ex) {
        if (null == ex) return;
        llog(I, "ex.getTextMsg()：" + ex.getMessage() + "\n"
                + " ex.getCause()：" + ex.getCause()
        );
    }

    /**
     * 解析网络请求异常
     */
    public static String info(VolleyError error) {
        // Returns the response body, or "" when there is none; a non-empty message shows a toast
        // either way.
        if (null == error) {
            llog(I, "error == null");
            return "";
        }
        // Stays empty unless the response carries a non-empty body, which is decoded with the
        // platform default charset and returned to the caller.
        String errorStr = "";
        if (null == error.networkResponse) {
            llog(I, "networkResponse == null");
        } else if (null == error.networkResponse.data) {
            llog(I, "data == null");
        } else if (error.networkResponse.data.length < 1) {
            llog(I, "data.length < 1");
        } else {
            errorStr = new String(error.networkResponse.data);
            llog(I, errorStr);
        }

        // The toast is chosen by prefix: connection and host failures show the network error
        // string, and JSON failures show a data error message.
        String message = error.getMessage();
        if (!StringUtil.StringisEmpty(message)) {

            if (message.startsWith("java.net.ConnectException")) {
                ToastUtil.showMessage(StringUtil.getResourcesStr(R.string.net_error));
            } else if (message.startsWith("org.json.JSONException")) {
                ToastUtil.showMessage( "数据异常，请稍后重试");

            } else if (message.startsWith("java.net.UnknownHostException")) {
                // An unknown host with a working network is reported as a server problem, and
                // without one as a network error.
                boolean network = NetUtil.checkNet(CCPApplication.getInstance());
                if (network) {
                    ToastUtil.showMessage("后台服务异常，请稍后重试");
                } else {
                    ToastUtil.showMessage(StringUtil.getResourcesStr(R.string.net_error));
                }

            } else {
                ToastUtil.showMessage(message);
            }

        }


        return errorStr;
    }

    /**
     * Same steps as info(VolleyError) with the class ignored; a change to one should be made to
     * both.
     */
    public static String info(Class clazz, VolleyError error) {
        if (null == error) {
            llog(I, "error == null");
            return "";
        }
        String errorStr = "";
        if (null == error.networkResponse) {
            llog(I, "networkResponse == null");
        } else if (null == error.networkResponse.data) {
            llog(I, "data == null");
        } else if (error.networkResponse.data.length < 1) {
            llog(I, "data.length < 1");
        } else {
            errorStr = new String(error.networkResponse.data);
            llog(I, errorStr);
        }

        String message = error.getMessage();
        if (!StringUtil.StringisEmpty(message)) {

            if (message.startsWith("java.net.ConnectException")) {
                ToastUtil.showMessage(StringUtil.getResourcesStr(R.string.net_error));
            } else if (message.startsWith("org.json.JSONException")) {
                ToastUtil.showMessage( "数据异常，请稍后重试");

            } else if (message.startsWith("java.net.UnknownHostException")) {
                boolean network = NetUtil.checkNet(CCPApplication.getInstance());
                if (network) {
                    ToastUtil.showMessage("后台服务异常，请稍后重试");
                } else {
                    ToastUtil.showMessage(StringUtil.getResourcesStr(R.string.net_error));
                }

            } else {
                ToastUtil.showMessage(message);
            }

        }


        return errorStr;
    }

}
