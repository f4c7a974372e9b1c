/*
 * Shows laboratory results for one test, with one report time per page of a ViewPager and each
 * page a list of result items. onActivityCreated binds the header and pager views first.
 * initArguments then reads the groups, mode and target report time from the arguments, and either
 * shows them directly or, when the scale value is at least 2.1, first runs loadLisData in the
 * background to merge abnormal-result data and optionally drop normal items. Arrow buttons and
 * swipes both move currentIndex and currentTimeBean, which updateIndexLabels turns into the page
 * counter and report time. Tapping an item opens its line chart, except when only abnormal items
 * are shown.
 */
package com.elviro.annetconsultation.fragment;

import android.annotation.SuppressLint;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elviro.annetconsultation.activity.ExamineLineChartActivity;
import com.elviro.annetconsultation.adapter.LisDetailAdapter;
import com.elviro.annetconsultation.bean.CDSRequestResult;
import com.elviro.annetconsultation.bean.Consultation;
import com.elviro.annetconsultation.bean.LisDataBean;
import com.elviro.annetconsultation.bean.LisTimeBean;
import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.bean.PatientBean;
import com.elviro.annetconsultation.request.CdsRequestManager;
import com.elviro.annetconsultation.request.ConsultationInfo;
import com.elviro.annetconsultation.request.HospitalCache;
import com.elviro.annetconsultation.request.UserSession;
import com.elviro.annetconsultation.util.DialogUtil;
import com.elviro.annetconsultation.util.UiUtils;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.annetconsultation.util2.JsonParser;
import com.elviro.annetconsultation.util2.LogUtils;
import com.elviro.annetconsultation.util2.ToastUtils;
import com.elviro.hospital.szykyy.R;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description:检验指标数据
 */
public class LisExamineDetailFragment extends ConsultationMedicalBaseFragment implements View.OnClickListener {

    /**
     * Header views cached by bindHeadViews; the name, bed and age views are filled per
     * consultation mode at the end of initArguments.
     */
    protected View baseHeadLayout;
    protected View titleOptionLayout;
    protected ImageView backButton;
    protected LinearLayout titleLayout;
    protected TextView emrTitleView;
    protected View emrSummaryLayout;
    protected TextView patientNameView;
    protected TextView patientBedView;
    protected TextView patientAgeView;
    protected ImageView rightIcon;

    private View rootView;
    private ViewPager mViewPager;
    private ListView mListView;
    private LisDetailAdapter listAdapter;
    private ExamineDetailPagerAdapter pagerAdapter;
    private TextView tvExamineType;
    private TextView tvExamineTimes;
    private TextView tvExamineTime;
    private TextView tvCurrentIndex;
    private TextView tvExamineDataCount;
    private ImageView ivLeft;
    private ImageView ivRight;
    /**
     * 是否只显示异常项目
     */
    private boolean showExceptionOnly = false;
    /**
     * Report-time groups from the "lisTimeBeans" argument. The pager adapter reads its size and
     * entries directly, and loadLisData refills this same list object in place when filtering.
     */
    private List<LisTimeBean> lisTimeBeans;
    private Context mContext;
    /**
     * Group of the page being shown; kept in step with currentIndex by the page change listener
     * and read by updateIndexLabels.
     */
    private LisTimeBean currentTimeBean;
    /**
     * 总页数
     */
    private int totalCount;
    /**
     * Test name sent with the abnormal-data request; strLabTime is the report time whose page is
     * opened first after that request.
     */
    private String strLabName;
    private String strLabTime;
    /**
     * Taken from UserSession in mode 0 and from ConsultationInfo otherwise; at 2.1 or more the
     * abnormal data is fetched before anything is shown.
     */
    private double screenScale = 1.0d;
    /**
     * Zero-based index of the page shown; the labels display it one-based.
     */
    private int currentIndex = 0;
    /**
     * Mode 0 reads patient and scale data from UserSession and HospitalCache, mode 1 from
     * ConsultationInfo; the value is also passed to the request and the chart screen.
     */
    private int consultationMode = 0;
    /**
     * Passed unchanged to the line chart screen; defaults to 1 when the argument is absent.
     */
    private int businessType;

