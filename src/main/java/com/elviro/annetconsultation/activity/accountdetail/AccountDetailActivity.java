/*
 * Shows and edits the signed-in doctor's account profile. onCreate reads the user's locally stored
 * record and the app name, builds the views, and has the presenter fill them from that record. It
 * then requests fresh doctor details from the server and asks the presenter for the account's
 * hospitals. The server details are merged into the session's NetHospitalUserInfo and displayed.
 * Introduction, send word and speciality are edited in dialogs that update the text at once and
 * post just that one field. Image, crop, profession and department results come back through
 * onActivityResult, keyed by request code.
 */
package com.elviro.annetconsultation.activity.accountdetail;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elviro.annetconsultation.activity.AccountHospitalInfoActivity;
import com.elviro.annetconsultation.adapter.AccountHospitalListAdapter;
import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.bean.UserBaseInfoBean;
import com.elviro.annetconsultation.bean.nethospitaluser.DoctorInfo;
import com.elviro.annetconsultation.bean.nethospitaluser.NetHospitalUserInfo;
import com.elviro.annetconsultation.mvp.MVPBaseActivity;
import com.elviro.annetconsultation.network.VolleyRequestManager;
import com.elviro.annetconsultation.request.UserSession;
import com.elviro.annetconsultation.track.UserInfoManager;
import com.elviro.annetconsultation.track.UserInfoManager2;
import com.elviro.annetconsultation.util.DialogUtil;
import com.elviro.annetconsultation.util.UiUtils;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.annetconsultation.util2.JsonUtils;
import com.elviro.annetconsultation.util2.LogUtils;
import com.elviro.annetconsultation.util2.ToastUtils;
import com.elviro.annetconsultation.view.CustomDialog;
import com.elviro.hospital.szykyy.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 帐号详情Activity
 */
