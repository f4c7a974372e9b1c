/*
 * Binds each academic post row: author, message, patient summary, like state and a nested list of
 * its comments, and wires the row's actions. Tapping comment opens a bottom comment panel owned by
 * the host, which this adapter shares with every nested AcademicCommentAdapter; the panel's send
 * button listener is replaced each time the panel opens, so the row or comment opened last decides
 * where the text is posted. Likes and comments go through AcademicManager, and the bean is changed
 * only in the success callback, followed by a redraw. The record action opens either a medical
 * record or a remote consultation, depending on the post's type.
 */
package com.elviro.annetconsultation.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elviro.annetconsultation.activity.ConsultationMedicalMainActivity;
import com.elviro.annetconsultation.activity.MedicalRecordActivity;
import com.elviro.annetconsultation.bean.AcademicBean;
import com.elviro.annetconsultation.bean.AcademicCommentBean;
import com.elviro.annetconsultation.bean.Consultation;
import com.elviro.annetconsultation.bean.Interface.ResponseCallBack;
import com.elviro.annetconsultation.bean.LikesBean;
import com.elviro.annetconsultation.bean.MedicalRecordBean;
import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.request.ConsultationBinder;
import com.elviro.annetconsultation.request.UserSession;
import com.elviro.annetconsultation.engine.AcademicManager;
import com.elviro.annetconsultation.engine.HospitalEngineImpl;
import com.elviro.annetconsultation.engine.MedicalRecordEngine;
import com.elviro.annetconsultation.util.DialogUtil;
import com.elviro.annetconsultation.util.UiUtils;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.annetconsultation.util2.LogUtils;
import com.elviro.annetconsultation.util2.ToastUtils;
import com.elviro.annetconsultation.view.NestListView;
import com.elviro.hospital.szykyy.R;

import java.util.List;

public class AcademicAdapter extends BaseListAdapter<AcademicBean> {
    private final Activity activity;

    /**
     * Bottom comment panel supplied by the host; it must contain et_academic_comment and
     * tv_send_academic_comment, which are looked up inside it on every open, send and hide.
     */
    private LinearLayout commentLayout;

    /**
     * The activity is used as the list context, to start the record and consultation screens, and
     * to reach the input method service.
     */
    public AcademicAdapter(Activity activity, List<AcademicBean> list, int itemLayoutRes, LinearLayout commentLayout) {
        super(activity, list, itemLayoutRes);
        this.activity = activity;
        this.commentLayout = commentLayout;
    }

