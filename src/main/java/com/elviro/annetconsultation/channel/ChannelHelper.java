/*
 * Detects an inserted U-disk that holds a marker file and opens UdiskPacsActivity on it. A
 * receiver registered by init reacts to media broadcasts, while startSerchingUSB polls once a
 * second, first re-reading vold.fstab and, when that fails or its new entry lacks the marker, the
 * mount command's output. Each poll compares the entry count with a baseline snapshot: growth
 * checks the last entry, shrinkage closes the U-disk screen. The singleton's timers, baseline,
 * counter, start flag and dialog are shared, and destoryTask resets all of them.
 */
package com.elviro.annetconsultation.channel;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.elviro.annetconsultation.CCPApplication;
import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.activity.UdiskPacsActivity;
import com.elviro.annetconsultation.bean.DevInfo;
import com.elviro.annetconsultation.tools.CommandTools;
import com.elviro.annetconsultation.tools.FileTools;
import com.elviro.annetconsultation.utils.LogUtil;
import com.elviro.annetconsultation.utils.StringUtil;
import com.elviro.annetconsultation.utils.ToastUtil;
import com.elviro.annetconsultation.view.CustomDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Usb监听器
 */
public class ChannelHelper {
    /**
     * 监听去读/etc/vold.fstab 文件的flag
     */
    private static final int VOLDFSTABTASK = 100;
    /**
     * 监听读取 mount 命令输出的flag
     */
    private static final int MOUNTTASK = 200;
    /**
     * 获取路径失败的 flag
     */
    private static final int FIND_PATH_ERROR = 404;
    /**
     * Created on the first getInstance call and reused afterwards, so all state below is shared by
     * every caller.
     */
    private static ChannelHelper instance;
    /**
     * Set by init and cleared by onDestroy; goUdiskPacsActivity falls back to the application when
     * it is null.
     */
    private Context mContext;
    /**
     * One timer per polling mode; startTimeV and startTimeM build new ones, since a cancelled
     * Timer cannot be rescheduled.
     */
    private Timer hanlderTimerV;
    private Timer hanlderTimerM;
    /**
     * /etc/vold.fstab
     */
    private final File VOLD_FSTAB = new File(Environment.getRootDirectory().getAbsoluteFile() + File.separator + "etc" + File.separator + "vold.fstab");

    /**
     * Only vold.fstab lines beginning with this prefix are parsed.
     */
    public final String HEAD = "dev_mount";

    /**数据变化器-位置路径信息*/
    private List<DevInfo> devInfoList = null;
    /**
     * 用来记录轮询消息的次数
     */
    int messageCount = 0;
    /**是否已经开始执行任务**/
    private boolean bStartTask = false;
    private CustomDialog annetDialog;

    /**
     * Built with the no-argument constructor, so it runs on the Looper of the thread that creates
     * the singleton; timer threads only send ticks, and all list comparison and UI work happens
     * here.
     */
    private final Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Counts ticks of both modes together and is reset only in destoryTask, so switching
            // to mount polling does not restart it; the 21st tick ends the search.
            messageCount++;
            if (messageCount > 20) {
                // 20s 内没找到 U盘
                destoryTask();
                return;
            }
            switch (msg.what) {
                case VOLDFSTABTASK:
                    // 轮寻
                    try {
                        // On a mode's first tick the baseline is null, so the fresh list becomes
                        // the baseline, the sizes match and nothing more happens.
                        List<DevInfo> devInfoListU = initVoldFstabToList();
                        if (null == devInfoList) {
                            devInfoList = devInfoListU;
                        }
                        // 比较路径信息，判断是否有添加新的位置路径信息
                        if (devInfoListU.size() > devInfoList.size()) {
                            // 有信息路径添加
                            DevInfo info = devInfoListU.get(devInfoListU.size() - 1);
                            devInfoList = null;
                            String path = checkPath(info.getMount_point());
                            if (!StringUtil.StringisEmpty(path)) {
                                goUdiskPacsActivity(path);
                            } else {
                                // A new entry without the marker switches to mount polling;
                                // removeTimerV also clears the baseline, so the first mount tick
                                // takes a fresh one.
                                removeTimerV();
                                startTimeM();
                            }
                        } else if (devInfoListU.size() < devInfoList.size()) {
                            //有信息路径被删除
                            devInfoList = null;
                            // Fewer entries than the baseline means a device left, so the U-disk
                            // screen is closed and the search stopped.
                            CCPApplication.getInstance().removeUdiskPacsActivity();
                            destoryTask();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        // A missing or unreadable vold.fstab falls back to mount polling instead
                        // of ending the search.
                        removeTimerV();
                        startTimeM();
                    }
                    break;
                case MOUNTTASK:
                    try {
                        List<DevInfo> devInfoListU = initMountToList();
                        if (null == devInfoList) {
                            devInfoList = devInfoListU;
                        }
                        if (devInfoListU.size() > devInfoList.size()) {
                            DevInfo info = devInfoListU.get(devInfoListU.size() - 1);
                            devInfoList = null;
                            String path = checkPath(info.getMount_point());
                            if (!StringUtil.StringisEmpty(path)) {
                                goUdiskPacsActivity(path);
                            }else {
                                // In mount mode a new entry without the marker ends the search;
                                // there is no further fallback.
                                destoryTask();
                            }
                        } else if (devInfoListU.size() < devInfoList.size()) {
                            devInfoList = null;
                            CCPApplication.getInstance().removeUdiskPacsActivity();
                            destoryTask();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        destoryTask();
                    }
                    break;
                case FIND_PATH_ERROR:
                    ToastUtil.showMessage("\u83b7\u53d6\u8def\u5f84\u5931\u8d25\uff0c\u4e0d\u652f\u6301\u7684\u8bbe\u5907");
                    break;
            }
        }
    };

