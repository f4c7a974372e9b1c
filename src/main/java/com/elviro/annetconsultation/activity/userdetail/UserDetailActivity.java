/*
 * Shows a user's profile and the actions available for that user. onCreate finds the views and
 * pads the header for the status bar. It then builds a DetailUserBean from the intent and binds
 * it. Binding asks the shared friend manager whether the user is a friend and stores the answer in
 * isFriend. That flag decides whether the main button opens a chat or TestFriendActivity, and
 * whether the more-actions arrow appears. The arrow opens an ActionPopup whose delete entry leads
 * to a confirm dialog, then a two-way friend deletion through the Tencent IM friendship API, which
 * finishes the screen once the friend is gone.
 */
package com.elviro.annetconsultation.activity.userdetail;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elviro.annetconsultation.activity.ChatActivity;
import com.elviro.annetconsultation.activity.TestFriendActivity;
import com.elviro.annetconsultation.bean.DetailUserBean;
import com.elviro.annetconsultation.track.AppManager;
import com.elviro.annetconsultation.track.FriendManager;
import com.elviro.annetconsultation.track.UserInfoManager;
import com.elviro.annetconsultation.mvp.BaseView;
import com.elviro.annetconsultation.mvp.MVPBaseActivity;
import com.elviro.annetconsultation.permission.PermissionCallback;
import com.elviro.annetconsultation.permission.PermissionHelper;
import com.elviro.annetconsultation.request.UserSession;
import com.elviro.annetconsultation.util2.ActivityStack;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.annetconsultation.util2.LogUtils;
import com.elviro.annetconsultation.util2.StatusBarUtils;
import com.elviro.annetconsultation.util2.ToastUtils;
import com.elviro.annetconsultation.util.UiUtils;
import com.elviro.annetconsultation.view.ActionPopup;
import com.elviro.annetconsultation.view.CustomDialog;
import com.elviro.hospital.szykyy.R;
import com.tencent.imsdk.TIMFriendshipManager;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.friendship.TIMFriendResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 个人详情界面
 */
public class UserDetailActivity extends MVPBaseActivity<Object, Object> implements BaseView, View.OnClickListener {

    private View topView;
    private ImageView backView;
    private ImageView faceImageView;
    private TextView nameView;
    private ImageView rightArrowView;
    private TextView phoneView;
    private ImageView callPhoneView;
    private RelativeLayout phoneLayout;
    private TextView userIdView;
    private View topLineView;
    private TextView hospitalView;
    private TextView professionView;
    private TextView departmentView;
    private View bottomLineView;
    private TextView goodAtTitleView;
    private TextView goodAtView;
    private Button addToAddressBookButton;

    /**
     * Built in initUser from the "user" extra. startChat and the delete path read it later.
     */
    private DetailUserBean user;
    /**
     * Must be set before bindUser runs, because isNetFriend uses it. The deletion callback also
     * reads it.
     */
    private FriendManager friendManager;
    /**
     * Replaced by a new popup on each arrow tap. popupClickListener dismisses the current one.
     */
    private ActionPopup actionPopup;
    /**
     * Set by bindUser. Read by startChat and by the delete dialog's confirm button.
     */
    private boolean isFriend = false;

    private void startChat() {
        if (isFriend) {
            // The activity stack is cleared before the chat opens, and this screen finishes after
            // starting it.
            ActivityStack.getInstance().clear();
            Intent intent = new Intent(this, ChatActivity.class);
            String sessionId = user.getUserId();
            intent.putExtra("sessionId", sessionId);
            // The session id is the profile's user id and sessionType is 0. The session is marked
            // read before the chat opens.
            intent.putExtra("sessionType", 0);
            AppManager.getInstance().getMessageStore().markAsRead(sessionId);
            startActivity(intent);
            finish();
        } else {
            // A non-friend is sent to TestFriendActivity with the whole bean attached.
            Intent intent = new Intent(this, TestFriendActivity.class);
            intent.putExtra("user", user);
            startActivity(intent);
        }
    }