public class AccountDetailActivity extends MVPBaseActivity<AccountDetailView, AccountDetailPresenter>
        implements AccountDetailView, View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * 用户Id
     */
    private String userId;
    /**
     * Its height is set by showHospitals, and any layout change on it scrolls the page back to the
     * top.
     */
    private ListView hospitalList;
    /**
     * 医院列表数据源
     */
    private final List<NewHospitalBean> hospitals = new ArrayList<>();
    /**
     * 医院列表适配器
     */
    private AccountHospitalListAdapter hospitalAdapter;
    /**
     * Local user record store; initData reads the current user's record from it, and a department
     * change is saved back through it.
     */
    private UserInfoManager2 userInfoDao;
    /**
     * Loaded in initData and passed to the presenter and to the hospital info screen; onItemClick
     * checks it for null before use.
     */
    private UserBaseInfoBean userInfo;
    private RelativeLayout faceLayout;
    private RelativeLayout nameLayout;
    private RelativeLayout hospitalLayout;
    private RelativeLayout departmentLayout;
    private RelativeLayout professionLayout;
    private ImageView faceImage;
    private TextView nameText;
    private TextView userIdText;
    private TextView hospitalText;
    private TextView departmentText;
    private TextView professionText;
    private ScrollView scrollView;
    private LinearLayout expertLayout;
    private LinearLayout summaryLayout;
    private LinearLayout sendWordLayout;
    private TextView expertText;
    private TextView summaryText;
    private TextView sendWordText;
    /**
     * Read in initData and compared in initViews, so initData must run first.
     */
    private String appName;
    /**
     * Arrow beside the department row, hidden for one app name in initViews.
     */
    private View deptGeneralRight;


    // 医院列表布局变化时，滚动回顶部
    private void scrollToTop(View v, int left, int top, int right, int bottom,
                             int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // The layout bounds are ignored; any relayout of the hospital list scrolls the page to
        // 0,0.
        scrollView.smoothScrollTo(0, 0);
    }

    /**
     * Handles the doctor detail response, closing the waiting dialog first in every case. Only
     * code 0 is processed; any other code leaves the views unchanged and shows nothing. A missing
     * key throws JSONException, which is only printed.
     */
    private void onDoctorInfoLoaded(DoctorInfo info, JSONObject jsonObject) {
        DialogUtil.dismissAll();
        try {
            int code = jsonObject.getInt("code");
            if (code == 0) {
                JSONObject jsonNetHospital = jsonObject.getJSONObject("data");
                // The data object is turned back into a string and parsed into
                // NetHospitalUserInfo.
                NetHospitalUserInfo data = JsonUtils.fromJson(jsonNetHospital.toString(), NetHospitalUserInfo.class);
                // 保存用户信息
                NetHospitalUserInfo netHospitalUserInfo = UserSession.getHospitalUserInfo();
                // Only info, setting, pandect and the visit department list are copied onto the
                // existing session object, so its other state is kept; the object is then stored
                // back in the session.
                netHospitalUserInfo.setInfo(data.getInfo());
                netHospitalUserInfo.setSetting(data.getSetting());
                netHospitalUserInfo.setPandect(data.getPandect());
                netHospitalUserInfo.setVisitDepartmentList(data.getVisitDepartmentList());
                UserSession.setHospitalUserInfo(netHospitalUserInfo);
                DoctorInfo doctorInfo = data.getInfo();
                if (doctorInfo != null) {
                    UserSession.getHospitalUserInfo().setInfo(doctorInfo);
                    // Each field is shown trimmed, and a blank value writes empty text instead of
                    // leaving the old text; for example, "  abc " is shown as "abc".
                    UiUtils.setTextSafe(nameText, CommonUtil.isBlank(doctorInfo.getName()) ? "" : doctorInfo.getName().trim());
                    UiUtils.setTextSafe(userIdText, CommonUtil.isBlank(doctorInfo.getUserId()) ? "" : doctorInfo.getUserId().trim());
                    UiUtils.setTextSafe(hospitalText, CommonUtil.isBlank(doctorInfo.getHospital()) ? "" : doctorInfo.getHospital().trim());
                    UiUtils.setTextSafe(departmentText, CommonUtil.isBlank(doctorInfo.getDepartment()) ? "" : doctorInfo.getDepartment().trim());
                    UiUtils.setTextSafe(professionText, CommonUtil.isBlank(doctorInfo.getPosition()) ? "" : doctorInfo.getPosition().trim());
                    UiUtils.setTextSafe(expertText, CommonUtil.isBlank(doctorInfo.getSpeciality()) ? "" : doctorInfo.getSpeciality().trim());
                    UiUtils.setTextSafe(summaryText, CommonUtil.isBlank(doctorInfo.getIntroduction()) ? "" : doctorInfo.getIntroduction().trim());
                    UiUtils.setTextSafe(sendWordText, CommonUtil.isBlank(doctorInfo.getSendWord()) ? "" : doctorInfo.getSendWord().trim());
                    // The avatar URL is taken from the info captured when the request was sent,
                    // not from the response, and is loaded only when non-blank; otherwise the
                    // current image stays.
                    String headImage = info.getHeadImage();
                    if (!CommonUtil.isBlank(headImage)) {
                        UiUtils.loadImageWithPlaceholder(headImage, faceImage, R.drawable.annet_chat_male);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    /**
     * Fetches details only when the session holds user info with a doctor record; otherwise no
     * request is made and the locally filled views stay as they are. Both callbacks close the
     * waiting dialog.
     */
    private void loadDoctorInfo() {
        NetHospitalUserInfo netHospitalUserInfo = UserSession.getHospitalUserInfo();
        if (netHospitalUserInfo != null) {
            DoctorInfo info = netHospitalUserInfo.getInfo();
            if (info != null) {
                // The doctor id is appended as the last path segment.
                String url = "https://api.consult.example/doctor/detail/" + info.getDoctorId();
                DialogUtil.showWaitingDialog(this);
                VolleyRequestManager.getInstance().postJson(url,
                        jsonObject -> onDoctorInfoLoaded(info, jsonObject),
                        error -> {
                            LogUtils.logMessage("获取医生信息失败" + error);
                            DialogUtil.dismissAll();
                        });
            }
        }
    }

    /**
     * Looks up the current user id from the session and loads that user's stored record, then
     * reads the app name that initViews needs.
     */
    private void initData() {
        UserInfoManager userInfoManager = UserInfoManager.getInstance();
        userId = UserSession.getUserId();
        userInfoDao = userInfoManager.getUserInfoDao();
        userInfo = userInfoDao.findByUserId(userId);
        getContext();
        appName = DialogUtil.getAppName(this);
    }

    private void initViews() {
        // The header fields styled below are used only after setupHeader.
        setupHeader();
        headLayout.setBackgroundResource(R.color.common_base_head);
        backImage.setImageResource(R.drawable.annet_nav_back_black);
        rightView.setVisibility(View.INVISIBLE);
        titleText.setText(CommonUtil.getStringRes(R.string.account_detail_info));
        titleText.setTextColor(getResources().getColor(R.color.common_font_black));
        backImage.setOnClickListener(this);

        faceImage = findViewById(R.id.iv_account_face);
        faceLayout = findViewById(R.id.rl_account_detail_face);
        nameText = findViewById(R.id.tv_account_name);
        nameLayout = findViewById(R.id.rl_account_detail_name);
        userIdText = findViewById(R.id.tv_account_userId);
        RelativeLayout accountLayout = findViewById(R.id.rl_account_detail_account);
        hospitalText = findViewById(R.id.tv_account_hospital);
        hospitalLayout = findViewById(R.id.rl_account_detail_hospital);
        departmentText = findViewById(R.id.tv_account_department);
        departmentLayout = findViewById(R.id.rl_account_detail_department);
        professionText = findViewById(R.id.tv_account_profession);
        professionLayout = findViewById(R.id.rl_account_detail_profession);

        TextView authenticationText = findViewById(R.id.tv_account_authentication);
        RelativeLayout authenticationLayout = findViewById(R.id.rl_account_detail_authentication);
        expertLayout = findViewById(R.id.ll_account_detail_expert);
        // These three sections open edit dialogs through lambdas; the face row and the back button
        // go through onClick instead.
        expertLayout.setOnClickListener(view->showSpecialityDialog(view));
        summaryLayout = findViewById(R.id.ll_account_detail_summary);
        summaryLayout.setOnClickListener(view->showIntroductionDialog(view));
        sendWordLayout = findViewById(R.id.ll_account_detail_sendword);
        sendWordLayout.setOnClickListener(view->showSendWordDialog(view));
        expertText = findViewById(R.id.tv_account_detail_expert);
        summaryText = findViewById(R.id.tv_account_detail_summary);
        sendWordText = findViewById(R.id.tv_account_detail_sendword);
        hospitalList = findViewById(R.id.lv_account_hospital);
        scrollView = findViewById(R.id.sv_account_info);

        deptGeneralRight = findViewById(R.id.iv_dept_general_right);
        // For the app whose name equals app_zlhz_name, the arrow beside the department row is made
        // invisible.
        if (CommonUtil.getStringRes(R.string.app_zlhz_name).equals(appName)) {
            deptGeneralRight.setVisibility(View.INVISIBLE);
        }

        hospitalList.setOnItemClickListener(this);
        scrollView.smoothScrollTo(0, 0);
        faceLayout.setOnClickListener(this);
        // The name, hospital, department and profession rows share the onClick listener, but
        // onClick has no case for their ids, so clicks on them take no action there.
        nameLayout.setOnClickListener(this);
        hospitalLayout.setOnClickListener(this);
        departmentLayout.setOnClickListener(this);
        professionLayout.setOnClickListener(this);

        // Built and bound once, the adapter wraps the hospitals list that showHospitals refills.
        if (null == hospitalAdapter) {
            hospitalAdapter = new AccountHospitalListAdapter(this, hospitals, R.layout.item_account_hospital);
            hospitalList.setAdapter(hospitalAdapter);
        }
    }

    /**
     * Applies an edited introduction. It closes the dialog, shows the new text at once, and posts
     * a DoctorInfo that holds only the org code, the doctor id and the introduction, so no other
     * field is sent. The text on screen stays as typed whether or not the update succeeds; a
     * failure only logs and shows a toast.
     */
    private void onIntroductionConfirm(CustomDialog.Builder builder, DialogInterface dialog, int which) {
        dialog.dismiss();
        String newIntroduction = builder.getInputText();
        summaryText.setText(newIntroduction);
        // The org code and doctor id are read from the session when the user confirms, not when
        // the dialog opened.
        DoctorInfo info = UserSession.getHospitalUserInfo().getInfo();
        DoctorInfo newInfo = new DoctorInfo();
        newInfo.setOrgCode(info.getOrgCode());
        newInfo.setDoctorId(info.getDoctorId());
        newInfo.setIntroduction(newIntroduction);
        String url = "https://api.consult.example/doctor/updateInfo";
        // 此处为更新简介到服务器
        VolleyRequestManager.getInstance().postJsonWithBody(url,
                res -> {
                    // 简介修改成功
                    LogUtils.logMessage("修改简介成功");
                }, error -> {
                    LogUtils.logMessage("修改简介失败：" + error);
                    ToastUtils.show("修改简介失败，请稍后重试");
                }, newInfo);
    }

    /**
     * Opens the introduction editor with cancel and confirm buttons; confirm goes to
     * onIntroductionConfirm. The input is filled with the text currently on screen, after show().
     */
    private void showIntroductionDialog(View view) {
        getContext();
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setLayoutRes(R.layout.view_edittext_dialog2);
        builder.setTitle("简介");
        builder.setNegativeButton(CommonUtil.getStringRes(R.string.annet_cancel), (dialog, which) -> dialog.dismiss());
        builder.setPositiveButton(CommonUtil.getStringRes(R.string.annet_ok), (dialog, which) -> onIntroductionConfirm(builder, dialog, which));
        CustomDialog customDialog = builder.create();
        customDialog.show();
        String content = summaryText.getText().toString();
        builder.setInputText(content);
    }

    /**
     * Same flow as onIntroductionConfirm, applied to the send-word field and its text view.
     */
    private void onSendWordConfirm(CustomDialog.Builder builder, DialogInterface dialog, int which) {
        dialog.dismiss();
        String newSendWord = builder.getInputText();
        sendWordText.setText(newSendWord);
        DoctorInfo info = UserSession.getHospitalUserInfo().getInfo();
        DoctorInfo newInfo = new DoctorInfo();
        newInfo.setOrgCode(info.getOrgCode());
        newInfo.setDoctorId(info.getDoctorId());
        newInfo.setSendWord(newSendWord);
        String url = "https://api.consult.example/doctor/updateInfo";
        VolleyRequestManager.getInstance().postJsonWithBody(url,
                res -> {
                    // 医生寄语修改成功
                    LogUtils.logMessage("修改医生寄语成功");
                }, error -> {
                    LogUtils.logMessage("修改医生寄语失败：" + error);
                    ToastUtils.show("修改医生寄语失败，请稍后重试");
                }, newInfo);
    }

    /**
     * Same as showIntroductionDialog but for the send word; the input starts from sendWordText.
     */
    private void showSendWordDialog(View view) {
        getContext();
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setLayoutRes(R.layout.view_edittext_dialog2);
        builder.setTitle("医生寄语");
        builder.setNegativeButton(CommonUtil.getStringRes(R.string.annet_cancel), (dialog, which) -> dialog.dismiss());
        builder.setPositiveButton(CommonUtil.getStringRes(R.string.annet_ok), (dialog, which) -> onSendWordConfirm(builder, dialog, which));
        CustomDialog customDialog = builder.create();
        customDialog.show();
        String content = sendWordText.getText().toString();
        builder.setInputText(content);
    }

    /**
     * Same flow as onIntroductionConfirm for the speciality, which is shown in expertText.
     */
    private void onSpecialityConfirm(CustomDialog.Builder builder, DialogInterface dialog, int which) {
        dialog.dismiss();
        String newSpeciality = builder.getInputText();
        expertText.setText(newSpeciality);
        DoctorInfo info = UserSession.getHospitalUserInfo().getInfo();
        DoctorInfo newInfo = new DoctorInfo();
        newInfo.setOrgCode(info.getOrgCode());
        newInfo.setDoctorId(info.getDoctorId());
        newInfo.setSpeciality(newSpeciality);
        String url = "https://api.consult.example/doctor/updateInfo";
        VolleyRequestManager.getInstance().postJsonWithBody(url, res -> {
            LogUtils.logMessage("修改擅长成功");
        }, error -> {
            LogUtils.logMessage("修改擅长失败：" + error);
            ToastUtils.show("修改擅长失败，请稍后重试");
        }, newInfo);
    }

    /**
     * Same as showIntroductionDialog for the speciality; the input starts from expertText and
     * confirm goes to onSpecialityConfirm.
     */
    private void showSpecialityDialog(View view) {
        getContext();
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setLayoutRes(R.layout.view_edittext_dialog2);
        builder.setTitle("擅长");
        builder.setNegativeButton(CommonUtil.getStringRes(R.string.annet_cancel), (dialog, which) -> dialog.dismiss());
        builder.setPositiveButton(CommonUtil.getStringRes(R.string.annet_ok), (dialog, which) -> onSpecialityConfirm(builder, dialog, which));
        CustomDialog customDialog = builder.create();
        customDialog.show();
        String content = expertText.getText().toString();
        builder.setInputText(content);
    }


    @Override
    public void showHospitals(List<NewHospitalBean> hospitals) {
        // Rows are replaced in place. A non-empty list also sets the ListView height through
        // UiUtils.setListViewHeight with 148, while null or empty input just clears the rows.
        this.hospitals.clear();
        if (hospitals != null) {
            if (hospitals.size() > 0) {
                this.hospitals.addAll(hospitals);
                UiUtils.setListViewHeight(this, hospitalList, 148);
            }
        }
        hospitalAdapter.notifyDataSetChanged();
        // Each call adds another layout-change listener, and every added listener scrolls the page
        // to the top when the list lays out again.
        hospitalList.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) ->
                scrollToTop(v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom));
    }


    @Override
    public void showError(String message) {
        ToastUtils.show(message);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.logWithTag(AccountDetailActivity.class, "requestCode =" + requestCode + "resultCode=" + resultCode);
        // Branches by request and result code pairs. 100 with RESULT_OK is a chosen image whose
        // Uri is cropped with 160. 200 with RESULT_OK applies the temp photo to the avatar and the
        // user record. 1000 with 1001 carries a profession, and 1006 with 1007 carries a
        // department name.
        if (100 == requestCode && RESULT_OK == resultCode) {
            Uri tempFileUri = data.getData();
            presenter.cropImage(this, tempFileUri, 160);
        } else if (200 == requestCode && RESULT_OK == resultCode) {
            presenter.applyTempPhoto(faceImage, userInfo);
        } else if (1000 == requestCode && 1001 == resultCode) {
            presenter.applyProfession(data, professionText, userInfo);
        } else if (1006 == requestCode && 1007 == resultCode) {
            String deptName = data.getStringExtra("deptName");
            // The new department is written into userInfo, all text views are refreshed through
            // the presenter, the record is saved locally, and then the value from toJsonAndSubmit
            // is logged.
            userInfo.setDepartmentName(deptName);
            presenter.showUserInfo(userInfo, nameText, userIdText, hospitalText, departmentText, professionText, faceImage);
            userInfoDao.saveUserInfo(userInfo);
            LogUtils.logWithTag(AccountDetailActivity.class, presenter.toJsonAndSubmit(userInfo));
        }
    }


    @Override
    public void onClick(View v) {
        // Handles the face row, which starts image picking through the presenter, and the header
        // back button, which closes the screen.
        switch (v.getId()) {
            case R.id.rl_account_detail_face:
                presenter.pickImage(this);
                break;
            case R.id.iv_basehead_back:
                this.finish();
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_details);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // Order matters: initData supplies userInfo and appName for initViews and showUserInfo.
        // The local record is shown first, the server details later overwrite those fields when
        // they arrive, and the hospital list is requested last.
        initData();
        initViews();
        presenter.showUserInfo(userInfo, nameText, userIdText, hospitalText, departmentText, professionText, faceImage);
        loadDoctorInfo();
        presenter.loadAllAccounts();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes the hospitals list directly; the screen opens only when both the tapped
        // hospital and userInfo are non-null, and both are passed as extras.
        NewHospitalBean hospitalBean = hospitals.get(position);
        if (hospitalBean == null || userInfo == null) {
            return;
        }

        Intent intent = new Intent(this, AccountHospitalInfoActivity.class);
        intent.putExtra("newHospitalBean", hospitalBean);
        intent.putExtra("userBaseInfoBean", userInfo);
        startActivity(intent);


    }
}