    @Override
    public void bindView(CommonViewHolder2 h, AcademicBean data) {
        LinearLayout rootlayout = h.getView(R.id.ll_academic_comment_root);
        ImageView head = h.getView(R.id.civ_academic_user_logo);
        final TextView name = h.getView(R.id.tv_academic_user_name);
        TextView leaveMessage = h.getView(R.id.tv_leave_message);
        final TextView recordFirstCourse = h.getView(R.id.tv_record_first_course);
        final TextView recordName = h.getView(R.id.tv_record_name);
        final TextView recordBed = h.getView(R.id.tv_record_bed_num);
        final TextView recordAge = h.getView(R.id.tv_record_age);
        final ImageView recordGender = h.getView(R.id.iv_record_gender);
        final TextView recordDept = h.getView(R.id.tv_record_dept);
        final TextView recordStartTime = h.getView(R.id.tv_record_in_hospital_no);

        final ImageView ivLikes = h.getView(R.id.iv_likes);
        final TextView tvLikes = h.getView(R.id.tv_likes);

        //评论列表
        final List<AcademicCommentBean> academicComments = data.getAcademicComments();
        NestListView lvAcademicComments = h.getView(R.id.nlv_academic_comment);
        // A new nested adapter is built on every bind, so a reused row always shows the comments
        // of the post it is now bound to.
        final AcademicCommentAdapter adapter = new AcademicCommentAdapter(activity, academicComments, R.layout.item_academic_comment, commentLayout);
        //设置列表
        lvAcademicComments.setAdapter(adapter);

        //点评
        final View llComment = h.getView(R.id.ll_academic_comment);
        //点赞
        final View llLikes = h.getView(R.id.ll_academic_likes);
        //病历图标
        final View llRecord = h.getView(R.id.ll_academic_record);

        UiUtils.loadImageWithPlaceholder(data.getCreatorLogoUrl(), head, R.drawable.annet_chat_male);

        UiUtils.setTextSafe(name, data.getCreatorName());
        UiUtils.setTextSafe(leaveMessage, data.getContent());
        // Empty content collapses the message line instead of leaving a blank gap; the patient
        // info line below is handled the same way.
        leaveMessage.setVisibility(CommonUtil.isEmpty(data.getContent()) ? View.GONE : View.VISIBLE);
        UiUtils.setTextSafe(recordFirstCourse, data.getPatientInfo());
        recordFirstCourse.setVisibility(CommonUtil.isEmpty(data.getPatientInfo()) ? View.GONE : View.VISIBLE);
        UiUtils.setTextSafe(recordName, data.getPatientName());
        UiUtils.setPatientBedName(recordBed, data.getBedNo());
        UiUtils.setTextSafe(recordAge, data.getAge());
        // Gender code "1" shows the annet_list_male icon, "2" the annet_list_female icon, and any
        // other value, null included, hides the icon.
        if ("1".equals(data.getGender())) {
            recordGender.setVisibility(View.VISIBLE);
            recordGender.setImageResource(R.drawable.annet_list_male);
        } else if ("2".equals(data.getGender())) {
            recordGender.setVisibility(View.VISIBLE);
            recordGender.setImageResource(R.drawable.annet_list_female);
        } else {
            recordGender.setVisibility(View.GONE);
        }

        UiUtils.setTextSafe(recordDept, data.getDeptName());
        UiUtils.setTextSafe(recordStartTime, data.getPatientStartTime());

        // Any isLike value other than "0", null included, shows the blue icon.
        ivLikes.setImageResource("0".equals(data.getIsLike()) ? R.drawable.btn_appreciation_grey : R.drawable.btn_appreciation_blue);
        // A count above zero is shown as the number in blue, e.g. "3"; at zero the label 鼓掌 is
        // shown in black instead.
        UiUtils.setTextColorRes(tvLikes, CommonUtil.parseInt(data.getLikes()) > 0 ? R.color.common_font_blue : R.color.common_font_black);
        UiUtils.setTextSafe(tvLikes, CommonUtil.parseInt(data.getLikes()) > 0 ? data.getLikes() : "鼓掌");

        // Each lambda captures this row's bean, comment list and nested adapter, so the handlers
        // act on the post bound to this row last.
        llComment.setOnClickListener(v -> this.onCommentClick(data, academicComments, adapter, v));
        llLikes.setOnClickListener(v -> this.likeAcademic(data, v));
        llRecord.setOnClickListener(v -> this.openRecord(data, v));
        // Tapping anywhere on the row closes the comment panel and its keyboard.
        rootlayout.setOnClickListener(v-> this.hideCommentPanel(v));
    }

    /**
     * 打开病例
     *
     * @param bean
     */
    private void openRecord(AcademicBean bean, View v) {
        dispatchRecordOpen(bean);
    }

    /**
     * 开始评论
     *
     * @param bean
     * @param academicComments
     * @param adapter
     */
    private void onCommentClick(AcademicBean bean, List<AcademicCommentBean> academicComments, AcademicCommentAdapter adapter, View v) {
        showCommentPanel(bean, academicComments, adapter);
    }

    /**
     * 开始点赞
     *
     * @param bean
     */
    private void likeAcademic(AcademicBean bean, View v) {
        requestLike(bean);
    }

    /**
     * 关闭评论框
     *
     * @param v
     */
    private void hideCommentPanel(View v) {
        // Hides the keyboard, drops focus and collapses the panel; any draft text in the field is
        // kept.
        EditText commentET = commentLayout.findViewById(R.id.et_academic_comment);
        hideKeyboard(commentET);
        commentLayout.setVisibility(View.GONE);
    }

    /**
     * 请求点赞
     *
     * @param bean
     */
    private void requestLike(AcademicBean bean) {
        // A null bean sends no request.
        if (null == bean) {
            return;
        }
        // Sends the post id and the current user id; the reply carries the new like flag and
        // count.
        AcademicManager.getInstance().likeAcademic(bean.getId(), UserSession.getUserId(), new ResponseCallBack() {
            @Override
            public void successCallBack(Object data) {
                LikesBean likesBean = (LikesBean) data;
                // The bean is updated only after success; notifyDataSetChanged then rebinds the
                // rows so bindView redraws the icon and count from it.
                bean.setIsLike(likesBean.getIsLike());
                bean.setLikes(likesBean.getLikes());
                notifyDataSetChanged();
            }

            @Override
            public void failCallBack(String errmsg) {
                // A failed like is only logged and the row keeps its previous state.
                LogUtils.logMessage(errmsg);
            }
        });
    }