    private void callPhone() {
        // The number is read back from the displayed text, which bindUser built as a label
        // followed by the phone value.
        String phoneStr = phoneView.getText().toString().trim();
        if (CommonUtil.isBlank(phoneStr)) {
            return;
        }

        // 去掉 "手机号：" 前缀
        String phone = phoneStr.substring(4);
        // For example, "手机号：12345" becomes "12345", the four-character label that bindUser
        // prepends having been cut off. The request code is 1. Once CALL_PHONE is granted,
        // ACTION_CALL places the call directly. A denial shows the helper's failure dialog
        // instead.
        PermissionHelper.requestPermissions(this, 1,
                new String[]{Manifest.permission.CALL_PHONE}, new PermissionCallback() {
                    @Override
                    public void onGranted() {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_CALL);
                        intent.setData(Uri.parse("tel:" + phone));
                        startActivity(intent);
                    }

                    @Override
                    public void onDenied() {
                        PermissionHelper.showPermissionFailDialog(UserDetailActivity.this);
                    }
                });
    }

    private void showDeleteFriendDialog() {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setLayout(R.layout.view_base_dialog);
        builder.setPositiveButton(CommonUtil.getStringRes(R.string.annet_ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        // The friend check is repeated when the user confirms. A non-friend only
                        // gets a toast, and a blank id is only logged, with nothing sent. The
                        // dialog is dismissed in every branch.
                        if (isFriend) {
                            LogUtils.logWithTag(UserDetailActivity.class, "删除好友！！！");
                            if (!CommonUtil.isBlank(user.getUserId())) {
                                deleteFriend(user.getUserId());
                            } else {
                                LogUtils.logWithTag(UserDetailActivity.class, "userId为空！");
                            }

                        } else {
                            ToastUtils.show(CommonUtil.getStringRes(R.string.org_friends_not_delete));
                        }
                        dialog.dismiss();
                    }
                });
        builder.setNegativeButton(CommonUtil.getStringRes(R.string.annet_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.dismiss();
                    }
                });
        builder.setTitle(CommonUtil.getStringRes(R.string.confirm_delete_friend));
        builder.setMessage(CommonUtil.getStringRes(R.string.delete_can_not_news_info));
        builder.create().show();
    }


    private final View.OnClickListener popupClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The popup is dismissed before the chosen entry is handled. The remark entry only
            // logs.
            actionPopup.dismiss();
            switch (v.getId()) {
                case R.id.btn_modify_friend_remark:
                    LogUtils.logWithTag(UserDetailActivity.class, "修改备注！！！");
                    break;
                case R.id.btn_delete_friend:
                    showDeleteFriendDialog();
                    break;
            }
        }
    };

    /**
     * A result code 0 drops that identifier's friend rows; success is then judged by whether
     * friendManager still holds it. The screen finishes once that identifier is gone.
     */
    private void deleteFriend(String userId) {
        // The API takes a list, so the single id is wrapped in a one-element list.
        List<String> user = new ArrayList<>();
        user.add(userId);
        TIMValueCallBack callBack = new TIMValueCallBack<List<TIMFriendResult>>() {
            @Override
            public void onSuccess(List<TIMFriendResult> result) {
                // Each result is checked on its own. A result whose identifier is no longer held
                // by friendManager finishes the screen.
                for (TIMFriendResult res : result) {
                    if (res.getResultCode() == 0) {
                        UserInfoManager.getInstance().getFriendCache().delFriend(res.getIdentifier());
                    }
                    if (!friendManager.hasFriend(res.getIdentifier())) {
                        LogUtils.logWithTag(UserDetailActivity.class, "删除好友成功！！！");
                        finish();
                    } else {
                        LogUtils.logWithTag(UserDetailActivity.class, "删除好友失败！！！");
                    }
                }

            }

            @Override
            public void onError(int code, String desc) {
                // A failure is only logged with its code and description. The screen stays open.
                LogUtils.logWithTag(UserDetailActivity.class, "错误码 = " + code + "描述 = " + desc);
            }
        };
        // 2: 双向删除
        TIMFriendshipManager.getInstance().deleteFriends(user, 2, callBack);
    }


    private void initFriendManager() {
        friendManager = UserInfoManager.getInstance().getFriendManager();
    }

    private void initUser() {
        // The bean is built from the "user" extra and tagged with the "userBeanType" extra.
        // bindUser checks that tag for "OnlyShowSummary".
        Serializable userSerializable = getIntent().getSerializableExtra("user");
        user = new DetailUserBean(userSerializable);
        user.setUserType(getIntent().getStringExtra("userBeanType"));
        // initFriendManager must run before bindUser, because bindUser calls isNetFriend, which
        // uses friendManager.
        initFriendManager();
        bindUser(user);
    }

    private void initViews() {
        topView = findViewById(R.id.rv_top_view);
        backView = findViewById(R.id.iv_back);
        faceImageView = findViewById(R.id.iv_user_face_image);
        nameView = findViewById(R.id.tv_user_name);
        TextView nameAuthView = findViewById(R.id.tv_is_name_authentication);
        rightArrowView = findViewById(R.id.iv_user_detail_right);
        phoneView = findViewById(R.id.tv_phone);
        callPhoneView = findViewById(R.id.iv_call_phone);
        phoneLayout = findViewById(R.id.rl_phone);
        userIdView = findViewById(R.id.tv_user_userId);
        topLineView = findViewById(R.id.v_detail_line_top);
        hospitalView = findViewById(R.id.tv_hospital);
        professionView = findViewById(R.id.tv_professional);
        departmentView = findViewById(R.id.tv_department_name);
        bottomLineView = findViewById(R.id.v_detail_line_bottom);
        goodAtTitleView = findViewById(R.id.tv_good_at_top);
        goodAtView = findViewById(R.id.tv_good_at);
        addToAddressBookButton = findViewById(R.id.btn_add_to_address_book);

        // These four ids are the ones that onClick switches on.
        addToAddressBookButton.setOnClickListener(this);
        backView.setOnClickListener(this);
        rightArrowView.setOnClickListener(this);
        callPhoneView.setOnClickListener(this);
    }

    /**
     * Returns false for a null bean or a blank id without asking the friend manager. Otherwise it
     * returns whether friendManager holds the id.
     */
    private boolean isNetFriend(DetailUserBean userInfo) {
        boolean isNetFriend = false;
        if (userInfo == null) {
            LogUtils.logWithTag(UserDetailActivity.class, "judgeNetFriend ---- bean == null");
        } else {
            String userId = userInfo.getUserId();
            if (CommonUtil.isBlank(userId)) {
                LogUtils.logWithTag(UserDetailActivity.class, "judgeNetFriend ---- StringUtil.StringisEmpty(userId)");
            } else {
                if (friendManager.hasFriend(userInfo.getUserId())) {
                    isNetFriend = true;
                }
            }
        }
        return isNetFriend;
    }


    /**
     * Fills the views from the bean and hides each labelled row whose value is blank. It then sets
     * the controls that depend on friendship. Labelled texts are set even when their row is
     * hidden.
     */
    private void bindUser(DetailUserBean user) {
        String userId = user.getUserId();
        String userName = user.getName();
        String hospital = user.getOrgName();
        String department = user.getDeptName();
        String introduce = user.getIntroduction();
        String phone = user.getPhone();
        String faceUrl = user.getFaceUrl();
        String profession = user.getProfession();
        String goodAt = user.getGoodAt();
        //昵称
        if (CommonUtil.isBlank(userName)) {
            // With no name, the id is shown as the name and userIdView is left untouched.
            UiUtils.setTextSafe(nameView, userId);
        } else {
            UiUtils.setTextSafe(nameView, userName);
            //userId
            UiUtils.setTextSafe(userIdView, userId);
            // The id line is hidden when it would only repeat the name.
            userIdView.setVisibility(userName.equals(userId) ? View.GONE : View.VISIBLE);
        }

        //手机号
        phoneLayout.setVisibility(CommonUtil.isBlank(phone) ? View.GONE : View.VISIBLE);
        UiUtils.setTextSafe(phoneView, "手机号：" + phone);

        // The top divider is hidden only when phone, hospital, department and profession are all
        // blank.
        topLineView.setVisibility(CommonUtil.isBlank(phone) &&
                CommonUtil.isBlank(hospital) &&
                CommonUtil.isBlank(department) &&
                CommonUtil.isBlank(profession) ? View.GONE : View.VISIBLE);
        //医院
        hospitalView.setVisibility(CommonUtil.isBlank(hospital) ? View.GONE : View.VISIBLE);
        UiUtils.setTextSafe(hospitalView, "医院：" + hospital);

        // The department row is also hidden when its value is exactly "♥".
        departmentView.setVisibility(CommonUtil.isBlank(department)
                || "♥".equals(department) ? View.GONE : View.VISIBLE);
        UiUtils.setTextSafe(departmentView, "科室：" + department);

        //职称
        professionView.setVisibility(CommonUtil.isBlank(profession) ? View.GONE : View.VISIBLE);
        UiUtils.setTextSafe(professionView, "职称：" + profession);

        bottomLineView.setVisibility(CommonUtil.isBlank(goodAt) && CommonUtil.isBlank(introduce)
                ? View.GONE : View.VISIBLE);
        // This row shows the introduction, not the goodAt value. It is hidden only when introduce
        // is blank and startsWithChinese returns false for it.
        goodAtTitleView.setVisibility(CommonUtil.isBlank(introduce)
                && !CommonUtil.startsWithChinese(introduce) ? View.GONE : View.VISIBLE);
        UiUtils.setTextSafe(goodAtTitleView, "简介：" + introduce);

        goodAtView.setVisibility(CommonUtil.isBlank(goodAt) ? View.GONE : View.VISIBLE);
        UiUtils.setTextSafe(goodAtView, "擅长：" + goodAt);

        // With a blank URL no image load starts, and the layout's default image stays.
        if (!CommonUtil.isBlank(faceUrl)) {
            UiUtils.loadImageWithPlaceholder(faceUrl, faceImageView, R.drawable.ic_peason_grey_48);
        }

        //  好友关系判断
        isFriend = isNetFriend(user);
        // The label matches the two branches of startChat: send a message to a friend, or add a
        // non-friend to the address book.
        addToAddressBookButton.setText(isFriend ? "发消息" : "添加到通讯录");
        // The arrow is hidden on the signed-in user's own profile and for non-friends. The button
        // is hidden only on the user's own profile.
        rightArrowView.setVisibility(UserSession.getUserId().equals(userId) || !isFriend ? View.INVISIBLE:View.VISIBLE);
        addToAddressBookButton.setVisibility(UserSession.getUserId().equals(userId) ? View.GONE:View.VISIBLE);

        // 如果是只给总结信息，则直接屏蔽发消息跟更多操作
        if ("OnlyShowSummary".equals(user.getUserType())) {
            // Runs after the checks above, so in summary-only mode both controls stay hidden
            // whatever friendship says.
            rightArrowView.setVisibility(View.INVISIBLE);
            addToAddressBookButton.setVisibility(View.GONE);
        }
    }


    private void showMorePopup() {
        // A fresh popup is created on each tap and shown at the bottom centre of the root layout.
        actionPopup = new ActionPopup(this,popupClickListener);
        actionPopup.showAtLocation((View) findViewById(R.id.user_detail_main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_detail_new);
        // The views must be found first: fitStatusBar needs topView, and the binding in initUser
        // writes into the views.
        initViews();
        StatusBarUtils.fitStatusBar(this, topView);
        initUser();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_user_detail_right:
                showMorePopup();
                break;
            case R.id.iv_call_phone:
                callPhone();
                break;
            case R.id.btn_add_to_address_book:
                startChat();
                break;
        }
    }



}
