/*
 * Shows a patient's imaging exams: the exam list, a report view, a strip of series thumbnails and
 * one large image, with the display of the image handed to a PacsDicomController. On activity
 * creation, the exam map for the current mode is loaded and ordered by modality into
 * pacsByTypeFiltered, and pacsList is built from it. The first exam is then selected, and its
 * thumbnails are fetched into smallPicList, which the adapter and the controller share. In
 * same-screen mode, exam, image and marking choices go out as ScreenTask objects through the host
 * activity, and matching tasks from the peer are replayed here. Screenshots of the image view can
 * be sent to the consultation chat or uploaded as photo attachments. AI analysis, offered only to
 * some org and department codes, pushes AI results or parsed slice nodes into the controller and
 * marks thumbnails.
 */
package com.elviro.annetconsultation.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.ListPopupWindow;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elviro.annetconsultation.activity.ConsultationMedicalMainActivity;
import com.elviro.annetconsultation.activity.x5webview.X5WebViewActivity;
import com.elviro.annetconsultation.bean.AIDicom;
import com.elviro.annetconsultation.bean.Consultation;
import com.elviro.annetconsultation.bean.DicomViewAroundParam;
import com.elviro.annetconsultation.bean.HelpItemBean;
import com.elviro.annetconsultation.bean.ImageParam;
import com.elviro.annetconsultation.bean.Interface.ResponseCallBack;
import com.elviro.annetconsultation.bean.MessageItem;
import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.bean.PACSDetailedBean;
import com.elviro.annetconsultation.bean.PACSSmallPicBean;
import com.elviro.annetconsultation.bean.PACSTopMoreBean;
import com.elviro.annetconsultation.bean.PacsReportInfo;
import com.elviro.annetconsultation.bean.PacsTypeBean;
import com.elviro.annetconsultation.bean.PhotoLabel;
import com.elviro.annetconsultation.bean.PhotoModeAttachment;
import com.elviro.annetconsultation.bean.PresetWindowValue;
import com.elviro.annetconsultation.bean.ResponseMessage;
import com.elviro.annetconsultation.bean.ScreenTask;
import com.elviro.annetconsultation.bean.image.ImageNodeUtil;
import com.elviro.annetconsultation.bean.image.ImageParseBean;
import com.elviro.annetconsultation.bean.image.Node;
import com.elviro.annetconsultation.engine.PacsDicomController;
import com.elviro.annetconsultation.engine.event.ScreenCaptureHolder;
import com.elviro.annetconsultation.engine.AiResultManager;
import com.elviro.annetconsultation.engine.PhotoEngine;
import com.elviro.annetconsultation.adapter.SmallPicAdapter;
import com.elviro.annetconsultation.adapter.PacsTypeAdapter;
import com.elviro.annetconsultation.adapter.BaseListAdapter;
import com.elviro.annetconsultation.adapter.CommonViewHolder2;
import com.elviro.annetconsultation.adapter.PacsDetailAdapter;
import com.elviro.annetconsultation.request.HospitalCache;
import com.elviro.annetconsultation.request.UserSession;
import com.elviro.annetconsultation.request.PdfDownloader;
import com.elviro.annetconsultation.request.ConsultationInfo;
import com.elviro.annetconsultation.request.AdviceDataManager;
import com.elviro.annetconsultation.track.ActionLogger;
import com.elviro.annetconsultation.network.VolleyRequestManager;
import com.elviro.annetconsultation.util.FileUtils;
import com.elviro.annetconsultation.util.ServerUrls;
import com.elviro.annetconsultation.util.UiUtils;
import com.elviro.annetconsultation.util.FileUploadHelper;
import com.elviro.annetconsultation.util.DialogUtil;
import com.elviro.annetconsultation.util2.DateUtils;
import com.elviro.annetconsultation.util2.ToastUtils;
import com.elviro.annetconsultation.util2.CacheUtil;
import com.elviro.annetconsultation.util2.AppPaths;
import com.elviro.annetconsultation.util2.JsonUtils;
import com.elviro.annetconsultation.util2.LogUtils;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.annetconsultation.tencent.ConsultMessageSender;
import com.elviro.annetconsultation.view.HorizontalListView;
import com.elviro.annetconsultation.view.popup.PopupBuilder;
import com.elviro.annetconsultation.view.dialog.AiAnalysisDialog;
import com.elviro.hospital.szykyy.R;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * The fragment is its own click listener for toolbar views and capture-popup buttons, its own item
 * listener for the thumbnail strip and both type-popup lists, and a ScreenTaskListener registered
 * on the host activity while resumed.
 */
public class HoloMedicalPacsFragment extends ConsultationMedicalBaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, ConsultationMedicalMainActivity.ScreenTaskListener {


    /**
     * The modality order used when the mode is 1 or when no usable order is cached;
     * initTypeFilters puts these keys first, in this order.
     */
    private static final String[] DEFAULT_CT_MR_SORT = new String[]{"CT", "MR", "US", "DR"};

    private ConsultationMedicalMainActivity mainActivity;
    private View rootView;
    private PacsDicomController imageEngine;

    /**
     * This handler and firstLoadHandler each run on their own HandlerThread, started in
     * initHandlerThreads; onDestroyView quits both loopers.
     */
    public Handler backgroundHandler;

    public Handler firstLoadHandler;
    /**
     * Parsed AI nodes keyed by slice index, filled in onAiResult; a later node with the same slice
     * index replaces an earlier one. applyAiNodes copies it into a fresh map for the controller.
     */
    private final LinkedHashMap<Integer, Node> sliceNodes = new LinkedHashMap<>();

    /**
     * 排序分类的检查,初始数据
     */
    private final LinkedHashMap<String, List<PACSDetailedBean>> pacsByType = new LinkedHashMap<>();

    /**
     * Exams grouped by modality in display order: the preferred modalities first, then the
     * remaining types sorted by key. The type popup and filterPacsByType read from it.
     */
    private final LinkedHashMap<String, List<PACSDetailedBean>> pacsByTypeFiltered = new LinkedHashMap<>();
    /**
     * The exams currently listed. filterPacsByType fills it from every filtered group, while the
     * type popup and selectPacsType replace it with one type's exams. Exam selection and incoming
     * exam tasks index or search this list.
     */
    private final List<PACSDetailedBean> pacsList = new ArrayList<>();
    /**
     * Thumbnails of the current exam's series. The same list object is handed to SmallPicAdapter
     * and to each new PacsDicomController, so it is cleared and refilled in place rather than
     * replaced. Position 0 in the strip is the report, so picture k is at strip position k + 1.
     */
    private final List<PACSSmallPicBean> smallPicList = new ArrayList<>();

    /**
     * One entry per type of the raw exam map, with its exam count, in the raw map's order. It is
     * built before initTypeFilters reorders anything, and filterPacsByType walks it.
     */
    private final List<PACSTopMoreBean> topMoreList = new ArrayList<>();

    /**
     * The exam whose report and thumbnails are on screen. loadPacsDetail compares against it to
     * drop stale results.
     */
    private PACSDetailedBean currentPacs;

    private final PacsReportInfo reportInfo = new PacsReportInfo();

    //是否显示参考线
    private boolean showReferenceLine = false;

    //是否显示影像信息
    private boolean showDicomInfo = true;

    //是否标记模式
    private boolean scrawlMode = false;

    /**
     * Set in onCreateView: 3 or 4 when the CLOUD_IMAGE argument is 3 or 4, forced to 1 when a
     * same-screen count above zero is passed, and 0 otherwise. It selects the exam map, the sort
     * order and which views initViews shows.
     */
    private int pacsMode = 0;

    private String orgName = "";

    //同屏同看比例
    private double displayRatio = 1;

    /**
     * Per-image parameters handed to the controller; InitParam is called before every new exam or
     * image is shown.
     */
    private final ImageParam imageParam = new ImageParam();

    //是否进入AI
    private boolean aiEnabled = false;

    //是否是可查看AI的科室
    private boolean isChestSurgery = false;

    /**
     * Picks initWebReport over initReport in filterPacsByType; set for one fixed org code, either
     * from the consultation or from updateAiButtonVisibility.
     */
    private boolean useWebReport = false;