    /**
     * 过滤非异常项目
     *
     * @param lisTimeBeans 带过滤列表
     * @return 过滤后列表
     */
    private List<LisTimeBean> filterExceptionItems(List<LisTimeBean> lisTimeBeans) {
        //在每个大项目中过滤出异常的单个项目
        for (LisTimeBean bean : lisTimeBeans) {
            // Items with a blank abnormal flag are dropped and each group's item list is replaced,
            // so the caller's beans change even when the method falls back below.
            List<LisDataBean> tempBeans = new ArrayList<>();
            for (LisDataBean lisDataBean : bean.getBeans()) {
                if (CommonUtil.isBlank(lisDataBean.getIsException())) {
                    continue;
                }
                tempBeans.add(lisDataBean);
            }
            bean.setBeans(tempBeans);
        }
        //过滤整个大项目为空的项目
        List<LisTimeBean> timeBeans = new ArrayList<>();
        // Second pass keeps only the groups that still have items. Example: groups with 2, 0 and 1
        // abnormal items leave two groups.
        for (LisTimeBean bean : lisTimeBeans) {
            if (bean.getBeans().size() < 1) {
                continue;
            }
            timeBeans.add(bean);
        }
        // If no group has an abnormal item, the original groups are returned, each now with an
        // empty item list, so the pager still gets pages.
        if (timeBeans.size() < 1) {
            return lisTimeBeans;
        }
        // The same list object is refilled rather than replaced, so every holder of the reference
        // sees the filtered groups.
        lisTimeBeans.clear();
        lisTimeBeans.addAll(timeBeans);

        return lisTimeBeans;
    }

