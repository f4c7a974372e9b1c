/*
 * Builds the doctor's profile tab. It shows the avatar, name, masked phone, certification badge,
 * today's consultation count, the service and free-clinic toggles, the visiting department, and
 * several grids and lists of shortcut buttons. The view is inflated once and cached, and every
 * refresh method reads the shared NetHospitalUserInfo held by UserSession and writes the views
 * assigned in initViews. Network calls go through VolleyRequestManager; success handlers update
 * the cached session data first and the views second, and some of them persist that data back to
 * UserSession. The fragment registers with EventBus for its whole lifetime, so a
 * ChangeNetHospitalEvent triggers a full refresh; switchVisitDepartment posts that same event
 * itself. Checks on the app name and hospital key decide which rows and buttons appear.
 */
package com.elviro.annetconsultation.fragment.mine;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elviro.annetconsultation.CCPApplication;
import com.elviro.annetconsultation.ThemeResources;
import com.elviro.annetconsultation.activity.CaptureActivity;
import com.elviro.annetconsultation.activity.QRCodeSharingActivity;
import com.elviro.annetconsultation.activity.SettingSystemActivity;
import com.elviro.annetconsultation.activity.about.AboutActivity;
import com.elviro.annetconsultation.activity.accountdetail.AccountDetailActivity;
import com.elviro.annetconsultation.activity.followup.FollowupActivity;
import com.elviro.annetconsultation.activity.myincome.MyIncomeActivity;
import com.elviro.annetconsultation.activity.nursingorder.NursingOrderActivity;
import com.elviro.annetconsultation.activity.refundapplication.RefundApplicationActivity;
import com.elviro.annetconsultation.activity.smartinput.SmartInputActivity;
import com.elviro.annetconsultation.activity.smartinputvoice.SmartInputVoiceActivity;
import com.elviro.annetconsultation.activity.smartnote.SmartNoteTempActivity;
import com.elviro.annetconsultation.activity.usinghelp.UsingHelpActivity;
import com.elviro.annetconsultation.activity.x5webview.X5WebViewActivity;
import com.elviro.annetconsultation.adapter.CardButtonAdapter;
import com.elviro.annetconsultation.bean.CardButtonBean;
import com.elviro.annetconsultation.bean.DoctorData;
import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.bean.SmartInputInfoBean;
import com.elviro.annetconsultation.bean.UserCertificationBean;
import com.elviro.annetconsultation.bean.nethospitaluser.DoctorInfo;
import com.elviro.annetconsultation.bean.nethospitaluser.DoctorSetting;
import com.elviro.annetconsultation.bean.nethospitaluser.Hospital;
import com.elviro.annetconsultation.bean.nethospitaluser.NetHospitalUserInfo;
import com.elviro.annetconsultation.bean.nethospitaluser.SwitchAccount;
import com.elviro.annetconsultation.bean.nethospitaluser.TodayInquiryNum;
import com.elviro.annetconsultation.bean.nethospitaluser.VisitDepartment;
import com.elviro.annetconsultation.engine.event.ChangeNetHospitalEvent;
import com.elviro.annetconsultation.network.VolleyRequestManager;
import com.elviro.annetconsultation.request.FeatureSwitch;
import com.elviro.annetconsultation.request.HospitalCache;
import com.elviro.annetconsultation.request.UserSession;
import com.elviro.annetconsultation.track.ActionLogger;
import com.elviro.annetconsultation.track.CertificationService;
import com.elviro.annetconsultation.track.UserInfoManager;
import com.elviro.annetconsultation.channel.ChannelHelper;
import com.elviro.annetconsultation.util.DialogUtil;
import com.elviro.annetconsultation.util.UiUtils;
import com.elviro.annetconsultation.util2.CacheUtil;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.annetconsultation.util2.JsonUtils;
import com.elviro.annetconsultation.util2.LogUtils;
import com.elviro.annetconsultation.util2.QrCodeUtils;
import com.elviro.annetconsultation.util2.StatusBarUtils;
import com.elviro.annetconsultation.util2.ToastUtils;
import com.elviro.annetconsultation.view.DividerItemDecoration;
import com.elviro.annetconsultation.view.popup.PopupBuilder;
import com.elviro.hospital.szykyy.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Profile tab fragment. Its views are wired once per cached rootView, and its card buttons carry
 * Runnable actions that the click handlers look up by position.
 */
public class MineFragment extends Fragment {
    private ImageView faceImage;
    private TextView nameText;
    private TextView authenticationText;
    private TextView phoneText;

    private TextView interviewsCountText;
    private TextView interviewsMaxText;
    private LinearLayout interviewsLayout;
    private ProgressBar interviewsProgress;

    private LinearLayout visitDepartmentLayout;
    private TextView visitDepartmentText;

    private CertificationService certificationService;
    private View rootView;
    private ImageView qrCodeButton;
    private View openServiceIcon;
    private View freeClinicIcon;
    private View toolServiceLayout;
    /**
     * Each list is shared by reference with its adapter, so the code mutates the list and then
     * calls notifyDataSetChanged to redraw; the item's expand value is the Runnable run on click.
     */
    private final List<CardButtonBean<Runnable>> personageItems = new ArrayList<>();
    private final CardButtonAdapter<Runnable> personageAdapter = new CardButtonAdapter<>(personageItems);
    private final List<CardButtonBean<Runnable>> toolItems = new ArrayList<>();
    private final CardButtonAdapter<Runnable> toolAdapter = new CardButtonAdapter<>(toolItems);
    private final List<CardButtonBean<Runnable>> serviceItems = new ArrayList<>();
    private final CardButtonAdapter<Runnable> serviceAdapter = new CardButtonAdapter<>(serviceItems);
    private final List<CardButtonBean<Runnable>> incomeItems = new ArrayList<>();
    private final CardButtonAdapter<Runnable> incomeAdapter = new CardButtonAdapter<>(incomeItems);
    private final List<CardButtonBean<Runnable>> expandItems = new ArrayList<>();
    private final CardButtonAdapter expandAdapter = new CardButtonAdapter<>(expandItems);

    /**
     * Created with the fragment, so the popup it holds survives between clicks on the QR button
     * and can be dismissed later.
     */
    private final DoctorQrCodeHelper qrCodeHelper = new DoctorQrCodeHelper();
    /**
     * Holds the application's isMainAccount() result from the last switch click; when true,
     * loadSubAccount queries the sub-account list endpoint, otherwise the main-account endpoint.
     */
    private Boolean isSubAccount;

    /**
     * 使用 newInstance 创建 Fragment 的实例
     *
     * @return Fragment
     */
    public static MineFragment newInstance() {
        return new MineFragment();
    }

