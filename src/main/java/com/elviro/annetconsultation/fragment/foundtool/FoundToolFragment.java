/*
 * Builds two three-column grids of card buttons, tools and services, for the discover tab. Each
 * card carries a Runnable, and a click at a position runs it. The app name, the theme style and
 * cached doctor data decide which cards are added and in what order. Each click first records a
 * tracking id chosen from the card's index and the grid it is in. The card actions open local
 * screens, open web pages whose URLs carry the user's account data, launch an external app or
 * download and install its APK, and start the scanner, whose result comes back through
 * onActivityResult.
 */
package com.elviro.annetconsultation.fragment.foundtool;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elviro.annetconsultation.CCPApplication;
import com.elviro.annetconsultation.ThemeResources;
import com.elviro.annetconsultation.activity.anesthesiaweb.AnesthesiaWebActivity;
import com.elviro.annetconsultation.activity.CaptureActivity;
import com.elviro.annetconsultation.activity.OperationOrderActivity;
import com.elviro.annetconsultation.activity.smartinput.SmartInputActivity;
import com.elviro.annetconsultation.activity.smartinputvoice.SmartInputVoiceActivity;
import com.elviro.annetconsultation.activity.smartnote.SmartNoteTempActivity;
import com.elviro.annetconsultation.activity.x5webview.X5WebViewActivity;
import com.elviro.annetconsultation.adapter.CardButtonRunnableAdapter;
import com.elviro.annetconsultation.track.ActionLogger;
import com.elviro.annetconsultation.bean.CardButtonBean;
import com.elviro.annetconsultation.bean.DoctorData;
import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.bean.ResponseMessage;
import com.elviro.annetconsultation.bean.SmartInputInfoBean;
import com.elviro.annetconsultation.channel.ChannelHelper;
import com.elviro.annetconsultation.network.VolleyRequestManager;
import com.elviro.annetconsultation.request.HospitalCache;
import com.elviro.annetconsultation.request.UserSession;
import com.elviro.annetconsultation.util.DialogUtil;
import com.elviro.annetconsultation.util.FileUtils;
import com.elviro.annetconsultation.util2.AppPaths;
import com.elviro.annetconsultation.util2.CacheUtil;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.annetconsultation.util2.JsonUtils;
import com.elviro.annetconsultation.util2.LogUtils;
import com.elviro.annetconsultation.util2.ToastUtils;
import com.elviro.hospital.szykyy.R;
import com.google.gson.reflect.TypeToken;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

// 发现页 工具栏 Fragment
public class FoundToolFragment extends Fragment {

    /**
     * Pairs the scanner launch in openScanner with the check in onActivityResult.
     */
    private static final int SCANNIN_GREQUEST_CODE = 100;

    private View rootView;

    // 工具卡
    private RecyclerView toolRecyclerView;
    private CardButtonRunnableAdapter toolAdapter;
    /**
     * The order of this list sets each card's click position and so its tracking id in trackClick.
     */
    private final List<CardButtonBean<Runnable>> toolCards = new ArrayList<>();

    // 服务卡
    private RecyclerView serviceRecyclerView;
    private CardButtonRunnableAdapter serviceAdapter;
    private final List<CardButtonBean<Runnable>> serviceCards = new ArrayList<>();

    /**
     * Reloaded from HospitalCache by each action that needs it, just before use.
     */
    private NewHospitalBean hospital;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
      // Only results for the scanner request are handled, whatever the result code. A null data
      // intent is logged and dropped. Otherwise the result is handled first and then forwarded.
      if (SCANNIN_GREQUEST_CODE==requestCode){
            if (data == null) {
                LogUtils.logWithClass(this.getActivity().getClass(),"data == null");
                return;
            }
            CommonUtil.handleScanResult(getContext(), data);
            CommonUtil.forwardScanResult(getContext(), data);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // As with the root view, the cards are built only on the first call; later calls reuse the
        // cached view.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_found_tool, container, false);

            prepareView();
            initRecyclers(rootView);
        }