    /**
     * Runs the abnormal-data request off the main thread behind a waiting dialog, then merges the
     * result into lisTimeBeans, picks the starting page and shows the pager. If the result is
     * missing or empty, the dialog closes and nothing is shown.
     */
    @SuppressLint("StaticFieldLeak")
    private void loadLisData() {
        //异步线程获取该项目同比异常项目
        new AsyncTask<Object, Object, Object>() {

            @Override
            protected void onPreExecute() {
                DialogUtil.showWaitingDialog(getHostActivity());
            }

            @Override
            protected Object doInBackground(Object... objects) {
                CDSRequestResult result;

                CDSRequestResult request;
                // Defaults to 2. It becomes 1 only when the consultation's patient type (mode 1)
                // or the focused hospital patient's treat type (other modes) is "1".
                int treatType = 2;

                if (consultationMode == 1) {

                    if (getHostActivity() != null) {
                        // Failures while reading the consultation extra are ignored, which leaves
                        // treatType at 2.
                        try {
                            Intent intent = getHostActivity().getIntent();
                            Consultation consultation = (Consultation) intent.getSerializableExtra("consultation");
                            if (consultation != null) {
                                if ("1".equals(consultation.getPatientSnoType())) {
                                    treatType = 1;
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                } else {

                    NewHospitalBean newHospitalBean = HospitalCache.getHospitalBean();
                    if (newHospitalBean != null) {
                        PatientBean bean = newHospitalBean.getFocusPatient();
                        if (bean != null) {
                            if ("1".equals(bean.getTreatType())) {
                                treatType = 1;
                            }
                        }
                    }
                }
                // The request is sent even when lisTimeBeans is empty, but its result is only used
                // when there is at least one group.
                request = CdsRequestManager.getInstance().requestLisData(strLabName, "", consultationMode, treatType);

                if (lisTimeBeans != null && lisTimeBeans.size() >= 1) {

                    if (request == null) {
                        return null;
                    }

                    result = request;
                    String abnormal = result.getData();

                    if (CommonUtil.isBlank(abnormal)) {
                        return null;
                    }

                    // Abnormal flags are merged before filtering, because filterExceptionItems
                    // keeps only items whose flag is set.
                    JsonParser.mergeAbnormalData(abnormal, lisTimeBeans);

                    if (showExceptionOnly) {
                        lisTimeBeans = filterExceptionItems(lisTimeBeans);
                    }

                    // currentIndex counts up to the group whose report time equals strLabTime.
                    // Example: report times A, B and C with strLabTime B stop at 1.
                    totalCount = lisTimeBeans.size();
                    currentIndex = 0;
                    for (LisTimeBean bean : lisTimeBeans) {
                        if (bean.getReportTime().equals(strLabTime)) {
                            currentTimeBean = lisTimeBeans.get(currentIndex);
                            break;
                        }
                        currentIndex++;
                    }
                    // With no match, currentIndex ends equal to totalCount, so the first page is
                    // used instead.
                    if (currentIndex >= totalCount) {
                        currentIndex = 0;
                        currentTimeBean = lisTimeBeans.get(0);
                    }
                    return lisTimeBeans;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Object o) {
                DialogUtil.dismissAll();
                // Null covers a missing response, blank data or an empty group list; the dialog is
                // already closed, so the screen stays without pages.
                if (o == null) {
                    return;
                }
                if (((List) o).size() < 1) {
                    return;
                }
                showExamineList();
            }
        }.execute();
    }

    /**
     * 初始化参数
     */
    private void initArguments() {

        // Starts with an empty bean so that label updates made before a page is chosen have an
        // object to read.
        currentTimeBean = new LisTimeBean();
        Bundle bundle = this.getArguments();
        // Without arguments nothing is shown and the patient header stays empty.
        if (bundle == null) {
            return;
        }

        lisTimeBeans = (List<LisTimeBean>) bundle.getSerializable("lisTimeBeans");

        showExceptionOnly = bundle.getBoolean("isException", false);

        strLabName = bundle.getString("strLabName", "");

        strLabTime = bundle.getString("strLabTime", "");

        consultationMode = bundle.getInt("ConsultationMode", 0);

        businessType = bundle.getInt("businessType", 1);

        if (consultationMode == 0) {
            screenScale = UserSession.getScaleValue();
        } else {
            screenScale = ConsultationInfo.getScaleValue();
        }
        // The scale value decides whether abnormal data is fetched first. Otherwise the page comes
        // from "currentPosition", and showExamineList runs even for an empty list so that the page
        // listener is attached.
        if (screenScale >= 2.1) {
            loadLisData();
        } else {
            if (lisTimeBeans != null && lisTimeBeans.size() > 0) {
                totalCount = lisTimeBeans.size();
                // currentPosition is used as given, with no range check against the list size.
                currentIndex = bundle.getInt("currentPosition", 0);
                currentTimeBean = lisTimeBeans.get(currentIndex);
            }
            showExamineList();
        }

        //病人基本信息
        if (consultationMode == 0) {
            String name = HospitalCache.getPatientName();
            if (!CommonUtil.isBlank(name)) {
                name = name.trim();
            }

            UiUtils.setTextSafe(patientNameView, name);
            UiUtils.setPatientBedName(patientBedView,HospitalCache.getPatientBedId());
            UiUtils.setTextSafe(patientAgeView, HospitalCache.getPatientAge());
        } else if (1 == consultationMode) {
            String name = ConsultationInfo.getPatientName();
            if (!CommonUtil.isBlank(name)) {
                name = name.trim();
            }
            UiUtils.setTextSafe(patientNameView, name);

            UiUtils.setPatientBedName(patientBedView,ConsultationInfo.getPatientBedId());
            UiUtils.setTextSafe(patientAgeView, ConsultationInfo.getPatientAge());
        }
    }

    /**
     * Caches header views from rootView, so it must run after onCreateView has inflated the
     * layout.
     */
    private void bindHeadViews() {
        baseHeadLayout = rootView.findViewById(R.id.ll_basehead);
        titleOptionLayout = rootView.findViewById(R.id.ll_basehead_title_option);
        backButton = rootView.findViewById(R.id.iv_basehead_back);
        titleLayout = rootView.findViewById(R.id.ll_basehead_title);
        TextView textViewTitle = rootView.findViewById(R.id.tv_basehead_title);
        rightIcon = rootView.findViewById(R.id.iv_basehead_right);
        emrSummaryLayout = rootView.findViewById(R.id.ll_basehead_emr_summary);
        emrTitleView = rootView.findViewById(R.id.tv_basehead_emr_title);
        patientNameView = rootView.findViewById(R.id.tv_basehead_patient_name);
        patientBedView = rootView.findViewById(R.id.tv_basehead_patient_bedId);
        patientAgeView = rootView.findViewById(R.id.tv_basehead_patient_age);

        ImageView imageViewTitle = rootView.findViewById(R.id.iv_basehead_option);
        TextView textViewOptionTitle = rootView.findViewById(R.id.tv_basehead_option_title);
        ImageView imageViewRefresh = rootView.findViewById(R.id.iv_basehead_refresh);
        TextView textViewRightText = rootView.findViewById(R.id.tv_basehead_right_text);
    }

    /**
     * Shows the patient summary in place of the plain title, hides the right icon, and routes the
     * back and arrow buttons to onClick.
     */
    private void initViews() {
        bindHeadViews();
        baseHeadLayout.setBackgroundResource(R.color.common_bg_gray);
        backButton.setImageResource(R.drawable.annet_nav_back_black);
        rightIcon.setVisibility(View.INVISIBLE);
        titleLayout.setVisibility(View.GONE);
        emrSummaryLayout.setVisibility(View.VISIBLE);

        UiUtils.setTextSafe(emrTitleView, CommonUtil.getStringRes(R.string.tab_homepage_flask));
        backButton.setOnClickListener(this);

        tvExamineType = rootView.findViewById(R.id.tv_examine_type);
        tvExamineTimes = rootView.findViewById(R.id.tv_examine_times);
        tvExamineTime = rootView.findViewById(R.id.tv_examine_time);
        tvCurrentIndex = rootView.findViewById(R.id.tv_current_index);
        tvExamineDataCount = rootView.findViewById(R.id.tv_examine_data_count);
        ivLeft = rootView.findViewById(R.id.iv_examine_detail_left);
        ivRight = rootView.findViewById(R.id.iv_examine_detail_right);
        ivLeft.setOnClickListener(this);
        ivRight.setOnClickListener(this);
        mViewPager = rootView.findViewById(R.id.vp_lis_examine_detail);
    }

    /**
     * Attaches the adapter only once, moves to currentIndex and refreshes the labels. ViewPager
     * clamps the requested item, so currentIndex is read back from it.
     */
    private void showExamineList() {
        if (lisTimeBeans != null && lisTimeBeans.size() > 0) {
            // Keeps two pages on each side of the current one alive.
            mViewPager.setOffscreenPageLimit(2);
            if (pagerAdapter == null) {
                pagerAdapter = new ExamineDetailPagerAdapter(mContext);
                mViewPager.setAdapter(pagerAdapter);
            }
            mViewPager.setCurrentItem(currentIndex);
            currentIndex = mViewPager.getCurrentItem();
            updateIndexLabels(currentTimeBean);
            UiUtils.setTextSafe(tvExamineType, currentTimeBean.getExamineType());

        }
        // Swipes and setCurrentItem calls both reach onPageSelected, which keeps currentTimeBean
        // in step with currentIndex.
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentIndex = position;
                currentTimeBean = lisTimeBeans.get(currentIndex);
                updateIndexLabels(currentTimeBean);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Views are bound before the arguments are read, because initArguments may call
     * showExamineList and fill the patient views straight away.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        //上下文
        this.mContext = this.getActivity();

        initViews();
        initArguments();
    }

    /**
     * Each arrow moves one page and shows a toast at the first or last page instead of wrapping.
     * Example: with 3 pages and currentIndex 2, the right arrow shows the last-page toast and
     * stays on 2.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_examine_detail_left:
                LogUtils.logWithTag(LisExamineDetailFragment.class, "左翻页");
                if (currentIndex <= 0) {
                    if (currentIndex == 0) {
                        ToastUtils.show(CommonUtil.getStringRes(R.string.is_first_examine));
                    }
                } else {
                    currentIndex--;
                }
                // When the page changes, setCurrentItem fires onPageSelected, which has already
                // updated currentTimeBean before the labels are refreshed here.
                mViewPager.setCurrentItem(currentIndex);
                currentIndex = mViewPager.getCurrentItem();
                updateIndexLabels(currentTimeBean);
                break;
            case R.id.iv_examine_detail_right:
                LogUtils.logWithTag(LisExamineDetailFragment.class, "右翻页");
                if (currentIndex >= totalCount - 1) {
                    if (totalCount - 1 == currentIndex) {
                        ToastUtils.show(CommonUtil.getStringRes(R.string.is_last_examine));
                    }
                } else {
                    currentIndex++;
                }
                mViewPager.setCurrentItem(currentIndex);
                currentIndex = mViewPager.getCurrentItem();
                updateIndexLabels(currentTimeBean);
                break;
            case R.id.iv_basehead_back:
                onBack();
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.lis_examine_detail_fragment, container, false);

        return rootView;
    }

    //点击导航栏的后退按键响应
    public void onBack() {
        // Injects a back key press as if it came from the device. Instrumentation's synchronous
        // key methods refuse to run on the main thread, so a separate thread is used, and errors
        // are only logged.
        new Thread() {
            public void run() {
                try {
                    Instrumentation inst = new Instrumentation();
                    inst.sendKeyDownUpSync(KeyEvent.KEYCODE_BACK);
                } catch (Exception e) {
                    e.printStackTrace();
                    String msg = e.getMessage();
                    LogUtils.logWithTag(LisExamineDetailFragment.class, "onBack ---- " + msg);
                }
            }
        }.start();
    }

    /**
     * Shows the one-based page number in both counter views, plus the total page count and the
     * report time of the given bean.
     */
    public void updateIndexLabels(LisTimeBean bean) {
        UiUtils.setTextSafe(tvCurrentIndex, currentIndex + 1);
        UiUtils.setTextSafe(tvExamineDataCount, totalCount);
        UiUtils.setTextSafe(tvExamineTimes, +(currentIndex + 1));
        UiUtils.setTextSafe(tvExamineTime, bean.getReportTime());
    }

    /**
     * 检验详情List的Adapter
     */
    class ExamineDetailPagerAdapter extends PagerAdapter {

        private final Context context;

        /**
         * 构造函数
         */
        public ExamineDetailPagerAdapter(Context context) {
            this.context = context;
        }

        /**
         * Reads the list's current size on every call.
         */
        @Override
        public int getCount() {
            return lisTimeBeans.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page is keyed by its own root view, which instantiateItem returns.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        /**
         * Builds a new list page for the group at this position. mListView and listAdapter are
         * overwritten on each call, so they refer to the page built last, which need not be the
         * visible one while offscreen pages are created.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            final List<LisDataBean> lisDataBeans = lisTimeBeans.get(position).getBeans();
            View item = getActivity().getLayoutInflater().inflate(R.layout.lis_examine_detail_list, container, false);
            mListView = item.findViewById(R.id.lv_examine_detail_list);
            listAdapter = new LisDetailAdapter(context, lisDataBeans, R.layout.item_examine_detail);
            mListView.setAdapter(listAdapter);
            // Item taps open the chart only in the full view; in abnormal-only mode the list does
            // not react to taps.
            if (!showExceptionOnly) {
                mListView.setOnItemClickListener((parent, view, position1, id) -> {

                    // Positions past the end of the data list are logged and ignored.
                    if (position1 > lisDataBeans.size() - 1) {
                        LogUtils.logWithTag(LisExamineDetailFragment.class, "数据异常");
                        return;
                    }

                    LisDataBean lisDataBean = lisDataBeans.get(position1);
                    if (lisDataBean != null) {

                        Intent intent = new Intent(getActivity(), ExamineLineChartActivity.class);

                        String itemEnName = lisDataBean.getItemEnName();

                        // An item without an English name opens no chart, because that name is
                        // sent as the chart type.
                        if (CommonUtil.isBlank(itemEnName)) {
                            return;
                        }

                        intent.putExtra("type", itemEnName);
                        intent.putExtra("consultationMode", consultationMode);
                        intent.putExtra("lisDataBean", lisDataBean);
                        intent.putExtra("businessType", businessType);

                        getActivity().startActivity(intent);
                    }
                });
            }
            // Inserted at index 0 of the container; the view itself is returned so that
            // isViewFromObject and destroyItem can match it.
            container.addView(item, 0);
            return item;
        }
    }
}
