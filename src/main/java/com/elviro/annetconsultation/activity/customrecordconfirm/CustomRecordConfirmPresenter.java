/*
 * Drives a screen that confirms sending a custom medical-record card into a discussion group.
 * initView binds the views and registers the click handlers. initData then reads the session id,
 * the selected members and the record from the launching Intent, and fetches the record details to
 * fill the header. Sending takes one of two paths: with a session id it posts the discussion to
 * that session directly; without one it first creates an IM group from the selected members, saves
 * it locally, and then posts. Both paths end in createRecordDiscuss, which on server success hands
 * the card, session and record back to the caller via setResult and closes the screen.
 */
package com.elviro.annetconsultation.activity.customrecordconfirm;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.SkinTheme;
import com.elviro.annetconsultation.activity.RecordConfirmActivity;
import com.elviro.annetconsultation.bean.CustomRecordCardBean;
import com.elviro.annetconsultation.bean.ExpertBean;
import com.elviro.annetconsultation.bean.Interface.ResponseCallBack;
import com.elviro.annetconsultation.bean.MedicalRecordBean;
import com.elviro.annetconsultation.bean.OrgFriendBean;
import com.elviro.annetconsultation.bean.ResponseMessage;
import com.elviro.annetconsultation.bean.UserBaseInfoBean;
import com.elviro.annetconsultation.data.CacheUser;
import com.elviro.annetconsultation.db.GroupDB;
import com.elviro.annetconsultation.db.SQLManagerAccount;
import com.elviro.annetconsultation.db.UserBaseInfoDB;
import com.elviro.annetconsultation.engine.MedicalRecordEngine;
import com.elviro.annetconsultation.mvp.BasePresenterImpl;
import com.elviro.annetconsultation.network.VolleyHelper;
import com.elviro.annetconsultation.tencent.IMUserInfoHelper;
import com.elviro.annetconsultation.tools.GlobalParams;
import com.elviro.annetconsultation.tools.ViewTools;
import com.elviro.annetconsultation.utils.JsonUtil;
import com.elviro.annetconsultation.utils.LogUtil;
import com.elviro.annetconsultation.utils.StringUtil;
import com.elviro.annetconsultation.utils.ToastUtil;
import com.google.gson.reflect.TypeToken;
import com.tencent.imsdk.TIMValueCallBack;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The presenter is itself the click listener for the cancel and send buttons; initView registers
 * it.
 */
public class CustomRecordConfirmPresenter extends BasePresenterImpl<CustomRecordConfirmContract.View> implements CustomRecordConfirmContract.Presenter, View.OnClickListener {
    //UI
    /**
     * UI
     */
    private TextView tv_tittle, tv_record_name, tv_record_bed_num, tv_record_age, tv_record_dept, tv_record_in_hospital_no, tv_power_time, tv_record_cancel, tv_record_send;
    private ImageView iv_record_gender;
    private LinearLayout ll_confirm_record;
    private LinearLayout ll_record_admission_time;
    private ListView lv_select_time;
    //Data
    /**
     * Data
     */
    private final HashMap<String, Object> selectMap = new HashMap<>();
    /**
     * Read from the launching Intent; a null or empty value makes onClick take the create-a-group
     * path.
     */
    private String sessionId;
    /**
     * Assigned only by the detail request's success callback, so it stays null until that response
     * arrives; initData's local variable of the same name does not set it.
     */
    private MedicalRecordBean medicalRecordBean;
    /**
     * Rebuilt on each send by sendCustomRecord: the current user's name comes first, then one name
     * for each recognised selected member.
     */
    private final List<String> memberNames = new ArrayList<>();//成员姓名集合
    /**
     * Result code passed to setResult once the server has created the discussion.
     */
    private final int CUSTOM_RECORD_DISCUSSION_RESULT_CODE = 1005;
    private final int CUSTOM_RECORD_DISCUSSION_REQUEST_CODE = 1006;
    //Other
    /**
     * Other
     */
    private CustomRecordConfirmActivity mContext;

