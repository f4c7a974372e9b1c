/*
 * Drives an Android DICOM image view by turning touches and button clicks on a DicomView into
 * numbered operate modes. The native DcmtkJni layer, through GetOperateParam, turns each mode into
 * a 21-float view state. Each new state either moves or zooms the bitmap already shown, or queues
 * a full pixel read from local storage. Two HandlerThreads do the blocking work: one runs
 * first-load tasks that read a series' image info, and the other runs image reads into
 * mImageCache. Results come back as messages to mHandler on the creating thread, which swaps the
 * bitmap, updates overlay text and progress, or shows a retry button. Tasks are dropped as stale
 * by comparing their timestamps with the start times kept in mPacsBeanDatas, and touches are
 * ignored until the first image of a series has been shown.
 */
package com.elviro.annetconsultation.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.bean.DicomFirstLoadTask;
import com.elviro.annetconsultation.bean.DicomViewAroundInfo;
import com.elviro.annetconsultation.bean.DicomViewAroundParam;
import com.elviro.annetconsultation.bean.ImageDcmLoad;
import com.elviro.annetconsultation.bean.ImageGearbox;
import com.elviro.annetconsultation.bean.ImageParam;
import com.elviro.annetconsultation.bean.ImageTaskParam;
import com.elviro.annetconsultation.bean.ImageUpdateTask;
import com.elviro.annetconsultation.bean.PACSDetailedBean;
import com.elviro.annetconsultation.bean.PACSSmallPicBean;
import com.elviro.annetconsultation.bean.PacsBeanDatas;
import com.elviro.annetconsultation.bean.PacsTaskParam;
import com.elviro.annetconsultation.jni.DcmtkJni;
import com.elviro.annetconsultation.utils.LogUtil;
import com.elviro.annetconsultation.utils.StringUtil;
import com.elviro.annetconsultation.utils.XmlUtil;
import com.elviro.annetconsultation.view.DicomView;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Registered as the DicomView's touch listener in initView. The constructor wires the views, so
 * one engine instance is bound to one root view.
 */
public class UDicomViewEngine implements View.OnTouchListener{

	private final PACSDetailedBean mPacsDetailedBean;

	/**
	 * Shows the corner text, the "n / total" counter, the window values, the loading text and the
	 * net speed; it is bound to the root view in initView.
	 */
	private final DicomViewAroundInfo mDicomViewaAroundInfo = new DicomViewAroundInfo();
	/**
	 * Last parsed corner info. It is written on the image worker thread and read by
	 * ShowAroundInfo; while non-null it stops re-parsing for the image already shown.
	 */
	private DicomViewAroundParam mAroundInfo = null;
	/**
	 * Chosen once from the modality in initView: 4 for CT and 1 for every other value. It is
	 * copied into each image read task.
	 */
	private int mnCompresstype = 1; // 压缩格式
	/**
	 * 0x6000 is 24576; it is copied into every image read task as nTransferUnit.
	 */
	private final int mnTransferUnit = 0x6000; // 传输块大小
	/**
	 * Holds both worker handlers, the queues of image, update and first-load tasks, and the
	 * counters of posted runs.
	 */
	private final PacsTaskParam mPacsTaskParam = new PacsTaskParam();
	/**
	 * Holds the thumbnail list and the timestamps (operate start, first-load start, update start,
	 * loading start) that decide whether a queued task is stale.
	 */
	private final PacsBeanDatas mPacsBeanDatas = new PacsBeanDatas();
	/**
	 * These four strings name the series being viewed. The first-load worker fills them for mode
	 * 0, and every read task copies them.
	 */
	private String mstrStudyID = "";
	private String mstrSerieUID = "";
	private String mstrSerieFile = "";
	private String mstrTileImgNo = "";
	private String mstrPacsTypeName = "";
	/**
	 * With value 1 the instance number sent with a read is FuncParam[0]; with any other value it
	 * is mnInstanceNo. Loading as a DCM file also requires the value 2.
	 */
	private int mnDisplayMode = 1;
	private int mnInstanceNo = 1;
	private boolean mbIsJpg = false;
	/**
	 * Taken from the clicked thumbnail's isPlay flag. It decides whether the play button is wired
	 * and whether the bottom band allows drag mode 1 for JPG series.
	 */
	private boolean mbIsNeedPlay = false;
	/**
	 * Volatile because the play thread polls it while the main thread sets and clears it.
	 */
	private volatile boolean mbIsCanPlayDicom = false;
	/**
	 * Set to 0 after a pan or zoom preview (modes 2 and 4) that only transforms the bitmap already
	 * shown, and to 1 after a full read. Release handlers treat a value below 1 as a request for a
	 * mode 7 full-quality read.
	 */
	private float mfCurrentQuality = 1;
	/**
	 * These four thresholds are passed unchanged to GetOperateParam with every operation.
	 */
	private final float mfMinPlayDis = 10;
	private final float mfMinWindowDis = 16;
	private final float mfMinMoveDis = 4;
	private final float mfMinZoomRate = (float) 0.2;
	private int mnImageWidth = 0;
	private int mnImageHeight = 0;
	private int mnViewWidth = 0;
	private int mnViewHeight = 0;
	/**
	 * Number of the image now on screen, set in UpdateViewImage. The play loop steps only while
	 * mCurrentParam.nImageNo equals this value, so it waits for each frame to be drawn.
	 */
	private int mnCurrentViewImageNo = 0;
	private int mnCurrent_type_bottom_index = 0; // 记录当前加载位置
	private Button mBtn_dicomview_net_refresh;
	private TextView mTv_pacs_net_prompt;
	private Button mBtn_dicomview_play;
	private Button mBtn_dicomview_next;
	private Button mBtn_dicomview_last;
	/**
	 * Window units per view pixel. For example, info[7]=0, info[8]=4096 and a view height of 1024
	 * give 4.0; a result of 0 or less becomes 1.
	 */
	private float mfWindowRate = 0;
	private int mnTotalNum = 0;
	/**
	 * ARGB pixel buffer filled by the image worker and read by CreateBitmap on the main thread. It
	 * grows when a read needs more room and never shrinks.
	 */
	private int[] mImageCache = null;
	private final float[] mfDefWindowWL = new float[2];
	private final ImageParam mCurrentParam = new ImageParam(); // 当前显示图像的状态
	private final ImageParam mBeginParam = new ImageParam(); // 操作开始时的视图状态
	/**
	 * Values set in this file: -1 none, 0 first load, 1 bottom band, 2 middle area, 3 top band or
	 * right strip, 4 two fingers, 5 the btn_dicomview_next id and each play step, 6 the
	 * btn_dicomview_last id, 7 full-quality refresh.
	 */
	private int mnOperateMode = -1;
	private boolean mbPlayOrPause = false;
	private boolean mbIsMultiFrame = false;
	private boolean mbIsLoadDcmFile = false;
	private boolean mbShowInfoSucc = false;
	private boolean mbIsDoodleOnDicom = false;
	/**
	 * Milliseconds after a two-finger lift during which every touch handler returns early, so the
	 * finger still down is not read as a new one-finger gesture.
	 */
	private final long mlTwoPressOpTime = 300; // 停顿时间
	private long mlTwoPressUpTime = 0;
	private long mlOnePressDownTime = 0;
	/**
	 * While true, onTouch ignores every event. It is cleared when an update is drawn or a load
	 * ends, and its checks in the progress code run under mLoadingLock.
	 */
	private volatile Boolean mbIsLoading = true;
	private final Object mLoadingLock = new Object();
	/**
	 * Set to false when the first read of a series fails; this blocks touches until the refresh
	 * button restores it.
	 */
	private boolean mbFirstLoad = true;
	/**
	 * Filled by GetOperateParam. [0] is the image number and [5] x [6] is the pixel buffer size;
	 * ImageParam.SetParam unpacks the full array.
	 */
	private final float[] mFuncParam = new float[21]; // 视图状态信息
	/**
	 * Holds x1, y1, x2, y2; one-finger gestures set the second pair to 0.
	 */
	private final float[] mvStartCoord = new float[4]; // 对于视图组件的坐标
	private final float[] mvCurrentCoord = new float[4];

