/*
 * Drives a medical image viewer by turning single- and two-finger touches on a DicomView into
 * operate modes. The native DcmtkJni engine combines each mode with the current and last-rendered
 * ImageParam into a 21-float parameter set. That set is queued as a task and run by handlers taken
 * from the fragment. The first-load runnable polls a heartbeat until images exist, reads image
 * info and submits the first operation; the task runnable then reads pixels locally or remotely,
 * queues an update task and sends message 522. Stale tasks are dropped by comparing task times
 * with timestamps kept in PacsBeanDatas, and background loops stop once alive is false.
 */
package com.elviro.annetconsultation.engine;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.elviro.annetconsultation.fragment.HoloMedicalPacsFragment;
import com.elviro.annetconsultation.request.HospitalCache;
import com.elviro.annetconsultation.request.UserSession;
import com.elviro.annetconsultation.request.PdfDownloader;
import com.elviro.annetconsultation.request.ConsultationInfo;
import com.elviro.annetconsultation.jni.DcmtkJni;
import com.elviro.annetconsultation.util.FileUtils;
import com.elviro.annetconsultation.util.FileCache;
import com.elviro.annetconsultation.util.DialogUtil;
import com.elviro.annetconsultation.util2.ToastUtils;
import com.elviro.annetconsultation.util2.JsonParser;
import com.elviro.annetconsultation.util2.AppPaths;
import com.elviro.annetconsultation.util2.LogUtils;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.annetconsultation.view.DicomView;
import com.elviro.hospital.szykyy.R;
import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnDrawListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * State is shared between handler-posted runnables, the threads started here (playback, download,
 * progress) and the touch and click callbacks; the loading flag is written under loadingLock in
 * startLoading, stopLoading and checkLoading.
 */