    /**
     * Registers on create rather than on view creation, so events are received even while no view
     * exists.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The guard prevents a second registration of the same subscriber, which EventBus rejects
        // with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Inflates and configures the hierarchy only on the first call and returns the cached rootView
     * afterwards.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Because rootView is kept, a later onCreateView (for example after the fragment returns
        // from the back stack) skips all setup, so initToolButtons and initServiceButtons, which
        // only append, never add their items twice.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_mine, container, false);
            StatusBarUtils.fitStatusBar(getActivity(), rootView.findViewById(R.id.top_view));
            initViews(rootView);
            // Must be assigned before refreshUserInfo runs, because that method calls
            // certificationService without a null check.
            certificationService = UserInfoManager.getInstance().getCertificationService();
            onViewReady();

            // For one specific app the tool and service grids stay empty; initViews also hides
            // their container for that app.
            if (!CCPApplication.getAppName().equals("粤健康医生端")) {
                initToolButtons();
                initServiceButtons();
            }
            // refreshCardButtons clears its lists before rebuilding them, unlike the two init
            // calls above, so it can be called again on later refreshes.
            refreshCardButtons();
            refreshVisitDepartment();
        }
        return rootView;
    }

    private void onViewReady() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The matching guard avoids unregistering a subscriber that was never registered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Looks up every view once, attaches listeners and adapters, and applies per-app visibility
     * rules. Later refresh methods rely on the fields set here and test one of them for null to
     * detect that this has not run yet.
     */
    private void initViews(View root) {
        // 设置导航条图标
        root.findViewById(R.id.top_view).setBackground(CCPApplication.getInstance().getResources().getDrawable(ThemeResources.getMoreNavIcon()));

        interviewsLayout = root.findViewById(R.id.ll_interviews_today);
        interviewsProgress = root.findViewById(R.id.progress_interviews_today);
        interviewsCountText = root.findViewById(R.id.tv_interviews_today_count);
        interviewsMaxText = root.findViewById(R.id.tv_interviews_today_max);

        qrCodeButton = root.findViewById(R.id.my_info_qr);
        qrCodeButton.setOnClickListener(this::onQrCodeClick);
        // 适应部分应用的布局
        if (CCPApplication.getAppName().equals("粤健康医生端")) {
            interviewsProgress.setVisibility(View.GONE);
            interviewsMaxText.setVisibility(View.GONE);
            root.findViewById(R.id.tv_v).setVisibility(View.GONE);
            TextView tvVisits = root.findViewById(R.id.tv_interviews);
            tvVisits.setText("今日已接诊");
        }

        root.findViewById(R.id.my_info_setting).setOnClickListener(this::openSettings);

        faceImage = root.findViewById(R.id.my_info_face);
        nameText = root.findViewById(R.id.my_info_name);
        authenticationText = root.findViewById(R.id.my_info_name_authentication);//认证标志
        phoneText = root.findViewById(R.id.my_info_phone);
        root.findViewById(R.id.ll_my_info).setOnClickListener(this::openAccountDetail);

        openServiceIcon = root.findViewById(R.id.iv_open_service);
        // The session's NetHospitalUserInfo is dereferenced directly, so it must already exist;
        // only the nested DoctorInfo may be null.
        DoctorInfo doctorInfo = UserSession
                .getNetHospitalUserInfo().getInfo();
        // isOpenServe is an Integer, so the null test precedes the comparison with 1 to avoid
        // unboxing null; a null or 0 value shows the toggle unselected.
        openServiceIcon.setSelected(doctorInfo != null && doctorInfo.getIsOpenServe() != null && doctorInfo.getIsOpenServe() == 1);
        freeClinicIcon = root.findViewById(R.id.iv_free_clinic);
        freeClinicIcon.setSelected(doctorInfo != null && doctorInfo.getCharityClinics());

        // The same toggle rows get both a click and a long-click listener; clicks flip the
        // server-side flag.
        root.findViewById(R.id.ll_open_service).setOnClickListener(this::onOpenServiceClick);
        // The long-click handlers return true, which consumes the long press so it does not also
        // fire the click that would flip the toggle.
        root.findViewById(R.id.ll_open_service).setOnLongClickListener(this::onOpenServiceLongClick);
        root.findViewById(R.id.ll_open_free_clinic).setOnClickListener(this::onFreeClinicClick);
        root.findViewById(R.id.ll_open_free_clinic).setOnLongClickListener(this::onFreeClinicLongClick);
        // 仅指定应用显示义诊相关
        if (!CCPApplication.getAppName().equals("罗湖云医疗")) {
            root.findViewById(R.id.ll_open_free_clinic).setVisibility(View.GONE);
        }

        visitDepartmentText = root.findViewById(R.id.tv_visit_department);
        visitDepartmentLayout = root.findViewById(R.id.ll_set_visit_department);
        visitDepartmentLayout.setOnClickListener(this::onVisitDepartmentClick);

        // The three shortcut sections use four-column grids with nested scrolling off, so they
        // scroll with the enclosing page instead of on their own.
        RecyclerView personageView = root.findViewById(R.id.rv_my_info_personage);
        personageView.setNestedScrollingEnabled(false);
        personageView.setLayoutManager(new GridLayoutManager(getContext(), 4));
        personageView.setAdapter(this.personageAdapter);
        this.personageAdapter.setClickListener(this::onPersonageItemClick);

        RecyclerView toolView = root.findViewById(R.id.rv_tool);
        toolView.setNestedScrollingEnabled(false);
        toolView.setLayoutManager(new GridLayoutManager(getContext(), 4));
        toolView.setAdapter(this.toolAdapter);
        this.toolAdapter.setClickListener(this::onToolItemClick);

        RecyclerView serviceView = root.findViewById(R.id.rv_service);
        serviceView.setNestedScrollingEnabled(false);
        serviceView.setLayoutManager(new GridLayoutManager(getContext(), 4));
        serviceView.setAdapter(this.serviceAdapter);
        this.serviceAdapter.setClickListener(this::onServiceItemClick);


        // Container holding both the tool and service grids, so one visibility change hides both.
        toolServiceLayout = root.findViewById(R.id.ll_tool_service);
        // 指定医院隐藏“工具”“服务”布局
        if ("szsykyy".equals(FeatureSwitch.getHospitalKey()) || CCPApplication.getAppName().equals("粤健康医生端")) {
            toolServiceLayout.setVisibility(View.GONE);
        }

        // Income and expand sections are vertical lists with dividers, using the adapter's third
        // row layout instead of the grid cells.
        RecyclerView incomeView = root.findViewById(R.id.rv_income_function);
        incomeView.setNestedScrollingEnabled(false);
        incomeView.setLayoutManager(new LinearLayoutManager(getContext()));
        incomeView.addItemDecoration(new DividerItemDecoration());
        this.incomeAdapter.setLayoutType(CardButtonAdapter.LayoutType.CARD_BUTTON_LAYOUT_TYPE_3);
        incomeView.setAdapter(this.incomeAdapter);
        this.incomeAdapter.setClickListener(this::onIncomeItemClick);

        RecyclerView expandView = root.findViewById(R.id.rv_expand_function);
        expandView.setNestedScrollingEnabled(false);
        expandView.setLayoutManager(new LinearLayoutManager(getContext()));
        expandView.addItemDecoration(new DividerItemDecoration());
        this.expandAdapter.setLayoutType(CardButtonAdapter.LayoutType.CARD_BUTTON_LAYOUT_TYPE_3);
        expandView.setAdapter(this.expandAdapter);
        this.expandAdapter.setClickListener(this::onExpandItemClick);

        // The switch-account button is made visible only for one app, but its click listener below
        // is attached in every app.
        if ("粤健康医生端".equals(CCPApplication.getAppName())) {
            View btn_switch = root.findViewById(R.id.btn_switch);
            btn_switch.setVisibility(View.VISIBLE);
        }
        root.findViewById(R.id.btn_switch).setOnClickListener(this::onSwitchClick);
    }