    /**
     * 发表评论
     *
     * @param bean
     * @param academicComments
     * @param adapter
     */
    private void showCommentPanel(AcademicBean bean, List<AcademicCommentBean> academicComments, AcademicCommentAdapter adapter) {
        LogUtils.logMessage(bean.getCreatorLogoUrl());
        // Only a GONE panel is made visible; a panel that is VISIBLE or INVISIBLE is left as it
        // is.
        if (commentLayout.getVisibility() != View.VISIBLE) {
            if (View.GONE == commentLayout.getVisibility()) {
                commentLayout.setVisibility(View.VISIBLE);
            }
        }
        LogUtils.logMessage(commentLayout.getVisibility() == View.VISIBLE ? "显示" : "隐藏");
        //获取底部评论EditText
        EditText commentET = commentLayout.findViewById(R.id.et_academic_comment);
        //底部评论面板中的发送按钮
        TextView sendComment = commentLayout.findViewById(R.id.tv_send_academic_comment);
        // Focus and keyboard come first, then the send button is rebound to this post, replacing
        // whatever item set it before, including a reply bound by AcademicCommentAdapter.
        showKeyboard(commentET);
        sendComment.setOnClickListener(v -> this.sendComment(bean, academicComments, adapter, v));
    }

    /**
     * 显示键盘(直接在rootView中添加EditText获得焦点来显示键盘)
     *
     * @param et EditText
     */
    private void showKeyboard(EditText et) {
        // The keyboard is requested only when the field takes focus; SHOW_IMPLICIT marks the
        // request as not made explicitly by the user.
        if (et.requestFocus()) {
            InputMethodManager imm = (InputMethodManager) activity
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm == null) {
                return;
            }
            imm.showSoftInput(et, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * 隐藏键盘
     *
     * @param et EditText
     */
    private void hideKeyboard(EditText et) {
        InputMethodManager imm = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Uses the field's window token to close the keyboard, then clearFocus removes the
            // cursor from the field.
            imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
        }
        et.clearFocus();
    }

    /**
     * 发送评论
     *
     * @param bean
     * @param academicComments
     * @param adapter
     */
    private void sendComment(AcademicBean bean, List<AcademicCommentBean> academicComments, AcademicCommentAdapter adapter, View v) {
        submitComment(bean, academicComments, adapter);
    }

    /**
     * 打开病例
     *
     * @param bean
     */
    private void dispatchRecordOpen(AcademicBean bean) {
        // Type "2" opens the patient's medical record; every other value, null included, starts a
        // consultation.
        if ("2".equals(bean.getType())) {
            //打开
            openMedicalRecord(bean);
        } else {
            //会诊
            startConsultation(bean);
        }
    }

    /**
     * 开始会诊
     *
     * @param bean
     */
    private void startConsultation(final AcademicBean bean) {
        // The hospital configuration is fetched by the patient's org code first, because the
        // consultation needs that hospital's CDS address and VPN settings.
        HospitalEngineImpl.getInstance().getHospitalInfo(bean.getPatientOrgCode(), new ResponseCallBack() {
            @Override
            public void successCallBack(Object data) {
                NewHospitalBean hb = (NewHospitalBean) data;
                NewHospitalBean.OrganizationConfigBean cb = hb.getOrganizationConfig();
                // Numeric config values are turned into strings by concatenating with "".
                final String cdsVersion = cb.getCdsVersion() + ""; //cds版本
                final String orgCode = bean.getPatientOrgCode(); //医院编码
                final String orgIP = cb.getCdsIp(); // cds对应ip
                final String orgPort = cb.getCdsPort() + ""; //cds对应端口
                final String token = bean.getToken(); //token
                final String vpnIp = cb.getVpnIp();
                final String vpnPassword = cb.getVpnPassword();
                final String vpnPort = cb.getVpnPort();
                final String vpnUser = cb.getVpnUsername();
                final boolean isVpn = cb.getIsVpn();
                String patientSno = bean.getPatientSno();
                String patientName = bean.getPatientName();
                String patientAge = bean.getAge();
                String patientBedNo = bean.getBedNo();
                //得到传给ConsultationMedicalMainActivity的数据，发起会诊
                Consultation consul = new Consultation();
                // The post's token serves as both the consultation id and the token.
                consul.setConsultationId(token);
                consul.setPatientSnoType("2");
                consul.setPatientSno(patientSno);
                consul.setPatientName(patientName);
                consul.setPatientAge(patientAge);
                consul.setPatientBedNo(patientBedNo);
                // The boolean VPN flag is passed on as "1" or "0".
                consul.setIsVpn(isVpn ? "1" : "0");
                consul.setVpnIp(vpnIp);
                consul.setVpnPassword(vpnPassword);
                consul.setVpnPort(vpnPort);
                consul.setVpnUser(vpnUser);
                consul.setCdsVersion(cdsVersion);
                consul.setSessionId("");
                consul.setOrgCode(orgCode);
                consul.setOrgIP(orgIP);
                consul.setOrgPort(orgPort);
                consul.setToken(token);
                consul.setInSameScreen(3);

                Intent intent = new Intent(activity, ConsultationMedicalMainActivity.class);
                intent.putExtra("consultationMode", 1);
                intent.putExtra("consultation", consul);
                intent.putExtra("isAcademic", true);
                // The activity starts only if ConsultationBinder accepts the org code; otherwise
                // the send_record_error string is shown as a toast.
                boolean boo = ConsultationBinder.checkOrgCode(orgCode);
                if (boo) {
                    activity.startActivity(intent);
                } else {
                    ToastUtils.show(activity.getResources().getString(R.string.send_record_error));
                }
            }

            @Override
            public void failCallBack(String errmsg) {
                // A failed lookup is only logged and nothing opens.
                LogUtils.logMessage(errmsg);
            }
        });
    }

    /**
     * 提交评论请求
     *
     * @param bean
     * @param academicComments
     * @param adapter
     */
    private void submitComment(AcademicBean bean, List<AcademicCommentBean> academicComments, AcademicCommentAdapter adapter) {
        // Reads from the shared panel, so the text is whatever the user typed since the panel was
        // last opened.
        EditText et = commentLayout.findViewById(R.id.et_academic_comment);
        if (null == et) {
            ToastUtils.show("评论不能为空");
            return;
        }
        String content = et.getText().toString();
        // Empty text shows 评论不能为空 and sends nothing.
        if (CommonUtil.isEmpty(content)) {
            ToastUtils.show("评论不能为空");
            return;
        }

        // The new comment has no parent fields, so AcademicCommentAdapter draws it as a plain
        // "name：content" line.
        AcademicCommentBean acb = new AcademicCommentBean();
        acb.setAcademicId(bean.getId());
        acb.setName(UserSession.getUserName());
        acb.setUserId(UserSession.getUserId());
        acb.setContent(content);

        AcademicManager.getInstance().publishComment(acb, new ResponseCallBack() {
            @Override
            public void successCallBack(Object data) {
                //更新评论数据源，刷新UI界面
                academicComments.add(acb);
                adapter.setData(academicComments);
                //清空评论
                UiUtils.setEditText(et, "");
                //隐藏评论编辑
                commentLayout.setVisibility(View.GONE);
                hideKeyboard(et);
            }

            @Override
            public void failCallBack(String errmsg) {
                // On failure the draft stays in the field and the panel stays open, so the user
                // can send again.
                LogUtils.logMessage(errmsg);
                ToastUtils.show(errmsg);
            }
        });
    }

    /**
     * 打开病例
     *
     * @param bean
     */
    private void openMedicalRecord(AcademicBean bean) {
        // The waiting dialog is dismissed in the failure path, and in the success path when the
        // result is a MedicalRecordBean.
        DialogUtil.showWaitingDialog(activity);
        MedicalRecordEngine.getInstance().getMedicalRecord(bean.getPatientNo(), new ResponseCallBack() {
            @Override
            public void successCallBack(Object data) {
                if (data instanceof MedicalRecordBean) {
                    DialogUtil.dismissAll();
                    MedicalRecordBean mb = (MedicalRecordBean) data;
                    // Record mode 3 is set on the bean before it is passed to
                    // MedicalRecordActivity as a Serializable under "medicalRecordBean".
                    mb.setRECORD_MODE(3);
                    Intent intent = new Intent(activity, MedicalRecordActivity.class);
                    Bundle parseBundle = new Bundle();
                    parseBundle.putSerializable("medicalRecordBean", mb);
                    intent.putExtras(parseBundle);
                    activity.startActivity(intent);
                }
            }

            @Override
            public void failCallBack(String errmsg) {
                LogUtils.logMessage(errmsg);
                DialogUtil.dismissAll();
                ToastUtils.show(errmsg);
            }
        });
    }
}