	private final ImageDcmLoad mImgDcmLoad = new ImageDcmLoad();
	private final ImageGearbox mGearbox = new ImageGearbox();
	private final DcmtkJni mJni = new DcmtkJni();
	/**
	 * Volatile so the play loop sees a replaced thread and ends.
	 */
	private volatile Thread mThreadPlay = null;
	private final boolean isSameScreenMode = false;
	// 图像加载线程消息标识
	private static final int sSEVER_LOAD_PROGRESS = 525;
	private static final int sUPDATE_LDSINGLE_PROGRESS = 527;
	private static final int sUPDATE_LDSERIES_PROGRESS = 531;
	private static final int sUPDATE_NETSPEED = 528;
	private static final int sCANCLE_DNLD_DCM = 529;
	private static final int sFIRST_NET_FAILED = 530;
	private static final int sIMG_LOADIMG_PROGRESS = 523;
	private static final int sEND_LOAD_PROGRESS = 524;
	private static final int sSHOW_AROUND_INFO = 526;
	private static final int sUPDATE_VIEW_IMAGE = 522;
	private final Context mContext;
	/**
	 * The port size given to the constructor; initView copies it into mnViewWidth and
	 * mnViewHeight, which size the gesture zones and the guide lines.
	 */
	private final int mPortViewHeigth;
	private final int mPortViewWidth;
	private final List<PACSSmallPicBean> mSmallPicBeans;
	private final View mRootDicomView;
	/**
	 * 构造方法
	 */
	public UDicomViewEngine(View rootDicomView, List<PACSSmallPicBean> smallPicBeans,
			PACSDetailedBean pacsDetailedBean, int nPortViewWidth, int nPortViewHeigth, Context context) {
		// Every field is assigned before initView runs, because initView reads the port size, the
		// root view and the detail bean.
		this.mRootDicomView = rootDicomView;
		this.mPacsDetailedBean = pacsDetailedBean;
		this.mSmallPicBeans = smallPicBeans;
		this.mPortViewWidth = nPortViewWidth;
		this.mPortViewHeigth = nPortViewHeigth;
		this.mContext = context;

		initView();

	}

	private DicomView mDicomView;
	private View v_dicomview_line_top;
	private View v_dicomview_line_bottom;
	private View v_dicomview_line_right;
	private ProgressBar mPacs_pb_dicom;
	private TextView mTv_pacs_progress;
	/**
	 * Must run only once per engine, because each call starts two new HandlerThreads that are
	 * never quit here.
	 */
	private void initView() {
		this.mnViewWidth = mPortViewWidth;
		this.mnViewHeight = mPortViewHeigth;

		// The overlay views are looked up in the same root view as the DicomView.
		mDicomViewaAroundInfo.initView(mRootDicomView);

		this.mDicomView = (DicomView) this.mRootDicomView.findViewById(R.id.dicomview_pacs);
		// Touches reach onTouch only after this registration.
		mDicomView.setOnTouchListener(this);

		v_dicomview_line_top = (View) this.mRootDicomView.findViewById(R.id.v_dicomview_line_top);
		v_dicomview_line_bottom = (View) this.mRootDicomView.findViewById(R.id.v_dicomview_line_bottom);
		v_dicomview_line_right = (View) this.mRootDicomView.findViewById(R.id.v_dicomview_line_right);

		mPacs_pb_dicom = (ProgressBar) mRootDicomView.findViewById(R.id.pacs_dicomview_pb);
		mTv_pacs_progress = (TextView) mRootDicomView.findViewById(R.id.tv_dicomload_progress);
		mBtn_dicomview_net_refresh = (Button) mRootDicomView.findViewById(R.id.btn_dicomview_net_refresh);
		mTv_pacs_net_prompt = (TextView) mRootDicomView.findViewById(R.id.tv_dicomview_net_prompt);

		// 压缩格式
		mnCompresstype = getCompressType(this.mstrPacsTypeName = mPacsDetailedBean.getFEXAM_MODALITY());

		// Sharing the thumbnail list lets the first-load worker look up the series UID, file and
		// instance number by thumbnail index.
		this.mPacsBeanDatas.mSmallPicBeans = this.mSmallPicBeans;
		// 设置线的位置
		setLineLayoutParams();
		// 处理任务数据的线程
		HandlerThread handlerThread = new HandlerThread("MyHandlerThread");
		handlerThread.start();
		// Image reads run on this looper, so the main thread never blocks on ReadUDiskDicom.
		this.mPacsTaskParam.mTaskProHandler = new Handler(handlerThread.getLooper());

		HandlerThread handlerThread2 = new HandlerThread("MyHandlerThread2");
		handlerThread2.start();
		// A separate looper is used so that a series info read never waits behind queued image
		// reads.
		this.mPacsTaskParam.mFirstLoadTaskProHandler = new Handler(handlerThread2.getLooper());

	}
	/**
	 * Removes only posts that have not started. A runnable that is already running finishes, but
	 * its task is then usually stale against the timestamps that InitImageData resets.
	 */
	public void cleanData() {
		this.mPacsTaskParam.mTaskProHandler.removeCallbacks(runnableWorking);
		this.mPacsTaskParam.mFirstLoadTaskProHandler.removeCallbacks(runnableFirstLoadWorking);
		InitImageData();
	}

	/**
	 * 双指按下
	 * */
	private void twoPressDown(float x1, float y1, float x2, float y2) {
		// Ignores a new two-finger press within 300 ms of the last two-finger lift.
		if ((System.currentTimeMillis() - mlTwoPressUpTime) < mlTwoPressOpTime) {
			return;
		}
		mvStartCoord[0] = x1;
		mvStartCoord[1] = y1;
		mvStartCoord[2] = x2;
		mvStartCoord[3] = y2;
		// Mode 4 with mBeginParam as the baseline; twoMove then computes pan and zoom against
		// these start coordinates.
		mnOperateMode = 4;
		mBeginParam.CopyFrom(mCurrentParam);

		// Marks the operate start time, so any read task stamped earlier is skipped by
		// runnableWorking.
		mPacsBeanDatas.UpdateOperateStartTime(mstrSerieUID);

		// Queues a task with bIsValid false, which runnableWorking only removes. When two runs are
		// already counted, ImageLoadTask drops the task at index 1, clearing a pending read before
		// the gesture starts.
		ImageTaskParam TaskParam = new ImageTaskParam();
		TaskParam.bIsValid = false;
		this.mPacsTaskParam.addTaskParam(TaskParam);
		ImageLoadTask(true);

	}
	//take the event when onTouched
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// The four coordinates are filled only for two-finger events.
		float x1 = 0, y1 = 0, x2 = 0, y2 = 0;

		// Any touch during playback stops it: the button art is reset, the play flag is cleared so
		// the play thread exits, and nImageNo is pinned to the frame on screen so the next
		// operation starts from what is shown.
		if (this.mnOperateMode == 5 && mbIsCanPlayDicom) {
			mBtn_dicomview_play.setBackgroundResource(R.drawable.pacs_play_n_dicom);
			mbIsCanPlayDicom = false;
			mCurrentParam.nImageNo = mnCurrentViewImageNo;
			this.mbPlayOrPause = !this.mbPlayOrPause;
		}
		// One-finger events are handled only when no load is running and the first load has not
		// failed. In doodle mode they go to DicomView drawing instead of image operations.
		if (event.getPointerCount() == 1 && !mbIsLoading && this.mbFirstLoad) {
			int action=event.getAction();//单指触摸
			switch(action& MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					// 手指压下屏幕
					if (mbIsDoodleOnDicom) {
						mDicomView.onePressDown(event.getX(), event.getY());
					} else {
						// Every non-doodle gesture step first clears any drawing left on the
						// image.
						mDicomView.cleanDoodle();
						onePressDown(event.getX(), event.getY());
					}
					break;
				case MotionEvent.ACTION_UP:
					if (mbIsDoodleOnDicom) {
						mDicomView.onePressUP(event.getX(), event.getY());
					} else {
						mDicomView.cleanDoodle();
						onePressUP(event.getX(), event.getY());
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
				case MotionEvent.ACTION_POINTER_DOWN:break;   //多指按下

				case MotionEvent.ACTION_POINTER_UP:break;  //多指放开
			}
		} else if (event.getPointerCount() == 2 && !mbIsLoading && this.mbFirstLoad) {
			int action=event.getAction();//双指触摸
			switch(action& MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:break;   //单指按下

				case MotionEvent.ACTION_UP:break; //单指放开

				case MotionEvent.ACTION_POINTER_DOWN:
					//多指按下
					x1 = event.getX();
					y1 = event.getY();
					x2 = event.getX(1);
					y2 = event.getY(1);
					twoPressDown(x1,y1,x2,y2);

					break;

				case MotionEvent.ACTION_POINTER_UP:
					//多指放开
					x1 = event.getX();
					y1 = event.getY();
					x2 = event.getX(1);
					y2 = event.getY(1);
					twoPressUp(x1,y1,x2,y2);

					break;

				case MotionEvent.ACTION_MOVE:
					//双指移动
					x1 = event.getX();
					y1 = event.getY();
					x2 = event.getX(1);
					y2 = event.getY(1);

					twoMove(x1,y1,x2,y2);

					break;
			}
			// Runs after every two-finger event, even in doodle mode, so two-finger work always
			// removes the drawing.
			mDicomView.cleanDoodle();
		}
		// Always consumes the event so the view keeps receiving the gesture's later MOVE and UP
		// events.
		return true;
	}

