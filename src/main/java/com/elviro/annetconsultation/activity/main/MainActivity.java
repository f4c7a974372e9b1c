/*
 * Hosts the doctor app's four-tab main screen: a ViewPager fed from a shared fragment list, with a
 * TabLayout whose custom tab views are restyled on selection. onCreate builds the views and then
 * fills the tabs through four parallel lists (fragments, titles, selected icons, unselected icons)
 * that must stay index-aligned. EventBus events reload the serve-time setting, jump to the first
 * page or send the user back to the welcome screen. Alongside, it registers a location listener
 * and a foreground monitor that starts the gesture password screen, and unregisters both in
 * onDestroy.
 */
package com.elviro.annetconsultation.activity.main;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elviro.annetconsultation.CCPApplication;
import com.elviro.annetconsultation.activity.BaseActivityConfig;
import com.elviro.annetconsultation.activity.WelcomeActivity;
import com.elviro.annetconsultation.activity.gesturepassword.GesturePasswordActivity;
import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.bean.nethospitaluser.DoctorInfo;
import com.elviro.annetconsultation.bean.nethospitaluser.DoctorServeTimeSetting;
import com.elviro.annetconsultation.bean.nethospitaluser.NetHospitalUserInfo;
import com.elviro.annetconsultation.bean.nethospitaluser.VisitDepartment;
import com.elviro.annetconsultation.engine.VpnManager;
import com.elviro.annetconsultation.engine.ScreenshotGuard;
import com.elviro.annetconsultation.engine.event.SigExpiredEvent;
import com.elviro.annetconsultation.engine.event.BindHospitalEvent;
import com.elviro.annetconsultation.engine.event.ChangeNetHospitalEvent;
import com.elviro.annetconsultation.fragment.consultingaddressbook.ConsultingAddressBookFragment;
import com.elviro.annetconsultation.fragment.consultingroom.ConsultingRoomFragment;
import com.elviro.annetconsultation.fragment.mine.MineFragment;
import com.elviro.annetconsultation.fragment.tabholomedical.TabHoloMedicalFragment;
import com.elviro.annetconsultation.ThemeResources;
import com.elviro.annetconsultation.adapter.FragmentListAdapter;
import com.elviro.annetconsultation.request.UserSession;
import com.elviro.annetconsultation.track.ActionLogger;
import com.elviro.annetconsultation.network.VolleyRequestManager;
import com.elviro.annetconsultation.util.GestureLockPreferences;
import com.elviro.annetconsultation.util.UiUtils;
import com.elviro.annetconsultation.util.ForegroundMonitor;
import com.elviro.annetconsultation.util2.ActivityStack;
import com.elviro.annetconsultation.util2.ToastUtils;
import com.elviro.annetconsultation.p.location.LocationUploader;
import com.elviro.annetconsultation.p.location.LocationService;
import com.elviro.annetconsultation.util2.CacheUtil;
import com.elviro.annetconsultation.util2.JsonUtils;
import com.elviro.annetconsultation.util2.LogUtils;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.annetconsultation.view.CustomDialog;
import com.elviro.hospital.szykyy.R;
import com.baidu.location.BDLocation;
import com.baidu.location.BDAbstractLocationListener;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class MainActivity extends BaseActivityConfig {
    private ViewPager viewPager;
    private TabLayout tabLayout;

    /**
     * Index-aligned with tabTitles, selectedTabIcons and unselectedTabIcons: entry i of each list
     * describes tab i. This list is the one passed to pagerAdapter, so it is refilled in place
     * rather than replaced.
     */
    private final List<Fragment> fragments = new ArrayList<>();

    private final List<String> tabTitles = new ArrayList<>();

    private final List<Integer> selectedTabIcons = new ArrayList<>();

    private final List<Integer> unselectedTabIcons = new ArrayList<>();
    /**
     * Created once in initViews; rebuildTabs and setupTabViews need it non-null, so initViews must
     * run before them.
     */
    private FragmentListAdapter pagerAdapter;

    // 点击两次退出
    private long lastBackPressTime = 0;

    /**
     * Obtained in onCreate and used again in onDestroy to unregister the same locationListener
     * instance.
     */
    private LocationService locationService;

    // 首次启动时检查手势密码锁，状态在重建时保存
    private boolean isFirstStart = true;

    /**
     * Restyles a tab's custom view: the selected tab gets the theme tab color and its selected
     * icon, and the unselected one gets the plain text color and its grey icon. It also records
     * which tab was picked.
     */
    private final TabLayout.OnTabSelectedListener tabSelectedListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            if (tab.getCustomView() == null) {
                return;
            }
            TextView tvTabItem = tab.getCustomView().findViewById(R.id.tv_tab_home_item_name);
            if (tvTabItem != null) {
                UiUtils.setTextColorRes(tvTabItem, ThemeResources.getTabColor());
            }

            ImageView imageView = tab.getCustomView().findViewById(R.id.iv_tab_home_item_icon);
            int position = tab.getPosition();
            // The size check keeps a tab position past the end of the icon lists from throwing;
            // tracking only runs when the icon was set.
            if (imageView != null && position < selectedTabIcons.size()) {
                imageView.setImageResource(selectedTabIcons.get(position));
                trackTabSelected(position);
            }
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {

            if (tab.getCustomView() == null) {
                return;
            }
            TextView textView = tab.getCustomView().findViewById(R.id.tv_tab_home_item_name);
            if (textView != null) {
                UiUtils.setTextColorRes(textView, ThemeResources.getMainTabTextColor());
            }

            ImageView imageView = tab.getCustomView().findViewById(R.id.iv_tab_home_item_icon);
            int position = tab.getPosition();
            if (imageView != null && position < unselectedTabIcons.size()) {
                imageView.setImageResource(unselectedTabIcons.get(position));
            }
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {

        }
    };

    /**
     * Each add*Tab method appends one entry to all four lists, so calling them in a different
     * order changes the tab order but keeps the lists aligned.
     */
    private void addAddressBookTab() {
        fragments.add(new ConsultingAddressBookFragment());
        tabTitles.add("我的病人");
        selectedTabIcons.add(ThemeResources.getAddressTabIcon());
        unselectedTabIcons.add(R.drawable.tab_address_grey);
    }

    private void addConsultingRoomTab() {
        fragments.add(new ConsultingRoomFragment());
        // Uses a literal title for one particular app name and the string resource otherwise; the
        // icon lists are unaffected.
        if (CCPApplication.getAppName().equals("粤健康医生端")) {
            tabTitles.add("咨询室");
        } else {
            tabTitles.add(getString(R.string.main_tab_consultation_room));
        }
        selectedTabIcons.add(ThemeResources.getMessageTabIcon());
        unselectedTabIcons.add(R.drawable.tab_msg_grey);
    }

    private void addMedicalTab() {
        fragments.add(new TabHoloMedicalFragment());
        tabTitles.add(getString(R.string.main_tab_medical));
        selectedTabIcons.add(ThemeResources.getHomeTabIcon());
        unselectedTabIcons.add(R.drawable.tab_home_grey);
    }

    private void addMineTab() {
        fragments.add(MineFragment.newInstance());
        tabTitles.add(getString(R.string.main_tab_more));
        selectedTabIcons.add(ThemeResources.getMoreTabIcon());
        unselectedTabIcons.add(R.drawable.tab_more_grey);
    }

    /**
     * 记录选中的tab位置
     */
    private void trackTabSelected(int position) {
        // Maps tab positions 0 to 3 to fixed action codes, for example position 2 records 20; any
        // other position records nothing.
        switch (position) {
            case 0:
                ActionLogger.record(18);
                break;
            case 1:
                ActionLogger.record(19);
                break;
            case 2:
                ActionLogger.record(20);
                break;
            case 3:
                ActionLogger.record(22);
                break;
        }
    }

    /**
     * Clears the whole activity stack first, so after the welcome screen starts, no earlier screen
     * remains to go back to.
     */
    private void logoutToWelcome() {
        ActivityStack.getInstance().finishAll();
        startActivity(new Intent(CCPApplication.getInstance(), WelcomeActivity.class));
    }

    /**
     * 用户ID为空时重新启动App
     */
    private void checkUserSession() {
        // Runs on every onResume, so a blank user id found on any return to this screen restarts
        // the app at the welcome screen, the same way logoutToWelcome does.
        if (CommonUtil.isBlank(UserSession.getUserId())) {
            LogUtils.logMessage("程序出现错误CacheUser.getUserId()是空值，重新启动App。。。\n当前时间为："
                    + System.currentTimeMillis());
            ActivityStack.getInstance().finishAll();
            startActivity(new Intent(CCPApplication.getInstance(), WelcomeActivity.class));
        }
    }

    /**
     * Clearing all four lists before refilling keeps repeated calls from duplicating tabs.
     */
    private void rebuildTabs() {
        fragments.clear();
        tabTitles.clear();
        selectedTabIcons.clear();
        unselectedTabIcons.clear();

        // The resulting order is 0 consulting room, 1 address book, 2 medical, 3 mine.
        // onPageSelected, trackTabSelected and goToDepartmentSelect all rely on these positions.
        addConsultingRoomTab();
        addAddressBookTab();
        addMedicalTab();
        addMineTab();

        // The adapter must be told that the list changed before the tab views are rebuilt from it.
        pagerAdapter.notifyDataSetChanged();

        // Custom tab views have to be applied again because the tabs are regenerated from the
        // adapter.
        setupTabViews();
    }


    /**
     * 监听应用前后台切换，回到前台时按需启动手势密码
     */
    private void initGesturePassword() {
        // onBackground stores the leave time, and onForeground starts the gesture screen only when
        // the lock is enabled and that stored leave time has expired.
        ForegroundMonitor.ForegroundListener foregroundListener = new ForegroundMonitor.ForegroundListener() {
            final GestureLockPreferences preferences = GestureLockPreferences.getInstance(MainActivity.this);

            @Override
            public void onForeground() {
                Log.d(getPackageName(), "判断启动手势密码密码锁");
                if (preferences.isLockEnabled() && preferences.isLeaveTimeExpired()) {
                    startActivity(new Intent(getApplication(), GesturePasswordActivity.class));
                }
            }

            @Override
            public void onBackground() {
                preferences.saveLeaveTime();
            }
        };

        ForegroundMonitor monitor = ForegroundMonitor.getInstance();
        monitor.register(getApplication(), foregroundListener);
        // The count is set to 1 right after registering, while this activity is being created.
        monitor.setActivityCount(1);
    }

    /**
     * setupWithViewPager repopulates the tabs from the adapter, so each tab then gets the
     * item_main_tab custom view with its title and icon.
     */
    private void setupTabViews() {
        tabLayout.setupWithViewPager(viewPager);

        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab == null) {
                continue;
            }
            tab.setCustomView(R.layout.item_main_tab);
            View customView = tab.getCustomView();
            if (customView == null) {
                continue;
            }
            TextView textView = customView.findViewById(R.id.tv_tab_home_item_name);

            if (textView != null && i < tabTitles.size()) {
                textView.setText(tabTitles.get(i));
                // Tab 0 is drawn with the selected color and icon, matching the pager's starting
                // page, since no select callback fires for it here.
                if (i == 0) {
                    UiUtils.setTextColorRes(textView, ThemeResources.getTabColor());
                }
            }

            ImageView imageView = tab.getCustomView().findViewById(R.id.iv_tab_home_item_icon);
            if (imageView != null && i < unselectedTabIcons.size()) {
                imageView.setImageResource(unselectedTabIcons.get(i));
                // The unselected icon is set first and then replaced for tab 0, so every tab ends
                // up with exactly one icon.
                if (i == 0) {
                    imageView.setImageResource(selectedTabIcons.get(i));
                }
            }
        }
    }

    private void initViews() {
        viewPager = findViewById(R.id.main_viewpager);
        tabLayout = findViewById(R.id.main_tablayout);

        // Reusing an existing adapter keeps the same list binding if initViews runs again.
        if (pagerAdapter == null) {
            pagerAdapter = new FragmentListAdapter(getSupportFragmentManager(), fragments);
        }
        viewPager.setAdapter(pagerAdapter);

        tabLayout.setupWithViewPager(viewPager);
        tabLayout.addOnTabSelectedListener(tabSelectedListener);

        // The offscreen page limit is 4 for one configured app name and 3 otherwise; with four
        // tabs, a limit of 3 already keeps the other three pages alive.
        if (!"中山移动医生".equals(CCPApplication.getAppName())) {
            viewPager.setOffscreenPageLimit(3);
        } else  {
            viewPager.setOffscreenPageLimit(4);
        }

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            // Refreshes the page that became visible: position 0 reloads rooms, 2 checks on-duty
            // status (or refreshes if a MineFragment sits there) and 3 refreshes the mine page.
            // The instanceof checks make a mismatched fragment do nothing.
            @Override
            public void onPageSelected(int i) {
                if (i == 0) {
                    Fragment firstFragment = fragments.get(0);
                    if (firstFragment instanceof ConsultingRoomFragment) {
                        ((ConsultingRoomFragment) firstFragment).reloadRooms();
                    }
                } else if (i == 2) {
                    Fragment fragment = fragments.get(2);
                    if (fragment instanceof TabHoloMedicalFragment) {
                        ((TabHoloMedicalFragment) fragment).checkOnDuty();
                    } else if (fragment instanceof MineFragment) {
                        ((MineFragment) fragment).refreshAll();
                    }
                } else if (i == 3) {
                    Fragment fragment = fragments.get(3);
                    if (fragment instanceof MineFragment) {
                        ((MineFragment) fragment).refreshAll();
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

    }

    /**
     * Kept in a field so that onDestroy can unregister the same instance that onCreate registered.
     */
    private final BDAbstractLocationListener locationListener = new BDAbstractLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            LocationUploader.onLocation(bdLocation);
        }
    };
    /**
     * Switches to tab 3 and opens the visit department dialog there; the cast relies on
     * rebuildTabs putting MineFragment at index 3.
     */
    private void goToDepartmentSelect(DialogInterface dialog, int which) {
        dialog.dismiss();
        viewPager.setCurrentItem(3);
        MineFragment fragment = (MineFragment) fragments.get(3);
        fragment.showVisitDepartmentDialog();
    }

    private void loadServeTimeSetting() {
        // Returns early when the user info, the doctor info or the doctor id is missing, so no
        // request is sent without an id.
        NetHospitalUserInfo userInfo = UserSession.getNetHospitalUserInfo();
        if (userInfo == null) {
            return;
        }
        DoctorInfo info = userInfo.getInfo();
        if (info == null) {
            return;
        }

        if (CommonUtil.isBlank(info.getDoctorId())) {
            LogUtils.logMessage("医生doctorId为空！");
            return;
        }
        String url = "https://hospital.example/doctor/getServeTimeSetting/" + info.getDoctorId();
        VolleyRequestManager.getInstance().postJson(url, response -> {
            // A missing code defaults to -1, so it counts as failure; the setting is stored only
            // when code is 0, data is present and it parses to a non-null object.
            if (response.optInt("code", -1) == 0) {
                JSONObject jsonObject = response.optJSONObject("data");
                if (jsonObject == null) {
                    LogUtils.logMessage(response.toString());
                    return;
                }
                DoctorServeTimeSetting serveTimeSetting = JsonUtils.fromJson(jsonObject.toString(), DoctorServeTimeSetting.class);
                if (serveTimeSetting != null) {
                    UserSession.setServeTimeSetting(serveTimeSetting);
                    return;
                }
            }

            // Reached for a non-zero code or an unparsable data object, and logs the full
            // response.
            LogUtils.logMessage(response.toString());
        }, error -> LogUtils.logMessage("获取服务设置失败" + error));
    }

    /**
     * 设置对应tab是否需要红点提示“有新消息”
     */
    public void setTabNewMessageVisible(int position, boolean visible) {
        // Quietly does nothing when the tab, its custom view or its badge view is missing, for
        // example before setupTabViews has run.
        TabLayout.Tab tab = tabLayout.getTabAt(position);
        if (tab == null) {
            return;
        }
        View view = tab.getCustomView();
        if (view == null) {
            return;
        }
        ImageView imageView = view.findViewById(R.id.iv_tab_new_message);
        if (imageView == null) {
            return;
        }
        // GONE rather than INVISIBLE, so a hidden badge takes no space in the tab layout.
        imageView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the request and result codes reach VpnManager; the result Intent is not passed on.
        VpnManager.getInstance().onActivityResult(requestCode, resultCode);
    }

    /**
     * EventBus医院发生变化
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChangeNetHospitalEvent(ChangeNetHospitalEvent event) {
        // A hospital change reloads the doctor's serve-time setting, which then refers to the
        // newly selected hospital.
        loadServeTimeSetting();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // 保持竖屏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The orientation is requested before super.onCreate, so the screen is portrait from the
        // start.
        super.onCreate(savedInstanceState);
        ActivityStack.getInstance().addActivity(this);
        setContentView(R.layout.activity_main_new);

        // Restoring the flag keeps a recreated activity, for example after process death, from
        // repeating the first-start gesture check in onStart.
        if (savedInstanceState != null) {
            isFirstStart = savedInstanceState.getBoolean("IS_FIRST_START");
        }

        // Views and the adapter must exist before event subscribers or rebuildTabs touch viewPager
        // and pagerAdapter.
        initViews();
        // 注册EventBus
        EventBus.getDefault().register(this);

        rebuildTabs();

        CacheUtil.remove("lastSuccessLongLink");
        // 初始化应用的手势密码活动状态
        initGesturePassword();

        // 注册百度定位监听
        locationService = CCPApplication.getInstance().getAppManager();
        // The listener forwards each received location to LocationUploader.
        locationService.registerListener(locationListener);

        // 检查是否设置出诊科室
        showSelectDepartmentDialog();
        // 获取服务设置
        loadServeTimeSetting();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here matters because the subscriber methods use views of this activity.
        EventBus.getDefault().unregister(this);
        // 销毁手势密码的相关资源
        ForegroundMonitor.getInstance().unregister(getApplication());
        locationService.unregisterListener(locationListener);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) // 退出
        {
            // A 2000 ms window: a press at time t shows the toast and stores t, a second press at
            // t+1500 takes the else branch, and one at t+2500 shows the toast again. Returning
            // true consumes the back key either way.
            if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                ToastUtils.show(CommonUtil.getStringRes(R.string.twice_click_quit_qpp));
                lastBackPressTime = System.currentTimeMillis();
            } else {
                LogUtils.logMessage("退出系统！");
                // The else branch does not reset lastBackPressTime, so further presses inside the
                // window also land here.
                CCPApplication.getInstance().initVpnListener();
            }
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BindHospitalEvent event) {
        Object obj = event.getMsgEvent();
        if (obj == null) {
            return;
        }
        // Only a NewHospitalBean payload switches to page 0; any other payload is ignored.
        if (obj instanceof NewHospitalBean) {
            // 关联医院成功，自动跳转到病历首页
            LogUtils.logMessage("关联医院成功，自动跳转到病历首页：" + ((NewHospitalBean) obj).getOrgName());
            viewPager.setCurrentItem(0);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        checkUserSession();
        ScreenshotGuard.applyScreenshotPolicy(this, true);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved here and read back in onCreate under the same key.
        outState.putBoolean("IS_FIRST_START", isFirstStart);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Cleared before the check, so the gesture screen is launched at most once per activity
        // instance from here; later returns rely on the foreground listener.
        if (isFirstStart) {
            isFirstStart = false;
            // 首次启动程序
            final GestureLockPreferences preferences = GestureLockPreferences.getInstance(this);
            // app锁状态开启，进入应用超时进行密码认证
            if (preferences.isLockEnabled() && preferences.isLeaveTimeExpired()) {
                startActivity(new Intent(getApplication(), GesturePasswordActivity.class));
            }
        }
    }

    public void showSelectDepartmentDialog() {
        NetHospitalUserInfo userInfo = UserSession.getNetHospitalUserInfo();
        if (userInfo == null) {
            return;
        }
        List<VisitDepartment> departments = userInfo.getVisitDepartmentList();
        // A null department list shows no dialog, while an empty list shows it, because no
        // department is marked as visiting.
        if (departments != null) {
            for (VisitDepartment department : departments) {
                // Any single department whose visiting flag is TRUE counts as chosen; a null flag
                // counts as not visiting.
                if (department != null && department.getVisiting() != null && department.getVisiting()) {
                    return;
                }
            }
            // The positive button goes through goToDepartmentSelect to the mine tab's department
            // dialog, and the negative button only dismisses.
            CustomDialog.Builder builder = new CustomDialog.Builder(this);
            builder.setTitle("提示");
            builder.setContentLayout(R.layout.view_base_dialog);
            builder.setMessage("未选择出诊科室，是否跳转到选择出诊科室？");
            builder.setPositiveButton("是", (dialog, which) -> goToDepartmentSelect(dialog, which));
            builder.setNegativeButton("否", (dialog, which) -> dialog.dismiss());
            builder.create().show();
        }
    }

    /**
     * EventBus线程间通信
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SigExpiredEvent event) {
        Object obj = event.getMsgEvent();
        if (obj == null) {
            return;
        }
        // Only a String payload is logged and leads to logout through logoutToWelcome; other
        // payload types are ignored.
        if (obj instanceof String) {
            LogUtils.logMessage("" + obj);
            logoutToWelcome();
        }
    }
}