    /**
     * CustomRecord ----- 初始化
     */
    public void initView(CustomRecordConfirmActivity context) {

        // The activity is kept for later use: reading the Intent, setResult and finish all go
        // through it, so initView must run before initData.
        mContext = context;
        tv_tittle = (TextView) context.findViewById(R.id.tv_tittle);
        tv_record_name = (TextView) mContext.findViewById(R.id.tv_record_name);
        tv_record_bed_num = (TextView) mContext.findViewById(R.id.tv_record_bed_num);
        iv_record_gender = (ImageView) mContext.findViewById(R.id.iv_record_gender);
        tv_record_age = (TextView) mContext.findViewById(R.id.tv_record_age);
        tv_record_dept = (TextView) mContext.findViewById(R.id.tv_record_dept);
        tv_record_in_hospital_no = (TextView) mContext.findViewById(R.id.tv_record_in_hospital_no);
        tv_power_time = (TextView) mContext.findViewById(R.id.tv_power_time);
        tv_record_cancel = (TextView) mContext.findViewById(R.id.tv_record_cancel);
        tv_record_send = (TextView) mContext.findViewById(R.id.tv_record_send);
        ll_confirm_record = (LinearLayout) mContext.findViewById(R.id.ll_confirm_record);
        ll_record_admission_time = (LinearLayout) mContext.findViewById(R.id.ll_record_admission_time);
        lv_select_time = (ListView) mContext.findViewById(R.id.lv_select_time);

        //UI数据显现相关
        tv_record_bed_num.setVisibility(View.GONE);
        // The bed number, department and admission time rows stay hidden; the detail callback
        // fills only name, gender, age and creation time.
        tv_record_dept.setVisibility(View.GONE);
        ll_record_admission_time.setVisibility(View.GONE);

        tv_record_cancel.setOnClickListener(this);
        tv_record_send.setOnClickListener(this);
        //根据主题设置字体颜色
        tv_power_time.setTextColor(SkinTheme.AppTextColorSelect());
        tv_record_send.setTextColor(SkinTheme.AppTextColorSelect());
        tv_tittle.setBackgroundResource(SkinTheme.tittle());
    }

    /**
     * CustomRecord ----- 处理数据
     */
    public void initData() {
        Intent intent = mContext.getIntent();
        sessionId = intent.getStringExtra("sessionId");
        // Only this record's id is used; the full record is fetched again by
        // getCustomRecordDetail.
        MedicalRecordBean medicalRecordBean = (MedicalRecordBean) intent.getSerializableExtra("medicalRecordBean");
        HashMap<String, Object> tempMap = (HashMap<String, Object>) intent.getSerializableExtra("selectMap");
        if (tempMap != null && tempMap.size() >= 0) {
            // Clearing first drops entries from any earlier call, so only the Intent's selection
            // remains.
            selectMap.clear();
            //一定要使用putAll 不要对该集合直接进行赋值
            selectMap.putAll(tempMap);
        }
        // With no record, nothing is fetched and medicalRecordBean stays null; a send that
        // collects no member names then stops early in sendCustomRecord.
        if (medicalRecordBean != null) {
            getCustomRecordDetail(medicalRecordBean.getMedicalId());
        } else {
            LogUtil.info(CustomRecordConfirmPresenter.class, "initData ---- medicalRecordBean == null");
        }
    }

    /***********************************************业务相关**************************************************/