    private ChannelHelper() {
    }

    public static ChannelHelper getInstance() {
        if (null == instance) {
            instance = new ChannelHelper();
        }
        return instance;
    }

    /**
     * 初始化
     */
    public void init(Context context) {
        this.mContext = context;
        IntentFilter filter = new IntentFilter();
        filter.setPriority(1000);
        filter.addAction(Intent.ACTION_MEDIA_CHECKING);
        filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_EJECT);
        filter.addAction(Intent.ACTION_MEDIA_REMOVED);
        // Media broadcasts carry a file: URI, and a filter without a data scheme does not match
        // intents that have data.
        filter.addDataScheme("file");
        mContext.registerReceiver(usbreceiver, filter);
    }

    protected void onDestroy() {
        // Needs a prior init, so that mContext is set and holds the registered receiver.
        mContext.unregisterReceiver(usbreceiver);
        mContext = null;
    }

    /**
     * 启动U盘PACS页面
     */
    private void goUdiskPacsActivity(String path) {
        if (mContext == null) {
            mContext = CCPApplication.getInstance();
        }
        // String concatenation turns a null mount point into the text null, so such paths from
        // checkPath are dropped.
        if (path.contains("null")) {
            return;
        }

        Intent i = new Intent(mContext, UdiskPacsActivity.class);
        i.putExtra("UDISKPATH",path);
        // NEW_TASK is required because mContext may be the application rather than an Activity.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

        // An open U-disk screen is closed before the new one starts; destoryTask then stops
        // polling and dismisses the dialog.
        CCPApplication.getInstance().removeUdiskPacsActivity();
        mContext.startActivity(i);
        destoryTask();
    }

    BroadcastReceiver usbreceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every media broadcast first stops a running search, whatever its action.
            destoryTask();
            if (intent.getAction().equals(Intent.ACTION_MEDIA_EJECT) || intent.getAction().equals(Intent.ACTION_MEDIA_REMOVED)) {
                ToastUtil.showMessage("\u68c0\u6d4b\u5230U\u76d8\u62d4\u51fa");
                CCPApplication.getInstance().removeUdiskPacsActivity();
            } else if (intent.getAction().equals(Intent.ACTION_MEDIA_MOUNTED) || intent.getAction().equals(Intent.ACTION_MEDIA_CHECKING)) {
                ToastUtil.showMessage("\u68c0\u6d4b\u5230U\u76d8\u63d2\u5165");
                String v = intent.getDataString();
                String[] paths = v.split("file://");
                if (paths.length > 1) {
                    String pathString = paths[1];
                    String pathusb = checkPath(pathString);
                    if (!StringUtil.StringisEmpty(pathusb)) {
                        goUdiskPacsActivity(pathusb);
                    }
                } else {
                    ToastUtil.showMessage("\u8def\u5f84\u9519\u8bef\uff0c\u8bf7\u4f7f\u7528\u6b63\u786e\u7684U\u76d8\u6216\u8054\u7cfb\u5ba2\u670d");
                }

            }
        }
    };

    /**
     * 启动监听第一步 /etc/vold.fstab
     */
    public void startSerchingUSB(Activity mContext) {
        // The flag stops repeated calls from stacking dialogs and timers until destoryTask clears
        // it; the parameter hides the field and serves only the dialog.
        if (!bStartTask){
            showProgressDialog(mContext);
            startTimeV();
            bStartTask = true;
        }
    }

    /**
     * 开启Timer
     */
    private void startTimeV() {
        hanlderTimerV = new Timer();
        // First tick after one second, then one every second until cancelled.
        hanlderTimerV.schedule(new HanlderTask(), 1000, 1000);

    }
    /**
     * 开启Timer
     */
    private void startTimeM() {
        hanlderTimerM = new Timer();
        hanlderTimerM.schedule(new HanlderTask1(), 1000, 1000);

    }


    class HanlderTask extends TimerTask {
        @Override
        public void run() {
            mHandler.sendEmptyMessage(VOLDFSTABTASK);
        }
    }

    class HanlderTask1 extends TimerTask {
        @Override
        public void run() {
            mHandler.sendEmptyMessage(MOUNTTASK);
        }
    }

    private void removeTimerV() {
        if (null != hanlderTimerV) {
            LogUtil.info(ChannelHelper.class, "removeTimerV");
            hanlderTimerV.cancel();
            // Drops queued ticks so none is handled after cancelling, and clears the baseline for
            // the next mode.
            mHandler.removeMessages(VOLDFSTABTASK);
            devInfoList = null;
        }
    }

    private void removeTimerM() {
        if (null != hanlderTimerM) {
            LogUtil.info(ChannelHelper.class, "removeTimerM");
            hanlderTimerM.cancel();
            mHandler.removeMessages(MOUNTTASK);
        }
    }

    public void destoryTask() {
        // Closes the CommandTools progress dialog, cancels both timers, clears the flag and
        // counter, and dismisses this helper's dialog.
        CommandTools.closeProgressDialog();
        removeTimerV();
        removeTimerM();
        bStartTask = false;
        messageCount = 0;
        if (null != annetDialog && annetDialog.isShowing()){
            annetDialog.dismiss();
            annetDialog = null;
        }

    }

    /**
     * 解析/etc/vold.fstab文件
     */
    private List<DevInfo> initVoldFstabToList() throws IOException {
        // The local list hides the field. Lines split at every single space or tab: dev_mount a
        // /mnt/x auto /devices/y gives label a, mount point /mnt/x, part auto, sysfs path
        // /devices/y; shorter lines are skipped.
        BufferedReader br = new BufferedReader(new FileReader(VOLD_FSTAB));
        String temp;
        List<DevInfo> devInfoList = new LinkedList<>();
        while ((temp = br.readLine()) != null) {
            if (temp.startsWith(HEAD)) {
                String[] sinfo = temp.split(" |\t");
                DevInfo info = new DevInfo();
                if (sinfo.length >= 5) {
                    info.setLabel(sinfo[1]);
                    info.setMount_point(sinfo[2]);
                    info.setPart(sinfo[3]);
                    info.setSysfs_path(sinfo[4]);
                    devInfoList.add(info);
                }
            }
        }
        br.close();
        return devInfoList;
    }

    /**
     * 解析mount命令输出
     */
    private List<DevInfo> initMountToList() throws Exception {
        // Field 0 becomes the sysfs path, 1 the mount point, 2 the part and 3 the label; the
        // finally block destroys the process and closes its streams even when reading fails.
        Process p = Runtime.getRuntime().exec("mount");
        BufferedReader br = new BufferedReader(new InputStreamReader(p.getInputStream()));
        String temp;
        List<DevInfo> devInfoList = new LinkedList<>();
        try {
            while ((temp = br.readLine()) != null) {
                String sinfo[] = temp.split(" |\t");
                DevInfo info = new DevInfo();
                if (sinfo.length >= 5) {
                    info.setLabel(sinfo[3]);
                    info.setMount_point(sinfo[1]);
                    info.setPart(sinfo[2]);
                    info.setSysfs_path(sinfo[0]);
                    devInfoList.add(info);
                }
            }
        } finally {
            p.destroy();
            br.close();
            p.getErrorStream().close();
        }
        return devInfoList;
    }

    /**
     * ProgressDialog
     */
    private void showProgressDialog(Activity context) {
        // A null Activity shows nothing. The positive button stops the search, a dialog still
        // showing is dismissed before being replaced, and a finishing Activity gets none.
        if (null != context) {
            CustomDialog.Builder myDialog = new CustomDialog.Builder(context);
            myDialog.setContentView(R.layout.annet_dialog_progress);
            myDialog.setPositiveButton("\u53d6\u6d88", (dialog, which) -> {
                dialog.dismiss();
                destoryTask();
            });
            myDialog.setTitle(context.getString(R.string.annet_dialog_progress));
            myDialog.setMessage(context.getString(R.string.annet_dialog_progress_usb));
            if (null != annetDialog && annetDialog.isShowing()) {
                annetDialog.dismiss();
            }
            annetDialog = myDialog.createBaseDialog();
            annetDialog.setCancelable(false);
            if (!context.isFinishing()) {
                annetDialog.show();
            }
        }
    }

    /**
     * 检测盘符 特定盘符 (系统文件 E2E2~1)
     */
    private String checkPath(String path) {
        // Tries two DoctorSpecial folders under the root and returns the first holding annet.ahr;
        // an empty string means neither matched, which every caller tests with StringisEmpty.
        String uDiskPath = path + "/\u7cfb\u7edf\u6587\u4ef6/DoctorSpecial";
        if (FileTools.isFileExists(uDiskPath + "/annet.ahr")) {
            return uDiskPath;
        }
        uDiskPath = path + "/E2E2~1/DoctorSpecial";
        if (FileTools.isFileExists(uDiskPath + "/annet.ahr")) {
            return uDiskPath;
        }
        return "";
    }

    /**
     * 开始查找U盘
     */
    public void start(Activity activity) {
        // Both start and openUsbDevices delegate to startSerchingUSB and share its start guard.
        startSerchingUSB(activity);
    }

    public void openUsbDevices(Activity activity) {
        startSerchingUSB(activity);
    }
}
