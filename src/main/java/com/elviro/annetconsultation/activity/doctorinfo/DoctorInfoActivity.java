/*
 * Profile screen for a doctor whose id arrives in the intent extras. When the id belongs to the
 * signed-in doctor, loadDoctorInfo first binds the cached session data; in both cases it then
 * requests fresh details from the server. onDoctorInfoResponse binds the result through
 * bindUserInfo, which splits it into profile fields and summary statistics. A waiting dialog
 * covers the request and is dismissed on success or failure. The screen offers close, edit-profile
 * and a comment section that opens the appraisal screen.
 */
package com.elviro.annetconsultation.activity.doctorinfo;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elviro.annetconsultation.activity.accountdetail.AccountDetailActivity;
import com.elviro.annetconsultation.activity.feedback.AppraiseActivity;
import com.elviro.annetconsultation.bean.nethospitaluser.DoctorInfo;
import com.elviro.annetconsultation.bean.nethospitaluser.DoctorPandect;
import com.elviro.annetconsultation.bean.nethospitaluser.NetHospitalUserInfo;
import com.elviro.annetconsultation.request.UserSession;
import com.elviro.annetconsultation.mvp.BaseView;
import com.elviro.annetconsultation.mvp.MVPBaseActivity;
import com.elviro.annetconsultation.network.VolleyRequestManager;
import com.elviro.annetconsultation.util.DialogUtil;
import com.elviro.annetconsultation.util.UiUtils;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.annetconsultation.util2.JsonUtils;
import com.elviro.annetconsultation.util2.LogUtils;
import com.elviro.annetconsultation.util2.StatusBarUtils;
import com.elviro.hospital.szykyy.R;

import org.json.JSONException;
import org.json.JSONObject;

public class DoctorInfoActivity extends MVPBaseActivity<Object, Object> implements BaseView {
    /**
     * Set from the intent in loadDoctorInfo and read again when the response arrives, to decide
     * whether the session is updated.
     */
    private String doctorId;
    private TextView nameText;
    private ImageView sexImage;
    private ImageButton editInfoButton;
    private ImageView faceImage;
    private TextView attentionNumText;
    private LinearLayout attentionLayout;
    private TextView overallRatingText;
    private LinearLayout overallRatingLayout;
    private TextView totalIntegralText;
    private LinearLayout totalIntegralLayout;
    private TextView hospitalText;
    private TextView departmentText;
    private TextView jobText;
    private TextView expertiseText;
    private LinearLayout expertiseLayout;
    private TextView introductionText;
    private LinearLayout introductionLayout;
    private TextView commentNumTitleText;
    private LinearLayout moreCommentLayout;