    /**
     * 获取病历详情并显示到界面上
     */
    private void getCustomRecordDetail(String medicalId) {
        // Asynchronous: the header stays empty until successCallBack runs, and a failure only logs
        // and shows a toast.
        MedicalRecordEngine.getInstance().getMedicalInfo(medicalId, new ResponseCallBack() {
            @Override
            public void successCallBack(Object object) {
                if (object instanceof MedicalRecordBean) {
                    medicalRecordBean = (MedicalRecordBean) object;
                    // A record with an empty id is still stored in the field but is not displayed.
                    if (!StringUtil.StringisEmpty(medicalRecordBean.getMedicalId())) {
                        //填充数据到UI上
                        ViewTools.setTextViewText(tv_record_name, medicalRecordBean.getPatientName());
                        // Any gender value other than exactly 男, including null, shows the female
                        // icon, because equals is called on the literal.
                        iv_record_gender.setImageResource("男".equals(medicalRecordBean.getPatientGender()) ? R.drawable.annet_list_male : R.drawable.annet_list_female);
                        ViewTools.setTextViewText(tv_record_age, medicalRecordBean.getPatientAge());
                        ViewTools.setTextViewText(tv_record_in_hospital_no, "创建时间：" + medicalRecordBean.getCreateTime());
                    }
                }
            }

            @Override
            public void failCallBack(String errInfo) {
                LogUtil.info(errInfo);
                ToastUtil.showMessage(errInfo);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_record_cancel:
                // Cancel closes the screen without setting a result.
                mContext.finish();
                break;
            case R.id.tv_record_send:
                if (StringUtil.StringisEmpty(sessionId)) {//创建讨论组发卡片
                    sendCustomRecord();
                } else {//已有讨论组，直接创建病历讨论
                    sendCustomRecordByHasGroup();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 存在讨论组，焦点直接发送卡片
     */
    private void sendCustomRecordByHasGroup() {
        // setMembers is never called on this path; the existing session id serves as both the
        // card's session and the request's session.
        CustomRecordCardBean cardBean = new CustomRecordCardBean();
        cardBean.setSendUserId(CacheUser.getUserId());
        cardBean.setSessionId(sessionId);
        createRecordDiscuss(sessionId, cardBean);

    }

    /**
     * 先创建群组，然后创建病历讨论
     */
    private void sendCustomRecord() {
        // The id is a fixed prefix plus the current Unix time in seconds; onSuccess works with the
        // id returned by the IM SDK, not this local one.
        String groupId = "$RecordDiscussion$" + System.currentTimeMillis() / 1000;//讨论组ID
        String groupName = "";//群组名称
        // User ids of the invited members; the current user is added only to memberNames, never to
        // this set.
        Set<String> members = new HashSet<>();
        memberNames.clear();
        // An empty selection leaves memberNames empty, which selects the patient-name fallback
        // below.
        if (selectMap != null && selectMap.size() > 0) {
            String selfNetName = CacheUser.getUserName();
            // If the cached user name is empty, no names or ids are collected even when members
            // were selected, so the group is named after the patient and has no invited members.
            if (!StringUtil.StringisEmpty(selfNetName)) {
                memberNames.add(selfNetName);//增加自己
                for (Map.Entry<String, Object> entry : selectMap.entrySet()) {
                    Object value = entry.getValue();
                    // Entries of any other type are skipped, for both the name list and the id
                    // set.
                    if (value instanceof OrgFriendBean) {
                        memberNames.add(((OrgFriendBean) value).getName());
                        members.add(((OrgFriendBean) value).getUserId());
                    } else if (value instanceof UserBaseInfoBean) {
                        memberNames.add(((UserBaseInfoBean) value).getName());
                        members.add(((UserBaseInfoBean) value).getUserId());
                    } else if (value instanceof ExpertBean) {
                        memberNames.add(((ExpertBean) value).getName());
                        members.add(((ExpertBean) value).getUserId());
                    }
                }
            } else {
                LogUtil.info(RecordConfirmActivity.class, "initData ---- StringUtil.StringisEmpty(selfOrgUserName)");
            }
        }

        // Fallback name: the patient name plus the record_discussion string, with every occurrence
        // of record_demo_str removed; this branch depends on the detail response having arrived.
        if (memberNames == null || memberNames.size() < 1) {
            if (medicalRecordBean == null) {
                LogUtil.info(CustomRecordConfirmPresenter.class, "sendCustomRecord ---- medicalRecordBean == null");
                return;
            }
            groupName = medicalRecordBean.getPatientName().trim() + StringUtil.getResourcesStr(R.string.record_discussion);
            groupName = groupName.replace(StringUtil.getResourcesStr(R.string.record_demo_str), "");
        } else {
            // Joins the names with 、 and adds no trailing separator; for example, 张三, 李四 and 王五六
            // give 张三、李四、王五六.
            for (int indexOf = 0; indexOf < memberNames.size(); indexOf++) {
                String memberName = memberNames.get(indexOf);
                if (indexOf == memberNames.size() - 1) {
                    groupName = groupName + memberName;
                } else {
                    groupName = groupName + memberName + "、";
                }
            }
            // Length counts chars, so that 9-char example is cut to 张三、李四、王五 followed by six dots.
            if (groupName.length() > 8) {
                groupName = groupName.substring(0, 8) + "......";
            }
        }
        //创建讨论组
        String finalGroupName = groupName;
        // finalGroupName exists because groupName is reassigned above, and the anonymous callback
        // can capture only an effectively final local.
        IMUserInfoHelper.createGroup(groupId, groupName, members, new TIMValueCallBack<String>() {
            @Override//创建讨论组失败
            public void onError(int code, String desc) {
                // On failure nothing is shown to the user and the screen stays open.
                LogUtil.info(CustomRecordConfirmPresenter.class, "错误码 = " + code + "描述 = " + desc);
            }

            @Override//创建讨论组成功
            public void onSuccess(String groupId) {

                //将创建成功的组ID和群组名称进行绑定并本地保存
                GroupDB.saveGroup(groupId, finalGroupName);
                //增加自己的身份信息
                addSelfUserInfo(selectMap);
                //更新群成员名称
                IMUserInfoHelper.updateGroupMemberName(groupId, selectMap);
                // By now addSelfUserInfo has added the current user to selectMap, if the local
                // database had their profile, so the renamed members and this card's members
                // include the sender.
                CustomRecordCardBean cardBean = new CustomRecordCardBean();
                cardBean.setSendUserId(CacheUser.getUserId());
                cardBean.setSessionId(groupId);
                cardBean.setMembers(selectMap, groupId);
                // The SDK-returned group id becomes the session for both the discussion request
                // and the result Intent.
                createRecordDiscuss(groupId, cardBean);
                LogUtil.info(CustomRecordConfirmPresenter.class, "createGroupSuccess " + groupId);
            }
        });
    }

    /**
     * 添加自身的用户信息
     */
    private void addSelfUserInfo(HashMap<String, Object> selectMap) {
        // The result is a side effect on the passed map, so a null map leaves nothing to update.
        if (selectMap == null) {
            LogUtil.info(CustomRecordConfirmPresenter.class, "selectMap == null");
            return;
        }
        UserBaseInfoDB userBaseInfoDB = SQLManagerAccount.getInstance().getUserBaseInfoDB();
        // The current user's profile is looked up in the local account database by cached user id;
        // if it is missing, the map is left unchanged.
        UserBaseInfoBean selfBean = userBaseInfoDB.getUserBaseInfoByUserId(CacheUser.getUserId());
        if (selfBean == null) {
            LogUtil.info(CustomRecordConfirmPresenter.class, "selfBean == null");
            return;
        }
        // The display name is replaced with the cached user name, and keying by user id overwrites
        // any existing entry for the current user.
        selfBean.setName(CacheUser.getUserName());
        selectMap.put(CacheUser.getUserId(), selfBean);
    }

    /**
     * 创建病历讨论卡片
     */
    private void createRecordDiscuss(final String groupId, final CustomRecordCardBean cardBean) {
        // Posts sendUserId, sessionId and the card's members to the discussion endpoint under the
        // latest-version base URL.
        String url = GlobalParams.getLastVersionUrl() + "/discussion/createDiscussion";
        HashMap<String, Object> mHashMap = new HashMap<>();
        mHashMap.put("sendUserId", CacheUser.getUserId());
        mHashMap.put("sessionId", groupId);
        mHashMap.put("members", cardBean.getMembers());
        // Network errors are only logged: the user gets no feedback and the screen stays open.
        VolleyHelper.getInstance().getRequestByPOST(url, response -> {
            LogUtil.info(response.toString());
            Type jsonType = new TypeToken<ResponseMessage<Object>>() {
            }.getType();
            ResponseMessage responseMessage = JsonUtil.GsonFromJson(response, jsonType);
            // Success needs both code OK and message success; anything else shows the server
            // message as a toast and keeps the screen open.
            if (responseMessage.getCode().equals("OK") && responseMessage.getMessage().equals("success")) {
                Intent intent = new Intent();
                intent.putExtra("customCardBean", cardBean);
                intent.putExtra("from", "CustomRecordConfirmActivity");
                intent.putExtra("sessionId", groupId);
                // This is whatever the detail request stored, and it is null if that request has
                // not succeeded.
                intent.putExtra("medicalRecordBean", medicalRecordBean);//病历详情
                mContext.setResult(CUSTOM_RECORD_DISCUSSION_RESULT_CODE, intent);
                mContext.finish();
            } else {
                ToastUtil.showMessage(responseMessage.getMessage());
            }
        }, error -> LogUtil.info(CustomRecordConfirmPresenter.class, error), mHashMap);
    }


}