	/**
	 * Stamps the lift time, which opens the 300 ms ignore window for every handler. If the screen
	 * holds a preview (quality below 1), it runs mode 7 from the current state to queue a full
	 * read.
	 */
	private void twoPressUp(float x1, float y1, float x2, float y2) {
		if ((System.currentTimeMillis() - mlTwoPressUpTime) < mlTwoPressOpTime) {
			return;
		}
		this.mlTwoPressUpTime = System.currentTimeMillis();
		if (mfCurrentQuality < 1) {
			mnOperateMode = 7;
			mBeginParam.CopyFrom(mCurrentParam);
			UpdateDicomImage(false, true);
		}
		mnOperateMode = -1;
	}
	/**
	 * twoMove 两指图片事件处理
	 * @param x1
	 * @param y1
	 * @param x2
	 * @param y2
	 */
	private void twoMove(float x1, float y1, float x2, float y2) {
		// 双指抬起后的停顿时间内忽略此次消息
		if ((System.currentTimeMillis() - mlTwoPressUpTime) < mlTwoPressOpTime) {
			return;
		}

		// Only a changed coordinate triggers work, so repeated MOVE events at the same positions
		// queue nothing.
		if (x1 != mvCurrentCoord[0] || y1 != mvCurrentCoord[1] || x2 != mvCurrentCoord[2]
				|| y2 != mvCurrentCoord[3]) {
			mvCurrentCoord[0] = x1;
			mvCurrentCoord[1] = y1;
			mvCurrentCoord[2] = x2;
			mvCurrentCoord[3] = y2;
			UpdateDicomImage(false, true);
		}
	}

	/**
	 * one Move 方法
	 * @param x
	 * @param y
	 */
	private void oneMove(float x, float y) {

		// Moves within 100 ms of the press are ignored, so a tap does not start a drag.
		if ((System.currentTimeMillis() - mlOnePressDownTime) < 100) {
			return;
		}

		// 双指抬起后的停顿时间内忽略此次消息
		if ((System.currentTimeMillis() - mlTwoPressUpTime) < mlTwoPressOpTime) {
			return;
		}
		if (x != this.mvCurrentCoord[0] || y != this.mvCurrentCoord[1]) {
			mvCurrentCoord[0] = x;
			mvCurrentCoord[1] = y;
			// Zeros in the second pair tell GetOperateParam that this is a one-finger move.
			mvCurrentCoord[2] = 0;
			mvCurrentCoord[3] = 0;
			UpdateDicomImage(false, true);
		}
	}

	/**
	 * 单指抬起
	 * @param x
	 * @param y
	 */
	private void onePressUP(float x, float y) {
		// The same 100 ms tap filter as oneMove; a quick tap skips the mode 7 refresh.
		if ((System.currentTimeMillis() - mlOnePressDownTime) < 100) {
			return;
		}
		// 双指抬起后的停顿时间内忽略此次消息
		if ((System.currentTimeMillis() - mlTwoPressUpTime) < mlTwoPressOpTime) {
			return;
		}
		// A preview left by mode 2 is replaced by a full-quality read once the finger lifts.
		if (mfCurrentQuality < 1) {
			mnOperateMode = 7;
			mBeginParam.CopyFrom(mCurrentParam);
			UpdateDicomImage(false, true);
		}

		// Reset so the next event does not continue the finished gesture.
		mnOperateMode = -1;
	}
	/**
	 * 压下一指
	 * @param x
	 * @param y
	 */
	private void onePressDown(float x, float y) {
		// 双指抬起后的停顿时间内忽略此次消息
		if ((System.currentTimeMillis() - mlTwoPressUpTime) < mlTwoPressOpTime) {
			// A press inside the ignore window leaves mode and baseline unchanged.
			return;
		}
		mlOnePressDownTime = System.currentTimeMillis();
		// Stamped for every press, so a read queued before this touch is dropped as stale.
		mPacsBeanDatas.UpdateOperateStartTime(mstrSerieUID);
		mvStartCoord[0] = x;
		mvStartCoord[1] = y;
		mvStartCoord[2] = 0;
		mvStartCoord[3] = 0;
		mnOperateMode = -1;
		// 判断各个操作的范围
		if (y > mnViewHeight * 4.0f / 6.0f + mnViewHeight / 12) {
			if (!mbIsJpg || mnDisplayMode == 1 || mbIsNeedPlay) {
				mnOperateMode = 1;
			}
		} else if (y < mnViewHeight / 6.0f) {
			// The top band and the right strip both select mode 3.
			mnOperateMode = 3;
		} else if (x > mnViewWidth * 4.0f / 5.0f && y < mnViewHeight * 4.0f / 6.0f + mnViewHeight / 12) {
			mnOperateMode = 3;
		} else if (y < mnViewHeight * 4.0f / 6.0f + mnViewHeight / 12 && y > mnViewHeight / 6.0f
				&& x < mnViewWidth * 4.0f / 5.0f) {
			// The middle area gives mode 2, which clears pending reads in the same way as
			// twoPressDown.
			this.mnOperateMode = 2;
			mPacsBeanDatas.UpdateOperateStartTime(mstrSerieUID);
			ImageTaskParam TaskParam = new ImageTaskParam();
			TaskParam.bIsValid = false;
			this.mPacsTaskParam.addTaskParam(TaskParam);
			ImageLoadTask(true);
		} else {
			// Reached only for points exactly on a boundary, such as y equal to H/6 or x equal to
			// 4W/5.
			mnOperateMode = -1;
		}
		// The snapshot is taken after the zone is chosen, so GetOperateParam measures the gesture
		// from the state at the moment of the press.
		mBeginParam.CopyFrom(mCurrentParam);
	}
	/**
	 * 初始化参数设置
	 */
	private void InitImageData() {

		// Resets everything held per series. mbIsLoading becomes true, so touches stay blocked
		// until the first image is drawn.
		this.mbPlayOrPause = false;
		this.mbIsLoading = true;
		this.mbIsMultiFrame = false;
		this.mbIsCanPlayDicom = false;
		this.mbIsDoodleOnDicom = false;
		this.mbFirstLoad = true;
		this.mnCurrentViewImageNo = 0;
		this.mnTotalNum = 0;
		// Resetting the load count keeps GetOperateParam from seeing the previous series' size.
		this.mPacsBeanDatas.SetSerieLoadNum(0);
		this.mnImageWidth = 0;
		this.mnImageHeight = 0;

		this.mBeginParam.InitParam();
		this.mCurrentParam.InitParam();

		this.mstrStudyID = "";
		this.mstrSerieUID = "";
		this.mstrSerieFile = "";
		this.mstrTileImgNo = "";
		this.mbIsJpg = false;
		this.mnDisplayMode = 1;
		this.mnInstanceNo = 1;
		this.mfCurrentQuality = (float) 1;
		this.mbIsLoadDcmFile = false;
		this.mbShowInfoSucc = false;

		this.mImgDcmLoad.InitParam();

		// The state array and both coordinate arrays are zeroed so that no old gesture leaks into
		// the new series.
		for (int i = 0; i < this.mFuncParam.length; i++) {
			mFuncParam[i] = 0;
		}
		for (int i = 0; i < this.mvStartCoord.length; i++) {
			mvStartCoord[i] = 0;
		}
		for (int i = 0; i < this.mvCurrentCoord.length; i++) {
			mvCurrentCoord[i] = 0;
		}
	}

