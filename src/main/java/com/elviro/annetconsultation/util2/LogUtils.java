/*
 * Writes log lines both to Android logcat and to a text file on external storage. The static
 * initializer opens that file once as an appending stream kept in logStream. Every public helper
 * funnels into log(int, Object), which prefixes the caller's file, line and method taken from the
 * stack, writes the line to the file through writeToFile, then sends it to logcat at the requested
 * level. The Volley helpers also turn an error's message into a toast and return the server body.
 */
package com.elviro.annetconsultation.util2;

import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.elviro.annetconsultation.CCPApplication;
import com.elviro.hospital.szykyy.R;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Log工具类，TAG为调用处的文件名
 */

public class LogUtils {

    //VERBOSE，一般不使用
    public static final int VERBOSE = 1;
    //用于调试
    public static final int DEBUG = 2;
    //重要信息
    public static final int INFO = 3;
    //警告，可能异常产生
    public static final int WARN = 4;
    //错误，一般会发生异常
    public static final int ERROR = 5;

    private static boolean enabled = true;

    /**
     * Shared by every call and opened only in the static initializer; nothing in this class closes
     * it, so it stays open for the life of the process.
     */
    private static FileOutputStream logStream;

    static {
        // Runs once, when the class is first used; if external storage is not mounted, logStream
        // stays null and only logcat output happens.
        try {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                //创建日志目录
                final String dirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/MedApp/log/";
                File dir = new File(dirPath);
                if (!dir.exists()) {
                    final boolean status = dir.mkdirs();
                    final String msg = status ? "目录不存在，创建成功" : "目录不存在，创建失败";
                    // logStream is still null at this point, so this message reaches logcat but is
                    // not written to the file.
                    logWithTag(LogUtils.class, msg);
                }
                // The file name comes from DateUtils.formatDate of the time the class loads, so a
                // long-running process keeps writing to the file chosen at startup.
                final String fileName = DateUtils.formatDate(System.currentTimeMillis());
                File logFile = new File(dirPath + fileName + ".txt");
                // Only a file that does not exist yet gets the version header; the stream is
                // opened before the header is logged so that the header is the first entry in the
                // new file.
                if (!logFile.exists()) {
                    File file = new File(dir, fileName + ".txt");
                    logStream = new FileOutputStream(file, true);

                    final String versionName = CommonUtil.getVersionName(CCPApplication.getInstance());
                    final String versionCode = CommonUtil.getVersionCodeString(CCPApplication.getInstance());
                    final String sdkVersion = Build.VERSION.SDK;
                    final String osVersion = Build.VERSION.RELEASE;
                    final String msg = "版本信息：" + "versionName=" + versionName + "  code =" + versionCode + " 系统版本：" + sdkVersion + "," + osVersion + "\n\n\n";
                    logWithTag(LogUtils.class, msg);
                }
                // Covers the case where the file already existed: the stream is opened in append
                // mode and no header is written.
                if (logStream == null) {
                    File file = new File(dir, fileName + ".txt");
                    logStream = new FileOutputStream(file, true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // After a failure here logStream may still be null, and in that case later lines go
            // only to logcat.
            logException(LogUtils.class, e);
        }
    }

    public static void debug(Object msg) {
        log(DEBUG, msg);
    }

    public static void info(Object msg) {
        log(INFO, msg);
    }

    public static void error(Object msg) {
        log(ERROR, msg);
    }

    /**
     * Volley请求错误统一拦截处理。
     *
     * @param error VolleyError
     * @return server返回的数据或空字符串
     */
    public static String handleVolleyError(VolleyError error) {
        // Returns an empty string, with no toast, when there is no error, no response, or an empty
        // body; only a non-empty server body leads on to the toast below.
        if (error == null) {
            log(INFO, "error == null");
            return "";
        }
        NetworkResponse response = error.networkResponse;
        if (response == null) {
            log(INFO, "networkResponse == null");
            return "";
        }
        byte[] data = response.data;
        if (data == null) {
            log(INFO, "data == null");
            return "";
        }
        if (data.length < 1) {
            log(INFO, "data.length < 1");
            return "";
        }
        // Decodes with the platform default charset, not an explicit one.
        String serverData = new String(data);
        log(INFO, serverData);

        String errorMds = error.getMessage();
        // Chooses the toast by the prefix of the error message. A connection failure, or an
        // unknown host with no network, shows net_error; an unknown host while a network is
        // available shows a server error text; a JSON failure shows a data error text; anything
        // else shows the raw message. A blank message shows nothing.
        if (!CommonUtil.isBlank(errorMds)) {
            if (errorMds.startsWith("java.net.ConnectException")) {
                ToastUtils.showToast(CommonUtil.getStringRes(R.string.net_error));
            } else if (errorMds.startsWith("org.json.JSONException")) {
                ToastUtils.showToast("数据异常，请稍后重试");
            } else if (errorMds.startsWith("java.net.UnknownHostException")) {
                if (NetworkUtils2.isNetworkAvailable(CCPApplication.getInstance())) {
                    ToastUtils.showToast("后台服务异常，请稍后重试");
                } else {
                    ToastUtils.showToast(CommonUtil.getStringRes(R.string.net_error));
                }
            } else {
                ToastUtils.showToast(errorMds);
            }
        }
        return serverData;
    }

    /**
     * Follows the same steps and returns the same result as handleVolleyError; clazz does not
     * change the outcome.
     */
    public static String handleVolleyErrorFor(Class clazz, VolleyError error) {
        if (error == null) {
            log(INFO, "error == null");
            return "";
        }
        NetworkResponse response = error.networkResponse;
        if (response == null) {
            log(INFO, "networkResponse == null");
            return "";
        }
        byte[] data = response.data;
        if (data == null) {
            log(INFO, "data == null");
            return "";
        }
        if (data.length < 1) {
            log(INFO, "data.length < 1");
            return "";
        }
        String serverData = new String(data);
        log(INFO, serverData);

        String errorMds = error.getMessage();
        if (!CommonUtil.isBlank(errorMds)) {
            if (errorMds.startsWith("java.net.ConnectException")) {
                ToastUtils.showToast(CommonUtil.getStringRes(R.string.net_error));
            } else if (errorMds.startsWith("org.json.JSONException")) {
                ToastUtils.showToast("数据异常，请稍后重试");
            } else if (errorMds.startsWith("java.net.UnknownHostException")) {
                if (NetworkUtils2.isNetworkAvailable(CCPApplication.getInstance())) {
                    ToastUtils.showToast("后台服务异常，请稍后重试");
                } else {
                    ToastUtils.showToast(CommonUtil.getStringRes(R.string.net_error));
                }
            } else {
                ToastUtils.showToast(errorMds);
            }
        }
        return serverData;
    }

    public static void logErrorCode(int errorCode, String errorMsg) {
        final String msg = "错误代码：" + errorCode + "\n错误描述：" + errorMsg;
        log(INFO, msg);
    }

    public static void logException(Class clazz, Exception ex) {
        if (ex == null) {
            return;
        }
        final String msg = "ex.getTextMsg()：" + ex.getMessage() + "\n" + " ex.getCause()：" + ex.getCause();
        log(INFO, msg);
    }

    public static void logWithTag(Class clazz, String msg) {
        log(INFO, msg);
    }

    public static void logExceptionMessage(Exception ex) {
        if (ex == null) {
            return;
        }
        final String msg = ex.getMessage();
        log(INFO, msg);
    }

    public static void logMessage(String msg) {
        log(INFO, msg);
    }


    public static void logErrorCodeAndDesc(String errorCode, String errorDes) {
        final String msg = "错误代码：" + errorCode + "\n" + "错误描述：" + errorDes;
        log(INFO, msg);
    }

    /**
     * 将所有数据记录到日志文件。
     *
     * @param datas 数据
     */
    public static void logAll(String... datas) {
        // Each item is followed by a comma, including the last: logAll("a", "b") logs "a,b,", no
        // arguments log an empty string, and a null item is appended as "null".
        StringBuilder builder = new StringBuilder();
        for (String s : datas) {
            builder.append(s);
            builder.append(",");
        }
        log(INFO, builder.toString());
    }

    public static void logWithNewline(String msg) {
        final String newMsg = "\n" + msg;
        log(INFO, newMsg);
    }

    public static void log(Object msg) {
        log(INFO, msg);
    }

    public static void print(String msg) {
        log(INFO, msg);
    }

    public static void logJson(String json) {
        log(INFO, json);
    }

    public static void logWithClass(Class clazz, String msg) {
        log(INFO, msg);
    }

    public static void logDebug(String msg) {
        log(DEBUG, msg);
    }

    public static void warn(String msg) {
        log(WARN, msg);
    }

    public static void warn(Class clazz, String msg) {
        log(WARN, msg);
    }

    public static void logError(Object msg) {
        log(ERROR, msg);
    }

    public static void logException(Exception ex) {
        if (ex == null) {
            return;
        }
        log(INFO, "ex.getTextMsg()：" + ex.getMessage() + "\n" + " ex.getCause()：" + ex.getCause());
    }

    public static void logThrowable(Throwable throwable) {
        if (throwable == null) {
            return;
        }
        // Only the throwable's toString is logged, that is its class name and message, without the
        // stack trace.
        log(ERROR, throwable.toString());
    }

    /**
     * 按指定级别输出日志并写入日志文件。TAG为调用处的文件名，内容前附文件名、行号和方法名。
     *
     * @param priority 指定log type {@link LogUtils}
     * @param msg      the log message text
     */
    public static void log(int priority, Object msg) {
        if (!enabled) {
            return;
        }

        // Index 4 is a fixed depth into the current stack, so which frame it names depends on how
        // many calls lie between the caller and here. A wrapper such as info() adds one frame, and
        // a direct call to this method adds none, so the two report different frames.
        final StackTraceElement[] elements = Thread.currentThread().getStackTrace();

        final String tag = elements[4].getFileName();
        final String method = elements[4].getMethodName();
        final int index = elements[4].getLineNumber();

        //首字母大写
        final String capitalizeMethod = method.substring(0, 1).toUpperCase() + method.substring(1);

        // Builds a prefix such as "[ (MainActivity.java:42)#OnCreate ] " in front of the message
        // text.
        final StringBuilder builder = new StringBuilder();
        builder.append("[ ");
        builder.append("(");
        builder.append(tag);
        builder.append(":");
        builder.append(index);
        builder.append(")");
        builder.append("#");
        builder.append(capitalizeMethod);
        builder.append(" ] ");
        String logMessage;
        // A null msg becomes a fixed placeholder text, so a line is still produced.
        if (msg == null) {
            logMessage = "Log with null Object";
        } else {
            logMessage = msg.toString();
        }
        if (logMessage != null) {
            builder.append(logMessage);
        }

        logMessage = builder.toString();

        // The file copy is written before the level switch, so it receives every line whatever the
        // priority, including values outside 1 to 5 that the switch leaves out of logcat.
        writeToFile(logMessage);

        switch (priority) {
            case VERBOSE:
                Log.v(tag, logMessage);
                break;
            case DEBUG:
                Log.d(tag, logMessage);
                break;
            case INFO:
                Log.i(tag, logMessage);
                break;
            case WARN:
                Log.w(tag, logMessage);
                break;
            case ERROR:
                Log.e(tag, logMessage);
                break;
            default:
                break;
        }
    }

    private static void writeToFile(String log) {
        // Each entry takes two lines, a timestamp from DateUtils.formatDateTime and then the
        // message, each ending in CRLF. Nothing is written when storage is unmounted or when the
        // stream was never opened.
        String msg = DateUtils.formatDateTime(System.currentTimeMillis());
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            if (logStream == null) {
                return;
            }
            try {
                logStream.write(msg.getBytes());
                logStream.write("\r\n".getBytes());
                logStream.write(log.getBytes());
                logStream.write("\r\n".getBytes());

                // Flushing after every entry puts each line on disk at once; write errors are
                // printed and otherwise ignored.
                logStream.flush();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