    /**
     * Returns without any request if there is no intent or the id is blank. For the signed-in
     * doctor the cached info is shown first, so the screen is filled before the network answers;
     * the request runs in both branches.
     */
    private void loadDoctorInfo() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        doctorId = intent.getStringExtra("doctorIdKey");
        if (CommonUtil.isBlank(doctorId)) {
            return;
        }
        if (doctorId.equals(UserSession.getUserInfo().getInfo().getDoctorId())) {
            NetHospitalUserInfo userInfo = UserSession.getUserInfo();
            bindUserInfo(userInfo);
            requestDoctorInfo();
        } else {
            requestDoctorInfo();
        }
    }

    /**
     * Entry point for both cached and server data. The profile part and the statistics part are
     * bound separately, and each callee handles its own null part.
     */
    private void bindUserInfo(NetHospitalUserInfo userInfo) {
        if (userInfo == null) {
            return;
        }
        bindDoctorInfo(userInfo.getInfo());
        bindPandect(userInfo.getPandect());
    }

    /**
     * A null info leaves all profile views as they are.
     */
    private void bindDoctorInfo(DoctorInfo info) {
        if (info == null) {
            return;
        }
        UiUtils.setTextSafe(nameText,info.getName());
        String sex = info.getSex();
        // Sex accepts either the code (1 or 2) or the Chinese word. Anything else hides the icon
        // but keeps its space with INVISIBLE.
        if ("1".equals(sex) || "男".equals(sex)) {
            sexImage.setVisibility(View.VISIBLE);
            sexImage.setImageResource(R.drawable.ico_boy);
        } else if ("2".equals(sex) || "女".equals(sex)) {
            sexImage.setVisibility(View.VISIBLE);
            sexImage.setImageResource(R.drawable.ico_girl);
        } else {
            sexImage.setVisibility(View.INVISIBLE);
        }
        // The male chat avatar drawable is passed as the placeholder resource.
        UiUtils.loadImageWithPlaceholder(info.getHeadImage(), faceImage, R.drawable.annet_chat_male);
        UiUtils.setTextSafe(hospitalText, info.getHospital());
        UiUtils.setTextSafe(departmentText, info.getDepartment());
        UiUtils.setTextSafe(jobText, info.getPosition());


        // The expertise and introduction sections collapse entirely (GONE) when blank, so no empty
        // section shows.
        if (CommonUtil.isBlank(info.getSpeciality())) {
            expertiseLayout.setVisibility(View.GONE);
        } else {
            expertiseLayout.setVisibility(View.VISIBLE);
            UiUtils.setTextSafe(expertiseText, info.getSpeciality());
        }

        if (CommonUtil.isBlank(info.getIntroduction())) {
            introductionLayout.setVisibility(View.GONE);
        } else {
            introductionLayout.setVisibility(View.VISIBLE);
            UiUtils.setTextSafe(introductionText, info.getIntroduction());
        }
    }

    /**
     * Missing statistics use INVISIBLE, so those views keep their space, while the comment section
     * uses GONE and collapses. A null pandect hides all four at once.
     */
    @SuppressLint("SetTextI18n")
    private void bindPandect(DoctorPandect pandect) {
        if (pandect == null) {
            attentionLayout.setVisibility(View.INVISIBLE);
            overallRatingLayout.setVisibility(View.INVISIBLE);
            totalIntegralLayout.setVisibility(View.INVISIBLE);
            moreCommentLayout.setVisibility(View.GONE);
            return;
        }
        Integer attentionNum = pandect.getAttentionNum();
        if (attentionNum == null) {
            attentionLayout.setVisibility(View.INVISIBLE);
        } else {
            attentionLayout.setVisibility(View.VISIBLE);
            // An attentionNum of 12 shows as 12人.
            UiUtils.setTextSafe(attentionNumText, attentionNum + "人");
        }

        Integer overallRating = pandect.getFeedback();
        if (overallRating == null) {
            overallRatingLayout.setVisibility(View.INVISIBLE);
        } else {
            overallRatingLayout.setVisibility(View.VISIBLE);
            UiUtils.setTextSafe(overallRatingText, overallRating);
        }

        Integer totalIntegral = pandect.getTotalIntegral();
        if (totalIntegral == null) {
            totalIntegralLayout.setVisibility(View.INVISIBLE);
        } else {
            totalIntegralLayout.setVisibility(View.VISIBLE);
            UiUtils.setTextSafe(totalIntegralText, totalIntegral);
        }

        Integer commentNum = pandect.getCommentNum();
        // Zero or negative counts hide the section just as null does; 3 comments give the title
        // 病人评论(3).
        if (commentNum == null || commentNum <= 0) {
            moreCommentLayout.setVisibility(View.GONE);
        } else {
            moreCommentLayout.setVisibility(View.VISIBLE);

            commentNumTitleText.setText("病人评论(" + commentNum + ")");
        }
    }

    /**
     * Looks up every view this screen binds. It must run before loadDoctorInfo because the bind
     * methods write to these fields.
     */
    private void initViews() {
        findViewById(R.id.iv_close).setOnClickListener(this::onCloseClick);

        nameText = findViewById(R.id.tv_name);
        sexImage = findViewById(R.id.iv_sex);
        editInfoButton = findViewById(R.id.iv_edit_info);
        faceImage = findViewById(R.id.iv_face);
        attentionNumText = findViewById(R.id.tv_attention_num);
        attentionLayout = findViewById(R.id.ll_attention_num);
        overallRatingText = findViewById(R.id.tv_overall_rating);
        overallRatingLayout = findViewById(R.id.ll_overall_rating);
        totalIntegralText = findViewById(R.id.tv_total_integral);
        totalIntegralLayout = findViewById(R.id.ll_total_integral);
        hospitalText = findViewById(R.id.tv_hospital);
        departmentText = findViewById(R.id.tv_department);
        jobText = findViewById(R.id.tv_job);
        expertiseText = findViewById(R.id.tv_areas_of_expertise);
        expertiseLayout = findViewById(R.id.ll_areas_of_expertise);
        introductionText = findViewById(R.id.tv_introduction);
        introductionLayout = findViewById(R.id.ll_introduction);
        commentNumTitleText = findViewById(R.id.tv_comment_num_title);
        LinearLayout moreCommentContentLayout = findViewById(R.id.ll_more_comment);
        moreCommentLayout = findViewById(R.id.ll_more_comment_root);
        moreCommentLayout.setOnClickListener(v -> {
            LogUtils.logMessage("展开评论界面");
        });
        RecyclerView commentList = findViewById(R.id.rv_common);

        editInfoButton.setOnClickListener(this::onEditClick);
        // This listener replaces the logging one set a few lines above, since a view holds a
        // single click listener. Tapping the section therefore opens the appraisal screen.
        moreCommentLayout.setOnClickListener(v -> {
            onCommentClick(v);
        });
    }

    private void onCloseClick(View view) {
        finish();
    }

    private void onEditClick(View view) {
        Intent intent = new Intent(this, AccountDetailActivity.class);
        startActivity(intent);
    }

    private void onCommentClick(View view) {
        AppraiseActivity.start(this);
    }

    /**
     * Dismisses the waiting dialog first, so it closes even when the code is non-zero or the JSON
     * is malformed. A non-zero code returns without binding and leaves any cached data already
     * shown.
     */
    private void onDoctorInfoResponse(JSONObject response) {
        DialogUtil.dismissAll();
        try {
            int code = response.getInt("code");
            if (code != 0) {
                return;
            }
            JSONObject data = response.getJSONObject("data");
            NetHospitalUserInfo userInfo = JsonUtils.fromJson(data.toString(), NetHospitalUserInfo.class);
            // For the signed-in doctor the four sections from the response replace those in the
            // session's user info, which is then saved. Another doctor leaves the session alone.
            NetHospitalUserInfo cacheUserInfo = UserSession.getUserInfo();
            if (doctorId.equals(cacheUserInfo.getInfo().getDoctorId())) {
                cacheUserInfo.setInfo(userInfo.getInfo());
                cacheUserInfo.setSetting(userInfo.getSetting());
                cacheUserInfo.setPandect(userInfo.getPandect());
                cacheUserInfo.setVisitDepartmentList(userInfo.getVisitDepartmentList());
                UserSession.saveUserInfo(cacheUserInfo);
            }
            // Binds the parsed server data whether or not it was saved to the session.
            bindUserInfo(userInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends the doctor id to the detail path and sends the request through the shared Volley
     * manager's postJson. The blank-id check in loadDoctorInfo keeps this segment from being
     * empty.
     */
    private void requestDoctorInfo() {
        String url = "https://hospital.example/doctor/detail/" + doctorId;
        DialogUtil.showWaitingDialog(this);
        VolleyRequestManager.getInstance().postJson(url,
                this::onDoctorInfoResponse, error -> {
                    LogUtils.logMessage("获取医生信息失败" + error);
                    DialogUtil.dismissAll();
                });
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctor_info);
        initViews();
        // Status bar handling is applied to the consultation room nav view once the layout is set.
        StatusBarUtils.setupNavView(this, findViewById(R.id.consultation_room_nav_view));
        loadDoctorInfo();
    }

}