	/**
	 * 底部图片的点击事件
	 * @param nIndex
	 */
	public void onBottomItemClick(int nIndex) {
		// Resets before the view size is set and a new first load is queued; any task still
		// stamped with older times will be treated as stale.
		InitImageData();
		this.mDicomView.SetViewInfo(this.mnViewWidth, this.mnViewHeight);
		// This UID is read from the list; the first-load worker reassigns it from mPacsBeanDatas
		// by the same index.
		this.mstrSerieUID = this.mSmallPicBeans.get(nIndex).getSGUIDName();
		// A total of 1 lets the worker's nTotalImageNum > 0 check pass; the real count comes from
		// the image info.
		this.mnTotalNum = 1;
		this.mbIsNeedPlay = (this.mPacsBeanDatas.mSmallPicBeans.get(nIndex).isPlay());
		// The click listener dispatches by view id, so the play, previous and next buttons can
		// share one instance.
		DicomBtnClickListener onclicklisterner = new DicomBtnClickListener();
 
		// The play button is found and wired only for series marked for play.
		if (this.mbIsNeedPlay) {
			this.mBtn_dicomview_play = (Button) mRootDicomView.findViewById(R.id.btn_dicomview_play);
			this.mBtn_dicomview_play.setVisibility(View.VISIBLE);
			this.mBtn_dicomview_play.setOnClickListener(onclicklisterner);
		}
		onclicklisterner = new DicomBtnClickListener();
		// Both buttons share one listener that switches on the view id, so mode 6 follows the
		// btn_dicomview_last id and mode 5 the btn_dicomview_next id, whichever field holds them.
		this.mBtn_dicomview_next = (Button) mRootDicomView.findViewById(R.id.btn_dicomview_last);
		this.mBtn_dicomview_last = (Button) mRootDicomView.findViewById(R.id.btn_dicomview_next);
		mBtn_dicomview_next.setVisibility(View.VISIBLE);
		mBtn_dicomview_last.setVisibility(View.VISIBLE);
		mBtn_dicomview_last.setOnClickListener(onclicklisterner);
		mBtn_dicomview_next.setOnClickListener(onclicklisterner);
		// Mode 0 with the thumbnail index queues the series info read on the first-load thread.
		LoadFisrtTask(0, nIndex, true);

	}

	private final int getCompressType(String strPacsTypeName) {
		int nCompressType = 1;
		// The modality is upper-cased first, so "ct" gives 4. Every other branch returns 1, the
		// same as the default.
		String strPacsTypeTemp = strPacsTypeName.toUpperCase();
		if ("CT".equals(strPacsTypeTemp)) {
			nCompressType = 4;
		} else if ("CR".equals(strPacsTypeTemp)) {
			nCompressType = 1;
		} else if ("DR".equals(strPacsTypeTemp)) {
			nCompressType = 1;
		} else if ("DX".equals(mstrPacsTypeName)) {
			nCompressType = 1;
		}
		return nCompressType;
	}

	/**
	 * Runs on the main thread for gestures, buttons and play steps, and on the first-load thread
	 * for mode 0.
	 */
	private void UpdateDicomImage(boolean bSendUpdateMsg, boolean bLocalOperat) {
		Log.e("dicom", "DICOM4 UpdateDicomImage nOperateMode=" + mnOperateMode);
		ImageTaskParam TaskParam = null;
		boolean bAdd = true;
		int nTransferUnit = 0;
		// The image type is derived from the modality and the JPG, DCM and multi-frame flags each
		// time the method runs.
		int nImageType = getImageType();

		
		// The native call combines mode, current state, gesture baseline and coordinates into
		// mFuncParam; when it returns false nothing is queued or drawn.
		boolean bResult = this.mJni.GetOperateParam(this.mnOperateMode, nImageType, this.mnTotalNum, mPacsBeanDatas.GetSerieLoadNum(), this.mnImageWidth, this.mnImageHeight, this.mnViewWidth,
				this.mnViewHeight, this.mfMinPlayDis, this.mfMinWindowDis, this.mfMinMoveDis, this.mfMinZoomRate, this.mfWindowRate, (int) this.mCurrentParam.nImageNo,
				this.mCurrentParam.fZoomRate, this.mCurrentParam.fOffsetX, this.mCurrentParam.fOffsetY, this.mCurrentParam.fWinWidth, this.mCurrentParam.fWinCenter,
				(int) this.mBeginParam.nImageNo, this.mBeginParam.fSrcStartX, this.mBeginParam.fSrcStartY, this.mBeginParam.fSrcWidth, this.mBeginParam.fSrcHeight,
				this.mBeginParam.nCacheWidth, this.mBeginParam.nCacheHeight, this.mBeginParam.fWinWidth, this.mBeginParam.fWinCenter, this.mBeginParam.fDestStartX,
				this.mBeginParam.fDestStartY, this.mBeginParam.fDestWidth, this.mBeginParam.fDestHeight, this.mvStartCoord, this.mvCurrentCoord, this.mFuncParam);
		if (bResult) {
			this.mCurrentParam.SetParam(this.mFuncParam);
			// After the first load, the resulting state also becomes the baseline for the first
			// gesture.
			if (mnOperateMode == 0) {
				mBeginParam.CopyFrom(mCurrentParam);
			}
			
			// Modes 2 and 4 only move or zoom the bitmap already shown, through a type 1 update on
			// the main thread with no disk read. Quality 0 marks the preview so that release
			// queues a mode 7 read.
			if (mnOperateMode == 2 || mnOperateMode == 4) {
				mfCurrentQuality = 0;
				ImageUpdateTask UpdateTask = new ImageUpdateTask();
				UpdateTask.nType = 1;
				UpdateTask.bLocalOperat = bLocalOperat;
				UpdateTask.nUpadateSeDpMode = mnDisplayMode;
				UpdateTask.strSerieUID = mstrSerieUID;
				// Registers this update time for the series; UpdateViewImage checks it through
				// IsUpdateViewStart before drawing.
				UpdateTask.lTaskTime = System.currentTimeMillis();
				UpdateTask.fQuality = this.mfCurrentQuality;
				System.arraycopy(mFuncParam, 0, UpdateTask.FuncParam, 0, 21);
				mPacsTaskParam.addUpdateTask(UpdateTask);
				mPacsBeanDatas.UpdateUpdateStartTime(UpdateTask.lTaskTime, UpdateTask.strSerieUID);
				Message sendMsg = mHandler.obtainMessage();
				sendMsg.what = sUPDATE_VIEW_IMAGE;
				mHandler.sendMessage(sendMsg);

			} else {
				// Every other mode queues a full-quality pixel read on the image worker.
				TaskParam = new ImageTaskParam();
				TaskParam.bIsValid = true;
				TaskParam.nOperateMode = mnOperateMode;
				TaskParam.bIsMultiFrame = mbIsMultiFrame;
				TaskParam.fQuality = 1;
				mfCurrentQuality = TaskParam.fQuality;
				System.arraycopy(mFuncParam, 0, TaskParam.FuncParam, 0, 21);
				TaskParam.lTaskTime = System.currentTimeMillis();
				TaskParam.nCompressType = this.mnCompresstype;

				nTransferUnit = mnTransferUnit;
				TaskParam.nTransferUnit = nTransferUnit;
				TaskParam.strStudyID = mstrStudyID;
				TaskParam.strSerieUID = mstrSerieUID;
				TaskParam.strSerieFile = mstrSerieFile;
				TaskParam.strTileImgNo = mstrTileImgNo;
				TaskParam.nDisplayMode = mnDisplayMode;
				// Display mode 1 sends the computed image number; other modes send the fixed
				// instance number.
				TaskParam.nInstanceNo = (mnDisplayMode == 1 ? (int) TaskParam.FuncParam[0] : mnInstanceNo);
				TaskParam.nImageType = nImageType;
				TaskParam.bIsJpg = this.mbIsJpg;
				TaskParam.bLocalOperat = bLocalOperat;
				// The worker is posted only when the task queue accepts the task.
				bAdd = this.mPacsTaskParam.addTaskParam(TaskParam);
				if (bAdd) {
					ImageLoadTask(true);
				}

			}
		}
	}