    private void onSwitchClick(View view) {
        loadSubAccount();
    }

    private void onVisitDepartmentClick(View view) {
        showVisitDepartmentDialog();
    }

    /**
     * One app shows an in-page popup with the doctor's card and QR code; all other apps open the
     * sharing activity.
     */
    private void onQrCodeClick(View view) {
        if ("粤健康医生端".equals(CCPApplication.getAppName())) {
            qrCodeHelper.showDoctorQrCode();
        } else {
            QRCodeSharingActivity.start(requireContext());
        }
    }

    private void onOpenServiceClick(View view) {
        this.toggleOpenService();
    }

    private boolean onOpenServiceLongClick(View view) {
        return true;
    }

    /**
     * Builds a minimal DoctorInfo holding only org code, doctor id and the new flag as the request
     * body. The cached DoctorInfo and the icon change only after the server replies with code 0,
     * so a failed or rejected request leaves both untouched.
     */
    private void toggleOpenService() {
        DoctorInfo doctorInfo = UserSession
                .getNetHospitalUserInfo().getInfo();
        if (doctorInfo == null) {
            ToastUtils.show("数据异常");
            return;
        }
        Integer isOpenServeCur = doctorInfo.getIsOpenServe();
        // Example: a cached value of 1 sends 0 (close service); a cached null or 0 sends 1 (open
        // service).
        int isOpenServe = (isOpenServeCur != null && doctorInfo.getIsOpenServe() == 1) ? 0 : 1;
        DoctorInfo newInfo = new DoctorInfo();
        newInfo.setOrgCode(doctorInfo.getOrgCode());
        newInfo.setDoctorId(doctorInfo.getDoctorId());
        newInfo.setIsOpenServe(isOpenServe);
        // The loading dialog is dismissed in both the success and the error callback, so it never
        // stays up after the request ends.
        DialogUtil.showLoading(getActivity());
        VolleyRequestManager.getInstance().postJsonWithBody("https://hospital.example/doctor/updateInfo", response -> {
            DialogUtil.dismissLoading();
            // optInt with a default of -1 treats a missing code as failure, not success.
            if (response.optInt("code", -1) != 0) {
                LogUtils.logMessage("开启服务失败：" + response);
                ToastUtils.show("开启服务失败，请稍后重试");
                return;
            }
            LogUtils.logMessage("开启服务成功");
            doctorInfo.setIsOpenServe(isOpenServe);
            openServiceIcon.setSelected(isOpenServe == 1);
        }, volleyError -> {
            DialogUtil.dismissLoading();
            LogUtils.logMessage("开启服务失败：" + volleyError);
            ToastUtils.show("开启服务失败，请稍后重试");
        }, newInfo);
    }

    private void onFreeClinicClick(View view) {
        this.toggleFreeClinic();
    }

    private boolean onFreeClinicLongClick(View view) {
        return true;
    }

    /**
     * Same request pattern as toggleOpenService, but it flips the boolean charity-clinic flag
     * instead of the integer service flag.
     */
    private void toggleFreeClinic() {
        DoctorInfo doctorInfo = UserSession
                .getNetHospitalUserInfo().getInfo();
        if (doctorInfo == null) {
            ToastUtils.show("数据异常");
            return;
        }
        DoctorInfo newInfo = new DoctorInfo();
        newInfo.setOrgCode(doctorInfo.getOrgCode());
        newInfo.setDoctorId(doctorInfo.getDoctorId());
        newInfo.setCharityClinics(!doctorInfo.getCharityClinics());
        DialogUtil.showLoading(getActivity());
        VolleyRequestManager.getInstance().postJsonWithBody("https://hospital.example/doctor/updateInfo", response -> {
            DialogUtil.dismissLoading();
            if (response.optInt("code", -1) != 0) {
                LogUtils.logMessage("开启义诊失败：" + response);
                ToastUtils.show("开启义诊失败，请稍后重试");
                return;
            }
            LogUtils.logMessage("开启义诊成功");
            // Copies the value that was sent, from newInfo, into the cached DoctorInfo so later
            // toggles flip from the confirmed state.
            doctorInfo.setCharityClinics(newInfo.getCharityClinics());
            freeClinicIcon.setSelected(newInfo.getCharityClinics());
        }, volleyError -> {
            DialogUtil.dismissLoading();
            LogUtils.logMessage("开启义诊失败：" + volleyError);
            ToastUtils.show("开启义诊失败，请稍后重试");
        }, newInfo);
    }

    /**
     * The position indexes the same list the adapter renders; an item without a Runnable is
     * ignored. The four handlers below follow the same rule for their own lists.
     */
    private void onToolItemClick(int pos) {
        Runnable callback = toolItems.get(pos).getExpand();
        if (callback != null) {
            callback.run();
        }
    }

    private void onServiceItemClick(int pos) {
        Runnable callback = serviceItems.get(pos).getExpand();
        if (callback != null) {
            callback.run();
        }
    }

    private void onPersonageItemClick(int pos) {
        Runnable callback = personageItems.get(pos).getExpand();
        if (callback != null) {
            callback.run();
        }
    }

    private void onIncomeItemClick(int pos) {
        Runnable callback = incomeItems.get(pos).getExpand();
        if (callback != null) {
            callback.run();
        }
    }

    private void onExpandItemClick(int pos) {
        Runnable callback = expandItems.get(pos).getExpand();
        if (callback != null) {
            callback.run();
        }
    }

    /**
     * Appends tool buttons in display order without clearing, so it depends on onCreateView
     * running it once. Scan is always present, smart note is skipped when the app name matches one
     * string resource, and the USB and voice-input entries are skipped for one app name.
     */
    private void initToolButtons() {
        this.toolItems.add(new CardButtonBean<>(R.drawable.ico_more_scan, getString(R.string.found_scan), this::openCapture));
        String appName = DialogUtil.getAppName(getContext());
        if (!CommonUtil.getStringRes(R.string.app_zlhz_name).equals(appName)) {
            this.toolItems.add(new CardButtonBean<>(R.drawable.ico_more_note, getString(R.string.found_smartnote), this::openSmartNoteTemp));
        }
        if (!"云游粤医".equals(CCPApplication.getAppName())) {
            this.toolItems.add(new CardButtonBean<>(R.drawable.ico_more_usb, getString(R.string.found_usb), getString(R.string.found_usb_subhead), this::openUsb));
            this.toolItems.add(new CardButtonBean<>(R.drawable.ico_more_voice, getString(R.string.found_voice_input), getString(R.string.found_voice_input_subhead), this::openSmartInput));
        }
        this.toolAdapter.notifyDataSetChanged();
    }

