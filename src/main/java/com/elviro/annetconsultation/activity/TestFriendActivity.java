/*
 * Sends a friend request to the user passed as the "user" extra. onCreate registers this page with
 * TencentImHelper through setFirst. It shows the target's name or ID and organisation, and
 * pre-fills the verification text with a greeting plus the signed-in user's name. The send button
 * passes the trimmed text to TencentImHelper.addFriend2 and closes the page.
 */
package com.elviro.annetconsultation.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elviro.annetconsultation.bean.DetailUserBean;
import com.elviro.annetconsultation.request.UserSession;
import com.elviro.annetconsultation.tencent.TencentImHelper;
import com.elviro.annetconsultation.util.UiUtils;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.annetconsultation.util2.ToastUtils;
import com.elviro.hospital.szykyy.R;


/**
 * 添加好友：向个人详情（UserDetailActivity）传来的"user"发送好友申请，附验证信息。
 */
public class TestFriendActivity extends IMBaseActivity implements View.OnClickListener {

    private DetailUserBean user;
    private EditText wordingEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_friend);
        setFirst(this);
        // The raw extra goes into DetailUserBean's constructor, and every later name, ID and
        // organisation is read from this object.
        user = new DetailUserBean(getIntent().getSerializableExtra("user"));

        initHeadView();
        rightView.setVisibility(View.INVISIBLE);
        UiUtils.setTextSafe(titleText, CommonUtil.getStringRes(R.string.add_friend_title));
        backButton.setOnClickListener(this);

        UiUtils.setTextSafe((TextView) findViewById(R.id.tv_friend_name),
                CommonUtil.isBlank(user.getName()) ? user.getUserId() : user.getName());
        UiUtils.setTextSafe((TextView) findViewById(R.id.tv_friend_org), user.getOrgName());
        wordingEdit = findViewById(R.id.et_friend_wording);
        wordingEdit.setText(CommonUtil.getStringRes(R.string.add_friend_i_am) + UserSession.getUserName());
        findViewById(R.id.btn_send_friend_request).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_basehead_back:
                finish();
                break;
            case R.id.btn_send_friend_request:
                // A blank user ID stops here with a toast, so no request goes out without a
                // target.
                if (CommonUtil.isBlank(user.getUserId())) {
                    ToastUtils.show(CommonUtil.getStringRes(R.string.add_friend_no_user));
                    return;
                }
                TencentImHelper.addFriend2(user.getUserId(), wordingEdit.getText().toString().trim());
                // The sent toast and finish follow straight after addFriend2, with no callback
                // awaited here.
                ToastUtils.show(CommonUtil.getStringRes(R.string.add_friend_sent));
                finish();
                break;
        }
    }
}