	private void UpdateViewImage() {
		// Runs on mHandler's thread and takes the head of the update queue.
		ImageUpdateTask UpdateTask = this.mPacsTaskParam.getFirstUpdateTask();

		// Only type 1 (bitmap transform) and type 2 (new pixels) are drawn.
		if (UpdateTask.nType != 1 && UpdateTask.nType != 2) {
			return;
		}

		if (this.mPacsBeanDatas.IsUpdateViewStart(UpdateTask.lTaskTime, UpdateTask.strSerieUID, UpdateTask.nUpadateSeDpMode)) {
			ImageParam Param = new ImageParam();
			Param.SetParam(UpdateTask.FuncParam);

			if (UpdateTask.nType == 1) {
				// A zoom rate of exactly 1 means a pan. Any other value zooms around the computed
				// view center.
				if (Param.fZoomRate == 1) {
					this.mDicomView.Move(Param.fOffsetX, Param.fOffsetY);
				} else {
					PointF ptCenter = new PointF();
					ptCenter.x = Param.fZoomViewCenterX;
					ptCenter.y = Param.fZoomViewCenterY;
					int nZoomResult = this.mDicomView.ZoomImageView(Param.fZoomRate, ptCenter);
					// When the zoom took effect, the DicomView's new source and destination
					// rectangles become both the current state and the baseline, so the next
					// gesture continues from them.
					if (nZoomResult >= 1) {
						this.mCurrentParam.fSrcStartX = this.mDicomView.rcSrcNew.left;
						this.mCurrentParam.fSrcStartY = this.mDicomView.rcSrcNew.top;
						this.mCurrentParam.fSrcWidth = this.mDicomView.rcSrcNew.width();
						this.mCurrentParam.fSrcHeight = this.mDicomView.rcSrcNew.height();

						this.mCurrentParam.fDestStartX = this.mDicomView.rcDestNew.left;
						this.mCurrentParam.fDestStartY = this.mDicomView.rcDestNew.top;
						this.mCurrentParam.fDestWidth = this.mDicomView.rcDestNew.width();
						this.mCurrentParam.fDestHeight = this.mDicomView.rcDestNew.height();
						this.mBeginParam.CopyFrom(this.mCurrentParam);
					}
				}
			} else {
				// A type 2 update releases the old bitmap and builds a new one from mImageCache at
				// the cache size the worker read.
				this.mDicomView.nWidth = Param.nCacheWidth;
				this.mDicomView.nHeight = Param.nCacheHeight;
				this.mDicomView.recycleDicomView();

				CreateBitmap(Param);
				this.mDicomView.rcImg.set(0, 0, Param.nCacheWidth, Param.nCacheHeight);
				this.mDicomView.rcSrc.set(Param.fSrcStartX, Param.fSrcStartY, Param.fSrcStartX + Param.fSrcWidth,
						Param.fSrcStartY + Param.fSrcHeight);
				this.mDicomView.rcDest.set(Param.fDestStartX, Param.fDestStartY, Param.fDestStartX + Param.fDestWidth,
						Param.fDestStartY + Param.fDestHeight);
				// A copy of the destination rectangle is kept alongside the live one.
				this.mDicomView.rcDestBak.set(this.mDicomView.rcDest);

			}

			// Shows "n / total"; for example, image 3 of 40 gives "3 / 40".
			if (mnTotalNum == 1) {
				this.mDicomViewaAroundInfo.setCurrentPlay("1 / 1");
			} else {
				this.mDicomViewaAroundInfo.setCurrentPlay((int) Param.nImageNo + " / " + this.mnTotalNum);
			}

			// Step buttons are clickable only for a series with more than one image that is not
			// marked for play.
			setNextorLastClickable(!mbIsNeedPlay && mnTotalNum > 1);

			this.mnCurrentViewImageNo = (int) Param.nImageNo;
			// The window values are shown truncated to integers.
			this.mDicomViewaAroundInfo.showDicomWinWidth_WinCenterValue("WW : " + (int) Param.fWinWidth, " WL : " + (int) Param.fWinCenter);

			// Checked again before invalidating, because the image worker may have registered a
			// newer update while this one was applied.
			if (this.mPacsBeanDatas.IsUpdateViewStart(UpdateTask.lTaskTime, UpdateTask.strSerieUID, UpdateTask.nUpadateSeDpMode)) {
				// true ^ bLocalOperat is the negation of bLocalOperat.
				this.mDicomView.SetLastOperateMode(true ^ UpdateTask.bLocalOperat);
				this.mDicomView.invalidate();
			}
		}
	}

	private void CreateBitmap(ImageParam Param) {
		try {
			// The cache is read row by row with a stride equal to the cache width, so it must hold
			// at least width x height pixels.
			this.mDicomView.btImage = Bitmap.createBitmap(this.mImageCache, 0, Param.nCacheWidth, Param.nCacheWidth, Param.nCacheHeight, Bitmap.Config.ARGB_8888);
		} catch (Exception ex) {
			// On failure it drops the bitmap, asks for garbage collection and finalization, then
			// calls itself again before logging.
			mDicomView.btImage = null;
			System.gc();
			System.runFinalization();
			CreateBitmap(Param);
			LogUtil.info(ex);
		}
	}