    private void openSettings(View view) {
        ActionLogger.logAction(58);

        Intent intent = new Intent(getContext(), SettingSystemActivity.class);
        startActivity(intent);
    }

    /**
     * Request code 100 is what onActivityResult matches to recognise a scan result.
     */
    private void openCapture() {
        Intent intent = new Intent(getContext(), CaptureActivity.class);
        startActivityForResult(intent, 100);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the scan request is handled, and only when it returned an Intent; the data is
        // processed first and then forwarded.
        if (requestCode == 100 && data != null) {
            CommonUtil.handleScanResult(getContext(), data);
            CommonUtil.forwardScanResult(getContext(), data);
        }
    }

    private void openSmartNoteTemp() {
        Intent intent = new Intent(getContext(), SmartNoteTempActivity.class);
        startActivity(intent);
    }

    /**
     * CommonUtil.getSmartInputLoginInfo must return at least three entries, in the order ip, port,
     * token.
     */
    private void openSmartInput() {
        String[] params = CommonUtil.getSmartInputLoginInfo();
        String ip = params[0];
        String port = params[1];
        String token = params[2];
        // If any stored connection value is blank, SmartInputActivity opens instead of the voice
        // screen and no bean is built.
        if (CommonUtil.isBlank(ip) || CommonUtil.isBlank(port) || CommonUtil.isBlank(token)) {
            startActivity(new Intent(getContext(), SmartInputActivity.class));
            return;
        }

        SmartInputInfoBean infoBean = new SmartInputInfoBean();
        infoBean.setIP(ip);
        infoBean.setPORT(port);
        infoBean.setTOKEN(token);
        // The bean travels as the "smartInputInfoBean" extra, which is the key
        // SmartInputVoiceActivity receives it under.
        infoBean.setTYPE("AnnetSmartInput");
        Intent intent = new Intent(getContext(), SmartInputVoiceActivity.class);
        intent.putExtra("smartInputInfoBean", infoBean);
        startActivity(intent);
    }

    private void openUsb() {
        ChannelHelper.getInstance().start(getActivity());
    }

    private void openAbout() {
        Intent intent = new Intent(getContext(), AboutActivity.class);
        startActivity(intent);
    }

    /**
     * Requests today's consultation count for the session doctor; with no DoctorInfo or no doctor
     * id nothing is sent and the count views keep their current state. Network errors are only
     * logged.
     */
    private void loadTodayInquiryNum() {
        DoctorInfo doctorInfo = UserSession.getNetHospitalUserInfo().getInfo();
        if (doctorInfo == null) {
            return;
        }
        String doctorId = doctorInfo.getDoctorId();
        if (doctorId == null) {
            return;
        }
        String url = "https://hospital.example/doctor/getTodayInquiryNum/" + doctorId;
        VolleyRequestManager.getInstance().getJson(url, response -> handleTodayInquiryResponse(response), LogUtils::handleVolleyError);
    }

    /**
     * A non-zero code or blank data leaves the count views unchanged; the final log runs for every
     * response.
     */
    private void handleTodayInquiryResponse(JSONObject response) {
        if (response.optInt("code", -1) != 0) {
            LogUtils.logMessage(response.toString());
        } else {
            String data = response.optString("data");
            if (!CommonUtil.isBlank(data)) {
                TodayInquiryNum todayInquiryNum = JsonUtils.fromJson(data, TodayInquiryNum.class);
                updateInterviewsToday(todayInquiryNum);
            }
        }
        LogUtils.logMessage(response.toString());
    }

    /**
     * 刷新今日接诊数
     *
     * @param todayInquiryNum 今日接诊数据
     */
    private void updateInterviewsToday(TodayInquiryNum todayInquiryNum) {
        // Before onCreateView the view fields are unset, so a response arriving then is dropped.
        if (rootView == null) {
            return;
        }
        // A null result from parsing hides the whole count row instead of showing zero.
        if (todayInquiryNum == null) {
            interviewsLayout.setVisibility(View.GONE);
            return;
        }
        interviewsLayout.setVisibility(View.VISIBLE);
        UserSession.getNetHospitalUserInfo().getSetting();
        // Each count update also fetches the doctor detail; that response writes the server's
        // daily limit into interviewsMaxText and re-syncs both toggles.
        loadDoctorDetail();
        // The progress bar's maximum comes from this local value; parsing "200" yields 200, and
        // the catch keeps the default of 200 if parsing fails.
        String everydayMaxInquiryNum = "200";

        int maxCount = 200;
        try {
            maxCount = Integer.parseInt(everydayMaxInquiryNum);
        } catch (Exception e) {
            // 解析失败时保留默认值
        }
        // The Long count is narrowed to an int and a missing count becomes 0. Example: number 37
        // gives progress 37 of 200 and the text "37".
        Long inquiryNum = todayInquiryNum.getNumber();
        int currentCount = 0;
        if (inquiryNum != null) {
            currentCount = inquiryNum.intValue();
        }
        interviewsProgress.setMax(maxCount);
        interviewsProgress.setProgress(currentCount);
        interviewsCountText.setText(String.valueOf(currentCount));
    }

