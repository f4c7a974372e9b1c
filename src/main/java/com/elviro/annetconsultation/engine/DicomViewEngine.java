/*
 * Drives one DICOM or PDF image pane. It turns touch gestures into numbered operate modes, fetches
 * pixels through the native DcmtkJni bridge from local files or a remote server, and reports
 * results to the UI thread as message codes on HoloMedicalPacsFragment.TaskHandler.
 * onBottomItemClick resets state and queues a first-load task; runnableFirstLoadWorking polls
 * heartbeats until the series has images, then calls updateDicomImage, which either queues a
 * view-only update task or an ImageTaskParam for runnableWorking. runnableWorking renders into the
 * shared mImageCache and queues an ImageUpdateTask, which updateViewImage turns into a Bitmap.
 * Each task carries a timestamp compared with start times in PacsBeanDatas so that superseded
 * tasks are dropped, and mAlive stops every loop once cleanData runs.
 */
package com.elviro.annetconsultation.engine;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.bean.AIDicom;
import com.elviro.annetconsultation.bean.DicomFirstLoadTask;
import com.elviro.annetconsultation.bean.DicomViewAroundInfo;
import com.elviro.annetconsultation.bean.DicomViewAroundParam;
import com.elviro.annetconsultation.bean.ImageDcmLoad;
import com.elviro.annetconsultation.bean.ImageGearbox;
import com.elviro.annetconsultation.bean.ImageParam;
import com.elviro.annetconsultation.bean.ImageTaskParam;
import com.elviro.annetconsultation.bean.ImageUpdateTask;
import com.elviro.annetconsultation.bean.Interface.ResponseCallBack;
import com.elviro.annetconsultation.bean.PACSDetailedBean;
import com.elviro.annetconsultation.bean.PACSSmallPicBean;
import com.elviro.annetconsultation.bean.PacsBeanDatas;
import com.elviro.annetconsultation.bean.PacsTaskParam;
import com.elviro.annetconsultation.bean.ScreenTask;
import com.elviro.annetconsultation.bean.image.Node;
import com.elviro.annetconsultation.data.CachePatientData;
import com.elviro.annetconsultation.data.CacheUser;
import com.elviro.annetconsultation.data.CdsJsonData;
import com.elviro.annetconsultation.data.CurrentPatientConsultationData;
import com.elviro.annetconsultation.fragment.HoloMedicalPacsFragment;
import com.elviro.annetconsultation.jni.DcmtkJni;
import com.elviro.annetconsultation.tools.CleanImgCache;
import com.elviro.annetconsultation.tools.CommandTools;
import com.elviro.annetconsultation.tools.FileTools;
import com.elviro.annetconsultation.utils.FileAccessor;
import com.elviro.annetconsultation.utils.LogUtil;
import com.elviro.annetconsultation.utils.StringUtil;
import com.elviro.annetconsultation.utils.ToastUtil;
import com.elviro.annetconsultation.utils.XmlUtil;
import com.elviro.annetconsultation.view.DicomView;
import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnDrawListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class DicomViewEngine implements View.OnTouchListener {

    /**
     * Static, so the AI flags are shared by every engine instance; updateAiMode sets both, and
     * getNext/Pre lookups and the doodle builders read them on each navigation.
     */
    private static Boolean isNewAIMode = false;
    private static Boolean isAIMode = false;
    /**
     * Bean list for the series strip; addOldAiData and onBottomItemClick replace it with
     * AIDicomViewEngine's result, so other holders of the old list do not see later AI shape
     * changes.
     */
    private List<PACSSmallPicBean> mSmallPicBeans;
    private final PACSDetailedBean mPacsDetailedBean;
    /**
     * Overlay text helper bound to the root view in initView; updateViewImage writes the image
     * counter, window values and zoom percentage through it.
     */
    public DicomViewAroundInfo dicomViewAroundInfo = new DicomViewAroundInfo();
    private final View mRootDicomView;//dicom view的根view
    private DicomView mDicomView;
    private PDFView mPdfDicomView;//PDFView
    private View v_dicomview_line_top;
    private View v_dicomview_line_bottom;
    private View v_dicomview_line_right;
    private ProgressBar mPacs_pb_dicom;
    private TextView mTv_pacs_progress;
    private Button btn_dicomview_net_refresh;
    private TextView mTv_pacs_net_prompt;
    /**
     * Size passed to the constructor; initView copies it into mnViewWidth and mnViewHeight, which
     * the touch zones, guide lines and native parameter calls all use.
     */
    private final int mPortViewWidth;//初始view的宽度
    private final int mPortViewHeight;//初始view的高度
    private Button btn_dicomview_next;
    private Button btn_dicomview_last;
    private TextView tv_ai_result;
    private Button btn_dicomview_play;
    /**
     * Chosen once from the modality in initData by getCompressType and copied into every
     * ImageTaskParam.
     */
    private int compressType = 1;
    /**
     * Holds the first-load, load and update task queues, their size counters and the two worker
     * handlers taken from the fragment in initData.
     */
    private final PacsTaskParam mPacsTaskParam = new PacsTaskParam();
    /**
     * Per-series metadata plus the start-time stamps (first load, operate, update, loading, series
     * download) against which task timestamps are compared to discard stale work.
     */
    private final PacsBeanDatas mPacsBeanDatas = new PacsBeanDatas();
    /**
     * Identity of the series on screen; the first-load task fills these in operate mode 0 and
     * initImageData clears them.
     */
    private String mstrStudyID = "";
    private String mstrSeriesUID = "";
    private String mstrSeriesFile = "";
    private String mstrTileImgNo = "";
    private String mstrPacsTypeName = "";
    /**
     * Mode 1 polls the whole series with GetHeartBeat and names files by instance number; mode 2
     * polls one image with GetSingleImageHeartBeat and names files by tile number when one is set.
     */
    private int mnDisplayMode = 1;                  //影像显示类型
    private int mnInstanceNo = 1;                   //实例号
    private boolean mbIsJpg = false;
    private boolean mbIsNeedPlay = false;
    /**
     * True while the playback thread should keep running; playDicom sets it and onTouch, playDicom
     * and initImageData clear it.
     */
    private boolean mbIsCanPlayDicom = false;
    /**
     * Quality of the last queued load; a value below 1.0 makes gesture release and pause queue a
     * mode 7 reload, which updateDicomImage always requests at 1.0.
     */
    private float mfCurrentQuality = 1.0f;
    /**
     * Thresholds handed to GetOperateParam; their meaning lives on the native side.
     */
    private final float mfMinPlayDis = 10.0f;//播放切换的最小滑动距离
    private final float mfMinWindowDis = 16.0f;
    private final float mfMinMoveDis = 4.0f;
    private final float mfMinZoomRate = 0.2f;
    private int mnImageWidth = 0;
    private int mnImageHeight = 0;
    private int mnViewWidth = 0;
    private int mnViewHeight = 0;
    /**
     * Image number last shown by updateViewImage; the playback loop waits until
     * mCurrentParam.nImageNo equals it before asking for the next frame.
     */
    private int mnCurrentViewImageNo = 0;
    private int mnCurrent_type_bottom_index = 0;    //当前bottom表格的index
    /**
     * Scale between drag distance and window change, set from image info in the first-load task
     * with 1.0 as the fallback for a zero or negative span.
     */
    private float mfWindowRate = 0.0f;
    private int mnTotalNum = 0;
    /**
     * ARGB pixel buffer that the native reads fill and createBitmap wraps; it is reallocated only
     * when null or smaller than width times height, and cleanData drops it.
     */
    private int[] mImageCache = null;
    private final float[] mfDefWindowWL = new float[2];
    private final ImageParam mCurrentParam = new ImageParam();
    /**
     * mBeginParam is the snapshot taken when a gesture or step starts, and GetOperateParam
     * computes the new state relative to it; mFinshParam is the last parameter set actually drawn
     * and is the source for same-screen messages.
     */
    private final ImageParam mBeginParam = new ImageParam();        // 操作时的初始参数
    private ImageParam mFinshParam = new ImageParam();           // 加载完后的图像参数
    /**
     * Parameters passed in by the constructor; when non-empty, the first load jumps to their image
     * number instead of image 1.
     */
    private ImageParam mLastParam = null;
    /**
     * -1 means idle; gestures, buttons and sync messages set modes 0 to 9 before calling
     * updateDicomImage and usually reset it to -1 afterwards.
     */
    private int mnOperateMode = -1;
    private boolean mbPlayOrPause = false;
    private boolean mbIsMultiFrame = false;
    private boolean mbIsLoadDcmFile = false;
    private boolean mbShowInfoSucc = false;
    private boolean mbLoadDcmFileSucc = false;
    private boolean mbIsLoadingSeriesDcm = false;               //正在下载序列原文件
    private boolean mbLastRemoteClickBtm = false;               //上次是否是点击远程界面
    private boolean mbIsDoodleOnDicom = false;
    /**
     * After a two-finger lift, one- and two-finger handlers ignore input for 300 ms; one-finger
     * move and up also ignore the first 300*2/6 = 100 ms after a press.
     */
    private final long mlTwoPressOpTime = 300L;                //双指时间间隔
    private long mlTwoPressUpTime = 0L;
    private long mlOnePressDownTime = 0L;
    private final long mlDoubleClickTime = 400L;                //双击时间间隔
    private final float mfDoubleClickDis = 80.0f;               //双击距离
    private final float[] mFirstClickCoordinate = new float[2];
    private long mFirstClickTime = 0L;
    private boolean mbShowNetSpeedVisible = false;
    private long mlShowNetSpeedTime = 0L;
    private final Timer mHideNetSpeedTimer = new Timer();
    /**
     * Set while a load runs and blocks touch handling; endLoadProgress, loadingProgress and
     * setProgressVisible change or read it under mLoadingLock.
     */
    public Boolean mbIsLoading = true;                           //是否正在加载
    private final Object mLoadingLock = new Object();
    /**
     * Cleared by reloadFirst when a first load failed, which disables touch until the refresh
     * button is tapped.
     */
    private boolean mbFirstLoad = true;
    /**
     * 21-value output of GetOperateParam: index 0 is the image number, 1 to 4 the source
     * rectangle, 5 and 6 the cache size, 7 and 8 window values, and 19 and 20 a size used for load
     * timing.
     */
    private final float[] mFuncParam = new float[21];
    /**
     * Gesture anchor and latest touch points as x1,y1,x2,y2; one-finger gestures keep the second
     * point at zero.
     */
    private final float[] mvStartCoord = new float[4];        //coord_x1,coord_y1,coord_x2,coord_y2
    private final float[] mvCurrentCoord = new float[4];      //coord_x1,coord_y1,coord_x2,coord_y2
    /**
     * Describes the pending source-file download; its bIsValid flag also serves as the run flag of
     * the download threads and is cleared by cancelDownload.
     */
    private final ImageDcmLoad mImgDcmLoad = new ImageDcmLoad();
    /**
     * Keeps an average transfer speed and chooses the quality for degraded loads while the source
     * file is not yet local.
     */
    public ImageGearbox mGearbox = new ImageGearbox();
    private final DcmtkJni mJni = new DcmtkJni();
    private Thread mThreadPlay = null;
    public boolean showDownHDImage = false;
    private int currentSmallPicIndex = 0;
    private LOADSRC_TYPE mLoadSrcType = LOADSRC_TYPE.Load_null;
    private boolean mbIsSameScreenMode = false;                 //是否是同屏模式
    /**
     * Cleared only by cleanData; every worker loop and handler post checks it so background
     * threads stop once the pane is torn down.
     */
    private Boolean mAlive = true;
    /**
     * When true, the next createBitmap sends the rendered view to the peer through
     * sendUpdateDcmMsg; oneMove clears it so intermediate drag frames are not broadcast.
     */
    private boolean isSendSameTask = false;                 //是否发送过同屏绘制信息
    private TextView mTv_dicom_size;
    private TextView mTv_loadsrc_progress;
    private boolean hasDownHDImage = false;
    /**
     * New-style AI annotations keyed by image number; createNewAIDoodle looks up the shown image
     * in it and the new-AI navigation sorts its nodes by slice index.
     */
    private LinkedHashMap<Integer, Node> indexMap;
    private final RelativeLayout rl_download;
    private final HoloMedicalPacsFragment mHoloMedicalPacsFragment;
    private HoloMedicalPacsFragment.TaskHandler mHandler;
    private final double cdsVersion;
    /**
     * Parsed overlay information for the current image; once set it is refreshed only when a
     * different image number is loaded.
     */
    private DicomViewAroundParam aroundInfo;
    /// 加载第一张图片多线程
    private final Runnable runnableFirstLoadWorking = new Runnable() {
        // Worker for the head of the first-load queue: decides from the local Record.inf and image
        // files whether polling is needed, polls every 500 ms until images are available, reads
        // image info, queues the first render and optionally keeps polling so the loaded count
        // stays current. Every exit pops the queue head and decrements its counter.
        @Override
        public void run() {
            DicomFirstLoadTask task = mPacsTaskParam.getFirstLoadTask();
            // A task is processed only if its icon index is valid, it is not older than the latest
            // first-load start time, and the series has images; otherwise it falls through to the
            // final pop.
            if (task != null && task.nIconIndex >= 0) {
                if (task.lTaskTime >= mPacsBeanDatas.GetFirstLoadTaskStartTime()
                        && task.nTotalImageNum > 0) {
                    int nImageNoInMem = -1;
                    boolean bIsHeartBeatContinue = false;
                    // Mode 0 reloads the series identity from the strip entry; mode 8, queued by
                    // downHDImage, keeps the identity already on screen.
                    if (task.nOperateMode == 0) {
                        mstrStudyID = mPacsDetailedBean.getFEXAMID();
                        mstrSeriesUID = mPacsBeanDatas.getSGUIDName(task.nIconIndex);
                        mstrSeriesFile = mPacsBeanDatas.getSerieFile(task.nIconIndex);
                        mstrTileImgNo = mPacsBeanDatas.getImageNo(task.nIconIndex);
                        mbIsJpg = mPacsBeanDatas.isJpg(task.nIconIndex);
                        mnInstanceNo = mPacsBeanDatas.getInstanceNo(task.nIconIndex);
                    }

                    // Snapshot used by both heartbeat loops so the poll keeps targeting this
                    // series even if a newer task changes the fields meanwhile.
                    String strStudyIDTemp = mstrStudyID;
                    String strSerieUIDTemp = mstrSeriesUID;
                    int nInstanceNoTemp = mnInstanceNo;
                    int nDisplayModeTemp = mPacsBeanDatas.getDisplayMode(task.nIconIndex);
                    mnDisplayMode = nDisplayModeTemp;

                    int nImageCount = mPacsBeanDatas.getImageCount(task.nIconIndex);
                    // A single-image JPEG entry in display mode 1 is handled as display mode 2,
                    // while nDisplayModeTemp keeps the original value for the heartbeat choice.
                    if (mnDisplayMode == 1 && mbIsJpg && nImageCount == 1) {
                        mnDisplayMode = 2;
                    }

                    String strFileName = "";

                    // Cache file name, e.g. instance 3 in mode 1 gives "3.tmp" and tile "12" in
                    // mode 2 gives "12.tmp".
                    if (mstrTileImgNo.isEmpty() || mnDisplayMode == 1) {
                        strFileName = strFileName + mnInstanceNo + ".tmp";
                    } else {
                        strFileName = strFileName + mstrTileImgNo + ".tmp";
                    }

                    // Local directory for this series, built from org code, patient and study,
                    // then the series file, and ending with a separator.
                    String strPath = FileTools.pacsImagePath(FileTools.pacsImagePath(CacheUser.getOrgCode(),
                            CachePatientData.getPatientSno(), mstrStudyID), mstrSeriesFile) + File.separator;
                    String strLocalPath = strPath + strFileName;

                    boolean bGetHeartBeat = true;
                    int nFailedTimes = 0;
                    int nHeartBeatTimes = 0;

                    // Record.inf holds total then loaded counts; equal non-negative values mean
                    // the whole series is local, e.g. [20, 20, ...] needs no heartbeat while [20,
                    // 7, ...] does.
                    int[] nRets = FileTools.ReadRecordFile(strPath + "Record.inf");
                    if (mnDisplayMode == 1) {
                        if (nRets != null && nRets.length >= 3) {
                            LogUtil.info("判断是否已下载:" + Arrays.toString(nRets));
                            mbLoadDcmFileSucc = nRets[0] == nRets[1] && nRets[0] >= 0;
                            bGetHeartBeat = !mbLoadDcmFileSucc;
                            if (nRets[1] > 0) {
                                // Once at least one file is recorded, the first render reads 1.dcm
                                // instead of the temporary file name.
                                strLocalPath = strPath + "1.dcm";
                            }
                        }
                        if (!bGetHeartBeat) {
                            // With a complete record the loaded count comes from the file, because
                            // the heartbeat loop that would set it is skipped.
                            mPacsBeanDatas.SetSerieLoadNum(nRets[1]);
                        }
                    } else if (mnDisplayMode == 2) {
                        boolean bIsExist = false;
                        boolean[] bMultiFrame = new boolean[1];
                        // A positive result means the image file exists locally; the out array
                        // reports whether it is multi-frame.
                        if (mJni.IsImageExist(strLocalPath, bMultiFrame) > 0) {
                            bIsExist = true;
                        }

                        if (bMultiFrame[0]) {
                            if (nRets != null && nRets.length >= 3) {
                                LogUtil.info("判断是否已下载:" + Arrays.toString(nRets));
                                mbLoadDcmFileSucc = nRets[0] == nRets[1] && nRets[0] >= 0;
                                bGetHeartBeat = !mbLoadDcmFileSucc || !bIsExist;
                            }
                        } else {
                            // A local single-frame image needs no initial poll, but follow-up
                            // polling continues after display unless the record file shows the
                            // series complete.
                            bGetHeartBeat = !bIsExist;
                            if (!bGetHeartBeat) {
                                bIsHeartBeatContinue = true;
                                LogUtil.info("判断是否已下载:" + Arrays.toString(nRets));
                                //单张截图
                                if (nRets != null && nRets.length >= 3) {
                                    mbLoadDcmFileSucc = nRets[0] == nRets[1] && nRets[0] >= 0;
                                    bIsHeartBeatContinue = !mbLoadDcmFileSucc;
                                }
                            }
                        }
                    }
                    // Heartbeat output: index 0 total images, 1 images loaded, 2 equal to 1 when
                    // loading has finished.
                    int[] progress = new int[3];
                    while (bGetHeartBeat && mAlive) {
                        // A newer first-load request started; pop this task and stop without
                        // ending the progress display, which the newer task now owns.
                        if (task.lTaskTime < mPacsBeanDatas.GetFirstLoadTaskStartTime()) {
                            mPacsTaskParam.decreaseFirstLoadTaskSize();
                            boolean bIsRemove = mPacsTaskParam.removeFirstLoadTask(0);
                            LogUtil.info("移除第一个影像加载任务：" + (bIsRemove ? "成功" : "失败"));
                            return;
                        }

                        int nErrCode = -1;
                        progress[1] = progress[0] = progress[2] = 0;
                        if (nDisplayModeTemp == 1) {
                            nErrCode = mJni.GetHeartBeat("", "", strStudyIDTemp, strSerieUIDTemp, StringUtil.getStrUniqueID(), progress, cdsVersion);
                            LogUtil.info("集中显示：" + StringUtil.getErrorInfo(nErrCode)
                                    + "\t" + Arrays.toString(progress)
                                    + "\t总张数：" + progress[0]
                                    + "\t当前加载了多少张：" + progress[1]
                                    + "\t加载" + (progress[2] == 1 ? "完成" : "未完成"));

                        } else if (nDisplayModeTemp == 2) {
                            nErrCode = mJni.GetSingleImageHeartBeat("", "", strStudyIDTemp, strSerieUIDTemp,
                                    nInstanceNoTemp, StringUtil.getStrUniqueID(), progress, cdsVersion);

                            LogUtil.info("集中显示：" + StringUtil.getErrorInfo(nErrCode)
                                    + "\t" + Arrays.toString(progress)
                                    + "\t总张数：" + progress[0]
                                    + "\t当前加载了多少张：" + progress[1]
                                    + "\t加载" + (progress[2] == 1 ? "完成" : "未完成"));
                            if (nErrCode == 0) {
                                nImageNoInMem = progress[1];
                                // Single-image results are normalised to a one-image series: a
                                // reply of [1, 4, x] keeps 4 as the in-memory image number and
                                // becomes [1, 1, 1].
                                progress[2] = (progress[0] == 1 && nImageNoInMem > 0) ? 1 : 0;
                                progress[0] = 1;
                                progress[1] = nImageNoInMem > 0 ? 1 : 0;
                            }
                        }

                        if (nErrCode == 0 && progress[1] > 0) {
                            nHeartBeatTimes++;
                            if (nHeartBeatTimes > 30) {
                                endLoadProgress();
                                mPacsTaskParam.decreaseFirstLoadTaskSize();
                                boolean bIsRemove = mPacsTaskParam.removeFirstLoadTask(0);
                                LogUtil.info("移除第一个影像加载任务：" + (bIsRemove ? "成功" : "失败"));
                                firstNetFailed(task.nIconIndex);
                                return;
                            }
                            if (task.lTaskTime < mPacsBeanDatas.GetFirstLoadTaskStartTime()) {
                                mPacsTaskParam.decreaseFirstLoadTaskSize();
                                boolean bIsRemove = mPacsTaskParam.removeFirstLoadTask(0);
                                LogUtil.info("移除第一个影像加载任务：" + (bIsRemove ? "成功" : "失败"));
                                return;
                            }

                            // Finished loading is posted as message 525 with both arguments set to
                            // -1.
                            if (progress[2] == 1) {
                                Message message = mHandler.obtainMessage();
                                message.what = 525;
                                message.arg1 = -1;
                                message.arg2 = -1;
                                mHandler.sendMessage(message);
                            }

                            if (progress[2] == 1 && progress[1] < 1) {
                                endLoadProgress();
                                mPacsTaskParam.decreaseFirstLoadTaskSize();
                                boolean bIsRemove = mPacsTaskParam.removeFirstLoadTask(0);
                                LogUtil.info("移除第一个影像加载任务：" + (bIsRemove ? "成功" : "失败"));
                                firstNetFailed(task.nIconIndex);
                                return;
                            }

                            // Once any image is available the poll ends so the first image can be
                            // shown; if more remain, bIsHeartBeatContinue starts the follow-up
                            // loop after display.
                            if (progress[1] > 0) {
                                if (progress[0] > progress[1]) {
                                    bIsHeartBeatContinue = true;
                                }
                                mPacsBeanDatas.SetSerieLoadNum(progress[1]);
                                break;
                            }
                        } else {
                            nFailedTimes++;
                        }

                        // Six failed polls, about three seconds at 500 ms apart, end the load and
                        // post the strip index through firstNetFailed.
                        if (nFailedTimes > 5) {
                            endLoadProgress();
                            mPacsTaskParam.decreaseFirstLoadTaskSize();
                            boolean bIsRemove = mPacsTaskParam.removeFirstLoadTask(0);
                            LogUtil.info("移除第一个影像加载任务：" + (bIsRemove ? "成功" : "失败"));
                            firstNetFailed(task.nIconIndex);
                            return;
                        }

                        try {
                            Thread.sleep(500);
                        } catch (Exception ex) {
                            LogUtil.info(ex);
                        }
                    }

                    // Single-image polling reports which image is in memory; otherwise the first
                    // render starts at image 1.
                    mCurrentParam.nImageNo = nImageNoInMem > 0 ? nImageNoInMem : 1;
                    if (mnDisplayMode == 1) {
                        mstrTileImgNo = "";
                    }
                    mnOperateMode = task.nOperateMode;
                    // Image info from the native call: 0 and 1 are width and height, 2 and 3 the
                    // default window width and centre, 4 the frame count, and 7 and 8 the span
                    // used for mfWindowRate.
                    int[] imageInfo = new int[9];
                    if (task.nOperateMode == 0) {

                        int errCode = mJni.GetRemoteImageInfo(mstrStudyID, mstrSeriesUID,
                                mCurrentParam.nImageNo, strLocalPath, imageInfo);
                        if (errCode != 0) {
                            endLoadProgress();
                            mPacsTaskParam.decreaseFirstLoadTaskSize();
                            boolean bIsRemove = mPacsTaskParam.removeFirstLoadTask(0);
                            LogUtil.info("移除第一个影像加载任务：" + (bIsRemove ? "成功" : "失败"));
                            firstNetFailed(task.nIconIndex);
                            return;
                        }
                    }

                    if (task.lTaskTime < mPacsBeanDatas.GetFirstLoadTaskStartTime()) {
                        mPacsTaskParam.decreaseFirstLoadTaskSize();
                        boolean bIsRemove = mPacsTaskParam.removeFirstLoadTask(0);
                        LogUtil.info("移除第一个影像加载任务：" + (bIsRemove ? "成功" : "失败"));
                        return;
                    }

                    if (task.nOperateMode == 0) {
                        // More than one frame marks a multi-frame file, so the frame count becomes
                        // the total and the loaded count.
                        if (imageInfo[4] > 1) {
                            mnTotalNum = imageInfo[4];
                            mPacsBeanDatas.SetSerieLoadNum(mnTotalNum);
                            mbIsMultiFrame = true;
                        } else {
                            mbIsMultiFrame = false;
                        }
                        // Source-file mode applies only to a single-frame, non-JPEG DICOM entry in
                        // display mode 2.
                        mbIsLoadDcmFile = !mbIsJpg && !mbIsMultiFrame && mPacsBeanDatas.isDcm(task.nIconIndex) && mnDisplayMode == 2;
                        mnImageWidth = imageInfo[0];
                        mnImageHeight = imageInfo[1];
                        mJni.SetMinRatio(mnImageWidth, mnImageHeight);
                        mfDefWindowWL[0] = imageInfo[2];
                        mfDefWindowWL[1] = imageInfo[3];
                        mCurrentParam.fWinWidth = imageInfo[2];
                        mCurrentParam.fWinCenter = imageInfo[3];
                        // Display mode 1 sends -1/-1 as the window, which runnableWorking replaces
                        // with the defaults returned by the native read.
                        if (mnDisplayMode == 1) {
                            mCurrentParam.fWinWidth = -1;
                            mCurrentParam.fWinCenter = -1;
                        }
                        // Example: span 0 to 4096 on a view 1024 high gives a rate of 4.
                        mfWindowRate = (float) (imageInfo[8] - imageInfo[7]) / mnViewHeight;
                        if (mfWindowRate <= 0.0f) {
                            mfWindowRate = 1.0f;
                        }
                        mBeginParam.CopyFrom(mCurrentParam);
                        if (task.lTaskTime < mPacsBeanDatas.GetFirstLoadTaskStartTime()) {
                            mPacsTaskParam.decreaseFirstLoadTaskSize();
                            boolean bIsRemove = mPacsTaskParam.removeFirstLoadTask(0);
                            LogUtil.info("移除第一个影像加载任务：" + (bIsRemove ? "成功" : "失败"));
                            return;
                        }
                    }

                    mPacsBeanDatas.UpdateOperateStartTime(mstrSeriesUID);

                    if (mLastParam != null && !mLastParam.isEmpty()) {
                        mCurrentParam.setnImageNo(mLastParam.nImageNo);
                    }

                    // mnOperateMode still holds the task mode here, so mode 0 makes
                    // updateDicomImage snapshot mBeginParam and queue the first full render.
                    updateDicomImage(false, task.bLocalOperate);

                    // Follow-up polling runs at most 200 rounds, about 100 s, or until six
                    // failures; it keeps the loaded count current and posts message 525 with
                    // counts for single-frame series whose total matches.
                    if (task.nOperateMode == 0 && bIsHeartBeatContinue) {
                        int nFailedTimesLoop = 0;
                        int nHeartBeatTimesLoop = 0;
                        while (mAlive) {
                            nHeartBeatTimesLoop++;
                            if (nHeartBeatTimesLoop > 200) {
                                break;
                            }

                            if (task.lTaskTime < mPacsBeanDatas.GetFirstLoadTaskStartTime()) {
                                mPacsTaskParam.decreaseFirstLoadTaskSize();
                                boolean bIsRemove = mPacsTaskParam.removeFirstLoadTask(0);
                                LogUtil.info("移除第一个影像加载任务：" + (bIsRemove ? "成功" : "失败"));
                                return;
                            }

                            int nErrCode = -1;
                            progress[1] = progress[0] = progress[2] = 0;
                            if (nDisplayModeTemp == 1) {
                                nErrCode = mJni.GetHeartBeat("", "", strStudyIDTemp, strSerieUIDTemp,
                                        StringUtil.getStrUniqueID(), progress, cdsVersion);
                            } else if (nDisplayModeTemp == 2) {
                                nErrCode = mJni.GetSingleImageHeartBeat("", "", strStudyIDTemp, strSerieUIDTemp,
                                        nInstanceNoTemp, StringUtil.getStrUniqueID(), progress, cdsVersion);
                                if (nErrCode == 0) {
                                    progress[2] = (progress[0] == 1 && progress[1] > 0) ? 1 : 0;
                                    progress[0] = 1;
                                    progress[1] = nImageNoInMem > 0 ? 1 : 0;
                                }
                            }

                            if (nErrCode == 0) {
                                mPacsBeanDatas.SetSerieLoadNum(progress[1]);
                                if (progress[2] == 1) {
                                    Message message = mHandler.obtainMessage();
                                    message.what = 525;
                                    message.arg1 = -1;
                                    message.arg2 = -1;
                                    mHandler.sendMessage(message);
                                    break;
                                } else if (mAlive) {
                                    if (!mbIsMultiFrame && mnTotalNum == progress[0]) {
                                        Message message = mHandler.obtainMessage();
                                        message.what = 525;
                                        message.arg1 = progress[0];
                                        message.arg2 = progress[1];
                                        mHandler.sendMessage(message);
                                    }
                                }
                            } else {
                                nFailedTimesLoop++;
                            }

                            if (nFailedTimesLoop > 5) {
                                break;
                            }

                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }

            // Normal completion pops the processed task; the early returns above do the same
            // themselves.
            mPacsTaskParam.decreaseFirstLoadTaskSize();
            mPacsTaskParam.removeFirstLoadTask(0);
        }
    };
    /// 处理影像加载任务
    private final Runnable runnableWorking = () -> {
        // Worker for the head of the load queue: checks the task is still current, reads the
        // pixels from a local source DICOM or through the remote read, fetches overlay XML,
        // records speed, queues an ImageUpdateTask and decides which source-file download to
        // offer. Placeholder tasks with bIsValid false, queued by press handlers, skip the body
        // and are just popped.
        ImageTaskParam param = mPacsTaskParam.getFirstTaskParam();
        if (param.bIsValid && param.lTaskTime >= mPacsBeanDatas.GetOperateStartTime()
                && param.lTaskTime >= mPacsBeanDatas.GetFirstLoadTaskStartTime()) {

            // The loading indicator is shown for full loads, for mode 5 when not playing, and for
            // the refresh modes; mode 1 loads without it.
            if (param.nOperateMode == 0 || param.nOperateMode == 1
                    || param.nOperateMode == 7 || param.nOperateMode == 8
                    || param.nOperateMode == 9
                    || (param.nOperateMode == 5 && !mbIsCanPlayDicom)
                    || param.nOperateMode == 6) {

                if (param.nOperateMode != 1) {
                    loadingProgress();
                }
            }

            int[] nFileState = new int[1];
            nFileState[0] = 0;
            boolean bSrcExisted = false;
            boolean bSrcComplete = false;
            String strFileName = "";
            String strSrcName = "";
            // File names for the requested image, e.g. image 7 without a tile gives "7.tmp" and
            // "7.dcm".
            if (param.strTileImgNo.isEmpty()) {
                strFileName = strFileName + (int) param.FuncParam[0] + ".tmp";
                strSrcName = strSrcName + (int) param.FuncParam[0] + ".dcm";
            } else {
                strFileName = strFileName + param.strTileImgNo + ".tmp";
                strSrcName = strSrcName + param.strTileImgNo + ".dcm";
            }

            // Cache key grouping files by patient and study for CleanImgCache.
            String strKey = CachePatientData.getPatientSno() + File.separator + param.strStudyID;

            String strPath = FileTools.pacsImagePath(FileTools.pacsImagePath(CacheUser.getOrgCode(),
                    CachePatientData.getPatientSno(), param.strStudyID), param.strSerieFile) + File.separator;
            String strLocalPath = strPath + strFileName;
            String strDcmFileName = strPath + strSrcName;

            // Source-file checking applies to non-JPEG or multi-frame series, and to single-DICOM
            // mode only for modes 0, 3, 7 and 9.
            boolean bFlagTemp = !mbIsLoadDcmFile && (!mbIsJpg || mbIsMultiFrame);
            if (bFlagTemp || (mbIsLoadDcmFile && (param.nOperateMode == 0
                    || param.nOperateMode == 3
                    || param.nOperateMode == 7
                    || param.nOperateMode == 9))) {
                // State 0 means the source DICOM is complete; state 3 resets Record.inf and
                // deletes the file so it is fetched again.
                int nSrcState = mJni.IsDicomExist(strDcmFileName);
                bSrcComplete = (nSrcState == 0);
                if (!bFlagTemp) {
                    mbLoadDcmFileSucc = bSrcComplete;
                }
                if (nSrcState == 3) {
                    FileTools.ChangeRecordFile(strPath + "Record.inf", false);
                    CleanImgCache.DeleteFile(strDcmFileName);
                }
                // The local source is read for every mode except mode 0 in display mode 2, which
                // always goes through the remote path.
                if (param.nOperateMode != 0 || (param.nOperateMode == 0 && param.nDisplayMode == 1)) {
                    bSrcExisted = bSrcComplete;
                }
            }

            // Buffer size is cache width times height, e.g. 512 x 512 gives 262144 ints; the
            // existing buffer is reused when large enough.
            int nSize = (int) param.FuncParam[5] * (int) param.FuncParam[6];
            if (mImageCache == null || mImageCache.length < nSize) {
                mImageCache = null;
                mImageCache = new int[nSize];
            }

            float[] tmpSpeed = new float[]{-1, -1, -1};
            int[] iDefWinWidth = new int[1];
            int[] iDefWinCenter = new int[1];
            long lStartTime = System.currentTimeMillis();
            long nAverTime = 0L;
            int nImageNo = (int) param.FuncParam[0];
            int nFrameNo = 0;
            // A multi-frame file is one image whose frames are indexed from zero, so requested
            // index 5 reads frame 4 of image 1.
            if (param.bIsMultiFrame) {
                nImageNo = 1;
                nFrameNo = (int) param.FuncParam[0] - 1;
            }
            boolean bLoadRet;
            boolean bShowNetSpeed;
            if (bSrcExisted) {
                int nRet = mJni.ReadLocalDicom(strDcmFileName, param.strStudyID, param.strSerieUID, nImageNo, nFrameNo,
                        (int) param.FuncParam[1], (int) param.FuncParam[2], (int) param.FuncParam[3], (int) param.FuncParam[4],
                        (int) param.FuncParam[5], (int) param.FuncParam[6], param.FuncParam[7], param.FuncParam[8],
                        mImageCache, iDefWinWidth, iDefWinCenter);
                bLoadRet = nRet == 0;
                // Result 9 marks the local source as unusable: it is deleted and the flags are
                // cleared so a download is offered again.
                if (nRet == 9) {
                    bSrcComplete = false;
                    mbLoadDcmFileSucc = false;
                    CleanImgCache.DeleteFile(strDcmFileName);
                }

                float fAverSpeed = mGearbox.GetAverSpeed();
                // Local reads have no network time, so an estimate of pixel count divided by the
                // average speed feeds the gearbox instead.
                nAverTime = (long) (param.FuncParam[5] * param.FuncParam[6] / fAverSpeed);
                tmpSpeed[1] = fAverSpeed;
                tmpSpeed[0] = fAverSpeed;
                nFileState[0] = 1;
                bShowNetSpeed = false;
            } else {
                int[] nRange = new int[]{0, 100};
                boolean bOnlyLoad = false;
                int nStartX, nStartY, nSrcWidth, nSrcHeight;
                float fWindowWidth, fWindowCenter;
                // Mode 8 reads in two passes: first the whole image at full size with the default
                // window into the 0 to 50 progress range after deleting the cached file, then the
                // requested view into 50 to 100.
                if (param.nOperateMode == 8) {
                    bOnlyLoad = true;
                    CleanImgCache.DeleteFile(strLocalPath);
                    nStartX = 0;
                    nStartY = 0;
                    nSrcWidth = mnImageWidth;
                    nSrcHeight = mnImageHeight;
                    fWindowWidth = mfDefWindowWL[1];
                    fWindowCenter = mfDefWindowWL[0];
                    nRange[0] = 0;
                    nRange[1] = 50;
                } else {
                    nStartX = (int) param.FuncParam[1];
                    nStartY = (int) param.FuncParam[2];
                    nSrcWidth = (int) param.FuncParam[3];
                    nSrcHeight = (int) param.FuncParam[4];
                    fWindowCenter = param.FuncParam[7];
                    fWindowWidth = param.FuncParam[8];
                }
                int nFileNo = 1;
                int downloadErrorCode = mJni.ReadRemoteDicom(param.nDisplayMode == 2, bOnlyLoad,
                        strLocalPath, param.strStudyID, param.strSerieUID,
                        nImageNo, nFrameNo, param.nCompressType, param.fQuality,
                        nStartX, nStartY, nSrcWidth, nSrcHeight,
                        (int) param.FuncParam[19], (int) param.FuncParam[20],
                        (int) param.FuncParam[5], (int) param.FuncParam[6],
                        fWindowCenter, fWindowWidth, param.nTransferUnit, nRange,
                        mImageCache, nFileState, tmpSpeed, iDefWinWidth, iDefWinCenter, nFileNo);
                bLoadRet = downloadErrorCode == 0;
                if (!bLoadRet) {
                    LogUtil.info("下载图像数据错误，错误码：" + downloadErrorCode);
                }

                bOnlyLoad = false;
                if (param.nOperateMode == 8 && bLoadRet) {
                    nRange[0] = 50;
                    nRange[1] = 100;
                    int errorCode = mJni.ReadRemoteDicom(param.nDisplayMode == 2, bOnlyLoad,
                            strLocalPath, param.strStudyID, param.strSerieUID,
                            nImageNo, nFrameNo, param.nCompressType, param.fQuality,
                            (int) param.FuncParam[1], (int) param.FuncParam[2],
                            (int) param.FuncParam[3], (int) param.FuncParam[4],
                            (int) param.FuncParam[19], (int) param.FuncParam[20],
                            (int) param.FuncParam[5], (int) param.FuncParam[6],
                            param.FuncParam[7], param.FuncParam[8], param.nTransferUnit,
                            nRange, mImageCache, nFileState, tmpSpeed, iDefWinWidth, iDefWinCenter, nFileNo);

                    bLoadRet = errorCode == 0;
                }

                // File state 1 means the read was served locally, which hides the net-speed
                // indicator and uses the average-speed estimate.
                bShowNetSpeed = nFileState[0] != 1;
                //如果是从本地读取的影像，则替换GearBox中的均值
                if (nFileState[0] == 1) {
                    float fAverSpeed = mGearbox.GetAverSpeed();
                    nAverTime = (long) (param.FuncParam[5] * param.FuncParam[6] / fAverSpeed);
                    tmpSpeed[1] = fAverSpeed;
                    tmpSpeed[0] = fAverSpeed;
                }
            }

            long lEndTime = System.currentTimeMillis();
            // Window -1/-1 is replaced by the defaults returned from the read, so the update task
            // and mFinshParam hold real values.
            if (param.FuncParam[7] == -1 && param.FuncParam[8] == -1) {
                param.FuncParam[7] = iDefWinWidth[0];
                param.FuncParam[8] = iDefWinCenter[0];
            }

            // Overlay XML is fetched on full-quality mode 1, on a refresh with no overlay yet, on
            // a change of image, and always on mode 0.
            if ((param.nOperateMode == 1 && mfCurrentQuality >= 1.0f)
                    || (param.nOperateMode == 7 || param.nOperateMode == 9) && !mbShowInfoSucc
                    || (int) param.FuncParam[0] != mnCurrentViewImageNo || param.nOperateMode == 0) {
                byte[] byXmlData = new byte[10240];
                int nRet = mJni.GetShowImageInfo(param.strStudyID, param.strSerieUID, nImageNo, byXmlData);
                // Result -1 means the 10240-byte buffer was too small and holds the needed size as
                // text; the call is repeated once with a buffer of that size.
                if (-1 == nRet) {
                    String strInteger = new String(byXmlData);
                    int nMemSize = StringUtil.StringToInt(strInteger.trim());
                    if (nMemSize > 10240) {
                        byXmlData = new byte[nMemSize];
                        nRet = mJni.GetShowImageInfo(param.strStudyID, param.strSerieUID, nImageNo, byXmlData);
                    }
                }

                // Result 1 is decoded as UTF-8 and 2 as GB2312; the XML is parsed only when there
                // is no overlay yet or the image changed.
                if (nRet > 0 && (aroundInfo == null || nImageNo != mnCurrentViewImageNo)) {
                    String strContent = "";
                    try {
                        if (1 == nRet) {
                            strContent = new String(byXmlData, StandardCharsets.UTF_8);
                        } else if (2 == nRet) {
                            strContent = new String(byXmlData, "GB2312");
                        }

                        if (!StringUtil.StringisEmpty(strContent)) {
                            strContent = strContent.trim();
                        }

                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    aroundInfo = XmlUtil.parserDicomAroundInfoResult(strContent);

                    // Parsed overlay is posted as message 526 with the info object.
                    if (aroundInfo != null) {
                        mbShowInfoSucc = true;
                        Message message = mHandler.obtainMessage();
                        message.what = 526;
                        message.obj = aroundInfo;
                        mHandler.sendMessage(message);
                    } else {
                        mbShowInfoSucc = false;
                    }
                }
            }
            // Successful full or mode 8 loads register the temporary file with the cache; mode 3
            // registers the local source it read.
            if (bLoadRet && (param.nOperateMode == 0 || param.nOperateMode == 8)) {
                CleanImgCache.AddCache(strKey, strLocalPath, nFileState[0] == 2, true);
            } else if (bLoadRet && param.nOperateMode == 3 && bSrcExisted) {
                CleanImgCache.AddCache(strKey, strDcmFileName, false, true);
            }

            mGearbox.AddSpeed(tmpSpeed[1]);
            if (param.nOperateMode == 0 || param.nOperateMode == 7 || param.nOperateMode == 8
                    || param.nOperateMode == 9 || (param.nOperateMode == 5 && !mbIsCanPlayDicom)
                    || param.nOperateMode == 6) {
                // Load time is the measured duration, or the speed-based estimate when served
                // locally, paired with the size from indices 19 and 20.
                mGearbox.SetLastLoadTime(nFileState[0] == 1 ? nAverTime : lEndTime - lStartTime,
                        param.FuncParam[19] * param.FuncParam[20]);
            }
            updateShowNetSpeed(bShowNetSpeed);
            boolean bInvalidTask = false;
            // The result is shown only if no newer operation or first load started while it was
            // loading.
            if (param.lTaskTime >= mPacsBeanDatas.GetOperateStartTime()
                    && param.lTaskTime >= mPacsBeanDatas.GetFirstLoadTaskStartTime()) {
                if (bLoadRet) {
                    // Type 2 tells updateViewImage to rebuild the bitmap from mImageCache; message
                    // 522 is posted once the task is queued.
                    ImageUpdateTask task = new ImageUpdateTask();
                    task.nType = 2;
                    task.nOperateMode = param.nOperateMode;
                    task.bLocalOperat = param.bLocalOperat;
                    task.nUpadateSeDpMode = param.nDisplayMode;
                    task.strSerieUID = param.strSerieUID;
                    task.lTaskTime = System.currentTimeMillis();
                    task.fQuality = param.fQuality;
                    System.arraycopy(param.FuncParam, 0, task.FuncParam, 0, 21);
                    mPacsTaskParam.addUpdateTask(task);
                    mPacsBeanDatas.UpdateUpdateStartTime(task.lTaskTime, task.strSerieUID);
                    Message message = mHandler.obtainMessage();
                    message = Message.obtain(mHandler);
                    message.what = 522;
                    mHandler.sendMessage(message);
                    if (param.nOperateMode == 0) {
                        // Index -1 reports a successful first load; a failed mode 0 load reports
                        // the strip index instead.
                        firstNetFailed(-1);
                    }
                } else {
                    bInvalidTask = true;
                    if (param.nOperateMode == 0) {
                        firstNetFailed(mnCurrent_type_bottom_index);
                    }
                }

                // Decides which source download to offer: an HD image for image type 2 that is not
                // fully local, the single DICOM in single-file or multi-frame mode, otherwise the
                // whole series when Record.inf is incomplete.
                if (bLoadRet || (!bLoadRet && param.nOperateMode != 0)) {
                    boolean[] bMultiFrame = new boolean[1];

                    if (param.nImageType == 2) {
                        if (mJni.IsImageExist(strLocalPath, bMultiFrame) < 2) {
                            mImgDcmLoad.CopyFrom(param, strDcmFileName, strKey, true, true);
                            mLoadSrcType = LOADSRC_TYPE.Load_hdimg;
                            showDownHDImage = true;

                        }
                    } else if (mbIsLoadDcmFile || mbIsMultiFrame) {
                        bFlagTemp = (bSrcExisted && !bSrcComplete) || mJni.IsDicomExist(strDcmFileName) != 0;
                        if (bFlagTemp) {
                            mImgDcmLoad.CopyFrom(param, strDcmFileName, strKey, true, true);
                            mLoadSrcType = LOADSRC_TYPE.Load_singledcm;
                        }
                    } else {
                        if (!mbIsJpg) {
                            bFlagTemp = false;
                            boolean bLoadSeriesDcm = true;
                            int nSrcState = mJni.IsDicomExist(strDcmFileName);
                            String strRecordFileName = "Record.inf";
                            if ((bSrcExisted && !bSrcComplete) || nSrcState != 0) {
                                if (nSrcState == 3) {
                                    strRecordFileName = "Record.inf";
                                    FileTools.ChangeRecordFile(strPath + "Record.inf", false);
                                    CleanImgCache.DeleteFile(strDcmFileName);
                                }
                                bFlagTemp = true;
                            }

                            // Message 533 carries whether this image's source still needs
                            // downloading; 532 below carries whether any download is on offer.
                            setLoadSrcVisible(533, bFlagTemp);
                            mLoadSrcType = LOADSRC_TYPE.Load_seriesdcm;
                            int[] nRets = FileTools.ReadRecordFile(strPath + strRecordFileName);
                            if (nRets != null && nRets.length >= 3) {
                                mbLoadDcmFileSucc = nRets[0] == nRets[1] && nRets[0] >= 0;
                                bLoadSeriesDcm = !mbLoadDcmFileSucc;
                                mLoadSrcType = bLoadSeriesDcm ? LOADSRC_TYPE.Load_seriesdcm : LOADSRC_TYPE.Load_null;

                            }
                            // A series download is prepared only when none is running, none is
                            // pending and the record is incomplete.
                            if (!mbIsLoadingSeriesDcm && !mImgDcmLoad.bIsValid && bLoadSeriesDcm) {
                                mImgDcmLoad.CopyFrom(param, strDcmFileName, strKey, true, false);
                            }
                        }
                    }
                    setLoadSrcVisible(532, mLoadSrcType != LOADSRC_TYPE.Load_null);
                }
            } else {
                bInvalidTask = true;
            }

            // On failure or a stale task the loading indicator ends; during playback the target
            // image falls back to the one shown so the next tick retries it.
            if (bInvalidTask) {
                endLoadProgress();
                if (param.nOperateMode == 5 && mbIsCanPlayDicom) {
                    mCurrentParam.nImageNo = mnCurrentViewImageNo;
                }
            }
        }
        // Every run, valid or not, pops the queue head and decrements the counter; a successful
        // pop clears mbLastRemoteClickBtm.
        mPacsTaskParam.decreaseTaskSize();
        boolean bIsRemove = mPacsTaskParam.removeTaskParam(0);
        if (bIsRemove) {
            mbLastRemoteClickBtm = false;
        }
    };
    /**
     * Playback loop started by playDicom; every 100 ms it requests the next step only when the
     * previous one is on screen, so slow loads pause playback rather than pile up tasks.
     */
    private final Runnable MultiFramePlayDicom = () -> {
        while (mbIsCanPlayDicom && mAlive) {
            if (mCurrentParam.nImageNo == mnCurrentViewImageNo) {
                updateDicomImage(true, true);
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    };

    public DicomViewEngine(View rootDicomView, List<PACSSmallPicBean> smallPicBeans,
                           PACSDetailedBean pacsDetailedBean, int nPortViewWidth, int nPortViewHeight,
                           RelativeLayout viewLayout, View pwSeeWayView,
                           HoloMedicalPacsFragment holoMedicalPacsFragment,
                           boolean isSameScreenMode, HoloMedicalPacsFragment.TaskHandler handler, ImageParam imageParam, double cdsVersion) {
        // Fields are set before setsReference, initView and initData because those read the view,
        // the size and the fragment's worker handlers.
        mbIsSameScreenMode = isSameScreenMode;
        mRootDicomView = rootDicomView;
        mPacsDetailedBean = pacsDetailedBean;
        mSmallPicBeans = smallPicBeans;
        mPortViewWidth = nPortViewWidth;
        mPortViewHeight = nPortViewHeight;
        rl_download = viewLayout;
        mHoloMedicalPacsFragment = holoMedicalPacsFragment;
        mHandler = handler;
        mLastParam = imageParam;
        this.cdsVersion = cdsVersion;
        handler.setsReference(this);
        initView();
        initData();

        TimerTask mHideNetSpeedTimerTask = new TimerTask() {
            @Override
            public void run() {
                // Timer check once a second: hides the net-speed indicator when it has been
                // visible for more than 1000 ms since last set.
                if (mbShowNetSpeedVisible && System.currentTimeMillis() - mlShowNetSpeedTime > 1000) {
                    updateShowNetSpeed(false);
                }
            }
        };
        mHideNetSpeedTimer.schedule(mHideNetSpeedTimerTask, 1000, 1000);
    }

    /**
     * 当切换到旧版AI
     */
    public void addOldAiData(AIDicom aiDicom) {
        // Merges old-style AI results into the strip beans, rebuilds shapes for the current entry,
        // then refreshes the button icons.
        mSmallPicBeans = AIDicomViewEngine.getInstance().copyAIDataForPACSSmallPicBean(aiDicom, mSmallPicBeans);
        mSmallPicBeans = AIDicomViewEngine.getInstance().PACSSmallPicBeanGetShape(currentSmallPicIndex, mSmallPicBeans);
        showAIView(isAIMode);
    }

    private void showAIView(boolean isAIMode) {
        // In AI mode both step buttons take AI icons.
        btn_dicomview_last.setBackgroundResource(isAIMode ? R.drawable.ai_pacs_next_dicom : R.drawable.pacs_next_dicom);
        btn_dicomview_next.setBackgroundResource(isAIMode ? R.drawable.ai_pacs_last_dicom : R.drawable.pacs_last_dicom);
    }

    /**
     * aI模式开关
     */
    public void updateAiMode(boolean openAi, boolean newAIStatus) {
        // Writes static flags, so every engine sees the change on its next navigation or doodle
        // refresh.
        isAIMode = openAi;
        isNewAIMode = newAIStatus;
    }

    public void addNewAIData(LinkedHashMap<Integer, Node> newAiMap) {
        // Contents are replaced each call; a null or empty map leaves indexMap empty, which clears
        // doodles on the next refresh.
        if (indexMap == null) {
            indexMap = new LinkedHashMap<>();
        }
        indexMap.clear();
        if (newAiMap != null && newAiMap.size() > 0) {
            indexMap.putAll(newAiMap);
        }
        showAIView(isAIMode);
    }

    /**
     * 清除所有涂鸦图层
     */
    public void cleanDoodle() {
        if (mDicomView != null) {
            mDicomView.cleanAllDoodle();
        }
    }

    /**
     * 加载View的相关资源
     */
    private void initView() {
        // View size is fixed here from the constructor and not updated later; the guide lines and
        // touch zones both use it.
        mnViewWidth = mPortViewWidth;
        mnViewHeight = mPortViewHeight;

        dicomViewAroundInfo.initView(mRootDicomView);
        mDicomView = mRootDicomView.findViewById(R.id.dicomview_pacs);
        // This engine handles all touches on the image view.
        mDicomView.setOnTouchListener(this);

        mPdfDicomView = mRootDicomView.findViewById(R.id.pdfview_pacs);
        v_dicomview_line_top = mRootDicomView.findViewById(R.id.v_dicomview_line_top);
        v_dicomview_line_bottom = mRootDicomView.findViewById(R.id.v_dicomview_line_bottom);
        v_dicomview_line_right = mRootDicomView.findViewById(R.id.v_dicomview_line_right);
        mPacs_pb_dicom = mRootDicomView.findViewById(R.id.pacs_dicomview_pb);
        mTv_pacs_progress = mRootDicomView.findViewById(R.id.tv_dicomload_progress);
        btn_dicomview_net_refresh = mRootDicomView.findViewById(R.id.btn_dicomview_net_refresh);
        mTv_pacs_net_prompt = mRootDicomView.findViewById(R.id.tv_dicomview_net_prompt);
        btn_dicomview_next = mRootDicomView.findViewById(R.id.btn_dicomview_last);
        btn_dicomview_last = mRootDicomView.findViewById(R.id.btn_dicomview_next);

        tv_ai_result = mRootDicomView.findViewById(R.id.tv_ai_result);
        btn_dicomview_play = mRootDicomView.findViewById(R.id.btn_dicomview_play);
        setLineLayoutParams();
    }

    /**
     * Compression type falls back to 1 when there is no detail bean, because the modality name
     * then stays empty.
     */
    private void initData() {
        if (mPacsDetailedBean != null) {
            mstrPacsTypeName = mPacsDetailedBean.getFEXAM_MODALITY();
        }
        compressType = getCompressType(mstrPacsTypeName);
        LogUtil.info("检查类型：" + mstrPacsTypeName
                + "\t压缩类型：" + compressType);
        mPacsBeanDatas.mSmallPicBeans = mSmallPicBeans;

        if (rl_download != null) {
            mTv_dicom_size = rl_download.findViewById(R.id.tv_dicom_size);
            mTv_loadsrc_progress = rl_download.findViewById(R.id.tv_loadsrc_progress);
            ImageView ivClose = rl_download.findViewById(R.id.iv_close);
            ivClose.setOnClickListener(v -> {
                setDownLoadMsg(false);
            });
            TextView tv_cancel_download = rl_download.findViewById(R.id.tv_cancel_download);
            tv_cancel_download.setOnClickListener(v -> {
                // The cancel button marks the download as user-cancelled before cancelDownload
                // clears it.
                mImgDcmLoad.bSendMsg = true;
                cancelDownload();
            });
        }

        // Handlers come from the fragment, so it must be created and its handlers ready before any
        // task is posted.
        mPacsTaskParam.mTaskProHandler = mHoloMedicalPacsFragment.mTaskProHandler;
        mPacsTaskParam.mFirstLoadTaskProHandler = mHoloMedicalPacsFragment.mFirstLoadTaskProHandler;
    }


    private void initPDFView(int nIndex) {
        downloadPdf(nIndex);
    }

    /**
     * Retry counter shared by all PDF downloads; reset on success and on giving up.
     */
    int nPdfRetryCount = 0;

    /**
     * PDFs are cached under DOWNLOAD_PDF by study ID and downloaded only when missing; failures
     * containing "errorCode：8" are retried up to five times before a toast.
     */
    private void downloadPdf(final int position) {
        final PACSSmallPicBean pacsSmallPicBean = mSmallPicBeans.get(position);

        String pdfPath = FileAccessor.DOWNLOAD_PDF + "/" + pacsSmallPicBean.getStudyID() + ".pdf";
        File pdfFile = new File(pdfPath);
        if (pdfFile.exists()) {
            LogUtil.d("pdf存在，不用重新下载。");
            showPdfView(pdfPath);
        } else {
            LogUtil.d("pdf不存在，下载中...");

            CdsJsonData cdsJsonData = new CdsJsonData();
            cdsJsonData.downDicomPdf(pacsSmallPicBean, new ResponseCallBack() {
                @Override
                public void successCallBack(Object object) {
                    nPdfRetryCount = 0;
                    CommandTools.closeProgressDialog();
                    showPdfView(pdfPath);
                }

                @Override
                public void failCallBack(String errInfo) {
                    LogUtil.info("加载影像PDF失败" + errInfo);
                    if (errInfo.contains("errorCode：8") && (nPdfRetryCount < 5)) {
                        nPdfRetryCount++;
                        downloadPdf(position);
                    } else {
                        nPdfRetryCount = 0;
                        CommandTools.closeProgressDialog();
                        LogUtil.info("加载PDF失败");
                        ToastUtil.showMessage("下载PDF失败:" + errInfo);
                    }
                }
            });
        }
    }

    /**
     * 显示PDF
     */
    private void showPdfView(String pdfPath) {
        // A missing file is ignored silently; loading errors from the PDF view are shown as a
        // toast.
        final File file = new File(pdfPath);
        if (file.exists()) {
            try {
                mPdfDicomView.fromFile(file)
                        .defaultPage(1)
                        .enableSwipe(true)
                        .onPageChange(new OnPageChangeListener() {
                            @Override
                            public void onPageChanged(int page, int pageCount) {
                                LogUtil.info("" + page);
                            }
                        })
                        .onDraw(new OnDrawListener() {
                            @Override
                            public void onLayerDrawn(Canvas canvas, float pageWidth,
                                                     float pageHeight, int displayedPage) {
                                LogUtil.info("" + pageWidth);
                            }
                        })
                        .load();
            } catch (Exception e) {
                ToastUtil.showMessage("PDF文件加载失败" + e.getMessage());
                LogUtil.info(e);
            }
        }
    }

    /**
     * 清理数据
     */
    public void cleanData() {
        // Pending runnables are removed, but a runnable already running is stopped only by
        // clearing mAlive, which every worker loop checks.
        mPacsTaskParam.mTaskProHandler.removeCallbacks(runnableWorking);
        mPacsTaskParam.mFirstLoadTaskProHandler.removeCallbacks(runnableFirstLoadWorking);
        mHideNetSpeedTimer.cancel();
        mDicomView.recycleDicomView();
        mDicomView.cleanDoodle();
        mImageCache = null;
        mHandler.removeMessages(522);
        mAlive = false;
        initImageData();
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Any touch pauses playback and keeps the image already on screen.
        if (mnOperateMode == 5 && mbIsCanPlayDicom) {
            btn_dicomview_play.setBackgroundResource(R.drawable.pacs_play_n_dicom);
            mbIsCanPlayDicom = false;
            mCurrentParam.nImageNo = mnCurrentViewImageNo;
            mbPlayOrPause = false;
        }
        // Touches are ignored while loading or after a failed first load.
        if (event.getPointerCount() == 1 && !mbIsLoading && mbFirstLoad) {
            int m = event.getAction() & MotionEvent.ACTION_MASK;
            switch (m) {
                case MotionEvent.ACTION_DOWN:
                    if (mbIsDoodleOnDicom) {
                        mDicomView.onePressDown(event.getX(), event.getY());
                    } else {
                        mDicomView.cleanDoodle();
                        onePressDown(event.getX(), event.getY());
                    }
                    break;

                case MotionEvent.ACTION_MOVE:
                    if (mbIsDoodleOnDicom) {
                        mDicomView.onePressMove(event.getX(), event.getY());
                    } else {
                        mDicomView.cleanDoodle();
                        oneMove(event.getX(), event.getY());
                    }
                    break;

                case MotionEvent.ACTION_UP:
                    if (mbIsDoodleOnDicom) {
                        mDicomView.onePressUP(event.getX(), event.getY());
                        // Finishing a doodle stroke sends the stroke to the peer as level 6,
                        // action 107.
                        sendUpdateDcmMsg(6, 107, 7);
                        isSendSameTask = true;
                    } else {
                        onePressUP(event.getX(), event.getY());
                    }
                    break;
            }
        } else if (event.getPointerCount() == 2 && !mbIsLoading && mbFirstLoad) {
            int m = event.getAction() & MotionEvent.ACTION_MASK;
            switch (m) {
                case MotionEvent.ACTION_DOWN:
                    break;
                case MotionEvent.ACTION_MOVE:
                    twoMove(event.getX(), event.getY(), event.getX(1), event.getY(1));
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    twoPressDown(event.getX(), event.getY(), event.getX(1), event.getY(1));
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    twoPressUp(event.getX(), event.getY(), event.getX(1), event.getY(1));
                    break;
            }
            mDicomView.cleanDoodle();
        }
        // Consumes every event so the view never sees touches directly.
        return true;
    }

    /**
     * Starts a pinch as mode 4; the invalid placeholder task makes the load worker drop pending
     * loads.
     */
    private void twoPressDown(float x1, float y1, float x2, float y2) {
        if (System.currentTimeMillis() - mlTwoPressUpTime < mlTwoPressOpTime) {
            return;
        }

        mvStartCoord[0] = x1;
        mvStartCoord[1] = y1;
        mvStartCoord[2] = x2;
        mvStartCoord[3] = y2;
        mnOperateMode = 4;

        mBeginParam.CopyFrom(mCurrentParam);
        mPacsBeanDatas.UpdateOperateStartTime(mstrSeriesUID);
        ImageTaskParam param = new ImageTaskParam();
        param.bIsValid = false;
        mPacsTaskParam.addTaskParam(param);
        ImageLoadTask(true);
    }

    /**
     * Records the lift time that gates later input, reloads at full quality if the pinch degraded
     * it, and offers the HD download for JPEG image type 2.
     */
    private void twoPressUp(float x1, float y1, float x2, float y2) {
        if (System.currentTimeMillis() - mlTwoPressUpTime < mlTwoPressOpTime) {
            return;
        }
        mlTwoPressUpTime = System.currentTimeMillis();
        isSendSameTask = true;
        if (mfCurrentQuality < 1.0f) {
            mnOperateMode = 7;
            mBeginParam.CopyFrom(mCurrentParam);
            updateDicomImage(false, true);
        }
        mnOperateMode = -1;

        if (getImageType() == 2 && mbIsJpg) {
            downHDImage();
        }
    }

    /**
     * Repeated identical points are ignored so the native side is not asked for the same state
     * twice.
     */
    private void twoMove(float x1, float y1, float x2, float y2) {
        if (System.currentTimeMillis() - mlTwoPressUpTime < mlTwoPressOpTime) {
            return;
        }
        if (x1 == mvCurrentCoord[0] && y1 == mvCurrentCoord[1] && x2 == mvCurrentCoord[2] && y2 == mvCurrentCoord[3]) {
            return;
        }
        mvCurrentCoord[0] = x1;
        mvCurrentCoord[1] = y1;
        mvCurrentCoord[2] = x2;
        mvCurrentCoord[3] = y2;
        updateDicomImage(false, true);
    }

    /**
     * Drag frames are not broadcast to the peer; only the release or the final render sends state.
     */
    public void oneMove(float x, float y) {
        long lOperateTime = mlTwoPressOpTime * 2 / 6;
        if (System.currentTimeMillis() - mlOnePressDownTime < lOperateTime) {
            return;
        }

        if (System.currentTimeMillis() - mlTwoPressUpTime < mlTwoPressOpTime) {
            return;
        }

        if (x == mvCurrentCoord[0] && y == mvCurrentCoord[1]) {
            return;
        }

        mvCurrentCoord[0] = x;
        mvCurrentCoord[1] = y;
        mvCurrentCoord[2] = 0;
        mvCurrentCoord[3] = 0;
        isSendSameTask = false;
        updateDicomImage(false, true);
    }

    /**
     * Tracks a first click; a second click within 400 ms and 80 px leaves the stored click
     * unchanged.
     */
    public void onePressUP(float x1, float y1) {
        long second_time = System.currentTimeMillis();

        float[] coordinate = new float[]{x1, y1};

        if ((second_time - mFirstClickTime < mlDoubleClickTime) &&
                isTwoPointSpaceCanChangeScree(coordinate, mFirstClickCoordinate)) {

        } else {
            mFirstClickTime = second_time;
            mFirstClickCoordinate[0] = coordinate[0];
            mFirstClickCoordinate[1] = coordinate[1];
        }

        mDicomView.cleanDoodle();

        // Taps shorter than 100 ms and input within 300 ms of a two-finger lift are ignored.
        long lOperateTime = mlTwoPressOpTime * 2 / 6;
        if (System.currentTimeMillis() - mlOnePressDownTime < lOperateTime) {
            return;
        }

        if (System.currentTimeMillis() - mlTwoPressUpTime < mlTwoPressOpTime) {
            return;
        }

        isSendSameTask = true;
        if (mfCurrentQuality < 1.0f) {
            mnOperateMode = 7;
            mBeginParam.CopyFrom(mCurrentParam);
            updateDicomImage(false, true);
        }
        mnOperateMode = -1;
    }

    /**
     * Sets the window directly and renders it as a mode 7 refresh.
     */
    public void selectWindow(int windowWidth, int windowCenter) {
        mnOperateMode = 7;
        mCurrentParam.fWinWidth = windowWidth;
        mCurrentParam.fWinCenter = windowCenter;
        mBeginParam.CopyFrom(mCurrentParam);
        updateDicomImage(false, true);
    }

    /**
     * Chooses the gesture from the press position. For a view 1200 high the boundaries are 200 and
     * 1200*4/6+100 = 900: below 900 is mode 1, the top band or the right fifth is mode 3 window
     * adjustment, and the middle is mode 2 panning.
     */
    private void onePressDown(float x, float y) {
        if (System.currentTimeMillis() - mlTwoPressUpTime < mlTwoPressOpTime) {
            return;
        }
        boolean bIsDcmFlag = mPacsBeanDatas.isDcm(mnCurrent_type_bottom_index);
        // Window adjustment needs the source file when in single-file mode.
        boolean bFlagTemp = !mbIsLoadDcmFile || mbLoadDcmFileSucc;
        mlOnePressDownTime = System.currentTimeMillis();
        mPacsBeanDatas.UpdateOperateStartTime(mstrSeriesUID);
        mvStartCoord[0] = x;
        mvStartCoord[1] = y;
        mvStartCoord[2] = 0;
        mvStartCoord[3] = 0;
        mnOperateMode = -1;
        if (y > (float) mnViewHeight * 4.0f / 6.0f + mnViewHeight / 12) {
            if (!mbIsJpg || mnDisplayMode == 1 || mbIsNeedPlay) {
                mnOperateMode = 1;
                mDicomView.cleanDoodle();
            }
        } else if ((y < (float) mnViewHeight / 6.0f)
                || (x > (float) mnViewWidth * 4.0f / 5.0f
                && y < (float) mnViewHeight * 4.0f / 6.0f + mnViewHeight / 12)) {
            if (!mbIsJpg || bIsDcmFlag) {
                if (bFlagTemp) {
                    mnOperateMode = 3;
                    // Windowing starts from the window last drawn, not from any pending value.
                    mCurrentParam.fWinWidth = mFinshParam.fWinWidth;
                    mCurrentParam.fWinCenter = mFinshParam.fWinCenter;
                }
            }
        } else if (y < (float) mnViewHeight * 4.0f / 6.0f + mnViewHeight / 12
                && y > (float) mnViewHeight / 6.0f && x < (float) mnViewWidth * 4 / 5) {
            // Panning drops pending loads through a placeholder task and snapshots the start state
            // before returning.
            mnOperateMode = 2;
            mPacsBeanDatas.UpdateOperateStartTime(mstrSeriesUID);
            ImageTaskParam param = new ImageTaskParam();
            param.bIsValid = false;
            mPacsTaskParam.addTaskParam(param);
            ImageLoadTask(true);
            mBeginParam.CopyFrom(mCurrentParam);
            return;
        } else {
            mnOperateMode = -1;
        }
        mBeginParam.CopyFrom(mCurrentParam);
    }

    /**
     * Euclidean distance check: (0,0) to (60,80) is 100 px, above the 80 px limit, so false.
     */
    private boolean isTwoPointSpaceCanChangeScree(float[] latter, float[] previous) {
        double distance = Math.sqrt(Math.abs((latter[0] - previous[0]) * (latter[0] - previous[0])
                + (latter[1] - previous[1]) * (latter[1] - previous[1])));
        return distance <= mfDoubleClickDis;
    }

    /**
     * Resets every per-series field so a newly chosen series starts clean; cancelDownload also
     * stops any running source download.
     */
    private void initImageData() {
        mbPlayOrPause = false;
        mbIsLoading = true;
        mbIsMultiFrame = false;
        mbIsCanPlayDicom = false;
        mbIsDoodleOnDicom = false;
        mbFirstLoad = true;
        mbLoadDcmFileSucc = false;
        mnCurrentViewImageNo = 0;
        mnTotalNum = 0;
        mPacsBeanDatas.SetSerieLoadNum(0);
        mLoadSrcType = LOADSRC_TYPE.Load_null;
        cancelDownload();

        mnImageWidth = 0;
        mnImageHeight = 0;
        mBeginParam.InitParam();
        mCurrentParam.InitParam();
        mstrStudyID = "";
        mstrSeriesUID = "";
        mstrSeriesFile = "";
        mstrTileImgNo = "";
        mbIsJpg = false;
        mnDisplayMode = 1;
        mnInstanceNo = 1;
        mfCurrentQuality = 1.0f;
        mbIsLoadDcmFile = false;
        mbShowInfoSucc = false;
        mImgDcmLoad.InitParam();
        mbIsLoadingSeriesDcm = false;
        mbShowNetSpeedVisible = false;
        mlShowNetSpeedTime = 0L;

        for (int i = 0; i < mFuncParam.length; i++) {
            mFuncParam[i] = 0;
        }

        for (int i = 0; i < mvStartCoord.length; i++) {
            mvStartCoord[i] = 0;
        }

        for (int i = 0; i < mvCurrentCoord.length; i++) {
            mvCurrentCoord[i] = 0;
        }
    }

    /**
     * bottom中条目点击
     */
    public void onBottomItemClick(int nIndex) {
        // Out-of-range indexes and a missing list are ignored before any state is reset.
        if (nIndex < 0 || mSmallPicBeans == null || mSmallPicBeans.size() <= nIndex) {
            return;
        }

        initImageData();
        currentSmallPicIndex = nIndex;
        if (isAIMode) {
            mSmallPicBeans = AIDicomViewEngine.getInstance().PACSSmallPicBeanGetShape(currentSmallPicIndex, mSmallPicBeans);
        }

        // Each click passes the fixed view size to DicomView and reads the series UID and image
        // count from the strip.
        mDicomView.SetViewInfo(mnViewWidth, mnViewHeight);
        mstrSeriesUID = mSmallPicBeans.get(nIndex).getSGUIDName();
        mnTotalNum = mPacsBeanDatas.mSmallPicBeans.get(nIndex).getImageCount();
        Boolean isPdf = mPacsBeanDatas.mSmallPicBeans.get(nIndex).isPdf();
        if (isPdf) {
            mPdfDicomView.setVisibility(View.VISIBLE);
            initPDFView(nIndex);
        } else {
            mPdfDicomView.setVisibility(View.GONE);
        }
        // Series with no images get no buttons and no load.
        if (mnTotalNum > 0) {
            mbIsNeedPlay = mPacsBeanDatas.mSmallPicBeans.get(nIndex).isPlay();
            btn_dicomview_play.setVisibility(mbIsNeedPlay ? View.VISIBLE : View.GONE);
            btn_dicomview_play.setOnClickListener(v -> {
                playDicom();
            });
            // Step buttons show only for non-playable series with more than one image.
            btn_dicomview_last.setVisibility(!mbIsNeedPlay && mnTotalNum > 1
                    ? View.VISIBLE : View.INVISIBLE);
            btn_dicomview_next.setVisibility(!mbIsNeedPlay && mnTotalNum > 1
                    ? View.VISIBLE : View.INVISIBLE);
            btn_dicomview_last.setOnClickListener(v -> nextDicomImage());
            btn_dicomview_next.setOnClickListener(v -> {
                preDicomImage();
            });

            showAIView(isAIMode);
            // Queues a mode 0 first load; the worker fills in the series identity from this index.
            loadFirstTask(0, nIndex, true);
        }
    }

    /**
     * Maps modality to compression: "ct" becomes "CT" and gives 4; CR, DR, DX and all others give
     * 1.
     */
    private int getCompressType(String strPacsTypeName) {
        String strPacsTypeTemp = strPacsTypeName.toUpperCase();
        int nCompressType = 1;
        if ("CT".equals(strPacsTypeTemp)) {
            nCompressType = 4;
        } else if ("CR".equals(strPacsTypeTemp) || "DR".equals(strPacsTypeTemp) || "DX".equals(strPacsTypeTemp)) {
            nCompressType = 1;
        }
        return nCompressType;
    }

    /**
     * Asks the native side for the new view from the current, begin and touch state; false means
     * nothing changed, so nothing is queued.
     */
    private void updateDicomImage(boolean bSendUpdateMsg, boolean bLocalOperat) {
        int nImageType = getImageType();
        boolean bFlag = mJni.GetOperateParam(mnOperateMode, nImageType, mnTotalNum, mPacsBeanDatas.GetSerieLoadNum(),
                mnImageWidth, mnImageHeight, mnViewWidth, mnViewHeight, mfMinPlayDis, mfMinWindowDis, mfMinMoveDis,
                mfMinZoomRate, mfWindowRate, mCurrentParam.nImageNo, mCurrentParam.fZoomRate, mCurrentParam.fOffsetX,
                mCurrentParam.fOffsetY, mCurrentParam.fWinWidth, mCurrentParam.fWinCenter, mBeginParam.nImageNo,
                mBeginParam.fSrcStartX, mBeginParam.fSrcStartY, mBeginParam.fSrcWidth, mBeginParam.fSrcHeight,
                mBeginParam.nCacheWidth, mBeginParam.nCacheHeight, mBeginParam.fWinWidth, mBeginParam.fWinCenter,
                mBeginParam.fDestStartX, mBeginParam.fDestStartY, mBeginParam.fDestWidth, mBeginParam.fDestHeight,
                mvStartCoord, mvCurrentCoord, mFuncParam);

        if (!bFlag) {
            return;
        }

        mCurrentParam.SetParam(mFuncParam);
        if (mnOperateMode == 0) {
            mBeginParam.CopyFrom(mCurrentParam);
        }

        if (bSendUpdateMsg) {
            isSendSameTask = true;
        }

        // Panning and pinching only transform the bitmap on screen: quality drops to 0, the window
        // stays as last drawn, and a type 1 update task is queued with message 522.
        if (mnOperateMode == 2 || mnOperateMode == 4) {
            mfCurrentQuality = 0;
            mFuncParam[7] = (int) mFinshParam.fWinWidth;
            mFuncParam[8] = (int) mFinshParam.fWinCenter;
            ImageUpdateTask task = new ImageUpdateTask();
            task.nType = 1;
            task.bLocalOperat = bLocalOperat;
            task.nUpadateSeDpMode = mnDisplayMode;
            task.strSerieUID = mstrSeriesUID;
            task.lTaskTime = System.currentTimeMillis();
            task.fQuality = mfCurrentQuality;
            System.arraycopy(mFuncParam, 0, task.FuncParam, 0, 21);
            mPacsTaskParam.addUpdateTask(task);
            mPacsBeanDatas.UpdateUpdateStartTime(task.lTaskTime, task.strSerieUID);
            Message message = mHandler.obtainMessage();
            message.what = 522;
            mHandler.sendMessage(message);
            return;
        }
        ImageTaskParam param = new ImageTaskParam();
        param.bIsValid = true;
        param.nOperateMode = mnOperateMode;
        param.bIsMultiFrame = mbIsMultiFrame;
        param.fQuality = 1.0f;
        // 判断m_fCurrentQuality
        if (!mbLoadDcmFileSucc) {
            if (mnOperateMode == 1) {
                param.fQuality = mGearbox.GetQuality2(1, mnOperateMode, mFuncParam[5] * mFuncParam[6], mstrPacsTypeName);
            } else if (mnOperateMode == 3) {
                param.fQuality = nImageType == 1 ? 1.0f / 16.0f : mGearbox.GetQuality2(1, mnOperateMode, mFuncParam[5] * mFuncParam[6], mstrPacsTypeName);
            } else if (mnOperateMode == 5 && mbIsCanPlayDicom) {
                param.fQuality = mGearbox.GetQuality2(2, mnOperateMode, mFuncParam[5] * mFuncParam[6], mstrPacsTypeName);
            } else {
                param.fQuality = 1.0f;
            }
        }

        mfCurrentQuality = param.fQuality;
        System.arraycopy(mFuncParam, 0, param.FuncParam, 0, 21);

        param.lTaskTime = System.currentTimeMillis();
        param.nCompressType = compressType;
        // Transfer unit passed to the remote read, 24576.
        param.nTransferUnit = 24576;
        param.strStudyID = mstrStudyID;
        param.strSerieUID = mstrSeriesUID;
        param.strSerieFile = mstrSeriesFile;
        param.strTileImgNo = mstrTileImgNo;
        param.nDisplayMode = mnDisplayMode;
        // Display mode 1 sends the image number as instance; mode 2 keeps the series' fixed
        // instance.
        param.nInstanceNo = mnDisplayMode == 1 ? (int) param.FuncParam[0] : mnInstanceNo;
        param.nImageType = nImageType;
        param.bIsJpg = mbIsJpg;
        param.bLocalOperat = bLocalOperat;
        boolean bIsAdded = mPacsTaskParam.addTaskParam(param);
        if (bIsAdded) {
            ImageLoadTask(true);
            // Stepping and playing cancel a pending source download offer unless a series download
            // is running.
            if (((mnOperateMode == 1 || mnOperateMode == 5 || mnOperateMode == 6 || mnOperateMode == 8) && !mbIsLoadingSeriesDcm)) {
                cancelDownload();
            }
        }
    }

    /**
     * 更新显示的影像
     */
    public void updateViewImage() {
        // Applies the head update task if it is still current for this series and display mode:
        // type 1 moves or zooms the existing bitmap, type 2 rebuilds it from mImageCache.
        ImageUpdateTask task = mPacsTaskParam.getFirstUpdateTask();
        if ((task.nType == 1 || task.nType == 2)
                && mPacsBeanDatas.IsUpdateViewStart(task.lTaskTime, task.strSerieUID, task.nUpadateSeDpMode)) {
            ImageParam param = new ImageParam();
            param.SetParam(task.FuncParam);
            param.nOperateMode = task.nOperateMode;

            if (task.nType == 1) {
                if (param.fZoomRate == 1.0f) {
                    mDicomView.Move(param.fOffsetX, param.fOffsetY);
                } else {
                    PointF ptCenter = new PointF();
                    ptCenter.x = param.fZoomViewCenterX;
                    ptCenter.y = param.fZoomViewCenterY;
                    // When the zoom is applied, the resulting rectangles become the new current
                    // and begin state, so the next gesture starts from them.
                    if (mDicomView.ZoomImageView(param.fZoomRate, ptCenter) >= 1) {
                        mCurrentParam.fSrcStartX = mDicomView.rcSrcNew.left;
                        mCurrentParam.fSrcStartY = mDicomView.rcSrcNew.top;
                        mCurrentParam.fSrcWidth = mDicomView.rcSrcNew.width();
                        mCurrentParam.fSrcHeight = mDicomView.rcSrcNew.height();
                        mCurrentParam.fDestStartX = mDicomView.rcDestNew.left;
                        mCurrentParam.fDestStartY = mDicomView.rcDestNew.top;
                        mCurrentParam.fDestWidth = mDicomView.rcDestNew.width();
                        mCurrentParam.fDestHeight = mDicomView.rcDestNew.height();

                        mBeginParam.CopyFrom(mCurrentParam);
                    }
                }
            } else {
                mDicomView.nWidth = param.nCacheWidth;
                mDicomView.nHeight = param.nCacheHeight;
                mDicomView.recycleDicomView();
                createBitmap(param);
                mDicomView.rcImg.set(0, 0, param.nCacheWidth, param.nCacheHeight);
                mDicomView.rcSrc.set(param.fSrcStartX, param.fSrcStartY, param.fSrcStartX + param.fSrcWidth,
                        param.fSrcStartY + param.fSrcHeight);
                mDicomView.rcDest.set(param.fDestStartX, param.fDestStartY, param.fDestStartX + param.fDestWidth,
                        param.fDestStartY + param.fDestHeight);
                mDicomView.rcDestBak.set(mDicomView.rcDest);
            }

            // Counter text, e.g. "3 / 20"; a single image always shows "1 / 1".
            if (mnTotalNum == 1) {
                dicomViewAroundInfo.setCurrentPlay("1 / 1");
            } else {
                dicomViewAroundInfo.setCurrentPlay(param.nImageNo + " / " + mnTotalNum);
            }

            mnCurrentViewImageNo = param.nImageNo;
            dicomViewAroundInfo.showDicomWinWidth_WinCenterValue("WW : " + (int) param.fWinWidth, " WL : " + (int) param.fWinCenter);

            //显示信息
            boolean bIsUpdate2 = mPacsBeanDatas.IsUpdateViewStart(task.lTaskTime, task.strSerieUID, task.nUpadateSeDpMode);
            if (bIsUpdate2) {
                mDicomView.SetLastOperateMode(!task.bLocalOperat);
                // Zoom is destination diagonal over source diagonal; 512x512 drawn at 1024x1024
                // gives 2.0, shown as "200.0%".
                double dZoomRate = Math.sqrt(mDicomView.rcDest.width() * mDicomView.rcDest.width()
                        + mDicomView.rcDest.height() * mDicomView.rcDest.height()) / Math.sqrt(mDicomView.rcSrc.width()
                        * mDicomView.rcSrc.width() + mDicomView.rcSrc.height() * mDicomView.rcSrc.height());
                String strZoomRate = Math.floor(dZoomRate * 10000 + 0.5) / 100 + "%";
                dicomViewAroundInfo.setZoomRate(strZoomRate);
                mDicomView.invalidate();
            }
        }
        // AI doodles refresh on every call, even when the task was stale.
        updateAIDoodle(mnCurrentViewImageNo);
    }


    private void updateAIDoodle(int currentViewImageNo) {
        mDicomView.setCurrentImageNo(currentViewImageNo);
        //旧版AI创建涂鸦
        createTXAIDoodle(currentViewImageNo);
        //新版AI创建涂鸦
        createNewAIDoodle(currentViewImageNo);
    }

    /**
     * mFinshParam is set before broadcasting so the peer gets the geometry being drawn; rows of
     * mImageCache are nCacheWidth ints long.
     */
    private void createBitmap(ImageParam param) {
        try {
            if (mImageCache != null && mImageCache.length > 0) {
                mFinshParam = param;
                if (isSendSameTask) {
                    sendUpdateDcmMsg(5, 7, param.nOperateMode);
                }
                mDicomView.btImage = Bitmap.createBitmap(mImageCache, 0, param.nCacheWidth,
                        param.nCacheWidth, param.nCacheHeight, Bitmap.Config.ARGB_8888);
            } else {
                LogUtil.info("error mImageCache is null");
            }
        } catch (Exception ex) {
            // On failure the bitmap is dropped, the collector is run and creation is retried once;
            // a second failure leaves the view without a bitmap.
            LogUtil.info(ex);
            mDicomView.btImage = null;
            System.gc();
            System.runFinalization();
            try {
                mDicomView.btImage = Bitmap.createBitmap(mImageCache, 0, param.nCacheWidth,
                        param.nCacheWidth, param.nCacheHeight, Bitmap.Config.ARGB_8888);
            } catch (Exception e) {
                LogUtil.info(e);
            }
        }
    }

    //增加一个影像加载任务
    private void ImageLoadTask(boolean bLocalOper) {
        // Keeps at most one running and one waiting load. With two counted, the older waiting
        // entry at index 1 is removed, so only the newest request runs next and the counter stays
        // at 2.
        if (mPacsTaskParam.getTaskSize() == 0) {
            mPacsTaskParam.increaseTaskSize();
            mPacsTaskParam.mTaskProHandler.post(runnableWorking);
        } else if (mPacsTaskParam.getTaskSize() == 1) {
            mPacsTaskParam.increaseTaskSize();
            mPacsTaskParam.mTaskProHandler.post(runnableWorking);
        } else {
            mPacsTaskParam.mTaskProHandler.removeCallbacks(runnableWorking);
            mPacsTaskParam.removeTaskParam(1);
            mPacsTaskParam.mTaskProHandler.post(runnableWorking);
        }
    }

    /**
     * Stamping the start time first makes any older first-load task stale, so the worker drops it
     * at its next check.
     */
    private void loadFirstTask(int optionMode, int index, boolean bLocalOperat) {
        mPacsBeanDatas.UpdateFirstLoadTaskStartTime(mstrSeriesUID);
        DicomFirstLoadTask task = new DicomFirstLoadTask();
        task.nOperateMode = optionMode;
        task.nIconIndex = index;
        task.lTaskTime = System.currentTimeMillis();
        task.nTotalImageNum = mnTotalNum;
        task.bLocalOperate = bLocalOperat;
        mnCurrent_type_bottom_index = index;
        mPacsTaskParam.addFirstLoadTask(task);
        firstLoadHeart(bLocalOperat);
    }

    /**
     * Same one-running, one-waiting collapse as ImageLoadTask, applied to first-load tasks.
     */
    private void firstLoadHeart(boolean bLocalOperat) {
        if (mPacsTaskParam.getFirstLoadTaskSize() == 0) {
            mPacsTaskParam.increaseFirstLoadTaskSize();
            mPacsTaskParam.mFirstLoadTaskProHandler.post(runnableFirstLoadWorking);
        } else if (mPacsTaskParam.getFirstLoadTaskSize() == 1) {
            mPacsTaskParam.increaseFirstLoadTaskSize();
            mPacsTaskParam.mFirstLoadTaskProHandler.post(runnableFirstLoadWorking);
        } else {
            mPacsTaskParam.mFirstLoadTaskProHandler.removeCallbacks(runnableFirstLoadWorking);
            boolean bIsRemove = mPacsTaskParam.removeFirstLoadTask(1);
            LogUtil.info("移除第一个影像加载任务：" + (bIsRemove ? "成功" : "失败"));

            mPacsTaskParam.mFirstLoadTaskProHandler.post(runnableFirstLoadWorking);
        }
    }

    /**
     * 下一张影像
     */
    private void nextDicomImage() {
        // In AI mode the step jumps to the next annotated image instead of mode 5.
        if (isAIMode) {
            if (isNewAIMode) {
                int nextAIImageNo = getNextNewAIImageNo(mCurrentParam.nImageNo);
                updateNewAIImage(nextAIImageNo);
            } else {
                int nextAIImageNo = getNextImageNo(mCurrentParam.nImageNo);
                updateTXAIImage(nextAIImageNo);
            }

            return;
        }
        mnOperateMode = 5;
        mBeginParam.CopyFrom(mCurrentParam);
        updateDicomImage(true, true);
    }

    /**
     * 创建AI涂鸦
     */
    private void createTXAIDoodle(int nImageNo) {
        // Old-style doodles for the shown image; a result of 2 or 3 picks the label and any other
        // value hides it.
        if (!isAIMode) {
            return;
        }
        ArrayList<PACSSmallPicBean.ShapeDesc> shapeList = getShape(nImageNo);
        if (shapeList != null && shapeList.size() >= 1) {
            tv_ai_result.setVisibility(View.VISIBLE);
            PACSSmallPicBean mPACSSmallPicBean = mSmallPicBeans.get(currentSmallPicIndex);
            int result = mPACSSmallPicBean.getAiResult();
            if (result == 2) {
                tv_ai_result.setText(StringUtil.getResourcesStr(R.string.ai_natural));
            } else if (result == 3) {
                tv_ai_result.setText(StringUtil.getResourcesStr(R.string.ai_high_risk));
            } else {
                tv_ai_result.setVisibility(View.GONE);
            }

            mDicomView.createRoundDoodle(shapeList);
        } else {
            mDicomView.cleanDoodle();
            tv_ai_result.setVisibility(View.GONE);
        }
    }


    /**
     * 创建新版AI涂鸦  newAIData
     */
    private void createNewAIDoodle(int nImageNo) {
        // A missing node for the image clears the doodle and hides the label; a present node
        // always shows the high-risk label.
        if (!isNewAIMode) {
            return;
        }

        if (indexMap == null || indexMap.size() < 1) {
            mDicomView.cleanDoodle();
            return;
        }

        Node node = indexMap.get(nImageNo);
        if (node == null) {
            mDicomView.cleanDoodle();
            tv_ai_result.setVisibility(View.GONE);
            return;
        } else {
            tv_ai_result.setVisibility(View.VISIBLE);
            tv_ai_result.setText(StringUtil.getResourcesStr(R.string.ai_high_risk));
            mDicomView.createNewAIDoodle(node);
        }
    }

    /**
     * 上一张影像
     */
    private void preDicomImage() {
        // Mode 6 mirrors mode 5 for the previous image.
        if (isAIMode) {
            if (isNewAIMode) {
                int preAiImageNo = getPreNewAIImageNo(mCurrentParam.nImageNo);
                updateNewAIImage(preAiImageNo);
            } else {
                int preAIImageNo = getPreImageNo(mCurrentParam.nImageNo);
                updateTXAIImage(preAIImageNo);
            }

            return;
        }
        mnOperateMode = 6;
        mBeginParam.CopyFrom(mCurrentParam);
        updateDicomImage(true, true);
    }

    /**
     * 更新新版AI图片
     */
    private void updateNewAIImage(int newAIImageNo) {
        // Jumps straight to the given image with a mode 7 render, then draws its new-style doodle.
        mnOperateMode = 7;
        LogUtil.info("当前序列：" + mCurrentParam.nImageNo + "\t跳转序列：" + newAIImageNo);
        mCurrentParam.nImageNo = newAIImageNo;
        mBeginParam.CopyFrom(mCurrentParam);
        updateDicomImage(true, true);
        createNewAIDoodle(newAIImageNo);
    }

    /**
     * 更新图片
     */
    private void updateTXAIImage(int newAIImageNo) {
        // -1 means no annotated images, which is reported by toast instead of rendering.
        if (newAIImageNo == -1) {
            ToastUtil.showMessage("该序列无更多AI标注");
        } else {
            mnOperateMode = 7;
            LogUtil.info("当前序列：" + mCurrentParam.nImageNo + "\t跳转序列：" + newAIImageNo);
            mCurrentParam.nImageNo = newAIImageNo;
            mBeginParam.CopyFrom(mCurrentParam);
            updateDicomImage(true, true);
            createTXAIDoodle(newAIImageNo);
        }
    }

    /**
     * 获取下一张图片序列号   newAIData
     */
    private int getNextNewAIImageNo(int currentImageNo) {
        // Next annotated slice with wrap-around: for slices [3, 8, 15], current 1 gives 3, 5 gives
        // 8, and 15 or later gives 3.
        if (indexMap == null || indexMap.size() < 1) {
            return -1;
        }

        List<Node> tempList = new ArrayList<>();
        for (Map.Entry<Integer, Node> next : indexMap.entrySet()) {
            tempList.add(next.getValue());
        }

        //排序
        StringUtil.sortAIImageByIndex(tempList);

        Node firstNode = tempList.get(0);
        Node lastNode = tempList.get(tempList.size() - 1);

        if (currentImageNo < firstNode.getSliceIndex()) {
            return firstNode.getSliceIndex();
        }

        if (currentImageNo >= lastNode.getSliceIndex()) {
            return firstNode.getSliceIndex();
        }

        for (Node node : tempList) {
            if (currentImageNo < node.getSliceIndex()) {
                return node.getSliceIndex();
            }
        }

        return -1;
    }

    /**
     * 获取上一张图片序列号 newAIData
     */
    private int getPreNewAIImageNo(int currentImageNo) {
        // Previous annotated slice with wrap-around: for [3, 8, 15], current 3 or below gives 15,
        // 10 gives 8, and above 15 gives 15.
        if (indexMap == null || indexMap.size() < 1) {
            return -1;
        }

        List<Node> tempList = new ArrayList<>();
        for (Map.Entry<Integer, Node> next : indexMap.entrySet()) {
            tempList.add(next.getValue());
        }

        //排序
        StringUtil.sortAIImageByIndex(tempList);

        Node firstNode = tempList.get(0);
        Node lastNode = tempList.get(tempList.size() - 1);

        if (currentImageNo <= firstNode.getSliceIndex()) {
            return lastNode.getSliceIndex();
        }

        if (currentImageNo > lastNode.getSliceIndex()) {
            return lastNode.getSliceIndex();
        }

        for (int i = tempList.size() - 1; i >= 0; i--) {
            if (currentImageNo > tempList.get(i).getSliceIndex()) {
                return tempList.get(i).getSliceIndex();
            }
        }
        return -1;
    }

    /**
     * 获取当前序列的AI数据
     */
    private ArrayList<PACSSmallPicBean.ShapeDesc> getShape(int nImageNo) {
        // Shapes of the current strip entry whose image number matches; empty when the list is
        // missing.
        ArrayList<PACSSmallPicBean.ShapeDesc> shapeList = new ArrayList<>();
        if (mSmallPicBeans == null) {
            return shapeList;
        }

        ArrayList<PACSSmallPicBean.ShapeDesc> mShapeDescList = mSmallPicBeans.get(currentSmallPicIndex).getShapeDescs();
        for (PACSSmallPicBean.ShapeDesc mShapeDesc : mShapeDescList) {
            if (mShapeDesc.getImageNo() == nImageNo) {
                shapeList.add(mShapeDesc);
            }
        }

        return shapeList;
    }

    /**
     * 播放
     */
    private void playDicom() {
        // Toggles playback. Each start creates a new playback thread; pausing reloads at full
        // quality if playback degraded it.
        mbPlayOrPause = !mbPlayOrPause;
        if (mbPlayOrPause) {
            mbIsCanPlayDicom = true;
            btn_dicomview_play.setBackgroundResource(R.drawable.pacs_pause_dicom);
            mnOperateMode = 5;
            mBeginParam.CopyFrom(mCurrentParam);
            mThreadPlay = null;
            mThreadPlay = new Thread(MultiFramePlayDicom);
            mThreadPlay.start();
        } else {
            btn_dicomview_play.setBackgroundResource(R.drawable.pacs_play_n_dicom);
            mbIsCanPlayDicom = false;
            isSendSameTask = true;
            if (mfCurrentQuality < 1.0f) {
                mnOperateMode = 7;
                mBeginParam.CopyFrom(mCurrentParam);
                updateDicomImage(false, true);
            }
        }
    }

    /**
     * 获取上一张图片序列号
     */
    private int getPreImageNo(int currentImageNo) {
        // Same wrap-around as getPreNewAIImageNo over the old-style mark indexes: for [2, 4, 9],
        // current 2 gives 9 and 5 gives 4.
        List<Integer> indexList = parseTXAIImageIndex();
        if (indexList == null || indexList.size() < 1) {
            return -1;
        }

        Integer firstIndex = indexList.get(0);
        Integer lastIndex = indexList.get(indexList.size() - 1);


        if (currentImageNo <= firstIndex) {
            return lastIndex;
        }

        if (currentImageNo > lastIndex) {
            return lastIndex;
        }

        for (int i = indexList.size() - 1; i >= 0; i--) {
            if (currentImageNo > indexList.get(i)) {
                return indexList.get(i);
            }
        }
        return -1;
    }

    /**
     * 获取下一张图片序列号
     */
    private int getNextImageNo(int currentImageNo) {
        // Same wrap-around as getNextNewAIImageNo: for [2, 4, 9], current 4 gives 9 and 9 gives 2.
        List<Integer> indexList = parseTXAIImageIndex();
        if (indexList == null || indexList.size() < 1) {
            return -1;
        }

        Integer firstIndex = indexList.get(0);
        Integer lastIndex = indexList.get(indexList.size() - 1);

        if (currentImageNo < firstIndex) {
            return firstIndex;
        }

        if (currentImageNo >= lastIndex) {
            return firstIndex;
        }

        for (Integer index : indexList) {
            if (currentImageNo < index) {
                return index;
            }
        }

        return -1;
    }

    /**
     * 处理剔除重复的图像
     */
    private List<Integer> parseTXAIImageIndex() {
        // Union of image-number strings across all marks, deduplicated by the set, converted and
        // sorted: ["4","9"] and ["9","2"] give [2, 4, 9].
        if (mSmallPicBeans == null || mSmallPicBeans.size() < 1) {
            return null;
        }

        PACSSmallPicBean mPACSSmallPicBean = mSmallPicBeans.get(currentSmallPicIndex);
        if (mPACSSmallPicBean == null) {
            return null;
        }
        ArrayList<PACSSmallPicBean.MarkList> markList = mPACSSmallPicBean.getMarkList();

        //先剔除重复的图像index
        Set<String> tempIndex = new HashSet<>();
        for (PACSSmallPicBean.MarkList mark : markList) {
            tempIndex.addAll(mark.getDcmNoList());
        }

        List<Integer> indexList = new ArrayList<>();
        Iterator<String> iterator = tempIndex.iterator();
        while (iterator.hasNext()) {
            indexList.add(StringUtil.str2Int(iterator.next()));
        }

        StringUtil.sortByIndex(indexList);
        return indexList;
    }

    /**
     * 涂鸦
     */
    public void setDoodleVisible(boolean bVisible) {
        // Doodle mode sends single-finger touches to the doodle layer instead of gestures.
        mbIsDoodleOnDicom = bVisible;
        if (bVisible) {
            mDicomView.StartDoodle();
        } else {
            mDicomView.cleanDoodle();
            mDicomView.stopDoodle();
        }
    }

    /**
     * 0 by default, 1 for CR, DR, DX or single-DICOM mode, and 2 for JPEG or US when not
     * multi-frame, which overrides 1; a single-frame US gives 2 and a multi-frame DX gives 1.
     */
    private int getImageType() {
        String strPacsTypeTemp = mstrPacsTypeName.toUpperCase();
        boolean bIsSingle = "CR".equals(strPacsTypeTemp) || "DR".equals(strPacsTypeTemp)
                || "DX".equals(strPacsTypeTemp) || mbIsLoadDcmFile;
        int nImageType = 0;
        if (bIsSingle) {
            nImageType = 1;
        }

        if ((mbIsJpg || "US".equals(strPacsTypeTemp)) && !mbIsMultiFrame) {
            nImageType = 2;
        }
        return nImageType;
    }

    /**
     * Message 524 is posted only while alive, so no UI update follows cleanData.
     */
    private void endLoadProgress() {
        synchronized (mLoadingLock) {
            mbIsLoading = false;
        }

        if (mAlive) {
            Message sendMsg = Message.obtain(mHandler);
            sendMsg.what = 524;
            mHandler.sendMessage(sendMsg);
        }
    }

    /**
     * arg1 carries the failed strip index, or -1 on success.
     */
    private void firstNetFailed(int nIndex) {
        Message sendMsg = Message.obtain(mHandler);
        sendMsg.what = 530;
        sendMsg.arg1 = nIndex;
        if (mAlive) {
            mHandler.sendMessage(sendMsg);
        }
    }

    /**
     * Resets the shared native progress counter along with the views.
     */
    public final void endProgressVisible() {
        mPacs_pb_dicom.setVisibility(View.GONE);
        mTv_pacs_progress.setVisibility(View.GONE);
        DcmtkJni.nProgress = 0;
        mTv_pacs_progress.setText("");
    }

    /**
     * The timestamp lets the timer hide the indicator one second after the last visible update.
     */
    private void updateShowNetSpeed(boolean bVisible) {
        Message sendMsg = Message.obtain(mHandler);
        sendMsg.what = 528;
        sendMsg.arg1 = bVisible ? 1 : 0;
        mHandler.sendMessage(sendMsg);
        mbShowNetSpeedVisible = bVisible;
        if (bVisible) {
            mlShowNetSpeedTime = System.currentTimeMillis();
        }
    }

    /**
     * While loading, a progress thread keeps posting updates; otherwise the indicator is hidden
     * right away.
     */
    public final void setProgressVisible() {
        synchronized (mLoadingLock) {
            if (mbIsLoading) {
                Thread TG = new Thread(new UpdatePgView());
                TG.start();
            } else {
                endProgressVisible();
            }
        }
    }

    /**
     * Each call waits 50 ms then posts message 527, so the loops calling it update about 20 times
     * a second.
     */
    private void setUpdatePgView(int nArg1) {
        try {
            Thread.sleep(50);
            Message sendMsg = Message.obtain(mHandler);
            sendMsg.what = 527;
            sendMsg.arg1 = nArg1;
            mHandler.sendMessage(sendMsg);
        } catch (Exception ex) {
            LogUtil.info(ex);
        }
    }

    /**
     * A negative index hides the refresh button and re-enables touch; otherwise touch stays off
     * until the button is tapped, which reloads that strip item.
     */
    public void reloadFirst(int nIndex) {
        if (btn_dicomview_net_refresh != null) {
            if (nIndex < 0) {
                if (btn_dicomview_net_refresh.getVisibility() == View.VISIBLE) {
                    btn_dicomview_net_refresh.setVisibility(View.GONE);
                    mTv_pacs_net_prompt.setVisibility(View.GONE);
                }

                mbFirstLoad = true;
            } else {
                mbFirstLoad = false;
                btn_dicomview_net_refresh.setVisibility(View.VISIBLE);
                mTv_pacs_net_prompt.setVisibility(View.VISIBLE);

                btn_dicomview_net_refresh.setOnClickListener(v -> {
                    btn_dicomview_net_refresh.setVisibility(View.GONE);
                    mTv_pacs_net_prompt.setVisibility(View.GONE);
                    mbFirstLoad = true;

                    loadingProgress();
                    onBottomItemClick(nIndex);
                });
            }
        }
    }

    /**
     * Stamps the loading start time so setProgress shows the indicator only after one second, then
     * posts 523 or starts a progress thread.
     */
    private void loadingProgress() {
        mPacsBeanDatas.UpdateStartLoadingTime();
        synchronized (mLoadingLock) {
            if (!mbIsLoading) {
                mbIsLoading = true;
                Message sendMsg = Message.obtain(mHandler);
                sendMsg.what = 523;
                mHandler.sendMessage(sendMsg);
            } else {
                new Thread(new UpdatePgView()).start();
            }
        }
    }

    /**
     * Source progress: single files show megabytes from the native totals (12.5 MB at 40% shows
     * "5.0M / 12.5M"); series show counts (3 of 12 gives 25%). A zero total gives 0 or
     * Integer.MAX_VALUE after the int cast, and values over 100 are not shown.
     */
    public void setProgress(boolean bIsSrcData, boolean bIsSingle, int nTotal, int nFinished) {
        if (bIsSrcData) {
            if (rl_download != null) {
                if (mImgDcmLoad.bIsValid) {
                    String strDnLdText = "";
                    int nSrcProgress;
                    if (bIsSingle) {
                        if (DcmtkJni.fSrcTotalSize > 0) {
                            float fSrcDownLoad = DcmtkJni.fSrcTotalSize * DcmtkJni.nSrcProgress / 100.0f;
                            strDnLdText = Math.floor(fSrcDownLoad * 100 + 0.5) / 100 + "M / "
                                    + Math.floor(DcmtkJni.fSrcTotalSize * 100 + 0.5) / 100 + "M";
                        }
                        nSrcProgress = DcmtkJni.nSrcProgress;
                    } else {
                        strDnLdText = nFinished + " / " + nTotal;
                        nSrcProgress = (int) (nFinished * 100.0f / nTotal);
                    }
                    mTv_dicom_size.setText(strDnLdText);
                    if (nSrcProgress <= 100) {
                        mTv_loadsrc_progress.setText(nSrcProgress + "%");
                    }
                } else {
                    if (bIsSingle) {
                        DcmtkJni.nSrcProgress = 0;
                        DcmtkJni.fSrcTotalSize = 0;
                        mTv_dicom_size.setText("0M / 0M");
                    } else {
                        mTv_dicom_size.setText("0 / 0");
                    }
                    mTv_loadsrc_progress.setText("0%");
                }
            }
        } else {
            if (mTv_pacs_progress == null) {
                return;
            }
            if (mbIsLoading) {
                long lSysCurreTime = System.currentTimeMillis();
                long lSLoadingTime = mPacsBeanDatas.GetStartLoadingTime();
                // Loading shorter than one second shows no indicator, so quick loads do not flash
                // it.
                if (lSysCurreTime - lSLoadingTime > 1000) {
                    if (mPacs_pb_dicom.getVisibility() != View.VISIBLE) {
                        mPacs_pb_dicom.setVisibility(View.VISIBLE);
                    }
                    if (mTv_pacs_progress.getVisibility() != View.VISIBLE) {
                        mTv_pacs_progress.setVisibility(View.VISIBLE);
                    }

                    if (DcmtkJni.nProgress < 100) {
                        String strText = DcmtkJni.nProgress + "%";
                        mTv_pacs_progress.setText(strText);
                    }
                }
            } else {
                endProgressVisible();
            }
        }
    }

    /**
     * Guide lines mark the touch zones used by onePressDown: top at height/6, bottom at 4/6 height
     * plus height/12, and the right line at 4/5 width ending at the bottom line.
     */
    private void setLineLayoutParams() {
        RelativeLayout.LayoutParams lpTop = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 2);
        lpTop.setMargins(0, mnViewHeight / 6, 0, 0);
        v_dicomview_line_top.setLayoutParams(lpTop);

        RelativeLayout.LayoutParams lpRight = new RelativeLayout.LayoutParams(2, RelativeLayout.LayoutParams.MATCH_PARENT);
        lpRight.setMargins((mnViewWidth * 4 / 5), mnViewHeight / 6, 0, mnViewHeight * 2 / 6 - mnViewHeight / 12);
        v_dicomview_line_right.setLayoutParams(lpRight);

        RelativeLayout.LayoutParams lpBottom = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 2);
        lpBottom.setMargins(0, mnViewHeight * 4 / 6 + mnViewHeight / 12, 0, 0);
        v_dicomview_line_bottom.setLayoutParams(lpBottom);
    }

    public void showLine(boolean bVisible) {
        v_dicomview_line_top.setVisibility(bVisible ? View.VISIBLE : View.INVISIBLE);
        v_dicomview_line_bottom.setVisibility(bVisible ? View.VISIBLE : View.INVISIBLE);
        v_dicomview_line_right.setVisibility(bVisible ? View.VISIBLE : View.INVISIBLE);
    }

    public void showAroundInfo(boolean bShow) {
        if (null != aroundInfo) {
            dicomViewAroundInfo.showDicomViewAroundInfo(bShow, aroundInfo);
        }
    }

    /**
     * Posts message 527 with arg 0 while a source download is valid, then resets the native source
     * progress.
     */
    private void updatePgViewThread() {
        new Thread(() -> {
            while (mImgDcmLoad.bIsValid && mAlive) {
                setUpdatePgView(0);
            }
            DcmtkJni.nSrcProgress = 0;
        }).start();
    }

    /**
     * On success the source state is cleared and the image is re-rendered as a mode 7 refresh so
     * it reads the new local file.
     */
    public void setDownSingleDcmState(boolean bSuccess, String strFileName) {
        String strText = "原文件下载" + (bSuccess ? "成功" : "失败");

        if (bSuccess) {
            if (strFileName != null && !strFileName.isEmpty()) {
                strText = strText + ":" + strFileName;
            }
        }

        if (rl_download != null) {
            rl_download.setVisibility(View.GONE);
        }

        ToastUtil.showMessage(strText);
        if (bSuccess) {
            mLoadSrcType = LOADSRC_TYPE.Load_null;
            //已下载成功则更新显示
            mnOperateMode = 7;
            mBeginParam.CopyFrom(mCurrentParam);
            updateDicomImage(false, true);
            mnOperateMode = -1;
        }
    }

    /**
     * Only one download runs: the thread starts only when no download is already marked valid.
     */
    private void downLoadSingleDcm() {
        if (!mbIsLoading) {
            setDownLoadMsg(true);
            if (!mImgDcmLoad.bIsValid) {
                mImgDcmLoad.bIsValid = true;
                Thread mThread = new Thread(new DownLoadSingleDcmThread());
                mThread.start();
                updatePgViewThread();
            }
        }
    }

    /**
     * 下载当前序列的源文件
     */
    public void downCurrentSeriesImage() {
        // Downloads run only while the overlay reports a heartbeat state; otherwise an
        // already-downloaded toast is shown.
        if (dicomViewAroundInfo.GetHeartBeatState()) {
            setDownLoadMsg(true);
            if (!mImgDcmLoad.bIsValid) {
                mImgDcmLoad.bIsValid = true;
                mPacsBeanDatas.UpdateStartDwLdSeriesDcm();
                Thread mThread = new Thread(new DownLoadSeriesDcmThread());
                mThread.start();
            }
        } else {
            ToastUtil.showMessage("已下载！");
        }
    }

    /**
     * Applies a peer's same-screen message. Level 5 carries view state: fields 1 and 2 must match
     * this study and series, 4 is the image number, 5 the mode, 6 and 7 the window, and 8 to 18
     * the geometry produced by sendUpdateDcmMsg.
     */
    public void onSameScreen(ScreenTask task) {
        int nTaskLevel = task.getTaskLevel();
        int nAction = task.getMnAction();
        String[] strParams = task.getParams();
        if (5 == nTaskLevel) {
            if (strParams.length < 6) {
                return;
            }
            if (!mstrStudyID.equals(strParams[1]) || !mstrSeriesUID.equals(strParams[2])) {
                LogUtil.info("mstrStudyID or mstrSeriesUID not equals");
                return;
            }
            if (nAction == 7) {
                if (strParams.length < 19) {
                    return;
                }
                int nCurrentViewImageNo = mnCurrentViewImageNo;

                // For single-image display mode the image number compared is the strip entry's
                // instance.
                if (mnDisplayMode == 2  && !mbIsMultiFrame) {
                    nCurrentViewImageNo = mPacsBeanDatas.getInstanceNo(mnCurrent_type_bottom_index);
                }

                int nOperateMode = StringUtil.StringToInt(strParams[5].trim());

                if (nOperateMode > 0 && nOperateMode < 8) {
                    int nNetOerateNo = StringUtil.StringToInt(strParams[4].trim());

                    // Modes 2, 3, 4 and 7 apply only when both sides show the same image; other
                    // modes adopt the peer's image number.
                    if (nOperateMode == 2 || nOperateMode == 3 || nOperateMode == 4 || nOperateMode == 7) {
                        if (nCurrentViewImageNo != nNetOerateNo) {
                            return;
                        } else {
                            nCurrentViewImageNo = mnCurrentViewImageNo;
                        }

                    } else {
                        nCurrentViewImageNo = nNetOerateNo;
                    }

                    firstNetFailed(-1);
                    float[] fDatas = new float[]{
                            StringUtil.StringToFloat(strParams[8].trim()),
                            StringUtil.StringToFloat(strParams[9].trim()),
                            StringUtil.StringToFloat(strParams[10].trim()),
                            StringUtil.StringToFloat(strParams[11].trim()),
                            StringUtil.StringToFloat(strParams[12].trim()),
                            StringUtil.StringToFloat(strParams[13].trim()),
                            StringUtil.StringToFloat(strParams[14].trim()),
                            StringUtil.StringToFloat(strParams[15].trim()),
                            StringUtil.StringToFloat(strParams[16].trim()),
                            StringUtil.StringToFloat(strParams[17].trim()),
                            StringUtil.StringToFloat(strParams[18].trim()),
                    };

                    // false converts the peer's relative geometry back to this view; the result is
                    // rendered as mode 9 marked non-local, which is not re-broadcast.
                    if (mJni.GetRelativeData(mstrStudyID, mstrSeriesUID, nOperateMode, mnViewWidth,
                            mnViewHeight, mnImageWidth, mnImageHeight, false, fDatas)) {
                        mCurrentParam.nImageNo = nCurrentViewImageNo;
                        mCurrentParam.fWinWidth = StringUtil.StringToFloat(strParams[6].trim());
                        mCurrentParam.fWinCenter = StringUtil.StringToFloat(strParams[7].trim());

                        mCurrentParam.fSrcStartX = fDatas[0];
                        mCurrentParam.fSrcStartY = fDatas[1];
                        mCurrentParam.fSrcWidth = fDatas[2];
                        mCurrentParam.fSrcHeight = fDatas[3];
                        mCurrentParam.nCacheWidth = (int) fDatas[4];
                        mCurrentParam.nCacheHeight = (int) fDatas[5];
                        mCurrentParam.fDestStartX = fDatas[6];
                        mCurrentParam.fDestStartY = fDatas[7];
                        mCurrentParam.fDestWidth = fDatas[8];
                        mCurrentParam.fDestHeight = fDatas[9];

                        mBeginParam.CopyFrom(mCurrentParam);
                        mnOperateMode = 9;
                        updateDicomImage(false, false);
                        mDicomView.cleanDoodle();
                        mnOperateMode = -1;
                    }
                }
            }
        } else if (6 == nTaskLevel) {
            // Level 6 carries doodle points after the 19 header fields as x,y pairs, so at least
            // one pair and an even remainder are required.
            if (strParams.length < 21 || (strParams.length - 19) % 2 != 0) {
                return;
            }

            int nCurrentViewImageNo = mnCurrentViewImageNo;
            if (mnDisplayMode == 2 && !mbIsMultiFrame) {
                nCurrentViewImageNo = mPacsBeanDatas.getInstanceNo(mnCurrent_type_bottom_index);
            }

            if (!mstrStudyID.equals(strParams[1]) || !mstrSeriesUID.equals(strParams[2])
                    || nCurrentViewImageNo != StringUtil.StringToInt(strParams[4].trim())) {
                return;
            }
            if (nAction != 107) {
                return;
            }

            float[] fSreenDestRect = new float[]{mDicomView.rcDest.left, mDicomView.rcDest.top,
                    mDicomView.rcDest.right, mDicomView.rcDest.bottom};
            float[] fSrcCoordinates = new float[]{mDicomView.rcSrc.left, mDicomView.rcSrc.top,
                    mDicomView.rcSrc.right, mDicomView.rcSrc.bottom};

            float[] fCoordinates = new float[strParams.length - 19];
            for (int i = 0; i < fCoordinates.length; i++) {
                fCoordinates[i] = StringUtil.StringToFloat(strParams[i + 19].trim());
            }
            if (mJni.GetDoodlePosition(mnViewWidth, mnViewHeight, fSreenDestRect, fSrcCoordinates,
                    false, fCoordinates)) {
                mDicomView.DrawDoodle(fCoordinates, !mbLastRemoteClickBtm);
            }
        }
    }

    /**
     * Broadcasts state only in same-screen mode. Geometry comes from the last drawn parameters
     * plus the view aspect ratio, converted to relative form by the native call.
     */
    private void sendUpdateDcmMsg(int nTaskLevel, int nAction, int nOperateMode) {
        if (mbIsSameScreenMode) {
            String strPatientSno = CurrentPatientConsultationData.getmPatientSno();
            String strStudyID = mPacsDetailedBean.getFEXAMID();
            String strSerieUID = mPacsBeanDatas.getSGUIDName(mnCurrent_type_bottom_index);
            String strSmallPicNo = "" + mPacsBeanDatas.getInstanceNo(mnCurrent_type_bottom_index);
            float fViewRatio = mnViewWidth * 1.0f / mnViewHeight;

            float[] fDatas = new float[]{mFinshParam.fSrcStartX, mFinshParam.fSrcStartY,
                    mFinshParam.fSrcWidth, mFinshParam.fSrcHeight,
                    mFinshParam.nCacheWidth, mFinshParam.nCacheHeight,
                    mFinshParam.fDestStartX, mFinshParam.fDestStartY,
                    mFinshParam.fDestWidth, mFinshParam.fDestHeight,
                    fViewRatio};

            String strImageNo = "" + mFinshParam.nImageNo;
            if (mnDisplayMode == 2 && !mbIsMultiFrame) {
                strImageNo = strSmallPicNo;
            }

            if (fViewRatio > 0) {
                if (mJni.GetRelativeData(mstrStudyID, mstrSeriesUID, nOperateMode, mnViewWidth,
                        mnViewHeight, mnImageWidth, mnImageHeight, true, fDatas)) {
                    // Mode 7 is sent to the peer as mode 1.
                    nOperateMode = nOperateMode == 7 ? 1 : nOperateMode;
                    String[] strParams = null;
                    if (nAction == 7) {
                        strParams = new String[]{strPatientSno, strStudyID, strSerieUID, strSmallPicNo,
                                strImageNo, "" + nOperateMode, "" + mFinshParam.fWinWidth, "" + mFinshParam.fWinCenter,
                                "" + fDatas[0], "" + fDatas[1], "" + fDatas[2], "" + fDatas[3],
                                "" + fDatas[4], "" + fDatas[5], "" + fDatas[6], "" + fDatas[7],
                                "" + fDatas[8], "" + fDatas[9], "" + fDatas[10]};
                    } else if (nAction == 107) {
                        // Doodle points are converted to relative positions, rounded to two
                        // decimals (123.456 becomes 123.46) and appended after the header; the
                        // point list is cleared afterwards so each stroke is sent once.
                        if (mDicomView.mDoodleListPoint != null) {
                            int nPointSize = mDicomView.mDoodleListPoint.size();
                            if (nPointSize > 0) {
                                float[] fSreenDestRect = new float[]{mDicomView.rcDest.left, mDicomView.rcDest.top,
                                        mDicomView.rcDest.right, mDicomView.rcDest.bottom};
                                float[] fSrcCoordinates = new float[]{mDicomView.rcSrc.left, mDicomView.rcSrc.top,
                                        mDicomView.rcSrc.right, mDicomView.rcSrc.bottom};

                                float[] fCoordinates = new float[nPointSize * 2];
                                for (int i = 0; i < nPointSize; i++) {
                                    PointF pt = mDicomView.mDoodleListPoint.get(i);
                                    fCoordinates[i * 2] = pt.x;
                                    fCoordinates[i * 2 + 1] = pt.y;
                                }
                                if (mJni.GetDoodlePosition(mnViewWidth, mnViewHeight, fSreenDestRect, fSrcCoordinates,
                                        true, fCoordinates)) {
                                    strParams = new String[fCoordinates.length + 19];
                                    strParams[0] = strPatientSno;
                                    strParams[1] = strStudyID;
                                    strParams[2] = strSerieUID;
                                    strParams[3] = strSmallPicNo;
                                    strParams[4] = strImageNo;
                                    strParams[5] = "" + nOperateMode;
                                    strParams[6] = "" + mFinshParam.fWinWidth;
                                    strParams[7] = "" + mFinshParam.fWinCenter;
                                    strParams[8] = "" + fDatas[0];
                                    strParams[9] = "" + fDatas[1];
                                    strParams[10] = "" + fDatas[2];
                                    strParams[11] = "" + fDatas[3];
                                    strParams[12] = "" + fDatas[4];
                                    strParams[13] = "" + fDatas[5];
                                    strParams[14] = "" + fDatas[6];
                                    strParams[15] = "" + fDatas[7];
                                    strParams[16] = "" + fDatas[8];
                                    strParams[17] = "" + fDatas[9];
                                    strParams[18] = "" + fDatas[10];
                                    for (int i = 0, j = 19; i < fCoordinates.length; i++, j++) {
                                        strParams[j] = "" + (Math.floor(fCoordinates[i] * 100 + 0.5) / 100);
                                    }
                                }
                            }
                            mDicomView.mDoodleListPoint.clear();
                        }
                    } else {
                        // Actions other than 7 and 107 send nothing.
                        return;
                    }
                    if (strParams != null) {
                        ScreenTask screenTask = new ScreenTask(1, nTaskLevel, strParams, 2006, nAction);
                        sendSameScreen(screenTask);
                    }
                }
            }

        }
    }

    /**
     * Forwarded through the fragment, which owns the same-screen channel.
     */
    private void sendSameScreen(ScreenTask screenTask) {
        if (mHoloMedicalPacsFragment != null) {
            mHoloMedicalPacsFragment.sendScreenTask(screenTask);
        }
    }

    /**
     * 下载单张影像
     */
    public void downSingleImage() {
        if (dicomViewAroundInfo.GetHeartBeatState()) {
            downLoadSingleDcm();
        } else {
            ToastUtil.showMessage("已下载！");
        }
    }

    /**
     * 下载高清图
     */
    public void downHDImage() {
        // Queues a mode 8 first load when an HD image is on offer. hasDownHDImage is only ever
        // set, so any later request on this engine shows the toast.
        if (!mbIsLoading && !hasDownHDImage) {
            if (mLoadSrcType == LOADSRC_TYPE.Load_hdimg) {
                loadFirstTask(8, mnCurrent_type_bottom_index, true);
                hasDownHDImage = true;
            }
        } else {
            ToastUtil.showMessage("已下载！");
        }
    }

    /**
     * Clearing bIsValid stops both download threads and the source progress loop, then posts
     * message 529.
     */
    private void cancelDownload() {
        mImgDcmLoad.bIsValid = false;
        Message sendMsg = Message.obtain(mHandler);
        sendMsg.what = 529;
        mHandler.sendMessage(sendMsg);
    }

    /**
     * Generic show/hide message: arg1 is 1 to show and 0 to hide.
     */
    private void setLoadSrcVisible(int sMsg, boolean bVisible) {
        Message sendMsg = Message.obtain(mHandler);
        sendMsg.what = sMsg;
        sendMsg.arg1 = bVisible ? 1 : 0;
        mHandler.sendMessage(sendMsg);
    }

    /**
     * Reports series download counts to the handler as arg1 total and arg2 loaded.
     */
    private void setSeriesDcmLoading(int nTotalNum, int nLoadedNum) {
        Message sendMsg = Message.obtain(mHandler);
        sendMsg.what = 531;
        sendMsg.arg1 = nTotalNum;
        sendMsg.arg2 = nLoadedNum;
        mHandler.sendMessage(sendMsg);
    }

    public void setDownLoadMsg(boolean visible) {
        if (rl_download != null) {
            rl_download.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public boolean isMbIsJpg() {
        return mbIsJpg;
    }

    /**
     * Which source download, if any, is currently offered for the image on screen.
     */
    private enum LOADSRC_TYPE {
        Load_null, Load_hdimg, Load_singledcm, Load_seriesdcm,
    }

    /**
     * Posts message 527 with arg 1 about every 50 ms while loading, then resets the native
     * progress counter.
     */
    private class UpdatePgView implements Runnable {

        public UpdatePgView() {
        }

        @Override
        public void run() {
            while (mbIsLoading && mAlive) {
                setUpdatePgView(1);
            }
            DcmtkJni.nProgress = 0;
        }
    }

    /**
     * Downloads the whole series' source files into the series directory. Files already present
     * are skipped, Record.inf is updated after each file, and the loop stops on cancel, teardown
     * or a newer series download.
     */
    private class DownLoadSeriesDcmThread implements Runnable {
        public DownLoadSeriesDcmThread() {
        }

        @Override
        public void run() {
            String strTempPath = "";
            int nPos = mImgDcmLoad.strFilePath.lastIndexOf(File.separator);
            if (nPos >= 0 && nPos < mImgDcmLoad.strFilePath.length()) {
                strTempPath = mImgDcmLoad.strFilePath.substring(0, nPos + 1);
            }
            int[] nRets = FileTools.ReadRecordFile(strTempPath + "Record.inf");
            // A complete record means nothing to do; the offer is hidden and the user told it is
            // already downloaded.
            if (nRets != null && nRets.length >= 3 && nRets[0] == nRets[1]) {
                mImgDcmLoad.bIsValid = false;
                mbLoadDcmFileSucc = true;
                setLoadSrcVisible(532, false);
                cancelDownload();
                ToastUtil.showMessage("已下载！");
                return;
            }

            int nTotalNumTemp = mnTotalNum;
            boolean bIsMultiFrameTemp = mbIsMultiFrame;
            ImageDcmLoad imgDcmLoad = new ImageDcmLoad();
            imgDcmLoad.CopyFrom(mImgDcmLoad);
            String strFilePath = strTempPath + imgDcmLoad.nImageNo + ".dcm";

            // A multi-frame series is a single file, so the total becomes 1 and the existing path
            // is used.
            if (bIsMultiFrameTemp) {
                nTotalNumTemp = 1;
                strFilePath = imgDcmLoad.strFilePath;
                if (mJni.IsDicomExist(strFilePath) == 0) {
                    mImgDcmLoad.bIsValid = false;
                    FileTools.WriteRecordFile(strTempPath + "Record.inf", nTotalNumTemp, nTotalNumTemp);
                    mbLoadDcmFileSucc = true;
                    setLoadSrcVisible(532, false);
                    cancelDownload();
                    return;
                }
            } else {
                if (imgDcmLoad.nImageNo > nTotalNumTemp) {
                    mImgDcmLoad.bIsValid = false;
                    cancelDownload();
                    return;
                }
                // Skips files already present from 1.dcm upward; with 10 images and 1 to 4
                // present, downloading starts at 5.
                imgDcmLoad.nImageNo = 1;
                strFilePath = strTempPath + imgDcmLoad.nImageNo + ".dcm";
                while (mJni.IsDicomExist(strFilePath) == 0 && imgDcmLoad.nImageNo <= nTotalNumTemp && mAlive) {
                    setSeriesDcmLoading(nTotalNumTemp, imgDcmLoad.nImageNo);
                    strFilePath = strTempPath + (++imgDcmLoad.nImageNo) + ".dcm";
                }
                if (imgDcmLoad.nImageNo > nTotalNumTemp) {
                    mImgDcmLoad.bIsValid = false;
                    FileTools.WriteRecordFile(strTempPath + "Record.inf", nTotalNumTemp, nTotalNumTemp);
                    mbLoadDcmFileSucc = true;
                    setLoadSrcVisible(532, false);
                    cancelDownload();
                    return;
                }
            }

            long lDownLoadStartTime = System.currentTimeMillis();
            if (mImgDcmLoad.bIsValid && imgDcmLoad.nImageNo <= nTotalNumTemp) {
                mbIsLoadingSeriesDcm = true;
                setSeriesDcmLoading(nTotalNumTemp, (imgDcmLoad.nImageNo > 0 ? imgDcmLoad.nImageNo - 1 : 0));
                // A one-file download shows byte progress through the progress thread instead of
                // counts.
                if (nTotalNumTemp == 1) {
                    updatePgViewThread();
                }
            }
            float[] fNetworkSpeed = new float[]{0};
            while (mImgDcmLoad.bIsValid && imgDcmLoad.nImageNo <= nTotalNumTemp && mAlive) {
                if (!bIsMultiFrameTemp) {
                    strFilePath = strTempPath + imgDcmLoad.nImageNo + ".dcm";
                }
                int nRet = mJni.RequestDicomFile(strFilePath, imgDcmLoad.strStudyID, imgDcmLoad.strSerieUID,
                        imgDcmLoad.nImageNo, imgDcmLoad.nCompressType, imgDcmLoad.nBlockLength,
                        imgDcmLoad.nTransferUnit, fNetworkSpeed);

                // On result 88880 the file is cached; single files then advance past every
                // consecutive file already present, updating the record and progress for each.
                if (nRet == 88880) {
                    CleanImgCache.AddCache(imgDcmLoad.strKey, strFilePath, true, true);
                    if (bIsMultiFrameTemp) {
                        if (mJni.IsDicomExist(strFilePath) == 0) {
                            FileTools.WriteRecordFile(strTempPath + "Record.inf", nTotalNumTemp, imgDcmLoad.nImageNo++);
                            break;
                        }
                    } else {
                        while (mJni.IsDicomExist(strFilePath) == 0 && mAlive) {
                            if (imgDcmLoad.nImageNo == mnCurrentViewImageNo) {
                                setLoadSrcVisible(533, false);
                            }
                            if (lDownLoadStartTime >= mPacsBeanDatas.GetStartDwLdSeriesDcm()) {
                                setSeriesDcmLoading(nTotalNumTemp, imgDcmLoad.nImageNo);
                            }
                            FileTools.WriteRecordFile(strTempPath + "Record.inf", nTotalNumTemp, imgDcmLoad.nImageNo);
                            strFilePath = strTempPath + (++imgDcmLoad.nImageNo) + ".dcm";
                        }
                    }
                }

                // A newer series download started, so this one cancels and exits.
                if (lDownLoadStartTime < mPacsBeanDatas.GetStartDwLdSeriesDcm()) {
                    cancelDownload();
                    return;
                }
            }
            // Passing the total means every file is local.
            if (imgDcmLoad.nImageNo > nTotalNumTemp) {
                mbLoadDcmFileSucc = true;
            }

            mImgDcmLoad.bIsValid = false;
            mbIsLoadingSeriesDcm = false;
            setLoadSrcVisible(532, !mbLoadDcmFileSucc);
            cancelDownload();
        }
    }

    /**
     * Downloads the single source file in mImgDcmLoad. It finishes at once if the file exists or
     * Record.inf is complete; otherwise it repeats the request until result 88880 or more than 15
     * other results.
     */
    private class DownLoadSingleDcmThread implements Runnable {

        @Override
        public void run() {
            float[] fNetworkSpeed = new float[]{0};
            int nHeartBeat = 0;
            FileTools.isFileExists(mImgDcmLoad.strFilePath);
            // Default name used when the path has no separator.
            String strFileName = "xxx.dcm";
            String strRecordPath = "";
            int nPos = mImgDcmLoad.strFilePath.lastIndexOf(File.separator);
            if (nPos >= 0 && nPos < mImgDcmLoad.strFilePath.length()) {
                strFileName = mImgDcmLoad.strFilePath.substring(nPos + 1);
                strRecordPath = mImgDcmLoad.strFilePath.substring(0, nPos + 1);
            }
            File tempFile = new File(strRecordPath + strFileName);
            if (tempFile.exists()) {
                mImgDcmLoad.bIsValid = false;
                mbLoadDcmFileSucc = true;
                cancelDownload();
                ToastUtil.showMessage("已下载！");
                return;
            } else {
                int nLoadedNum = 0;
                int[] nRets = FileTools.ReadRecordFile(strRecordPath + "Record.inf");
                if (nRets != null && nRets.length >= 3) {
                    if (nRets[0] == nRets[1]) {
                        mImgDcmLoad.bIsValid = false;
                        mbLoadDcmFileSucc = true;
                        cancelDownload();
                        ToastUtil.showMessage("已下载！");
                        return;
                    }
                    nLoadedNum = nRets[1];
                }
                boolean bIsTileM = mImgDcmLoad.bIsTileM;
                int nTotalNumTemp = mnTotalNum;
                while (mImgDcmLoad.bIsValid && mAlive) {
                    int nRet = mJni.RequestDicomFile(mImgDcmLoad.strFilePath, mImgDcmLoad.strStudyID, mImgDcmLoad.strSerieUID,
                            mImgDcmLoad.nImageNo, mImgDcmLoad.nCompressType, mImgDcmLoad.nBlockLength, mImgDcmLoad.nTransferUnit, fNetworkSpeed);
                    // Results 0 and 88880 reset the failure count; 88880 also ends the download.
                    if (nRet == 0 || nRet == 88880) {
                        nHeartBeat = 0;
                        if (nRet == 88880) {
                            // Success posts message 534 with arg1 1 and the file name, hides the
                            // offer, raises the loaded count by one and caches the file.
                            Message sendMsg = Message.obtain(mHandler);
                            sendMsg.what = 534;
                            sendMsg.arg1 = 1;
                            sendMsg.obj = strFileName;
                            mHandler.sendMessage(sendMsg);

                            mImgDcmLoad.bIsValid = false;
                            mbLoadDcmFileSucc = true;
                            setLoadSrcVisible(bIsTileM ? 532 : 533, false);
                            FileTools.WriteRecordFile(strRecordPath + "Record.inf", nTotalNumTemp, nLoadedNum + 1);
                            CleanImgCache.AddCache(mImgDcmLoad.strKey, mImgDcmLoad.strFilePath, true, true);
                            break;
                        }
                    } else {
                        nHeartBeat++;
                        // After 16 other results the download stops, posts 534 with arg1 0, and
                        // shows the offer again.
                        if (nHeartBeat > 15) {
                            mImgDcmLoad.bIsValid = false;
                            Message sendMsg = Message.obtain(mHandler);
                            sendMsg.what = 534;
                            sendMsg.arg1 = 0;
                            mHandler.sendMessage(sendMsg);

                            setLoadSrcVisible(bIsTileM ? 532 : 533, true);
                            break;
                        }
                    }
                }
            }
            DcmtkJni.nSrcProgress = 0;
        }
    }
}