	private void ImageLoadTask(boolean bLocalOper) {
		// The task size counts posted runs. With 0 or 1 pending, it counts up and posts; with
		// more, it removes the pending post and the task at index 1 and posts again without
		// counting, which holds the count steady.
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

	private final Runnable runnableWorking = new Runnable() {
		@Override
		public void run() {
			// Runs on the image worker thread and always works on the head of the task queue.
			ImageTaskParam TaskParam = mPacsTaskParam.getFirstTaskParam();
			boolean bLoadReslut = false;
			// Placeholder tasks and tasks older than the latest operate start or first-load start
			// skip straight to dequeueing.
			if (TaskParam.bIsValid && TaskParam.lTaskTime >= mPacsBeanDatas.GetOperateStartTime() && TaskParam.lTaskTime >= mPacsBeanDatas.GetFirstLoadTaskStartTime()) {
				// These modes show the loading progress before the read. Mode 1 never does, and
				// mode 5 does only when it is not a play step.
				if (TaskParam.nOperateMode == 0 || TaskParam.nOperateMode == 1 || TaskParam.nOperateMode == 7 || TaskParam.nOperateMode == 8 || TaskParam.nOperateMode == 9
						|| (TaskParam.nOperateMode == 5 && !mbIsCanPlayDicom) || TaskParam.nOperateMode == 6) {
					if (TaskParam.nOperateMode != 1) {
						LoadingProgress();
					}
				}
				// Buffer size in pixels is FuncParam[5] x FuncParam[6]; for example, 512 x 512
				// needs 262144 ints.
				int nCacheWidth = (int) TaskParam.FuncParam[5];
				int nImageCacheSize = nCacheWidth * (int) TaskParam.FuncParam[6];
				if (mImageCache != null) {
					if (mImageCache.length < nImageCacheSize) {
						mImageCache = null;
						mImageCache = new int[nImageCacheSize];
					}
				} else {
					mImageCache = new int[nImageCacheSize];
				}
				int nRet;
				int nImageNo = (int) TaskParam.FuncParam[0];
				int nFrameNo = 0;
				// A multi-frame series is one file, so image 1 is read with a zero-based frame
				// index; for example, FuncParam[0]=5 reads frame 4.
				if (TaskParam.bIsMultiFrame) {
					nImageNo = 1;
					nFrameNo = (int) TaskParam.FuncParam[0] - 1;
				}

				// Fills mImageCache; a return of 0 means success.
				nRet = mJni.ReadUDiskDicom(mstrSerieFile, TaskParam.strStudyID, TaskParam.strSerieUID, nImageNo, nFrameNo, (int) TaskParam.FuncParam[1],
						(int) TaskParam.FuncParam[2], (int) TaskParam.FuncParam[3], (int) TaskParam.FuncParam[4], (int) TaskParam.FuncParam[5],
						(int) TaskParam.FuncParam[6], TaskParam.FuncParam[7], TaskParam.FuncParam[8], mImageCache);

				bLoadReslut = (nRet == 0 ? true : false);

				// 需要时读取图像四角信息
				if ((TaskParam.nOperateMode == 1 && mfCurrentQuality >= 1)
						|| ((TaskParam.nOperateMode == 7 || TaskParam.nOperateMode == 9) && !mbShowInfoSucc)
						|| (int) TaskParam.FuncParam[0] != mnCurrentViewImageNo || TaskParam.nOperateMode == 0) {
					// Reached for mode 1 at full quality, mode 7 or 9 before corner info has been
					// shown, a change of image, or the first load.
					byte[] byXmlData = new byte[10240];
					nRet = mJni.GetUDiskShowInfo(TaskParam.strStudyID, TaskParam.strSerieUID, nImageNo, byXmlData);
					// A return of -1 means the 10240-byte buffer was too small, and the buffer
					// then holds the needed size as text. The call is retried once with that size
					// if it is larger.
					if (-1 == nRet) {
						String strInfo = new String(byXmlData);
						int nMemSize = StringUtil.StringToInt(strInfo.trim());
						if (nMemSize > 10240) {
							byXmlData = new byte[nMemSize];
							nRet = mJni.GetUDiskShowInfo(TaskParam.strStudyID, TaskParam.strSerieUID, nImageNo, byXmlData);
						}
					}
					// A positive return selects the text encoding: 1 is UTF-8 and 2 is GB2312. Any
					// other positive value parses an empty string.
					if (nRet > 0) {
						// Parsing is skipped when corner info is cached and the image number is
						// unchanged.
						if (mAroundInfo == null || (nImageNo != mnCurrentViewImageNo)) {
							String strResult = "";
							try {
								if (1 == nRet) {
									strResult = new String(byXmlData, StandardCharsets.UTF_8);
								} else if (2 == nRet) {

									strResult = new String(byXmlData, "GB2312");
								}
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
							// A null result marks the show as failed, so a later mode 7 or 9 read
							// tries again.
							mAroundInfo = XmlUtil.parserDicomAroundInfoResult(strResult);

							if (mAroundInfo != null) {
								mbShowInfoSucc = true;
								// Posted because the overlay must be updated on mHandler's thread.
								Message sendMsg = mHandler.obtainMessage();
								sendMsg.what = sSHOW_AROUND_INFO;
								sendMsg.obj = mAroundInfo;
								mHandler.sendMessage(sendMsg);
							} else {
								mbShowInfoSucc = false;
							}
						}
					}
				}

				boolean bInvalidTask = false;
				// Staleness is checked again after the read, because a touch may have started
				// while it ran.
				if (TaskParam.lTaskTime >= mPacsBeanDatas.GetOperateStartTime() && TaskParam.lTaskTime >= mPacsBeanDatas.GetFirstLoadTaskStartTime()) {
					if (bLoadReslut) {
						// A successful read becomes a type 2 update that carries the same state,
						// drawn by UpdateViewImage.
						ImageUpdateTask UpdateTask = new ImageUpdateTask();
						UpdateTask.nType = 2;
						UpdateTask.bLocalOperat = TaskParam.bLocalOperat;
						UpdateTask.nUpadateSeDpMode = TaskParam.nDisplayMode;
						UpdateTask.strSerieUID = TaskParam.strSerieUID;
						UpdateTask.lTaskTime = System.currentTimeMillis();
						UpdateTask.fQuality = TaskParam.fQuality;
						System.arraycopy(TaskParam.FuncParam, 0, UpdateTask.FuncParam, 0, 21);
						mPacsTaskParam.addUpdateTask(UpdateTask);
						mPacsBeanDatas.UpdateUpdateStartTime(UpdateTask.lTaskTime, UpdateTask.strSerieUID);

						Message message = mHandler.obtainMessage();
						message = Message.obtain(mHandler);
						message.what = sUPDATE_VIEW_IMAGE;
						mHandler.sendMessage(message);

						// A first-load success sends -1, which hides the retry button if it is
						// shown.
						if (TaskParam.nOperateMode == 0) {
							FirstNetFailed(-1);
						}
					} else {
						bInvalidTask = true;
						// A failed first read shows the retry button for the thumbnail that was
						// loading.
						if (TaskParam.nOperateMode == 0) {
							FirstNetFailed(mnCurrent_type_bottom_index);
						}
					}
				} else {
					bInvalidTask = true;
				}
				// On failure or staleness the loading flag is cleared. A play step resets nImageNo
				// to the frame on screen so the play loop's equality check passes again and
				// playback continues.
				if (bInvalidTask) {
					EndLoadProgress();
					if (TaskParam.nOperateMode == 5 && mbIsCanPlayDicom) {
						mCurrentParam.nImageNo = mnCurrentViewImageNo;
					}
				}

			}
			// Every run, valid or not, decrements the counter and removes the head; this pairs
			// with the count taken in ImageLoadTask.
			mPacsTaskParam.decreaseTaskSize();
			mPacsTaskParam.removeTaskParam(0);

		}
	};

	private void LoadFisrtTask(int nOsperateMode, int nIndex, boolean bLocalOperat) {
		// Marks the first-load start, which makes every older image and first-load task stale.
		this.mPacsBeanDatas.UpdateFirstLoadTaskStartTime(this.mstrSerieUID);
		DicomFirstLoadTask mLoadTask = new DicomFirstLoadTask();
		mLoadTask.nOperateMode = nOsperateMode;
		mLoadTask.nIconIndex = nIndex;
		mLoadTask.lTaskTime = System.currentTimeMillis();
		mLoadTask.nTotalImageNum = this.mnTotalNum;
		mLoadTask.bLocalOperate = bLocalOperat;
		// Remembered so that a failed first read can offer a retry for this thumbnail.
		this.mnCurrent_type_bottom_index = nIndex;
		this.mPacsTaskParam.addFirstLoadTask(mLoadTask);
		FirstLoadHeart(bLocalOperat);

	}

	private final Runnable runnableFirstLoadWorking = new Runnable() {
		@Override
		public void run() {
			// Runs on the first-load thread and always works on the head of the first-load queue.
			DicomFirstLoadTask mLoadTask = mPacsTaskParam.getFirstLoadTask();
			// The task must exist, have a non-negative index, be no older than the latest
			// first-load start, and have a positive total.
			if (mLoadTask != null && mLoadTask.nIconIndex >= 0 && mLoadTask.lTaskTime >= mPacsBeanDatas.GetFirstLoadTaskStartTime() && mLoadTask.nTotalImageNum > 0) {

				if (mLoadTask.nOperateMode == 0) {
					mstrStudyID = mPacsDetailedBean.getFEXAMID();
					mstrSerieUID = mPacsBeanDatas.getSGUIDName(mLoadTask.nIconIndex);
					mstrSerieFile = mPacsBeanDatas.getSerieFile(mLoadTask.nIconIndex);
					mstrTileImgNo = "";
					mbIsJpg = false;
					mnInstanceNo = mPacsBeanDatas.getInstanceNo(mLoadTask.nIconIndex);
				}
				String strStudyID = mstrStudyID;
				String strSerieUID = mstrSerieUID;
				int nInstanceNo = mnInstanceNo;
				// Every first load starts at image 1.
				mCurrentParam.nImageNo = 1;
				mnOperateMode = mLoadTask.nOperateMode;
				int[] nImageInfo = new int[10];
				boolean bResult = false;
				if (mLoadTask.nOperateMode == 0) {
					// Fills nImageInfo for image 1; on failure the task is dequeued and the retry
					// button is offered.
					bResult = mJni.GetUDiskImageInfo(mstrStudyID, mstrSerieUID, (int) mCurrentParam.nImageNo, mstrSerieFile, nImageInfo);
					if (!bResult) {
						Log.e("dicom", "DICOM4 GetRemoteImageInfo failed.");
						EndLoadProgress();
						mPacsTaskParam.decreaseFirstLoadTaskSize();
						boolean val = mPacsTaskParam.removeFirstLoadTask(0);
						LogUtil.info("移除第一个影像加载任务：" + (val ? "成功" : "失败"));
						FirstNetFailed(mLoadTask.nIconIndex);
						return;
					}
				}

				// Checked after the blocking call, because another thumbnail may have been chosen
				// while it ran.
				if (mLoadTask.lTaskTime < mPacsBeanDatas.GetFirstLoadTaskStartTime()) {
					mPacsTaskParam.decreaseFirstLoadTaskSize();
					boolean val = mPacsTaskParam.removeFirstLoadTask(0);
					LogUtil.info("移除第一个影像加载任务：" + (val ? "成功" : "失败"));
					return;
				}
				if (mLoadTask.nOperateMode == 0) {
					Log.e(
							"dicom",
							"DICOM4 GetRemoteImageInfo:" + nImageInfo[0] + ", " + nImageInfo[1] + ", " + nImageInfo[2] + ", " + nImageInfo[3] + ", " + nImageInfo[4] + ", "
									+ nImageInfo[5] + ", " + nImageInfo[6] + ", " + nImageInfo[7] + ", " + nImageInfo[8]);

					// A frame count above 1 makes the series multi-frame, with that count as the
					// total; otherwise the image count in info[9] is used. For example, info[4]=30
					// gives 30 frames.
					if (nImageInfo[4] > 1) {
						mnTotalNum = nImageInfo[4];
						mbIsMultiFrame = true;
					} else {
						mnTotalNum = nImageInfo[9];
						mbIsMultiFrame = false;
					}
					mPacsBeanDatas.SetSerieLoadNum(mnTotalNum);

					// Loading as a DCM file requires a non-JPG, single-frame DCM thumbnail and
					// display mode 2.
					mbIsLoadDcmFile = (!mbIsJpg && !mbIsMultiFrame && mPacsBeanDatas.isDcm(mLoadTask.nIconIndex)) && mnDisplayMode == 2;
					mnImageWidth = nImageInfo[0];
					mnImageHeight = nImageInfo[1];
					mJni.SetMinRatio(mnImageWidth, mnImageHeight);

					mfDefWindowWL[0] = nImageInfo[2];
					mfDefWindowWL[1] = nImageInfo[3];
					mCurrentParam.fWinWidth = nImageInfo[2];
					mCurrentParam.fWinCenter = nImageInfo[3];
					// Spans the window range over the view height; see the example at the field.
					mfWindowRate = (nImageInfo[8] - nImageInfo[7]) / (float) mnViewHeight;
					if (mfWindowRate <= 0) {
						mfWindowRate = 1;
					}
					// The default window becomes the baseline for the first gesture.
					mBeginParam.CopyFrom(mCurrentParam);
					// A last staleness check before the first read is queued.
					if (mLoadTask.lTaskTime < mPacsBeanDatas.GetFirstLoadTaskStartTime()) {
						mPacsTaskParam.decreaseFirstLoadTaskSize();
						boolean val = mPacsTaskParam.removeFirstLoadTask(0);
						LogUtil.info("移除第一个影像加载任务：" + (val ? "成功" : "失败"));
						return;
					}
				}

				// Stamps the operate start before the first UpdateDicomImage, so older reads
				// cannot overwrite this series. Mode 0 then queues a read.
				mPacsBeanDatas.UpdateOperateStartTime(mstrSerieUID);
				UpdateDicomImage(false, mLoadTask.bLocalOperate);
			}
			// Every run dequeues its head task, pairing with the count taken in FirstLoadHeart.
			mPacsTaskParam.decreaseFirstLoadTaskSize();
			boolean val = mPacsTaskParam.removeFirstLoadTask(0);
			LogUtil.info("移除第一个影像加载任务：" + (val ? "成功" : "失败"));

		}
	};

	private class UpdatePgView implements Runnable {
		@Override
		public void run() {
			// Loops on its own thread while loading; each pass sleeps 50 ms in SetUpdatePgView,
			// then posts a progress refresh.
			while (mbIsLoading) {
				SetUpdatePgView(1);

			}
			// The shared progress value is reset once loading ends.
			DcmtkJni.nProgress = 0;
		}
	}

	/**
	 * Switches touches between drawing on the image and image operations. Leaving doodle mode also
	 * removes the drawing.
	 */
	public void setDooldleVisible(boolean bIsDoodleOnDicom) {
		this.mbIsDoodleOnDicom = bIsDoodleOnDicom;
		if (bIsDoodleOnDicom) {
			mDicomView.StartDoodle();
		} else {
			mDicomView.cleanDoodle();
			mDicomView.stopDoodle();
		}
	}
	/**
	 * The no-argument Handler binds to the creating thread's looper, so the engine must be built
	 * on the UI thread for these view updates to be valid.
	 */
	private final Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

				case sUPDATE_VIEW_IMAGE:
					UpdateViewImage();
					// Drawing an update ends the loading state, which lets touches through again.
					mbIsLoading = false;
					EndProgressVisible();
					break;
				case sIMG_LOADIMG_PROGRESS:
					SetProgressVisible();
					break;
				case sEND_LOAD_PROGRESS:
					EndProgressVisible();
					break;
				case sSEVER_LOAD_PROGRESS:
					// arg1 is the total and arg2 the count done; for example, 10 and 3 show
					// "preparing: 3 / 10". A negative value clears the text.
					if (msg.arg1 >= 0 && msg.arg2 >= 0) {
						String strProgress = "preparing: " + msg.arg2 + " / " + msg.arg1;
						mDicomViewaAroundInfo.setProgressDicomLoad(strProgress);
					} else {
						mDicomViewaAroundInfo.setProgressDicomLoad("");
					}
					break;
				case sSHOW_AROUND_INFO:
					DicomViewAroundParam AroundInfo = (DicomViewAroundParam) msg.obj;

					if (AroundInfo != null) {

						mDicomViewaAroundInfo.setDicomViewAroundInfo(AroundInfo);
					}
					break;
				case sUPDATE_LDSINGLE_PROGRESS:
					// Only the single-image path with arg1 not 0 updates the text; SetProgress
					// ignores the counts.
					SetProgress(msg.arg1 != 0, true, 0, 0);
					break;
				case sUPDATE_LDSERIES_PROGRESS:
					SetProgress(true, false, msg.arg1, msg.arg2);
					break;
				case sUPDATE_NETSPEED:
					if (msg.arg1 != 0) {

						// The shown speed is lowered by a step that depends on the measured value.
						// For example, 420.456 becomes 220.456 and is shown as "220.46k/s" after
						// rounding to two places.
						float fAverSpeed = mGearbox.GetAverSpeed();
						if (fAverSpeed > 500) {
							fAverSpeed -= 300;
						} else if (fAverSpeed > 300) {
							fAverSpeed -= 200;
						} else if (fAverSpeed > 100) {
							fAverSpeed -= 100;
						}

						String strNetSpeed = (Math.floor(100 * fAverSpeed + 0.5) / 100) + "k/s";
						mDicomViewaAroundInfo.setNetSpeedVisibility(true);
						mDicomViewaAroundInfo.setNetSpeed(strNetSpeed);
					} else {
						mDicomViewaAroundInfo.setNetSpeedVisibility(false);
					}
					break;
				case sFIRST_NET_FAILED:
					// arg1 is -1 to hide the retry button, or the thumbnail index to show it.
					ReloadFirst(msg.arg1);
					break;
				default:
					break;
			}
		}
	};
	/**
	 * Steps only after the previous frame is on screen, checking every 100 ms. It runs on its own
	 * thread and posts each step to mHandler, which calls UpdateDicomImage.
	 */
	private final Runnable MultiFramePlayDicom = new Runnable() {
		@Override
		public void run() {
			// Ends when play is stopped or when mThreadPlay no longer refers to this thread.
			while (mbIsCanPlayDicom && Thread.currentThread() == mThreadPlay) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// Runs on mHandler's thread and uses the current mode, which the play
						// button sets to 5.
						if (mbIsCanPlayDicom && mCurrentParam.nImageNo == mnCurrentViewImageNo) {
							UpdateDicomImage(true, true);
						}
					}
				});
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * Starts at 0. CR, DR and DX, or loading as a DCM file, give 1. JPG or US give 2, which
	 * overrides the others unless the series is multi-frame; for example, US multi-frame stays 0.
	 */
	private int getImageType() {
		int nImageType = 0;
		String strPacsTypeTemp = mstrPacsTypeName.toUpperCase();
		if ("CR".equals(strPacsTypeTemp)) {
			nImageType = 1;
		} else if ("DR".equals(strPacsTypeTemp)) {
			nImageType = 1;
		} else if ("DX".equals(strPacsTypeTemp)) {
			nImageType = 1;
		}
		if (this.mbIsLoadDcmFile) {
			nImageType = 1;
		}
		if ((this.mbIsJpg || "US".equals(strPacsTypeTemp)) && !this.mbIsMultiFrame) {
			nImageType = 2;
		}
		return nImageType;
	}

	private void EndLoadProgress() {

		// Called from worker threads; the flag is cleared under the lock so SetProgressVisible
		// sees a consistent value.
		synchronized (mLoadingLock) {
			this.mbIsLoading = false;
		}
		// Hiding the progress views is posted because only mHandler's thread may touch them.
		Message sendMsg = Message.obtain(mHandler);
		sendMsg.what = sEND_LOAD_PROGRESS;
		mHandler.sendMessage(sendMsg);
	}

	/**
	 * arg1 carries -1 to hide the retry UI, or the thumbnail index to show it.
	 */
	private void FirstNetFailed(int nIndex) {
		Message sendMsg = Message.obtain(mHandler);
		sendMsg.what = sFIRST_NET_FAILED;
		sendMsg.arg1 = nIndex;
		mHandler.sendMessage(sendMsg);
	}

	// set visibility gone to custom progressbar
	private void EndProgressVisible() {
		// Also resets the shared progress value so the next load starts at 0%.
		mPacs_pb_dicom.setVisibility(View.GONE);
		mTv_pacs_progress.setVisibility(View.GONE);
		DcmtkJni.nProgress = 0;
		mTv_pacs_progress.setText("");

	}

	/**
	 * The loading flag is read under the same lock that LoadingProgress and EndLoadProgress use.
	 */
	private void SetProgressVisible() {
		synchronized (mLoadingLock) {

			if (this.mbIsLoading) {
				new Thread(new UpdatePgView()).start();
			} else {
				EndProgressVisible();
			}
		}
	}

	// Set up progress ViewDraw
	private void SetUpdatePgView(final int nArg1) {
		// The sleep runs on the UpdatePgView thread and sets the refresh rate to about one message
		// every 50 ms.
		try {
			Thread.sleep(50);
			Message sendMsg = Message.obtain(mHandler);
			sendMsg.what = sUPDATE_LDSINGLE_PROGRESS;
			sendMsg.arg1 = nArg1;
			mHandler.sendMessage(sendMsg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void FirstLoadHeart(boolean bLocalOper) {
		// Same run counting as ImageLoadTask, applied to the first-load queue and handler.
		if (mPacsTaskParam.getFirstLoadTaskSize() == 0) {
			mPacsTaskParam.increaseFirstLoadTaskSize();
			mPacsTaskParam.mFirstLoadTaskProHandler.post(runnableFirstLoadWorking);
		} else if (mPacsTaskParam.getFirstLoadTaskSize() == 1) {
			mPacsTaskParam.increaseFirstLoadTaskSize();
			mPacsTaskParam.mFirstLoadTaskProHandler.post(runnableFirstLoadWorking);
		} else {

			mPacsTaskParam.mFirstLoadTaskProHandler.removeCallbacks(runnableFirstLoadWorking);
			boolean val = mPacsTaskParam.removeFirstLoadTask(1);
			LogUtil.info("移除第一个影像加载任务：" + (val ? "成功" : "失败"));
			mPacsTaskParam.mFirstLoadTaskProHandler.post(runnableFirstLoadWorking);
		}
	}

	// set again the first load task
	private void ReloadFirst(int nIndex) {
		if (mBtn_dicomview_net_refresh != null) {
			// Success hides the retry button and prompt if they are visible.
			if (nIndex < 0) {
				if (mBtn_dicomview_net_refresh.getVisibility() == View.VISIBLE) {
					mBtn_dicomview_net_refresh.setVisibility(View.GONE);
					mTv_pacs_net_prompt.setVisibility(View.GONE);
				}
			} else {
				// Failure blocks touches and shows the retry button with a listener for this
				// thumbnail.
				this.mbFirstLoad = false;
				mBtn_dicomview_net_refresh.setVisibility(View.VISIBLE);
				mTv_pacs_net_prompt.setVisibility(View.VISIBLE);
				// The listener is replaced on each failure and captures this index.
				mBtn_dicomview_net_refresh.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (nIndex >= 0) {
							mBtn_dicomview_net_refresh.setVisibility(View.GONE);
							mTv_pacs_net_prompt.setVisibility(View.GONE);
							mbFirstLoad = true;
							LoadingProgress();
							// A retry clears the flag, starts the progress display and runs the
							// thumbnail click again, which resets the series and queues a new
							// first load.
							onBottomItemClick(nIndex);
						}
					}
				});
			}

		}
	}

	private void LoadingProgress() {
		// Stamps the loading start, so SetProgress shows the bar only after 1000 ms.
		this.mPacsBeanDatas.UpdateStartLoadingTime();
		synchronized (this.mLoadingLock) {
			// When loading is not yet flagged, it is set and a message posted that starts the
			// updater; when it is already flagged, the updater thread is started directly.
			if (!this.mbIsLoading) {
				this.mbIsLoading = true;
				Message sendMsg = Message.obtain(mHandler);
				sendMsg.what = sIMG_LOADIMG_PROGRESS;
				mHandler.sendMessage(sendMsg);
			} else {
				new Thread(new UpdatePgView()).start();
			}

		}
	}

	/**進度條的設置
	 *
	 * @param bIsSrcData
	 * @param bIsSingle
	 * @param nTotal
	 * @param nFinished
	 */
	private void SetProgress(boolean bIsSrcData, boolean bIsSingle, int nTotal, int nFinished) {
		// Only bIsSrcData matters. The bar appears after 1000 ms of loading and shows the native
		// progress while it is below 100%.
		String strText = "";
		if (bIsSrcData) {

			if (mTv_pacs_progress != null) {
				if (this.mbIsLoading) {
					long lSysCurreTime = System.currentTimeMillis();
					long lSLoadingTime = mPacsBeanDatas.GetStartLoadingTime();
					if (lSysCurreTime - lSLoadingTime > 1000) {

						if (mPacs_pb_dicom.getVisibility() != View.VISIBLE) {
							mPacs_pb_dicom.setVisibility(View.VISIBLE);
						}
						if (mTv_pacs_progress.getVisibility() != View.VISIBLE) {
							mTv_pacs_progress.setVisibility(View.VISIBLE);
						}

						if (DcmtkJni.nProgress < 100) {
							strText = DcmtkJni.nProgress + "%";
							mTv_pacs_progress.setText(strText);
						}
					}
				} else {
					EndProgressVisible();
				}
			}

		}

	}

	/**
	 * The guide lines match the onePressDown zones. For H=1200 and W=800, the top line is at 200,
	 * the bottom line at 900, and the right line at x=640, spanning 200 to 900 because its bottom
	 * margin is 400 - 100 = 300.
	 */
	private void setLineLayoutParams() {

		RelativeLayout.LayoutParams lpTop = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2);
		lpTop.setMargins(0, mnViewHeight / 6, 0, 0);
		v_dicomview_line_top.setLayoutParams(lpTop);

		RelativeLayout.LayoutParams lpRigth = new RelativeLayout.LayoutParams(2, ViewGroup.LayoutParams.MATCH_PARENT);
		lpRigth.setMargins(mnViewWidth * 4 / 5, mnViewHeight / 6, 0, mnViewHeight * 2 / 6 - (mnViewHeight / 12));
		v_dicomview_line_right.setLayoutParams(lpRigth);

		RelativeLayout.LayoutParams lpBottom = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2);
		lpBottom.setMargins(0, (mnViewHeight * 4 / 6) + mnViewHeight / 12, 0, 0);
		v_dicomview_line_bottom.setLayoutParams(lpBottom);
	}

	/**
	 * Only visibility changes; the positions stay as set in initView.
	 */
	public void ShowLine(boolean bShowLine) {
		if (!bShowLine) {
			v_dicomview_line_top.setVisibility(View.INVISIBLE);
			v_dicomview_line_bottom.setVisibility(View.INVISIBLE);
			v_dicomview_line_right.setVisibility(View.INVISIBLE);
		} else {
			v_dicomview_line_top.setVisibility(View.VISIBLE);
			v_dicomview_line_bottom.setVisibility(View.VISIBLE);
			v_dicomview_line_right.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Does nothing until corner info has been parsed at least once.
	 */
	public void ShowAroundInfo(boolean bShow) {
		if (mAroundInfo != null)
			mDicomViewaAroundInfo.showDicomViewAroundInfo(bShow, mAroundInfo);

	}

	/**
	 * Posts the given code with arg1 set to 1 or 0, the form that the net speed case reads.
	 */
	private void SetLoadSrcVisible(int sMsg, boolean bVisible) {
		Message sendMsg = Message.obtain(mHandler);
		sendMsg.what = sMsg;
		sendMsg.arg1 = (bVisible ? 1 : 0);
		mHandler.sendMessage(sendMsg);
	}

	/**
	 * Both step buttons are enabled or disabled together.
	 */
	private void setNextorLastClickable(boolean bCliclable) {
		this.mBtn_dicomview_next.setClickable(bCliclable);
		this.mBtn_dicomview_last.setClickable(bCliclable);
	}

	class DicomBtnClickListener implements View.OnClickListener {
		//dicom翻页、播放和暂停事件
		@Override
		public void onClick(View arg0) {
			switch (arg0.getId()) {
				case R.id.btn_dicomview_last:

					// A single step backward (mode 6) measured from the current state.
					mnOperateMode = 6;
					mBeginParam.CopyFrom(mCurrentParam);

					UpdateDicomImage(true, true);
					break;
				case R.id.btn_dicomview_next:

					// A single step forward (mode 5) measured from the current state.
					mnOperateMode = 5;
					mBeginParam.CopyFrom(mCurrentParam);
					UpdateDicomImage(true, true);
					break;
				case R.id.btn_dicomview_play:

					// Each start makes a new play thread; the previous one exits once it is
					// replaced or mbIsCanPlayDicom is false.
					mbPlayOrPause = !mbPlayOrPause;
					// Starting play sets mode 5 and a new baseline, then launches the loop that
					// posts a step after each frame is drawn.
					if (mbPlayOrPause) {
						mbIsCanPlayDicom = true;
						mBtn_dicomview_play.setBackgroundResource(R.drawable.pacs_pause_dicom);

						mnOperateMode = 5;
						mBeginParam.CopyFrom(mCurrentParam);
						// Assigning a new thread makes any running play loop see it has been
						// replaced and exit.
						mThreadPlay = null;
						mThreadPlay = new Thread(MultiFramePlayDicom);
						mThreadPlay.start();

					} else {
						mBtn_dicomview_play.setBackgroundResource(R.drawable.pacs_play_n_dicom);
						mbIsCanPlayDicom = false;
						// Pausing on a preview frame queues a full-quality mode 7 read.
						if (mfCurrentQuality < 1) {
							mnOperateMode = 7;
							mBeginParam.CopyFrom(mCurrentParam);
							UpdateDicomImage(false, true);
						}
					}
					break;
				default:
					break;
			}
		}
	}

}