public class PacsDicomController implements View.OnTouchListener {
	public DicomViewAroundInfo aroundInfo = new DicomViewAroundInfo();
	private PDFView pdfView;
	private View lineTop;
	private View lineBottom;
	private View lineRight;
	private DicomView dicomView;
	/**
	 * Set by initData from the modality: 4 for CT, 1 for everything else; copied into every image
	 * task and used by the native remote reads.
	 */
	private int compressType = 1;
	private final PacsTaskParam pacsTaskParam = new PacsTaskParam();
	private final PacsBeanDatas beanData = new PacsBeanDatas();
	private String studyId = "";
	private String serieUid = "";
	private String serieFileName = "";
	private String imageNoText = "";
	private String modality = "";
	/**
	 * 1 makes the first load poll the series heartbeat, 2 the single-image heartbeat; a series in
	 * mode 1 holding exactly one JPEG is switched to 2 during the first load.
	 */
	private int displayMode = 1;
	private int instanceNo = 1;
	private boolean jpg = false;
	private boolean seriesPlayable = false;
	private boolean playing = false;
	private float quality = 1.0f;
	private int imageWidth = 0;
	private int imageHeight = 0;
	private int viewWidth = 0;
	private int viewHeight = 0;
	private int currentImageNo = 0;
	private int currentIconIndex = 0;
	/**
	 * Derived in the first-load runnable from image info over viewHeight, falling back to 1 when
	 * the result is not positive; passed to GetOperateParam on every submit.
	 */
	private float pixelScale = 0.0f;
	private int imageCount = 0;
	/**
	 * ARGB pixel buffer filled by the native reads and turned into the DicomView bitmap; it is
	 * reallocated only when a task needs more pixels than it holds, so it never shrinks.
	 */
	private int[] imageCache = null;
	private final float[] windowValues = new float[2];//float orgWinWidth, float orgWinCenter
	private final ImageParam currentParam = new ImageParam();//当前参数 显示后更新一次
	private final ImageParam renderedParam = new ImageParam();//显示参数 影像数据改变后更新一次
	private ImageParam pendingParam = new ImageParam(); //当前显示的图像参数，通过消息机制和currentParam同步
	private ImageParam initialParam = null;
	/**
	 * -1 means no gesture is active; the gesture and navigation methods set it before calling
	 * submitOperation, which passes it to GetOperateParam and copies it into the queued task.
	 */
	private int operateMode = -1;
	private boolean playToggle = false;
	private boolean multiFrame = false;
	private boolean singleDcm = false;
	private boolean showInfoLoaded = false;
	private boolean downloaded = false;
	private boolean seriesDownloading = false;
	private boolean doodleDirty = false;
	private boolean doodleMode = false;
	/**
	 * Set when a pinch ends; the touch handlers ignore events for 300 ms afterwards so the finger
	 * still on screen does not start a single-finger operation.
	 */
	private long lastGestureTime = 0L;
	private long lastTouchTime = 0L;
	private final float[] lastTouchPoint = new float[2];
	private long lastTouchPointTime = 0L;
	/**
	 * Together with aroundSentTime, lets the constructor's timer send a hide message once the
	 * around info has been shown for more than a second.
	 */
	private boolean aroundTimerActive = false;
	private long aroundSentTime = 0L;
	private final Timer timer = new Timer();
	/**
	 * While true, onTouch ignores all touches; startLoading and stopLoading flip it under
	 * loadingLock and send messages 523 and 524 so the fragment can follow.
	 */
	public Boolean loading = true;
	private final Object loadingLock = new Object();
	private boolean touchEnabled = true;
	/**
	 * Output of GetOperateParam; submitOperation copies all 21 values into currentParam and into
	 * each queued task, so its length must match the tasks' FuncParam arrays.
	 */
	private final float[] funcParam = new float[21];
	/**
	 * Indexes 0 and 1 hold the first finger, 2 and 3 the second finger; single-finger handlers
	 * store zeros in 2 and 3 so the engine can tell the cases apart.
	 */
	private final float[] touchStartCoords = new float[4];
	private final float[] touchMoveCoords = new float[4];
	private final ImageDcmLoad dcmLoadParam = new ImageDcmLoad();
	public ImageGearbox gearbox = new ImageGearbox();
	private final DcmtkJni dcmtk = new DcmtkJni();
	private Thread playThread = null;
	public boolean hdImageLoaded = false;
	private int currentSeriesIndex = 0;
	private LoadState loadState = LoadState.Load_null;
	private boolean reportEnabled = false;
	/**
	 * Cleared only by release; every polling and download loop checks it so worker threads end
	 * after the controller is released.
	 */
	private Boolean alive = true;
	private boolean needsRefresh = false;
	/**
	 * Counts PDF download retries for error code 8; reset to 0 after a success or the final
	 * failure.
	 */
	int retryCount = 0;
	/**
	 * Runs the first load of a series or an HD reload, posted through postFirstLoad; it always
	 * works on the task at index 0 and removes it with a matching counter decrease before
	 * returning.
	 */
	private final Runnable firstLoadRunnable = new Runnable() {
		@Override
		public void run() {
			DicomFirstLoadTask task = pacsTaskParam.getFirstLoadTask();
			// A task is stale once its time is older than the latest first-load start time set by
			// enqueueFirstLoad; stale, empty or negative-index tasks skip straight to the removal
			// at the end.
			if (task != null && task.nIconIndex >= 0 && task.lTaskTime >= beanData.GetFirstLoadTaskStartTime() && task.nTotalImageNum > 0) {
				if (task.nOperateMode == 0) {
					studyId = pacsDetail.getFEXAMID();
					serieUid = beanData.getSGUIDName(task.nIconIndex);
					serieFileName = beanData.getSerieFile(task.nIconIndex);
					imageNoText = beanData.getImageNo(task.nIconIndex);
					jpg = beanData.isJpg(task.nIconIndex);
					instanceNo = beanData.getInstanceNo(task.nIconIndex);
				}
				// Copied before polling so the heartbeat keeps querying this task's series even if
				// resetState clears the fields from another thread meanwhile.
				String wStudyID = studyId;
				String wSerieUID = serieUid;
				int wInstanceNo = instanceNo;

				// 心跳查询按序列原始的显示模式进行
				int heartbeatMode = beanData.getDisplayMode(task.nIconIndex);
				displayMode = heartbeatMode;
				int retImageCount = beanData.getImageCount(task.nIconIndex);
				// Example: a series in mode 1 whose only image is a JPEG (jpg true, count 1) is
				// handled as a single image in mode 2.
				if (displayMode == 1 && jpg && retImageCount == 1) {
					displayMode = 2;
				}
				// Example: imageNoText "12" in mode 2 gives "12.tmp"; in mode 1, or with empty
				// imageNoText and instanceNo 3, it gives "3.tmp".
				String status = !imageNoText.isEmpty() && displayMode != 1
						? imageNoText + ".tmp" : instanceNo + ".tmp";
				String rootDir = FileUtils.getOrCreateSubDir(UserSession.getUserId(), HospitalCache.getHospitalId(), studyId);
				rootDir = FileUtils.getOrCreateDir(rootDir, serieFileName) + File.separator;
				String filePath = (rootDir + status);

				// Record.inf holds counts written by the download tasks as total then loaded; the
				// series counts as downloaded when both are equal and non-negative, for example 20
				// and 20, but not 20 and 7.
				int[] values = FileUtils.readStoredCounts(rootDir + "Record.inf");
				boolean downloadFlag;
				boolean keepPolling;

				// downloadFlag decides whether the heartbeat loop below must wait for images;
				// keepPolling decides whether a second loop keeps tracking progress after the
				// first image is shown.
				if (displayMode != 1) {
					if (displayMode == 2) {
						boolean[] v = {false};
						// A positive result means the file is present; when v[0] stays false,
						// presence alone decides, and Record.inf is consulted only to choose
						// whether to keep polling.
						boolean exist = dcmtk.IsImageExist(filePath, v) > 0;
						if (!v[0]) {
							downloadFlag = !exist;
							if (!downloadFlag) {
								LogUtils.logMessage("判断是否已下载:" + Arrays.toString(values));
								if (values != null && values.length >= 3) {
									downloaded = values[0] == values[1] && values[0] >= 0;
									keepPolling = !downloaded;
								} else {
									keepPolling = true;
								}
							} else {
								keepPolling = false;
							}
						} else if (values != null && values.length >= 3) {
							LogUtils.logMessage("判断是否已下载:" + Arrays.toString(values));
							downloaded = values[0] == values[1] && values[0] >= 0;
							if (downloaded && exist) {
								downloadFlag = false;
							} else {
								downloadFlag = true;
							}
							keepPolling = false;
						} else {
							keepPolling = false;
							downloadFlag = true;
						}
					} else {
						keepPolling = false;
						downloadFlag = true;
					}
				} else {
					if (values != null && values.length >= 3) {
						LogUtils.logMessage("判断是否已下载:" + Arrays.toString(values));
						downloaded = values[0] == values[1] && values[0] >= 0;
						downloadFlag = !downloaded;
						// When any image is recorded, image info is read from the local 1.dcm
						// rather than the tmp file.
						if (values[1] > 0) {
							filePath = rootDir + "1.dcm";
						}
					} else {
						downloadFlag = true;
					}
					// A finished download takes its load count from Record.inf, so no heartbeat is
					// needed.
					if (!downloadFlag) {
						beanData.SetSerieLoadNum(values[1]);
					}
					keepPolling = false;
				}

				int[] flags = new int[3];
				int failCount = 0;
				int successCount = 0;
				int singleLoaded = -1;
				// Polls every 500 ms; it leaves by break once images are available, or returns
				// early on a stale task or after six failed polls, about three seconds.
				while (downloadFlag && alive) {
					// Removing the task and decreasing the counter together keeps postFirstLoad's
					// count in step with the task list.
					if (task.lTaskTime < beanData.GetFirstLoadTaskStartTime()) {
						pacsTaskParam.decreaseFirstLoadTaskSize();
						boolean removed = pacsTaskParam.removeFirstLoadTask(0);
						LogUtils.logMessage("移除第一个影像加载任务：" + (removed ? "成功" : "失败"));
						return;
					}
					flags[2] = 0;
					flags[1] = 0;
					flags[0] = 0;
					int ret;
					if (heartbeatMode == 1) {
						ret = dcmtk.GetHeartBeat("", "", wStudyID, wSerieUID,
								CommonUtil.getUniqueUserId(), flags, threshold);
						LogUtils.logMessage("集中显示：" + CommonUtil.getErrorMessage(ret) + "\t" + Arrays.toString(flags) + "\t总张数：" + flags[0] + "\t当前加载了多少张：" + flags[1] + "\t加载" +
								(flags[2] == 1 ? "完成" : "未完成"));
					} else if (heartbeatMode == 2) {
						ret = dcmtk.GetSingleImageHeartBeat("", "", wStudyID, wSerieUID, wInstanceNo,
								CommonUtil.getUniqueUserId(), flags, threshold);
						LogUtils.logMessage("集中显示：" + CommonUtil.getErrorMessage(ret) + "\t" + Arrays.toString(flags) + "\t总张数：" + flags[0] + "\t当前加载了多少张：" + flags[1] + "\t加载" +
								(flags[2] == 1 ? "完成" : "未完成"));
						if (ret == 0) {
							singleLoaded = flags[1];
							// The single-image heartbeat is normalised to series form: returned
							// flags 1 and 1 become total 1, loaded 1, complete 1; a loaded value
							// of 0 gives 1, 0, 0.
							flags[2] = flags[0] == 1 && singleLoaded > 0 ? 1 : 0;
							flags[0] = 1;
							flags[1] = singleLoaded > 0 ? 1 : 0;
						}
					} else {
						ret = -1;
					}

					if (ret == 0 && flags[1] > 0) {
						successCount++;
						if (successCount > 30) {
							stopLoading();
							pacsTaskParam.decreaseFirstLoadTaskSize();
							boolean removed = pacsTaskParam.removeFirstLoadTask(0);
							LogUtils.logMessage("移除第一个影像加载任务：" + (removed ? "成功" : "失败"));
							sendLoadError(task.nIconIndex);
							return;
						}
						if (task.lTaskTime < beanData.GetFirstLoadTaskStartTime()) {
							pacsTaskParam.decreaseFirstLoadTaskSize();
							boolean removed = pacsTaskParam.removeFirstLoadTask(0);
							LogUtils.logMessage("移除第一个影像加载任务：" + (removed ? "成功" : "失败"));
							return;
						}
						// Complete is signalled with arg1 and arg2 -1 on message 525 before
						// deciding what to do with the counts.
						if (flags[2] == 1) {
							Message msg = messageHandler.obtainMessage();
							msg.what = 525;
							msg.arg1 = -1;
							msg.arg2 = -1;
							messageHandler.sendMessage(msg);
						}
						if (flags[2] == 1 && flags[1] < 1) {
							stopLoading();
							pacsTaskParam.decreaseFirstLoadTaskSize();
							boolean removed = pacsTaskParam.removeFirstLoadTask(0);
							LogUtils.logMessage("移除第一个影像加载任务：" + (removed ? "成功" : "失败"));
							sendLoadError(task.nIconIndex);
							return;
						}
						// Example: total 40 with 5 loaded keeps polling after display and records
						// 5 as the load count, so paging cannot pass image 5 yet.
						if (flags[1] > 0) {
							if (flags[0] > flags[1]) {
								keepPolling = true;
							}
							beanData.SetSerieLoadNum(flags[1]);
							break;
						}
					} else {
						failCount++;
					}
					if (failCount > 5) {
						stopLoading();
						pacsTaskParam.decreaseFirstLoadTaskSize();
						boolean removed = pacsTaskParam.removeFirstLoadTask(0);
						LogUtils.logMessage("移除第一个影像加载任务：" + (removed ? "成功" : "失败"));
						sendLoadError(task.nIconIndex);
						return;
					}
					try {
						Thread.sleep(500);
					} catch (Exception e) {
						LogUtils.logExceptionMessage(e);
					}
				}

				// A single-image heartbeat that reported a loaded count starts from that number;
				// otherwise image 1.
				currentParam.nImageNo = singleLoaded > 0 ? singleLoaded : 1;
				if (displayMode == 1) {
					imageNoText = "";
				}
				operateMode = task.nOperateMode;
				// Filled by GetRemoteImageInfo: 0 and 1 width and height, 2 and 3 window width and
				// centre, 4 the frame count; 7 and 8 feed pixelScale.
				int[] imgInfo = new int[9];
				if (task.nOperateMode == 0
						&& dcmtk.GetRemoteImageInfo(studyId, serieUid, currentParam.nImageNo, filePath, imgInfo) != 0) {
					stopLoading();
					pacsTaskParam.decreaseFirstLoadTaskSize();
					boolean removed = pacsTaskParam.removeFirstLoadTask(0);
					LogUtils.logMessage("移除第一个影像加载任务：" + (removed ? "成功" : "失败"));
					sendLoadError(task.nIconIndex);
					return;
				}

				// Rechecked after the network call because a newer series may have been selected
				// while it ran.
				if (task.lTaskTime < beanData.GetFirstLoadTaskStartTime()) {
					pacsTaskParam.decreaseFirstLoadTaskSize();
					boolean removed = pacsTaskParam.removeFirstLoadTask(0);
					LogUtils.logMessage("移除第一个影像加载任务：" + (removed ? "成功" : "失败"));
					return;
				}

				if (task.nOperateMode == 0) {
					// More than one frame in a file marks the series as multi-frame, and the frame
					// count becomes both imageCount and the load count.
					if (imgInfo[4] > 1) {
						imageCount = imgInfo[4];
						beanData.SetSerieLoadNum(imageCount);
						multiFrame = true;
					} else {
						multiFrame = false;
					}
					singleDcm = !jpg && !multiFrame && beanData.isDcm(task.nIconIndex) && displayMode == 2;
					imageWidth = imgInfo[0];
					imageHeight = imgInfo[1];
					dcmtk.SetMinRatio(imageWidth, imageHeight);
					windowValues[0] = imgInfo[2];
					windowValues[1] = imgInfo[3];
					currentParam.fWinWidth = imgInfo[2];
					currentParam.fWinCenter = imgInfo[3];
					// Window values of -1 ask processTaskQueue to replace them with the values
					// returned by the read.
					if (displayMode == 1) {
						currentParam.fWinWidth = -1;
						currentParam.fWinCenter = -1;
					}
					// Example: values 0 and 600 at indexes 7 and 8 with viewHeight 1200 give 0.5;
					// equal values give 0, which falls back to 1.
					pixelScale = (imgInfo[8] - imgInfo[7]) / (float) viewHeight;
					if (pixelScale <= 0) {
						pixelScale = 1.0f;
					}

					// renderedParam must match currentParam before the first submit, since
					// GetOperateParam works from both.
					renderedParam.CopyFrom(currentParam);
					if (task.lTaskTime < beanData.GetFirstLoadTaskStartTime()) {
						pacsTaskParam.decreaseFirstLoadTaskSize();
						boolean removed = pacsTaskParam.removeFirstLoadTask(0);
						LogUtils.logMessage("移除第一个影像加载任务：" + (removed ? "成功" : "失败"));
						return;
					}
				}

				// Moves the operate start time forward so image tasks queued before this point
				// fail processTaskQueue's time check.
				beanData.UpdateOperateStartTime(serieUid);

				// Only the image number of the parameters passed to the constructor is restored;
				// zoom and window still come from the fresh image info.
				if (initialParam != null && !initialParam.isEmpty()) {
					currentParam.setnImageNo(initialParam.nImageNo);
				}

				// operateMode was set to the task's mode above, so this submits mode 0 for a new
				// series or 8 for an HD reload.
				submitOperation(false, task.bLocalOperate);

				// Tracks a partly downloaded series for at most 200 rounds of 500 ms, about 100
				// seconds, stopping early when loading completes, after six failures or when the
				// task turns stale.
				if (task.nOperateMode == 0 && keepPolling) {
					int heartbeatFailCount = 0;
					int pollCount = 0;
					while (alive) {
						pollCount++;
						if (pollCount > 200) {
							break;
						}
						if (task.lTaskTime < beanData.GetFirstLoadTaskStartTime()) {
							pacsTaskParam.decreaseFirstLoadTaskSize();
							boolean removed = pacsTaskParam.removeFirstLoadTask(0);
							LogUtils.logMessage("移除第一个影像加载任务：" + (removed ? "成功" : "失败"));
							return;
						}
						flags[2] = 0;
						flags[1] = 0;
						flags[0] = 0;
						int ret;
						if (heartbeatMode == 1) {
							ret = dcmtk.GetHeartBeat("", "",
									wStudyID, wSerieUID, CommonUtil.getUniqueUserId(), flags, threshold);
						} else if (heartbeatMode == 2) {
							ret = dcmtk.GetSingleImageHeartBeat("", "",
									wStudyID, wSerieUID, wInstanceNo, CommonUtil.getUniqueUserId(), flags, threshold);
							if (ret == 0) {
								flags[2] = flags[0] == 1 && flags[1] > 0 ? 1 : 0;
								flags[0] = 1;
								flags[1] = flags[1] > 0 ? 1 : 0;
							}
						} else {
							ret = -1;
						}
						if (ret == 0) {
							beanData.SetSerieLoadNum(flags[1]);
							if (flags[2] == 1) {
								Message msg = messageHandler.obtainMessage();
								msg.what = 525;
								msg.arg1 = -1;
								msg.arg2 = -1;
								messageHandler.sendMessage(msg);
								break;
							}
							// Progress counts go out on 525 only while the total matches
							// imageCount, and never for multi-frame files.
							if (alive && !multiFrame && imageCount == flags[0]) {
								Message msg = messageHandler.obtainMessage();
								msg.what = 525;
								msg.arg1 = flags[0];
								msg.arg2 = flags[1];
								messageHandler.sendMessage(msg);
							}
						} else {
							heartbeatFailCount++;
						}
						if (heartbeatFailCount > 5) {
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
			// Reached for invalid tasks and finished loads alike, so the task list and its counter
			// always shrink together.
			pacsTaskParam.decreaseFirstLoadTaskSize();
			pacsTaskParam.removeFirstLoadTask(0);
		}
	};
	private final Runnable taskRunnable = () -> {
		processTaskQueue();
	};
	private final Runnable playRunnable = () -> {
		loopPlayback();
	};
	private boolean hdDownloadPending = false;
	private final View rootView;
	private final PACSDetailedBean pacsDetail;
	private List<PACSSmallPicBean> smallPicBeans;
	private final int initWidth, initHeight;
	private final RelativeLayout loadingLayout;
	private final HoloMedicalPacsFragment pacsFragment;
	private HoloMedicalPacsFragment.EngineMessageHandler messageHandler;
	private TextView sizeText;
	private TextView srcProgressText;
	/**
	 * Passed unchanged to both heartbeat calls.
	 */
	private final double threshold;

	/**
	 * The handler is given this engine before anything can send it a message; bindViews copies the
	 * initial size into viewWidth and viewHeight, which the guide lines and touch zones rely on.
	 */
	public PacsDicomController(View rootView
			, List<PACSSmallPicBean> smallPicBeans
			, PACSDetailedBean pacsDetail
			, int initWidth, int initHeight
			, RelativeLayout loadingLayout
			, View lineAI
			, HoloMedicalPacsFragment fragment
			, boolean reportEnabled
			, HoloMedicalPacsFragment.EngineMessageHandler handler
			, ImageParam param
			, double threshold
	) {
		this.reportEnabled = reportEnabled;
		this.rootView = rootView;
		this.pacsDetail = pacsDetail;
		this.smallPicBeans = smallPicBeans;
		this.initWidth = initWidth;
		this.initHeight = initHeight;
		this.loadingLayout = loadingLayout;
		this.pacsFragment = fragment;
		this.messageHandler = handler;
		this.initialParam = param;
		this.threshold = threshold;
		handler.setEngine(this);
		bindViews();
		initData();
		// 定时发送环绕信息
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				if (aroundTimerActive && System.currentTimeMillis() - aroundSentTime > 1000L) {
					sendViewAroundMessage(false);
				}
			}
		}, 1000L, 1000L);
	}

	/**
	 * Static, so setAiFlags on one controller changes AI navigation for every instance.
	 */
	private static Boolean aiEnabled = false;
	private static Boolean aiBySlice = false;
	/**
	 * Keyed by image number; updateAiOverlay looks nodes up with the current image number.
	 */
	private LinkedHashMap<Integer, Node> sliceNodes;
	private DicomViewAroundParam aroundParam;
	private ProgressBar progressBar;
	private TextView progressText;
	private Button lastButton, nextButton, playButton, netRefreshButton;
	private TextView netPromptText, aiResultText;

	/**
	 * Wraps backwards through sorted mark numbers: for marks 3, 7, 12, current 7 gives 3, current
	 * 3 or 2 wraps to 12, and current 20 gives 12; no marks give -1.
	 */
	private int findPrevMarkNo(int currentNo) {
		List<Integer> seriesDcmNos = getMarkDcmNos();
		if (seriesDcmNos == null || seriesDcmNos.size() < 1) {
			return -1;
		}
		Integer first = seriesDcmNos.get(0);
		Integer last = seriesDcmNos.get(seriesDcmNos.size() - 1);
		if (currentNo <= first) {
			return last;
		}
		if (currentNo > last) {
			return last;
		}
		for (int i = seriesDcmNos.size() - 1; i >= 0; i--) {
			if (currentNo > seriesDcmNos.get(i)) {
				return seriesDcmNos.get(i);
			}
		}
		return -1;
	}

	/**
	 * Same wrapping rule as findPrevMarkNo, applied to the slice indexes of the nodes after
	 * sorting; no nodes give -1.
	 */
	private int findPrevSliceIndex(int currentNo) {
		if (sliceNodes == null || sliceNodes.size() < 1) {
			return -1;
		}
		List<Node> nodes = new ArrayList<>();
		for (Map.Entry<Integer, Node> entry : sliceNodes.entrySet()) {
			nodes.add(entry.getValue());
		}
		CommonUtil.sortNodesBySliceIndex(nodes);
		Node first = nodes.get(0);
		Node last = nodes.get(nodes.size() - 1);
		if (currentNo <= first.getSliceIndex()) {
			return last.getSliceIndex();
		}
		if (currentNo > last.getSliceIndex()) {
			return last.getSliceIndex();
		}
		for (int i = nodes.size() - 1; i >= 0; i--) {
			if (currentNo > nodes.get(i).getSliceIndex()) {
				return nodes.get(i).getSliceIndex();
			}
		}
		return -1;
	}

	/**
	 * Returns an empty list when there are no series beans; otherwise the shapes of the current
	 * series whose image number matches.
	 */
	private ArrayList<PACSSmallPicBean.ShapeDesc> getShapeDescsForImage(int imageNo) {
		ArrayList<PACSSmallPicBean.ShapeDesc> result = new ArrayList<>();
		if (smallPicBeans == null) {
			return result;
		}
		for (PACSSmallPicBean.ShapeDesc desc : smallPicBeans.get(currentSeriesIndex).getShapeDescs()) {
			if (desc.getImageNo() == imageNo) {
				result.add(desc);
			}
		}
		return result;
	}

	/**
	 * A missing file is silently ignored; a load error is shown as a toast and logged.
	 */
	private void showPdf(String path){
		File file=new File(path);
		if(file.exists()) {
			try {
				pdfView.fromFile(file).defaultPage(1)
						.enableSwipe(true)
						.onPageChange(new OnPageChangeListener() {
							@Override
							public void onPageChanged(int page, int pageCount) {
								LogUtils.logMessage(page + "");
							}
						})
						.onDraw(new OnDrawListener() {
							@Override
							public void onLayerDrawn(Canvas canvas, float pageWidth, float pageHeight, int displayedPage) {
								LogUtils.logMessage(pageWidth + "");
							}
						})
						.load();
			} catch (Exception e) {
				ToastUtils.show("PDF文件加载失败"+e.getMessage());
				LogUtils.logExceptionMessage(e);
			}
		}
	}

	/**
	 * The handlers copied from the fragment must exist before postTask or postFirstLoad run, since
	 * both post directly to them.
	 */
	private void initData() {
		if (pacsDetail != null) {
			modality = pacsDetail.getFEXAM_MODALITY();
		}
		compressType = getCompressType(modality);
		LogUtils.logMessage("检查类型：" + modality + "\t压缩类型：" + compressType);
		beanData.mSmallPicBeans = smallPicBeans;

		if (loadingLayout != null) {
			sizeText = loadingLayout.findViewById(R.id.tv_dicom_size);
			srcProgressText = loadingLayout.findViewById(R.id.tv_loadsrc_progress);
			loadingLayout.findViewById(R.id.iv_close).setOnClickListener(this::onCloseClick);
			loadingLayout.findViewById(R.id.tv_cancel_download).setOnClickListener(this::onCancelClick);
		}

		pacsTaskParam.mTaskProHandler = pacsFragment.backgroundHandler;
		pacsTaskParam.mFirstLoadTaskProHandler = pacsFragment.firstLoadHandler;
	}

	public void setLinesVisible(boolean visible) {
		lineTop.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
		lineBottom.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
		lineRight.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
	}

	public boolean getJpg() {
		return jpg;
	}

	public void setAiFlags(boolean enabled, boolean bySlice) {
		aiEnabled = enabled;
		aiBySlice = bySlice;
	}

	/**
	 * Applies the first queued update task: type 1 only moves or zooms the existing bitmap, type 2
	 * builds a new bitmap from imageCache and sets all rectangles; either way the overlays are
	 * refreshed for currentImageNo at the end.
	 */
	public void applyUpdateTask() {
		ImageUpdateTask task = pacsTaskParam.getFirstUpdateTask();
		if ((task.nType == 1 || task.nType == 2) && beanData.IsUpdateViewStart(task.lTaskTime,
				task.strSerieUID, task.nUpadateSeDpMode)) {
			ImageParam imgParam = new ImageParam();
			imgParam.SetParam(task.FuncParam);
			imgParam.nOperateMode = task.nOperateMode;

			if (task.nType == 1) {
				// A zoom rate of exactly 1 is a pan, so only the offsets are applied.
				if (imgParam.fZoomRate == 1.0f) {
					dicomView.translate(imgParam.fOffsetX, imgParam.fOffsetY);
				} else {
					PointF pointf = new PointF();
					pointf.x = imgParam.fZoomViewCenterX;
					pointf.y = imgParam.fZoomViewCenterY;
					int res = dicomView.zoom(imgParam.fZoomRate, pointf);
					// After a successful zoom the view's rectangles are copied into both parameter
					// sets so the next GetOperateParam starts from the zoomed view.
					if (res >= 1) {
						currentParam.fSrcStartX = dicomView.zoomSrcRect.left;
						currentParam.fSrcStartY = dicomView.zoomSrcRect.top;
						currentParam.fSrcWidth = dicomView.zoomSrcRect.width();
						currentParam.fSrcHeight = dicomView.zoomSrcRect.height();
						currentParam.fDestStartX = dicomView.zoomDestRect.left;
						currentParam.fDestStartY = dicomView.zoomDestRect.top;
						currentParam.fDestWidth = dicomView.zoomDestRect.width();
						currentParam.fDestHeight = dicomView.zoomDestRect.height();
						renderedParam.CopyFrom(currentParam);
					}
				}
			} else {
				// The cache size must be set and the old bitmap reset before updateBitmap builds
				// the new one from imageCache.
				dicomView.cacheWidth = imgParam.nCacheWidth;
				dicomView.cacheHeight = imgParam.nCacheHeight;
				dicomView.resetBitmap();
				updateBitmap(imgParam);
				dicomView.bitmapRect.set(0, 0, imgParam.nCacheWidth, imgParam.nCacheHeight);
				dicomView.srcRect.set(imgParam.fSrcStartX, imgParam.fSrcStartY,
						imgParam.fSrcStartX + imgParam.fSrcWidth, imgParam.fSrcStartY + imgParam.fSrcHeight);
				dicomView.destRect.set(imgParam.fDestStartX, imgParam.fDestStartY,
						imgParam.fDestStartX + imgParam.fDestWidth, imgParam.fDestStartY + imgParam.fDestHeight);
				dicomView.displayRect.set(dicomView.destRect);
			}

			// Example: image 5 of 40 shows "5 / 40"; a one-image series always shows "1 / 1".
			if (imageCount == 1) {
				aroundInfo.setCurrentPlay("1 / 1");
			} else {
				aroundInfo.setCurrentPlay(imgParam.nImageNo + " / " + imageCount);
			}
			currentImageNo = imgParam.nImageNo;
			aroundInfo.showDicomWinWidth_WinCenterValue("WW : " + (int) imgParam.fWinWidth,
					" WL : " + (int) imgParam.fWinCenter);

			if (beanData.IsUpdateViewStart(task.lTaskTime, task.strSerieUID, task.nUpadateSeDpMode)) {
				dicomView.setRemoteOperate(!task.bLocalOperat);
				// Zoom is the ratio of the dest and src diagonals: dest 1000 by 800 and src 500 by
				// 400 give 200.0%, rounded to two decimals.
				double dis1 = Math.sqrt(dicomView.destRect.width() * dicomView.destRect.width() + dicomView.destRect.height() * dicomView.destRect.height());
				double dis2 = Math.sqrt(dicomView.srcRect.width() * dicomView.srcRect.width() + dicomView.srcRect.height() * dicomView.srcRect.height());
				double rate = dis1 / dis2 * 100;
				double tmp = Math.floor(rate * 100 + 0.5) / 100;
				String str = tmp + "%";
				aroundInfo.setZoomRate(str);
				dicomView.invalidate();
			}
		}
		refreshImageAt(currentImageNo);
	}

	/**
	 * An out-of-range index or missing list does nothing; otherwise all state is reset before the
	 * new index is taken, and a series with no images shows only the PDF check and no first load.
	 */
	public void selectSeries(int imageIndex) {
		if (imageIndex < 0 || smallPicBeans == null || smallPicBeans.size() <= imageIndex) {
			return;
		}
		resetState();
		currentSeriesIndex = imageIndex;
		if (aiEnabled) {
			AiMarkHelper.getInstance().loadSeriesMarks(currentSeriesIndex, smallPicBeans);
		}
		dicomView.setViewSize(viewWidth, viewHeight);
		serieUid = smallPicBeans.get(imageIndex).getSGUIDName();
		imageCount = beanData.mSmallPicBeans.get(imageIndex).getImageCount();
		boolean isPdf = Boolean.valueOf(beanData.mSmallPicBeans.get(imageIndex).isPdf());
		if (isPdf) {
			pdfView.setVisibility(View.VISIBLE);
			showSeriesPdf(imageIndex);
		} else {
			pdfView.setVisibility(View.GONE);
		}
		if (imageCount > 0) {
			seriesPlayable = beanData.mSmallPicBeans.get(imageIndex).isPlay();
			playButton.setVisibility(seriesPlayable ? View.VISIBLE : View.GONE);
			playButton.setOnClickListener(this::onPlayClick);
			// Next and previous appear only for a non-playable series with more than one image;
			// INVISIBLE keeps their layout space.
			nextButton.setVisibility(!seriesPlayable && imageCount > 1 ? View.VISIBLE : View.INVISIBLE);
			lastButton.setVisibility(!seriesPlayable && imageCount > 1 ? View.VISIBLE : View.INVISIBLE);
			nextButton.setOnClickListener(this::onNextClick);
			lastButton.setOnClickListener(this::onPrevClick);
			updateNavButtons(aiEnabled);
			enqueueFirstLoad(0, imageIndex, true);
		}
	}

	/**
	 * Called by selectSeries and release; cancelDcmLoad here also sends message 529, and zeroing
	 * the coordinate arrays stops the duplicate filters from matching old touches.
	 */
	private void resetState() {
		playToggle = false;
		loading = true;
		multiFrame = false;
		playing = false;
		doodleMode = false;
		touchEnabled = true;
		downloaded = false;
		currentImageNo = 0;
		imageCount = 0;
		beanData.SetSerieLoadNum(0);
		loadState = LoadState.Load_null;
		cancelDcmLoad();

		imageWidth = 0;
		imageHeight = 0;
		renderedParam.InitParam();
		currentParam.InitParam();
		studyId = "";
		serieUid = "";
		serieFileName = "";
		imageNoText = "";
		jpg = false;
		instanceNo = 1;
		displayMode = 1;
		quality = 1.0f;
		singleDcm = false;
		showInfoLoaded = false;
		dcmLoadParam.InitParam();
		seriesDownloading = false;
		aroundTimerActive = false;
		aroundSentTime = 0;

		for (int i = 0; i < funcParam.length; i++) {
			funcParam[i] = 0;
		}
		for (int i = 0; i < touchStartCoords.length; i++) {
			touchStartCoords[i] = 0;
		}
		for (int i = 0; i < touchMoveCoords.length; i++) {
			touchMoveCoords[i] = 0;
		}

	}

	@SuppressLint("ClickableViewAccessibility")
	private void bindViews() {
		viewWidth = initWidth;
		viewHeight = initHeight;
		aroundInfo.initView(rootView);
		dicomView = rootView.findViewById(R.id.dicomview_pacs);
		dicomView.setOnTouchListener(this);
		pdfView = rootView.findViewById(R.id.pdfview_pacs);
		lineTop = rootView.findViewById(R.id.v_dicomview_line_top);
		lineBottom = rootView.findViewById(R.id.v_dicomview_line_bottom);
		lineRight = rootView.findViewById(R.id.v_dicomview_line_right);
		progressBar = rootView.findViewById(R.id.pacs_dicomview_pb);
		progressText = rootView.findViewById(R.id.tv_dicomload_progress);
		netRefreshButton = rootView.findViewById(R.id.btn_dicomview_net_refresh);
		netPromptText = rootView.findViewById(R.id.tv_dicomview_net_prompt);
		lastButton = rootView.findViewById(R.id.btn_dicomview_last);
		nextButton = rootView.findViewById(R.id.btn_dicomview_next);
		aiResultText = rootView.findViewById(R.id.tv_ai_result);
		playButton = rootView.findViewById(R.id.btn_dicomview_play);
		setLinesLayout();
	}

	private void refreshImageAt(int imageNo) {
		dicomView.setCurrentImageNo(imageNo);
		updateShapeOverlay(imageNo);
		updateAiOverlay(imageNo);
	}

	/**
	 * Hides the error prompt, re-enables touch, then reloads the series from scratch.
	 */
	private void onRefreshClick(int imageIndex, View view) {
		netRefreshButton.setVisibility(View.GONE);
		netPromptText.setVisibility(View.GONE);
		touchEnabled = true;
		startLoading();
		selectSeries(imageIndex);
	}

	private void onPlayClick(View view) {
		togglePlay();
	}

	private void onNextClick(View view) {
		goNextAi();
	}

	private void onPrevClick(View view) {
		goPrevAi();
	}

	private void onCloseClick(View view) {
		setLoadingVisible(false);
	}

	/**
	 * bSendMsg is set before the load is invalidated so the cancellation is flagged on the load
	 * parameters.
	 */
	private void onCancelClick(View view) {
		dcmLoadParam.bSendMsg = true;
		cancelDcmLoad();
	}

	/**
	 * Example: points (0, 0) and (60, 50) are about 78 px apart, so within the 80 px range.
	 */
	private boolean isWithinTapRange(float[] start, float[] end) {
		float dx = start[0] - end[0];
		float dy = start[1] - end[1];
		double distance = Math.sqrt(Math.abs(dx * dx + dy * dy));
		return distance <= 80.0;
	}

	private void updateNavButtons(boolean aiMode) {
		nextButton.setBackgroundResource(aiMode ? R.drawable.ai_pacs_next_dicom : R.drawable.pacs_next_dicom);
		lastButton.setBackgroundResource(aiMode ? R.drawable.ai_pacs_last_dicom : R.drawable.pacs_last_dicom);
	}

	/**
	 * Collects the image numbers named by all marks of the current series, removing duplicates
	 * through a set, then returns them sorted ascending; no series beans or a null bean give null.
	 */
	private List<Integer> getMarkDcmNos() {
		if (smallPicBeans == null || smallPicBeans.size() < 1) {
			return null;
		}
		PACSSmallPicBean picBean = smallPicBeans.get(currentSeriesIndex);
		if (picBean == null) {
			return null;
		}
		ArrayList<PACSSmallPicBean.MarkList> marks = picBean.getMarkList();
		Set<String> dcmNoSet = new HashSet<>();
		for (PACSSmallPicBean.MarkList mark : marks) {
			dcmNoSet.addAll(mark.getDcmNoList());
		}
		List<Integer> dcmNos = new ArrayList<>();
		for (String value : dcmNoSet) {
			dcmNos.add(CommonUtil.parseRoundedInt(value));
		}
		CommonUtil.sortIntegers(dcmNos);
		return dcmNos;
	}


	/**
	 * With AI on it jumps to the previous mark or slice; otherwise it submits mode 6 from the
	 * current parameters.
	 */
	private void goPrevAi() {
		if (aiEnabled) {
			if (aiBySlice) {
				int target = findPrevSliceIndex(currentParam.nImageNo);
				jumpToImage(target);
			} else {
				int target = findPrevMarkNo(currentParam.nImageNo);
				jumpToAiMark(target);
			}
		} else {
			operateMode = 6;
			renderedParam.CopyFrom(currentParam);
			submitOperation(true, true);
		}
	}

	/**
	 * With AI on it jumps to the next mark or slice; otherwise it submits mode 5 from the current
	 * parameters.
	 */
	private void goNextAi() {
		int target;
		if (aiEnabled) {
			if (aiBySlice) {
				int current = currentParam.nImageNo;
				target = findNextSliceIndex(current);
				jumpToImage(target);
			} else {
				target = findNextMarkNo(currentParam.nImageNo);
				jumpToAiMark(target);
			}
		} else {
			operateMode = 5;
			renderedParam.CopyFrom(currentParam);
			submitOperation(true, true);
		}
	}

	/**
	 * Mode 7 sets the image number directly and is submitted at full quality, since
	 * submitOperation only lowers quality for modes 1, 3 and playing 5.
	 */
	private void jumpToImage(int imageNo) {
		operateMode = 7;
		LogUtils.logMessage("当前序列：" + currentParam.nImageNo + "\t跳转序列：" + imageNo);
		currentParam.nImageNo = imageNo;
		renderedParam.CopyFrom(currentParam);
		submitOperation(true, true);
		updateAiOverlay(imageNo);
	}

	/**
	 * Only used in slice mode; an empty map clears marks, a missing node also hides the result
	 * text.
	 */
	private void updateAiOverlay(int imageNo) {
		if (!aiBySlice) {
			return;
		}
		if (sliceNodes == null || sliceNodes.size() < 1) {
			dicomView.clearMarks();
			return;
		}
		Node node = sliceNodes.get(imageNo);
		if (node == null) {
			dicomView.clearMarks();
			aiResultText.setVisibility(View.GONE);
			return;
		}
		aiResultText.setVisibility(View.VISIBLE);
		aiResultText.setText(CommonUtil.getStringRes(R.string.ai_high_risk));
		dicomView.showNode(node);
	}

	/**
	 * -1 means the series has no marks, shown as a toast instead of a jump.
	 */
	private void jumpToAiMark(int dcmNo) {
		if (dcmNo != -1) {
			operateMode = 7;
			LogUtils.logMessage("当前序列：" + currentParam.nImageNo + "\t跳转序列：" + dcmNo);
			currentParam.nImageNo = dcmNo;
			renderedParam.CopyFrom(currentParam);
			submitOperation(true, true);
			updateShapeOverlay(dcmNo);
		} else {
			ToastUtils.show("该序列无更多AI标注");
		}
	}

	/**
	 * Only in AI mode; the result text appears for categories 2 and 3 and is hidden otherwise,
	 * while shapes are drawn whenever the image has any.
	 */
	private void updateShapeOverlay(int dcmNo) {
		if (!aiEnabled) {
			return;
		}
		ArrayList<PACSSmallPicBean.ShapeDesc> shapes = getShapeDescsForImage(dcmNo);
		if (shapes == null || shapes.size() < 1) {
			dicomView.clearMarks();
			aiResultText.setVisibility(View.GONE);
			return;
		}
		aiResultText.setVisibility(View.VISIBLE);
		int category = smallPicBeans.get(currentSeriesIndex).getAiResult();
		if (category == 2) {
			aiResultText.setText(CommonUtil.getStringRes(R.string.ai_natural));
		} else if (category == 3) {
			aiResultText.setText(CommonUtil.getStringRes(R.string.ai_high_risk));
		} else {
			aiResultText.setVisibility(View.GONE);
		}
		dicomView.showShapes(shapes);
	}

	/**
	 * Wraps forwards: for marks 3, 7, 12, current 7 gives 12, current 12 or 15 wraps to 3, and
	 * current 1 gives 3.
	 */
	private int findNextMarkNo(int currentNo) {
		List<Integer> seriesDcmNos = getMarkDcmNos();
		if (seriesDcmNos == null || seriesDcmNos.size() < 1) {
			return -1;
		}
		Integer first = seriesDcmNos.get(0);
		Integer last = seriesDcmNos.get(seriesDcmNos.size() - 1);
		if (currentNo < first) {
			return first;
		}
		if (currentNo >= last) {
			return first;
		}
		for (Integer no : seriesDcmNos) {
			if (currentNo < no) {
				return no;
			}
		}
		return -1;
	}


	/**
	 * Same wrapping rule as findNextMarkNo, applied to sorted slice indexes.
	 */
	private int findNextSliceIndex(int currentNo) {
		if (sliceNodes == null || sliceNodes.size() < 1) {
			return -1;
		}
		List<Node> nodes = new ArrayList<>();
		for (Map.Entry<Integer, Node> entry : sliceNodes.entrySet()) {
			nodes.add(entry.getValue());
		}
		CommonUtil.sortNodesBySliceIndex(nodes);
		Node first = nodes.get(0);
		Node last = nodes.get(nodes.size() - 1);
		if (currentNo < first.getSliceIndex()) {
			return first.getSliceIndex();
		}
		if (currentNo >= last.getSliceIndex()) {
			return first.getSliceIndex();
		}
		for (Node node : nodes) {
			if (currentNo < node.getSliceIndex()) {
				return node.getSliceIndex();
			}
		}
		return -1;
	}

	private void startProgressPoll() {
		new Thread(this::pollLoadProgress).start();
	}

	/**
	 * Sends a progress tick every 50 ms while a source download is valid, then zeroes the shared
	 * static source progress.
	 */
	private void pollLoadProgress() {
		while (dcmLoadParam.bIsValid && alive) {
			sleepAndSendProgress(0);
		}
		DcmtkJni.nSrcProgress = 0;
	}

	/**
	 * Starts a source download only when no image is loading and no source load is already valid.
	 */
	private void beginDownload() {
		if (!loading) {
			setLoadingVisible(true);
			if (!dcmLoadParam.bIsValid) {
				dcmLoadParam.bIsValid = true;
				new Thread(new FirstFileDownloadTask()).start();
				startProgressPoll();
			}
		}
	}

	/**
	 * Reports the visible region to the screen-task channel: action 7 sends a 19-field view state,
	 * action 107 appends doodle coordinates; nothing is sent when reporting is off or
	 * GetRelativeData fails.
	 */
	private void reportScreenAction(int source, int actionType, int operateMode) {
		if (!reportEnabled) {
			return;
		}
		String serialNo = ConsultationInfo.getSerialNo();
		String examId = pacsDetail.getFEXAMID();
		String fileName = beanData.getSGUIDName(currentIconIndex);
		String instanceId = beanData.getInstanceNo(currentIconIndex) + "";
		float viewRatio = viewWidth * 1.0f / viewHeight;
		float[] bounds = new float[11];
		bounds[0] = pendingParam.fSrcStartX;
		bounds[1] = pendingParam.fSrcStartY;
		bounds[2] = pendingParam.fSrcWidth;
		bounds[3] = pendingParam.fSrcHeight;
		bounds[4] = pendingParam.nCacheWidth;
		bounds[5] = pendingParam.nCacheHeight;
		bounds[6] = pendingParam.fDestStartX;
		bounds[7] = pendingParam.fDestStartY;
		bounds[8] = pendingParam.fDestWidth;
		bounds[9] = pendingParam.fDestHeight;
		bounds[10] = viewRatio;
		String imageNo = pendingParam.nImageNo + "";
		// In single-image mode the instance number is sent, matching what handleScreenTask
		// compares on the receiving side.
		if (displayMode == 2 && !multiFrame) {
			imageNo = instanceId;
		}
		if (viewRatio > 0 && dcmtk.GetRelativeData(studyId, serieUid, operateMode,
				viewWidth, viewHeight, imageWidth, imageHeight, true, bounds)) {
			// Mode 7 is reported as mode 1.
			int mode = operateMode == 7 ? 1 : operateMode;
			String[] slice;
			if (actionType == 7) {
				slice = new String[]{serialNo, examId, fileName, instanceId, imageNo, mode + "",
						pendingParam.fWinWidth + "", pendingParam.fWinCenter + "",
						bounds[0] + "", bounds[1] + "", bounds[2] + "", bounds[3] + "", bounds[4] + "",
						bounds[5] + "", bounds[6] + "", bounds[7] + "", bounds[8] + "", bounds[9] + "",
						bounds[10] + ""};
			} else {
				if (actionType != 107) {
					return;
				}
				List<PointF> points = dicomView.doodlePoints;
				if (points != null) {
					int pointCount = points.size();
					if (pointCount > 0) {
						float[] destRect = new float[4];
						destRect[0] = dicomView.destRect.left;
						destRect[1] = dicomView.destRect.top;
						destRect[2] = dicomView.destRect.right;
						destRect[3] = dicomView.destRect.bottom;
						float[] srcRect = new float[4];
						srcRect[0] = dicomView.srcRect.left;
						srcRect[1] = dicomView.srcRect.top;
						srcRect[2] = dicomView.srcRect.right;
						srcRect[3] = dicomView.srcRect.bottom;
						int coordCount = pointCount * 2;
						float[] coords = new float[coordCount];
						for (int i = 0; i < pointCount; i++) {
							PointF pt = dicomView.doodlePoints.get(i);
							coords[i * 2] = pt.x;
							coords[i * 2 + 1] = pt.y;
						}
						if (dcmtk.GetDoodlePosition(viewWidth, viewHeight,
								destRect, srcRect, true, coords)) {
							// 19 fixed fields, the same layout as action 7, followed by the
							// converted coordinates.
							slice = new String[coordCount + 19];
							slice[0] = serialNo;
							slice[1] = examId;
							slice[2] = fileName;
							slice[3] = instanceId;
							slice[4] = imageNo;
							slice[5] = mode + "";
							slice[6] = pendingParam.fWinWidth + "";
							slice[7] = pendingParam.fWinCenter + "";
							slice[8] = bounds[0] + "";
							slice[9] = bounds[1] + "";
							slice[10] = bounds[2] + "";
							slice[11] = bounds[3] + "";
							slice[12] = bounds[4] + "";
							slice[13] = bounds[5] + "";
							slice[14] = bounds[6] + "";
							slice[15] = bounds[7] + "";
							slice[16] = bounds[8] + "";
							slice[17] = bounds[9] + "";
							slice[18] = bounds[10] + "";

							int i = 0;
							int j = 19;
							while (i < coordCount) {
								// Coordinates are rounded to two decimals: 12.3456 becomes
								// floor(1234.56 + 0.5) / 100 = 12.35.
								double scaled = coords[i] * 100.0f;
								slice[j] = Math.floor(scaled + 0.5) / 100.0 + "";
								i++;
								j++;
							}
						} else {
							slice = null;
						}
					} else {
						slice = null;
					}
					// Points are cleared whenever a point list exists, even if conversion failed.
					dicomView.doodlePoints.clear();
				} else {
					slice = null;
				}
			}
			if (slice != null) {
				sendScreenTask(
						new ScreenTask(1, source, slice, 2006, actionType));
			}
		}
	}

	/**
	 * The PDF is cached by study id; on a failure containing error code 8 the download is retried,
	 * up to five times, before a toast reports the error.
	 */
	private void loadPdfForSeries(int imageIndex) {
		PACSSmallPicBean picBean = smallPicBeans.get(imageIndex);
		String filePath = AppPaths.PDF_DIR+"/"+picBean.getStudyID()+".pdf";
		File file=new File(filePath);
		if(file.exists()){
			LogUtils.debug("pdf存在，不用重新下载。");
			showPdf(filePath);
		}else {
			LogUtils.debug("pdf不存在，下载中...");
			PdfDownloader loader = new PdfDownloader();
			loader.downloadPdf(picBean, new ResponseCallBack() {
				@Override
				public void successCallBack(Object object) {
					retryCount=0;
					DialogUtil.dismissAll();
					showPdf(filePath);
				}

				@Override
				public void failCallBack(String error) {
					LogUtils.logMessage("加载影像PDF失败"+error);
					if (error.contains("errorCode：8") && retryCount<5){
						retryCount++;
						loadPdfForSeries(imageIndex);
						return;
					}
					retryCount=0;
					DialogUtil.dismissAll();
					LogUtils.logMessage("加载PDF失败");
					ToastUtils.show("下载PDF失败:"+error);
				}
			});
		}
	}

	private void showSeriesPdf(int imageIndex) {
		loadPdfForSeries(imageIndex);
	}

	/**
	 * Clears loading under the lock and, while alive, tells the fragment with message 524.
	 */
	private void stopLoading() {
		synchronized (loadingLock) {
			loading = false;
		}
		if (alive) {
			Message msg = Message.obtain(messageHandler);
			msg.what = 524;
			messageHandler.sendMessage(msg);
		}
	}

	/**
	 * Draws the guide lines on the touch-zone borders used by onTouchDown: with viewHeight 1200
	 * the top line sits at 200, the bottom line at 900, and the right line starts at 200 with a
	 * 300 bottom margin, ending at 900.
	 */
	private void setLinesLayout() {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 2);
		params.setMargins(0, viewHeight / 6, 0, 0);
		lineTop.setLayoutParams(params);
		RelativeLayout.LayoutParams paramsleft = new RelativeLayout.LayoutParams(2,
				ViewGroup.LayoutParams.MATCH_PARENT);
		paramsleft.setMargins(viewWidth * 4 / 5, viewHeight / 6, 0, viewHeight * 2 / 6 - viewHeight / 12);
		lineRight.setLayoutParams(paramsleft);
		RelativeLayout.LayoutParams paramsright = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 2);
		paramsright.setMargins(0, viewHeight * 4 / 6 + viewHeight / 12, 0, 0);
		lineBottom.setLayoutParams(paramsright);
	}

	/**
	 * Keeps at most two first-load runs counted: a third request removes the pending callback and
	 * the task at index 1, then reposts without raising the count.
	 */
	private void postFirstLoad(boolean queued) {
		if (pacsTaskParam.getFirstLoadTaskSize() == 0) {
			pacsTaskParam.increaseFirstLoadTaskSize();
			pacsTaskParam.mFirstLoadTaskProHandler.post(firstLoadRunnable);
		} else if (pacsTaskParam.getFirstLoadTaskSize() == 1) {
			pacsTaskParam.increaseFirstLoadTaskSize();
			pacsTaskParam.mFirstLoadTaskProHandler.post(firstLoadRunnable);
		} else {
			pacsTaskParam.mFirstLoadTaskProHandler.removeCallbacks(firstLoadRunnable);
			boolean removed = pacsTaskParam.removeFirstLoadTask(1);
			LogUtils.logMessage("移除第一个影像加载任务：" + (removed ? "成功" : "失败"));
			pacsTaskParam.mFirstLoadTaskProHandler.post(firstLoadRunnable);
		}
	}

	/**
	 * Loads the pixels for the first queued image task, locally or remotely, then queues an update
	 * task for display and decides which source download may follow.
	 */
	private void processTaskQueue() {
		ImageTaskParam task = pacsTaskParam.getFirstTaskParam();

		if (task.bIsValid && task.lTaskTime >= beanData.GetOperateStartTime()
				&& task.lTaskTime >= beanData.GetFirstLoadTaskStartTime()) {
			int operateMode = task.nOperateMode;
			// Effectively modes 0, 6, 7, 8, 9, and 5 when not playing, start the loading state.
			if ((operateMode == 0 || operateMode == 1 || operateMode == 7 || operateMode == 8 ||
					operateMode == 9 || operateMode == 5 && !playing || operateMode == 6) && operateMode != 1) {
				startLoading();
			}

			int[] loadResult = {0};
			String fileName;
			String fileNameDcm;
			// Example: with no tile number, FuncParam[0] of 7 gives 7.tmp and 7.dcm.
			if (task.strTileImgNo.isEmpty()) {
				fileName = (int) task.FuncParam[0] + ".tmp";
				fileNameDcm = (int) task.FuncParam[0] + ".dcm";
			} else {
				fileName = task.strTileImgNo + ".tmp";
				fileNameDcm = task.strTileImgNo + ".dcm";
			}

			String studyRoot = HospitalCache.getHospitalId();
			String studyDir = studyRoot + File.separator + task.strStudyID;
			String seriesDir = FileUtils.getOrCreateSubDir(UserSession.getUserId(), HospitalCache.getHospitalId(), task.strStudyID);
			seriesDir = FileUtils.getOrCreateDir(seriesDir, task.strSerieFile) + File.separator;
			String filePath = seriesDir + fileName;
			String fileDcmPath = seriesDir + fileNameDcm;
			// darkRoom is true for DICOM images and multi-frame files that are not single DICOM;
			// only those, or single DICOM in modes 0, 3, 7 and 9, check for a local .dcm.
			boolean darkRoom = !singleDcm && (!jpg || multiFrame);
			boolean exists = false;
			boolean singleAvailable = false;
			if (darkRoom || singleDcm && (task.nOperateMode == 0 || task.nOperateMode == 3 ||
					task.nOperateMode == 7 || task.nOperateMode == 9)) {
				int res = dcmtk.IsDicomExist(fileDcmPath);
				singleAvailable = res == 0;
				if (!darkRoom) {
					downloaded = singleAvailable;
				}
				// Result 3 removes the file and lowers the loaded count in Record.inf.
				if (res == 3) {
					FileUtils.adjustStoredCount(seriesDir + "Record.inf", false);
					FileCache.deleteFile(fileDcmPath);
				}
				exists = singleAvailable;
				// 首次加载且非集中显示时不读本地文件
				if (task.nOperateMode == 0 && task.nDisplayMode != 1) {
					singleAvailable = false;
				}
			}

			// Example: 512 by 512 needs 262144 ints; a smaller existing buffer is replaced, a
			// larger one reused.
			int width = (int) task.FuncParam[5] * (int) task.FuncParam[6];
			if (imageCache != null) {
				if (imageCache.length < width) {
					imageCache = null;
					imageCache = new int[width];
				}
			} else {
				imageCache = new int[width];
			}
			float[] stats = new float[]{-1, -1, -1};
			int[] winWidthOut = new int[1];
			int[] winCenterOut = new int[1];
			long startLoad = System.currentTimeMillis();
			int loadImageNo = (int) task.FuncParam[0];
			int instanceIndex;
			// A multi-frame file always reads image 1, with the frame index taken from the image
			// number: image 5 reads frame 4.
			if (task.bIsMultiFrame) {
				instanceIndex = (int) task.FuncParam[0] - 1;
				loadImageNo = 1;
			} else {
				instanceIndex = 0;
			}
			boolean loadedSuccess;
			long estimatedTime;
			boolean loadFailed;
			// A local read estimates its time from the pixel count and the gearbox's average
			// speed, as the remote path does when the result code is 1.
			if (singleAvailable) {
				int ret = dcmtk.ReadLocalDicom(fileDcmPath, task.strStudyID,
						task.strSerieUID, loadImageNo, instanceIndex,
						(int) task.FuncParam[1], (int) task.FuncParam[2], (int) task.FuncParam[3], (int) task.FuncParam[4],
						(int) task.FuncParam[5], (int) task.FuncParam[6], task.FuncParam[7], task.FuncParam[8],
						imageCache, winWidthOut, winCenterOut);
				loadedSuccess = ret == 0;
				// Result 9 deletes the local .dcm and marks the series not downloaded.
				if (ret == 9) {
					downloaded = false;
					FileCache.deleteFile(fileDcmPath);
					exists = false;
				}
				float speed = gearbox.GetAverSpeed();
				float estimated = (task.FuncParam[5] * task.FuncParam[6]) / speed;
				stats[1] = speed;
				stats[0] = speed;
				loadResult[0] = 1;
				estimatedTime = (long) estimated;
				loadFailed = false;
			} else {
				int[] progressRef = new int[]{0, 100};
				int srcWidth;
				int srcHeight;
				float firstWindowValue;
				float secondWindowValue;
				boolean previewPass;
				int srcX;
				int srcY;
				// Mode 8 deletes the cached tmp, reads the whole image with the original window
				// values reporting progress 0–50, then reads the requested region for 50–100.
				if (task.nOperateMode == 8) {
					FileCache.deleteFile(filePath);
					srcWidth = imageWidth;
					srcHeight = imageHeight;
					firstWindowValue = windowValues[0];
					secondWindowValue = windowValues[1];
					progressRef[0] = 0;
					progressRef[1] = 50;
					previewPass = true;
					srcX = 0;
					srcY = 0;
				} else {
					srcX = (int) task.FuncParam[1];
					srcY = (int) task.FuncParam[2];
					srcWidth = (int) task.FuncParam[3];
					srcHeight = (int) task.FuncParam[4];
					firstWindowValue = task.FuncParam[7];
					secondWindowValue = task.FuncParam[8];
					previewPass = false;
				}

				int ret = dcmtk.ReadRemoteDicom(task.nDisplayMode == 2, previewPass, filePath, task.strStudyID,
						task.strSerieUID, loadImageNo, instanceIndex, task.nCompressType, task.fQuality,
						srcX, srcY, srcWidth, srcHeight,
						(int) task.FuncParam[19], (int) task.FuncParam[20],
						(int) task.FuncParam[5], (int) task.FuncParam[6],
						firstWindowValue, secondWindowValue,
						task.nTransferUnit, progressRef, imageCache,
						loadResult, stats, winWidthOut, winCenterOut, 1);

				loadedSuccess = ret == 0;
				if( ! loadedSuccess ) {
					LogUtils.logMessage("下载图像数据错误，错误码：" + ret);
				}

				if (task.nOperateMode == 8 && loadedSuccess) {
					progressRef[0] = 50;
					progressRef[1] = 100;
					loadedSuccess = dcmtk.ReadRemoteDicom(task.nDisplayMode == 2, false, filePath, task.strStudyID,
							task.strSerieUID, loadImageNo, instanceIndex, task.nCompressType, task.fQuality,
							(int) task.FuncParam[1], (int) task.FuncParam[2],
							(int) task.FuncParam[3], (int) task.FuncParam[4],
							(int) task.FuncParam[19], (int) task.FuncParam[20],
							(int) task.FuncParam[5], (int) task.FuncParam[6],
							task.FuncParam[7], task.FuncParam[8],
							task.nTransferUnit, progressRef, imageCache,
							loadResult, stats, winWidthOut, winCenterOut, 1) == 0;
				}
				// A result code other than 1 counts as failed for the around info, and the elapsed
				// time is used for gearbox timing.
				loadFailed = loadResult[0] != 1;
				if (loadResult[0] == 1) {
					float speed = gearbox.GetAverSpeed();
					estimatedTime = (long) ((task.FuncParam[5] * task.FuncParam[6]) / speed);
					stats[1] = speed;
					stats[0] = speed;
				} else {
					estimatedTime = 0L;
				}
			}

			long endLoad = System.currentTimeMillis();
			// -1 window values, set during the first load of display mode 1, are replaced by the
			// values returned from the read.
			if (task.FuncParam[7] == -1 && task.FuncParam[8] == -1) {
				task.FuncParam[7] = winWidthOut[0];
				task.FuncParam[8] = winCenterOut[0];
			}
			int mode = task.nOperateMode;
			// Image info is fetched for high-quality mode 1, modes 7 and 9 until info is loaded,
			// any image change, and every first load.
			if (mode == 1 && quality >= 1 || (mode == 7 || mode == 9) && !showInfoLoaded
					|| (int) task.FuncParam[0] != currentImageNo || mode == 0) {
				byte[] infoBytes = new byte[10 * 1024];
				int ret = dcmtk.GetShowImageInfo(task.strStudyID, task.strSerieUID, loadImageNo, infoBytes);
				// -1 means the 10 KB buffer is too small; the buffer then holds the needed size as
				// text, and the call is repeated once with a buffer that size.
				if (-1 == ret) {
					int size = CommonUtil.parseIntSafe(new String(infoBytes).trim());
					if (size > 10 * 1024) {
						infoBytes = new byte[size];
						ret = dcmtk.GetShowImageInfo(task.strStudyID,
								task.strSerieUID, loadImageNo, infoBytes);
					}
				}
				if (ret > 0 && (aroundParam == null || loadImageNo != currentImageNo)) {
					String infoText = "";
					try {
						// Return 1 marks UTF-8 text, 2 GB2312, anything else gives empty text.
						if (1 == ret) {
							infoText = new String(infoBytes, StandardCharsets.UTF_8);
						} else if (2 == ret) {
							infoText = new String(infoBytes, "GB2312");
						} else {
							infoText = "";
						}
						if (!CommonUtil.isBlank(infoText)) {
							infoText = infoText.trim();
						}
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					aroundParam = JsonParser.parseAroundParam(infoText);

					if (null != aroundParam) {
						showInfoLoaded = true;
						Message aroundMsg = messageHandler.obtainMessage();
						aroundMsg.what = 526;
						aroundMsg.obj = aroundParam;
						messageHandler.sendMessage(aroundMsg);
					} else {
						showInfoLoaded = false;
					}
				}
			}

			// Successful first loads and mode 8 register the tmp file in the cache; a successful
			// mode 3 from a local read registers the .dcm.
			if (!loadedSuccess || task.nOperateMode != 0 && task.nOperateMode != 8) {
				if (loadedSuccess && task.nOperateMode == 3 && singleAvailable) {
					FileCache.addFile(studyDir, fileDcmPath, false, true);
				}
			} else {
				FileCache.addFile(studyDir, filePath, loadResult[0] == 2, true);
			}

			gearbox.AddSpeed(stats[1]);
			// Gearbox timing is recorded for the same modes that start loading.
			if (task.nOperateMode == 0 || task.nOperateMode == 7 || task.nOperateMode == 8 ||
					task.nOperateMode == 9 || task.nOperateMode == 5 && !playing || task.nOperateMode == 6) {
				gearbox.SetLastLoadTime(loadResult[0] == 1 ? (float) estimatedTime : (float) (endLoad - startLoad),
						task.FuncParam[19] * task.FuncParam[20]);
			}
			sendViewAroundMessage(loadFailed);

			boolean needStop;
			// Rechecked after the read: a newer gesture or series makes the result stale, and it
			// is dropped with the loading state stopped.
			if (task.lTaskTime >= beanData.GetOperateStartTime() && task.lTaskTime >= beanData.GetFirstLoadTaskStartTime()) {
				if (loadedSuccess) {
					ImageUpdateTask info = new ImageUpdateTask();
					info.nType = 2;
					info.nOperateMode = task.nOperateMode;
					info.bLocalOperat = task.bLocalOperat;
					info.nUpadateSeDpMode = task.nDisplayMode;
					info.strSerieUID = task.strSerieUID;
					info.lTaskTime = System.currentTimeMillis();
					info.fQuality = task.fQuality;
					System.arraycopy(task.FuncParam, 0, info.FuncParam, 0, 21);
					pacsTaskParam.addUpdateTask(info);
					beanData.UpdateUpdateStartTime(info.lTaskTime, info.strSerieUID);
					messageHandler.obtainMessage();
					Message msg = Message.obtain(messageHandler);
					msg.what = 522;
					messageHandler.sendMessage(msg);
					// A successful first load sends 530 with -1, which showLoadError treats as
					// clearing the error prompt.
					if (task.nOperateMode == 0) {
						sendLoadError(-1);
					}
					needStop = false;
				} else {
					if (task.nOperateMode == 0) {
						sendLoadError(currentIconIndex);
					}
					needStop = true;
				}

				// Decides which source download may follow: an HD image for type 2, a series
				// download for plain DICOM, or a single .dcm for the rest.
				if (loadedSuccess || task.nOperateMode != 0) {
					boolean[] unused = new boolean[]{false};
					if (task.nImageType == 2) {
						if (dcmtk.IsImageExist(filePath, unused) < 2) {
							dcmLoadParam.CopyFrom(task, fileDcmPath, studyDir, true, true);
							loadState = LoadState.Load_hdimg;
							hdImageLoaded = true;
						}
					} else if (!singleDcm && !multiFrame) {
						if (!jpg) {
							int res = dcmtk.IsDicomExist(fileDcmPath);
							boolean sendHd;
							// The series download is offered when the local file was missing at
							// read time or is not usable now.
							if (singleAvailable && !exists || res != 0) {
								if (res == 3) {
									FileUtils.adjustStoredCount(seriesDir + "Record.inf", false);
									FileCache.deleteFile(fileDcmPath);
								}
								sendHd = true;
							} else {
								sendHd = false;
							}
							sendStateMessage(533, sendHd);
							loadState = LoadState.Load_seriesdcm;
							int[] counts = FileUtils.readStoredCounts(seriesDir + "Record.inf");
							boolean needDownload;
							if (counts != null && counts.length >= 3) {
								downloaded = counts[0] == counts[1] && counts[0] >= 0;
								needDownload = !downloaded;
								if (!needDownload) {
									loadState = LoadState.Load_null;
								}
							} else {
								needDownload = true;
							}
							// Only one download parameter set is prepared at a time, and never
							// while a series download runs.
							if (!seriesDownloading && (!dcmLoadParam.bIsValid && needDownload)) {
								dcmLoadParam.CopyFrom(task, fileDcmPath, studyDir, true, false);
							}
						}
					} else if (singleAvailable && !exists || dcmtk.IsDicomExist(fileDcmPath) != 0) {
						dcmLoadParam.CopyFrom(task, fileDcmPath, studyDir, true, true);
						loadState = LoadState.Load_singledcm;
					}
					// Reports whether any source download is pending.
					sendStateMessage(532, loadState != LoadState.Load_null);
				}
			} else {
				needStop = true;
			}

			if (needStop) {
				stopLoading();
				// When playback fails, the wanted image is reset to the displayed one so
				// loopPlayback can submit again.
				if (task.nOperateMode == 5 && playing) {
					currentParam.nImageNo = currentImageNo;
				}
			}
		}
		// Always pops index 0, including invalid marker tasks from gestures and stale tasks;
		// doodleDirty is cleared only when a task was removed.
		pacsTaskParam.decreaseTaskSize();
		if (pacsTaskParam.removeTaskParam(0)) {
			doodleDirty = false;
		}
	}

	/**
	 * Submits the next frame every 100 ms only once the last submitted image is on screen, so
	 * playback speed follows load speed.
	 */
	private void loopPlayback() {
		while (playing && alive) {
			if (currentParam.nImageNo == currentImageNo) {
				submitOperation(true, true);
			}
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	private void sendScreenTask(ScreenTask task) {
		if (pacsFragment != null) {
			pacsFragment.dispatchScreenTask(task);
		}
	}

	private void sendStateMessage(int what, boolean enabled) {
		Message msg = Message.obtain(messageHandler);
		msg.what = what;
		msg.arg1 = enabled ? 1 : 0;
		messageHandler.sendMessage(msg);
	}

	/**
	 * The message is built but sent only while the controller is alive.
	 */
	private void sendLoadError(int imageIndex) {
		Message msg = Message.obtain(messageHandler);
		msg.what = 530;
		msg.arg1 = imageIndex;
		if (alive) {
			messageHandler.sendMessage(msg);
		}
	}

	/**
	 * Example: "ct" is upper-cased and gives 4; "MR" gives 1.
	 */
	private int getCompressType(String modality) {
		String type = modality.toUpperCase();
		int value = 1;
		if ("CT".equals(type)) {
			value = 4;
		}
		return value;
	}

	/**
	 * Examples: a JPEG or US single-frame series gives 2; a CR, DR or DX series or single DICOM
	 * gives 1; an MR DICOM series or US multi-frame gives 0.
	 */
	private int getImageType() {
		String type = modality.toUpperCase();

		int value = !"CR".equals(type) && !"DR".equals(type) && !"DX".equals(type) && !singleDcm ? 0 : 1;

		return (jpg || "US".equals(type)) && !multiFrame ? 2 : value;
	}


	/**
	 * Sleeps 50 ms before each 527 tick; an interrupt skips that tick but is only logged.
	 */
	private void sleepAndSendProgress(int percent) {
		try {
			Thread.sleep(50);
			Message msg = Message.obtain(messageHandler);
			msg.what = 527;
			msg.arg1 = percent;
			messageHandler.sendMessage(msg);
		} catch (Exception e) {
			LogUtils.logExceptionMessage(e);
		}
	}

	private void sendProgressMessage(int total, int current) {
		Message msg = Message.obtain(messageHandler);
		msg.what = 531;
		msg.arg1 = total;
		msg.arg2 = current;
		messageHandler.sendMessage(msg);
	}

	/**
	 * show also arms the timer check in the constructor; hiding disarms it.
	 */
	private void sendViewAroundMessage(boolean show) {
		Message msg = Message.obtain(messageHandler);
		msg.what = 528;
		msg.arg1 = show ? 1 : 0;
		messageHandler.sendMessage(msg);
		aroundTimerActive = show;
		if (show) {
			aroundSentTime = System.currentTimeMillis();
		}
	}

	public void showAroundInfo(boolean show) {
		if (aroundParam != null) {
			aroundInfo.showDicomViewAroundInfo(show, aroundParam);
		}
	}

	/**
	 * The start time is updated before the task's own time is taken, so every earlier first-load
	 * task becomes stale while this one stays valid.
	 */
	private void enqueueFirstLoad(int operateMode, int imageIndex, boolean localOperate) {
		beanData.UpdateFirstLoadTaskStartTime(serieUid);
		DicomFirstLoadTask task = new DicomFirstLoadTask();
		task.nOperateMode = operateMode;
		task.nIconIndex = imageIndex;
		task.lTaskTime = System.currentTimeMillis();
		task.nTotalImageNum = imageCount;
		task.bLocalOperate = localOperate;
		currentIconIndex = imageIndex;
		pacsTaskParam.addFirstLoadTask(task);
		postFirstLoad(localOperate);
	}

	/**
	 * Same coalescing as postFirstLoad: beyond two counted runs, the task at index 1 and the
	 * pending callback are dropped and the runnable reposted.
	 */
	private void postTask(boolean forceNew) {
		if (pacsTaskParam.getTaskSize() == 0) {
			pacsTaskParam.increaseTaskSize();
			pacsTaskParam.mTaskProHandler.post(taskRunnable);
		} else if (pacsTaskParam.getTaskSize() == 1) {
			pacsTaskParam.increaseTaskSize();
			pacsTaskParam.mTaskProHandler.post(taskRunnable);
		} else {
			pacsTaskParam.mTaskProHandler.removeCallbacks(taskRunnable);
			pacsTaskParam.removeTaskParam(1);
			pacsTaskParam.mTaskProHandler.post(taskRunnable);
		}
	}

	/**
	 * Entering loading sends 523; if already loading, another progress-poll thread is started
	 * instead.
	 */
	private void startLoading() {
		beanData.UpdateStartLoadingTime();
		synchronized (loadingLock) {
			if (!loading) {
				loading = true;
				Message msg = Message.obtain(messageHandler);
				msg.what = 523;
				messageHandler.sendMessage(msg);
			} else {
				new Thread(new ProgressPollTask()).start();
			}
		}
	}

	/**
	 * Clearing bIsValid ends the source download and progress loops; message 529 tells the
	 * fragment.
	 */
	private void cancelDcmLoad() {
		dcmLoadParam.bIsValid = false;
		Message msg = Message.obtain(messageHandler);
		msg.what = 529;
		messageHandler.sendMessage(msg);
	}

	/**
	 * Screen zones match the guide lines: with 1200 by 1000 view, y above 900 is mode 1, y under
	 * 200 or x over 800 (above 900) is window adjust, and the centre is mode 2.
	 */
	private void onTouchDown(float x, float y) {
		if (System.currentTimeMillis() - lastGestureTime < 300) {
			return;
		}
		boolean isDcm = beanData.isDcm(currentIconIndex);
		boolean allowDraw = !singleDcm || downloaded;
		lastTouchTime = System.currentTimeMillis();
		beanData.UpdateOperateStartTime(serieUid);
		touchStartCoords[0] = x;
		touchStartCoords[1] = y;
		touchStartCoords[2] = 0;
		touchStartCoords[3] = 0;
		operateMode = -1;
		if (y > viewHeight * 4.0f / 6.0f + viewHeight / 12) {
			if (!jpg || displayMode == 1 || seriesPlayable) {
				operateMode = 1;
				dicomView.clearMarks();
			}
		} else if (y < viewHeight / 6.0f || x > viewWidth * 4.0f / 5.0f
				&& y < viewHeight * 4.0f / 6.0f + viewHeight / 12) {
			// Window adjust needs a DICOM image and, for single DICOM, a finished download.
			if ((!jpg || isDcm) && allowDraw) {
				operateMode = 3;//调窗
				currentParam.fWinWidth = pendingParam.fWinWidth;
				currentParam.fWinCenter = pendingParam.fWinCenter;
			}
		} else if (y < viewHeight * 4.0f / 6.0f + viewHeight / 12
				&& y > viewHeight / 6.0f && x < viewWidth * 4.0f / 5.0f) {
			// The centre zone queues an invalid marker task and moves the operate start time, so
			// queued image loads are dropped or stale before the pan starts.
			operateMode = 2;
			beanData.UpdateOperateStartTime(serieUid);
			ImageTaskParam task = new ImageTaskParam();
			task.bIsValid = false;
			pacsTaskParam.addTaskParam(task);
			postTask(true);
			renderedParam.CopyFrom(currentParam);
			return;
		} else {
			operateMode = -1;
			renderedParam.CopyFrom(currentParam);
			return;
		}
		renderedParam.CopyFrom(currentParam);
	}

	/**
	 * Ignores repeated identical two-finger moves before submitting.
	 */
	private void onDragMove(float startX, float startY, float currentX, float currentY) {
		if (System.currentTimeMillis() - lastGestureTime < 300) {
			return;
		}
		if (startX == touchMoveCoords[0] && startY == touchMoveCoords[1]
				&& currentX == touchMoveCoords[2] && currentY == touchMoveCoords[3]) {
			return;
		}
		touchMoveCoords[0] = startX;
		touchMoveCoords[1] = startY;
		touchMoveCoords[2] = currentX;
		touchMoveCoords[3] = currentY;
		submitOperation(false, true);
	}

	/**
	 * Records the lift point when 400 ms have passed or it is beyond the tap range; then, unless
	 * the touch was under 100 ms or within 300 ms of a pinch, a reduced-quality view is reloaded
	 * at full quality with mode 7.
	 */
	public void onTouchUp(float x, float y) {
		long now = System.currentTimeMillis();
		float[] point = {x, y};
		if (now - lastTouchPointTime >= 400 || !isWithinTapRange(point, lastTouchPoint)) {
			lastTouchPointTime = now;
			lastTouchPoint[0] = point[0];
			lastTouchPoint[1] = point[1];
		}
		dicomView.clearMarks();
		if (System.currentTimeMillis() - lastTouchTime < 100) {
			return;
		}
		if (System.currentTimeMillis() - lastGestureTime < 300) {
			return;
		}
		needsRefresh = true;
		if (quality < 1) {
			operateMode = 7;
			renderedParam.CopyFrom(currentParam);
			submitOperation(false, true);
		}
		operateMode = -1;
	}

	/**
	 * Ignores moves in the first 100 ms after touch down and repeated coordinates; zeroing the
	 * second-finger slots makes the engine treat it as single-finger.
	 */
	public void onTouchMove(float x, float y) {
		if (System.currentTimeMillis() - lastTouchTime < 100) {
			return;
		}
		if (System.currentTimeMillis() - lastGestureTime < 300) {
			return;
		}
		if (x == touchMoveCoords[0] && y == touchMoveCoords[1]) {
			return;
		}
		touchMoveCoords[0] = x;
		touchMoveCoords[1] = y;
		touchMoveCoords[2] = 0;
		touchMoveCoords[3] = 0;
		needsRefresh = false;
		submitOperation(false, true);
	}

	/**
	 * Starts zoom mode 4 with a marker task that discards queued image loads, as the centre touch
	 * does.
	 */
	private void onPinchStart(float startX, float startY, float currentX, float currentY) {
		if (System.currentTimeMillis() - lastGestureTime < 300) {
			return;
		}
		touchStartCoords[0] = startX;
		touchStartCoords[1] = startY;
		touchStartCoords[2] = currentX;
		touchStartCoords[3] = currentY;
		operateMode = 4;
		renderedParam.CopyFrom(currentParam);
		beanData.UpdateOperateStartTime(serieUid);
		ImageTaskParam task = new ImageTaskParam();
		task.bIsValid = false;
		pacsTaskParam.addTaskParam(task);
		postTask(true);
	}

	/**
	 * Setting lastGestureTime blocks the remaining finger for 300 ms; a JPEG-type image also asks
	 * for the HD version.
	 */
	private void onPinchEnd(float startX, float startY, float currentX, float currentY) {
		if (System.currentTimeMillis() - lastGestureTime < 300) {
			return;
		}
		lastGestureTime = System.currentTimeMillis();
		needsRefresh = true;
		if (quality < 1) {
			operateMode = 7;
			renderedParam.CopyFrom(currentParam);
			submitOperation(false, true);
		}
		operateMode = -1;
		if (getImageType() == 2 && jpg) {
			requestHdImage();
		}
	}

	/**
	 * Starting play only sets mode 5 and launches loopPlayback; stopping reloads the current view
	 * at full quality if playback lowered it.
	 */
	private void togglePlay() {
		playToggle = !playToggle;
		if (playToggle) {
			playing = true;

			playButton.setBackgroundResource(R.drawable.pacs_pause_dicom);
			operateMode = 5;
			renderedParam.CopyFrom(currentParam);
			playThread = null;
			playThread = new Thread(playRunnable);
			playThread.start();
		} else {
			playButton.setBackgroundResource(R.drawable.pacs_play_n_dicom);
			playing = false;
			needsRefresh = true;
			if (quality < 1) {
				operateMode = 7;
				renderedParam.CopyFrom(currentParam);
				submitOperation(false, true);
			}
		}
	}

	/**
	 * A bitmap is built only when the pixel buffer exists. A failure drops the current bitmap,
	 * requests garbage collection, and tries the bitmap creation once more.
	 */
	private void updateBitmap(ImageParam param) {
		try {
			if (imageCache != null && imageCache.length > 0) {
				// pendingParam now points at the displayed parameters, whose window values
				// onTouchDown and the pan and zoom updates read back.
				pendingParam = param;
				if (needsRefresh) {
					reportScreenAction(5, 7, param.nOperateMode);
				}
				Bitmap bitmap = Bitmap.createBitmap(imageCache, 0,
						param.nCacheWidth, param.nCacheWidth, param.nCacheHeight,
						Bitmap.Config.ARGB_8888);
				dicomView.bitmap = bitmap;
			} else {
				LogUtils.logMessage("error mImageCache is null");
			}
		} catch (Exception e) {
			LogUtils.logExceptionMessage(e);
			dicomView.bitmap = null;
			System.gc();
			System.runFinalization();
			try {
				dicomView.bitmap = Bitmap.createBitmap(imageCache, 0,
						param.nCacheWidth, param.nCacheWidth, param.nCacheHeight,
						Bitmap.Config.ARGB_8888);
			} catch (Exception retryError) {
				LogUtils.logExceptionMessage(retryError);
			}
		}
	}

	/**
	 * Asks the engine for the next 21-float parameter set; modes 2 and 4 produce a transform-only
	 * update with quality 0, every other mode queues an image task with a chosen quality.
	 */
	private void submitOperation(boolean isPlaying, boolean updateMode) {
		int imageType = getImageType();
		if (dcmtk.GetOperateParam(operateMode, imageType, imageCount,
				beanData.GetSerieLoadNum(), imageWidth, imageHeight, viewWidth, viewHeight,
				10.0f, 16.0f, 4.0f, 0.2f, pixelScale,
				currentParam.nImageNo, currentParam.fZoomRate, currentParam.fOffsetX, currentParam.fOffsetY, currentParam.fWinWidth, currentParam.fWinCenter,
				renderedParam.nImageNo, renderedParam.fSrcStartX, renderedParam.fSrcStartY, renderedParam.fSrcWidth, renderedParam.fSrcHeight,
				renderedParam.nCacheWidth, renderedParam.nCacheHeight, renderedParam.fWinWidth, renderedParam.fWinCenter, renderedParam.fDestStartX,
				renderedParam.fDestStartY, renderedParam.fDestWidth, renderedParam.fDestHeight, touchStartCoords, touchMoveCoords, funcParam)) {

			currentParam.SetParam(funcParam);
			if (operateMode == 0) {
				renderedParam.CopyFrom(currentParam);
			}
			if (isPlaying) {
				needsRefresh = true;
			}
			if (operateMode == 2 || operateMode == 4) {
				quality = 0;
				// The window values of the displayed image are kept, since a pan or zoom does not
				// change them.
				funcParam[7] = (int) pendingParam.fWinWidth;
				funcParam[8] = (int) pendingParam.fWinCenter;
				ImageUpdateTask task = new ImageUpdateTask();
				task.nType = 1;
				task.bLocalOperat = updateMode;
				task.nUpadateSeDpMode = displayMode;
				task.strSerieUID = serieUid;
				task.lTaskTime = System.currentTimeMillis();
				task.fQuality = quality;
				System.arraycopy(funcParam, 0, task.FuncParam, 0, 21);
				pacsTaskParam.addUpdateTask(task);
				beanData.UpdateUpdateStartTime(task.lTaskTime, task.strSerieUID);
				Message msg = messageHandler.obtainMessage();
				msg.what = 522;
				messageHandler.sendMessage(msg);
				return;
			}
			ImageTaskParam task = new ImageTaskParam();
			task.bIsValid = true;
			task.nOperateMode = operateMode;
			task.bIsMultiFrame = multiFrame;
			task.fQuality = 1.0f;
			// Quality is lowered only while the source is not fully downloaded; type-1 window
			// adjust uses a fixed 1/16.
			if (!downloaded) {
				if (operateMode == 1) {
					float area = funcParam[5] * funcParam[6];
					task.fQuality = gearbox.GetQuality2(1, operateMode, area, modality);
				} else if (operateMode == 3) {
					if (imageType == 1) {
						task.fQuality = 1 / 16.0f;
					} else {
						float area = funcParam[5] * funcParam[6];
						task.fQuality = gearbox.GetQuality2(1, operateMode, area, modality);
					}
				} else if (operateMode == 5 && playing) {
					float area = funcParam[5] * funcParam[6];
					task.fQuality = gearbox.GetQuality2(2, operateMode, area, modality);
				} else {
					task.fQuality = 1.0f;
				}
			}
			quality = task.fQuality;
			System.arraycopy(funcParam, 0, task.FuncParam, 0, 21);
			task.lTaskTime = System.currentTimeMillis();
			task.nCompressType = compressType;
			task.nTransferUnit = 24576;
			task.strStudyID = studyId;
			task.strSerieUID = serieUid;
			task.strSerieFile = serieFileName;
			task.strTileImgNo = imageNoText;
			task.nDisplayMode = displayMode;
			// Display mode 1 uses the image number as instance number; mode 2 uses the series'
			// instance number.
			task.nInstanceNo = task.nDisplayMode == 1 ? (int) task.FuncParam[0] : instanceNo;
			task.nImageType = imageType;
			task.bIsJpg = jpg;
			task.bLocalOperat = updateMode;
			// Nothing is posted when the task list does not accept the task; paging and playback
			// modes also cancel any source download not belonging to a series download.
			if (pacsTaskParam.addTaskParam(task)) {
				postTask(true);
				if (operateMode == 1 || operateMode == 5 || operateMode == 6 ||
						operateMode == 8) {
					if (!seriesDownloading) {
						cancelDcmLoad();
					}
				}
			}
		}
	}

	/**
	 * Copies the given map, so later changes by the caller do not affect navigation.
	 */
	public void setSliceNodes(LinkedHashMap<Integer, Node> nodes) {
		sliceNodes = new LinkedHashMap<>();
		sliceNodes.clear();
		if (nodes != null && nodes.size() > 0) {
			sliceNodes.putAll(nodes);
		}
		updateNavButtons(aiEnabled);
	}

	/**
	 * Applies remote screen tasks: level 5 action 7 restores the sender's view, level 6 action 107
	 * draws the sender's doodle; tasks for another study or series are ignored.
	 */
	public void handleScreenTask(ScreenTask task) {
		int taskLevel = task.getTaskLevel();
		int action = task.getMnAction();
		String[] params = task.getParams();
		if (5 == taskLevel) {
			if (params.length < 6) {
				return;
			}
			if (!studyId.equals(params[1]) || !serieUid.equals(params[2])) {
				LogUtils.logMessage("mstrStudyID or mstrSeriesUID not equals");
				return;
			}
			if (action == 7) {
				if (params.length < 19) {
					return;
				}
				int localImageNo = currentImageNo;
				if (displayMode == 2 && !multiFrame) {
					localImageNo = beanData.getInstanceNo(currentIconIndex);
				}
				// Only modes 1 to 7 apply; modes 2, 3, 4 and 7 act only on the same image, the
				// others move to the sender's image number.
				int mode = CommonUtil.parseIntSafe(params[5].trim());
				if (mode > 0 && mode < 8) {
					int targetNo = CommonUtil.parseIntSafe(params[4].trim());
					if (mode == 2 || mode == 3 || mode == 4 || mode == 7) {
						if (localImageNo != targetNo) {
							return;
						}
						targetNo = currentImageNo;
					}
					sendLoadError(-1);
					float[] bounds = {CommonUtil.parseFloatSafe(params[8].trim()), CommonUtil.parseFloatSafe(params[9].trim()),
							CommonUtil.parseFloatSafe(params[10].trim()), CommonUtil.parseFloatSafe(params[11].trim()),
							CommonUtil.parseFloatSafe(params[12].trim()), CommonUtil.parseFloatSafe(params[13].trim()),
							CommonUtil.parseFloatSafe(params[14].trim()), CommonUtil.parseFloatSafe(params[15].trim()),
							CommonUtil.parseFloatSafe(params[16].trim()), CommonUtil.parseFloatSafe(params[17].trim()),
							CommonUtil.parseFloatSafe(params[18].trim())};
					if (dcmtk.GetRelativeData(studyId, serieUid, mode, viewWidth, viewHeight, imageWidth, imageHeight, false, bounds)) {
						currentParam.nImageNo = targetNo;
						currentParam.fWinWidth = CommonUtil.parseFloatSafe(params[6].trim());
						currentParam.fWinCenter = CommonUtil.parseFloatSafe(params[7].trim());
						currentParam.fSrcStartX = bounds[0];
						currentParam.fSrcStartY = bounds[1];
						currentParam.fSrcWidth = bounds[2];
						currentParam.fSrcHeight = bounds[3];
						currentParam.nCacheWidth = (int) bounds[4];
						currentParam.nCacheHeight = (int) bounds[5];
						currentParam.fDestStartX = bounds[6];
						currentParam.fDestStartY = bounds[7];
						currentParam.fDestWidth = bounds[8];
						currentParam.fDestHeight = bounds[9];
						renderedParam.CopyFrom(currentParam);
						operateMode = 9;
						submitOperation(false, false);
						dicomView.clearMarks();
						operateMode = -1;
					}
				}
			}
		} else if (6 == taskLevel && params.length >= 21 && (params.length - 19) % 2 == 0) {
			int localImageNo = displayMode == 2 && !multiFrame ? beanData.getInstanceNo(currentIconIndex) : currentImageNo;
			if (studyId.equals(params[1]) && serieUid.equals(params[2])
					&& localImageNo == CommonUtil.parseIntSafe(params[4].trim()) && action == 107) {
				float[] destRect = new float[4];
				destRect[0] = dicomView.destRect.left;
				destRect[1] = dicomView.destRect.top;
				destRect[2] = dicomView.destRect.right;
				destRect[3] = dicomView.destRect.bottom;
				float[] srcRect = new float[4];
				srcRect[0] = dicomView.srcRect.left;
				srcRect[1] = dicomView.srcRect.top;
				srcRect[2] = dicomView.srcRect.right;
				srcRect[3] = dicomView.srcRect.bottom;
				int coordCount = params.length - 19;
				float[] coords = new float[coordCount];
				for (int i = 0; i < coordCount; i++) {
					coords[i] = CommonUtil.parseFloatSafe(params[i + 19].trim());
				}
				if (dcmtk.GetDoodlePosition(viewWidth, viewHeight, destRect, srcRect, false, coords)) {
					// The doodle is drawn as new unless doodleDirty is set.
					dicomView.drawDoodle(coords, !doodleDirty);
				}
			}
		}
	}

	/**
	 * Merges the AI result into the series beans, reloads the current series' marks and refreshes
	 * the nav buttons.
	 */
	public void applyAiDicom(AIDicom dicom) {
		AiMarkHelper.getInstance().mergeAiResult(dicom, smallPicBeans);
		AiMarkHelper.getInstance().loadSeriesMarks(currentSeriesIndex, smallPicBeans);
		updateNavButtons(aiEnabled);
	}

	/**
	 * Callbacks and timer are stopped first, then alive is cleared so running loops exit, and
	 * resetState sends its cancel message.
	 */
	public void release() {
		pacsTaskParam.mTaskProHandler.removeCallbacks(taskRunnable);
		pacsTaskParam.mFirstLoadTaskProHandler.removeCallbacks(firstLoadRunnable);
		timer.cancel();
		dicomView.resetBitmap();
		dicomView.clearMarks();
		imageCache = null;
		messageHandler.removeMessages(522);
		alive = false;
		resetState();
	}

	public void clearView() {
		if (dicomView != null) {
			dicomView.clearView();
		}
	}

	/** Redraws the view, e.g. after AI marks changed. */
	public void refreshDicomView() {
		if (dicomView != null) {
			dicomView.invalidate();
		}
	}

	/**
	 * A negative index hides the prompt and re-enables touch; otherwise touch is disabled until
	 * the refresh button reloads that series.
	 */
	public void showLoadError(int iconIndex) {
		Button button = netRefreshButton;
		if (button != null) {
			if (iconIndex < 0) {
				if (button.getVisibility() == View.VISIBLE) {
					netRefreshButton.setVisibility(View.GONE);
					netPromptText.setVisibility(View.GONE);
				}
				touchEnabled = true;
				return;
			}
			touchEnabled = false;
			button.setVisibility(View.VISIBLE);
			netPromptText.setVisibility(View.VISIBLE);
			netRefreshButton.setOnClickListener(view -> onRefreshClick(iconIndex, view));
		}
	}

	/**
	 * Starts a series download only when the around info reports heartbeat state true; otherwise
	 * shows a toast.
	 */
	public void downloadSeriesDicom() {
		if (aroundInfo.GetHeartBeatState()) {
			setLoadingVisible(true);
			if (!dcmLoadParam.bIsValid) {
				dcmLoadParam.bIsValid = true;
				beanData.UpdateStartDwLdSeriesDcm();
				new Thread(new SeriesDownloadTask()).start();
			}
		} else {
			ToastUtils.show("已下载！");
		}
	}

	public void setWindowLevel(int winWidth, int winCenter) {
		operateMode = 7;
		currentParam.fWinWidth = winWidth;
		currentParam.fWinCenter = winCenter;
		renderedParam.CopyFrom(currentParam);
		submitOperation(false, true);
	}

	/**
	 * Queues an HD reload, mode 8, once per controller, only when not loading and the load state
	 * offers an HD image.
	 */
	public void requestHdImage() {
		if (!loading && !hdDownloadPending) {
			if (loadState == LoadState.Load_hdimg) {
				enqueueFirstLoad(8, currentIconIndex, true);
				hdDownloadPending = true;
			}
		} else {
			ToastUtils.show("已下载！");
		}
	}

	@Override
	@SuppressLint("ClickableViewAccessibility")
	public boolean onTouch(View view, MotionEvent event) {
		if (operateMode == 5 && playing) {
			playButton.setBackgroundResource(R.drawable.pacs_play_n_dicom);
			playing = false;
			currentParam.nImageNo = currentImageNo;
			playToggle = false;
		}
		int pointerCount = event.getPointerCount();
		if (pointerCount == 1 && !loading && touchEnabled) {
			// Doodle mode routes single-finger events to drawing; a finished stroke is reported as
			// action 107.
			int actionMasked = event.getAction() & MotionEvent.ACTION_MASK;
			switch (actionMasked) {
				case MotionEvent.ACTION_DOWN:
					if (doodleMode) {
						dicomView.doodleDown(event.getX(), event.getY());
					} else {
						dicomView.clearMarks();
						onTouchDown(event.getX(), event.getY());
					}
					break;
				case MotionEvent.ACTION_UP:
					if (doodleMode) {
						dicomView.doodleUp(event.getX(), event.getY());
						reportScreenAction(6, 107, 7);
						needsRefresh = true;
					} else {
						onTouchUp(event.getX(), event.getY());
					}
					break;
				case MotionEvent.ACTION_MOVE:
					if (doodleMode) {
						dicomView.doodleMove(event.getX(), event.getY());
					} else {
						dicomView.clearMarks();
						onTouchMove(event.getX(), event.getY());
					}
					break;
			}
		} else if (pointerCount == 2 && !loading && touchEnabled) {
			int actionMasked = event.getAction() & MotionEvent.ACTION_MASK;
			switch (actionMasked) {
				case MotionEvent.ACTION_MOVE:
					onDragMove(event.getX(), event.getY(), event.getX(1), event.getY(1));
					break;
				case MotionEvent.ACTION_POINTER_DOWN:
					onPinchStart(event.getX(), event.getY(), event.getX(1), event.getY(1));
					break;
				case MotionEvent.ACTION_POINTER_UP:
					onPinchEnd(event.getX(), event.getY(), event.getX(1), event.getY(1));
					break;
			}
			dicomView.clearMarks();
		}
		return true;
	}

	/**
	 * Starts the source download only when the heartbeat state is true; otherwise shows a toast.
	 */
	public void downloadSourceFile() {
		if (aroundInfo.GetHeartBeatState()) {
			beginDownload();
		} else {
			ToastUtils.show("已下载！");
		}
	}

	public void setDoodleMode(boolean doodleMode) {
		this.doodleMode = doodleMode;
		if (doodleMode) {
			dicomView.startDoodle();
		} else {
			dicomView.clearMarks();
			dicomView.stopDoodle();
		}
	}

	public void setLoadingVisible(boolean visible) {
		if (loadingLayout != null) {
			loadingLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * A successful download clears the load state and reloads the view at full quality with mode
	 * 7.
	 */
	public void onSourceDownloaded(boolean success, String message) {
		String text = "原文件下载" + (success ? "成功" : "失败");
		if (success && message != null && !message.isEmpty()) {
			text = text + ":" + message;
		}
		if (loadingLayout != null) {
			loadingLayout.setVisibility(View.GONE);
		}
		ToastUtils.show(text);
		if (success) {
			loadState = LoadState.Load_null;
			operateMode = 7;
			renderedParam.CopyFrom(currentParam);
			submitOperation(false, true);
			operateMode = -1;
		}
	}

	/**
	 * Also zeroes the shared static progress so the next load starts from 0%.
	 */
	public final void hideProgress() {
		progressBar.setVisibility(View.GONE);
		progressText.setVisibility(View.GONE);
		DcmtkJni.nProgress = 0;
		progressText.setText("");
	}

	/**
	 * sourceProgress updates the source download panel by size or by count; otherwise it updates
	 * the image progress, shown only after loading lasts over a second.
	 */
	public void updateProgress(boolean sourceProgress, boolean bySize, int total, int current) {
		if (sourceProgress) {
			if (loadingLayout != null) {
				if (dcmLoadParam.bIsValid) {
					String text;
					int percent;
					if (bySize) {
						float totalSize = DcmtkJni.fSrcTotalSize;
						if (totalSize > 0.0f) {
							// Example: total 12.345 at 40% gives floor(493.8 + 0.5) / 100 = 4.94,
							// and total shows 12.35.
							double loaded = totalSize * DcmtkJni.nSrcProgress / 100.0f * 100.0f;
							double loadedMb = Math.floor(loaded + 0.5) / 100.0;
							double totalScaled = DcmtkJni.fSrcTotalSize * 100.0f;
							text = loadedMb + "M / " + Math.floor(totalScaled + 0.5) / 100.0 + "M";
						} else {
							text = "";
						}
						percent = DcmtkJni.nSrcProgress;
					} else {
						text = current + " / " + total;
						// A percent over 100 is not displayed.
						percent = (int) (current * 100.0f / total);
					}
					sizeText.setText(text);
					if (percent <= 100) {
						srcProgressText.setText(percent + "%");
					}
				} else if (bySize) {
					DcmtkJni.nSrcProgress = 0;
					DcmtkJni.fSrcTotalSize = 0.0f;
					sizeText.setText("0M / 0M");
					srcProgressText.setText("0%");
				} else {
					sizeText.setText("0 / 0");
					srcProgressText.setText("0%");
				}
			}
		} else if (progressText != null) {
			if (loading) {
				if (System.currentTimeMillis() - beanData.GetStartLoadingTime() > 1000L) {
					if (progressBar.getVisibility() != View.VISIBLE) {
						progressBar.setVisibility(View.VISIBLE);
					}
					if (progressText.getVisibility() != View.VISIBLE) {
						progressText.setVisibility(View.VISIBLE);
					}
					if (DcmtkJni.nProgress < 100) {
						String text = DcmtkJni.nProgress + "%";
						progressText.setText(text);
					}
				}
			} else {
				hideProgress();
			}
		}
	}

	public final void checkLoading() {
		synchronized (loadingLock) {
			if (loading) {
				new Thread(new ProgressPollTask()).start();
			} else {
				hideProgress();
			}
		}
	}

	/**
	 * Which source download processTaskQueue prepared for the current image: none, an HD image, a
	 * single .dcm or the whole series.
	 */
	private enum LoadState {
		Load_null,
		Load_hdimg,
		Load_singledcm,
		Load_seriesdcm
	}

	/**
	 * Downloads the series' .dcm files in order, writing total and loaded counts to Record.inf
	 * after each file, and stops when a newer series download starts.
	 */
	private class SeriesDownloadTask implements Runnable {
		@Override
		public void run() {
			int lastIndex = dcmLoadParam.strFilePath.lastIndexOf(File.separator);
			String dir;
			if (lastIndex >= 0 && lastIndex < dcmLoadParam.strFilePath.length()) {
				dir = dcmLoadParam.strFilePath.substring(0, lastIndex + 1);
			} else {
				dir = "";
			}
			int[] counts = FileUtils.readStoredCounts(dir + "Record.inf");
			// Equal counts in Record.inf mean the series is complete, so nothing is downloaded.
			if (counts != null && counts.length >= 3 && counts[0] == counts[1]) {
				dcmLoadParam.bIsValid = false;
				downloaded = true;
				sendStateMessage(532, false);
				cancelDcmLoad();
				ToastUtils.show("已下载！");
				return;
			}
			int total = imageCount;
			boolean multi = multiFrame;
			ImageDcmLoad load = new ImageDcmLoad();
			load.CopyFrom(dcmLoadParam);
			String path = dir + load.nImageNo + ".dcm";
			if (multi) {
				path = load.strFilePath;
				if (dcmtk.IsDicomExist(path) == 0) {
					dcmLoadParam.bIsValid = false;
					FileUtils.writeStoredCounts(dir + "Record.inf", 1, 1);
					downloaded = true;
					sendStateMessage(532, false);
					cancelDcmLoad();
					return;
				}
				total = 1;
			} else {
				if (load.nImageNo > total) {
					dcmLoadParam.bIsValid = false;
					cancelDcmLoad();
					return;
				}
				// Example: total 10 with files 1 to 3 present starts at 4 and reports 3 of 10
				// done.
				load.nImageNo = 1;
				path = dir + load.nImageNo + ".dcm";
				// 跳过本地已存在的文件
				for (; dcmtk.IsDicomExist(path) == 0 && load.nImageNo <= total && alive; path = dir + ++load.nImageNo
						+ ".dcm") {
					sendProgressMessage(total, load.nImageNo);
				}
				// All files present writes total as both counts and marks the series downloaded.
				if (load.nImageNo > total) {
					dcmLoadParam.bIsValid = false;
					FileUtils.writeStoredCounts(dir + "Record.inf", total, total);
					downloaded = true;
					sendStateMessage(532, false);
					cancelDcmLoad();
					return;
				}
			}
			long startTime = System.currentTimeMillis();
			if (dcmLoadParam.bIsValid && load.nImageNo <= total) {
				seriesDownloading = true;
				int imageNo = load.nImageNo;
				int done = imageNo > 0 ? imageNo - 1 : 0;
				sendProgressMessage(total, done);
				if (total == 1) {
					startProgressPoll();
				}
			}
			float[] speed = {0.0f};
			while (dcmLoadParam.bIsValid && load.nImageNo <= total && alive) {
				if (!multi) {
					path = dir + load.nImageNo + ".dcm";
				}
				System.currentTimeMillis();
				int ret = dcmtk.RequestDicomFile(path, load.strStudyID, load.strSerieUID, load.nImageNo,
						load.nCompressType, load.nBlockLength, load.nTransferUnit, speed);
				System.currentTimeMillis();
				// Only result 88880 registers the file and advances to the next image.
				if ((ret == 0 || ret == 88880) && ret == 88880) {
					FileCache.addFile(load.strKey, path, true, true);
					if (multi) {
						if (dcmtk.IsDicomExist(path) == 0) {
							// The count written is the current number; the post-increment then
							// ends the loop test for total 1.
							FileUtils.writeStoredCounts(dir + "Record.inf", total, load.nImageNo++);
							break;
						}
					} else {
						// Advances past every file already present, so files finished meanwhile
						// are not requested again.
						for (; dcmtk.IsDicomExist(path) == 0 && alive; path = dir + ++load.nImageNo + ".dcm") {
							if (load.nImageNo == currentImageNo) {
								sendStateMessage(533, false);
							}
							if (startTime >= beanData.GetStartDwLdSeriesDcm()) {
								sendProgressMessage(total, load.nImageNo);
							}
							FileUtils.writeStoredCounts(dir + "Record.inf", total, load.nImageNo);
						}
					}
				}
				// A newer series download moves the start time forward and ends this one.
				if (startTime < beanData.GetStartDwLdSeriesDcm()) {
					cancelDcmLoad();
					return;
				}
			}
			if (load.nImageNo > total) {
				downloaded = true;
			}
			dcmLoadParam.bIsValid = false;
			seriesDownloading = false;
			// Reports a pending download while the series is still incomplete.
			sendStateMessage(532, !downloaded);
			cancelDcmLoad();
		}
	}

	/**
	 * Downloads one source file, looping over RequestDicomFile until result 88880 completes it or
	 * more than 15 consecutive failures end it with message 534.
	 */
	private class FirstFileDownloadTask implements Runnable {
		@Override
		public void run() {
			float[] speed = {0.0f};
			FileUtils.ensureFileDir(dcmLoadParam.strFilePath);
			int lastIndex = dcmLoadParam.strFilePath.lastIndexOf(File.separator);
			String dir;
			String name;
			if (lastIndex >= 0 && lastIndex < dcmLoadParam.strFilePath.length()) {
				String path = dcmLoadParam.strFilePath;
				int nameStart = lastIndex + 1;
				name = path.substring(nameStart);
				dir = dcmLoadParam.strFilePath.substring(0, nameStart);
			} else {
				name = "xxx.dcm";
				dir = "";
			}
			// An existing file or complete counts end the task without any request.
			if (new File(dir + name).exists()) {
				dcmLoadParam.bIsValid = false;
				downloaded = true;
				cancelDcmLoad();
				ToastUtils.show("已下载！");
				return;
			}
			int[] counts = FileUtils.readStoredCounts(dir + "Record.inf");
			int loadedCount;
			if (counts != null && counts.length >= 3) {
				if (counts[0] == counts[1]) {
					dcmLoadParam.bIsValid = false;
					downloaded = true;
					cancelDcmLoad();
					ToastUtils.show("已下载！");
					return;
				}
				loadedCount = counts[1];
			} else {
				loadedCount = 0;
			}
			boolean tileMode = dcmLoadParam.bIsTileM;
			int total = imageCount;
			int failCount = 0;
			while (dcmLoadParam.bIsValid && alive) {
				int ret = dcmtk.RequestDicomFile(dcmLoadParam.strFilePath, dcmLoadParam.strStudyID,
						dcmLoadParam.strSerieUID, dcmLoadParam.nImageNo, dcmLoadParam.nCompressType, dcmLoadParam.nBlockLength,
						dcmLoadParam.nTransferUnit, speed);
				if (ret != 0 && ret != 88880) {
					failCount++;
					if (failCount > 15) {
						Message msg = Message.obtain(messageHandler);
						msg.what = 534;
						msg.arg1 = 0;
						messageHandler.sendMessage(msg);
						sendStateMessage(!tileMode ? 533 : 532, true);
						break;
					}
				} else {
					// 88880 marks the finished file, raises the loaded count by one and registers
					// it; result 0 only resets the failure count.
					if (ret == 88880) {
						Message msg = Message.obtain(messageHandler);
						msg.what = 534;
						msg.arg1 = 1;
						msg.obj = name;
						messageHandler.sendMessage(msg);
						dcmLoadParam.bIsValid = false;
						downloaded = true;
						sendStateMessage(!tileMode ? 533 : 532, false);
						FileUtils.writeStoredCounts(dir + "Record.inf", total, loadedCount + 1);
						FileCache.addFile(dcmLoadParam.strKey, dcmLoadParam.strFilePath, true, true);
						break;
					}
					failCount = 0;
				}
			}
			DcmtkJni.nSrcProgress = 0;
		}
	}

	/**
	 * Sends image progress ticks every 50 ms while loading, then zeroes the shared image progress.
	 */
	private class ProgressPollTask implements Runnable {
		@Override
		public void run() {
			while (loading && alive) {
				sleepAndSendProgress(1);
			}
			DcmtkJni.nProgress = 0;
		}
	}
}