    /**
     * Reloads the avatar, with a blank URL passed as an empty string so the placeholder shows,
     * then refreshes name and phone, then sets the certification badge.
     */
    private void refreshUserInfo() {
        NetHospitalUserInfo userInfo = UserSession.getNetHospitalUserInfo();
        DoctorInfo doctorInfo = userInfo.getInfo();

        String imageUrl = doctorInfo == null ? null : doctorInfo.getHeadImage();
        UiUtils.loadImageWithPlaceholder(CommonUtil.isBlank(imageUrl) ? "" : imageUrl, faceImage, R.drawable.annet_chat_male);
        refreshDoctorInfo();


        // If the user id, the certification record or its state is missing, the method returns
        // early and the badge keeps whatever visibility it had before.
        String userId = UserSession.getUserId();
        if (CommonUtil.isBlank(userId)) {
            return;
        }
        UserCertificationBean userCertificationBean = certificationService.getCertification(userId);
        if (userCertificationBean == null) {
            return;
        }
        String certificationState = userCertificationBean.getState();
        if (CommonUtil.isBlank(certificationState)) {
            return;
        }
        // State "1" shows the badge; any other non-blank state makes it INVISIBLE, which keeps its
        // space in the layout.
        if ("1".equals(certificationState)) {
            authenticationText.setVisibility(View.VISIBLE);
        } else {
            authenticationText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * A null phoneText means initViews has not run, so there are no views to write to.
     */
    private void refreshDoctorInfo() {
        if (phoneText == null) {
            return;
        }
        DoctorInfo doctorInfo = UserSession.getNetHospitalUserInfo().getInfo();
        if (doctorInfo == null) {
            return;
        }

        // A blank name clears the text instead of leaving a previous doctor's name in place.
        if (!CommonUtil.isBlank(doctorInfo.getName())) {
            UiUtils.setTextSafe(nameText, doctorInfo.getName());
        } else {
            UiUtils.setTextSafe(nameText, "");
        }

        // The phone number is masked by CommonUtil.maskPhone before display; a blank number hides
        // the row.
        if (!CommonUtil.isBlank(doctorInfo.getPhone())) {
            UiUtils.setTextSafe(phoneText, CommonUtil.maskPhone(doctorInfo.getPhone()));
            phoneText.setVisibility(View.VISIBLE);
        } else {
            phoneText.setVisibility(View.GONE);
        }
    }

    private void openAccountDetail(View view) {
        ActionLogger.logAction(57);

        Intent intent = new Intent(getContext(), AccountDetailActivity.class);
        startActivity(intent);
    }

    /**
     * Rebuilds the income and expand lists from scratch, so refreshAll and the hospital-change
     * event can call it repeatedly without duplicates. Insertion order is display order.
     */
    private void refreshCardButtons() {
        this.expandItems.clear();
        this.incomeItems.clear();

        // Income, refund and the optional setting-driven entries are skipped for two app names;
        // the team-application entry below is added in every app.
        if (!CCPApplication.getAppName().equals("中山移动医生") && !CCPApplication.getAppName().equals("粤健康医生端")) {
            this.incomeItems.add(new CardButtonBean<>(R.drawable.ico_more_income, getString(R.string.my_income), this::openMyIncome));
            this.incomeItems.add(new CardButtonBean<>(R.drawable.ico_more_tui, getString(R.string.refund_application),
                    this::openRefundApplication));
            // Any null along the chain (user info, setting, or flag) ends at FALSE, so the
            // unboxing in the if below never meets null.
            Boolean isOpenPhysical = com.annimon.stream.Optional.ofNullable(UserSession.getNetHospitalUserInfo())
                    .map(NetHospitalUserInfo::getSetting)
                    .map(DoctorSetting::getEnablePhysicalExam)
                    .orElseGet(() -> Boolean.FALSE);
            if (isOpenPhysical) {
                this.incomeItems.add(new CardButtonBean<>(R.drawable.physical_examination_icon, "体格检查", this::openPhysicalExam));
            }
            Boolean isOpenStatistics = com.annimon.stream.Optional.ofNullable(UserSession.getNetHospitalUserInfo())
                    .map(NetHospitalUserInfo::getSetting)
                    .map(DoctorSetting::getEnableDataStatistics)
                    .orElseGet(() -> Boolean.FALSE);
            if (isOpenStatistics) {
                this.incomeItems.add(new CardButtonBean<>(R.drawable.statistics_icon, "数据统计", this::openDataStatistics));
            }
        }
        // The nursing-order entry is added only for one app name, after the setting-driven
        // entries.
        if (CCPApplication.getAppName().equals("安泰医生")) {
            this.incomeItems.add(new CardButtonBean<>(R.drawable.ico_more_huli, getString(R.string.web_nursing_order), this::openNursingOrder));
        }
        this.incomeItems.add(new CardButtonBean<>(R.drawable.ic_create_group, "创建团队申请", this::openTeamApply));
        // 指定应用屏蔽使用帮助
        if (!CCPApplication.getAppName().equals("粤健康医生端")) {
            this.expandItems.add(new CardButtonBean<>(R.drawable.ico_more_help, getString(R.string.annet_use_help), this::openUsingHelp));
        }
        this.expandItems.add(new CardButtonBean<>(R.drawable.annet_nav_info_fill, getString(R.string.about_annet), this::openAbout));

        this.expandAdapter.notifyDataSetChanged();
        this.incomeAdapter.notifyDataSetChanged();
    }

    private void openMyIncome() {
        MyIncomeActivity.start(getContext());
    }

    private void openRefundApplication() {
        RefundApplicationActivity.start(getContext());
    }

    /**
     * Requires a DoctorInfo in the session. Opens the web page with the login token and doctor id
     * in the fragment part of the URL; openDataStatistics opens the same page under a different
     * title.
     */
    private void openPhysicalExam() {
        String loginToken = com.android.volley.toolbox.JsonObjectRequest.getToken();
        String doctorId = UserSession.getNetHospitalUserInfo().getInfo().getDoctorId();
        String url = "https://hospital.example/hospitalpages/demoPage/medicRecord/index.html#/?token=" + loginToken + "&doctorId=" + doctorId;
        X5WebViewActivity.startWithTitle(getContext(), url, "体格检查");
    }

    private void openDataStatistics() {
        String loginToken = com.android.volley.toolbox.JsonObjectRequest.getToken();
        String doctorId = UserSession.getNetHospitalUserInfo().getInfo().getDoctorId();
        String url = "https://hospital.example/hospitalpages/demoPage/medicRecord/index.html#/?token=" + loginToken + "&doctorId=" + doctorId;
        X5WebViewActivity.startWithTitle(getContext(), url, "数据统计");
    }

    private void openNursingOrder() {
        NursingOrderActivity.start(getContext());
    }

    /**
     * Unlike the other web entries, the doctor id here comes from FeatureSwitch, not from the
     * session's DoctorInfo.
     */
    private void openTeamApply() {
        String loginToken = com.android.volley.toolbox.JsonObjectRequest.getToken();
        String url = "https://hospital.example/hospitalpages/demoPage/teamApply/index.html#/?token=" + loginToken + "&doctorId=" + FeatureSwitch.getDoctorId();
        X5WebViewActivity.startWithTitle(requireContext(), url, "创建团队申请");
    }

    private void openUsingHelp() {
        Intent intent = new Intent(getContext(), UsingHelpActivity.class);
        startActivity(intent);
    }

    private void openFollowup() {
        FollowupActivity.start(requireContext());
    }

    /**
     * Needs a selected hospital in the session; the admin page URL carries its org code and the
     * session user id, otherwise only a toast is shown.
     */
    private void openBackstage() {
        if (UserSession.getNetHospitalUserInfo() != null && UserSession.getNetHospitalUserInfo().getHospital() != null) {
            String url = "https://hospital.example/adminServer/m/hospital/index.html#"
                    + "/user/login?redirect=%2F"
                    + "&orgCode=" + UserSession.getNetHospitalUserInfo().getHospital().getOrgCode()
                    + "&userid=" + UserSession
                    .getUserId() + "&enter=app";
            X5WebViewActivity.start(getActivity(), url);
        } else {
            ToastUtils.show("请先选择医院");
        }

    }

    /**
     * Reads the current hospital and its data account from HospitalCache, derives a token, and
     * opens the teaching web page. getUserDataAccount() is dereferenced for every field, so a
     * hospital without a data account cannot reach the URL step.
     */
    private void openMedicalTeaching() {
        // 获取医院及账号信息
        NewHospitalBean hospitalBean = HospitalCache.getCurrentHospital();
        if (hospitalBean == null) {
            ToastUtils.show(CommonUtil.getStringRes(R.string.first_select_hospitals));
            return;
        }

        String orgCode = hospitalBean.getOrgCode();
        String deptCode = hospitalBean.getUserDataAccount().getDepCode();
        String deptName = hospitalBean.getUserDataAccount().getDeptName();
        String userId = hospitalBean.getUserDataAccount().getDataAccount();
        String name = hospitalBean.getUserDataAccount().getName();
        // The token is the MD5 hex of the data account, its data token and two semicolons.
        // Example: account "u1" and data token "t" hash the string "u1;t;".
        String rawToken = userId + ";" + hospitalBean.getUserDataAccount().getDataToken() + ";";
        String token = CommonUtil.md5Hex(rawToken);
        String phone = UserSession.getUserId();

        // 拼接url地址
        String url;
        // The app name selects which of two base addresses the query parameters are appended to.
        if ("肿瘤云医院".equals(CCPApplication.getAppName())) {
            url = "http://203.0.113.10:9873/app/index.html#/?orgcode=";
        } else {
            url = "http://203.0.113.11:8082/teaching/#/?orgcode=";
        }
        url += orgCode +
                "&deptcode=" + deptCode +
                "&userid=" + userId +
                "&name=" + name +
                "&deptname=" + deptName +
                "&token=" + token +
                "&uid=" + phone;

        // 打开医疗教学网页
        X5WebViewActivity.startWithTitle(getContext(), url, "医疗教学");
        LogUtils.logMessage("跳转医疗教学页面");
    }

    //移动bi医生端
    private void openMobileBi() {
        FragmentActivity activity = getActivity();
        if (null == activity) {
            LogUtils.logMessage("Fragment 获取Activity 上下文为空！");
            return;
        }
        DoctorData doctorData = (DoctorData) CacheUtil.getObject("wxsyDoctorData");
        if (null == doctorData) {
            LogUtils.logMessage("示例医院医生数据不能为空！");
            return;
        }
        String dataAccount = doctorData.getDataAccount();
        if (CommonUtil.isBlank(dataAccount)) {
            LogUtils.logMessage("示例医院医生账号不能为空！");
            return;
        }
        String miniBiUrl = "http://203.0.113.12:9001/mobile/home/index?empno=" + dataAccount;
        X5WebViewActivity.startWithTitle(activity, miniBiUrl, "移动bi");
    }

    /**
     * Appends service buttons once, in display order: admin always, report only if cached doctor
     * data exists at this moment, teaching for two app names, and follow-up always. The list is
     * not rebuilt later, so data cached afterwards does not add the report button.
     */
    private void initServiceButtons() {
        this.serviceItems.add(new CardButtonBean<>(R.drawable.ico_more_consult1, "后台管理端", this::openBackstage));
        if (null != (DoctorData) CacheUtil.getObject("wxsyDoctorData")) {
            this.serviceItems.add(new CardButtonBean<>(R.drawable.find_report, getString(R.string.found_report), this::openMobileBi));
        }
        if ("中六汇诊".equals(CCPApplication.getAppName()) || "肿瘤云医院".equals(CCPApplication.getAppName())) {
            this.serviceItems.add(new CardButtonBean<>(R.drawable.ic_medical_teaching, getString(R.string.found_medical_teaching), this::openMedicalTeaching));
        }
        this.serviceItems.add(new CardButtonBean<>(R.drawable.annet_homepage_smr_finish, "随访单", this::openFollowup));
        this.serviceAdapter.notifyDataSetChanged();

    }

    /**
     * Public refresh entry for the host screen. The count request also triggers loadDoctorDetail,
     * so the profile and toggles are re-synced as well.
     */
    public void refreshAll() {
        refreshUserInfo();
        loadTodayInquiryNum();
        refreshCardButtons();
    }

    /**
     * Fetches the full doctor record for the session doctor; the handler merges it into the
     * session and refreshes the limit label and toggles.
     */
    private void loadDoctorDetail() {
        NetHospitalUserInfo userInfo = UserSession.getNetHospitalUserInfo();
        if (userInfo == null) {
            return;
        }
        DoctorInfo doctorInfo = userInfo.getInfo();
        if (doctorInfo == null) {
            return;
        }

        String doctorId = doctorInfo.getDoctorId();
        String urlPrefix = "https://hospital.example/doctor/detail/";
        String url = urlPrefix + doctorId;

        VolleyRequestManager.getInstance().getJson(url, response -> handleDoctorDetailResponse(response)
                , error -> LogUtils.logMessage("获取医生信息失败" + error));
    }

    /**
     * getInt and getJSONObject throw JSONException when a key is missing, which the catch below
     * logs; a non-zero code is ignored without any log.
     */
    private void handleDoctorDetailResponse(JSONObject response) {
        try {
            int code = response.getInt("code");
            if (code != 0) {
                return;
            }
            String data = response.getJSONObject("data")
                    .toString();
            NetHospitalUserInfo userInfo = JsonUtils.fromJson(data, NetHospitalUserInfo.class);
            if (userInfo == null) {
                return;
            }
            //更新近期更新过的数据
            NetHospitalUserInfo info = UserSession
                    .getNetHospitalUserInfo();
            info.setInfo(userInfo.getInfo());
            info.setSetting(userInfo.getSetting());
            info.setPandect(userInfo.getPandect());
            info.setVisitDepartmentList(userInfo.getVisitDepartmentList());
            UserSession.saveNetHospitalUserInfo(info);
            DoctorSetting doctorSetting = userInfo.getSetting();
            if (doctorSetting != null) {
                UserSession.getNetHospitalUserInfo().setSetting(doctorSetting);
                String everydayMaxInquiryNum = doctorSetting.getEverydayMaxInquiryNum();
                // A blank limit leaves the label as it was instead of clearing it.
                if (!CommonUtil.isBlank(everydayMaxInquiryNum)) {
                    UiUtils.setTextSafe(interviewsMaxText, everydayMaxInquiryNum);
                }
            }

            // Both toggles re-sync from the server copy, overriding any locally cached state.
            if (null != userInfo.getInfo() && null != openServiceIcon) {
                Integer isOpenServe = userInfo.getInfo().getIsOpenServe();
                openServiceIcon.setSelected(isOpenServe != null && isOpenServe == 1);
            }
            if (null != userInfo.getInfo() && null != freeClinicIcon) {
                freeClinicIcon.setSelected(userInfo.getInfo().getCharityClinics());
            }
        } catch (JSONException e) {
            LogUtils.logMessage("获取医生信息失败" + e);
        }
    }

    /**
     * Builds one label per department in list order, so the dialog's index maps straight back to
     * visitDepartmentList. The current department gets a suffix and a department with a blank id
     * gets an invalid marker. Example: [A visiting, B without id] gives A with the current suffix
     * and B with the marker.
     */
    public void showVisitDepartmentDialog() {
        NetHospitalUserInfo userInfo = UserSession.getNetHospitalUserInfo();
        List<VisitDepartment> visitDepartmentList = userInfo.getVisitDepartmentList();
        // A missing or empty list shows no dialog at all.
        if (visitDepartmentList == null || visitDepartmentList.size() == 0) {
            return;
        }

        String[] items = new String[visitDepartmentList.size()];
        for (int i = 0; i < visitDepartmentList.size(); i++) {
            VisitDepartment visitDepartment = visitDepartmentList.get(i);
            if (visitDepartment.getVisiting() != null && visitDepartment.getVisiting()) {
                items[i] = visitDepartment.getDepartmentName() + "  (当前出诊科室)";
            } else {
                items[i] = visitDepartment.getDepartmentName();
            }
            if (CommonUtil.isBlank(visitDepartment.getDepartmentId())) {
                items[i] += "[无效科室]";
            }
        }

        new AlertDialog.Builder(getContext())
                .setTitle("请选择出诊科室")
                .setItems(items, (dialog, which) -> onDepartmentSelected(visitDepartmentList, dialog, which))
                .create()
                .show();
    }

    /**
     * Departments with a blank id are still listed, so the selection is rejected here with a toast
     * instead of being sent.
     */
    private void onDepartmentSelected(List<VisitDepartment> visitDepartmentList, DialogInterface dialog, int which) {
        VisitDepartment visitDepartment = visitDepartmentList.get(which);
        if (CommonUtil.isBlank(visitDepartment.getDepartmentId())) {
            ToastUtils.show("此科室ID为空，切换失败");
            return;
        }

        switchVisitDepartment(visitDepartment.getDepartmentId());
    }

    /**
     * Posts the doctor id and department id. On code 0, only the department with the matching id
     * is marked visiting, the session is persisted, and a ChangeNetHospitalEvent is posted. This
     * fragment receives that event too, so its department label is refreshed.
     */
    private void switchVisitDepartment(String departmentId) {
        if (departmentId == null) {
            ToastUtils.show("数据异常");
            return;
        }

        DoctorInfo info = UserSession
                .getNetHospitalUserInfo().getInfo();
        if (info == null || CommonUtil.isBlank(info.getDoctorId())) {
            ToastUtils.show("数据异常");
            return;
        }

        String url = "https://hospital.example/doctor/setVisitDepartment";
        Map<String, String> params = new HashMap<>();
        params.put("doctorId", info.getDoctorId());
        params.put("departmentId", departmentId);

        DialogUtil.showLoading(getActivity());
        VolleyRequestManager.getInstance().postJsonWithBody(url,
                response -> {
                    DialogUtil.dismissLoading();

                    if (response.optInt("code", -1) == 0) {
                        NetHospitalUserInfo info1 = UserSession
                                .getNetHospitalUserInfo();
                        List<VisitDepartment> visitDepartmentList = info1.getVisitDepartmentList();
                        // With no cached list, nothing is persisted and no event is posted, even
                        // though the server accepted the change.
                        if (visitDepartmentList != null) {
                            for (VisitDepartment visitDepartment : visitDepartmentList) {
                                visitDepartment.setVisiting(departmentId.equals(visitDepartment.getDepartmentId()));
                            }
                            UserSession
                                    .saveNetHospitalUserInfo(UserSession
                                            .getNetHospitalUserInfo());
                            EventBus.getDefault()
                                    .post(new ChangeNetHospitalEvent());
                        }
                    } else {
                        // A non-zero code is only logged; only a network error shows the retry
                        // toast.
                        LogUtils.logMessage("切换就诊科室失败" + response);
                    }
                }, error -> {
                    DialogUtil.dismissLoading();

                    LogUtils.logMessage("切换就诊科室失败：");
                    LogUtils.handleVolleyError(error);
                    ToastUtils.show("切换就诊科室失败，请稍后重试");
                },
                params);
    }

    /**
     * Called from the switch button; the response is parsed into a list of accounts and shown in
     * SwitchAccountListFragment.
     */
    private void loadSubAccount() {

        CCPApplication ccpApplication = CCPApplication.getInstance();
        isSubAccount = ccpApplication.isMainAccount();
        String url;
        if (isSubAccount) {
            url = "https://hospital.example/doctorSubAccount/get/" + UserSession
                    .getUserId();
        } else {
            url = "https://hospital.example/doctorSubAccount/getMain/" + UserSession
                    .getUserId();
        }
        VolleyRequestManager.getInstance().getJson(url, response -> handleSwitchAccountResponse(response),
                LogUtils::handleVolleyError);
    }

    /**
     * Blank data shows nothing; the response is logged in every case.
     */
    private void handleSwitchAccountResponse(JSONObject response) {
        if (response.optInt("code", -1) == 0) {
            String data = response.optString("data");
            if (!CommonUtil.isBlank(data)) {
                List<SwitchAccount> switchAccounts = JsonUtils.parseList(data, SwitchAccount[].class);
                showSwitchAccountList(switchAccounts);
            }
        } else {
            LogUtils.logMessage(response.toString());
        }
        LogUtils.logMessage(response.toString());
    }

    //展示可切换账户列表
    private void showSwitchAccountList(List<SwitchAccount> switchAccounts) {
        if (switchAccounts == null) {
            ToastUtils.show("无可切换账号");
            return;
        }
        if (getFragmentManager() == null) {
            return;
        }
        Fragment fragment = getFragmentManager().findFragmentByTag("SwitchAccountListFragment");
        if (fragment == null) {
            fragment = new SwitchAccountListFragment();
        }
        ((SwitchAccountListFragment) fragment).setAccounts(switchAccounts);
        ((SwitchAccountListFragment) fragment).show(getFragmentManager(), "SwitchAccountListFragment");
    }

    /**
     * Delivered on the main thread, so the handler can touch views directly. It re-fetches the
     * doctor detail and then rebuilds buttons, user info and department from the session as it is
     * now; the detail response updates the toggles again when it arrives.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChangeNetHospitalEvent(ChangeNetHospitalEvent event) {
        loadDoctorDetail();
        refreshCardButtons();
        refreshUserInfo();
        refreshVisitDepartment();
        DoctorInfo doctorInfo = UserSession
                .getNetHospitalUserInfo().getInfo();
        openServiceIcon.setSelected(doctorInfo != null && doctorInfo.getIsOpenServe() != null && doctorInfo.getIsOpenServe() == 1);

        // 指定医院隐藏“工具”“服务”布局
        if (toolServiceLayout != null) {
            if ("szsykyy".equals(FeatureSwitch.getHospitalKey())) {
                toolServiceLayout.setVisibility(View.GONE);
            } else {
                toolServiceLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Hides the row when there are no departments. Otherwise it shows the name of the first
     * department marked visiting and clears the text if none is marked. Example: [A false, B true,
     * C true] shows B.
     */
    private void refreshVisitDepartment() {
        if (visitDepartmentLayout == null) {
            return;
        }

        List<VisitDepartment> visitDepartmentList = UserSession.getNetHospitalUserInfo().getVisitDepartmentList();
        if (visitDepartmentList == null || visitDepartmentList.size() == 0) {
            visitDepartmentLayout.setVisibility(View.GONE);
        } else {
            visitDepartmentLayout.setVisibility(View.VISIBLE);
            for (VisitDepartment visitDepartment : visitDepartmentList) {
                if (visitDepartment.getVisiting() != null && visitDepartment.getVisiting()) {
                    UiUtils.setTextSafe(visitDepartmentText, visitDepartment.getDepartmentName());
                    return;
                }
            }
        }
        // Reached only when the list is empty or when no entry is marked visiting; returning early
        // above skips this clear.
        UiUtils.setTextSafe(visitDepartmentText, "");
    }

    /**
     * Builds and shows the doctor's QR popup. The popup field keeps the last popup so a tap on its
     * content can dismiss it.
     */
    private class DoctorQrCodeHelper {
        private PopupBuilder popup;

        private void dismissPopup() {
            if (popup != null && popup.isShowing()) {
                popup.dismiss();
            }
        }

        private void onPopupClick(View view) {
            this.dismissPopup();
        }

        /**
         * The response's data object holds a type and a payload: "url" loads the payload as an
         * image address, "stream" decodes it as Base64 image bytes, and any other type leaves the
         * image empty. A missing data object throws inside the try and ends in the failure toast.
         */
        private void loadQrImage(ImageView ivQrCode, JSONObject response) {
            try {
                JSONObject jsonObject = response.optJSONObject("data");
                String type = jsonObject.optString("type");
                String data = jsonObject.optString("data");
                if (type.equals("url")) {
                    UiUtils.loadImage(data, ivQrCode);
                } else if (type.equals("stream")) {
                    Bitmap bitmap = decodeBase64Image(data);
                    ivQrCode.setImageBitmap(bitmap);
                }
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtils.show("获取二维码失败，请稍后重试");
            }
            LogUtils.logMessage(response.toString());
        }

        /**
         * Requires a user id, a hospital and a DoctorInfo in the session; each missing piece logs
         * and returns, and only the missing hospital also shows a toast. The popup is shown right
         * away, and the QR image is filled in whenever the request completes.
         */
        private void showDoctorQrCode() {
            if (CommonUtil.isBlank(UserSession.getUserId())) {
                LogUtils.logMessage("个人userId为空，获取个人信息失败！");
                return;
            }

            Hospital hospitalInfo = UserSession.getNetHospitalUserInfo().getHospital();
            if (hospitalInfo == null) {
                LogUtils.logMessage("医院信息");
                ToastUtils.show("请选择互联网医院");
                return;
            }
            Hospital myHospitalInfo = UserSession.getNetHospitalUserInfo()
                    .getHospital();
            if (myHospitalInfo == null) {
                LogUtils.logMessage("互联网医院信息为空！");
                return;
            }

            String url = "https://hospital.example/user/createQRCode/" + myHospitalInfo.getOrgCode() + "/" + UserSession
                    .getUserId();
            DoctorInfo doctorInfo = UserSession.getNetHospitalUserInfo()
                    .getInfo();
            if (doctorInfo == null) {
                LogUtils.logMessage("数据库个人信息为空，获取个人信息失败！");
                return;
            }
            FragmentActivity activity = getActivity();
            // Inflated with a null parent because the popup supplies its own window.
            View popView = LayoutInflater.from(activity).inflate(R.layout.qr_code_doctor_info_popup_window, null, false);

            RelativeLayout rlQrRoot = popView.findViewById(R.id.rl_doctor_info_qr_root);

            ImageView ivDoctorFace = popView.findViewById(R.id.iv_doctor_qr_face);
            TextView tvDoctorName = popView.findViewById(R.id.tv_doctor_qr_name);
            TextView tvDoctorJobtitle = popView.findViewById(R.id.tv_doctor_qr_profession);
            TextView tvDoctorDepartment = popView.findViewById(R.id.tv_doctor_qr_department);
            ImageView ivQrCode = popView.findViewById(R.id.iv_qr_code);

            UiUtils.loadImageWithPlaceholder(doctorInfo.getHeadImage(), ivDoctorFace, R.drawable.annet_chat_male);
            UiUtils.setTextSafe(tvDoctorName, doctorInfo.getName());
            // The position text goes through CommonUtil.getPinyin before display.
            UiUtils.setTextSafe(tvDoctorJobtitle, CommonUtil.getPinyin(doctorInfo.getPosition()));
            UiUtils.setTextSafe(tvDoctorDepartment, doctorInfo.getDepartment());

            // Tapping anywhere on the popup's root dismisses it.
            rlQrRoot.setOnClickListener(this::onPopupClick);
            // 指定应用的二维码不需要请求网络接口，直接本地生成
            if ("粤健康医生端".equals(CCPApplication.getAppName())) {
                // The locally built code is a 480 by 480 bitmap of a fixed address.
                ivQrCode.setImageBitmap(QrCodeUtils.createQrCode("http://ci.example/web/pages/download/download?group_uuid=YOUR_GROUP_UUID", 480, 480));
            } else {
                VolleyRequestManager.getInstance().getJson(url, response -> loadQrImage(ivQrCode, response),
                        LogUtils::handleVolleyError);
            }

            PopupBuilder.Builder builder = new PopupBuilder.Builder(activity);
            builder.setContentView(popView);
            builder.setSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            builder.setAnimationStyle(R.style.AnimUp);
            // With full-screen size, a 0.8 background alpha and outside touch enabled, the popup
            // covers the tab over a partly transparent background.
            builder.setBackgroundAlpha(0.8f);
            builder.setOutsideTouchable(true);

            this.popup = builder.build();
            this.showPopup();
        }

        /**
         * The QR button serves only as the anchor that supplies the window; the popup is centred,
         * and showing is skipped if it is already visible.
         */
        private void showPopup() {
            if (popup != null && !popup.isShowing()) {
                popup.showAtLocation(qrCodeButton, Gravity.CENTER, 0, 0);
            }
        }

        /**
         * Returns null when decoding fails, either from bad Base64 or from bytes that are not an
         * image; setImageBitmap(null) then leaves the view empty.
         */
        Bitmap decodeBase64Image(String base64) {
            Bitmap bitmap = null;
            try {
                byte[] data = Base64.decode(base64, Base64.DEFAULT);
                bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }
    }
}