    // 在主线程上模拟点击标记按钮
    @SuppressLint("HandlerLeak")
    private final Handler clickHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 1 clicks the marking button on the Looper that built the fragment, so
            // dispatchScreenTask can switch marking off without touching views from the caller's
            // thread.
            switch (msg.what) {
                case 1:
                    scrawlView.performClick();
            }
        }
    };

    private LinearLayout topTypeLayout;
    private TextView selectItemView;
    private TextView itemDateView;

    private ListPopupWindow presetPopup;

    private PopupBuilder moreOptionPopup;

    private PopupBuilder capturePopup;

    private PopupBuilder pacsTypePopup;

    //一个类型下的所有影像数据
    private ListView pacsTypeListView;

    //顶部的类型横向列表
    private HorizontalListView typeListView;

    //底部的小图横向列表
    private HorizontalListView bottomListView;
    /**
     * Backing list of PacsTypeAdapter; rebuilt by buildPacsTypes each time the type popup opens,
     * so index 0 is always the aggregate entry.
     */
    private final List<PacsTypeBean> pacsTypes = new ArrayList<>();
    /**
     * Set in onDestroy so that network callbacks arriving later do not open dialogs.
     */
    boolean destroyed = false;
    private PacsTypeAdapter typeAdapter;
    private PacsDetailAdapter pacsDetailAdapter;
    private SmallPicAdapter smallPicAdapter;

    private TextView errInfoView;
    private Button refreshButton;

    /**
     * Path of the last screenshot file; it is both the upload source and the name sent to the
     * chat, and setAttachmentFileName takes the suffix of the upload name from it.
     */
    private String captureFileName = "";
    private boolean isSaveCapture = false;
    private Bitmap capturedBitmap;

    /**
     * Receives progress, error and download-availability messages from the controller and forwards
     * them to the engine set through setEngine.
     */
    private final EngineMessageHandler engineHandler = new EngineMessageHandler();

    private LinearLayout downScrawlLayout;

    private LinearLayout headLayout;

    private View dicomView;
    private LinearLayout centerContentLayout;
    private LinearLayout loadingLayout;

    private ImageView aiModeView;
    private ImageView bottomAiModeView;
    private ImageView learnView;
    private ImageView commCaptureView;
    private TextView presetWindow1View;
    private TextView presetWindow2View;
    private ImageView moreView;


    private LinearLayout upLayout;
    private ImageView backView;
    private ImageView downloadImageView;
    private ImageView scrawlView;
    private ImageView captureView;
    private View divisionView;
    private ImageView showLineView;
    private ImageView dicomInfoView;

    /**
     * Asks the controller to fetch the source file of the shown image, then closes the download
     * popup whether or not a controller exists.
     */
    private void downloadCurrentImage() {
        if (imageEngine != null) {
            imageEngine.downloadSourceFile();
        }
        dismissDownloadPopup();
    }

    /**
     * Restores the default toggles (no reference line, info shown, marking off) and their icons,
     * then discards the controller and builds a fresh one. Every exam or image switch goes through
     * here, so per-image controller state never carries over.
     */
    private void resetViewState() {
        showReferenceLine = false;
        showDicomInfo = true;
        scrawlMode = false;
        if (dicomInfoView != null) {
            dicomInfoView.setImageResource(R.drawable.annet_nav_info_fill);
        }
        if (showLineView != null) {
            showLineView.setImageResource(R.drawable.annet_nav_guide_grey);
        }
        if (scrawlView != null) {
            scrawlView.setImageResource(R.drawable.annet_image_mark_line);
        }
        // The old controller is released before initImageEngine overwrites the field; skipping
        // this would leave the previous instance holding its resources.
        if (imageEngine != null) {
            imageEngine.release();
        }
        initImageEngine();
    }

    /**
     * Requests the HD version of the image from the controller and closes the download popup.
     */
    private void downloadHdImages() {
        if (imageEngine != null) {
            imageEngine.requestHdImage();
        }
        dismissDownloadPopup();
    }

    /**
     * Selection is an int flag on each exam; selecting one exam always clears the whole list
     * first, so at most one exam in the list is marked.
     */
    private void clearSelectedPacs(List<PACSDetailedBean> pacsList) {

        for (PACSDetailedBean item : pacsList) {
            item.setSelected(0);
        }

    }

    /**
     * Asks the controller to download every DICOM file of the current series, then closes the
     * popup.
     */
    private void downloadSeriesImages() {
        if (imageEngine != null) {
            imageEngine.downloadSeriesDicom();
        }
        dismissDownloadPopup();
    }

    /**
     * Clears the selected flag on every type so that the caller can mark exactly one.
     */
    private void clearTypeSelection(List<PacsTypeBean> pacsTypes) {

        for (PacsTypeBean item : pacsTypes) {
            item.setSelect(false);
        }
    }


    /**
     * Called once the simulated upload has finished, so that the analysis dialog opens with the
     * fetched result.
     */
    private void refreshAiDialog() {

        showAiAnalysisDialog();
    }

    /**
     * The flag, the controller's doodle mode and the icon are only changed together when a
     * controller exists, so the three cannot drift apart through this path.
     */
    private void toggleScrawlMode() {

        if (imageEngine != null) {
            scrawlMode = !scrawlMode;
            imageEngine.setDoodleMode(scrawlMode);

            updateScrawlIcon(scrawlMode);
        }
    }


    /**
     * 获取预设的CT, MR  US ,DR 排序
     *
     * @return
     */
    private String[] getSortModalities() {
        // Same-screen sessions always use the built-in order, so both sides sort exams the same
        // way regardless of local cache.
        if (1 == pacsMode) {
            return DEFAULT_CT_MR_SORT;
        }

        // Any cached value that is not a non-empty List falls back to the default. For example, a
        // cached ["MR", "CT"] returns {"MR", "CT"}, while an empty list returns CT, MR, US, DR.
        Object fileObj = CacheUtil.readObject("paceSortFileName");

        if (null == fileObj) {
            return DEFAULT_CT_MR_SORT;
        }

        if (!(fileObj instanceof List)) {
            return DEFAULT_CT_MR_SORT;
        }

        List<String> fileList = (List) fileObj;

        if (fileList.size() < 1) {
            return DEFAULT_CT_MR_SORT;
        }

        // The cached list is copied element by element; its elements are assumed to be strings,
        // since the raw cast does not check them.
        String[] sortArr = new String[fileList.size()];

        for (int i = 0; i < fileList.size(); i++) {
            sortArr[i] = fileList.get(i);
        }

        return sortArr;
    }


    /**
     * Opens the AI dialog at once and fills in the AI result when the fetch returns. Its result
     * listener is onAiResult, which applies either the AI data or the parsed nodes to the
     * controller.
     */
    private void showAiAnalysisDialog() {

        // The upload popup is closed first, so the dialog is not stacked under it when it comes
        // from onUploadFinished.
        dismissUploadPopup();
        AiAnalysisDialog dialog = new AiAnalysisDialog(getActivity());
        dialog.setOnResultListener(this::onAiResult);

        String examId;

        // For exam id "100100", the parse data comes from the bundled asset ImageAiParse.json and
        // the parse section is shown, and the fetch uses the literal id "45877" instead. Every
        // other exam uses its own trimmed id and hides the parse section.
        if ("100100".equals(currentPacs.getFEXAMID())) {
            String json = CommonUtil.readAssetText("ImageAiParse.json");
            ImageParseBean parseBean = JsonUtils.fromJson(json, ImageParseBean.class);
            dialog.setParseBean(parseBean);
            dialog.setParseVisibility(View.VISIBLE);
            examId = "45877";
        } else {

            examId = currentPacs.getFEXAMID().trim();

            dialog.setParseVisibility(View.GONE);
        }

        // A null result leaves the dialog without AI data, and a failure is ignored, so the dialog
        // stays open either way.
        AiResultManager.getInstance().fetchAiResult(examId, new ResponseCallBack() {
            @Override
            public void successCallBack(Object object) {
                if (object == null) {
                    return;
                }

                AIDicom aiDicom = (AIDicom) object;

                dialog.setAiDicom(aiDicom);
            }

            @Override
            public void failCallBack(String s) {
            }
        });

        dialog.showDialog();
    }


    /**
     * Displays strip position `position` as a single image. The report is hidden and cleared,
     * dicomView is placed in the centre area, and a new controller is told to show series position
     * - 1. For example, position 3 shows smallPicList index 2.
     */
    private void showSingleImage(int position) {

        // The strip highlight is moved first so that it matches the image even before the
        // controller finishes loading.
        smallPicAdapter.setSelectedIndex(position);

        reportInfo.setReportViewVisibility(false);
        reportInfo.cleanPacsReport();//清除表

        centerContentLayout.removeAllViews();
        centerContentLayout.setVisibility(View.VISIBLE);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
        );
        params.gravity = Gravity.CENTER;

        // centerContentLayout is emptied first, so dicomView is its only child.
        centerContentLayout.addView(dicomView, params);

        // A fresh controller is needed for each image, and setAiFlags must follow it because the
        // new instance starts without the AI flags.
        resetViewState();
        imageEngine.setAiFlags(aiEnabled, isChestSurgery);


        imageEngine.selectSeries(position - 1);
    }

    /**
     * Fetches the thumbnail list of one exam. The strip is emptied immediately and the loading
     * view is shown until the request answers. On success the thumbnails get local paths, the
     * report is shown and the controller is rebuilt; on failure an error text appears and, if
     * nothing is loaded, a retry button.
     */
    private void loadPacsDetail(PACSDetailedBean currentPacs) {

        // The exam id is captured now, because the field currentPacs may point to another exam by
        // the time the answer arrives.
        final String examId = currentPacs.getFEXAMID();

        PdfDownloader downloader = new PdfDownloader();

        //显示进度条
        loadingLayout.setVisibility(View.VISIBLE);

        // Clearing in place keeps the adapter and the controller, which hold this same list,
        // consistent with the empty strip.
        smallPicList.clear();

        smallPicAdapter.notifyDataSetChanged();


        // The callbacks may run off the main thread, so both hop to the UI thread before touching
        // views.
        downloader.loadPacsImages(examId,
                new ResponseCallBack() {

                    @Override
                    public void successCallBack(final Object object) {
                        getHostActivity().runOnUiThread(() -> {//隐藏进度条
                            // A result for an exam that is no longer current is dropped, so fast
                            // switching between exams cannot show another exam's thumbnails.
                            if (HoloMedicalPacsFragment.this.currentPacs == null || !examId.equals(HoloMedicalPacsFragment.this.currentPacs.getFEXAMID())) {
                                return;
                            }
                            loadingLayout.setVisibility(View.GONE);

                            errInfoView.setVisibility(View.GONE);
                            refreshButton.setVisibility(View.GONE);

                            // Only a List result updates the view; an empty list still resets the
                            // parameters, shows the report and rebuilds the controller with no
                            // thumbnails.
                            if (object instanceof List<?>) {
                                List<?> newList = (List<?>) object;
                                if (newList.size() > 0) {
                                    smallPicList.addAll((List<PACSSmallPicBean>) object);
                                }

                                // Local paths are set before the adapter refreshes, so each cell
                                // can find its cached icon file.
                                imageParam.InitParam();
                                setLocalPaths(examId);
                                reportInfo.setReportViewVisibility(true);
                                reportInfo.setReportData(HoloMedicalPacsFragment.this.currentPacs);
                                // Index 0 selects the report cell, since the report rather than an
                                // image is shown after loading.
                                smallPicAdapter.setSelectedIndex(0);
                                smallPicAdapter.notifyDataSetChanged();
                                resetViewState();
                            }

                        });


                    }

                    @Override
                    public void failCallBack(String s) {
                        getHostActivity().runOnUiThread(() -> {
                            loadingLayout.setVisibility(View.GONE);

                            // The retry button is only offered when there are no thumbnails at
                            // all. When older thumbnails are still listed, the error text and
                            // button stay hidden.
                            if (smallPicList == null || smallPicList.size() <= 0) {
                                errInfoView.setVisibility(View.VISIBLE);

                                refreshButton.setVisibility(View.VISIBLE);

                                // The retry reloads the exam passed into this call, not whatever
                                // the field currentPacs holds at click time.
                                refreshButton.setOnClickListener(v -> {
                                    errInfoView.setVisibility(View.GONE);
                                    refreshButton.setVisibility(View.GONE);
                                    loadPacsDetail(currentPacs);
                                });
                            } else {
                                errInfoView.setVisibility(View.GONE);
                                refreshButton.setVisibility(View.GONE);
                            }

                            // A blank error message is replaced by a fixed text, so the error view
                            // is never left empty.
                            if (CommonUtil.isBlank(s)) {
                                errInfoView.setText("加载数据失败");
                            } else {
                                errInfoView.setText(s);
                            }
                            LogUtils.logMessage(s);
                        });
                    }
                });
    }

    /**
     * Shows the screenshot in the host activity and sends it as a chat message for the current
     * consultation session. An event is posted only when the sender returns a message item.
     */
    private void sendImageToChat(Bitmap bitmap, String fileName) {
        ConsultationMedicalMainActivity activity = (ConsultationMedicalMainActivity) getHostActivity();
        activity.showScreenImage(bitmap, fileName);
        MessageItem item = ConsultMessageSender.getInstance().sendCaptureScreen(fileName, activity.getConsultation().getSessionId());
        if (item != null) {
            EventBus.getDefault().post(new ScreenCaptureHolder(item));
        }
    }

    /**
     * Starts two background loopers, then loads the exam data. This runs from onActivityCreated,
     * after onCreateView has bound the views that initPacsData uses.
     */
    private void initHandlerThreads() {

        HandlerThread ht = new HandlerThread("MyHandlerThread");
        ht.start();
        backgroundHandler = new Handler(ht.getLooper());

        HandlerThread ht2 = new HandlerThread("MyHandlerThread2");
        ht2.start();
        firstLoadHandler = new Handler(ht2.getLooper());

        initPacsData();
    }

    /**
     * Broadcasts the chosen image to the peer. Nothing is sent unless isDeliverTask is true, which
     * onItemClick sets only in same-screen mode with a count of 2.
     */
    private void sendImageScreenTask(boolean isDeliverTask, PACSSmallPicBean item) {

        if (isDeliverTask) {

            String patientSno = ConsultationInfo.getPatientSno();
            String examId = currentPacs.getFEXAMID();
            String serialName = item.getSGUIDName();
            String instanceNo = item.getInstanceNo() + "";
            // Parameter layout: patient number, exam id, series name, instance number.
            // handleImageSelectTask on the receiving side reads the exam id at index 1 and the
            // series and instance at indexes 2 and 3.
            String[] taskParam = new String[]{patientSno, examId, serialName, instanceNo};

            ScreenTask screenTask = new ScreenTask(0, 4, taskParam, 2006, 0);

            dispatchScreenTask(screenTask);
        }
    }

    /**
     * Builds a new PacsDicomController over dicomView using the current thumbnail list, the
     * current exam and the centre area's size. It replaces the field without releasing the
     * previous instance; resetViewState does the release before calling this.
     */
    private void initImageEngine() {

        // The size is read at call time, so it reflects whatever layout centerContentLayout has
        // when the controller is built.
        final int width = centerContentLayout.getWidth();
        final int height = centerContentLayout.getHeight();

        //下载失败界面
        final RelativeLayout defaultTagView = (RelativeLayout) rootView.findViewById(R.id.download_msg);

        final View popupView = mainActivity.getLayoutInflater().inflate(R.layout.layout_pacs_dcm_selmenu, null);

        // The controller gets engineHandler for its UI messages and a same-screen flag that is
        // true only when the instance count is 2.
        imageEngine = new PacsDicomController(dicomView, smallPicList, currentPacs, width, height, defaultTagView, popupView, this, instanceCount == 2, engineHandler, imageParam, displayRatio);

        // Parsed AI nodes are reapplied to each new controller, so marking survives image switches
        // for chest-surgery departments.
        if (isChestSurgery) {
            applyAiNodes();
        }
    }

    /**
     * Broadcasts that the report view of the current exam was chosen. Its parameters carry only
     * the patient number and exam id, and the action value 106 is what handleImageSelectTask maps
     * to strip position 0.
     */
    private void sendExamScreenTask(boolean isDeliverTask) {
        if (isDeliverTask) {

            String patientSno = ConsultationInfo.getPatientSno();
            String examId = currentPacs.getFEXAMID();

            String[] taskParam = new String[]{patientSno, examId};

            ScreenTask screenTask = new ScreenTask(0, 4, taskParam, 2006, 106);

            dispatchScreenTask(screenTask);
        }
    }

    /**
     * Loads the exam map for the current mode and derives topMoreList, the thumbnail adapter, the
     * ordered map and finally a first controller. When the map is empty, no exam is selected and
     * the controller is built without one.
     */
    private void initPacsData() {


        /**获取原始数据*/
        Map<String, List<PACSDetailedBean>> pacsMap = AdviceDataManager.getInstance().getPacsMap(pacsMode);

        // pacsByType is cleared and refilled so that a repeated call does not merge exams of two
        // loads; topMoreList, however, is only appended to.
        pacsByType.clear();
        if (pacsMap != null && pacsMap.size() > 0) {
            pacsByType.putAll(pacsMap);
        }

        // The counts are taken here, before initTypeFilters removes the preferred types from
        // pacsByType.
        for (Map.Entry<String, List<PACSDetailedBean>> entry : pacsByType.entrySet()) {
            final String type = entry.getKey();
            List<PACSDetailedBean> value = entry.getValue();
            PACSTopMoreBean pacsTopMoreBean = new PACSTopMoreBean();

            pacsTopMoreBean.setPacsType(type);

            pacsTopMoreBean.setPacsCount(value.size());

            topMoreList.add(pacsTopMoreBean);
        }


        // The adapter wraps smallPicList itself, so later in-place clears and fills of that list
        // show up after a notify.
        smallPicAdapter = new SmallPicAdapter(smallPicList, getHostActivity(), 0);
        bottomListView.setAdapter(smallPicAdapter);

        // The sort order only matters when there is data; initTypeFilters also runs the first
        // filter, which selects the first exam.
        String[] sortModalities = getSortModalities();
        if (pacsByType.size() > 0) {
            initTypeFilters(sortModalities);
        }
        // This first controller is built before any thumbnails arrive; loadPacsDetail replaces it
        // through resetViewState once they do.
        initImageEngine();
    }


    private void updateInfoIcon(boolean flag) {

        if (flag) {

            dicomInfoView.setImageResource(R.drawable.annet_nav_info_fill);
        } else {

            dicomInfoView.setImageResource(R.drawable.annet_nav_info_grey);
        }
    }

    //为每个PacsSmallPicBean设置内部存储器上的本地路径
    private void setLocalPaths(String examId) {
        final String currentHospitalCode = HospitalCache.getOrgCode();
        final String currentPatientSno = HospitalCache.getPatientSno();
        // Each thumbnail's path is built from org code, patient number, exam id and the series
        // folder. For example, image number 7 in series folder S gives <seriesDir of
        // S>/7.Icon.sml.
        final String destPath = FileUtils.getPacsDir(currentHospitalCode, currentPatientSno, examId);
        for (final PACSSmallPicBean pic : smallPicList) {
            final String capPath = FileUtils.getSeriesDir(destPath, pic.getSerieFile());
            pic.setLocalPATH(capPath + File.separator + pic.getImageNo() + ".Icon.sml");
        }
    }


    /**
     * Gives the attachment a server path made of the current day's folder (yyyyMMdd) and a name of
     * "photo_" plus the millisecond clock without its first five digits, plus the screenshot
     * file's suffix. For example, a clock of 1234567890123 and a .png capture give
     * photo_67890123.png.
     */
    private void setAttachmentFileName(PhotoModeAttachment attachment) {

        String fileName;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        String folderName = sdf.format(new Date());
        fileName = "photo_" + (System.currentTimeMillis() + "").substring(5);
        fileName += FileUtils.getFileSuffix(captureFileName);
        attachment.setAttachmentUrl(FileUploadHelper.buildUploadPath(folderName, fileName));
    }

    /**
     * Binds the views of the fragment layout and wires them to this fragment, then adapts the
     * layout to pacsMode. It runs inside onCreateView, after pacsMode and the same-screen count
     * have been read from the arguments.
     */
    private void initViews(View rootView) {

        bottomListView = (HorizontalListView) rootView.findViewById(R.id.hl_pacs_bottom);//底部截图列表

        downScrawlLayout = (LinearLayout) rootView.findViewById(R.id.ll_pacs_down_scrawl);//同屏同看的标注按钮

        loadingLayout = (LinearLayout) rootView.findViewById(R.id.ll_loading_pacs);//加载中loading

        downScrawlLayout.setVisibility(View.GONE);


        errInfoView = (TextView) rootView.findViewById(R.id.tv_pacs_err_info);
        refreshButton = (Button) rootView.findViewById(R.id.tb_refresh_dicom);


        // dicomView is inflated without a parent; showSingleImage adds it to the centre area when
        // an image is shown, and the controller and the screenshot code use it directly.
        dicomView = getHostActivity().getLayoutInflater().inflate(R.layout.pacs_dicomview, null, false);

        centerContentLayout = (LinearLayout) rootView.findViewById(R.id.ll_pacs_center_content);//中心内容(dicomView)


        bottomListView.setOnItemClickListener(this);


        /**点击大图下方的AI图片按钮 进入影像AI分析*/
        aiModeView = (ImageView) rootView.findViewById(R.id.iv_ai_mode);//底部横向列表后面的AI分析按钮
        bottomAiModeView = (ImageView) rootView.findViewById(R.id.iv_bottom_ai_mode);//截图列表后面的AI分析按钮


        // In mode 1 the department comes from the consultation; otherwise it comes from the
        // focused hospital's focused patient. Either source decides isChestSurgery, AI button
        // visibility and the web report flag.
        if (1 == pacsMode) {
            Consultation consultation = ((ConsultationMedicalMainActivity) getHostActivity()).getConsultation();
            if (consultation != null) {
                String patientDepartment = consultation.getPatientDepartment();
                String patientDeptCode = consultation.getPatientDeptCode();
                String orgCode = consultation.getOrgCode();

                updateAiButtonVisibility(orgCode, patientDepartment, patientDeptCode);
            }
        } else {
            NewHospitalBean newHospitalBean = HospitalCache.getFocusHospital();
            if (newHospitalBean != null) {
                String dept = newHospitalBean.getFocusPatient().getDeptName();
                String deptCode = newHospitalBean.getFocusPatient().getDeptNo();
                updateAiButtonVisibility(newHospitalBean.getOrgCode(), dept, deptCode);
            }
        }


        learnView = (ImageView) rootView.findViewById(R.id.iv_learn);//学习按钮,通过h5显示功能操作


        commCaptureView = (ImageView) rootView.findViewById(R.id.iv_comm_capture_screen);

        moreView = (ImageView) rootView.findViewById(R.id.iv_more);


        presetWindow1View = (TextView) rootView.findViewById(R.id.tv_preset_window1);
        presetWindow2View = (TextView) rootView.findViewById(R.id.tv_preset_window2);


        aiModeView.setOnClickListener(this);
        bottomAiModeView.setOnClickListener(this);

        learnView.setOnClickListener(this);
        commCaptureView.setOnClickListener(this);
        moreView.setOnClickListener(this);
        presetWindow1View.setOnClickListener(this);
        presetWindow2View.setOnClickListener(this);

        topTypeLayout = (LinearLayout) rootView.findViewById(R.id.ll_pacs_top_type);//切换影像分类

        divisionView = rootView.findViewById(R.id.v_pacs_division);
        selectItemView = (TextView) rootView.findViewById(R.id.tv_pacs_select_item);//选中项显示部位
        itemDateView = (TextView) rootView.findViewById(R.id.tv_pacs_item_date);//选中项显示日期
        TextView itemTimeView = (TextView) rootView.findViewById(R.id.tv_pacs_item_time);//选中项显示时间
        ImageView switchTypePopupView = (ImageView) rootView.findViewById(R.id.iv_switch_type);//切换类型的,向下箭头


        topTypeLayout.setOnClickListener(this);

        headLayout = (LinearLayout) rootView.findViewById(R.id.ll_pacs_head);//整个头部,

        upLayout = (LinearLayout) rootView.findViewById(R.id.ll_pacs_up);//向上的箭头
        backView = (ImageView) rootView.findViewById(R.id.iv_pacs_back);//关闭界面


        showLineView = (ImageView) rootView.findViewById(R.id.iv_show_line);
        dicomInfoView = (ImageView) rootView.findViewById(R.id.iv_show_dicom_info);


        backView.setOnClickListener(this);//关闭
        showLineView.setOnClickListener(this);
        dicomInfoView.setOnClickListener(this);


        // Only mode 1 binds the download, marking and capture buttons. In other modes these fields
        // stay null, so code that uses scrawlView or captureView is only reachable in mode 1.
        if (1 == pacsMode) {
            headLayout.setVisibility(View.GONE);
            downScrawlLayout.setVisibility(View.GONE);


            downloadImageView = (ImageView) rootView.findViewById(R.id.iv_download_image_c);//下载按钮
            scrawlView = (ImageView) rootView.findViewById(R.id.iv_scrawl_image_c);//标记图片
            captureView = (ImageView) rootView.findViewById(R.id.iv_capture_screen);//截屏
            downloadImageView.setOnClickListener(this);

            scrawlView.setOnClickListener(this);
            captureView.setOnClickListener(this);
        }

        // Mode 4 shows just the image: no thumbnail strip, no reference-line or info toggles, and
        // no up arrow.
        if (4 == pacsMode) {
            bottomListView.setVisibility(View.GONE);

            showLineView.setVisibility(View.GONE);
            dicomInfoView.setVisibility(View.GONE);

            upLayout.setVisibility(View.GONE);
        }

    }

    private void updateScrawlIcon(boolean flag) {

        if (flag) {
            scrawlView.setImageResource(R.drawable.annet_image_mark_fill_red);
        } else {
            scrawlView.setImageResource(R.drawable.annet_image_mark_line);
        }
    }

    //返回结果JSONObject对象
    private void onHelpGuideResponse(JSONObject response) {

        // The TypeToken keeps the generic type List<HelpItemBean> so the parser can build the data
        // list.
        Type type = new TypeToken<ResponseMessage<List<HelpItemBean>>>() {
        }.getType();

        ResponseMessage helpItemInfo = JsonUtils.parseResponse(response, type);

        // Only a code of OK with message success opens the first help item's URL in the web view;
        // any other answer shows a retry toast, and an empty list does nothing.
        if (helpItemInfo.getCode().equals("OK") && "success".equals(helpItemInfo.getMessage())) {

            List<HelpItemBean> helpItemList = (List<HelpItemBean>) helpItemInfo.getData();

            if (helpItemList != null && helpItemList.size() > 0) {
                HelpItemBean helpItemBean = helpItemList.get(0);

                if (helpItemBean != null) {

                    String url = helpItemBean.getUrl();
                    String title = helpItemBean.getTitle();
                    X5WebViewActivity.startWithTitle(getHostActivity(), url,
                            title);
                }
            }
        } else {
            ToastUtils.show("数据异常，请稍后重试");
        }
    }

    private void updateGuideIcon(boolean flag) {
        if (flag) {

            showLineView.setImageResource(R.drawable.annet_nav_guide_fill);
        } else {
            showLineView.setImageResource(R.drawable.annet_nav_guide_grey);
        }
    }


    /**
     * Confirms a completed screenshot upload with a one-button dialog; the destroyed check avoids
     * building a dialog on an activity whose fragment is already gone.
     */
    private void showUploadSuccessDialog() {

        if (destroyed) {
            return;
        }

        AlertDialog.Builder tips = new AlertDialog.Builder(getHostActivity());
        tips.setTitle(CommonUtil.getString(R.string.upload_success));
        tips.setMessage(CommonUtil.getString(R.string.pacs_image_update_tip));
        tips.setPositiveButton("确定", (dialog, which) -> dialog.dismiss());
        tips.create().show();
    }


    private void onMorePopupBackgroundClick(View v) {
        dismissMorePopup();
    }

    /**
     * Flips the DICOM info overlay, keeping the flag, the controller and the icon in step. Nothing
     * changes without a controller.
     */
    private void toggleDicomInfo() {

        if (imageEngine != null) {
            showDicomInfo = !showDicomInfo;
            imageEngine.showAroundInfo(showDicomInfo);
            updateInfoIcon(showDicomInfo);
        }
    }

    /**
     * When the shown image is a JPG whose HD version has loaded, or is not a JPG at all, the
     * download choices open; a JPG without HD loaded only shows a toast. The more popup is closed
     * in every case.
     */
    private void downloadSourceImage() {

        boolean jpg = imageEngine.getJpg();

        if (jpg) {
            if (imageEngine.hdImageLoaded) {

                showDownloadPopup();
            } else {
                ToastUtils.show("已下载");
            }
        } else {
            showDownloadPopup();
        }
        dismissMorePopup();
    }

    private void onReferenceLineItemClick(View v) {
        toggleReferenceLine();
        dismissMorePopup();
    }

    /**
     * Shows the capture, preset and more buttons only while a single image is displayed;
     * selectImage passes position > 0. In mode 1 the marking bar and the division line take the
     * place of the date when the tools are on.
     */
    public void setToolbarVisibility(boolean flag) {
        if (flag) {
            commCaptureView.setVisibility(View.VISIBLE);
            presetWindow1View.setVisibility(View.VISIBLE);
            moreView.setVisibility(View.VISIBLE);

            if (downScrawlLayout != null && 1 == pacsMode) {
                downScrawlLayout.setVisibility(View.VISIBLE);
                itemDateView.setVisibility(View.GONE);
                divisionView.setVisibility(View.VISIBLE);
            }
        } else {
            commCaptureView.setVisibility(View.GONE);
            presetWindow1View.setVisibility(View.GONE);
            moreView.setVisibility(View.GONE);

            if (downScrawlLayout != null && 1 == pacsMode) {
                downScrawlLayout.setVisibility(View.GONE);
                itemDateView.setVisibility(View.VISIBLE);
                divisionView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Built once on first use and kept, so later shows reuse the same content view.
     */
    private PopupBuilder downloadPopup;

    /**
     * Opens a full-screen bottom sheet with download choices. Which choices are visible is decided
     * from hdImageLoaded only when the sheet is first built: the current and series options
     * without HD, the HD option with it.
     */
    private void showDownloadPopup() {

        // A second call while the sheet is open is ignored, so repeated taps do not stack sheets.
        if (downloadPopup != null && downloadPopup.isShowing()) {
            return;
        }

        if (downloadPopup == null) {
            View contentView = LayoutInflater.from(getHostActivity()).inflate(R.layout.pacs_download_image_popup_window, null);
            TextView downloadCurrentView = (TextView) contentView.findViewById(R.id.tv_download_current_image);
            TextView downloadSeriesView = (TextView) contentView.findViewById(R.id.tv_download_series_image);
            TextView downloadHdView = (TextView) contentView.findViewById(R.id.tv_download_hd_image);
            TextView cancelView = (TextView) contentView.findViewById(R.id.tv_download_image_cancel);

            downloadCurrentView.setVisibility(imageEngine != null && imageEngine.hdImageLoaded ? View.GONE : View.VISIBLE);
            downloadSeriesView.setVisibility(imageEngine != null && imageEngine.hdImageLoaded ? View.GONE : View.VISIBLE);
            downloadHdView.setVisibility(imageEngine != null && imageEngine.hdImageLoaded ? View.VISIBLE : View.GONE);

            downloadCurrentView.setOnClickListener(this::onDownloadCurrentClick);
            downloadSeriesView.setOnClickListener(this::onDownloadSeriesClick);
            downloadHdView.setOnClickListener(this::onDownloadHdClick);
            cancelView.setOnClickListener(this::onDownloadCancelClick);


            PopupBuilder.Builder builder = new PopupBuilder.Builder(getHostActivity());
            builder.setContentView(contentView);
            builder.setSize(-1, -1);
            builder.setBackgroundAlpha(0.8f);
            builder.setAnimationStyle(R.style.AnimUp);

            downloadPopup = builder.build();
        }

        // Shown at the bottom of rootView with the AnimUp animation, like the other full-screen
        // sheets in this fragment.
        downloadPopup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
    }

    private void onDicomInfoItemClick(View v) {
        toggleDicomInfo();
        dismissMorePopup();
    }

    private void onDownloadSourceItemClick(View v) {

        downloadSourceImage();

    }


    /**
     * Toggles a list of preset window levels anchored under the given text view. Both preset views
     * share the one popup, and only the anchor is updated per call.
     */
    private void showPresetWindowMenu(TextView v) {

        // The popup and its list are built once; each entry holds a label, two numbers later
        // passed to setWindowLevel via getWidth and getCenter, and two icons.
        if (presetPopup == null) {
            final ArrayList<PresetWindowValue> windowValues = new ArrayList<>();


            windowValues.add(new PresetWindowValue("脑窗", 80, 45, R.drawable.annet_image_brain_fill, R.drawable.annet_image_brain_line));
            windowValues.add(new PresetWindowValue("鞍区", 220, 45, R.drawable.annet_image_sella_fill, R.drawable.annet_image_sella_line));
            windowValues.add(new PresetWindowValue("内听道", 3000, 650, R.drawable.annet_image_ear_fill, R.drawable.annet_image_ear_line));
            windowValues.add(new PresetWindowValue("鼻窦", 375, 40, R.drawable.annet_image_nose_fill, R.drawable.annet_image_nose_line));
            windowValues.add(new PresetWindowValue("颈面部", 375, 40, R.drawable.annet_image_neck_fill, R.drawable.annet_image_neck_line));
            windowValues.add(new PresetWindowValue("甲状腺", 350, 55, R.drawable.annet_image_thyroid_fill, R.drawable.annet_image_thyroid_fill));
            windowValues.add(new PresetWindowValue("肺窗", 1250, -500, R.drawable.annet_image_lungs_fill, R.drawable.annet_image_lungs_line));
            windowValues.add(new PresetWindowValue("纵隔窗", 375, 45, R.drawable.annet_image_mediastinum_fill, R.drawable.annet_image_mediastinum_line));
            windowValues.add(new PresetWindowValue("肝窗", 250, 50, R.drawable.annet_image_liver_fill, R.drawable.annet_image_liver_line));
            windowValues.add(new PresetWindowValue("腹窗", 400, 30, R.drawable.annet_image_abdomen_fill, R.drawable.annet_image_abdomen_line));
            windowValues.add(new PresetWindowValue("盆腔", 275, 40, R.drawable.annet_image_pelvic_fill, R.drawable.annet_image_pelvic_line));
            windowValues.add(new PresetWindowValue("脊柱窗", 1200, 400, R.drawable.annet_image_spine_fill, R.drawable.annet_image_spine_line));
            windowValues.add(new PresetWindowValue("骨窗", 2000, 200, R.drawable.annet_image_bone_fill, R.drawable.annet_image_bone_line));


            presetPopup = new ListPopupWindow(getHostActivity());
            presetPopup.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getHostActivity(), R.color.white)));

            // Each row shows the entry's label and its select icon.
            BaseListAdapter<PresetWindowValue> presetAdapter = new BaseListAdapter<PresetWindowValue>(getHostActivity(), windowValues, R.layout.item_preset_window) {
                @Override
                public void convert(CommonViewHolder2 helper, PresetWindowValue item) {
                    helper.setText(R.id.text, item.getName());
                    helper.setImageResource(R.id.iv_image, item.getSelectIcon());
                }
            };


            presetPopup.setAdapter(presetAdapter);
            presetPopup.setWidth(DialogUtil.dp2px(120.0F));
            presetPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            // The list is captured so that the click handler maps a row position to its
            // PresetWindowValue.
            presetPopup.setOnItemClickListener((parent, view, position, id) -> onPresetSelected(windowValues, parent, view, position, id));
            presetPopup.setModal(true);

        }
        presetPopup.setAnchorView(v);

        // A tap while the popup is open closes it instead of reopening it.
        if (!presetPopup.isShowing()) {
            presetPopup.show();
        } else {
            presetPopup.dismiss();
        }
    }

    /**
     * Set each time the upload sheet is built; runUploadProgress writes to whichever bar was set
     * last.
     */
    private ProgressBar uploadProgressBar;

    private PopupBuilder uploadPopup;

    /**
     * Shows the AI upload sheet and starts its simulated progress; a tap anywhere on the sheet
     * closes it. When the progress reaches 100, onUploadFinished opens the analysis dialog.
     */
    private void showUploadPopup() {

        if (uploadPopup != null && uploadPopup.isShowing()) {
            return;
        }

        View contentView = LayoutInflater.from(getHostActivity()).inflate(R.layout.upload_dicom_view, null);

        RelativeLayout uploadRoot = (RelativeLayout) contentView.findViewById(R.id.rl_pacs_ai_upload_root);

        uploadProgressBar = (ProgressBar) contentView.findViewById(R.id.progressbar);

        uploadRoot.setOnClickListener(this::onUploadPopupClick);

        // Progress starts before the sheet is shown; the first step is delayed by 500 ms.
        startUploadProgress();

        PopupBuilder.Builder builder = new PopupBuilder.Builder(getHostActivity());
        builder.setContentView(contentView);
        builder.setSize(-1, -1);
        builder.setBackgroundAlpha(0.8f);
        builder.setAnimationStyle(R.style.AnimUp);

        uploadPopup = builder.build();
        uploadPopup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
    }


    /**
     * Applies the choice made in the AI dialog. An analysed result hands AIDicom data to the
     * controller, while a parse result is turned into slice nodes and applied to the thumbnails.
     * isChestSurgery is set to the opposite of isAiAnalyzed, so the later setAiFlags calls pass
     * that value.
     */
    private void onAiResult(boolean isAiAnalyzed, Object resultObj) {

        isChestSurgery = !isAiAnalyzed;
        imageEngine.refreshDicomView();

        if (isAiAnalyzed) {
            AIDicom aiDicom = (AIDicom) resultObj;

            // The controller is refreshed above before this check, so the check only guards the AI
            // application step.
            if (imageEngine == null || smallPicAdapter == null) {
                return;
            }


            imageEngine.setAiFlags(aiEnabled, isChestSurgery);

            imageEngine.applyAiDicom(aiDicom);

            // setData is called with the same list so that the adapter redraws cells that the
            // controller changed.
            smallPicAdapter.setData(smallPicList);
        } else {
            ImageParseBean parseBean = (ImageParseBean) resultObj;
            List<Node> nodeList = ImageNodeUtil.parseImageParseBean(parseBean).getNodeList();
            for (Node node : nodeList) {
                // Nodes are keyed by slice index, so a node parsed later for the same slice
                // replaces an earlier one.
                sliceNodes.put(node.getSliceIndex(), node);
            }
            applyAiNodes();
        }
    }

    /**
     * 开始延时进度条
     */
    private void startUploadProgress() {
        // A one-thread scheduler runs runUploadProgress once after 500 ms. shutdown only stops new
        // submissions, since a scheduled executor by default still runs delayed tasks already
        // queued.
        ScheduledExecutorService executor = Executors.newScheduledThreadPool(1);
        executor.schedule(this::runUploadProgress, 500, TimeUnit.MILLISECONDS);
        executor.shutdown();
    }

    /**
     * Replays a peer's marking command. Level 5 makes sure marking is off and level 6 makes sure
     * it is on, both by clicking the marking button so the flag, controller and icon change
     * together. The controller then applies the task itself.
     */
    private void handleScrawlTask(ScreenTask screenTask) {

        if (imageEngine == null) {
            return;
        }
        int taskLevel = screenTask.getTaskLevel();
        if (5 == taskLevel) {
            if (scrawlMode) {
                scrawlView.performClick();
            }
        } else if (6 == taskLevel) {
            if (!scrawlMode) {
                scrawlView.performClick();
            }
        }

        // The task reaches the controller whatever the marking state was, so the drawing data is
        // applied after the mode switch.
        imageEngine.handleScreenTask(screenTask);
    }

    /**
     * 显示影像分类
     */
    private void showPacsTypePopup() {

        // The popup is rebuilt on every open: new view, new type list from pacsByTypeFiltered, and
        // the aggregate entry at index 0 preselected, which refills pacsList with all exams.
        if (pacsTypePopup != null && pacsTypePopup.isShowing()) {
            return;
        }

        View contentView = LayoutInflater.from(getHostActivity()).inflate(R.layout.pacs_type_popup_window, null);

        typeListView = (HorizontalListView) contentView.findViewById(R.id.hlv_pacs_type);

        ImageView backImageView = (ImageView) contentView.findViewById(R.id.iv_pacs_type_back);


        pacsTypeListView = (ListView) contentView.findViewById(R.id.lv_pacs_type_popup_list);


        LinearLayout emptyView = (LinearLayout) contentView.findViewById(R.id.ll_pacs_type_list_no_context_view);

        pacsTypeListView.setEmptyView(emptyView);


        backImageView.setOnClickListener(this::onPacsTypeBackClick);

        typeListView.setOnItemClickListener(this);

        pacsTypeListView.setOnItemClickListener(this);

        // buildPacsTypes always returns at least the aggregate entry, so get(0) below always has
        // an element.
        List<PacsTypeBean> pacsTypeBeanTemp = buildPacsTypes(pacsByTypeFiltered);
        pacsTypes.clear();
        if (pacsTypeBeanTemp != null && pacsTypeBeanTemp.size() > 0) {
            pacsTypes.addAll(pacsTypeBeanTemp);
        }

        // The adapter is created once over pacsTypes and reattached to each new list view.
        if (typeAdapter == null) {
            typeAdapter = new PacsTypeAdapter(getHostActivity(), pacsTypes, R.layout.item_pacs_type);
        }

        typeListView.setAdapter(typeAdapter);

        PacsTypeBean typeBean2 = pacsTypes.get(0);

        if (typeBean2 != null) {

            clearTypeSelection(pacsTypes);

            typeBean2.setSelect(true);

            typeAdapter.notifyDataSetChanged();

            List<PACSDetailedBean> pacsDetailBeanTemp = typeBean2.getPacsTypeData();

            pacsList.clear();
            // The second half of this condition checks pacsTypes, not the exam list; both are
            // non-null and non-empty whenever the aggregate entry exists.
            if (pacsDetailBeanTemp != null && pacsTypes.size() > 0) {
                pacsList.addAll(pacsDetailBeanTemp);
            }

            if (pacsDetailAdapter == null) {
                pacsDetailAdapter = new PacsDetailAdapter(getHostActivity(), pacsList, R.layout.item_pacs_detail);
            }

            pacsTypeListView.setAdapter(pacsDetailAdapter);
        }

        // Built as a full-screen bottom sheet on each open; the previous PopupBuilder is simply
        // replaced.
        PopupBuilder.Builder builder = new PopupBuilder.Builder(getHostActivity());
        builder.setContentView(contentView);
        builder.setSize(-1, -1);
        builder.setBackgroundAlpha(0.8f);
        builder.setAnimationStyle(R.style.AnimUp);

        pacsTypePopup = builder.build();
        pacsTypePopup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
    }

    private void onDownloadCurrentClick(View v) {
        downloadCurrentImage();
    }

    /**
     * Gives the controller a snapshot of sliceNodes and marks every thumbnail as carrying new AI
     * data. It does nothing unless there are thumbnails, a controller, an adapter and at least one
     * node, which is why initImageEngine can call it unconditionally for chest surgery.
     */
    private void applyAiNodes() {
        if (smallPicList == null || smallPicList.size() < 1) {
            return;
        }
        if (imageEngine == null) {
            return;
        }
        if (smallPicAdapter == null) {
            return;
        }

        if (sliceNodes == null || sliceNodes.size() < 1) {
            return;
        }

        // A copy rather than the field is handed over, so later changes in onAiResult do not reach
        // the controller until this runs again.
        LinkedHashMap<Integer, Node> map = new LinkedHashMap<>();

        Set<Map.Entry<Integer, Node>> entrySet = sliceNodes.entrySet();
        for (Map.Entry<Integer, Node> entry : entrySet) {
            map.put(entry.getKey(), entry.getValue());
        }

        imageEngine.setAiFlags(aiEnabled, isChestSurgery);

        imageEngine.setSliceNodes(map);


        //加载AI后处理

        for (PACSSmallPicBean item : smallPicList) {
            // Every thumbnail is flagged, not only those with a node; setData then redraws the
            // strip.
            item.setNewAI(true);
        }
        smallPicAdapter.setData(smallPicList);

    }


    /**
     * Decides isChestSurgery, AI button visibility and the web report flag from org and
     * department. A blank org or department code leaves all three unchanged.
     */
    private void updateAiButtonVisibility(String orginCode, String dept3name, String dept3Code) {

        if (CommonUtil.isBlank(orginCode) || CommonUtil.isBlank(dept3Code)) {
            return;
        }

        // Only the exact code 10000 or the exact name 胸外科2 count here; the button rule below is
        // wider. For example, org ANNET2.2, code ABC and name 胸外科1 give isChestSurgery false but
        // visible AI buttons, because the name contains 胸外科.
        if (dept3Code.equals("10000") || "胸外科2".equals(dept3name)) {
            isChestSurgery = true;
        } else {
            isChestSurgery = false;
        }


        // Outside org ANNET2.2, both AI buttons are always hidden.
        if (orginCode.equals("ANNET2.2")) {
            if (dept3Code.equals("XWK") || dept3Code.equals("10000") ||
                    dept3name.contains("胸外科")) {
                aiModeView.setVisibility(View.VISIBLE);
                bottomAiModeView.setVisibility(View.VISIBLE);
            } else {
                aiModeView.setVisibility(View.GONE);
                bottomAiModeView.setVisibility(View.GONE);
            }
        } else {
            aiModeView.setVisibility(View.GONE);
            bottomAiModeView.setVisibility(View.GONE);
        }
        // This only ever sets the flag; no branch here clears it.
        if (orginCode.equals("126101004372027054")) {
            useWebReport = true;
        }
    }

    private void onDownloadSeriesClick(View v) {

        downloadSeriesImages();
    }


    /**
     * Writes modality and body part, separated by two tabs, into the header, and the exam time
     * into the date view; a null exam leaves the header as it was.
     */
    private void showPacsInfo(PACSDetailedBean current) {

        if (current == null) {
            return;
        }

        UiUtils.setText(selectItemView, current.getFEXAM_MODALITY() + "\t\t" + current.getFEXAM_PART());

        UiUtils.setText(itemDateView, current.getFEXAM_TIME());
    }


    /**
     * Asks for confirmation before AI analysis. Confirming turns AI on, updates the icon on the UI
     * thread and opens the upload sheet; declining turns it off. The flag is read later by
     * setAiFlags in showSingleImage, onAiResult and applyAiNodes.
     */
    private void startAiAnalysis() {

        DialogUtil.showCallbackDialog(getContext(), "影像AI分析", getString(R.string.pacs_ai_analyze_str), new ResponseCallBack() {
            @Override
            public void failCallBack(String s) {

                // The icon updates are posted to aiModeView because the callback may run off the
                // main thread.
                aiEnabled = false;

                aiModeView.post(() -> {
                    updateAiIcon();
                });

                LogUtils.logMessage(s);

            }

            @Override
            public void successCallBack(Object object) {

                aiEnabled = true;

                aiModeView.post(() -> {
                    updateAiIconDone();

                });

                // The upload sheet's progress ends in onUploadFinished, which opens the analysis
                // dialog.
                showUploadPopup();
            }

            private void updateAiIcon() {

                aiModeView.setImageResource(aiEnabled ? R.drawable.btn_image_ai_blue : R.drawable.btn_image_ai);
            }

            //显示AI开启成功
            private void updateAiIconDone() {
                aiModeView.setImageResource(aiEnabled ? R.drawable.btn_image_ai_blue : R.drawable.btn_image_ai);

            }
        });
    }

    private void onDownloadHdClick(View v) {

        downloadHdImages();
    }

    /**
     * First step of saving a screenshot: the file is uploaded, then saveAttachmentToServer records
     * it. Either failure closes the loading dialog and shows a network toast.
     */
    private void uploadPhotoAttachment(final PhotoModeAttachment attachment) {
        PhotoEngine.getInstance().uploadAttachment(attachment, new ResponseCallBack() {
            @Override
            public void successCallBack(Object object) {
                saveAttachmentToServer(attachment);
            }

            @Override
            public void failCallBack(String error) {
                DialogUtil.dismissLoading();
                ToastUtils.show("上传失败，请检查网络");
            }
        });
    }

    /**
     * 上传文件成功后，保存附件信息
     */
    private void saveAttachmentToServer(final PhotoModeAttachment attachment) {
        // The attachment is tied to the focused org, patient and current user, and it carries one
        // label with id 65 flagged public.
        attachment.setOrgCode(HospitalCache.getOrgCode());
        attachment.setPatientSno(HospitalCache.getPatientSno());
        attachment.setAttachmentOwner(UserSession.getUserId());

        ArrayList<PhotoLabel> photoLabels = new ArrayList<>();
        PhotoLabel photoLabel = new PhotoLabel();

        photoLabel.setId("65");

        photoLabel.setIsPublic("1");
        photoLabels.add(photoLabel);
        attachment.setPhotoLabels(photoLabels);

        // On success the loading dialog closes, the server is told of the upload, and the success
        // dialog opens.
        PhotoEngine.getInstance().createPhotoAttachment(attachment, new ResponseCallBack() {
            @Override
            public void successCallBack(Object object) {
                DialogUtil.dismissLoading();
                markImageUploaded();
                showUploadSuccessDialog();
            }

            @Override
            public void failCallBack(String error) {
                DialogUtil.dismissLoading();
                ToastUtils.show("上传失败，请检查网络");
            }
        });
    }


    private void onDownloadCancelClick(View v) {
        dismissDownloadPopup();
    }

    /**
     * Runs on the scheduler thread: it advances the bar every 50 ms by a random step from
     * DateUtils until the total reaches 100, then posts onUploadFinished to the UI thread. An
     * interrupt or any other exception is only logged and the popup stays open.
     */
    private void runUploadProgress() {
        int progress = 0;
        try {
            while (progress < 100) {
                Thread.sleep(50);
                progress += DateUtils.randomInt(10, -3, 3);//乱给
                uploadProgressBar.setProgress(progress);
            }
            getHostActivity().runOnUiThread(this::onUploadFinished);
        } catch (Exception e) {
            LogUtils.logExceptionMessage(e);
        }
    }

    /**
     * The list is raw, so the entry is cast back to PresetWindowValue; position is the row in the
     * preset popup.
     */
    private void onPresetSelected(ArrayList presetList, AdapterView<?> parent, View view, int position, long id) {

        PresetWindowValue windowValue = (PresetWindowValue) presetList.get(position);

        // The two numbers of the entry go straight to the controller, which requires a controller
        // to exist while the popup is open.
        imageEngine.setWindowLevel(windowValue.getWidth(), windowValue.getCenter());

        presetPopup.dismiss();

    }

    private void onUploadPopupClick(View v) {
        dismissUploadPopup();
    }


    private void onPacsTypeBackClick(View v) {

        dismissPacsTypePopup();
    }

    /**
     * The dialog is opened before the sheet closes; showAiAnalysisDialog also closes it, so the
     * second dismiss finds it closed.
     */
    private void onUploadFinished() {
        refreshAiDialog();
        dismissUploadPopup();
    }

    /**
     * Loads the DICOM help guide from the app server; the response opens the first guide page, and
     * errors go to the shared Volley error handler.
     */
    private void requestDicomGuide() {
        String url = ServerUrls.getAppUrl() + "/guide/dicomGuide";

        VolleyRequestManager.getInstance().getJson(url, this::onHelpGuideResponse, LogUtils::handleVolleyError);

    }

    private void dismissCapturePopup() {
        capturePopup.dismiss();
    }

    /**
     * Tells the server that an image was uploaded for the focused org and patient; both outcomes
     * are only logged.
     */
    private void markImageUploaded() {

        PdfDownloader dr = new PdfDownloader();

        dr.markPacsUpload(HospitalCache.getOrgCode(), HospitalCache.getPatientSno(), new ResponseCallBack() {
            @Override
            public void successCallBack(Object object) {
                LogUtils.logMessage("标记失败：");

            }

            @Override
            public void failCallBack(String errorMsg) {
                LogUtils.logMessage("标记失败：" + errorMsg);

            }
        });
    }

    /**
     * 截图
     *
     * @param isSaveCaptureScreen
     */
    private void captureScreen(boolean isSaveCaptureScreen) {
        // The flag is stored so that onCaptureConfirm knows later whether to save or to send.
        isSaveCapture = isSaveCaptureScreen;
        View captureView = dicomView;

        try {
            captureView.setDrawingCacheEnabled(true);
            captureView.buildDrawingCache();
            // The capture is taken from dicomView only, not the whole screen. If drawing or saving
            // throws, no confirm popup is shown.
            capturedBitmap = Bitmap.createBitmap(captureView.getDrawingCache());


            // The file name is unique per user and millisecond: capture directory, user id,
            // underscore, clock, .png.
            captureFileName = AppPaths.captureDir + UserSession.getUserId() + "_" + System.currentTimeMillis() + ".png";
            FileUtils.saveBitmap(capturedBitmap, captureFileName);

            captureView.setDrawingCacheEnabled(false);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.logException(HoloMedicalPacsFragment.class, e);
            return;
        }


        // If the confirm sheet is already open, the new file is still written and becomes the
        // capture used on confirm, but no second sheet opens.
        if (capturePopup != null && capturePopup.isShowing()) {
            return;
        }

        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.capture_screen_confirm, null);
        TextView cancelCaptureScreenView = (TextView) contentView.findViewById(R.id.tv_cancel_capture_screen);
        TextView confirmCaptureScreenView = (TextView) contentView.findViewById(R.id.tv_confirm_capture_screen);
        ImageView captureScreenView = (ImageView) contentView.findViewById(R.id.iv_confirm_capture_screen);
        // The confirm button reads 保存 when saving and 发送 when sending, and both buttons route back
        // through onClick by their ids.
        UiUtils.setText(confirmCaptureScreenView, isSaveCaptureScreen ? "保存" : "发送");
        cancelCaptureScreenView.setOnClickListener(this);
        confirmCaptureScreenView.setOnClickListener(this);
        PopupBuilder.Builder builder = new PopupBuilder.Builder(getContext());
        builder.setContentView(contentView);
        builder.setSize(-1, -1);
        builder.setBackgroundAlpha(0.8f);
        builder.setAnimationStyle(R.style.AnimUp);

        capturePopup = builder.build();
        capturePopup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
        // The preview is loaded from the saved file rather than from the bitmap in memory.
        UiUtils.loadImage(captureFileName, captureScreenView);
    }

    /**
     * 参考线 影像信息 下载源图
     */
    private void showMorePopup() {

        // Drops a menu under the more button with toggles for reference lines and image info and
        // an entry for source download. It is built once, so its icons show the toggle states at
        // the time of the first build.
        if (moreOptionPopup != null && moreOptionPopup.isShowing()) {
            return;
        }

        if (moreOptionPopup == null) {
            View contentView = LayoutInflater.from(getHostActivity()).inflate(R.layout.pacs_more_option_popup_window, null);

            RelativeLayout pacsMoreOptionLayout = (RelativeLayout) contentView.findViewById(R.id.rl_pacs_more_option);
            LinearLayout pacsReferenceLineLayout = (LinearLayout) contentView.findViewById(R.id.ll_pacs_more_reference_line);
            LinearLayout pacsImageInfoLayout = (LinearLayout) contentView.findViewById(R.id.ll_pacs_more_image_info);
            LinearLayout pacsDownloadSourceImageLayout = (LinearLayout) contentView.findViewById(R.id.ll_pacs_more_down_source_image);


            ImageView pacsReferenceLineView = (ImageView) contentView.findViewById(R.id.iv_pacs_more_reference_line);

            if (showReferenceLine) {
                pacsReferenceLineView.setImageResource(R.drawable.annet_nav_guide_fill);
            } else {
                pacsReferenceLineView.setImageResource(R.drawable.annet_nav_guide_grey);
            }

            ImageView pacsImageInfoView = (ImageView) contentView.findViewById(R.id.iv_pacs_more_image_info);

            if (showDicomInfo) {
                pacsImageInfoView.setImageResource(R.drawable.annet_nav_info_fill);
            } else {
                pacsImageInfoView.setImageResource(R.drawable.annet_nav_info_grey);
            }


            pacsMoreOptionLayout.setOnClickListener(this::onMorePopupBackgroundClick);

            pacsReferenceLineLayout.setOnClickListener(this::onReferenceLineItemClick);
            pacsImageInfoLayout.setOnClickListener(this::onDicomInfoItemClick);
            pacsDownloadSourceImageLayout.setOnClickListener(this::onDownloadSourceItemClick);

            PopupBuilder.Builder builder = new PopupBuilder.Builder(getHostActivity());
            builder.setContentView(contentView);
            builder.setBackgroundAlpha(0.8f);

            // Full width and wrap-content height (-1, -2), unlike the full-screen sheets, and a
            // touch outside closes it.
            builder.setSize(-1, -2);
            builder.setAnimationStyle(R.style.AnimDown);
            builder.setOutsideTouchable(true);

            moreOptionPopup = builder.build();
        }

        moreOptionPopup.showAsDropDown(moreView);
    }

    /**
     * 选中某个检查列表
     *
     * @param screenTask
     */
    private void handleExamSelectTask(ScreenTask screenTask) {

        // Replays a peer's exam choice. Only actions 104 and 105 are accepted; any other action
        // returns before the list is searched. The exam id at index 1 is searched in the current
        // pacsList, so an exam outside the list shown here is not found.
        String[] taskParam = screenTask.getParams();

        int taskAction = screenTask.getMnAction();

        // At least the patient number and exam id must be present before index 1 is read.
        if (taskParam.length < 2) {
            return;
        }
        switch (taskAction) {

            case 104:
                //所有检查列表
                LogUtils.logMessage("nAction == 104 选择ALL所有检查列表");
                break;

            case 105:
                //某一检查
                LogUtils.logMessage("nAction == 105 选择某一类检查");

                break;
            default:
                return;
        }

        // Every matching exam is selected and loaded in list order, so with duplicate ids the last
        // match stays current.
        for (PACSDetailedBean pacsDetailedBean : pacsList) {
            //遍历所有检查找到和发送方传递的FEXAMID相同的.
            if (taskParam[1].equals(pacsDetailedBean.getFEXAMID())) {//被选中的
                currentPacs = pacsDetailedBean;

                clearSelectedPacs(pacsList);

                pacsDetailedBean.setSelected(1);

                loadPacsDetail(pacsDetailedBean);

                showPacsInfo(pacsDetailedBean);
                //检查报告;


                reportInfo.setReportData(pacsDetailedBean);
            }
        }
    }

    /**
     * Flips the reference lines with the same all-or-nothing guard as the other toggles: flag,
     * controller and icon change only when a controller exists.
     */
    private void toggleReferenceLine() {

        if (imageEngine != null) {
            showReferenceLine = !showReferenceLine;
            imageEngine.setLinesVisible(showReferenceLine);
            updateGuideIcon(showReferenceLine);
        }
    }

    /**
     * Handles a tap on an exam in the type popup. The exam becomes current and selected, the popup
     * closes, its thumbnails load, the header and report update, and the view returns to the
     * report with the image tools hidden. In same-screen mode the choice is sent to the peer.
     */
    private void selectPacsItem(int index, boolean isConsultation) {

        // index comes from the list view, so it indexes the pacsList that backs that list.
        PACSDetailedBean pacsDetailedBean = pacsList.get(index);

        if (pacsDetailedBean != null) {

            errInfoView.setVisibility(View.GONE);
            refreshButton.setVisibility(View.GONE);

            // Action 78 is logged with the exam's text form.
            ActionLogger.logActionDetail(78, pacsDetailedBean.toString());

            currentPacs = pacsDetailedBean;

            clearSelectedPacs(pacsList);

            pacsDetailedBean.setSelected(1);

            pacsDetailAdapter.notifyDataSetChanged();
            dismissPacsTypePopup();
            // loadPacsDetail rebuilds the controller again when thumbnails arrive; the reset below
            // gives a fresh controller for the moment in between.
            loadPacsDetail(pacsDetailedBean);

            showPacsInfo(pacsDetailedBean);

            reportInfo.setReportData(pacsDetailedBean);

            smallPicAdapter.setSelectedIndex(0);

            resetViewState();
            // 同屏同看处理
            if (isConsultation) {
                // The parameters carry patient number and exam id; the action value 104 is one of
                // the two that handleExamSelectTask on the peer accepts.
                String patientSno = ConsultationInfo.getPatientSno();
                String examId = currentPacs.getFEXAMID();
                String[] taskParam = new String[]{patientSno, examId};
                ScreenTask screenTask = new ScreenTask(0, 3, taskParam, 2006, 104);
                dispatchScreenTask(screenTask);
            }
            setToolbarVisibility(false);
        }
    }

    /**
     * Replays a peer's image choice within the current exam. The task is ignored if it names
     * another exam or no exam is current. Action 106 shows the report and action 0 looks up the
     * picture by series and instance; the strip then scrolls to the chosen cell.
     */
    private void handleImageSelectTask(ScreenTask screenTask) {

        String[] taskParam = screenTask.getParams();

        int taskAction = screenTask.getMnAction();

        if (taskParam.length < 2) {
            return;
        }

        if (currentPacs == null) {
            return;
        }

        if (!taskParam[1].equals(currentPacs.getFEXAMID())) {
            return;
        }

        int index = 0;

        switch (taskAction) {
            case 106:
                //报告模式
                index = 0;
                break;

            // findImageIndex returns a list index, so 1 is added to get a strip position. A match
            // at index 2 gives position 3; no match (-1) gives 0, which shows the report.
            case 0://底部列表大图找到对应图片
                if (taskParam.length < 4) {
                    return;
                }
                index = findImageIndex(taskParam[2], taskParam[3]);
                index = index + 1;
                break;

            default:
                return;
        }
        // false stops the replayed choice from being sent back to the peer.
        selectImage(index, false);

        // The scroll offset assumes equal cell widths: position 3 with 120-pixel cells scrolls to
        // 360.
        int size = smallPicAdapter.getItemWidth() * index;
        bottomListView.scrollToOffset(size);

    }

    /**
     * Marks the tapped type and fills pacsList with its exams; the aggregate at index 0 lists
     * every exam. isConsultation is not used here.
     */
    private void selectPacsType(int index, boolean isConsultation) {

        PacsTypeBean pacsTypeBean = pacsTypes.get(index);

        clearSelectedPacs(pacsList);

        // The exams are deselected before the list is cleared, so no exam keeps a stale selected
        // flag in the type's own list.
        pacsList.clear();

        if (pacsTypeBean != null) {

            clearTypeSelection(pacsTypes);

            pacsTypeBean.setSelect(true);

            typeAdapter.notifyDataSetChanged();

            List<PACSDetailedBean> detailedBeanList = pacsTypeBean.getPacsTypeData();

            pacsList.clear();

            if (detailedBeanList != null && pacsTypes.size() > 0) {
                pacsList.addAll(detailedBeanList);
            }
        }

        pacsDetailAdapter.notifyDataSetChanged();
    }

    /**
     * Acts on the confirm button of the capture sheet: saving uploads the file as a photo
     * attachment with a loading dialog, while sending shows the bitmap and posts it to the chat.
     */
    private void onCaptureConfirm() {
        capturePopup.dismiss();
        if (isSaveCapture) { //保存
            final NewHospitalBean currentFocusInfo = HospitalCache.getFocusHospital();
            // Saving needs a focused hospital, since the upload is filed under its org and
            // patient; without one the sheet closes and nothing happens.
            if (currentFocusInfo == null) {
                return;
            }
            DialogUtil.showLoading(getActivity(), "正在保存中...");
            final PhotoModeAttachment attachment = new PhotoModeAttachment();
            attachment.setLocalPath(captureFileName);
            setAttachmentFileName(attachment);
            // The server is told of the upload only after the attachment has been saved.
            uploadPhotoAttachment(attachment);
        } else {  //发送会诊摘要
            sendImageToChat(capturedBitmap, captureFileName);
        }
    }

    /**
     * @param position   下标
     * @param emSendTask 是否发送同屏同看
     */
    private void selectImage(int position, boolean emSendTask) {

        // Shows strip position `position`: 0 is the report and k > 0 is smallPicList[k - 1].
        // Positions above the list size are ignored, so with 5 pictures the valid positions are 0
        // to 5. In same-screen mode the choice is also sent.
        int listSize = smallPicList.size();

        if (position < 0 || position > listSize) {
            return;
        }

        // The report is only shown when there are exams; with an empty pacsList, position 0
        // changes nothing except hiding the tools below.
        if (position == 0) {


            imageParam.InitParam();
            if (pacsList.size() > 0) {

                ActionLogger.logAction(75);

                reportInfo.setReportViewVisibility(true);
                reportInfo.setReportData(currentPacs);

                smallPicAdapter.setSelectedIndex(position);

                resetViewState();

                sendExamScreenTask(emSendTask);

            }
        } else {

            // The thumbnail behind the strip cell is found by stepping back one for the report
            // cell.
            PACSSmallPicBean pacsSmallPicBean = smallPicList.get(position - 1);

            if (pacsSmallPicBean == null) {
                return;
            }
            LogUtils.logMessage("是PDF:" + pacsSmallPicBean.isPdf());

            ActionLogger.logActionDetail(76, pacsSmallPicBean.toString());

            imageParam.InitParam();

            showSingleImage(position);

            sendImageScreenTask(emSendTask, pacsSmallPicBean);
        }

        // The image tools are visible exactly when a picture, not the report, was chosen.
        setToolbarVisibility((position > 0));
    }


    private void dismissDownloadPopup() {

        if (downloadPopup != null && downloadPopup.isShowing()) {
            downloadPopup.dismiss();
        }
    }


    /**
     * 按检查部位过滤pacs数据的方法.
     *
     * @param type
     */
    private void filterPacsByType(String type) {
        // Rebuilds pacsList from pacsByTypeFiltered and selects its first exam. Any value other
        // than -1 first refills pacsByTypeFiltered from pacsByType. After initTypeFilters,
        // pacsByType holds only the types outside the sort order.
        if (pacsByTypeFiltered == null) {
            LogUtils.logWithTag(HoloMedicalPacsFragment.class, "orderExamByType mPacsMapTemp == null ");
            return;
        }

        //传过来的值不是-1时,清空,再赋值.
        if (!"-1".equals(type)) {
            pacsByTypeFiltered.clear();
            pacsList.clear();
            pacsByTypeFiltered.putAll(pacsByType);
        }


        // Blank, ALL and -1 walk topMoreList and append each known type's exams sorted and
        // reversed; ALL skips the last entry of topMoreList. Any other value appends the exams of
        // that one type.
        if (CommonUtil.isBlank(type) || "ALL".equals(type) || "-1".equals(type)) {

            int step = topMoreList.size();

            if ("ALL".equals(type)) {
                step = step - 1;
            }
            for (int j = 0; j < step; j++) {
                PACSTopMoreBean pacsTopMoreBean = topMoreList.get(j);
                if (pacsTopMoreBean != null) {
                    final String order = pacsTopMoreBean.getPacsType();

                    List<PACSDetailedBean> pacsDetailedBeanList = pacsByTypeFiltered.get(order);
                    if (pacsDetailedBeanList != null) {
                        Collections.sort(pacsDetailedBeanList);
                        Collections.reverse(pacsDetailedBeanList);

                        pacsList.addAll(pacsList.size(), pacsDetailedBeanList);
                    }
                }
            }
        } else {
            //按检查部位过滤.
            List<PACSDetailedBean> pacsDetailedBeanList = pacsByTypeFiltered.get(type);

            // For a type with no entry in the map, this adds a null list.
            pacsList.addAll(pacsDetailedBeanList);

            Collections.sort(pacsList);
            Collections.reverse(pacsList);
        }


        // Whatever the branches above put in the list, it is emptied here and filled from every
        // group of pacsByTypeFiltered in map order, so the listed order follows initTypeFilters.
        pacsList.clear();

        for (Map.Entry<String, List<PACSDetailedBean>> entry : pacsByTypeFiltered.entrySet()) {

            List<PACSDetailedBean> value = entry.getValue();

            pacsList.addAll(value);

        }

        // With no exams, nothing is selected and the report and thumbnails keep their previous
        // state.
        if (pacsList.size() > 0) {


            currentPacs = pacsList.get(0);
            currentPacs.setSelected(1);


            // An org name passed in the arguments overrides the name on the first exam.
            if (!CommonUtil.isBlank(orgName)) {
                if (currentPacs != null) {
                    currentPacs.setORGNAME(orgName);
                }
            }

            showPacsInfo(currentPacs);


            // The report area is set up for the first exam, either as a web report or natively,
            // before selectFirstPacs loads its thumbnails.
            if (useWebReport) {
                reportInfo.initWebReport(currentPacs, rootView, getActivity(), pacsMode);
            } else {
                reportInfo.initReport(currentPacs, rootView, getActivity(), pacsMode);
            }
            selectFirstPacs();

        }


    }


    private void dismissMorePopup() {
        if (moreOptionPopup != null && moreOptionPopup.isShowing()) {
            moreOptionPopup.dismiss();
        }
    }


    /**
     * 先把排序要求的类型按顺序放入,其余类型排序后追加到末尾.
     *
     * @param sortEntryArray
     */
    private void initTypeFilters(String... sortEntryArray) {

        // Moves the preferred modalities into pacsByTypeFiltered first, each list sorted then
        // reversed, and appends the remaining types sorted by key. For example, with groups MR, XR
        // and CT and the default order, the result is CT, MR, XR.
        for (String entry : sortEntryArray) {

            if (pacsByType.containsKey(entry)) {

                List<PACSDetailedBean> pacsDetailedBeanList = pacsByType.get(entry);

                Collections.sort(pacsDetailedBeanList);

                Collections.reverse(pacsDetailedBeanList);

                pacsByTypeFiltered.put(entry, pacsDetailedBeanList);
            }

            // Every sort entry is removed from pacsByType, present or not, so the remaining map
            // holds only the leftover types.
            pacsByType.remove(entry);
        }

        // Only the leftover types are sorted by key, and putAll appends them after the preferred
        // ones because the target keeps insertion order.
        CommonUtil.sortPacsMapByKey(pacsByType);


        pacsByTypeFiltered.putAll(pacsByType);

        // -1 keeps the filtered map as built here and selects its first exam.
        filterPacsByType("-1");
    }

    private void dismissPacsTypePopup() {

        if (pacsTypePopup != null && pacsTypePopup.isShowing()) {
            pacsTypePopup.dismiss();
        }
    }


    /**
     * Turns the ordered map into popup entries, skipping blank type names and empty lists. An
     * aggregate entry 全部, holding all kept exams in map order, is put first. For example, groups
     * CT (2) and MR (1) give 全部 (3), CT and MR.
     */
    private List<PacsTypeBean> buildPacsTypes(LinkedHashMap<String, List<PACSDetailedBean>> dataMapTemp) {

        List<PacsTypeBean> data = new ArrayList<>();

        List<PACSDetailedBean> total = new ArrayList<>();

        for (Map.Entry<String, List<PACSDetailedBean>> entry : dataMapTemp.entrySet()) {

            final String pacsType = entry.getKey();

            final List<PACSDetailedBean> pacsTypeData = entry.getValue();

            if (CommonUtil.isBlank(pacsType) || pacsTypeData == null || pacsTypeData.size() < 1) {
                continue;
            }


            PacsTypeBean typeBean = new PacsTypeBean();
            typeBean.setPacsType(pacsType);
            typeBean.setPacsTypeData(pacsTypeData);

            data.add(typeBean);

            total.addAll(pacsTypeData);
        }


        // The aggregate entry is added even when every group was skipped, so the result is never
        // empty.
        PacsTypeBean typeBean = new PacsTypeBean();
        typeBean.setPacsType("全部");
        typeBean.setPacsTypeData(total);
        data.add(0, typeBean);


        return data;
    }

    private void dismissUploadPopup() {
        if (uploadPopup != null && uploadPopup.isShowing()) {
            uploadPopup.dismiss();
        }
    }

    /**
     * Routes a peer task by its level: 3 selects an exam, 4 selects an image or the report, 5 and
     * 6 switch marking. Other levels are dropped.
     */
    private void handleScreenTask(ScreenTask screenTask) {

        int taskLevel = screenTask.getTaskLevel();

        switch (taskLevel) {

            case 3:
                handleExamSelectTask(screenTask);
                break;

            case 4:
                handleImageSelectTask(screenTask);
                break;

            case 5:
            case 6:

                handleScrawlTask(screenTask);

                break;

            default:
                return;
        }
    }


    /**
     * Returns the index of the first thumbnail whose series name matches and whose instance number
     * equals the parsed instanceNo, or -1 when none does.
     */
    public int findImageIndex(String seriName, String instanceNo) {
        // Locking on smallPicList keeps a concurrent caller that also locks on it from changing
        // the list during the scan.
        synchronized (smallPicList) {

            int listSize = smallPicList.size();

            for (int i = 0; i < listSize; i++) {

                if (seriName.equals(smallPicList.get(i).getSGUIDName())) {

                    // The instance number arrives as text in the task parameters and is parsed
                    // with rounding before the comparison.
                    if (CommonUtil.parseRoundedInt(instanceNo) == smallPicList.get(i).getInstanceNo()) {
                        return i;
                    }
                }
            }
            return -1;
        }
    }

    /**
     * Entry point for tasks from the host activity. It is only called while the fragment is
     * resumed, because onResume adds and onPause removes it from the listener list.
     */
    @Override
    public void onScreenTask(ScreenTask screenTask) {

        if (screenTask == null) {
            LogUtils.logMessage("task == null");
            return;
        }

        LogUtils.logMessage("Pacs页面接收到同屏任务：" + screenTask.toString());

        // Only tasks for activity id 2006, the id every task built here uses, concern this
        // fragment.
        if (2006 != screenTask.getTaskActivityID()) {
            return;
        }

        // A task for another patient is ignored, so a peer on a different patient cannot move this
        // view.
        if (!(ConsultationInfo.getPatientSno().equals(screenTask.getPatientSno()))) {
            LogUtils.logMessage("同屏任务不是当前会诊病人");
            return;
        }
        handleScreenTask(screenTask);
    }


    /**
     * Only sends when the same-screen count is 2; otherwise every outgoing task is dropped here.
     */
    @Override
    public void dispatchScreenTask(ScreenTask screenTask) {

        if (2 == instanceCount) {

            // Before a level-5 task goes out, local marking is switched off through clickHandler,
            // so both sides leave marking mode together.
            if (screenTask.getTaskLevel() == 5) {
                if (scrawlMode) {
                    //如果当前是打开标记模式,则关闭
                    clickHandler.sendEmptyMessage(1);
                }
            }
            super.dispatchScreenTask(screenTask);
        }
    }

    /**
     * Data loading starts here rather than in onCreateView because initPacsData needs the bound
     * views and the host activity.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        LogUtils.logWithTag(HoloMedicalPacsFragment.class, "HoloMedicalPacsFragment    onActivityCreated");
        super.onActivityCreated(savedInstanceState);
        initHandlerThreads();
    }

    /**
     * Dispatches every view registered with this fragment by its id; ids from both capture-sheet
     * buttons and the AI buttons arrive here as well.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_pacs_back://pacs页面的关闭按钮
                //关闭PACS影像界面.
                getHostActivity().finish();
                break;

            case R.id.iv_show_line://显示或关闭参考线按钮

                toggleReferenceLine();
                break;

            case R.id.iv_show_dicom_info:

                toggleDicomInfo();
                break;
            case R.id.iv_more:
                //参考线,影像信息,下载源图
                showMorePopup();
                break;
            case R.id.iv_learn:

                requestDicomGuide();

                break;

            case R.id.iv_comm_capture_screen:

                captureScreen(true);
                break;

            case R.id.iv_capture_screen://同屏同看的截屏按钮

                captureScreen(false);
                break;

            case R.id.iv_scrawl_image_c://标注按钮

                toggleScrawlMode();
                break;

            case R.id.iv_download_image_c://下载按钮

                showDownloadPopup();

                break;

            // Java picks cases by value, so this default, though placed among the cases, only runs
            // for ids no case names.
            default:
                break;

            case R.id.ll_pacs_top_type://切换影像分类


                showPacsTypePopup();
                break;

            case R.id.tv_preset_window1://预设的窗位窗宽

                showPresetWindowMenu(presetWindow1View);
                break;

            case R.id.tv_preset_window2:

                showPresetWindowMenu(presetWindow2View);
                break;

            case R.id.tv_cancel_capture_screen:

                dismissCapturePopup();
                break;

            case R.id.tv_confirm_capture_screen:

                onCaptureConfirm();
                break;

            // Both AI buttons lead to the same confirmation.
            case R.id.iv_ai_mode:
            case R.id.iv_bottom_ai_mode://ai分析

                startAiAnalysis();
                break;

        }
    }

    /**
     * Reads the launch arguments into the same-screen count, mode and org name before initViews,
     * which depends on them. The display ratio comes from the consultation in same-screen mode and
     * from the user session otherwise.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtils.logWithTag(HoloMedicalPacsFragment.class, "HoloMedicalPacsFragment    onCreateView");
        // AI starts off for every new view; only startAiAnalysis turns it on.
        aiEnabled = false;
        DisplayMetrics dm = new DisplayMetrics();
        getHostActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);// 获取屏幕密度
        rootView = inflater.inflate(R.layout.fragment_consultation_pacs_new, container, false);
        mainActivity = (ConsultationMedicalMainActivity) getActivity();

        Bundle bundle = getArguments();
        if (bundle != null) {
            instanceCount = bundle.getInt("SAMESCREENMODE", 0);
            int enterPAC = bundle.getInt("CLOUD_IMAGE", 0);

            // CLOUD_IMAGE values other than 3 and 4 leave the mode at its current value.
            if (3 == enterPAC) {
                pacsMode = 3;
            } else if (4 == enterPAC) {
                pacsMode = 4;
            }
            orgName = bundle.getString("orgName");
        }
        // Any same-screen count above zero forces mode 1, overriding a CLOUD_IMAGE mode.
        if (instanceCount > 0) {

            displayRatio = ConsultationInfo.getDisplayRatio();

            if (ConsultationInfo.getOrgCode().equals("126101004372027054")) {
                useWebReport = true;
            }
            pacsMode = 1;
        } else {
            displayRatio = UserSession.getDisplayRatio();
        }
        //显示界面
        initViews(rootView);
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Read by showUploadSuccessDialog, which can be reached from an upload callback after
        // destruction.
        destroyed = true;
        super.onDestroy();
    }

    /**
     * Releases the controller and stops both background loopers while the view goes away.
     */
    @Override
    public void onDestroyView() {

        // The controller and the background threads are released together with the view.
        if (imageEngine != null) {
            imageEngine.release();
        }
        if (backgroundHandler != null) {
            backgroundHandler.getLooper().quit();
        }
        if (firstLoadHandler != null) {
            firstLoadHandler.getLooper().quit();
        }
        super.onDestroyView();
    }

    /**
     * Only logs the change; nothing is paused or reloaded when the fragment is hidden.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {

        super.onHiddenChanged(hidden);

        String message = "显示";

        if (hidden) {
            message = "隐藏";
        }

        LogUtils.logMessage(message);
    }

    /**
     * Selects the first exam of pacsList and shows its report with the image tools hidden, then
     * starts loading its thumbnails. pacsList must not be empty; filterPacsByType only calls this
     * when it is not.
     */
    private void selectFirstPacs() {
        commCaptureView.setVisibility(View.GONE);
        presetWindow1View.setVisibility(View.GONE);
        downScrawlLayout.setVisibility(View.GONE);

        clearSelectedPacs(pacsList);

        currentPacs = pacsList.get(0);
        currentPacs.setSelected(1);

        reportInfo.setReportViewVisibility(true);
        reportInfo.setReportData(currentPacs);

        // The strip is emptied before the load so the previous exam's thumbnails are not shown
        // under the new report.
        smallPicList.clear();
        smallPicAdapter.setData(smallPicList);
        smallPicAdapter.setSelectedIndex(0);

        moreView.setVisibility(View.GONE);

        loadPacsDetail(currentPacs);
    }

    /**
     * Routes item taps by source list. The thumbnail strip selects an image, the type row selects
     * a type and the exam list selects an exam. Peer sync is only requested when the same-screen
     * count is 2.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        boolean emSendTask = false;

        if (2 == instanceCount) {//同屏同看才生效.
            emSendTask = true;
        } else {
            emSendTask = false;
        }

        // typeListView and pacsTypeListView are only set once the type popup has been opened;
        // before that, taps can only come from the strip.
        if (parent.equals(bottomListView)) {
            selectImage(position, emSendTask);
        } else if (parent.equals(typeListView)) {
            selectPacsType(position, emSendTask);
        } else if (parent.equals(pacsTypeListView)) {
            selectPacsItem(position, emSendTask);
        }
    }

    /**
     * Removing the listener here means peer tasks arriving while paused are not replayed later.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mainActivity != null) {
            mainActivity.screenTaskListeners.remove(this);
        } else {
            LogUtils.logWithTag(HoloMedicalPacsFragment.class, "HoloMedicalPacsFragment onPause() consultationMedicalMainActivity is null");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mainActivity != null) {
            mainActivity.screenTaskListeners.add(this);
        } else {
            LogUtils.logWithTag(HoloMedicalPacsFragment.class, "HoloMedicalPacsFragment onResume()  consultationMedicalMainActivity is null");
        }
    }

    /**
     * Forwards the controller's messages to it on the Looper of the thread that created this
     * handler, which is the thread that built the fragment. The controller is held weakly, so
     * messages after it is collected are dropped.
     */
    public class EngineMessageHandler extends Handler {
        /**
         * Null until setEngine is called; until then every message is logged and dropped.
         */
        WeakReference<PacsDicomController> sReference = null;
        /**
         * Index 0 is the availability of the source download (532) and index 1 that of the HD
         * image (533).
         */
        private final boolean[] downloadable = new boolean[2];

        /**
         * Replaces the engine reference; earlier engines are no longer reached.
         */
        public void setEngine(final PacsDicomController engine) {
            sReference = new WeakReference<>(engine);
        }

        @Override
        public void handleMessage(Message msg) {
            if (sReference == null) {
                LogUtils.logWithTag(HoloMedicalPacsFragment.class, "handleMessage ---- sReference == null");
                return;
            }
            final PacsDicomController engine = sReference.get();
            if (engine == null) {
                LogUtils.logWithTag(HoloMedicalPacsFragment.class, "handleMessage ---- engine == null");
                return;
            }
            switch (msg.what) {
                case 534:
                    // arg1 == 1 marks success, and obj carries a string passed to the controller.
                    engine.onSourceDownloaded(msg.arg1 == 1, (String) msg.obj);
                    break;
                // Applies pending updates and clears the loading flag before hiding the progress.
                case 522: {
                    engine.applyUpdateTask();
                    engine.loading = false;
                    engine.hideProgress();
                }
                break;
                case 523:
                    engine.checkLoading();
                    break;
                case 524: {
                    engine.hideProgress();
                }
                break;
                case 525: {
                    // A negative count on either side clears the text; otherwise arg2 of arg1 is
                    // shown, for example arg2 3 and arg1 10 give "preparing: 3 / 10".
                    if (msg.arg2 < 0 || msg.arg1 < 0) {
                        engine.aroundInfo.setProgressDicomLoad("");
                    } else {
                        final String preparing = "preparing: " + msg.arg2 + " / " + msg.arg1;
                        engine.aroundInfo.setProgressDicomLoad(preparing);
                    }
                }
                break;
                case 526:
                    // A message without an info object leaves the overlay as it was.
                    final DicomViewAroundParam dicomViewAroundInfo = (DicomViewAroundParam) msg.obj;
                    if (dicomViewAroundInfo != null) {
                        engine.aroundInfo.setDicomViewAroundInfo(dicomViewAroundInfo);
                    }
                    break;
                case 527:
                    // arg1 == 0 is passed as the first flag, with zeros for both counts.
                    engine.updateProgress(msg.arg1 == 0, true, 0, 0);
                    break;
                case 528:
                    // A zero arg1 hides the speed; otherwise the average speed is lowered in steps
                    // and rounded to two decimals.
                    if (msg.arg1 != 0) {
                        //当有速度的时候才显示
                        float aver = engine.gearbox.GetAverSpeed();

                        // Above 500 subtract 300, above 300 subtract 200, above 100 subtract 100.
                        // For example, 620 becomes 320 and shows 320.0k/s, while 123.456 becomes
                        // 23.456 and shows 23.46k/s.
                        if (aver > 500) {
                            aver = aver - 300;
                        } else if (aver > 300) {
                            aver = aver - 200;
                        } else if (aver > 100) {
                            aver = aver - 100;
                        }

                        // floor(x * 100 + 0.5) / 100 rounds half up to two decimals before k/s is
                        // appended.
                        String speed = Math.floor(aver * 100.0f + 0.5) / 100.0 + "k/s";

                        engine.aroundInfo.setNetSpeedVisibility(true);
                        engine.aroundInfo.setNetSpeed(speed);
                    } else {
                        engine.aroundInfo.setNetSpeedVisibility(false);
                    }
                    break;
                case 529:
                    engine.setLoadingVisible(false);
                    break;


                // arg1 is passed to the controller, which decides on the reload button.
                case 530:
                    //是否显示重新加载按钮
                    engine.showLoadError(msg.arg1);
                    break;
                case 531:
                    // Both counts from arg1 and arg2 go to the controller with the first flag set
                    // and the second cleared.
                    engine.updateProgress(true, false, msg.arg1, msg.arg2);
                    break;
                // 532: the source DICOM can be downloaded; 533: the HD image can.
                case 532:
                case 533:
                    // The message id minus 532 picks the slot, and the download button shows while
                    // either slot is true; in modes other than 1 the button is null and only the
                    // slots change.
                    downloadable[msg.what - 532] = msg.arg1 == 1;
                    if (downloadImageView != null) {
                        downloadImageView.setVisibility(downloadable[0] || downloadable[1] ? View.VISIBLE : View.GONE);
                    }
                    break;

                default:
                    break;
            }
        }

        /**
         * The constructor is private, so only the fragment's own field creates it.
         */
        private EngineMessageHandler() {
        }
    }
}
