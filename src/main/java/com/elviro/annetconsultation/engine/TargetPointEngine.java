/*
 * Appends text lines to a per-day log file under AnnetConsultation/log on external storage. The
 * private constructor, run once when the singleton is created, makes the directory if needed and
 * opens that day's file in append mode into a static stream. It writes a version header when a
 * companion "_t.txt" file for that day does not exist. writeLog2File then writes each string
 * followed by CRLF and flushes it.
 */
package com.elviro.annetconsultation.engine;

import android.os.Build;
import android.os.Environment;

import com.elviro.annetconsultation.CCPApplication;
import com.elviro.annetconsultation.utils.StringUtil;
import com.elviro.annetconsultation.utils.TimeUtil;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 根据目标点写入文件
 */
public class TargetPointEngine {

    private static final TargetPointEngine instance = new TargetPointEngine();

    public static TargetPointEngine getInstance() {
        return instance;
    }

    /**
     * Stays null when storage is not mounted or opening fails, and then every writeLog2File call
     * returns without writing.
     */
    private static FileOutputStream outputStream;//写入到指定目标文件中

    private TargetPointEngine() {
        try {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
                // 日志目录
                File file = Environment.getExternalStorageDirectory();

                String filePath = file.getAbsolutePath() + "/AnnetConsultation/log/";
                File testDirs = new File(filePath);
                if (!testDirs.exists()) {
                    boolean isCreate = testDirs.mkdirs();
                    writeLog2File(isCreate?"目录不存在，创建成功":"目录不存在，创建失败");
                }
                // The day's file is chosen once, at construction, so a process that runs past
                // midnight keeps appending to the first day's file.
                String timeNow= TimeUtil.getDayTime(System.currentTimeMillis());
                File Ftest = new File(filePath+timeNow+"_t.txt");
                boolean exist = Ftest.exists();
                File logFile = new File(new File(filePath), timeNow + ".txt");
                outputStream = new FileOutputStream(logFile,true);
                if (!exist) {
                    String versionName = StringUtil.getVersionName(CCPApplication.getInstance());
                    String versionCode = StringUtil.getVersionCode(CCPApplication.getInstance());
                    writeLog2File("版本信息：" + "versionName=" + versionName + "  code =" + versionCode + " 系统版本："+ Build.VERSION.SDK + "," + Build.VERSION.RELEASE+"\n\n\n");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            writeLog2File(e.getMessage());
        }
    }

    /**
     * 把数据写入到本地文件中--AnnetConsultation/log目录下
     * @param logStr 写入的数据
     */
    public void writeLog2File(String logStr){
        // Requires storage to be mounted at call time and the stream to be open. Write errors are
        // only printed, and the bytes use the platform default charset.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            if(outputStream==null){
                return;
            }
            try {
                outputStream.write(logStr.getBytes());
                outputStream.write("\r\n".getBytes());
                outputStream.flush();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
