/*
 * Shows a consultation's PDF documents grouped by group name, with a horizontal group bar over a
 * list of the selected group's PDFs, and opens a tapped PDF in PdfActivity. onCreateView builds
 * the views once and starts PdfListLoaderThread, which asks PdfDownloader for the list and hands a
 * non-empty result to setPdfList on the UI thread. setPdfList fills pdfsByGroup and groupNames and
 * shows the first group; tapping a group swaps the shown PDFs. Tapping a PDF opens the cached file
 * under AppPaths.pdfDir or downloads it first, while a Handler polls a native progress value into
 * the progress dialog. getProcName picks the stored procedure and the viewer title from the host
 * activity.
 */
package com.elviro.annetconsultation.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.elviro.annetconsultation.activity.ConsultationMedicalMainActivity;
import com.elviro.annetconsultation.activity.pdf.PdfActivity;
import com.elviro.annetconsultation.adapter.EmrPdfGroupAdapter;
import com.elviro.annetconsultation.adapter.PdfListAdapter;
import com.elviro.annetconsultation.bean.Consultation;
import com.elviro.annetconsultation.bean.Interface.ResponseCallBack;
import com.elviro.annetconsultation.bean.RecordPDFBean;
import com.elviro.annetconsultation.bean.ScreenTask;
import com.elviro.annetconsultation.jni.DcmtkJni;
import com.elviro.annetconsultation.request.PdfDownloader;
import com.elviro.annetconsultation.request.UserSession;
import com.elviro.annetconsultation.util.DialogUtil;
import com.elviro.annetconsultation.util.UiUtils;
import com.elviro.annetconsultation.util2.AppPaths;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.annetconsultation.util2.ListLoadingHelper;
import com.elviro.annetconsultation.util2.LogUtils;
import com.elviro.annetconsultation.util2.ToastUtils;
import com.elviro.annetconsultation.view.HorizontalListView;
import com.elviro.hospital.szykyy.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HoloMedicalEmrListPdfFragment extends ConsultationMedicalBaseFragment implements View.OnClickListener, ConsultationMedicalMainActivity.ScreenTaskListener, AdapterView.OnItemClickListener {


    private View rootView;
    private HorizontalListView groupListView;
    private EmrPdfGroupAdapter groupAdapter;
    private ListView pdfListView;
    private PdfListAdapter pdfAdapter;
    private TextView noDataView;
    private ConsultationMedicalMainActivity mainActivity;
    /**
     * Set true on the UI thread after a non-empty list is applied and false on failure;
     * onHiddenChanged reloads only while it is false, so an empty or null result also leads to a
     * reload the next time the fragment is shown.
     */
    public boolean isLoaded = false;//防止多次加载
    private int consultationMode = 0;
    /**
     * Replaced by getProcName() at the start of every load.
     */
    private String procName = "PROC_GET_PDF_EMR";//默认调用【PROC_GET_PDF_EMR】存储过程
    /**
     * Set as a side effect of getProcName and passed to PdfActivity; a proc name matching no
     * switch case leaves its previous value, null at first.
     */
    private String showTitle;
    /**
     * Backing list of pdfAdapter, refilled in place with one group's PDFs; positions in the PDF
     * list index into it.
     */
    private final List<RecordPDFBean> pdfBeans = new ArrayList<>();
    /**
     * Backing list of groupAdapter in first-seen order; position i in the group bar maps to
     * pdfsByGroup.get(groupNames.get(i)).
     */
    private final List<String> groupNames = new ArrayList<>();
    Map<String, List<RecordPDFBean>> pdfsByGroup = new HashMap<>();
    private int retryCount = 0; // 初始化重试次数
    /**
     * Bound to the looper of the thread that constructs the fragment; pollDownloadProgress runs on
     * it every 200 ms while a download shows progress.
     */
    private final Handler progressPollHandler = new Handler();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Builds the layout and loads only on the first call; later calls reuse rootView. Without
        // arguments nothing is loaded here and consultationMode stays 0.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_consultation_emr_pdf_list, container, false);
            initViews(rootView);
            mainActivity = (ConsultationMedicalMainActivity) getHostActivity();
            Bundle arguments = getArguments();
            if (arguments != null) {
                instanceCount = arguments.getInt("SAMESCREENMODE", 0);
                Consultation consultation = (Consultation) arguments.getSerializable("consultation");//获取记住的会诊信息
                consultationMode = instanceCount > 0 ? 1 : 0;

                startPdfLoad(rootView);
                // A comeFrom of "home" replaces the empty-view text; any other value keeps the
                // layout's text.
                String comeFrom = arguments.getString("comeFrom");
                if (!CommonUtil.isEmpty(comeFrom)) {
                    if ("home".equals(comeFrom)) {
                        UiUtils.setTextSafe(noDataView, getString(R.string.consultation_main_medical_no_data));
                    }
                }
            }
        }
        return rootView;
    }

    /**
     * Refreshes procName and showTitle from the host activity, shows the waiting dialog and starts
     * a new loader thread; the thread's callbacks dismiss the dialog.
     */
    private void startPdfLoad(View rootView) {
        procName = getProcName();//获取对应方法名
        DialogUtil.showWaitingDialog(getHostActivity());//显示加载框
        PdfListLoaderThread pllt = new PdfListLoaderThread(this, consultationMode, procName);
        pllt.start();
    }

    /**
     * noDataView is the list's empty view, so it appears whenever pdfBeans is empty; the adapters
     * are created once and reused if this runs again.
     */
    private void initViews(View rootView) {
        pdfListView = (ListView) rootView.findViewById(R.id.lv_emr_pdf_list);
        noDataView = (TextView) rootView.findViewById(R.id.tv_advice_all_long_no_data);
        pdfListView.setEmptyView(noDataView);
        pdfListView.setOnItemClickListener(this);
        if (pdfAdapter == null) {
            pdfAdapter = new PdfListAdapter(getContext(), pdfBeans, R.layout.item_emr_pdf);
        }
        pdfListView.setAdapter(pdfAdapter);
        groupListView = (HorizontalListView) rootView.findViewById(R.id.hlv_emr_pdf_group);
        groupListView.setOnItemClickListener(this);
        if (groupAdapter == null) {
            groupAdapter = new EmrPdfGroupAdapter(getContext(), groupNames, R.layout.item_emr_pdf_group);
        }
        groupListView.setAdapter(groupAdapter);
    }

    /**
     * Holds the fragment only through a WeakReference, so a pending load does not keep a destroyed
     * fragment reachable; mode and proc name are copied when the thread is built.
     */
    static class PdfListLoaderThread extends Thread {

        private final WeakReference<HoloMedicalEmrListPdfFragment> fragmentRef;
        private final int consultationMode;
        private final String procName;

        public PdfListLoaderThread(HoloMedicalEmrListPdfFragment fragment, int consultationMode, String procName) {
            fragmentRef = new WeakReference<>(fragment);
            this.consultationMode = consultationMode;
            this.procName = procName;
        }

        @Override
        public void run() {
            super.run();
            PdfDownloader pdf = new PdfDownloader();
            pdf.loadPdfList(consultationMode, procName, new ResponseCallBack() {
                @Override
                public void successCallBack(Object object) {
                    // Dismissing first means every success path closes the dialog, including null,
                    // non-list and empty results, which leave the views and isLoaded unchanged.
                    DialogUtil.dismissAll();
                    if (object == null) {
                        return;
                    }
                    if (object instanceof List) {
                        List<RecordPDFBean> pdfList = (List<RecordPDFBean>) object;
                        if (pdfList.size() < 1) {
                            return;
                        }

                        // The fragment or its activity may be gone when the list arrives; either
                        // case drops the result, and the UI update runs through runOnUiThread.
                        HoloMedicalEmrListPdfFragment fragment = fragmentRef.get();
                        if (fragment == null) return;
                        Activity activity = fragment.getActivity();
                        if (activity == null) return;
                        activity.runOnUiThread(() -> {
                            fragment.setPdfList(pdfList);
                            fragment.isLoaded = true;
                        });
                    }
                }

                @Override
                public void failCallBack(String errorMsg) {
                    // 关闭进度框
                    DialogUtil.dismissAll();
                    LogUtils.logMessage(errorMsg);
                    HoloMedicalEmrListPdfFragment fragment = fragmentRef.get();
                    if (fragment == null) return;
                    // Keeps isLoaded false so the next time the fragment is shown the load is
                    // tried again.
                    fragment.isLoaded = false;
                }
            });

        }
    }

    /**
     * Reads the static DcmtkJni.nLoadAnesFileProgress into the progress dialog and reschedules
     * itself only while progress is under 100 and setProgressValue reports the dialog active, e.g.
     * 40 with the dialog open polls again in 200 ms, while 100 or a dismissed dialog ends the
     * loop.
     */
    private void pollDownloadProgress() {
        // 获取当前进度
        int progress = DcmtkJni.nLoadAnesFileProgress;
        Log.d("---===---", "updateProgress: " + progress);

        // 更新进度对话框
        boolean dialogActive = DialogUtil.setProgressValue(progress);

        // 如果进度未完成且对话框仍在运行，则继续轮询
        if (progress < 100 && dialogActive) {
            scheduleProgressPoll();
        }
    }

    private void scheduleProgressPoll() {
        // 在 200ms 后再次轮询进度
        progressPollHandler.postDelayed(this::pollDownloadProgress, 200);
    }

    /**
     * Rebuilds the grouping from a fresh list: entries with an empty group name are dropped, names
     * keep first-seen order, and the first group's PDFs are shown. E.g. names A, B, A and empty
     * give groupNames [A, B], A holding two PDFs, and A shown; a null or empty list changes
     * nothing.
     */
    public void setPdfList(List<RecordPDFBean> pdfList) {
        if (pdfList != null && pdfList.size() >= 1) {
            pdfsByGroup.clear();
            List<String> groupList = new ArrayList<>();
            for (RecordPDFBean pdf : pdfList) {
                String groupName = pdf.getGroupName();
                if (CommonUtil.isEmpty(groupName)) {
                    continue;
                }
                if (pdfsByGroup.containsKey(groupName)) {//分组已建此处无需再建
                    pdfsByGroup.get(groupName).add(pdf);
                } else {//对应分组未建
                    groupList.add(groupName);
                    ArrayList<RecordPDFBean> pdfBeans = new ArrayList<>();
                    pdfBeans.add(pdf);
                    pdfsByGroup.put(groupName, pdfBeans);
                }
            }
            // If no entry has a group name, groupNames ends empty while pdfBeans keeps its earlier
            // contents, because the refill below is skipped.
            groupNames.clear();
            if (groupList.size() > 0) {
                groupNames.addAll(groupList);
            }
            groupAdapter.notifyDataSetChanged();
            if (groupList.size() > 0) {
                String groupName = groupList.get(0);
                List<RecordPDFBean> pdfList2 = pdfsByGroup.get(groupName);
                pdfBeans.clear();
                if (pdfList2 != null && pdfList2.size() > 0) {
                    pdfBeans.addAll(pdfList2);
                }
                pdfAdapter.notifyDataSetChanged();
            }

        }
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        LogUtils.logMessage(hidden ? "隐藏" : "显示");
        if (rootView == null) {
            return;
        }
        if (!hidden) {
            if (!isLoaded) {
                startPdfLoad(rootView);
            }
        }
    }

    @Override
    public void onScreenTask(ScreenTask task) {
        LogUtils.logMessage("HoloMedicalEmrFragment :" + task.toString());

    }

    /**
     * Tells the two lists apart by comparing the parent with the stored list views.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent.equals(pdfListView)) {
            downloadAndOpenPdf(position);
        } else {
            if (parent.equals(groupListView)) {
                showGroup(position);
            }
        }
    }

    /**
     * position indexes groupNames, whose order matches the group bar; the group's PDFs are copied
     * into pdfBeans, so later clears of pdfBeans leave pdfsByGroup intact.
     */
    private void showGroup(int position) {
        String gName = groupNames.get(position);
        List<RecordPDFBean> pdfs = pdfsByGroup.get(gName);
        pdfBeans.clear();
        if (pdfs.size() > 0) {
            pdfBeans.addAll(pdfs);
        }
        pdfAdapter.notifyDataSetChanged();

    }

    /**
     * Each PDF is cached as the record id plus .pdf under AppPaths.pdfDir, and an existing file
     * opens at once without downloading. Otherwise a progress dialog is shown, the download
     * started, and progress polling scheduled; success opens the same path.
     */
    private void downloadAndOpenPdf(int position) {
        RecordPDFBean bean = pdfBeans.get(position);
        String path = AppPaths.pdfDir + "/" + bean.getRecordId() + ".pdf";
        //（1）本地已经存在PDF文件
        File pdfFile = new File(path);
        if (pdfFile.exists()) {
            LogUtils.debug("pdf存在，不用重新下载。");
            openPdfActivity(path);
            return;
        }
        //（2）本地不存在PDF文件--下载Pdf文件
        LogUtils.debug("pdf不存在，下载中...");
        DialogUtil.showProgressDialog(getHostActivity());
        PdfDownloader pdfDownloader = new PdfDownloader();

        // getProcName() is read again here, so the download uses the host activity's current proc
        // name and showTitle is refreshed for the viewer.
        pdfDownloader.downloadPdf(bean, consultationMode, getProcName(), new ResponseCallBack() {
            @Override
            public void successCallBack(Object object) {
                retryCount = 0; // 重置重试次数
                DialogUtil.dismissAll();
                openPdfActivity(path);
            }

            @Override
            public void failCallBack(String errorMsg) {
                // An error containing "errorCode：8" restarts the whole download. retryCount is a
                // fragment field, so there are at most 5 retries, or 6 attempts in all. It is
                // reset on success or when retrying ends.
                LogUtils.logMessage("下载电子病历PDF失败errInfo" + errorMsg);
                // 判断是否需要重试
                if (errorMsg.contains("errorCode：8") && retryCount < 5) {
                    // 增加重试次数
                    retryCount++;
                    // 递归调用下载方法，重试次数加一
                    downloadAndOpenPdf(position);
                } else {
                    // 达到最大重试次数，或者错误信息不包含 errorCode：8，则不再重试
                    retryCount = 0; // 重置重试次数
                    DialogUtil.dismissAll();
                    LogUtils.logMessage("下载电子病历PDF失败");
                    ToastUtils.show("下载PDF失败:" + errorMsg);
                }
            }
        });

        // Each attempt, retries included, schedules its own first poll right after the download
        // call.
        scheduleProgressPoll();
    }

    /**
     * Passes the file path and showTitle, as left by the last getProcName call, to PdfActivity.
     */
    private void openPdfActivity(String path) {
        LogUtils.logMessage("下载电子病历PDF成功");
        Intent intent = new Intent(getHostActivity(), PdfActivity.class);
        intent.putExtra("filePath", path);
        intent.putExtra("show_title", showTitle);//传入对应显示的标题
        startActivity(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mainActivity != null) {
            mainActivity.screenTaskListeners.remove(this);
        } else {
            LogUtils.logMessage("HoloMedicalEmrFragment onPause() mainActivity is null");
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration mirrors onPause, so this fragment receives screen tasks only while resumed.
        if (mainActivity != null) {
            mainActivity.screenTaskListeners.add(this);
        } else {
            LogUtils.logMessage("HoloMedicalEmrFragment onResume()  mainActivity is null");
        }
        // A new ListLoadingHelper is attached to the PDF list on every resume, with the current
        // user label and the two 1000 arguments.
        ListLoadingHelper helper = new ListLoadingHelper();
        helper.attach(getHostActivity(), pdfListView, UserSession.getUserLabel(), 1000, 1000);
    }

    /**
     * Returns the host activity's proc name when it is a ConsultationMedicalMainActivity,
     * otherwise PROC_GET_PDF_EMR, and sets showTitle to match. Each of the three known names maps
     * to its own title; any other name is returned with showTitle unchanged. With no activity
     * attached the PROC_GET_PDF_EMR defaults apply.
     */
    public String getProcName() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            showTitle = "电子病历";
            return "PROC_GET_PDF_EMR";
        } else {
            if (activity instanceof ConsultationMedicalMainActivity) {
                String name = ((ConsultationMedicalMainActivity) activity).getPdfProcName();
                switch (name) {
                    case "PROC_GET_PDF_EMR":
                        showTitle = "电子病历";
                        break;
                    case "PROC_GET_PDF_ZYORDERS":
                        showTitle = "医嘱";
                        break;
                    case "PROC_GET_PDF_LABDETAIL":
                        showTitle = "检验";
                        break;
                }
                return name;
            } else {
                showTitle = "电子病历";
                return "PROC_GET_PDF_EMR";
            }
        }
    }


}
