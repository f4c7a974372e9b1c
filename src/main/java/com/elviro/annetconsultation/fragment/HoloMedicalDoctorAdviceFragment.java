/*
 * Splits advice entries by type into tabbed, grouped lists shown in a ViewPager with a sliding
 * indicator line under the tab strip. onCreateView inflates the layout once and calls loadAdvices,
 * whose AsyncTask runs loadAdviceData off the main thread to fill the five map fields from
 * AdviceDataManager. Back on the main thread, bindTabs builds one page fragment per map plus the
 * adapter, initTabLine sizes the indicator from the tab count, and bindListeners wires tab clicks
 * and page scrolling. While resumed, the fragment sits in the host activity's screen-task listener
 * list.
 */
package com.elviro.annetconsultation.fragment;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elviro.annetconsultation.CCPApplication;
import com.elviro.annetconsultation.ThemeResources;
import com.elviro.annetconsultation.activity.ConsultationMedicalMainActivity;
import com.elviro.annetconsultation.bean.AdviceAllBean;
import com.elviro.annetconsultation.bean.ScreenTask;
import com.elviro.annetconsultation.request.AdviceDataManager;
import com.elviro.annetconsultation.request.DataRefreshState;
import com.elviro.annetconsultation.track.ActionLogger;
import com.elviro.annetconsultation.util.DialogUtil;
import com.elviro.annetconsultation.util.UiUtils;
import com.elviro.annetconsultation.util2.LogUtils;
import com.elviro.hospital.szykyy.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class HoloMedicalDoctorAdviceFragment extends ConsultationMedicalBaseFragment implements ConsultationMedicalMainActivity.ScreenTaskListener {

    private View rootView;
    private ViewPager viewPager;
    /**
     * Page fragments, kept index-aligned with tabViews so a tab's position is also its page
     * position.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private FragmentStatePagerAdapter pagerAdapter;

    private TextView allTempTab;
    private TextView todayTempTab;
    private TextView todayLongTab;
    private TextView allLongTab;
    private TextView dischargeTab;
    private View tabLine;
    private float tabWidth;

    private ConsultationMedicalMainActivity mainActivity;

    private final List<TextView> tabViews = new ArrayList<>();

    /**
     * 异步任务
     */
    private AsyncTask<Void, Void, Void> loadTask;


    /**
     * Written on the background thread by loadAdviceData and read on the main thread in bindTabs
     * after the task completes.
     */
    Map<String, List<AdviceAllBean>> groupedLongAdvices = new HashMap<>();
    Map<String, List<AdviceAllBean>> groupedTempAdvices = new HashMap<>();
    Map<String, List<AdviceAllBean>> todayLongAdvices = new HashMap<>();
    Map<String, List<AdviceAllBean>> todayTempAdvices = new HashMap<>();
    Map<String, List<AdviceAllBean>> dischargeAdvices = new HashMap<>();

    /**
     * 0 or 1, taken from the "SAMESCREENMODE" argument in onCreateView and passed to
     * AdviceDataManager.getAdvices.
     */
    private int screenMode = 0;

    /**
     * Only positions 0 to 3 log an action, so selecting a fifth page logs nothing.
     */
    private void reportTabStat(int position) {
        switch (position) {
            case 0: {
                ActionLogger.logAction(33);
                break;
            }
            case 1: {
                ActionLogger.logAction(34);
                break;
            }
            case 2: {
                ActionLogger.logAction(35);
                break;
            }
            case 3: {
                ActionLogger.logAction(36);
                break;
            }
        }
    }

    /**
     * Runs on the AsyncTask's worker thread. Entries whose type is "1" go to the temporary list,
     * "2" to the long-term list and "3" to the discharge list; any other type is dropped.
     */
    private void loadAdviceData() {
        List<AdviceAllBean> longAdvices = new ArrayList<>();
        List<AdviceAllBean> tempAdvices = new ArrayList<>();
        List<AdviceAllBean> dischargeAdvices = new ArrayList<>();

        List<AdviceAllBean> allAdvices = AdviceDataManager.getInstance().getAdvices(screenMode);
        if (allAdvices!= null && allAdvices.size() > 0) {
            for (int i = 0; i < allAdvices.size(); i++) {
                AdviceAllBean advice = allAdvices.get(i);
                String adviceType = advice.getAdviceType();
                if ("1".equals(adviceType)) {
                    tempAdvices.add(advice);
                } else if ("2".equals(adviceType)) {
                    longAdvices.add(advice);
                } else if ("3".equals(adviceType)) {
                    dischargeAdvices.add(advice);
                }
            }
        }

        // 长期医嘱分组
        Map<String, List<AdviceAllBean>> tmpAdvices = AdviceDataManager.getInstance().groupAdvices(longAdvices);
        copyAdviceMap(tmpAdvices, groupedLongAdvices);

        // 临时医嘱分组
        tmpAdvices = AdviceDataManager.getInstance().groupAdvices(tempAdvices);
        copyAdviceMap(tmpAdvices, groupedTempAdvices);

        // 出院医嘱
        tmpAdvices = AdviceDataManager.getInstance().groupAdvices(dischargeAdvices);
        copyAdviceMap(tmpAdvices, this.dischargeAdvices);

        // Formatted with Locale.US so the digits stay ASCII whatever the device locale.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());

        // The today filters get new AdviceAllBean instances built from each original, so they
        // never receive the same objects already placed in the grouped maps above.
        List<AdviceAllBean> tmp1 = new ArrayList<>();
        for (AdviceAllBean adviceAllBean: longAdvices) {
            tmp1.add(new AdviceAllBean(adviceAllBean));
        }
        // 今日长期医嘱
        tmpAdvices = AdviceDataManager.getInstance().filterTodayLongAdvices(today, tmp1);
        copyAdviceMap(tmpAdvices, todayLongAdvices);

        tmp1 = new ArrayList<>();
        for (AdviceAllBean adviceAllBean: tempAdvices) {
            tmp1.add(new AdviceAllBean(adviceAllBean));
        }
        // 今日临时医嘱
        tmpAdvices = AdviceDataManager.getInstance().filterTodayTempAdvices(today, tmp1);
        copyAdviceMap(tmpAdvices, todayTempAdvices);
    }

    @SuppressLint("StaticFieldLeak")
    private void loadAdvices(View rootView) {
        initViewPager(rootView);

        // Order: onPreExecute shows the waiting dialog, doInBackground fills the maps, and
        // onPostExecute binds the views and dismisses every dialog.
        loadTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                loadAdviceData();
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // Views are bound only if the task was not cancelled, but the dialog is dismissed
                // either way.
                if (!isCancelled()) {
                    bindTabs(rootView);
                    initTabLine(rootView);
                    bindListeners();
                }
                DialogUtil.dismissAll();
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                DialogUtil.showWaitingDialog(getHostActivity());
            }
        }.execute();
    }

    private void bindTabs(@NonNull View rootView) {
        allTempTab = (TextView) rootView.findViewById(R.id.tv_all_temp_advice_tab);
        todayTempTab = (TextView) rootView.findViewById(R.id.tv_today_temp_advice_tab);
        todayLongTab = (TextView) rootView.findViewById(R.id.tv_today_long_advice_tab);
        allLongTab = (TextView) rootView.findViewById(R.id.tv_all_long_advice_tab);
        dischargeTab = (TextView) rootView.findViewById(R.id.tv_discharge_advice_tab);

        // Cleared first because a reload through onHiddenChanged calls this again and would
        // otherwise append a second set of pages and tabs.
        tabViews.clear();
        fragments.clear();

        TabAdviceAllLongFragment tmp;

        // Pages are added in the order all long-term, today's long-term, all temporary, today's
        // temporary, each paired by index with the tab view added beside it.
        tmp = TabAdviceAllLongFragment.newInstance(groupedLongAdvices);
        fragments.add(tmp);
        tabViews.add(allTempTab);

        tmp = TabAdviceAllLongFragment.newInstance(todayLongAdvices);
        fragments.add(tmp);
        tabViews.add(todayTempTab);

        tmp = TabAdviceAllLongFragment.newInstance(groupedTempAdvices);
        fragments.add(tmp);
        tabViews.add(allLongTab);

        tmp = TabAdviceAllLongFragment.newInstance(todayTempAdvices);
        fragments.add(tmp);
        tabViews.add(todayLongTab);

        // Theme style 1 with the matching app name adds the discharge page under its layout label;
        // any other app name adds it and relabels the tab; a different theme with the matching
        // name leaves four pages.
        if (ThemeResources.getThemeStyle() == 1 || !CCPApplication.getAppName().equals("医动汇诊")) {
            // 增加出院医嘱页
            tmp = TabAdviceAllLongFragment.newInstance(dischargeAdvices);
            fragments.add(tmp);
            tabViews.add(dischargeTab);

            if (!CCPApplication.getAppName().equals("医动汇诊")) {
                dischargeTab.setText("护理医嘱");
            }
        }

        // A new adapter is created on each bind, so the pager always reflects the freshly rebuilt
        // fragments list.
        pagerAdapter = new FragmentStatePagerAdapter(getChildFragmentManager()) {

            @Override
            public Fragment getItem(int i) {
                return fragments.get(i);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        };

        viewPager.setAdapter(pagerAdapter);
    }

    private void bindListeners() {
        for (int i = 0; i < tabViews.size(); i ++) {
            final int index = i;
            tabViews.get(i).setOnClickListener(view -> selectTab(index, view));
        }

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tabLine
                        .getLayoutParams();
                // The line follows the finger: position 1 with offset 0.5 and tabWidth 270 gives a
                // left margin of 405 pixels.
                lp.leftMargin = (int) ((position + positionOffset) * tabWidth);
                tabLine.setLayoutParams(lp);
            }

            // All tabs are reset to black before the selected one takes the header color, so
            // exactly one tab stays highlighted.
            public void onPageSelected(int position) {
                // 修改所有tab字体颜色
                resetTabColors();
                UiUtils.setTextColorRes(tabViews.get(position), ThemeResources.getHeaderColor());
                reportTabStat(position);
            }

            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void initTabLine(View rootView) {
        tabLine = rootView.findViewById(R.id.doctor_advice_tab_line);
        // 获得初始化的宽度
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Integer division before widening to float: 1080 pixels over 4 tabs gives 270, over 5
        // tabs 216. bindTabs always adds at least four tabs first, so the divisor is never zero.
        tabWidth = metrics.widthPixels / tabViews.size();
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tabLine
                .getLayoutParams();
        lp.width = (int) tabWidth;
        tabLine.setLayoutParams(lp);

        resetTabColors();

        tabLine.setBackgroundColor(getResources().getColor(ThemeResources.getHeaderColor()));

        // The first tab is highlighted because the pager starts on page 0.
        UiUtils.setTextColorRes(allTempTab, ThemeResources.getHeaderColor());
    }


    private void initViewPager(View rootView) {
        viewPager = (ViewPager) rootView.findViewById(R.id.doctor_advice_viewpager);
        // Keeps up to four pages on each side alive, so with five pages none are destroyed while
        // swiping.
        viewPager.setOffscreenPageLimit(4);

        // The discharge label is set here too so the tab shows the right text while data is still
        // loading.
        dischargeTab = (TextView) rootView.findViewById(R.id.tv_discharge_advice_tab);
        if (!CCPApplication.getAppName().equals("医动汇诊")) {
            dischargeTab.setText("护理医嘱");
        }
    }

    private void selectTab(int which, View v) {
        // Jumps straight to the page without a scroll animation; onPageSelected then recolors the
        // tabs and logs the selection.
        viewPager.setCurrentItem(which, false);
    }

    private void resetTabColors() {
        for (TextView tabView: tabViews) {
            UiUtils.setTextColorRes(tabView, R.color.common_font_black);
        }
    }

    /**
     * Clears the target first, so a null or empty source leaves it empty instead of keeping stale
     * groups.
     */
    private void copyAdviceMap(Map<String, List<AdviceAllBean>> src, Map<String, List<AdviceAllBean>> target) {
        target.clear();
        if (src != null && src.size() > 0) {
            target.putAll(src);
        }
    }

    @Override
    public void onScreenTask(ScreenTask task) {

        LogUtils.logMessage("HoloMedicalDoctorAdviceFragment :" +task.toString());
    }

    @Nullable
    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is cached in rootView, so recreating the view hierarchy reuses it and
        // does not reload data.
        if (rootView == null) {

            rootView = inflater.inflate(R.layout.fragment_consultation_advice, container, false);

            mainActivity = (ConsultationMedicalMainActivity) getActivity();
            instanceCount = getArguments().getInt("SAMESCREENMODE", 0);
            // Any positive argument value selects mode 1; missing or zero selects mode 0.
            screenMode = instanceCount > 0 ? 1 : 0;

            loadAdvices(rootView);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Cancels with interruption only while the task is still pending or running, so
        // onPostExecute skips binding views of a destroyed fragment.
        if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
            loadTask.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Nothing to reload before onCreateView has built the view.
        if (rootView == null) return;

        boolean refresh = DataRefreshState.isRefreshRequired();

        // Reloads only when the fragment becomes visible and the shared refresh flag asks for new
        // data.
        if (!hidden && refresh) {
            loadAdvices(rootView);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mainActivity != null) {
            // Removed here and added back in onResume, so screen tasks only reach this fragment
            // while it is resumed.
            mainActivity.screenTaskListeners.remove(HoloMedicalDoctorAdviceFragment.this);
        } else {
            LogUtils.logMessage("HoloMedicalDoctorAdviceFragment onPause() consultationMedicalMainActivity is null");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mainActivity != null) {
            mainActivity.screenTaskListeners.add(HoloMedicalDoctorAdviceFragment.this);
        } else {
            LogUtils.logMessage("HoloMedicalDoctorAdviceFragment onResume()  consultationMedicalMainActivity is null");
        }
    }
}
