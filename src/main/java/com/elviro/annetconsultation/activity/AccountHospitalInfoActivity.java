/*
 * Read-only screen showing the user's avatar, name, hospital, office, department and bound data
 * account, taken from the Serializable extras "newHospitalBean" and "userBaseInfoBean". findViews
 * must run before bindHospitalInfo, which writes into the views it finds. Each missing source (the
 * intent, either bean, or the nested account) is logged and replaced by empty strings, so absent
 * data leaves rows hidden or empty instead of throwing. The only action is the back button.
 */
package com.elviro.annetconsultation.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.bean.UserBaseInfoBean;
import com.elviro.annetconsultation.util.UiUtils;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.annetconsultation.util2.LogUtils;
import com.elviro.hospital.szykyy.R;

/**
 * 账号医院信息页
 */
public class AccountHospitalInfoActivity extends BaseActivity implements View.OnClickListener {
    /**
     * This declaration hides any backButton inherited from BaseActivity; here it holds this
     * layout's own back icon, whose ID onClick matches.
     */
    private ImageView backButton;
    private ImageView faceImageView;
    private TextView nameText;
    private TextView hospitalNameText;
    private TextView professionText;
    private TextView deptText;
    private TextView bindingText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_hospital_info);
        findViews();
        bindHospitalInfo();
    }

    private void bindHospitalInfo() {
        Intent intent = getIntent();
        // Returning here leaves every view in its layout state.
        if (null == intent) {
            return;
        }
        // A missing extra yields null, which the checks below handle. An extra of another type
        // would make the cast throw ClassCastException.
        NewHospitalBean newHospitalBean = (NewHospitalBean) intent.getSerializableExtra("newHospitalBean");
        UserBaseInfoBean userBaseInfoBean = (UserBaseInfoBean) intent.getSerializableExtra("userBaseInfoBean");

        String hosName = "";
        String main = "";
        NewHospitalBean.UserDataAccountBean userDataAccount = null;

        if (newHospitalBean != null) {
            hosName = newHospitalBean.getOrgName();
            userDataAccount = newHospitalBean.getUserDataAccount();
        } else {
            LogUtils.logWithTag(AccountHospitalInfoActivity.class, "newHospitalBean != null");
        }

        if (userBaseInfoBean != null) {
            main = userBaseInfoBean.getHeadIconUrl();
        } else {
            LogUtils.logWithTag(AccountHospitalInfoActivity.class, "userBaseInfoBean != null");
        }

        String name = "";
        String office = "";
        String deptName = "";
        String dataAccount = "";
        if (userDataAccount != null) {
            name = userDataAccount.getName();
            office = userDataAccount.getOffice();
            deptName = userDataAccount.getDeptName();
            dataAccount = userDataAccount.getDataAccount();
        } else {
            LogUtils.logWithTag(AccountHospitalInfoActivity.class, "userDataAccount != null");
        }

        // The avatar loads only for a non-blank URL, with annet_chat_male as placeholder;
        // otherwise the layout's image stays.
        if (!CommonUtil.isBlank(main)) {
            UiUtils.loadImageWithPlaceholder(main, faceImageView, R.drawable.annet_chat_male);
        } else {
            LogUtils.logWithTag(AccountHospitalInfoActivity.class, "headIconUrl 为空");
        }

        // All five rows follow name alone. For example, a blank name with hosName set still hides
        // the hospital row, while a non-blank name shows all five even if the other values are
        // empty.
        nameText.setVisibility(CommonUtil.isBlank(name) ? View.GONE : View.VISIBLE);
        hospitalNameText.setVisibility(CommonUtil.isBlank(name) ? View.GONE : View.VISIBLE);
        professionText.setVisibility(CommonUtil.isBlank(name) ? View.GONE : View.VISIBLE);
        deptText.setVisibility(CommonUtil.isBlank(name) ? View.GONE : View.VISIBLE);
        bindingText.setVisibility(CommonUtil.isBlank(name) ? View.GONE : View.VISIBLE);

        UiUtils.setTextSafe(nameText, CommonUtil.isBlank(name) ? "" : name);
        UiUtils.setTextSafe(hospitalNameText, CommonUtil.isBlank(hosName) ? "" : hosName);
        UiUtils.setTextSafe(professionText, CommonUtil.isBlank(office) ? "" : office);
        UiUtils.setTextSafe(deptText, CommonUtil.isBlank(deptName) ? "" : deptName);
        // The binding row is the binding_account string followed by the account, or empty when the
        // account is blank.
        UiUtils.setTextSafe(bindingText, CommonUtil.isBlank(dataAccount) ? "" : CommonUtil.getStringRes(R.string.binding_account) + dataAccount);
    }

    private void findViews() {
        backButton = (ImageView) findViewById(R.id.iv_account_hospital_info_back);
        faceImageView = (ImageView) findViewById(R.id.iv_account_face_image);
        ImageView hospitalLogoImageView = (ImageView) findViewById(R.id.iv_account_hospital_logo);
        nameText = (TextView) findViewById(R.id.tv_account_name);
        hospitalNameText = (TextView) findViewById(R.id.tv_account_hospital_name);
        professionText = (TextView) findViewById(R.id.tv_account_hospital_profession);
        deptText = (TextView) findViewById(R.id.tv_account_hospital_dept);
        bindingText = (TextView) findViewById(R.id.tv_account_hospital_binding);
        backButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the back icon is registered with this listener, so it is the only case.
        switch (v.getId()) {
            case R.id.iv_account_hospital_info_back:
                finish();
                break;
        }

    }

}