        return rootView;
    }

    private void prepareView() {
    }

    /**
     * 初始化卡片
     * @param rootView rootView
     */
    private void initRecyclers(View rootView) {
        toolRecyclerView = (RecyclerView) rootView.findViewById(R.id.rv_tool);

        loadToolCards();

        // The adapter is created after loadToolCards, so it starts with the filled list.
        toolAdapter = new CardButtonRunnableAdapter(toolCards);
        toolAdapter.setLayoutType(1);
        toolRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        toolRecyclerView.setAdapter(toolAdapter);

        toolAdapter.setOnItemClickListener(this::onToolItemClick);

        // 部分版本隐藏工具布局
        if ("九院移动医疗".equals(CCPApplication.getAppName())){
            // Only the container is hidden here. The tool cards above are still loaded and wired
            // for this app name.
            rootView.findViewById(R.id.ll_tool_root_view).setVisibility(View.GONE);
        }

        // 部分版本隐藏服务布局
        if ("云游粤医".equals(CCPApplication.getAppName())) {
            // For this app name the service grid, its adapter and its cards are never created, so
            // serviceRecyclerView and serviceAdapter stay null.
            rootView.findViewById(R.id.ll_service_root_view).setVisibility(View.GONE);
        } else {
            serviceRecyclerView = (RecyclerView) rootView.findViewById(R.id.rv_service);

            loadServiceCards();

            serviceAdapter = new CardButtonRunnableAdapter(serviceCards);
            serviceAdapter.setLayoutType(1);
            serviceRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
            serviceRecyclerView.setAdapter(serviceAdapter);

            serviceAdapter.setOnItemClickListener(this::onServiceItemClick);
        }
    }

    /**
     * 点击工具栏卡片
     *
     * @param pos 点击的项
     */
    private void onToolItemClick(int pos) {
        // Positions at or past the end of the list are ignored, so they are neither tracked nor
        // run.
        if (pos >= toolCards.size()) {
            return;
        }

        // The click is recorded before the action runs, so it is counted even if the action exits
        // early.
        trackClick(pos, "toolCardAdapter");

        Runnable toRun = toolCards.get(pos).getExpand();
        if (toRun != null) {
            toRun.run();
        }
    }

    /**
     * 点击服务栏卡片
     * @param pos 点击的索引
     */
    private void onServiceItemClick(int pos) {
        if (pos >= serviceCards.size()) {
            return;
        }

        trackClick(pos, "serviceAdapter");

        // A card without a Runnable is tracked but does nothing.
        Runnable toRun = serviceCards.get(pos).getExpand();
        if (toRun != null) {
            toRun.run();
        }
    }

    /**
     * 扫描测量信息
     */
    private void openScanner() {
        Intent intent = new Intent(getContext(), CaptureActivity.class);
        startActivityForResult(intent, SCANNIN_GREQUEST_CODE);
    }

    /**
     * 跳转智能笔记
     */
    private void openSmartNote() {
        Intent intent = new Intent(getContext(), SmartNoteTempActivity.class);
        startActivity(intent);
    }

    /**
     * 打开USB设备
     */
    private void openUsbDevices() {
        ChannelHelper.getInstance().openUsbDevices(getActivity());
    }

    /**
     * 语音录入
     */
    private void openVoiceInput() {
        // 语音录入
        String[] info = CommonUtil.getSmartInputInfo();
        // The array is read by position as ip, port and token. If any of the three is empty, the
        // setup screen opens; otherwise all three are packed into a bean for the voice screen.
        String ip = info[0];
        String port = info[1];
        String token = info[2];
        if (CommonUtil.isEmpty(ip) || CommonUtil.isEmpty(port) || CommonUtil.isEmpty(token)) {
            Intent intent = new Intent(getContext(), SmartInputActivity.class);
            startActivity(intent);
        } else {
            SmartInputInfoBean smartInputInfoBean = new SmartInputInfoBean();
            smartInputInfoBean.setIP(ip);
            smartInputInfoBean.setPORT(port);
            smartInputInfoBean.setTOKEN(token);
            smartInputInfoBean.setTYPE("AnnetSmartInput");
            Intent intent = new Intent(getContext(), SmartInputVoiceActivity.class);
            intent.putExtra("smartInputInfoBean", smartInputInfoBean);
            startActivity(intent);
        }
    }

    /**
     * 手麻排班
     */
    private void openOperationOrder() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), OperationOrderActivity.class);
        hospital = HospitalCache.getCurrentHospital();
        if (hospital != null) {
            // The activity is started only after a hospital is selected; without one the user gets
            // a toast instead.
            getContext().startActivity(intent);
        } else {
            ToastUtils.show(CommonUtil.getString(R.string.first_select_hospitals));
        }
    }

    /**
     * 手麻麻醉
     */
    private void openAnesthesia() {
        Intent intent = new Intent(getContext(), AnesthesiaWebActivity.class);
        startActivity(intent);
    }

    /**
     * 数字化手术室
     */
    private void openDigitalOperating() {
        Intent intent = new Intent();
        // Targets a fixed activity inside a separate installed package.
        ComponentName cn = new ComponentName("com.elviro.open", "com.videogo.LoginSelectActivity");
        intent.setComponent(cn);
        intent.setAction("android.intent.action.MAIN");

        try {
            PackageInfo info = getActivity().getPackageManager().getPackageInfo("com.elviro.open", 0);
            // The external app launches only when its installed versionName matches exactly. Any
            // other version clears the download folder, so the prompt offers a fresh download. If
            // the package is not installed, getPackageInfo throws, and the catch shows the same
            // prompt.
            if (info != null && !info.versionName.equals("2.3.4.0714")) {
                FileUtils.delete(AppPaths.DOWNLOAD_DIR);
                showInstallPrompt();
            } else {
                startActivity(intent);
            }
        } catch (Exception e) {
            showInstallPrompt();
            e.printStackTrace();
        }
    }

    /**
     * 院长驾驶舱
     */
    private void openCockpit() {
        hospital = HospitalCache.getCurrentHospital();
        if(hospital == null){
            ToastUtils.show(CommonUtil.getString(R.string.first_select_hospitals));
            return;
        }
        HashMap params = new HashMap<>();
        params.put("orgName", hospital.getOrgName());
        params.put("userId", UserSession.getUserId());
        params.put("dataAccount", UserSession.getDataAccount());
        // The token is encoded from the string "account;token;", with the trailing separator
        // included.
        String info = UserSession.getDataAccount() + ";" + UserSession.getDataToken() + ";";
        params.put("token", CommonUtil.encodeToken(info));
        params.put("ip", hospital.getOrganizationConfig().getCdsIp());
        // The numeric port becomes a string through concatenation.
        params.put("port", hospital.getOrganizationConfig().getCdsWebSocketPort()+"");
        String url = "http://203.0.113.10:8081/deanCockpit/mainPage";

        // The response is handled by onCockpitResponse; a failed request is only logged.
        VolleyRequestManager.getInstance().postJsonWithBody(url,
                response -> onCockpitResponse(response) ,
                error -> LogUtils.log(error.toString()), params);
    }
    /**
     *  跳转到医疗教学页面
     */
    private void openMedicalTeaching() {
        hospital = HospitalCache.getCurrentHospital();
        if(hospital == null){
            ToastUtils.show(CommonUtil.getString(R.string.first_select_hospitals));
            return;
        }

        String orgcode = hospital.getOrgCode();
        String deptcode = hospital.getUserDataAccount().getDepCode();
        String deptname = hospital.getUserDataAccount().getDeptName();
        String userid = hospital.getUserDataAccount().getDataAccount();
        String name = hospital.getUserDataAccount().getName();
        // Builds the same "account;token;" form as the cockpit request, but from the hospital's
        // user data account rather than the session.
        String info = userid + ";" + hospital.getUserDataAccount().getDataToken() + ";";
        String token = CommonUtil.encodeToken(info);
        String uid = UserSession.getUserId();

        String url = "http://203.0.113.10:8082/teaching/#/?orgcode=" + orgcode + "&deptcode="
                + deptcode + "&userid=" + userid + "&name=" + name + "&deptname=" + deptname
                + "&token=" + token + "&uid=" + uid;

        // Some app names replace the default URL. One of them uses a bare URL that carries none of
        // the query values built above.
        if ("泉州市第一医院会诊平台".equals(CCPApplication.getAppName())){
            url = "http://203.0.113.20:19876/app/#/?orgcode=" + orgcode + "&deptcode="
                    + deptcode + "&userid=" + userid + "&name=" + name + "&deptname=" + deptname
                    + "&token=" + token + "&uid=" + uid;
        } else if ("重症互联".equals(CCPApplication.getAppName())){
            url = "http://203.0.113.30:9011/app";
        }

        X5WebViewActivity.startWithTitle(getContext(), url, "医疗教学");
        LogUtils.log("跳转医疗教学页面");
    }

    /*安装APK提示*/
    protected void showInstallPrompt() {
        // The same directory and file name that downloadPlugin saves to, so a finished download is
        // found here and installed directly.
        final String filePath = AppPaths.DOWNLOAD_DIR+"/Digital-operating-room-2.3.4.0714.apk";

        boolean isTrue = FileUtils.exists(filePath);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        String sureStr = CommonUtil.getString(R.string.download_install);
        if (isTrue) {
            sureStr = CommonUtil.getString(R.string.have_download_install);
        }
        final boolean finalIsTrue = isTrue;
        // The positive button installs the file if it exists and downloads it otherwise; the
        // negative button only dismisses the dialog.
        builder.setTitle(CommonUtil.getString(R.string.annet_prompt)).setMessage(sureStr).setPositiveButton(CommonUtil.getString(R.string.annet_ok),
                (dialog, which) -> {
                    if (finalIsTrue) {
                        installApk(filePath);
                    } else {
                        downloadPlugin();
                    }

                }).setNegativeButton(CommonUtil.getString(R.string.annet_cancel), (dialog, which) -> {

        }).create().show();
    }
    /*下载插件APK*/
    private void downloadPlugin() {
        // A determinate horizontal bar from 0 to 100, fed by inProgress below.
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setIndeterminate(false);/*设置进度条是否为不明确*/
        progressDialog.setMax(100);/*最大值*/
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);/*水平进度条*/
        progressDialog.setCancelable(true);
        progressDialog.setTitle(CommonUtil.getString(R.string.on_download_plug));
        progressDialog.show();

        String url = "https://downloads.example/plugins/Digital-operating-room-2.3.4.0714.apk";
        OkHttpUtils.get()
                .url(url)
                .build()
                .execute(new FileCallBack(AppPaths.DOWNLOAD_DIR, "Digital-operating-room-2.3.4.0714.apk")
                {


                    @Override
                    public void onResponse(File response, int id) {
                        progressDialog.dismiss();
                        LogUtils.log(response.toString());
                        String filePath = response.getPath();
                        installApk(filePath);
                    }

                    @Override
                    public void inProgress(float progress, long total, int id) {
                        // Progress arrives as a fraction from 0 to 1. For example, 0.42 becomes 42
                        // on the bar.
                        progressDialog.setProgress((int) (100 * progress));
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // On failure the dialog closes and the exception message is shown.
                        progressDialog.dismiss();
                        ToastUtils.show(e.getMessage());
                        LogUtils.log(e.toString());
                    }
                });
    }
    /*安装APK*/
    private void installApk(String filePath) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        // The grant flags let the installer read the content URI used on newer systems.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        try {
            Uri data;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                data = FileProvider.getUriForFile(getActivity(), getActivity().getApplicationContext().getPackageName() + ".zhihuMatisseFileProvider", new File(filePath));
            } else {
                data = Uri.parse("file://" + filePath);
            }
            i.setDataAndType(data, "application/vnd.android.package-archive");
            getActivity().startActivity(i);
        } catch (Exception e) {
            LogUtils.log("安装最新版APP失败" + e);
            ToastUtils.show("安装最新版APP失败");
        }
    }

    private void onCockpitResponse(JSONObject jsonObject) {
        // The TypeToken keeps the generic type, so JsonUtils can parse the wrapper.
        Type type = new TypeToken<ResponseMessage<Object>>() {
        }.getType();
        ResponseMessage responseMessage = JsonUtils.fromJson(jsonObject, type);

        // The code must be "OK" and the message "success"; any other response is only logged.
        if (responseMessage.getCode().equals("OK") && responseMessage.getMessage().equals("success")) {

            // Stays empty if "data" is missing or has no "url", and then no page opens.
            String responseUrl = "";
            LogUtils.log(jsonObject.toString());
            try {
                JSONObject data = jsonObject.getJSONObject("data");
                 responseUrl = data.optString("url");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (!CommonUtil.isEmpty(responseUrl)) {
                X5WebViewActivity.startWithTitle(getActivity(), responseUrl, "院长驾驶舱");
            }
        } else {
            LogUtils.log(jsonObject.toString());
        }
    }

    /**
     * 加载工具类卡片
     */
    private void loadToolCards() {
        // The list is cleared so a rebuild doesn't add duplicates.
        toolCards.clear();

        // 部分版本去除扫描、智能笔记
        if (!"医疗云".equals(CCPApplication.getAppName())) {
            // In the full set, the tool cards come in the order scan, smart note, USB, voice
            // input, so positions 0 to 3 get tracking ids 39 to 42.
            toolCards.add(new CardButtonBean(ThemeResources.getScanIcon(), getString(R.string.found_scan), (Runnable) this::openScanner));

            // 应用名称为 app_zlhz_name 时不显示智能笔记
            String pname = DialogUtil.getApplicationLabel(getContext());
            if (!CommonUtil.getString(R.string.app_zlhz_name).equals(pname)) {
                toolCards.add(new CardButtonBean(ThemeResources.getSmartNoteIcon(), getString(R.string.found_smartnote), (Runnable) this::openSmartNote));
            }
        }

        // 部分版本去除USB、语音录入卡
        if ("云游粤医".equals(CCPApplication.getAppName())) {
            // Returns before both the USB and the voice card. For "云游粤医" this leaves only the scan
            // and smart-note cards.
            return;
        }

        // 部分版本去除USB卡片
        if (!"医疗云".equals(CCPApplication.getAppName())) {
            // This constructor takes a subhead instead of an action, so the Runnable is attached
            // afterwards with setExpand.
            CardButtonBean<Runnable> usb = new CardButtonBean<>(ThemeResources.getUsbIcon(), getString(R.string.found_usb), getString(R.string.found_usb_subhead));
            usb.setExpand((Runnable) this::openUsbDevices);
            toolCards.add(usb);
        }

        CardButtonBean<Runnable> speech = new CardButtonBean<>(ThemeResources.getVoiceInputIcon(), getString(R.string.found_voice_input), getString(R.string.found_voice_input_subhead));
        speech.setExpand((Runnable) this::openVoiceInput);
        toolCards.add(speech);
    }

    /**
     * 加载服务类卡片
     */
    private void loadServiceCards() {
        serviceCards.clear();

        // The first two service cards are always added, with different labels for one app name.
        // Positions 0 and 1 therefore track as 43 and 44.
        serviceCards.add(new CardButtonBean(ThemeResources.getOrIcon(), "中六汇诊".equals(CCPApplication.getAppName()) ? "手麻排班" :getString(R.string.found_operation), (Runnable) this::openOperationOrder));
        serviceCards.add(new CardButtonBean(ThemeResources.getAnaesthesiaIcon(), "中六汇诊".equals(CCPApplication.getAppName()) ? "手术麻醉历程" : getString(R.string.found_anaesthesia), (Runnable) this::openAnesthesia));

        // 部分版本只显示手麻卡片
        if (!"九院移动医疗".equals(CCPApplication.getAppName())) {
            // 数字化手术室 (部分版本、部分主题不显示)
            if (!"医疗云".equals(CCPApplication.getAppName()) && ThemeResources.getThemeStyle()!= 1) {
                serviceCards.add(new CardButtonBean(ThemeResources.getDigitalOrIcon(), getString(R.string.found_digitalor), (Runnable) this::openDigitalOperating));
            }

            serviceCards.add(new CardButtonBean(ThemeResources.getCockpitIcon(), getString(R.string.found_cockpit), (Runnable) this::openCockpit));

            // Whether the report card appears is decided once, when the cards are built.
            // openMobileBi checks the cache again when clicked.
            if ((DoctorData) CacheUtil.get("wxsyDoctorData") != null) {
                serviceCards.add(new CardButtonBean(R.drawable.find_report, getString(R.string.found_report), (Runnable) this::openMobileBi));
            }

            // 部分版本显示医疗教学卡片
            if ("中六汇诊".equals(CCPApplication.getAppName()) || "重症互联".equals(CCPApplication.getAppName()) || "泉州市第一医院会诊平台".equals(CCPApplication.getAppName())) {
                serviceCards.add(new CardButtonBean(R.drawable.ic_medical_teaching, getString(R.string.found_medical_teaching), (Runnable) this::openMedicalTeaching));
            }

            // Whenever the service list goes past its first two cards, the image-reading card
            // comes last.
            serviceCards.add(new CardButtonBean(R.drawable.ico_cloudpacs, "影像阅片", (Runnable) this::openImagePacs));
        }
    }

    /**
     * 云影像工作站登录
     */
    private void openImagePacs() {
        // The login account and credential are joined with "+" before encoding.
        String originalText = UserSession.getLoginAccount() + "+" + UserSession.getLoginCredential();
        byte[] textBytes = originalText.getBytes(StandardCharsets.UTF_8);
        byte[] key = ("XOR_KEY_PLACEHOLDER").getBytes();

        byte[] encryptedBytes = new byte[textBytes.length];
        for (int i = 0; i < textBytes.length; i++) {
            // Each byte is XORed with the key byte at i mod the key length, so the key repeats.
            // With a 4-byte key, byte 5 uses key[1].
            encryptedBytes[i] = (byte) (textBytes[i] ^ key[i % key.length]);
        }

        // The XORed bytes are Base64-encoded and sent as the user query parameter.
        String base64 = new String(Base64.encode(encryptedBytes, Base64.DEFAULT));
        String url = "http://203.0.113.40:8411/phantomcz/app/urlLogin?user=" + base64;

        X5WebViewActivity.startWithTitle(getActivity(), url, " ");
    }

    /**
     * 移动bi
     */
    private void openMobileBi() {
        // getActivity returns null once the fragment is detached, so the method exits early.
        FragmentActivity activity = getActivity();
        if (activity == null) {
            LogUtils.log("Fragment 获取Activity 上下文为空！");
            return;
        }

        DoctorData doctorData = (DoctorData) CacheUtil.get("wxsyDoctorData");
        if (doctorData == null) {
            LogUtils.log("示例医院医生数据不能为空！");
            return;
        }

        // The employee number is taken from the cached doctor data and sent as the empno
        // parameter.
        String empNo = doctorData.getDataAccount();

        if (CommonUtil.isEmpty(empNo)) {
            LogUtils.log("示例医院医生账号不能为空！");
            return;
        }

        String url = "http://203.0.113.50:9001/mobile/home/index?empno=" + empNo;
        X5WebViewActivity.startWithTitle(activity, url, "移动bi");
    }

    /**
     * 点击统计
     *
     * @param pageNum     点击的索引
     * @param adapterName 适配器名称
     */
    private void trackClick(int pageNum, String adapterName) {
        // Positions 0 to 3 map to ids 39 to 42 for the tool grid and 43 to 46 for any other
        // adapter name. For example, service position 2 gives 45. Positions 4 and up are not
        // recorded.
        switch (pageNum) {
            case 0:
                ActionLogger.record("toolCardAdapter".equals(adapterName) ? 39 : 43);
                break;
            case 1:
                ActionLogger.record("toolCardAdapter".equals(adapterName) ? 40 : 44);
                break;
            case 2:
                ActionLogger.record("toolCardAdapter".equals(adapterName) ? 41 : 45);
                break;
            case 3:
                ActionLogger.record("toolCardAdapter".equals(adapterName) ? 42 : 46);
                break;
            default:
        }
    }

}
