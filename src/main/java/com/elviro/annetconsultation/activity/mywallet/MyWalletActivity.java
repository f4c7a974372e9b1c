/*
 * Shows the signed-in user's wallet: a name and avatar taken from locally held session and
 * user-info data, and a total balance fetched by the presenter. onCreate inflates the layout and
 * wires the views and clicks, then asks the presenter for balances. The presenter answers through
 * showBalance on success or showToast with the server message otherwise. Of the five clickable
 * views, the bank card row opens another screen, the back icon closes this one, and the other
 * three only show a placeholder toast.
 */
package com.elviro.annetconsultation.activity.mywallet;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elviro.annetconsultation.activity.mybankcard.MyBankCardActivity;
import com.elviro.annetconsultation.bean.BalancesBean;
import com.elviro.annetconsultation.bean.UserBaseInfoBean;
import com.elviro.annetconsultation.request.UserSession;
import com.elviro.annetconsultation.track.UserInfoManager;
import com.elviro.annetconsultation.track.UserInfoStore;
import com.elviro.annetconsultation.util.UiUtils;
import com.elviro.annetconsultation.mvp.MVPBaseActivity;
import com.elviro.annetconsultation.util2.ToastUtils;
import com.elviro.annetconsultation.util2.LogUtils;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.hospital.szykyy.R;

public class MyWalletActivity extends MVPBaseActivity<MyWalletView, MyWalletPresenter> implements MyWalletView, View.OnClickListener {

    private View withdrawLayout;
    private View masterCardLayout;
    private View billLayout;
    private View withdrawBillLayout;
    private TextView balanceText;
    private ImageView backImage;
    private TextView userNameText;
    private ImageView faceImage;
    private UserInfoStore userManager;
    private UserBaseInfoBean userBaseInfo;

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_wallet);
        initViews();
        // Runs after initViews because the reply ends in showBalance, which writes into
        // balanceText found there.
        presenter.requestBalances();
    }

    private void initViews () {
        withdrawLayout = findViewById(R.id.rl_wallte_withdraw);
        masterCardLayout = findViewById(R.id.rl_wallte_marstercard);
        billLayout = findViewById(R.id.rl_wallte_bill);
        withdrawBillLayout = findViewById(R.id.rl_wallte_withdraw_bill);
        balanceText = findViewById(R.id.tv_balance_num);
        backImage = findViewById(R.id.iv_back);
        faceImage = findViewById(R.id.iv_user_face);
        userNameText = findViewById(R.id.tv_user_name);
        // The displayed name comes from UserSession, not from the stored user info read below.
        UiUtils.setTextSafe(userNameText, UserSession.getUserName());

        withdrawLayout.setOnClickListener(this);
        masterCardLayout.setOnClickListener(this);
        billLayout.setOnClickListener(this);
        withdrawBillLayout.setOnClickListener(this);
        backImage.setOnClickListener(this);

        // The avatar URL is read from the user-info store, keyed by the session user id.
        userManager = UserInfoManager.getInstance().getUserInfoStore();
        String userId = UserSession.getUserId();
        userBaseInfo = new UserBaseInfoBean();
        userBaseInfo = userManager.getUserInfo(userId);
        String url = userBaseInfo.getHeadIconUrl();
        // The presenter returns early for a null image view and loads nothing for a blank URL, so
        // the layout's image stays in place.
        presenter.loadFaceImage(url, faceImage);
    }

    @Override
    public void showToast (String arg) {
        ToastUtils.show(arg);
    }
    @Override
    public void showBalance (BalancesBean bean) {
        // A null bean is only logged, so the balance text keeps whatever it showed before.
        if (bean == null) {
            LogUtils.logWithTag(MyWalletActivity.class, "bean == null");
            return;
        }
        // The total balance is passed through CommonUtil.formatTwoDecimals before it is shown.
        String str = CommonUtil.formatTwoDecimals(bean.getTotalBalance());
        UiUtils.setTextSafe(balanceText, str);
    }

    @Override
    public void onClick (View v) {
        // Dispatch is by view id; ids not listed here fall through and are ignored.
        switch (v.getId()) {
            // The bill, withdraw and withdraw-bill rows all show the same "function in
            // development" string resource.
            case R.id.rl_wallte_bill:
                String str = CommonUtil.getStringRes(R.string.function_develop_please_waiting);
                ToastUtils.show(str);
                break;
            case R.id.rl_wallte_marstercard:
                // Opens the bank card screen with no extras; this screen stays on the back stack
                // beneath it.
                Intent intent = new Intent(this, MyBankCardActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_wallte_withdraw:
                str = CommonUtil.getStringRes(R.string.function_develop_please_waiting);
                ToastUtils.show(str);
                break;
            case R.id.rl_wallte_withdraw_bill:
                str = CommonUtil.getStringRes(R.string.function_develop_please_waiting);
                ToastUtils.show(str);
                break;
            case R.id.iv_back:
                // The back icon closes this screen.
                finish();
                break;
        }

    }
}
